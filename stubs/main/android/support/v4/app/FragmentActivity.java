// Stand-in for the Android support library's android.support.v4.app.FragmentActivity, which Glide 3.7.0
// links against (Glide.with(FragmentActivity), the instanceof test in RequestManagerRetriever). The app's
// activities are androidx ones, so none is of this type; only the member Glide calls is here.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        return supportFragmentManager;
    }
}
