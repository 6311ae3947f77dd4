/*
 * Passes the playlist picked in a PlaylistDialog straight on to
 * DashboardActivity.onPlaylistSelected. It adds no checks or work of its own, so all handling of
 * the selection happens in the activity.
 */
package app.editor.tasks;

import app.playlist.Playlist;
import app.playlist.PlaylistDialog;

import music.f2bcutter.mp3editor.activity.DashboardActivity;

public final class DashboardPlaylistListener implements PlaylistDialog.OnPlaylistSelectedListener {

    public final DashboardActivity dashboardActivity;

    public DashboardPlaylistListener(DashboardActivity dashboardActivity) {
        this.dashboardActivity = dashboardActivity;
    }

    @Override
    public void onPlaylistSelected(Playlist playlist) {
        dashboardActivity.onPlaylistSelected(playlist);
    }
}
