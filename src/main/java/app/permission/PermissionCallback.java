/*
 * Receives the outcome of a runtime permission request.
 */
package app.permission;

public interface PermissionCallback {
    void onDenied();
    void onGranted();
}
