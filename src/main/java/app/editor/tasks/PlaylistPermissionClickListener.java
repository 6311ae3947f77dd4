package app.editor.tasks;

import android.Manifest;
import android.view.View;

import app.permission.PermissionHelper;

import music.f2bcutter.mp3editor.activity.PlaylistDetailActivity;

/**
 * Request runtime permission
 */
public class PlaylistPermissionClickListener implements View.OnClickListener {
    public final PlaylistDetailActivity activity;

    public PlaylistPermissionClickListener(PlaylistDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks for storage read access. The outcome goes to the activity's permissionListener,
     * not back to this listener.
     */
    @Override
    public void onClick(View v) {
        PermissionHelper.requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, activity.permissionListener);
    }
}
