package app.editor.tasks;

import app.playback.ipc.AppConfig;

import music.f2bcutter.mp3editor.activity.NowPlayingActivity;

/**
 * Each run calls AppConfig.refresh; the stored activity is not passed to it.
 */
public class NowPlayingRefreshRunnable implements Runnable {
    public final NowPlayingActivity activity;

    public NowPlayingRefreshRunnable(final NowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppConfig.refresh();
    }
}
