// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.Timeline: only the type that
// Player.EventListener.onTimelineChanged names; this stand-in reports no timelines.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
