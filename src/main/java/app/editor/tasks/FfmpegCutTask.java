/*
 * Starts an ffmpeg command for the audio cutter off the UI thread. doInBackground turns the
 * command's arguments into an array, installs a log callback that drops messages, and hands the
 * run to FFmpeg.executeAsync. It therefore returns before ffmpeg finishes. The outcome arrives in
 * FfmpegExecutionCallback, which reads this task's fields.
 */
package app.editor.tasks;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.activity.AudioCutterActivity;
import music.f2bcutter.mp3editor.commands.Command;

/**
 * AsyncTask to execute ffmpeg.
 */
public class FfmpegCutTask extends AsyncTask<Void,Void,Void> {
    public final AudioCutterActivity activity;
    public final Command command;
    public final String songPath;
    public final String title;
    public final String outputPath;
    /**
     * songPath, outputPath, title and extra are not used in this class. They are kept only for
     * FfmpegExecutionCallback to read after ffmpeg ends.
     */
    public final int extra;

    public FfmpegCutTask(AudioCutterActivity activity, Command command, String songPath, int extra,
                         String outputPath, String title) {
        this.activity = activity;
        this.command = command;
        this.songPath = songPath;
        this.extra = extra;
        this.outputPath = outputPath;
        this.title = title;
    }

    @Override
    public Void doInBackground(Void[] objects) {
        try {
            // Set the arguments
            ArrayList<String> list = command.getArguments();
            String[] arr = list.toArray(new String[list.size()]);

            // Choose what to show in the logs
            Config.enableLogCallback(new FfmpegConfigCallback(this));

            // Start the ffmpeg in background.
            FFmpeg.executeAsync(arr, new FfmpegExecutionCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
