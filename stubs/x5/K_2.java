// Stand-in for the media player library's LoaderErrorThrower, under the name DashChunkSource imports (a type only).
package x5;

public interface K_2 {
}
