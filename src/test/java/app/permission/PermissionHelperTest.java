/*
 * Sends PermissionHelper three RECORD_AUDIO requests from one activity and appends each answer to
 * a shared string. The first two answers are fed back through onRequestPermissionsResult using the
 * request code that Robolectric recorded. The third request comes after the permission has been
 * granted to the application, and it must call back with no result fed back.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {
    private final StringBuilder heard = new StringBuilder();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override public void onDenied() { heard.append("denied "); }
        @Override public void onGranted() { heard.append("granted "); }
    };

    @Test
    public void answerReachesTheRequestersCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper is initialised with the activity before any request is made.
        PermissionHelper.init(activity);

        PermissionHelper.requestPermission(activity, Manifest.permission.RECORD_AUDIO, callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The result is matched to the request by its recorded code, and a denied answer must
        // reach onDenied.
        PermissionHelper.onRequestPermissionsResult(asked.requestCode, new int[]{PackageManager.PERMISSION_DENIED});

        PermissionHelper.requestPermission(activity, Manifest.permission.RECORD_AUDIO, callback);
        asked = shadowOf(activity).getLastRequestedPermission();
        PermissionHelper.onRequestPermissionsResult(asked.requestCode, new int[]{PackageManager.PERMISSION_GRANTED});

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionHelper.requestPermission(activity, Manifest.permission.RECORD_AUDIO, callback);

        // The order is checked as well as the count: denied, then granted from the fed-back
        // result, then granted because the permission is already held.
        assertEquals("denied granted granted ", heard.toString());
        assertEquals(true, PermissionHelper.hasPermission(Manifest.permission.RECORD_AUDIO));
    }
}
