// Stand-in for the media player library's LoaderErrorThrower (a type only).
package com.google.android.exoplayer2.upstream;

/**
 * Empty here, unlike ExoPlayer's, which declares maybeThrowError.
 */
public interface LoaderErrorThrower {
}
