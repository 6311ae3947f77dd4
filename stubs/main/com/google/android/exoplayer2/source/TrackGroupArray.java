// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.source.TrackGroupArray: only the
// type Player.EventListener.onTracksChanged names; this stand-in reports no track changes.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
