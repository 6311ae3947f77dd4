// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.trackselection.DefaultTrackSelector:
// accepted by ExoPlayerFactory; MediaPlayer picks the tracks itself.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public static final class Parameters {
        public static final Parameters DEFAULT = new Parameters();

        private Parameters() {
        }
    }

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
