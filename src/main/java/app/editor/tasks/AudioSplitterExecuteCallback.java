/*
 * Reacts to the end of an asynchronous FFmpeg split run. Return code 0 starts media scans of both
 * output files, and each scan reports to a different activity listener. Code 255 is only logged as
 * a cancellation. Any other code logs the failure and shows a warning dialog whose dismissal
 * finishes the activity.
 */
package app.editor.tasks;

import android.content.DialogInterface;
import android.util.Log;

import com.arthenica.mobileffmpeg.ExecuteCallback;

import app.media.util.MediaUtils;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.AudioSplitterActivity;

public class AudioSplitterExecuteCallback implements ExecuteCallback {
    public final AudioSplitterTask owner;

    public AudioSplitterExecuteCallback(AudioSplitterTask owner) {
        this.owner = owner;
    }

    @Override
    public void apply(long j, int i) {
        if (i == 0) {
            Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
            AudioSplitterActivity audioSplitterActivity = owner.activity;
            // The two parts report to different listeners, mediaScannerListener for the first and
            // scanDoneListener for the second, so the activity handles each completion separately.
            MediaUtils.scanMediaFile(audioSplitterActivity, owner.firstOutputPath, owner.activity.mediaScannerListener);
            MediaUtils.scanMediaFile(audioSplitterActivity, owner.secondOutputPath, owner.activity.scanDoneListener);
        } else if (i != 255) {
                Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", new Object[]{Integer.valueOf(i)}));
            // The activity finishes however the dialog is dismissed.
            MediaUtils.showDialog(owner.activity, "Warning", new StringBuilder().append(owner.activity.getResources().getString(R.string.something_Wrong)).toString(), new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    owner.activity.finish();
                }
            });

        } else {
            Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
        }
    }
}
