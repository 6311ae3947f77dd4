/*
 * Saves a recording by asking the media scanner to index the recorded file. The activity's
 * scanListener receives the result when the scan completes.
 */
package app.editor.tasks;

import app.media.util.MediaUtils;

import music.f2bcutter.mp3editor.activity.AudioRecorderActivity;

public class AudioRecorderSaveRunnable implements Runnable {
    public final AudioRecorderActivity context;

    public AudioRecorderSaveRunnable(AudioRecorderActivity context) {
        this.context = context;
    }

    @Override
    public void run() {
        MediaUtils.scanMediaFile(context, context.recordedFile.getAbsolutePath(), context.scanListener);
    }
}
