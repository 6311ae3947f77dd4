package app.editor.tasks;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.models.Song;

/**
 * Listener for an output scan. Both scans share one song list, filled on the UI thread.
 */
public class AudioOmitterScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    public final AudioOmitterExecuteCallback callback;
    public final ArrayList<Song> songs;

    public AudioOmitterScanListener(AudioOmitterExecuteCallback callback, ArrayList<Song> songs) {
        this.callback = callback;
        this.songs = songs;
    }

    @Override
    public void onMediaScannerConnected() {

    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Work is posted to the UI thread because the runnable dismisses a dialog and starts the
        // next step.
        callback.owner.activity.runOnUiThread(new AudioOmitterScanRunnable(this, path));

    }
}
