/*
 * Runtime permission helper built on static state. requestPermissions either calls back at once
 * when every permission is already held, or records a PendingRequest and asks the system using a
 * random request code. The activity's result is routed to onRequestPermissionsResult, which
 * matches the code, calls onGranted or onDenied, and removes the entry. It then saves which of
 * four fixed permissions are currently held.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks outstanding runtime permission requests and saves a snapshot of granted permissions;
 * init must run before the result handler or hasPermission.
 */
public class PermissionHelper {

    /**
     * Requests still waiting for a system result; entries are added when a request is issued and
     * removed once its result is handled.
     */
    public static final ArrayList<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();

    public static SharedPreferences prefs;
    public static Context context;

    public static void requestPermission(Activity activity,
                                         String permission,
                                         PermissionCallback callback) {
        requestPermissions(activity, new String[]{permission}, callback);
    }

    public static void requestPermissions(Activity activity,
                                          String[] permissions,
                                          PermissionCallback callback) {

        // Without a callback nothing is checked or requested.
        if (callback == null) return;

        boolean granted = true;

        // The first permission not already granted stops the check, and the whole array is then
        // requested together.
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        if (granted) {
            callback.onGranted();
        } else {
            PendingRequest request = new PendingRequest(
                    new ArrayList<String>(Arrays.asList(permissions)),
                    callback);
            pendingRequests.add(request);
            // The random code sent here is the one the result handler later matches against
            // pendingRequests.
            activity.requestPermissions(permissions, request.requestCode);
        }
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences(
                "pl.tajchert.runtimepermissionhelper",
                Context.MODE_PRIVATE);
        PermissionHelper.context = context;
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  int[] grantResults) {

        // This probe carries only the code; equals matches it to the stored request that holds the
        // callback.
        PendingRequest r = new PendingRequest(requestCode);

        // Results with an unknown code call no callback but still reach the snapshot step below.
        if (pendingRequests.contains(r)) {
            PendingRequest request = pendingRequests.get(pendingRequests.indexOf(r));
            boolean granted = true;
            // Any non-granted entry means denied; an empty grantResults array leaves granted true
            // and calls onGranted.
            for (int a : grantResults) {
                if (a != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            if (!granted) {
                request.callback.onDenied();
            } else {
                request.callback.onGranted();
            }
            pendingRequests.remove(r);
        }

        ArrayList<String> previousPermissions = new ArrayList<String>();
        //Save currently granted permissions
        if (context == null) {
            throw new RuntimeException("Must call init() earlier");
        }

        // Only these four permissions are checked, whatever was requested.
        List<String> permissions = new ArrayList<String>();
        permissions.add("android.permission.RECORD_AUDIO");
        permissions.add("android.permission.READ_PHONE_STATE");
        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        for (String s : permissions) {
            if (context.checkSelfPermission(s) == PackageManager.PERMISSION_GRANTED) {
                previousPermissions.add(s);
            }
        }

        Set<String> save = new HashSet<String>();
        for (String s : previousPermissions) {
            save.add(s);
        }
        // The saved set replaces any earlier value under the same key; apply writes it in the
        // background.
        prefs.edit().putStringSet("previous_permissions", save).apply();
    }

    public static boolean hasPermission(String permission) {
        // context is set only by init.
        if (context == null) {
            throw new RuntimeException("" +
                    "Before comparing " +
                    "permissions you need to call " +
                    "MstudioPermission.init(context)");
        }
        // Works for any permission name; only the context from init is needed.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

}
