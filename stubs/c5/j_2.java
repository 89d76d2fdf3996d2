// Stand-in for the media player library's ChunkSource, under the name DashChunkSource imports (a type only).
package c5;

public interface j_2 {
}
