/*
 * Click listener that hands each view click to the dashboard activity it was built with, gated by
 * a check run against that same activity.
 */
package app.editor.tasks;

import android.view.View;

import music.f2bcutter.mp3editor.activity.DashboardActivity;

import unnamed.JPmsUtl;

/**
 * Calls {@link DashboardActivity#openVideoMute(View)} only if JPmsUtl.checkSd passes.
 */
public final class DashboardVideoMuteClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public DashboardVideoMuteClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // A false result drops the click silently; nothing is shown or retried here.
        if (JPmsUtl.checkSd(activity)) {
            activity.openVideoMute(view);
        }
    }
}
