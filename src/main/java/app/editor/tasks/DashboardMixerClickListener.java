/*
 * Click handler for the dashboard's mixer entry. It opens the mixer via openMixer only when
 * JPmsUtl.checkSd returns true for the activity; otherwise nothing happens.
 */
package app.editor.tasks;

import android.view.View;

import music.f2bcutter.mp3editor.activity.DashboardActivity;

import unnamed.JPmsUtl;

public final class DashboardMixerClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public DashboardMixerClickListener(DashboardActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }

    public final void onClick(View view) {
        DashboardActivity dashboardActivity = this.activity;
        if (!JPmsUtl.checkSd(dashboardActivity)) {
            return;
        }
        dashboardActivity.openMixer(view);
    }
}
