// Stand-in for the Android support library's android.support.v4.app.FragmentTransaction, as Glide 3.7.0
// calls it (add its tag fragment, commit).
package android.support.v4.app;

public abstract class FragmentTransaction {
    public abstract FragmentTransaction add(Fragment fragment, String tag);

    public abstract int commitAllowingStateLoss();
}
