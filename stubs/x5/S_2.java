// Stand-in for the media player library's TransferListener, under the name DashChunkSource imports (a type only).
package x5;

public interface S_2 {
}
