// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.source.MediaSource: what
// SimpleExoPlayer.prepare plays. The stand-in's one member gives the player the media's Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
