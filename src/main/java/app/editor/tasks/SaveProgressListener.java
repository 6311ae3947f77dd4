/*
 * Shared progress listener for RingtoneSaveThread's read-back. Each report is answered by
 * RingtoneSaveThread.alwaysAccept, which returns true.
 */
package app.editor.tasks;

import app.audio.SoundFile;

/**
 * The progress listener.
 */
public final class SaveProgressListener implements SoundFile.ProgressListener {
    public static final SaveProgressListener INSTANCE = new SaveProgressListener();

    private SaveProgressListener() {
    }

    @Override
    public final boolean reportProgress(double progress) {
        return RingtoneSaveThread.alwaysAccept(progress);
    }
}
