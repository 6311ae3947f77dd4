// Stand-in for ExoPlayer's com.google.android.exoplayer2.ui.SimpleExoPlayerView: shows the
// player's video on a SurfaceView, with a Play/Pause button as its playback control.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Has only a video surface and one button, whereas ExoPlayer's view also has a seek bar, position
 * text, a shutter and subtitles.
 */
public class SimpleExoPlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final Button playPauseButton;
    private SimpleExoPlayer player;

    private final Player.EventListener controlListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateControl();
        }
    };

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        // XML attributes go only to FrameLayout, whereas ExoPlayer's view reads its own, such as
        // use_controller.
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playPauseButton = new Button(context);
        playPauseButton.setOnClickListener(v -> togglePlayback());
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        updateControl();
    }

    public void setPlayer(SimpleExoPlayer newPlayer) {
        if (player == newPlayer) {
            return;
        }
        if (player != null) {
            player.removeListener(controlListener);
            player.setVideoSurfaceHolder(null);
        }
        player = newPlayer;
        if (player != null) {
            player.addListener(controlListener);
            player.setVideoSurfaceHolder(surfaceView.getHolder());
        }
        updateControl();
    }

    /** Artwork is not drawn by this stand-in; the video surface is all it shows. */
    public void setUseArtwork(boolean useArtwork) {
    }

    private void togglePlayback() {
        if (player == null) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            // like ExoPlayer's control: play again from the start
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    private void updateControl() {
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED;
        playPauseButton.setText(playing ? "Pause" : "Play");
    }
}
