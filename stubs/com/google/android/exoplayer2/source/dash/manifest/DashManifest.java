// Stand-in for the media player library's DashManifest (a type only).
package com.google.android.exoplayer2.source.dash.manifest;

/**
 * Empty here, unlike ExoPlayer's DashManifest, which holds the parsed periods.
 */
public class DashManifest {
}
