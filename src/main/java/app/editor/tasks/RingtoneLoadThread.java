/*
 * Decodes the activity's chosen file into activity.mSoundFile on a background thread and routes
 * the outcome back through the activity. Every path closes the progress dialog, and error reports
 * are posted to activity.mHandler. On success, finishOpeningSoundFile is posted only while
 * mLoadingKeepGoing is set; if loading was cancelled instead, the activity finishes.
 */
package app.editor.tasks;

import app.audio.SoundFile;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.RingtoneMakerActivity;

public class RingtoneLoadThread extends Thread {
    public final RingtoneMakerActivity activity;
    public final SoundFile.ProgressListener listener;

    public RingtoneLoadThread(RingtoneMakerActivity activity, SoundFile.ProgressListener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            activity.mSoundFile = SoundFile.create(activity.mFile.getAbsolutePath(), listener);

            if (activity.mSoundFile == null) {
                activity.mProgressDialog.dismiss();
                // The extension is the last dot-separated part of the lowercased name, so
                // "Ring.Tone.WAV" reports "wav". A name with no dot splits into one part and gets
                // the no-extension message.
                String[] components = activity.mFile.getName().toLowerCase().split("\\.");
                String errorMessage;

                if (components.length < 2) {
                    errorMessage = activity.getResources().getString(R.string.no_extension_error);
                } else {
                    errorMessage = activity.getResources().getString(R.string.bad_extension_error) + " " +
                            components[components.length - 1];
                }

                final String finalErrorMessage = errorMessage;
                Runnable runnable = new Runnable() {
                    public void run() {
                        Exception ex = new Exception();
                        RingtoneMakerActivity.reportError(activity, ex, finalErrorMessage);
                    }
                };

                activity.mHandler.post(runnable);

                return;
            }
        } catch (final Exception e) {
            activity.mProgressDialog.dismiss();
            e.printStackTrace();
            // The exception text is kept in mLoadErrorText and shown in mInfo, alongside the
            // read-error report.
            activity.mLoadErrorText = e.toString();

            // The text view update goes through runOnUiThread because this code runs on the load
            // thread.
            activity.runOnUiThread(
                    () -> activity.mInfo.setText(activity.mLoadErrorText));

            Runnable runnable = () -> {
                Exception ex = e;
                RingtoneMakerActivity.reportError(activity, ex, activity.getResources().getText(R.string.read_error));
            };

            activity.mHandler.post(runnable);

            return;
        }
        activity.mProgressDialog.dismiss();
        // If neither flag is set, the thread just ends after dismissing the dialog, leaving
        // mSoundFile set on the activity.
        if (activity.mLoadingKeepGoing) {
            Runnable runnable = () -> RingtoneMakerActivity.finishOpeningSoundFile(activity);
            activity.mHandler.post(runnable);
        } else if (activity.mLoadingCancelled) {
            activity.finish();
        }
    }
}
