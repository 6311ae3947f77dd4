package android.support.v4.app;

/**
 * Stand-in for the Android support library's Fragment (com.android.support:support-fragment),
 * which Glide 3.7 names in its with(...)/get(...) overloads, so that a call of Glide.with compiles
 * and Glide's classes load; the support library is not served as a jar. No app code hands Glide a
 * support Fragment, so none of its members is called.
 */
public class Fragment {
}
