package app.editor.tasks;

import app.media.MediaStoreHelper;

import music.f2bcutter.mp3editor.activity.AudioOmitterActivity;
import music.f2bcutter.mp3editor.models.Song;

/**
 * Runs on the UI thread after each output scan. It hides the progress dialog and, once both parts
 * are in, hands the collected songs onward, the first part first.
 */
public class AudioOmitterScanRunnable implements Runnable {
    public final AudioOmitterScanListener listener;
    public final String path;

    public AudioOmitterScanRunnable(AudioOmitterScanListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void run() {
        // The dialog is touched only while the activity is not finishing. The song lookup and the
        // next step run either way.
        if (!listener.callback.owner.activity.isFinishing()) {

            if (listener.callback.owner.activity.progressDialog != null && listener.callback.owner.activity.progressDialog.isShowing()) {
                listener.callback.owner.activity.progressDialog.dismiss();
            }
        }
        Song song = MediaStoreHelper.getSongByPath(path, listener.callback.owner.activity);
        listener.songs.add(path.equals(listener.callback.owner.outputPath) ? 0 : listener.songs.size(), song);
        if (listener.songs.size() < 2) {
            return;
        }
        AudioOmitterActivity.startOmitExecution(listener.callback.owner.activity, listener.songs
                , listener.callback.owner.outputFileName, listener.callback.owner.spinnerIndex
                , listener.callback.owner.sampleRate, listener.callback.owner.bitrate);

    }
}
