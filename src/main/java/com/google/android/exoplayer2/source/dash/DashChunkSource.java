/*
 * Declares a chunk source for DASH playback. A Factory builds one for a single period index and a
 * set of adaptation-set indices of a manifest, together with a track selection and related
 * settings. After creation, the owner can push a newer manifest or a different track selection
 * into the same source through the two update methods.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.source.chunk.ChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.CmcdConfiguration;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.List;

public interface DashChunkSource extends ChunkSource {

  public interface Factory {

    DashChunkSource createDashChunkSource(
            LoaderErrorThrower manifestLoaderErrorThrower,
            DashManifest dashManifest,
            BaseUrlExclusionList baseUrlExclusionList,
            int periodIndex,
            int[] adaptationSetIndices,
            ExoTrackSelection trackSelection,
            int trackType,
            long elapsedRealtimeOffset,
            boolean enableEventMessageTrack,
            List closedCaptionFormats,
            PlayerEmsgHandler.PlayerTrackEmsgHandler playerEmsgHandler,
            TransferListener transferListener,
            PlayerId playerId,
            CmcdConfiguration cmcdConfiguration);
  }

  /**
   * Hands an existing source a replacement manifest, together with a period index to use within
   * it.
   */
  void updateManifest(DashManifest newManifest, int periodIndex);

  /**
   * Replaces the track selection that was supplied when the Factory created this source.
   */
  void updateTrackSelection(ExoTrackSelection trackSelection);
}
