// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.DefaultLoadControl: accepted by
// ExoPlayerFactory; MediaPlayer buffers by itself, so it holds nothing.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
