/*
 * Media scanner client for the song preview screen whose connect and scan-complete callbacks both
 * do nothing. A scan given this client runs with no follow-up in the activity.
 */
package app.editor.tasks;

import android.media.MediaScannerConnection;
import android.net.Uri;

import music.f2bcutter.mp3editor.activity.SongPreviewActivity;

/**
 * Media scanner client that ignores scan events.
 */
public class SongPreviewScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    public final SongPreviewActivity activity;

    public SongPreviewScannerClient(SongPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaScannerConnected() {}

    @Override
    public void onScanCompleted(String path, Uri uri) {}
}
