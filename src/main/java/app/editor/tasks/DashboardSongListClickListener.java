/*
 * Click handler for the dashboard's song list entry. Unlike the other dashboard handlers it is
 * gated by JPmsUtl.checkAudSd, not checkSd, before openSongList is called.
 */
package app.editor.tasks;

import android.view.View;

import music.f2bcutter.mp3editor.activity.DashboardActivity;

import unnamed.JPmsUtl;

public final class DashboardSongListClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public DashboardSongListClickListener(DashboardActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }

    public final void onClick(View view) {
        DashboardActivity dashboardActivity = this.activity;
        if (!JPmsUtl.checkAudSd(dashboardActivity)) {
            return;
        }
        dashboardActivity.openSongList(view);
    }
}
