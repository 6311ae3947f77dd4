// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.upstream.DataSource: only its
// Factory type; MediaPlayer opens the media itself.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
