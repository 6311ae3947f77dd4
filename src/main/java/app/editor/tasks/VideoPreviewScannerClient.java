package app.editor.tasks;

import android.media.MediaScannerConnection;
import android.net.Uri;

import music.f2bcutter.mp3editor.activity.VideoPreviewActivity;

/**
 * Scanner client whose callbacks both do nothing, so the scanned path and Uri are ignored.
 */
public class VideoPreviewScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    public final VideoPreviewActivity context;

    public VideoPreviewScannerClient(VideoPreviewActivity context) {
        this.context = context;
    }

    @Override
    public void onMediaScannerConnected() {

    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
