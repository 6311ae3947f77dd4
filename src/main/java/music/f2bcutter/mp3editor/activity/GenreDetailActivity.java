/*
 * Lists the songs of one genre. The genre record arrives as the "_genre_model" extra: its text
 * becomes the title and its index selects the songs. Songs load on a background AsyncTask once
 * read access to storage is available. On devices that need a runtime permission the user is asked
 * first, and a denial closes the screen. Each load builds a new SongAdapter2 whose listener starts
 * another load, so the list can refresh itself.
 */
package music.f2bcutter.mp3editor.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import common.util.ImageUtils;
import com.google.android.gms.ads.AdView;

import app.editor.core.ads.AdHelper;
import app.editor.tasks.BaseActivity;
import app.adapters.SongAdapter2;
import app.model.LabelRecord;
import app.media.MediaStoreHelper;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;

public class GenreDetailActivity extends BaseActivity {

    public LabelRecord genre;
    public RecyclerView songRecyclerView;

    public SongAdapter2 songAdapter;
    public AdView bannerAd;
    public LinearLayout bannerLayout;
    /**
     * Callback passed with each permission request: a grant loads the songs, and a denial finishes
     * the activity.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_detail);
        songRecyclerView = findViewById(R.id.SongListRecyclerView);
        // genre stays null when the intent has no extras, yet the title and the song query both
        // read it, so callers have to pass the extra.
        if (getIntent().getExtras() != null) {
            genre = (LabelRecord) getIntent().getSerializableExtra("_genre_model");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);

            getSupportActionBar().setTitle(genre.text + "");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        bannerLayout = findViewById(R.id.TopbannerLayout);

        new ScanTask().execute(new String[0]);

        // Four outcomes. A permission already held loads at once. If the system says a rationale
        // should be shown, an indefinite snackbar waits for OK before requesting. Otherwise the
        // request is made straight away. Devices without runtime permissions skip the check and
        // load directly.
        if (ImageUtils.needsRuntimePermission()) {

            {
                if (PermissionHelper.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                    loadSongs();
                } else if (shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                    // Show snackbar
                    Snackbar snackBar = Snackbar.make(songRecyclerView, getResources().getString(R.string.permission_text) + "", Snackbar.LENGTH_INDEFINITE);
                    snackBar.setAction(getResources().getString(R.string.ok_text) + "", view -> PermissionHelper.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", permissionCallback));
                    snackBar.show();
                } else {
                    PermissionHelper.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", permissionCallback);
                }
            }
        } else {
            loadSongs();
        }

        if (MstudioApp.shouldShowAds(GenreDetailActivity.this)) {
            bannerAd = AdHelper.createBannerAd(this);

            if (bannerAd != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                bannerLayout.addView(bannerAd);
            }
        }
    }

    /**
     * Static entry used by the adapter's listener; it simply starts another load on the given
     * activity.
     */
    public static void reloadSongs(GenreDetailActivity activity) {
        activity.loadSongs();
    }

    /**
     * Each call starts a separate AsyncTask, whose result replaces the adapter on the list.
     */
    public final void loadSongs() {
        new SongLoadTask().execute("");
    }

    @Override
    public void onPause() {

        super.onPause();

        if (bannerAd != null) {
            bannerAd.pause();
        }
    }
    //----------------------------App On Destroy state------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bannerAd != null) {
            bannerAd.destroy();
        }

    }

    /**
     * Passes the request code and results on to PermissionHelper, through which the requests above
     * were made; the permissions array is not passed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    //----------------------------App On Resume state------------------------------------------------

    @Override
    public void onResume() {

        super.onResume();

        if (bannerAd != null) {
            bannerAd.resume();
        }

    }

    //----------------------------Activity OptionsItemSelected state------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(@androidx.annotation.NonNull MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                finish();
                return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Runs the genre query and builds the adapter off the main thread; only onPostExecute touches
     * the RecyclerView.
     */
    public class SongLoadTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {
            // Column 0 of each row is taken as a song id and resolved through MediaStoreHelper. A
            // null or empty cursor gives an empty list, and a non-null cursor is closed in both
            // cases.
            Cursor cursor = ImageUtils.getGenreSongsCursor(GenreDetailActivity.this, genre.index);
            ArrayList<Song> songArrayList = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {

                do {

                    Song song = MediaStoreHelper.getSongById(GenreDetailActivity.this, cursor.getLong(0));
                    songArrayList.add(song);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

            // The adapter is stored in the shared field from the background thread and attached to
            // the list in onPostExecute on the main thread.
            songAdapter = new SongAdapter2(GenreDetailActivity.this, songArrayList, MstudioApp.requestCode2022);


            return "Executed";
        }

        @Override
        public void onPostExecute(String result) {

            // Attaches the new adapter and sets a fresh layout manager on every load.
            songRecyclerView.setAdapter(songAdapter);
            songRecyclerView.setLayoutManager(new LinearLayoutManager(GenreDetailActivity.this));
            DividerItemDecoration divider = new DividerItemDecoration(GenreDetailActivity.this, DividerItemDecoration.VERTICAL);
            divider.setDrawable(ContextCompat.getDrawable(GenreDetailActivity.this, R.drawable.list_divider));
            // the previous load's divider goes first, so a reload does not stack them
            if (songRecyclerView.getItemDecorationCount() > 0) songRecyclerView.removeItemDecorationAt(0);
            songRecyclerView.addItemDecoration(divider);
            // The listener is set after attaching; when the adapter calls it, the whole load runs
            // again and builds a new adapter.
            songAdapter.listener = () -> reloadSongs(GenreDetailActivity.this);
        }
    }
}
