/*
 * Identifies one outstanding permission request by a request code. Equality and hashing use only
 * that code, so a probe built from a result's code finds the stored request in a list.
 */
package app.permission;

import java.util.ArrayList;
import java.util.Random;

public class PendingRequest {
    public PermissionCallback callback;
    public final int requestCode;
    /**
     * One Random is shared by all instances and created on first use.
     */
    public static Random random;

    public PendingRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public PendingRequest(ArrayList<String> permission, PermissionCallback callback) {
        this.callback = callback;
        if (random == null) {
            random = new Random();
        }
        // The code is drawn from 0 to 32767, so two live requests can share a code by chance.
        requestCode = random.nextInt(32768);
    }

    /**
     * Only requestCode is compared, so a probe built with the one-argument constructor equals the
     * stored request that holds the callback.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (object instanceof PendingRequest) {
            if (((PendingRequest) object).requestCode == this.requestCode) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return requestCode;
    }
}
