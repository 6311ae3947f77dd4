/*
 * Each tap on the bound view asks PermissionHelper for READ_EXTERNAL_STORAGE, with the activity's
 * permissionListener taking the result.
 */
package app.editor.tasks;

import android.view.View;

import app.permission.PermissionHelper;

import music.f2bcutter.mp3editor.activity.MainActivity;

public class MainPermissionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainPermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PermissionHelper.requestPermission(activity,
                "android.permission.READ_EXTERNAL_STORAGE",
                activity.permissionListener);
    }
}
