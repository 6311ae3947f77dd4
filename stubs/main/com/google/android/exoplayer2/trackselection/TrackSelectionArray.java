// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.trackselection.TrackSelectionArray:
// only the type Player.EventListener.onTracksChanged names.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
