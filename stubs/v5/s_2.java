// Stand-in for the media player library's ExoTrackSelection, under the name DashChunkSource imports (a type only).
package v5;

public interface s_2 {
}
