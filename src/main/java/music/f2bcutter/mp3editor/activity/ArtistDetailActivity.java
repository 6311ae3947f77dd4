/*
 * Lists the songs of one artist taken from the intent's "_artist_model" extra, reusing the album
 * detail layout and showing the artist name in the toolbar. After an optional storage read
 * permission step, songs load through ArtistSongsLoadTask: its background step builds a
 * SongAdapter2 from the artist id and its main-thread step attaches it with a layout manager and
 * one divider. The adapter's listener reloads through the static reloadSongs, which starts another
 * task, so each refresh repeats the whole load. A banner ad is shown only when enabled and
 * created, and is paused, resumed and destroyed with the activity.
 */
package music.f2bcutter.mp3editor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.android.material.snackbar.Snackbar;

import com.google.android.gms.ads.AdView;

import app.editor.core.ads.AdHelper;
import app.adapters.SongAdapter2;
import app.editor.tasks.BaseActivity;
import app.model.ItemRecord;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

import common.util.ImageUtils;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

public class ArtistDetailActivity extends BaseActivity {

    public RecyclerView songRecyclerView;
    public LinearLayout topBannerLayout;
    /**
     * Filled from the intent extra; its id picks the songs and its name the title, so both rely on
     * the extra being set.
     */
    public ItemRecord artist;
    /**
     * Written by the task's background step and read on the main thread afterwards; replaced on
     * each load.
     */
    public SongAdapter2 songAdapter;

    /**
     * Null when ads are disabled or creation fails; the lifecycle methods guard against that.
     */
    public AdView bannerAd;

    /**
     * Entry point used by the adapter's refresh listener; delegates to loadSongs.
     */
    public static void reloadSongs(ArtistDetailActivity activity) {
        activity.loadSongs();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Shares the album screen's layout, so the same view ids are looked up.
        setContentView((int) R.layout.activity_album_detail);
        songRecyclerView = (RecyclerView) findViewById(R.id.SongListRecyclerView);

        // When extras are missing, the artist field stays null.
        if (getIntent().getExtras() != null) {
            artist = (ItemRecord) getIntent().getSerializableExtra("_artist_model");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            // A null name becomes the text "null" through the "" concatenation rather than an
            // exception.
            getSupportActionBar().setTitle("" + artist.name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        // Launched on every create, independent of the permission outcome.
        new BaseActivity.ScanTask().execute(new String[0]);

        // Pre-runtime-permission systems skip the check and load immediately.
        if (ImageUtils.needsRuntimePermission()) {
            if (PermissionHelper.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                loadSongs();
            } else if (shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                // Length -2 is Snackbar.LENGTH_INDEFINITE; the bar waits for OK, whose click asks
                // for the permission.
                Snackbar g2 = Snackbar.make(this.songRecyclerView, "" + getResources().getString(R.string.permission_text), -2);
                g2.setAction("" + getResources().getString(R.string.ok_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionHelper.requestPermission(ArtistDetailActivity.this, "android.permission.READ_EXTERNAL_STORAGE", permissionCallback);
                    }
                });
                g2.show();
            } else {
                // Request directly when no rationale is due; permissionCallback receives the
                // result.
                PermissionHelper.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", permissionCallback);
            }
        } else {
            loadSongs();
        }
        this.topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        // The container becomes visible only once a banner exists to add.
        if (MstudioApp.shouldShowAds(this)) {
            AdView bannerAd2 = AdHelper.createBannerAd(this);
            this.bannerAd = bannerAd2;
            if (bannerAd2 != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                this.topBannerLayout.addView(this.bannerAd);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handles only the toolbar up arrow, which finishes the screen; other items pass up.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    public class ArtistSongsLoadTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
        }

        public ArtistSongsLoadTask() {
        }

        @Override
        public String doInBackground(String... strArr) {
            ArtistDetailActivity artistDetailActivity = ArtistDetailActivity.this;
            ArtistDetailActivity artistDetailActivity2 = ArtistDetailActivity.this;
            // Queries the artist's songs off the main thread and stores the new adapter for
            // onPostExecute.
            artistDetailActivity.songAdapter = new SongAdapter2(artistDetailActivity2, ImageUtils.getArtistSongs(artistDetailActivity2, artistDetailActivity2.artist.id), 0);
            return "Executed";
        }

        @Override
        public void onPostExecute(String str) {
            ArtistDetailActivity artistDetailActivity = ArtistDetailActivity.this;
            artistDetailActivity.songRecyclerView.setAdapter(artistDetailActivity.songAdapter);
            ArtistDetailActivity artistDetailActivity2 = ArtistDetailActivity.this;
            // A fresh layout manager is installed on each load.
            artistDetailActivity2.songRecyclerView.setLayoutManager(new LinearLayoutManager(artistDetailActivity2));
            DividerItemDecoration divider = new DividerItemDecoration(ArtistDetailActivity.this, DividerItemDecoration.VERTICAL);
            divider.setDrawable(ContextCompat.getDrawable(ArtistDetailActivity.this, R.drawable.list_divider));
            // the previous load's divider goes first, so a reload does not stack them
            if (songRecyclerView.getItemDecorationCount() > 0) songRecyclerView.removeItemDecorationAt(0);
            ArtistDetailActivity.this.songRecyclerView.addItemDecoration(divider);
            // Refresh requests from the adapter start a brand-new load for this screen.
            ArtistDetailActivity.this.songAdapter.listener = () -> ArtistDetailActivity.reloadSongs(ArtistDetailActivity.this);
        }
    }

    public final void loadSongs() {
        // Each call needs a new task since an AsyncTask runs at most once; the "" argument is
        // unused.
        new ArtistSongsLoadTask().execute(new String[]{""});
    }

    /**
     * Field initializer, ready before onCreate hands it to the permission requests.
     */
    public final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            loadSongs();
        }

        @Override
        public void onDenied() {
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Passes on the request code and results only.
        PermissionHelper.onRequestPermissionsResult(i, iArr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner in step with the activity's visibility.
        if (bannerAd != null) bannerAd.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) bannerAd.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner when the activity is destroyed.
        if (bannerAd != null) bannerAd.destroy();
    }
}
