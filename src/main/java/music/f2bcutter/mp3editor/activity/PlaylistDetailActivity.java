/*
 * Lists the songs of one playlist, which arrives as a serialized SongRef extra, and lets the user
 * reorder them by dragging. Songs load on an AsyncTask, either right away or after a
 * READ_EXTERNAL_STORAGE request, depending on ImageUtils.needsRuntimePermission. A drag moves the
 * song in the adapter's list, then in the MediaStore playlist, then sets a playlist-refresh flag
 * in AppPreferences. A banner ad is added and driven through pause, resume and destroy when ads
 * are enabled.
 */
package music.f2bcutter.mp3editor.activity;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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

import app.editor.tasks.BaseActivity;
import app.editor.tasks.PlaylistPermissionClickListener;
import app.adapters.SongAdapter;
import app.editor.core.ads.AdHelper;
import app.dialog.DragDropCallback;
import app.model.SongRef;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.media.util.AppPreferences;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;
import common.util.ImageUtils;

public class PlaylistDetailActivity extends BaseActivity {

  public SongRef playlist;
  public RecyclerView songList;
  public SongAdapter songAdapter;
  public AdView adView;
  public LinearLayout topBannerLayout;
  /**
   * Loads the songs once the permission is granted; a denial closes the activity, since the list
   * cannot be shown without it.
   */
  public final PermissionCallback permissionListener = new PermissionCallback() {
    @Override
    public void onGranted() {
      reloadSongs(PlaylistDetailActivity.this);
    }

    @Override
    public void onDenied() {
      PlaylistDetailActivity.this.finish();
    }
  };

  public static void reloadSongs(PlaylistDetailActivity activity) {
    activity.loadSongs();
  }

  /**
   * Removing and then inserting gives moveItem's semantics. For example, moving 0 to 2 in
   * [A,B,C,D] gives [B,C,D] and then [B,C,A,D].
   */
  public void moveSong(int fromPosition, int toPosition) {

    // Update the list first, then the playlist in the MediaStore

    Song movedSong = songAdapter.songs.get(fromPosition);
    songAdapter.songs.remove(fromPosition);
    songAdapter.songs.add(toPosition, movedSong);

    // Redraws every row, because a move shifts the positions of all rows between the two indexes.
    songAdapter.notifyDataSetChanged();

    // Applies the same from/to positions to the stored playlist, so the adapter's order and the
    // MediaStore order stay in step.
    MediaStore.Audio.Playlists.Members.moveItem(
        getContentResolver(),
        playlist.id,
        fromPosition,
        toPosition);

    AppPreferences prefs = AppPreferences.getInstance(this);
    // Sets a flag in shared preferences marking that playlists changed.
    prefs.setPlaylistRefresh(true);
  }

  public final void loadSongs() {

    // The single empty-string argument is ignored by doInBackground.
    new LoadSongsTask()
        .execute(new String[]{""});
  }

  public class LoadSongsTask extends AsyncTask {

    @Override
    public void onPreExecute() {

    }

    @Override
    public Object doInBackground(Object[] objects) {

      // The playlist query and the adapter are built off the main thread; the field is set here
      // and read in onPostExecute on the UI thread.
      songAdapter = new SongAdapter(PlaylistDetailActivity.this, ImageUtils.getPlaylistSongs(PlaylistDetailActivity.this,
          playlist.id), playlist.id);
      return "Executed";
    }

    @Override
    public void onPostExecute(Object o) {
      songList.setAdapter(songAdapter);
      songList.setLayoutManager(new LinearLayoutManager(PlaylistDetailActivity.this));

      DividerItemDecoration itemDecoration = new DividerItemDecoration(PlaylistDetailActivity.this, DividerItemDecoration.VERTICAL);
      itemDecoration.setDrawable(ContextCompat.getDrawable(PlaylistDetailActivity.this, R.drawable.list_divider));

      songList.addItemDecoration(itemDecoration);

      // Lets the songs be reordered by dragging their handle
      DragDropCallback dragDropCallback = new DragDropCallback();
      dragDropCallback.dragHandleId = R.id.DragImageViewPlaylist;
      dragDropCallback.moveListener = (fromPosition, toPosition) -> moveSong(fromPosition, toPosition);
      // One callback object serves as item decoration, touch listener and scroll listener, and the
      // drag handle view id set above marks where a drag can start.
      songList.addItemDecoration(dragDropCallback);
      songList.addOnItemTouchListener(dragDropCallback);
      songList.addOnScrollListener(dragDropCallback.scrollListener);
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_album_detail);
    songList = findViewById(R.id.SongListRecyclerView);

    if (getIntent().getExtras() != null) {
      // playlist is read only when the intent carries extras, under the key "_playlist_model".
      playlist = (SongRef) getIntent().getSerializableExtra("_playlist_model");
    }

    Toolbar toolbar = findViewById(R.id.toolbar);
    if (toolbar != null) {

      setSupportActionBar(toolbar);
      ImageUtils.setupToolbar(this, toolbar);

      getSupportActionBar().setTitle("" + playlist.name);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    // Check for the external storage permission
    new ScanTask().execute(new String[0]);
    if (ImageUtils.needsRuntimePermission()) {
      if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        this.loadSongs();
      } else {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
          // The -2 duration is Snackbar.LENGTH_INDEFINITE, so the rationale stays on screen until
          // its OK action or a dismissal.
          Snackbar snackbar = Snackbar.make(songList, ""
                  + getResources().getString(R.string.permission_text),
              -2);

          snackbar.setAction("" + getResources().getString(R.string.ok_text), new PlaylistPermissionClickListener(this));

          snackbar.show();
        } else {
          // The system's answer comes back through onRequestPermissionsResult, which passes it on
          // to PermissionHelper.
          PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionListener);
        }
      }
    } else {
      // When ImageUtils.needsRuntimePermission() is false, songs load without any permission check.
      this.loadSongs();
    }

    topBannerLayout = findViewById(R.id.TopbannerLayout);
    if (MstudioApp.shouldShowAds(this)) {
      adView = AdHelper.createBannerAd(this);

      if (adView != null) {
        findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
        topBannerLayout.addView(adView);
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (adView != null) {
      adView.destroy();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case android.R.id.home:
        finish();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (adView != null) {
      adView.pause();
    }
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode,
                                         final String[] permissions, final int[] grantResults) {
    // Only the request code and grant results are forwarded; the permission names are not used.
    PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
  }

}
