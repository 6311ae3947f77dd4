package app.editor.tasks;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.activity.AudioOmitterActivity;
import music.f2bcutter.mp3editor.commands.Command;

/**
 * Runs an omit command off the UI thread. It carries three output paths and the timing values that
 * later steps need.
 */
public class AudioOmitterTask extends AsyncTask<Void, Void, Void> {
    public final AudioOmitterActivity activity;
    public final Command command;
    public final String outputPath;
    public final String secondaryOutputPath;
    public final String tertiaryOutputPath;
    public final int startTimeMs;
    public final String endTimeMs;
    public final String extraOption;

    public AudioOmitterTask(AudioOmitterActivity audioOmitterActivity, Command command, String outputPath, String secondaryOutputPath, String tertiaryOutputPath, int i, String str, String extraOption) {
        this.activity = audioOmitterActivity;
        this.command = command;
        this.outputPath = outputPath;
        this.secondaryOutputPath = secondaryOutputPath;
        this.tertiaryOutputPath = tertiaryOutputPath;
        this.startTimeMs = i;
        this.endTimeMs = str;
        this.extraOption = extraOption;
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            ArrayList arguments = this.command.getArguments();
            String[] emptyArray = new String[arguments.size()];
            String[] argumentArray = (String[]) arguments.toArray(emptyArray);
            // The log callback is a shared static, so setting it here replaces any handler installed by
            // another task.
            Config.enableLogCallback(new FfmpegLogHandler(this));
            FFmpeg.executeAsync(argumentArray, new AudioOmitterExecuteCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
