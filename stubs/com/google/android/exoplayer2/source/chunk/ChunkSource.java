// Stand-in for the media player library's ChunkSource (a type only).
package com.google.android.exoplayer2.source.chunk;

/**
 * Empty here, unlike ExoPlayer's ChunkSource, which declares the chunk-loading methods.
 */
public interface ChunkSource {
}
