/*
 * Callback with a single no-argument method, run when an action completes.
 */
package app.callback;

public interface ActionCallback {
    void onComplete();
}
