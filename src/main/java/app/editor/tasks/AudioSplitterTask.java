/*
 * Runs a split command through FFmpeg from a background thread. It turns the command's arguments
 * into a string array, installs a log callback that drops all output and starts the command
 * asynchronously. AudioSplitterExecuteCallback later reads the two output paths kept here to scan
 * the results. doInBackground returns as soon as the run has started, not when it ends.
 */
package app.editor.tasks;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.activity.AudioSplitterActivity;
import music.f2bcutter.mp3editor.commands.Command;

public class AudioSplitterTask extends AsyncTask<Void, Void, Void> {
    public final AudioSplitterActivity activity;
    public final Command command;
    public final String firstOutputPath;
    public final String secondOutputPath;

    public AudioSplitterTask(AudioSplitterActivity audioSplitterActivity, Command command, String firstOutput, String secondOutput) {
        this.activity = audioSplitterActivity;
        this.command = command;
        this.firstOutputPath = firstOutput;
        this.secondOutputPath = secondOutput;
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            // The list is raw. toArray with a correctly sized String array fills and returns that
            // same array. A non-String element throws ArrayStoreException, and the catch below
            // only prints it.
            ArrayList arguments = this.command.getArguments();
            String[] emptyArray = new String[arguments.size()];
            String[] argumentArray = (String[]) arguments.toArray(emptyArray);
            // Installs a handler that drops every log message, replacing whatever log callback was set
            // before.
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage logMessage) {

                }
            });
            FFmpeg.executeAsync(argumentArray, new AudioSplitterExecuteCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
