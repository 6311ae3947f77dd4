package app.editor.tasks;

import app.playback.ipc.AppConfig;

import music.f2bcutter.mp3editor.activity.NowPlayingActivity;

/**
 * Each run calls AppConfig.togglePlayPause; the stored activity is not passed to it.
 */
public class PlayPauseRunnable implements Runnable {
    public final NowPlayingActivity activity;

    public PlayPauseRunnable(final NowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppConfig.togglePlayPause();
    }
}
