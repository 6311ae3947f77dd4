/*
 * Opens the video-to-audio screen from the dashboard only when JPmsUtl.checkSd returns true on
 * that tap. A false result leaves the tap with no effect.
 */
package app.editor.tasks;

import android.view.View;

import music.f2bcutter.mp3editor.activity.DashboardActivity;

import unnamed.JPmsUtl;

/**
 * Calls {@link DashboardActivity#openVideoToAudio(View)} only if JPmsUtl.checkSd passes.
 */
public final class DashboardVideoToAudioClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public DashboardVideoToAudioClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        if (JPmsUtl.checkSd(activity)) {
            activity.openVideoToAudio(view);
        }
    }
}
