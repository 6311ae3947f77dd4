// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.upstream.BandwidthMeter: only the type.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
