// Stand-in for the media player library's ExoTrackSelection (a type only).
package com.google.android.exoplayer2.trackselection;

/**
 * Empty here, unlike ExoPlayer's, which declares the track selection methods.
 */
public interface ExoTrackSelection {
}
