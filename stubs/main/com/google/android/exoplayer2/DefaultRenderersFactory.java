// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.DefaultRenderersFactory: accepted by
// ExoPlayerFactory; MediaPlayer renders by itself, so it holds nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
