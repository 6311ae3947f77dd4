/*
 * Runs on the UI thread as ExecuteDurationTask's success step. It shows a loading dialog unless
 * the activity is finishing, then always starts a media scan of the output named in performModel.
 */
package app.editor.tasks;

import app.dialog.LoadingDialog;
import app.media.util.MediaUtils;

public class ExecuteDurationUpdateRunnable implements Runnable {
    public final ExecuteDurationTask task;

    public ExecuteDurationUpdateRunnable(ExecuteDurationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if(!task.activity.isFinishing()){
            task.activity.progressDialog = LoadingDialog.showLoading(task.activity, "", false, null);
        }
        MediaUtils.scanMediaFile(task.activity, task.activity.performModel.name, task.activity.scanListener);
    }
}
