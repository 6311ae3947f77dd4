// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection:
// its Factory, handed to DefaultTrackSelector; MediaPlayer picks the tracks itself.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
        public Factory() {
        }

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
