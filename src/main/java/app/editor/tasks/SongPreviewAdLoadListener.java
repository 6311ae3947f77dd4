/*
 * Ad listener for the song preview screen that prints the error code to standard output when an ad
 * fails to load. The activity field is not read here.
 */
package app.editor.tasks;

import com.google.android.gms.ads.AdListener;

import music.f2bcutter.mp3editor.activity.SongPreviewActivity;

/**
 * Logs ad load failures.
 */
public class SongPreviewAdLoadListener extends AdListener {
    public final SongPreviewActivity activity;

    public SongPreviewAdLoadListener(SongPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        System.out.println("====Failed to load===="+errorCode);
    }
}
