/*
 * Recorder settings screen: sets the toolbar title, places SettingsFragment in fragment_container,
 * and adds a banner ad when ads are enabled. The banner is paused, resumed and destroyed along
 * with the activity.
 */
package music.f2bcutter.mp3editor.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.AdView;

import app.ui.library.SettingsFragment;
import app.editor.core.ads.AdHelper;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import common.util.ImageUtils;

public class RecorderSetting extends AppCompatActivity {

    public LinearLayout topBannerLayout;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The language is applied before setContentView, so the layout is inflated after it is
        // set.
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("" + getResources().getString(R.string.recorder_setting));
        }

        SettingsFragment fragment = new SettingsFragment();
        // Uses the platform fragment manager and replaces whatever is in fragment_container. This
        // runs on every onCreate, including after the activity is recreated.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();

        topBannerLayout = findViewById(R.id.TopbannerLayout);

        // The banner is added only when ads are enabled and creation returns a view. Otherwise
        // adView stays null, which the lifecycle methods check.
        if (MstudioApp.shouldShowAds(this)) {

            adView = AdHelper.createBannerAd(this);

            if (adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);

                topBannerLayout.addView(adView);
            }

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null)
            adView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adView != null)
            adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow just finishes the screen; other items go to the superclass.
        if (item.getItemId() ==  android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }



}
