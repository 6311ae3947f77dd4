/*
 * A runnable that puts a given string into the activity's progress text view.
 */
package app.editor.tasks;

import music.f2bcutter.mp3editor.activity.ExecuteCommandDurationActivity;

public class ExecuteDurationSetTextRunnable implements Runnable {
    public final String text;
    public final ExecuteCommandDurationActivity activity;

    public ExecuteDurationSetTextRunnable(ExecuteCommandDurationActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // Prefixing "" converts the text as String.valueOf does, so a null text shows as the word
        // null.
        activity.progressText.setText("" + text);
    }
}
