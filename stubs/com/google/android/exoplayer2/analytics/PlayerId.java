// Stand-in for the media player library's PlayerId (a type only).
package com.google.android.exoplayer2.analytics;

public class PlayerId {
}
