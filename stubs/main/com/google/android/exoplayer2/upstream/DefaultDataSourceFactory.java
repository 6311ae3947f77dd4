// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory:
// accepted by ExtractorMediaSource; MediaPlayer opens files and content Uris itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
