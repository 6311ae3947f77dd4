/*
 * Discards a recording: stops the recorder, deletes the recorder's output file and finishes the
 * activity, in that order.
 */
package app.editor.tasks;

import music.f2bcutter.mp3editor.activity.AudioRecorderActivity;

public class AudioRecorderDeleteRunnable implements Runnable {
    public final AudioRecorderActivity context;

    public AudioRecorderDeleteRunnable(AudioRecorderActivity context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.stopRecording();
        context.recorder.getOutputFile().delete();
        context.finish();

    }
}
