/*
 * Click handler for the dashboard's merger entry. It forwards the clicked view to openMerger only
 * when JPmsUtl.checkSd returns true for the dashboard activity; otherwise it returns at once.
 */
package app.editor.tasks;

import android.view.View;

import music.f2bcutter.mp3editor.activity.DashboardActivity;

import unnamed.JPmsUtl;

public final class DashboardMergerClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public DashboardMergerClickListener(DashboardActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }

    public final void onClick(View view) {
        DashboardActivity dashboardActivity = this.activity;
        if (!JPmsUtl.checkSd(dashboardActivity)) {
            return;
        }
        dashboardActivity.openMerger(view);
    }
}
