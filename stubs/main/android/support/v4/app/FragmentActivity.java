/*
 * Stand-in for android.support.v4.app.FragmentActivity (Android Support Library v4, not served).
 * Glide 3.7.0's RequestManagerRetriever.get(Context) asks `context instanceof FragmentActivity`,
 * so the class must exist at run time; no activity of this app is one (they are androidx), and
 * Glide goes on with its android.app.Activity branch.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
