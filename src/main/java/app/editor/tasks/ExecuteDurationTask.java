/*
 * Runs the activity's current FFmpeg command in the background and routes its output and result
 * back to the activity. Every log line goes to the activity's onCommandOutput. On return code 0, a
 * runnable posted to the UI thread shows a loading dialog and scans the output file. Code 255 is
 * only logged as a cancellation, and any other code shows a warning whose dismissal finishes the
 * activity. doInBackground returns once the run has started.
 */
package app.editor.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogMessage;

import app.media.util.MediaUtils;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.ExecuteCommandDurationActivity;

public class ExecuteDurationTask extends AsyncTask<Void, Void, Void> {
    public final ExecuteCommandDurationActivity activity;

    public ExecuteDurationTask(ExecuteCommandDurationActivity executeCommandDurationActivity) {
        this.activity = executeCommandDurationActivity;
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            ArrayList arguments = activity.performModel.command.getArguments();
            String[] argumentArray = (String[]) arguments.toArray(new String[arguments.size()]);

            // This is set before executeAsync so output from the very start of the run reaches the
            // activity. The log callback is a shared static, so this replaces any earlier handler.
            Config.enableLogCallback(this::handleLogOutput);

            ExecuteCallback callback = (long j, int i) -> {
                if (i == 0) {
                    Log.i("mobile-ffmpeg", "Async command execution completed successfully.");

                    // The follow-up is posted to the UI thread because
                    // ExecuteDurationUpdateRunnable shows a dialog.
                    activity.runOnUiThread(new ExecuteDurationUpdateRunnable(ExecuteDurationTask.this));

                } else if (i != 255) {
                    Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", new Object[]{i}));
                        MediaUtils.showDialog(activity, "Warning", new StringBuilder().append(activity.getResources().getString(R.string.something_Wrong)).toString(), new ExecuteDurationDismissListener(ExecuteDurationTask.this));

                } else {
                    Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                }
            };

            FFmpeg.executeAsync(argumentArray, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void handleLogOutput(LogMessage logMessage) {
        activity.onCommandOutput(logMessage.getText());
    }

}
