// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.upstream.TransferListener: only the
// type DefaultDataSourceFactory takes; nothing is transferred over a network here.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
