/*
 * Handles the end of an asynchronous FFmpeg omit run. On return code 0 it asks the media scanner
 * to index both output files, and both scans share one new, empty song list so their results can
 * be collected together. Code 255 is only logged as a cancellation. Any other code logs the
 * failure and shows a warning dialog that finishes the activity when it is dismissed.
 */
package app.editor.tasks;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.arthenica.mobileffmpeg.ExecuteCallback;

import app.media.MediaStoreHelper;
import app.media.util.MediaUtils;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;

public class AudioOmitterExecuteCallback implements ExecuteCallback {
    public final AudioOmitterTask owner;

    public AudioOmitterExecuteCallback(AudioOmitterTask owner) {
        this.owner = owner;
    }

    @Override
    public void apply(long j, int i) {
        if (i == 0) {
            Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
            final ArrayList<Song> songs = new ArrayList<>();
            // This scan goes through an anonymous client that builds a new
            // AudioOmitterScanListener on completion. The second scan uses such a listener
            // directly, so each completed scan adds to the same shared list.
            MediaUtils.scanMediaFile(owner.activity, owner.outputPath, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {

                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    new AudioOmitterScanListener(AudioOmitterExecuteCallback.this, songs).onScanCompleted(path, uri);
                }
            });
            MediaUtils.scanMediaFile(owner.activity, owner.secondaryOutputPath, new AudioOmitterScanListener(this, songs));
        } else {
            // 255 is treated as a user cancellation; every other non-zero code is a failure.
            if (i != 255) {
                Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", new Object[]{Integer.valueOf(i)}));
                MediaUtils.showDialog(owner.activity, "Warning", new StringBuilder().append(owner.activity.getResources().getString(R.string.something_Wrong)).toString(), new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        owner.activity.finish();
                    }
                });
                // Returning here keeps the cancellation log below from also being written for a
                // failure.
                return;
            }
            Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
        }
    }
}
