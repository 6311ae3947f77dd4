package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's FragmentActivity (com.android.support:support-fragment),
 * which Glide 3.7 names in its with(...)/get(...) overloads and instanceof checks, so that a call of
 * Glide.with compiles and Glide's classes load; the support library is not served as a jar. It is
 * an Activity, as the real one is; the app's activities are androidx ones, never this.
 */
public class FragmentActivity extends Activity {
}
