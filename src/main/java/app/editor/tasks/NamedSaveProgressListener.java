/*
 * Shared progress listener for the fade save path. Every report is passed to
 * RingtoneSaveNamedThread.alwaysAccept, so it always returns true.
 */
package app.editor.tasks;

import app.audio.SoundFile;

public final class NamedSaveProgressListener implements SoundFile.ProgressListener {
    public static final NamedSaveProgressListener INSTANCE = new NamedSaveProgressListener();

    private NamedSaveProgressListener() {
    }

    @Override
    public final boolean reportProgress(double progress) {
        return RingtoneSaveNamedThread.alwaysAccept(progress);
    }
}
