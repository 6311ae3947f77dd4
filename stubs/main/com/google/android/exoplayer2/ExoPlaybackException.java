// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.ExoPlaybackException: what
// SimpleExoPlayer hands to onPlayerError when MediaPlayer cannot open or play the source.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
