/*
 * Lists the device's videos in a fast-scrolling list and sends the tapped one to an editor chosen
 * by the ACTION extra. Where runtime permissions apply, onCreate sets up the list and asks for
 * storage read and write access before any load; a grant triggers the load and a denial closes the
 * screen. Each load runs VideoLoadTask, which queries videos in the sort order saved in
 * preferences, builds a new adapter off the main thread and attaches it on completion. The sort
 * menu entries rewrite that saved order and load again.
 */
package music.f2bcutter.mp3editor.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.AdView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import common.util.ImageUtils;

import app.adapters.VideoAdapter;
import app.callback.ItemCallback;
import app.media.util.AppPreferences;
import app.model.ListItem;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

import app.editor.core.ads.AdHelper;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

public class VideoSelectorActivity extends AppCompatActivity implements ItemCallback {

    public FastScrollRecyclerView recyclerView;
    public Toolbar toolbar;
    public AppPreferences preferences;
    public VideoAdapter adapter;
    /**
     * Request code taken from the ACTION extra. onItemSelected compares it with two known codes,
     * and any other value makes taps do nothing.
     */
    public int action;
    public LinearLayout topBannerLayout;
    public AdView bannerAd;

    /**
     * loadVideos and reloadVideos differ only in the argument passed to execute, which
     * doInBackground never reads, so both run the same query.
     */
    public final void loadVideos() {
        VideoLoadTask task = new VideoLoadTask();
        task.execute("");
    }

    public final void reloadVideos() {
        VideoLoadTask task = new VideoLoadTask();
        task.execute();
    }

    /**
     * Answers the permission request made in onCreate: a grant loads the list and a denial
     * finishes the activity.
     */
    public final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            VideoSelectorActivity.refreshList(VideoSelectorActivity.this);
        }

        @Override
        public void onDenied() {
            VideoSelectorActivity.this.finish();
        }
    };

    /**
     * Static helper the permission callback uses to start a load on the given activity.
     */
    public static void refreshList(VideoSelectorActivity videoSelectorActivity) {
        videoSelectorActivity.loadVideos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        AdHelper.prepareAds();

        setContentView(R.layout.activity_track_selector);

        // getExtras() returns null when there are no extras, so the caller must always supply
        // ACTION.
        action = getIntent().getExtras().getInt("ACTION");

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("" + getResources().getString(R.string.choose_video));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        preferences = AppPreferences.getInstance(VideoSelectorActivity.this);

        topBannerLayout = findViewById(R.id.TopbannerLayout);

        recyclerView = findViewById(R.id.TrackSelectRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // A load starts only once both storage permissions are held, or at once when no runtime
        // check is needed. If only one of the two is granted, both are requested again.
        if (ImageUtils.needsRuntimePermission()) {
            if (!PermissionHelper.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !PermissionHelper.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // When the system says a rationale is due for read access, the request waits
                // behind an indefinite snackbar until the user taps its button. Otherwise the
                // request is made at once.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Snackbar snackbar = Snackbar.make(toolbar, "" + getResources().getString(R.string.permission_text), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("" + getResources().getString(R.string.ok_text),
                            view -> PermissionHelper.requestPermissions(VideoSelectorActivity.this, new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionCallback));
                    snackbar.show();
                } else {
                    PermissionHelper.requestPermissions(VideoSelectorActivity.this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionCallback);
                }
            } else {
                loadVideos();
            }
        } else {
            loadVideos();
        }

        if (MstudioApp.shouldShowAds(this)) {
            bannerAd = AdHelper.createBannerAd(this);
            if (bannerAd != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(bannerAd);
            }
        }
    }

    /**
     * Runs the query and builds the adapter on a background thread, then sets it on the list in
     * onPostExecute on the main thread, where views may be touched. Every run creates a new
     * adapter that replaces the previous one, so a reload after a sort change shows the new order.
     */
    public class VideoLoadTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... stringss) {

            // The returned instance is dropped. The sort order is read on the next line from the
            // static AppPreferences.preferences and falls back to date_added DESC, newest first.
            AppPreferences.getInstance(VideoSelectorActivity.this);
            ArrayList<ListItem> videoItemList = ImageUtils.readVideoItems(ImageUtils.queryVideos(VideoSelectorActivity.this, null, null,
                    AppPreferences.preferences.getString("creation_video_sort_order", "date_added DESC")));
            adapter = new VideoAdapter(VideoSelectorActivity.this, videoItemList);
            // Taps in the list come back to this activity's onItemSelected.
            adapter.listener = VideoSelectorActivity.this;

            return "Executed";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_select, menu);
        // Styles each top-level item and the items of its submenu, one level deep only.
        for (int o = 0; o < menu.size(); o++) {
            MenuItem item = menu.getItem(o);
            ImageUtils.styleMenuItem(item, this);
            if (item.hasSubMenu()) {
                Menu subMenu = item.getSubMenu();
                for (int sm = 0; sm < subMenu.size(); sm++) {
                    ImageUtils.styleMenuItem(subMenu.getItem(sm), this);
                }
            }
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rate: {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
                }
                return true;
            }
            case R.id.action_share: {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + getApplication()
                        .getPackageName());
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
                return true;
            }
            case R.id.action_feedback:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@support.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fmusic Feedback");
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                return true;
            // Each sort entry saves a sort-order string, which the next load passes to
            // ImageUtils.queryVideos, and then reloads. The choice stays in preferences for later
            // visits.
            case R.id.menu_sort_by_az:
                preferences.putString("creation_video_sort_order", "title");
                reloadVideos();
                return true;
            case R.id.menu_sort_by_za:
                preferences.putString("creation_video_sort_order", "title DESC");
                reloadVideos();
                return true;
            case R.id.menu_sort_by_date_added:
                preferences.putString("creation_video_sort_order", "date_added DESC");
                reloadVideos();
                return true;
            case R.id.menu_sort_by_duration:
                preferences.putString("creation_video_sort_order", "duration DESC");
                reloadVideos();
                return true;

            // Up simply finishes this screen and returns to whatever launched it.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The banner exists only when ads are enabled and creation succeeded, so each lifecycle hook
     * null-checks it before pausing, resuming or destroying it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * The two checks run independently rather than as else-if. The duration goes to the audio
     * editor in its ListItem type but to the mute editor as a String, so each target must read it
     * with the matching getter.
     */
    @Override
    public void onItemSelected(ListItem item, int index) {
        if (action == MstudioApp.requestCode55) {
            Intent playVideo = new Intent(VideoSelectorActivity.this, VideoToAudioActivity.class);
            playVideo.putExtra("videopath", item.path);
            playVideo.putExtra("videoduration", item.duration);
            startActivity(playVideo);
            overridePendingTransition(0, 0);
        }
        if (action == MstudioApp.requestCode88) {
            Intent play = new Intent(VideoSelectorActivity.this, VideoMuteActivity.class);
            play.putExtra("videopath", item.path);
            play.putExtra("videotitle", item.title);
            play.putExtra("videoduration", item.duration + "");
            startActivity(play);
            overridePendingTransition(0, 0);
        }

    }

}
