// Stand-in for the Android support library's android.support.v4.app.FragmentManager, as Glide 3.7.0
// calls it (find its tag fragment, begin a transaction).
package android.support.v4.app;

public abstract class FragmentManager {
    public abstract FragmentTransaction beginTransaction();

    public abstract Fragment findFragmentByTag(String tag);
}
