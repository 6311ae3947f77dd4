// Stand-in for the Android support library's android.support.v4.app.Fragment (support-fragment), which
// Glide 3.7.0 links against (Glide.with overloads, SupportRequestManagerFragment). The app itself uses
// androidx; only the members Glide calls are here.
package android.support.v4.app;

import android.app.Activity;

public class Fragment {
    FragmentActivity activity;
    Fragment parent;
    FragmentManager childFragmentManager;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final Fragment getParentFragment() {
        return parent;
    }

    public final FragmentManager getChildFragmentManager() {
        return childFragmentManager;
    }

    public void onAttach(Activity activity) {
        if (activity instanceof FragmentActivity) {
            this.activity = (FragmentActivity) activity;
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
        activity = null;
    }
}
