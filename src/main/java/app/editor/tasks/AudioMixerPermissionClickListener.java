package app.editor.tasks;

import android.Manifest;
import android.view.View;

import app.permission.PermissionHelper;

import music.f2bcutter.mp3editor.activity.AudioMixerActivity;

/**
 * Request runtime permission.
 */
public class AudioMixerPermissionClickListener implements View.OnClickListener {
    public final AudioMixerActivity activity;

    public AudioMixerPermissionClickListener(AudioMixerActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks for storage read access. The outcome goes to the activity's permissionCallback,
     * not back to this listener.
     */
    @Override
    public void onClick(View v) {
        PermissionHelper.requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, activity.permissionCallback);
    }
}
