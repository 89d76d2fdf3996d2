// Stand-in for the media player library's PlayerEmsgHandler (its nested PlayerTrackEmsgHandler is a type only).
package com.google.android.exoplayer2.source.dash;

public class PlayerEmsgHandler {
    public static class PlayerTrackEmsgHandler {
    }
}
