// Stand-in for the media player library's emsg handler, under the name DashChunkSource uses (its nested c_2 is a type only).
package com.google.android.exoplayer2.source.dash;

public class d_2 {
    public static class c_2 {
    }
}
