package app.editor.tasks;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.activity.AudioOmitterActivity;
import music.f2bcutter.mp3editor.commands.Command;

/**
 * Runs an omit command off the UI thread. It carries the two parts' paths, and the output name,
 * type, sample rate and bitrate that the joining step needs.
 */
public class AudioOmitterTask extends AsyncTask<Void, Void, Void> {
    public final AudioOmitterActivity activity;
    public final Command command;
    public final String outputPath;
    public final String secondaryOutputPath;
    public final String outputFileName;
    public final int spinnerIndex;
    public final String sampleRate;
    public final String bitrate;

    public AudioOmitterTask(AudioOmitterActivity audioOmitterActivity, Command command, String outputPath, String secondaryOutputPath, String outputFileName, int spinnerIndex, String sampleRate, String bitrate) {
        this.activity = audioOmitterActivity;
        this.command = command;
        this.outputPath = outputPath;
        this.secondaryOutputPath = secondaryOutputPath;
        this.outputFileName = outputFileName;
        this.spinnerIndex = spinnerIndex;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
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
