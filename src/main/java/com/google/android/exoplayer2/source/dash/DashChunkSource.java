package com.google.android.exoplayer2.source.dash;

import c5.j_2;
import v5.s_2;
import x5.K_2;
import x5.S_2;
import x5.h_2;
import y4.r0_2;

import java.util.List;

public interface DashChunkSource extends j_2 {

  public interface Factory {

    /**
     * Builds a source for the single period at periodIndex, serving only the adaptation sets
     * listed in adaptationSetIndices.
     */
    DashChunkSource createDashChunkSource(
            K_2 dataSource,
            e5.c_2 dashManifest,
            d5.b_2 baseUrlExclusionList,
            int periodIndex,
            int[] adaptationSetIndices,
            s_2 trackSelection,
            int trackType,
            long elapsedRealtimeOffset,
            boolean enableEventMessageTrack,
            List closedCaptionFormats,
            d_2.c_2 cmcdConfiguration,
            S_2 loaderErrorThrower,
            r0_2 playerEmsgCallback,
            h_2 transferListener);
  }

  void d(e5.c_2 newManifest, int periodIndex);

  void b(s_2 trackSelection);
}
