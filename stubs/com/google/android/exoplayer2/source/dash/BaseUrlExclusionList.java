// Stand-in for the media player library's BaseUrlExclusionList (a type only).
package com.google.android.exoplayer2.source.dash;

/**
 * Empty here, unlike ExoPlayer's, which excludes and selects base URLs.
 */
public class BaseUrlExclusionList {
}
