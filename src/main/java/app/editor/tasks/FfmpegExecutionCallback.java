/*
 * Handles the end of the ffmpeg cut started by FfmpegCutTask. On success it has the media store
 * rescan the task's songPath. Then, on the UI thread, it closes the progress dialog, looks up the
 * scanned song and builds a second command adding two second fades and tags. It starts
 * ExecuteCommandActivity with that command packed in a Playlist. A cancelled run is only logged;
 * any other code shows a warning dialog whose dismissal finishes the activity.
 */
package app.editor.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;

import app.media.MediaStoreHelper;
import app.media.util.MediaUtils;
import app.model.Playlist;

import java.util.Calendar;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.ExecuteCommandActivity;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;

/**
 * Execute the cut command.
 */
public class FfmpegExecutionCallback implements ExecuteCallback {
    public final FfmpegCutTask task;

    public FfmpegExecutionCallback(FfmpegCutTask task) {
        this.task = task;
    }

    @Override
    public void apply(long executionId, int returnCode) {
        // Return codes are compared with mobile-ffmpeg's Config constants: success, cancel, and
        // every other value treated as failure.
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            Log.i("mobile-ffmpeg", "Async command execution completed successfully.");

            // refresh media store
            MediaUtils.scanMediaFile(task.activity, task.songPath,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // The scan result is handled through runOnUiThread because it dismisses the
                    // progress dialog and starts an activity.
                    task.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            task.activity.progressDialog.dismiss();

                            Activity activity = task.activity;
                            int extra = task.extra;
                            String outputPath = task.outputPath;
                            String title = task.title;

                            // Add a two second fade in and fade out to the cut song
                            Song song = MediaStoreHelper.getSongByPath(path, activity);
                            // Fade-out start in whole seconds. For example, 30000 ms gives 30 - 2
                            // = 28, so the 2 s fade ends at 30 s.
                            int fadeOutStart = song.duration / 1000 - 2;
                            // The new command reads the scanned file and writes to outputPath. The
                            // year tag takes the current calendar year at the moment the scan
                            // completes.
                            Command.CommandBuilder builder = new Command.CommandBuilder();
                            builder.add("-i", song.path);
                            builder.add("-af", "afade=t=in:ss=0:d=2,afade=t=out:st=" + fadeOutStart + ":d=2");
                            // Each tag flag is built as "-" plus the value MstudioApp returns for
                            // "metadata_tag".
                            builder.add("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + title);
                            builder.add("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
                            builder.add("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Cutter");
                            builder.add("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                            builder.setOutput(outputPath);
                            Command command = builder.build();

                            // The Playlist carries the job to ExecuteCommandActivity. id holds the
                            // song duration in milliseconds, index holds the task's extra value,
                            // name holds the output path, count holds MstudioApp.requestCode22 and
                            // command holds the fade command.
                            Playlist model = new Playlist();
                            model.id = (long) song.duration;
                            model.index = extra;
                            model.command = command;
                            model.name = outputPath;
                            model.count = MstudioApp.requestCode22;

                            Intent intent = new Intent(activity, ExecuteCommandActivity.class);
                            intent.putExtra("perform_model", model);
                            activity.startActivity(intent);
                            // Passing 0 for both animations starts the next screen without a
                            // transition.
                            activity.overridePendingTransition(0, 0);
                        }
                    });
                }
            });
        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
            Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
        } else {
            Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", returnCode));

            // Dismissing the warning, by any means, finishes the cutter activity, so a failed cut
            // leaves the screen.
            MediaUtils.showDialog(task.activity, "Warning", "" + task.activity.getResources().getString(R.string.something_Wrong), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    task.activity.finish();
                }
            });
        }
    }
}
