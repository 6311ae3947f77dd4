/*
 * Stands in for one behaviour of Android's MediaPlayer that Robolectric's differs in: right after
 * seekTo, getCurrentPosition reads the seek target while the seek runs (Robolectric's read the old
 * position until its seek event had run on the looper). Part of the host media stand-in: see
 * HostMedia.java.
 */
package com.android.providers.media;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class MediaPlayerShadow extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void seekTo(long msec, int mode) {
        super.seekTo(msec, mode);
        if (getPendingSeek() >= 0) {
            setCurrentPosition(getPendingSeek());
        }
    }
}
