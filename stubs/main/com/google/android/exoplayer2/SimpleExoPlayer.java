// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.SimpleExoPlayer: plays the media
// source's file or content Uri with android.media.MediaPlayer and tells its listeners the player
// state (STATE_BUFFERING while preparing, STATE_READY, STATE_ENDED) and errors, as ExoPlayer does.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners hear only onPlayerStateChanged, onPlayerError and onPlaybackParametersChanged, whereas
 * ExoPlayer also reports onIsPlayingChanged, onSeekProcessed, and loading and timeline changes.
 */
public class SimpleExoPlayer implements Player {
    private final Context context;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    /** A seek asked for before the source is ready; -1 when none. */
    private long pendingSeekMs = -1;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private SurfaceHolder surfaceHolder;
    /** surfaceHolder while its surface exists, else null. */
    private SurfaceHolder display;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setDisplay(null);
        }
    };

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Opens the source and prepares it in the background; STATE_READY follows. */
    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(this::onPrepared);
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                setPlaybackState(STATE_ENDED);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
            }
            return true;
        });
        try {
            Uri uri = mediaSource.getUri();
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                player.setDataSource(uri.getPath());
            } else {
                player.setDataSource(context, uri);
            }
            player.setVolume(volume, volume);
            if (display != null) {
                player.setDisplay(display);
            }
            setPlaybackState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException("Cannot open " + mediaSource.getUri(), e));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            updatePlaying();
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        // A seek goes straight back to STATE_READY with no onSeekProcessed, whereas ExoPlayer
        // usually passes through STATE_BUFFERING and then calls onSeekProcessed.
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            mediaPlayer.seekTo((int) positionMs);
            setPlaybackState(STATE_READY);
        } else {
            pendingSeekMs = positionMs;
        }
    }

    /** Volume of the preview, from 0 to 1. */
    public void setVolume(float audioVolume) {
        volume = Util.constrainValue(audioVolume, 0f, 1f);
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        if (parameters == null) {
            parameters = PlaybackParameters.DEFAULT;
        }
        if (!parameters.equals(playbackParameters)) {
            playbackParameters = parameters;
            applyPlaybackParameters();
            for (EventListener listener : listeners) {
                listener.onPlaybackParametersChanged(parameters);
            }
        }
    }

    /** Shows video on this holder's surface whenever the surface exists; null shows none. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = holder;
        if (holder != null) {
            holder.addCallback(surfaceCallback);
        }
        setDisplay(holder != null && holder.getSurface() != null && holder.getSurface().isValid() ? holder : null);
    }

    public void release() {
        setVideoSurfaceHolder(null);
        releaseMediaPlayer();
        playbackState = STATE_IDLE;
    }

    private void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        if (pendingSeekMs >= 0) {
            mp.seekTo((int) pendingSeekMs);
            pendingSeekMs = -1;
        }
        setPlaybackState(STATE_READY);
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            updatePlaying();
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    /** MediaPlayer plays while the source is ready and playWhenReady is set. */
    private void updatePlaying() {
        if (mediaPlayer == null || playbackState != STATE_READY) {
            return;
        }
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            applyPlaybackParameters();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Speed and pitch go to MediaPlayer only while it plays (API 23+): setting them on a paused
     * player would start it. Values this device's player refuses are left out.
     */
    private void applyPlaybackParameters() {
        // Speed and pitch reach MediaPlayer only on API 23 and up, whereas ExoPlayer also changes
        // them on older devices through its own audio processing.
        if (mediaPlayer == null || Build.VERSION.SDK_INT < 23 || !mediaPlayer.isPlaying()) {
            return;
        }
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams()
                    .setSpeed(playbackParameters.speed).setPitch(playbackParameters.pitch));
        } catch (IllegalArgumentException | IllegalStateException e) {
            // not allowed here: playback goes on at the previous speed and pitch
        }
    }

    private void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setPlaybackState(STATE_IDLE);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }
}
