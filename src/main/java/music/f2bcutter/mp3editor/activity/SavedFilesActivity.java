/*
 * Shows the app's saved output files in a tabbed pager, with one MediaListFragment per kind of
 * operation, behind a storage-read permission check. onCreate sets up the toolbar, finds the views
 * and adds a banner ad when the app allows one. It then either builds the tabs at once or asks for
 * READ_EXTERNAL_STORAGE. In that case permissionCallback builds the tabs through reloadTabs on
 * grant, or closes the screen on denial. The banner, when present, follows the activity's pause,
 * resume and destroy. The options menu opens search, a feedback email, the store listing or a
 * share sheet.
 */
package music.f2bcutter.mp3editor.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import common.util.ImageUtils;

import app.editor.tasks.BaseActivity;
import app.editor.core.ads.AdHelper;
import app.ui.library.MediaListFragment;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

public class SavedFilesActivity extends BaseActivity
{
    public ViewPager viewPager;
    public Toolbar toolbar;
    /**
     * Stays null when ads are off or no banner could be created, which is why each lifecycle
     * method checks it first.
     */
    public AdView bannerView;
    public TabLayout tabLayout;
    public LinearLayout topBannerLayout;

    /**
     * Static entry point the permission callback uses once access is granted; it rebuilds the
     * whole pager with a fresh adapter.
     */
    public static void reloadTabs(SavedFilesActivity activity)
    {
        activity.setupTabs();
    }

    /**
     * Builds a new adapter on every call, so calling it again replaces any tabs already shown
     * rather than adding to them.
     */
    public final void setupTabs()
    {
        // Started with one empty-string argument before any tab exists, on each call including the
        // rebuild after a grant.
        new ScanTask().execute("");

        // setup ui
        if (viewPager != null)
        {
            // Fragments and titles are added in pairs and the adapter reads both lists at the same
            // position, so every fragment added needs its title added in the same order; this
            // order is the tab order.
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
            adapter.fragments.add(MediaListFragment.newInstance(1));
            // The two strings are joined with an empty separator, so any space between them must
            // come from the string resources themselves.
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.cut));
            adapter.fragments.add(MediaListFragment.newInstance(2));
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.mix));
            adapter.fragments.add(MediaListFragment.newInstance(3));
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.merge));
            // The number passed to newInstance is not the tab index: this tab sits at index 3 but
            // passes 5, and the next passes 4, so moving a tab must keep each number with its own
            // title.
            adapter.fragments.add(MediaListFragment.newInstance(5));
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.record));
            adapter.fragments.add(MediaListFragment.newInstance(4));
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.convert));
            adapter.fragments.add(MediaListFragment.newInstance(6));
            adapter.titles.add(getString(R.string.video_title) + "" + getString(R.string.to_audio));
            adapter.fragments.add(MediaListFragment.newInstance(7));
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.speed));
            adapter.fragments.add(MediaListFragment.newInstance(8));
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.mute));
            adapter.fragments.add(MediaListFragment.newInstance(9));
            adapter.titles.add(getString(R.string.video_title) + "" + getString(R.string.mute_video));
            adapter.fragments.add(MediaListFragment.newInstance(10));
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.split));
            adapter.fragments.add(MediaListFragment.newInstance(11));
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.omit));
            adapter.fragments.add(MediaListFragment.newInstance(12));
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.reverse));
            adapter.fragments.add(MediaListFragment.newInstance(13));
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.volume));
            adapter.fragments.add(MediaListFragment.newInstance(14));
            adapter.titles.add(getString(R.string.audio_title) + "" + getString(R.string.bitrate));
            viewPager.setAdapter(adapter);
            // Keeps up to two pages on each side of the visible one attached; pages further away
            // may be torn down and rebuilt by the pager.
            viewPager.setOffscreenPageLimit(2);
        }
        // Sits outside the null check, and must run before the font loop because it creates the
        // tab views that the loop walks.
        tabLayout.setupWithViewPager(viewPager);
        // apply the custom font to every tab label
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++)
        {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++)
            {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView)
                {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(getAssets(), "Regular.ttf"));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated below.
        MstudioApp.applyLanguage(this);
        // Runs before any banner is created further down.
        AdHelper.prepareAds();
        setContentView(R.layout.activity_saved_files);
        // setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setTitle(getResources().getString(R.string.savedfile));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }
        // setup ui
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // load ads
        if (MstudioApp.shouldShowAds(this))
        {
            // The banner container is made visible only when both the app allows ads and a banner
            // view comes back; otherwise it keeps its layout visibility and bannerView stays null.
            if ((bannerView = AdHelper.createBannerAd(this)) != null)
            {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(bannerView);
            }
        }
        // check permission
        if (ImageUtils.needsRuntimePermission())
        {
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                setupTabs();
            }
            else
            {
                // When the system says to explain first, an indefinite snackbar on the toolbar
                // waits for the user to tap OK before the request is made; either way no tabs
                // exist until onGranted runs.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    Snackbar snackbar = Snackbar.make(toolbar, getResources().getString(R.string.permission_text), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(getResources().getString(R.string.ok_text), view -> PermissionHelper.requestPermission(SavedFilesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback));
                    snackbar.show();
                }
                else
                {
                    PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback);
                }
            }
        }
        else
        {
            setupTabs();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Each inflated item gets the shared styling, and the search item is then forced visible
        // whatever the menu resource sets.
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        for (int i = 0; i < menu.size(); i++)
        {
            ImageUtils.styleMenuItem(menu.getItem(i), this);
        }
        menu.findItem(R.id.search).setVisible(true);
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (bannerView != null)
        {
            bannerView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            case R.id.action_feedback:
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the
                // chooser lets the user pick one each time.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fmusic Feedback");
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                return true;
            case R.id.action_rate:
                // The listing link is built from this app's package name.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e)
                {
                    // Used only when no app can open the listing link; this second launch has no
                    // fallback of its own.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
                }
                return true;
            case R.id.action_share:
                // Shares plain text made of the share_text string followed by the same listing
                // link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
                return true;
            case R.id.search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
        }
        // Ids not matched above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (bannerView != null)
        {
            bannerView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the request code and grant results are passed on; the permission names are not.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (bannerView != null)
        {
            bannerView.resume();
        }
    }

    /**
     * Created as the activity is constructed, so it already exists when onCreate passes it to
     * PermissionHelper even though it is declared below; denial closes this screen and a grant
     * builds the tabs.
     */
    public final PermissionCallback permissionCallback = new PermissionCallback()
    {

        @Override
        public void onDenied()
        {
            SavedFilesActivity.this.finish();
        }

        @Override
        public void onGranted()
        {
            reloadTabs(SavedFilesActivity.this);
        }
    };

    /**
     * Holds fragments built in advance and hands back the same instance for a position instead of
     * creating one in getItem.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter
    {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // The count comes from fragments alone, so a titles list shorter than fragments makes
            // getPageTitle throw IndexOutOfBoundsException for the missing positions.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }
    }
}
