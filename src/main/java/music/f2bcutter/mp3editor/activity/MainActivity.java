/*
 * Hosts the music library as six swipeable tabs (songs, albums, artists, genres, playlists,
 * folders) under a toolbar with search, share, rate, feedback and sleep-timer actions, plus an
 * optional banner ad. On devices that need runtime permissions, the tabs are only built once
 * read-storage access is granted; a denial through the request callback closes the activity. When
 * the activity was started with ACTION_VIEW, onServiceConnected opens the intent's data through
 * AppConfig.openUri, first asking for read and write storage access where needed. setupTabs also
 * starts a BaseActivity.ScanTask and applies a font to each tab label.
 */
package music.f2bcutter.mp3editor.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import com.google.android.gms.ads.AdView;

import app.playback.ipc.AppConfig;
import app.editor.core.ads.AdHelper;
import app.ui.library.AlbumFragment;
import app.ui.library.ArtistFragment;
import app.ui.library.FolderFragment;
import app.ui.library.GenreFragment;
import app.ui.library.PlaylistFragment;
import app.ui.library.SleepTimerDialog;
import app.ui.library.SongListFragment;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.editor.tasks.BaseActivity;
import app.editor.tasks.MainPermissionClickListener;

import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import common.util.ImageUtils;

public class MainActivity extends BaseActivity {

    /**
     * Assigned in onCreate, so it points at the most recently created MainActivity.
     */
    public static MainActivity instance;
    public Toolbar toolbar;
    public ViewPager viewPager;
    public LinearLayout bannerLayout;
    public AdView bannerAd;
    public TabLayout tabLayout;
    public String action;

    public static void refreshTabs(MainActivity frag) {
        frag.setupTabs();
    }

    /**
     * A grant builds the tabs, while a denial closes this activity.
     */
    public final PermissionCallback permissionListener = new PermissionCallback() {
        @Override
        public void onDenied() {
            finish();
        }

        @Override
        public void onGranted() {
            refreshTabs(MainActivity.this);
        }
    };

    /**
     * fragments and titles are parallel lists: entry i of each belongs to tab i, so they must be
     * added in pairs, because getCount counts only fragments and getPageTitle indexes titles with
     * the same position.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Looks up the fragment container; the result is not used further
        getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language setup and ad preparation run before super.onCreate, and the intent action is
        // saved for onServiceConnected.
        instance = this;
        MstudioApp.applyLanguage(MainActivity.this);
        AdHelper.prepareAds();

        action = getIntent().getAction();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_files);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageUtils.setupToolbar(MainActivity.this, toolbar);

        getSupportActionBar().setTitle("" + getResources().getString(R.string.mp3playertext));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        bannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);

        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        // With storage access missing, the tabs stay empty until permissionListener.onGranted
        // builds them; the rationale path hands the request to MainPermissionClickListener through
        // the snackbar's OK action.
        if (ImageUtils.needsRuntimePermission()) {
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                setupTabs();
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // LENGTH_INDEFINITE keeps the snackbar shown until the user acts on it.
                    Snackbar snackbar = Snackbar.make(toolbar, "" + getResources().getString(R.string.permission_text), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("" + getResources().getString(R.string.ok_text), new MainPermissionClickListener(this));
                    snackbar.show();
                } else {
                    PermissionHelper.requestPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionListener);
                }
            }
        } else {
            setupTabs();
        }
        if (MstudioApp.shouldShowAds(MainActivity.this) ) {

            bannerAd = AdHelper.createBannerAd(MainActivity.this);
            if (bannerAd != null) {
                View view = findViewById(R.id.BannerAdLinearLayout);
                view.setVisibility(View.VISIBLE);
                bannerLayout.addView(bannerAd);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        // Every inflated menu item is styled, and the search item is forced visible whatever the
        // menu resource says.
        for (int i = 0; i < menu.size(); i++) {
            ImageUtils.styleMenuItem(menu.getItem(i), MainActivity.this);
        }
        MenuItem searchMenu = menu.findItem(R.id.search);
        searchMenu.setVisible(true);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int id = menuitem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        switch (menuitem.getItemId()) {


            case R.id.search: {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                return true;
            }
            case R.id.action_share: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the localized share message followed by the store page
                // address built from this app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " " + "https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
                return true;
            }
            case R.id.action_rate: {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // If no app can open the store page for this package, the general store page is
                // opened instead.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store?hl=en")));
                }
                return true;
            }
            case R.id.action_feedback: {
                Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "contact@developer.example", null));
                Email.putExtra(Intent.EXTRA_SUBJECT, "Fmusic Feedback");
                startActivity(Intent.createChooser(Email, "Choose an Email client :"));
                return true;
            }

            // Any exception while showing the sleep timer dialog is logged and the item still
            // counts as handled.
            case R.id.SleepTimer: {
                try {
                    SleepTimerDialog fragment = new SleepTimerDialog();
                    fragment = new SleepTimerDialog();
                    FragmentManager manager = getSupportFragmentManager();
                    fragment.show(manager.beginTransaction(), "dialog_sleeptimer");
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception", e);
                }
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the request code and grant results to PermissionHelper, which was given the
        // callbacks when each request was made.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);

        // Only a launch with ACTION_VIEW carries data to open; other launches do nothing extra
        // here.
        if (Intent.ACTION_VIEW.equals(action)) {
            if (ImageUtils.needsRuntimePermission()) {
                if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (Intent.ACTION_VIEW.equals(action)) {
                        // postDelayed with zero delay queues openUri on this thread's looper, so
                        // it runs after onServiceConnected has returned.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppConfig.openUri(MainActivity.this, getIntent().getData());
                            }
                        }, 0);
                    }
                } else {
                    // Both read and write access are asked for together; a grant restarts into
                    // DashboardActivity as a fresh task, while a denial still tries to open the
                    // data.
                    PermissionHelper.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent i = new Intent(MainActivity.this, DashboardActivity.class);
                            startActivity(i);
                            finishAffinity();
                        }

                        @Override
                        public void onDenied() {
                            if (Intent.ACTION_VIEW.equals(action)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppConfig.openUri(MainActivity.this, getIntent().getData());
                                    }
                                }, 0);
                            }
                        }
                    });
                }
            }else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppConfig.openUri(MainActivity.this, getIntent().getData());
                    }
                }, 0);
            }
        }
    }

    public final void setupTabs() {
        // The scan task is started with a single empty string argument each time the tabs are
        // built.
        new BaseActivity.ScanTask().execute(new String[]{""});
        if (viewPager != null) {
            TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
            pagerAdapter.fragments.add(new SongListFragment());
            pagerAdapter.titles.add(getString(R.string.songs));
            pagerAdapter.fragments.add(new AlbumFragment());
            pagerAdapter.titles.add(getString(R.string.albums));
            pagerAdapter.fragments.add(new ArtistFragment());
            pagerAdapter.titles.add(getString(R.string.artists));
            pagerAdapter.fragments.add(new GenreFragment());
            pagerAdapter.titles.add(getString(R.string.genres));
            pagerAdapter.fragments.add(new PlaylistFragment());
            pagerAdapter.titles.add(getString(R.string.playlists));
            pagerAdapter.fragments.add(new FolderFragment());
            pagerAdapter.titles.add(getString(R.string.folders));
            this.viewPager.setAdapter(pagerAdapter);
            // An offscreen limit of 4 keeps up to four pages on each side of the current one
            // alive; from the first tab, tabs two to five stay loaded and the sixth does not.
            this.viewPager.setOffscreenPageLimit(4);
        }
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Child 0 of the TabLayout is taken as the container of the tab views; every TextView
        // directly inside a tab view gets the "Regular.ttf" typeface, loaded from assets once per
        // label.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface font = Typeface.createFromAsset(getAssets(), "Regular.ttf");
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }

    }
}
