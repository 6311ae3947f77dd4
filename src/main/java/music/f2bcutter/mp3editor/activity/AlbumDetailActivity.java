/*
 * Shows the songs of one album handed over in the launching intent's "_album_model" extra, with
 * the album title in the toolbar. onCreate decides whether songs load at once or only after the
 * storage read permission is granted, with permissionCallback loading on grant and closing the
 * screen on denial. Loading runs through AlbumSongsLoadTask: the background step builds a
 * SongAdapter2 from the album id, and the main-thread step attaches it with a layout manager and
 * one divider. An optional banner ad is created here and follows the resume, pause and destroy
 * callbacks.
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
import common.util.ImageUtils;
import app.editor.tasks.AlbumDetailRefreshListener;
import app.editor.tasks.BaseActivity;
import app.model.TrackRecord;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;


import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

public class AlbumDetailActivity extends BaseActivity {

    public RecyclerView songRecyclerView;
    /**
     * Read from the intent extra; its id selects the songs and its title fills the toolbar, so
     * both steps expect the extra to be present.
     */
    public TrackRecord album;
    /**
     * Assigned on the task's background thread and read in onPostExecute on the main thread; every
     * load replaces it with a new adapter.
     */
    public SongAdapter2 songAdapter;
    public LinearLayout topBannerLayout;

    /**
     * Stays null when ads are off or creation returns null, which is why each lifecycle override
     * checks it.
     */
    public AdView bannerAd;

    /**
     * Static way to start a fresh load for a given screen; it simply delegates to loadSongs.
     */
    public static void reloadSongs(AlbumDetailActivity activity) {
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
        setContentView((int) R.layout.activity_album_detail);
        songRecyclerView = (RecyclerView) findViewById(R.id.SongListRecyclerView);

        // Without extras the album field stays null.
        if (getIntent().getExtras() != null) {
            album = (TrackRecord) getIntent().getSerializableExtra("_album_model");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            // Prefixing "" means a null title shows as the text "null" instead of throwing.
            getSupportActionBar().setTitle("" + album.title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        // Started on every create, before and regardless of the permission check below.
        new BaseActivity.ScanTask().execute(new String[0]);

        // Only when runtime permissions apply does the read permission gate loading; older systems
        // load straight away.
        if (ImageUtils.needsRuntimePermission()) {
            if (PermissionHelper.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                loadSongs();
            } else if (shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                // -2 is Snackbar.LENGTH_INDEFINITE, so the rationale stays until the user taps OK,
                // which then asks for the permission.
                Snackbar g2 = Snackbar.make(this.songRecyclerView, "" + getResources().getString(R.string.permission_text), -2);
                g2.setAction("" + getResources().getString(R.string.ok_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionHelper.requestPermission(AlbumDetailActivity.this, "android.permission.READ_EXTERNAL_STORAGE", permissionCallback);
                    }
                });
                g2.show();
            } else {
                // No rationale is due, so the request goes out at once; the answer comes back
                // through onRequestPermissionsResult.
                PermissionHelper.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", permissionCallback);
            }
        } else {
            loadSongs();
        }
        this.topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        // The ad container is made visible only when a banner was actually created.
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
        // Only the toolbar's up arrow is handled here, closing the screen; every other item goes
        // to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    public class AlbumSongsLoadTask extends AsyncTask<String, String, String> {
        /** The screen whose list this task loads (AlbumDetailRefreshListener reloads through it). */
        public final AlbumDetailActivity activity = AlbumDetailActivity.this;

        @Override
        public void onPreExecute() {
        }

        public AlbumSongsLoadTask() {
        }

        @Override
        public String doInBackground(String... strArr) {
            AlbumDetailActivity albumDetailActivity = AlbumDetailActivity.this;
            AlbumDetailActivity albumDetailActivity2 = AlbumDetailActivity.this;
            // The song query runs off the main thread; the adapter is built with 0 as its third
            // argument and parked in the activity field for onPostExecute.
            albumDetailActivity.songAdapter = new SongAdapter2(albumDetailActivity2, ImageUtils.getAlbumSongs(albumDetailActivity2, albumDetailActivity2.album.id), 0);
            return "Executed";
        }

        @Override
        public void onPostExecute(String str) {
            AlbumDetailActivity albumDetailActivity = AlbumDetailActivity.this;
            albumDetailActivity.songRecyclerView.setAdapter(albumDetailActivity.songAdapter);
            AlbumDetailActivity albumDetailActivity2 = AlbumDetailActivity.this;
            // A new layout manager is set on each load, replacing the previous one.
            albumDetailActivity2.songRecyclerView.setLayoutManager(new LinearLayoutManager(albumDetailActivity2));
            DividerItemDecoration divider = new DividerItemDecoration(AlbumDetailActivity.this, DividerItemDecoration.VERTICAL);
            divider.setDrawable(ContextCompat.getDrawable(AlbumDetailActivity.this, R.drawable.list_divider));
            // the previous load's divider goes first, so a reload does not stack them
            if (songRecyclerView.getItemDecorationCount() > 0) songRecyclerView.removeItemDecorationAt(0);
            AlbumDetailActivity.this.songRecyclerView.addItemDecoration(divider);

            // Set after the adapter is attached, so each newly built adapter gets its own refresh
            // hook.
            AlbumDetailActivity.this.songAdapter.listener = new AlbumDetailRefreshListener(this);
        }
    }


    /**
     * A new task per call is required because an AsyncTask instance may execute only once; the ""
     * argument is ignored by doInBackground.
     */
    public final void loadSongs() {
        new AlbumSongsLoadTask().execute(new String[]{""});
    }

    /**
     * Created as a field initializer, so it exists before onCreate passes it to the permission
     * requests.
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
        // Only the request code and grant results are forwarded; the permission names are dropped.
        PermissionHelper.onRequestPermissionsResult(i, iArr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle so it stops work while the screen is hidden.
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
        // Releases the banner when the screen goes away.
        if (bannerAd != null) bannerAd.destroy();
    }
}
