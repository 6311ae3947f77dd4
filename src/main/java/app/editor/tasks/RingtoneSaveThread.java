/*
 * Writes the selected frame range of the activity's sound file to its final path and reads that
 * file back. Then, on the activity's handler thread, it registers the saved audio with its title
 * and the rounded duration passed in as bitrate.
 */
package app.editor.tasks;

import app.audio.SoundFile;

import java.io.File;

import music.f2bcutter.mp3editor.activity.RingtoneMakerActivity;

public class RingtoneSaveThread extends Thread {
    public final RingtoneMakerActivity activity;
    public final String filePath;
    public final CharSequence title;
    public final int startOffset;
    public final int endOffset;
    public final int bitrate;

    public RingtoneSaveThread(RingtoneMakerActivity activity, String filePath, int startOffset, int endOffset, CharSequence title, int bitrate) {
        super();
        this.activity = activity;
        this.filePath = filePath;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.title = title;
        this.bitrate = bitrate;
    }

    @Override
    public void run() {
        final File file = new File(filePath);

        try {
            activity.mSoundFile.writeFile(file, startOffset, endOffset - startOffset);
            // The read result is dropped; only a thrown exception matters, and it ends the thread
            // silently.
            SoundFile.create(filePath, SaveProgressListener.INSTANCE);
        } catch (Exception e) {
            return;
        }

        Runnable runnable = () -> {
            // A finishing activity gets nothing registered, though the file stays written.
            if (activity.isFinishing()) {
                return;
            }

            RingtoneMakerActivity.registerSavedAudio(activity, title, filePath, file, bitrate);
        };

        activity.mHandler.post(runnable);
    }

    public static boolean alwaysAccept(double progress) {
        return true;
    }
}
