package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

/**
 * Permission gates of the dashboard tools. Each returns true when the permissions are already
 * granted; otherwise it asks for them through PermissionHelper (the activity must hand its
 * onRequestPermissionsResult to PermissionHelper) and returns false, so the tool opens on the next
 * tap once they are granted.
 */
public class JPmsUtl {

    public static boolean checkSd(Activity activity) {
        return check(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /** Storage and the microphone (RECORD_AUDIO). */
    public static boolean checkAudSd(Activity activity) {
        return check(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO});
    }

    static boolean check(Activity activity, String[] permissions) {
        boolean granted = true;
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            PermissionHelper.requestPermissions(activity, permissions, new PermissionCallback() {
                @Override
                public void onDenied() {
                }

                @Override
                public void onGranted() {
                }
            });
        }
        return granted;
    }
}
