/*
 * Writes the selected frame range of the activity's sound file to a temp file and reads it back.
 * Then, on the activity's handler thread, it asks the activity to run the fade command that
 * produces the named output.
 */
package app.editor.tasks;

import app.audio.SoundFile;

import java.io.File;

import music.f2bcutter.mp3editor.activity.RingtoneMakerActivity;

public class RingtoneSaveNamedThread extends Thread {
    public final RingtoneMakerActivity activity;
    public final String filePath;
    public final String name;
    public final CharSequence title;
    public final int startOffset;
    public final int endOffset;
    public final int bitrate;

    public RingtoneSaveNamedThread(RingtoneMakerActivity activity, String filePath, int startOffset, int endOffset, CharSequence title, String name, int bitrate) {
        super();
        this.activity = activity;
        this.filePath = filePath;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.title = title;
        this.name = name;
        this.bitrate = bitrate;
    }

    @Override
    public void run() {
        final File file = new File(filePath);

        try {
            // writeFile takes a start frame and a frame count, so frames 100 to 400 write 300
            // frames.
            activity.mSoundFile.writeFile(file, startOffset, endOffset - startOffset);
            SoundFile.create(filePath, NamedSaveProgressListener.INSTANCE);
        } catch (Exception e) {
            return;
        }

        Runnable runnable = () -> {
            if (activity.isFinishing()) {
                return;
            }

            RingtoneMakerActivity.runFadeCommand(activity, title, filePath, name, file, bitrate);
        };

        activity.mHandler.post(runnable);
    }

    /**
     * Returns true for every progress value; NamedSaveProgressListener delegates here.
     */
    public static boolean alwaysAccept(double progress) {
        return true;
    }
}
