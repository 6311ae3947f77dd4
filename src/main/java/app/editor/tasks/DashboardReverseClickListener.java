/*
 * Forwards a dashboard button click, with its view, to DashboardActivity.openReverse, but only
 * after JPmsUtl.checkSd returns true for the activity. When it returns false, the click is
 * ignored.
 */
package app.editor.tasks;

import android.view.View;

import music.f2bcutter.mp3editor.activity.DashboardActivity;

import unnamed.JPmsUtl;

public final class DashboardReverseClickListener implements View.OnClickListener {

    public final DashboardActivity dashboardActivity;

    public DashboardReverseClickListener(DashboardActivity dashboardActivity) {
        this.dashboardActivity = dashboardActivity;
    }

    @Override
    public void onClick(View view) {
        if (! JPmsUtl.checkSd(dashboardActivity)) {
            return;
        }
        dashboardActivity.openReverse(view);
    }
}
