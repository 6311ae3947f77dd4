/*
 * Serves as the dismiss listener for ExecuteDurationTask's failure warning. Dismissing that dialog
 * in any way finishes the task's activity.
 */
package app.editor.tasks;

import android.content.DialogInterface;

public class ExecuteDurationDismissListener implements DialogInterface.OnDismissListener {
    public final ExecuteDurationTask task;

    public ExecuteDurationDismissListener(ExecuteDurationTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        task.activity.finish();
    }
}
