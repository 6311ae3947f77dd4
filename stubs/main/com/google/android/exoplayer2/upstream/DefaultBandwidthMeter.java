// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter: local
// files only here, so there is no bandwidth to measure.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
