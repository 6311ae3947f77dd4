/*
 * Lists the device's songs for one editing action and sends the picked song to that action's
 * editor, dialog or caller. onCreate reads the ACTION extra, which sets the toolbar title, the ad
 * behaviour and what onSongSelected does. Once storage access is settled, LoadSongsTask fills
 * allSongs and trackAdapter off the UI thread and attaches the adapter. Search typing, the
 * adapter's completion callback and showSongs all share trackAdapter and swap its song list in
 * place. Songs can also come from two file pickers, whose results return to onActivityResult under
 * codes 978 and 1078. Convert and reverse requests become an FFmpeg argument list inside a
 * Playlist model, which is handed to ExecuteCommandActivity or ExecuteCommandDurationActivity.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import com.arthenica.mobileffmpeg.FFprobe;
import com.google.android.gms.ads.AdView;

import common.util.ImageUtils;

import app.adapters.SongAdapter2;
import app.editor.core.ads.AdHelper;
import app.callback.ActionCallback;
import app.callback.SongCallback;
import app.filepicker.FilePickerBuilder;
import app.editor.tasks.TrackSelectorSaveClickListener;
import app.media.MediaStoreHelper;
import app.model.Playlist;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.media.util.MediaUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;

import org.json.JSONObject;

/**
 * Serves as the adapter's song-click target (SongCallback), the search listener and the completion
 * target (ActionCallback). The search and completion paths end in showSongs, and clicks end in
 * onSongSelected.
 */
public class TrackSelectorActivity extends AppCompatActivity implements SongCallback, SearchView.OnQueryTextListener, ActionCallback {
    /**
     * Full library list, written by LoadSongsTask on a background thread. Searching and onComplete
     * query MediaStoreHelper again rather than reading this field.
     */
    public ArrayList<Song> allSongs;
    public SearchView searchView;
    public SongAdapter2 trackAdapter;
    /**
     * Request code taken from the ACTION extra and compared with MstudioApp's requestCode
     * constants throughout. A value that matches none of them sets no custom title, and a click
     * then starts nothing.
     */
    public int action;
    public FastScrollRecyclerView trackList;
    public AdView adView;
    public LinearLayout opusConverterLayout;
    public LinearLayout topBannerLayout;
    public LinearLayout noDataLayout;
    public RelativeLayout songContentLayout;
    public Toolbar toolbar;

    /**
     * Titles matching the current query. Every keystroke replaces this with a fresh list.
     */
    public ArrayList<Song> searchResults;
    /**
     * Trimmed search text from the most recent onQueryTextChange.
     */
    public String query;
    /**
     * Static, so a later instance overwrites it. It is assigned in onCreate and read by
     * onOpusConverterClick for the picker's start folder, so that method relies on onCreate having
     * run.
     */
    public static SharedPreferences preferences;

    /**
     * Receives the outcome of the storage request. Granting starts the song load; denial closes
     * the screen rather than leaving an empty list.
     */
    public final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            loadSongs();
        }

        @Override
        public void onDenied() {
            TrackSelectorActivity.this.finish();
        }
    };

    /**
     * The activity must be started with an extras bundle that holds ACTION. Without a bundle,
     * getExtras() returns null and the ACTION read throws before any view is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        AdHelper.prepareAds();
        setContentView(R.layout.activity_track_selector);
        PermissionHelper.init(this);
        // Mode 0 is MODE_PRIVATE.
        preferences = getApplicationContext().getSharedPreferences("Fmusic", 0);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.action = getIntent().getExtras().getInt("ACTION");
        topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        if (this.toolbar != null) {
            setSupportActionBar(this.toolbar);
            ImageUtils.setupToolbar(this, this.toolbar);
            if (getSupportActionBar() != null) {
                // Each action that has its own title is checked in turn. Most titles join the
                // audio string, a space and the action's word; for example, requestCode22 shows
                // audio plus cut. requestCode33 uses choose_song on its own.
                if (this.action == MstudioApp.requestCode11) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.audio)+" "+getResources().getString(R.string.convert));
                }
                if (this.action == MstudioApp.requestCode22) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.audio)+" "+getResources().getString(R.string.cut));
                }
                if (this.action == MstudioApp.requestCode33) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.choose_song));
                }
                if (this.action == MstudioApp.requestCode66) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.audio)+" "+getResources().getString(R.string.speed));
                }
                if (this.action == MstudioApp.requestCode77) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.audio)+" "+getResources().getString(R.string.mute));
                }

                if (this.action == MstudioApp.requestCode101) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.audio)+" "+getResources().getString(R.string.split));
                }

                if (this.action == MstudioApp.requestCode99) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.audio)+" "+getResources().getString(R.string.omit));
                }

                if (this.action == MstudioApp.requestCode171) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.audio)+" "+getResources().getString(R.string.reverse));
                }

                if (this.action == MstudioApp.requestCode181) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.audio)+" "+getResources().getString(R.string.volume));
                }

                if (this.action == MstudioApp.requestCode2011) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.audio)+" "+getResources().getString(R.string.bitrate));
                }

                // The up arrow is enabled, and onOptionsItemSelected maps android.R.id.home to
                // back.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }
        // The song-chooser action (requestCode33) gets no banner. Other actions show one only when
        // shouldShowAds allows it and createBannerAd returns a view, which also reveals the banner
        // container.
        if (this.action != MstudioApp.requestCode33 && MstudioApp.shouldShowAds(this)) {
            adView = AdHelper.createBannerAd(this);
            if (adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(adView);
            }
        }
        songContentLayout = (RelativeLayout) findViewById(R.id.SongContentLayout);
        noDataLayout = (LinearLayout) findViewById(R.id.NoDataLayout);

        opusConverterLayout = (LinearLayout) findViewById(R.id.OpusConverterLayout);
        // The opus entry point appears only for the convert action. Its picker result comes back
        // under request code 1078.
        if (this.action == MstudioApp.requestCode11) {
            opusConverterLayout.setVisibility(View.VISIBLE);
            opusConverterLayout.setOnClickListener(this::onOpusConverterClick);
        }

        this.trackList = (FastScrollRecyclerView) findViewById(R.id.TrackSelectRecyclerView);
        // Vertical, non-reversed list, with the list_divider drawable between rows.
        this.trackList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
        this.trackList.addItemDecoration(dividerItemDecoration);
        this.searchResults = new ArrayList<>();
        // Both storage permissions must already be held for an immediate load. Otherwise the
        // request goes through PermissionHelper, and permissionCallback decides between loading
        // and finishing.
        if (ImageUtils.needsRuntimePermission()) {
            if (PermissionHelper.hasPermission("android.permission.READ_EXTERNAL_STORAGE") && PermissionHelper.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                loadSongs();
            } else if (shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                Snackbar.make(this.toolbar, "" + getResources().getString(R.string.permission_text), Snackbar.LENGTH_INDEFINITE).setAction("" + getResources().getString(R.string.ok_text), v -> PermissionHelper.requestPermissions(TrackSelectorActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, permissionCallback)).show();
            } else {
                PermissionHelper.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, permissionCallback);
            }
        } else {
            // When needsRuntimePermission reports false, the load starts at once without any
            // request.
            loadSongs();
        }

        // Interstitials are shown only for the convert and reverse actions, and only when
        // shouldShowAds allows them.
        if (MstudioApp.shouldShowAds(TrackSelectorActivity.this)) {
            if (this.action == MstudioApp.requestCode11 || this.action == MstudioApp.requestCode171) {
                AdHelper.showInterstitialAd(TrackSelectorActivity.this);
            }
        }
    }

    /**
     * adView is null when no banner was created, so every lifecycle hook checks it before pausing,
     * resuming or destroying.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Passes the request code and grant results to PermissionHelper, which received
     * permissionCallback when the request was made. The permissions array is not passed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * The search view starts collapsed, and each query change comes back to onQueryTextChange.
     * Every menu item is passed through styleMenuItem.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_track_select, menu);
        this.searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setIconified(true);
        for (int i = 0; i < menu.size(); i++) {
            ImageUtils.styleMenuItem(menu.getItem(i), this);
        }
        return true;
    }

    /**
     * Rate opens the app's store page and falls back to the store's web page when no app handles
     * the first link. Share sends a text/plain chooser, folder opens a file picker whose result
     * returns under 978, and home behaves like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rate:
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                Intent rateAppIntent = new Intent("android.intent.action.VIEW", uri);
                try {
                    startActivity(rateAppIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store?hl=en")));
                }
                return true;
            case R.id.action_share:
                Intent TrimIntent = new Intent();
                TrimIntent.setAction("android.intent.action.SEND");
                TrimIntent.setType("text/plain");
                TrimIntent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                startActivity(Intent.createChooser(TrimIntent, getResources().getString(R.string.app_name)));
                return true;
            case R.id.action_folder:
                FilePickerBuilder folderPicker = new FilePickerBuilder();
                folderPicker.activity = this;
                // The (?i) placed after the dot makes the extension match ignore case, so song.MP3
                // and a.wav pass while notes.txt does not.
                folderPicker.filter = Pattern.compile(".*\\.(?i)(mp3|wav|aac)$");
                folderPicker.withRequestCode(978);
                folderPicker.withHiddenFiles(false);
                folderPicker.title = getString(R.string.app_name);
                folderPicker.start();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returning false leaves submit to the SearchView's default handling, because filtering
     * already happens live in onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Each change re-reads the whole library from MediaStoreHelper on the UI thread. It keeps the
     * songs whose lowercased title contains the lowercased query; for example, "rock" keeps "Hard
     * Rock Hits" but not "Jazz Night". An empty or all-space query restores the full list.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        this.searchResults.clear();
        this.searchResults = new ArrayList<>();
        // Only leading and trailing whitespace is trimmed, so "my song" matches "My Song".
        // Case is ignored on both sides.
        this.query = newText.trim();
        if (this.query.length() > 0) {
            for (Song song : MediaStoreHelper.getAllSongs(this)) {
                if (song.title.toLowerCase().contains(this.query.toLowerCase())) {
                    this.searchResults.add(song);
                }
            }
            // Matches go through showSongs, which swaps them into the existing adapter. No matches
            // hide the list and show the empty layout instead.
            if (this.searchResults.size() > 0) {
                songContentLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                showSongs(this.searchResults);
            } else {
                songContentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Empty query: the full library is shown again, even if it has changed since the first
            // load.
            songContentLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            this.searchResults.clear();
            showSongs(MediaStoreHelper.getAllSongs(this));
        }
        return true;
    }

    /**
     * Starts the background load. The string argument is not read by the task.
     */
    public final void loadSongs() {
        new LoadSongsTask().execute("");
    }

    // Loads all songs and builds the adapter off the UI thread.
    public class LoadSongsTask extends AsyncTask<String, Void, String> {
        public LoadSongsTask() {
        }

        @Override
        public String doInBackground(String... params) {
            // This runs off the UI thread and writes allSongs and trackAdapter, which
            // onPostExecute then reads on the UI thread. The adapter is built even when no songs
            // are found; onPostExecute then drops it again.
            allSongs = MediaStoreHelper.getAllSongs(TrackSelectorActivity.this);
            trackAdapter = new SongAdapter2(TrackSelectorActivity.this, allSongs, action);
            return "Executed";
        }

        /**
         * Runs on the UI thread after doInBackground. When songs were found, it attaches the
         * adapter and registers this activity as both its clickListener and its listener (the
         * ActionCallback that leads to onComplete).
         */
        @Override
        public void onPostExecute(String result) {
            if (allSongs.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                songContentLayout.setVisibility(View.VISIBLE);
                trackList.setAdapter(trackAdapter);
                trackAdapter.clickListener = TrackSelectorActivity.this;
                trackAdapter.listener = TrackSelectorActivity.this;
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                songContentLayout.setVisibility(View.GONE);
                // Dropped unattached, so showSongs later builds, attaches and listens to a new one.
                trackAdapter = null;
            }
        }
    }

    /**
     * Covers three cases. An existing adapter gets the new list and a full refresh. With no
     * adapter and some songs, a new adapter is built and attached. With no songs, in either case,
     * the empty layout is shown and the adapter is left as it is.
     */
    public final void showSongs(ArrayList<Song> songs) {
        if (this.trackAdapter != null) {
            if (songs.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                songContentLayout.setVisibility(View.VISIBLE);
                // The adapter now holds this same list object, not a copy.
                this.trackAdapter.songs = songs;
                // Tells the adapter's observers that the whole data set changed.
                this.trackAdapter.notifyDataSetChanged();
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                songContentLayout.setVisibility(View.GONE);
            }
        } else if (songs.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            songContentLayout.setVisibility(View.VISIBLE);
            // Built on the UI thread here, unlike the background build in LoadSongsTask. Only
            // clickListener is set on this adapter.
            this.trackAdapter = new SongAdapter2(this, songs, this.action);
            this.trackList.setAdapter(this.trackAdapter);
            this.trackAdapter.clickListener = this;
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            songContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores a null song, a null path or an empty path. Otherwise each action block is tested in
     * turn as a plain if. The editor screens receive the song as the songmodel parcel and open
     * with no transition animation.
     */
    @Override
    public void onSongSelected(Song cutSong, int position) {
        Intent TrimIntent;
        String searchString;
        if (cutSong != null && cutSong.path != null && !cutSong.path.isEmpty()) {
            if (this.action == MstudioApp.requestCode77) {
                TrimIntent = new Intent(this, AudioMuterActivity.class);
                TrimIntent.putExtra("songmodel", (Parcelable) cutSong);
                startActivity(TrimIntent);
                overridePendingTransition(0, 0);
            }

            if (this.action == MstudioApp.requestCode2011) {
                try {
                    // Takes the text from the last dot onward, so /a/b.mp3 gives ".mp3".
                    // contentEquals is case-sensitive, so ".MP3" gets the warning. A path with no
                    // dot makes lastIndexOf return -1, substring then throws, and the catch shows
                    // the same warning.
                    searchString = cutSong.path.substring(cutSong.path.lastIndexOf("."));
                    if (searchString.contentEquals(".mp3") || searchString.contentEquals(".m4a")) {
                        TrimIntent = new Intent(this, AudioBitrateActivity.class);
                        TrimIntent.putExtra("songmodel", (Parcelable) cutSong);
                        startActivity(TrimIntent);
                        overridePendingTransition(0, 0);
                    } else {
                        MediaUtils.showWarningDialog(this, ""+getResources().getString(R.string.bitrate_warning_1));
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    MediaUtils.showWarningDialog(this, ""+getResources().getString(R.string.bitrate_warning_1));
                }
            }

            if (this.action == MstudioApp.requestCode66) {
                TrimIntent = new Intent(this, AudioPitchshifterActivity.class);
                TrimIntent.putExtra("songmodel", (Parcelable) cutSong);
                startActivity(TrimIntent);
                overridePendingTransition(0, 0);
            }

            if (this.action == MstudioApp.requestCode101) {
                TrimIntent = new Intent(this, AudioSplitterActivity.class);
                TrimIntent.putExtra("songmodel", (Parcelable) cutSong);
                startActivity(TrimIntent);
                overridePendingTransition(0, 0);
            }

            if (this.action == MstudioApp.requestCode181) {
                TrimIntent = new Intent(this, AudioVolumeActivity.class);
                TrimIntent.putExtra("songmodel", (Parcelable) cutSong);
                startActivity(TrimIntent);
                overridePendingTransition(0, 0);
            }

            if (this.action == MstudioApp.requestCode99) {
                TrimIntent = new Intent(this, AudioOmitterActivity.class);
                TrimIntent.putExtra("songmodel", (Parcelable) cutSong);
                startActivity(TrimIntent);
                overridePendingTransition(0, 0);
            }

            // Convert: a dialog collects the file name, ringtone type, output format and bitrate.
            // TrackSelectorSaveClickListener receives these views, the dialog, the song and the
            // error label to handle Save.
            if (this.action == MstudioApp.requestCode11) {
                Dialog dialog = new Dialog(this, R.style.MStudioDialog);
                dialog.setContentView(R.layout.mp3_converter_savedialog);
                EditText name = (EditText) dialog.findViewById(R.id.filename);
                final Spinner ringtoneType = (Spinner) dialog.findViewById(R.id.ringtone_type);
                final Spinner fileType = (Spinner) dialog.findViewById(R.id.FileTypeSpinner);
                Spinner SampleRateSpinner = (Spinner) dialog.findViewById(R.id.SampleRateSpinner);
                // The default name comes from the song title and the "convert" tag through
                // MediaUtils.buildFileName.
                name.setText(MediaUtils.buildFileName(cutSong.title,"convert"));
                Button saveButton = (Button) dialog.findViewById(R.id.save);
                Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
                final TextView error = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                // Ringtone-type order is music, alarm, notification, ringtone. The selected
                // position, not the text, is passed on as Playlist.index, so reordering this list
                // changes what each choice means.
                ArrayList<String> ringList = new ArrayList<>();
                ringList.add(this.getResources().getString(R.string.type_music));
                ringList.add(this.getResources().getString(R.string.type_alarm));
                ringList.add(this.getResources().getString(R.string.type_notification));
                ringList.add(this.getResources().getString(R.string.type_ringtone));

                // startConversion and onSaveDialogConfirmed compare the selected text against
                // these exact lowercase strings and also use it as the output extension.
                ArrayList<String> filetypeList = new ArrayList<>();
                filetypeList.add("mp3");
                filetypeList.add("wav");
                filetypeList.add("aac");
                filetypeList.add("m4a");

                // The entry is passed verbatim as the bitrate value, e.g. "128k". The
                // mp3, m4a and aac paths use it (wav is plain PCM).
                ArrayList<String> bitsampleList = new ArrayList<>();
                bitsampleList.add("32k");
                bitsampleList.add("64k");
                bitsampleList.add("128k");
                bitsampleList.add("192k");
                bitsampleList.add("256k");
                bitsampleList.add("320k");

                populateSpinner(ringtoneType, ringList);
                populateSpinner(fileType, filetypeList);
                populateSpinner(SampleRateSpinner, bitsampleList);

                cancelButton.setOnClickListener(v -> dialog.dismiss());

                saveButton.setOnClickListener(new TrackSelectorSaveClickListener(TrackSelectorActivity.this, name, fileType, SampleRateSpinner, ringtoneType, dialog, cutSong, error));

                dialog.show();
            }

            // Reverse: reuses the merger dialog layout with the format label and bitrate row
            // hidden, so only the name and ringtone type are asked for.
            if (this.action == MstudioApp.requestCode171) {
                Dialog dialog = new Dialog(this, R.style.MStudioDialog);
                dialog.setContentView(R.layout.mp3_merger_dialog);
                EditText txtFileName = (EditText) dialog.findViewById(R.id.filename);
                final Spinner ringtoneType = (Spinner) dialog.findViewById(R.id.ringtone_type);
                Button okButton = (Button) dialog.findViewById(R.id.save);
                Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
                final TextView error = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                TextView fromtxt = dialog.findViewById(R.id.FormateRateLabel);
                LinearLayout samplerateLayout = dialog.findViewById(R.id.BitSamplerateLayout);
                fromtxt.setVisibility(View.GONE);
                samplerateLayout.setVisibility(View.GONE);
                txtFileName.setText(MediaUtils.buildFileName(cutSong.title,"Reverse"));
                ArrayList<String> ringList = new ArrayList<>();
                ringList.add(this.getResources().getString(R.string.type_music));
                ringList.add(this.getResources().getString(R.string.type_alarm));
                ringList.add(this.getResources().getString(R.string.type_notification));
                ringList.add(this.getResources().getString(R.string.type_ringtone));

                populateSpinner(ringtoneType, ringList);
                cancelButton.setOnClickListener(v -> dialog.dismiss());

                // A blank or all-space name keeps the dialog open, shows the required-field error
                // and focuses the name field. Otherwise the dialog closes before startReverse
                // launches the job.
                okButton.setOnClickListener(v -> {
                    String name = txtFileName.getText().toString().trim();
                    int ringtoneTypeInt = ringtoneType.getSelectedItemPosition();
                    if (name.length() != 0) {
                        dialog.dismiss();
                        startReverse(name, ringtoneTypeInt, cutSong);
                    } else {
                        error.setText("* " + TrackSelectorActivity.this.getResources().getString(R.string.required_field));
                        txtFileName.requestFocus();
                    }
                });
                dialog.show();
            }

            if (this.action == MstudioApp.requestCode22) {
                // A stored value of 1 under this key opens AudioCutterActivity with the whole song
                // as a parcel. Any other value, including the default 0 when the key is unset,
                // opens RingtoneMakerActivity with only the file path.
                if (this.getSharedPreferences("audio_cutter_fragmen_mstudio", 0).getInt("audio_cutter_fragmen_mstudio", 0) == 1) {
                    TrimIntent = new Intent(this, AudioCutterActivity.class);
                    TrimIntent.putExtra("songmodel", (Parcelable) cutSong);
                    startActivity(TrimIntent);
                    overridePendingTransition(0, 0);
                } else {
                    TrimIntent = new Intent(this, RingtoneMakerActivity.class);
                    TrimIntent.putExtra("filepath", cutSong.path);
                    startActivity(TrimIntent);
                    overridePendingTransition(0, 0);
                }
            }

            // Chooser mode: returns the song to the caller as the selectedtrack extra with result
            // -1 (RESULT_OK), then closes.
            if (this.action == MstudioApp.requestCode33) {
                TrimIntent = new Intent();
                TrimIntent.putExtra("selectedtrack", (Serializable) cutSong);
                setResult(-1, TrimIntent);
                finish();
            }
        }
    }

    /**
     * Called through ActionCallback. It reloads the full library into the list, so any search
     * filter in view is replaced by the whole list while the query text stays.
     */
    @Override
    public void onComplete() {
        showSongs(MediaStoreHelper.getAllSongs(TrackSelectorActivity.this));
    }

    /**
     * Handles two picker results: 978 from the folder menu item and 1078 from the opus entry
     * point. Other request codes and results other than -1 (RESULT_OK) are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

      if (resultCode == -1 && requestCode == 978) {
            // The picked path is looked up as a library song. An empty path on the returned song
            // means no usable match, and the pick is dropped.
            Song tempSong = MediaStoreHelper.getSongByPath(data.getStringExtra("result_file_path"), TrackSelectorActivity.this);
            if (!tempSong.path.isEmpty()){
                onSongSelected(tempSong, 0);
            }
        }

        if (resultCode == -1 && requestCode == 1078) {
            // The picked opus file is not a library Song, so it goes through its own save dialog,
            // keyed only by its path and probed duration.
            final String filePath = data.getStringExtra("result_file_path");
            String songDurations = "";

            // Read the duration from the file's metadata, falling back to the probed format info.
            try {
                songDurations = MediaUtils.getDurationMetadata(new File(filePath));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    JSONObject jsonObject = FFprobe.getMediaInformation(filePath).getAllProperties().optJSONObject("format");
                    // ffprobe gives decimal seconds ("215.04"); the duration is kept in whole ms, as the retriever gives it.
                    songDurations = jsonObject != null && jsonObject.has("duration") ? String.valueOf(Math.round(Double.parseDouble(jsonObject.optString("duration")) * 1000)) : "";
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Both lookups failed. An empty duration later sends the job to
                    // ExecuteCommandDurationActivity instead of ExecuteCommandActivity.
                    songDurations = "";
                }
            }
            final String seconds = songDurations;

            // Reuses the converter dialog with the sample-rate row hidden and the label showing
            // output_format. No bitrate is read for this path.
            Dialog dialog = new Dialog(this, R.style.MStudioDialog);
            dialog.setContentView(R.layout.mp3_converter_savedialog);
            EditText name = dialog.findViewById(R.id.filename);
            final Spinner ringtoneType = dialog.findViewById(R.id.ringtone_type);
            final Spinner fileType = (Spinner) dialog.findViewById(R.id.FileTypeSpinner);
            TextView fromtxt = dialog.findViewById(R.id.FormateRateLabel);
            RelativeLayout samplerateLayout = dialog.findViewById(R.id.SampleRateLayout);
            fromtxt.setText(getResources().getString(R.string.output_format));
            samplerateLayout.setVisibility(View.GONE);

            // The default name is "Music_Convert_" followed by 14 digits, year through second, in
            // the device's default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            name.setText("Music_Convert_" + simpleDateFormat.format(new Date()));
            Button saveButton = dialog.findViewById(R.id.save);
            Button cancelButton = dialog.findViewById(R.id.cancel);
            final TextView error = dialog.findViewById(R.id.mp3CutnameError);

            ArrayList<String> ringList = new ArrayList<>();
            ringList.add(this.getResources().getString(R.string.type_music));
            ringList.add(this.getResources().getString(R.string.type_alarm));
            ringList.add(this.getResources().getString(R.string.type_notification));
            ringList.add(this.getResources().getString(R.string.type_ringtone));

            ArrayList<String> filetypeList = new ArrayList<>();
            filetypeList.add("mp3");
            filetypeList.add("wav");
            filetypeList.add("aac");
            filetypeList.add("m4a");

            populateSpinner(ringtoneType, ringList);
            populateSpinner(fileType, filetypeList);

            cancelButton.setOnClickListener(v -> dialog.dismiss());

            // seconds and filePath are final locals from this result, so the click handler still
            // sees them after onActivityResult has returned.
            saveButton.setOnClickListener(v -> onSaveDialogConfirmed(name, fileType, ringtoneType, dialog, seconds, filePath, error, v));
            dialog.show();

        }
    }

    /**
     * spinner_default_view renders the closed spinner and spinner_layout renders each drop-down
     * row.
     */
    public final void populateSpinner(Spinner spinner, ArrayList<String> list) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_default_view, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Builds the conversion command for a library song and starts ExecuteCommandActivity. fileType and
     * bitrate are spinner strings such as "m4a" and "128k". The output goes in
     * MediaUtils.mp3ConverterDir as name plus "." + fileType.
     */
    public final void startConversion(String name, String fileType, String bitrate, int ringtoneTypeInt, Song song) {
        String newFilePath = ImageUtils.buildFilePath(MediaUtils.mp3ConverterDir, name, "." + fileType);
        String input = song.path;
        Command.CommandBuilder builder;
        String output;

        builder = new Command.CommandBuilder();
        output = newFilePath;
        // m4a and aac share the cnvrt_* settings plus the chosen bitrate. mp3 and wav take the
        // mixer_third/mixer_fourth pair (wav as PCM), mp3 with the chosen bitrate. The last inner else is the one
        // that handles "aac".
        if (fileType.equals("m4a") || fileType.equals("aac")) {
            if (fileType.equals("mp3")) {
                builder.addFlag("-y");
                builder.addArg("-i", input);
                builder.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
                builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_catag"), MstudioApp.getCommandValue("cnvrt_aactag_value"));
                builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_tag"), MstudioApp.getCommandValue("cnvrt_tag_value"));
                builder.addArg("-" + MstudioApp.getCommandValue("bitrate_tag"), bitrate);
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + name);
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Converter");
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                builder.setOutput(output);
            } else if (fileType.equals("m4a")) {
                builder.addFlag("-y");
                builder.addArg("-i", input);
                builder.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
                builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_catag"), MstudioApp.getCommandValue("cnvrt_aactag_value"));
                builder.addArg("-" + MstudioApp.getCommandValue("bitrate_tag"), bitrate);
                builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_tag"), MstudioApp.getCommandValue("cnvrt_tag_value"));
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + name);
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Converter");
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                builder.setOutput(output);
            } else {
                builder.addFlag("-y");
                builder.addArg("-i", input);
                builder.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
                builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_catag"), MstudioApp.getCommandValue("cnvrt_aactag_value"));
                builder.addArg("-" + MstudioApp.getCommandValue("bitrate_tag"), bitrate);
                builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_tag"), MstudioApp.getCommandValue("cnvrt_tag_value"));
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + name);
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Converter");
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                builder.setOutput(output);
            }
        } else {
            // With the spinner's four entries, this branch receives mp3 or wav.
            builder.addFlag("-y");
            builder.addArg("-i", input);
            builder.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
            // wav is encoded as pcm_s16le (16-bit little-endian PCM). Anything else takes the
            // value stored under mixer_fourth.
            builder.addArg("-" + MstudioApp.getCommandValue("mixer_third"), fileType.equals("wav") ? "pcm_s16le" : MstudioApp.getCommandValue("mixer_fourth"));
            // Only mp3 output here receives the chosen bitrate.
            if (fileType.equals("mp3")) builder.addArg("-" + MstudioApp.getCommandValue("bitrate_tag"), bitrate);
            builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + name);
            builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
            builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Converter");
            builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
            builder.setOutput(output);
        }
        Command command = builder.build();
        // In this model, id is the song's duration in ms, index the ringtone-type position, name the output path
        // and count the action constant. ExecuteCommandActivity reads it from "perform_model".
        Playlist model = new Playlist();
        model.id = (long) song.duration;
        model.index = ringtoneTypeInt;
        model.command = command;
        model.name = newFilePath;
        model.count = MstudioApp.requestCode11;
        Intent intent = new Intent(this, ExecuteCommandActivity.class);
        intent.putExtra("perform_model", model);
        // No transition animation, matching the editor launches in onSongSelected.
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Reads the dialog's current choices. With a non-blank trimmed title, it closes the dialog and
     * calls startConversion. A blank title shows the required-field error and focuses the name
     * field while the dialog stays open. Spinner items are read before the check, so each spinner
     * must already be filled by populateSpinner.
     */
    public void onConvertSaveClicked(EditText titleEditText, final Spinner fileTypeSpinner, final Spinner bitrateSpinner, final Spinner ringtoneTypeSpinner, final Dialog dialog, final Song song, final TextView errorTextView, View v) {
        String title = titleEditText.getText().toString().trim();
        final String fileType = fileTypeSpinner.getSelectedItem().toString();
        final String bitrate = bitrateSpinner.getSelectedItem().toString();
        final int ringtoneTypeInt = ringtoneTypeSpinner.getSelectedItemPosition();
        if (title.length() != 0) {
            dialog.dismiss();
            startConversion(title, fileType, bitrate, ringtoneTypeInt, song);
        } else {
            errorTextView.setText("* " + getResources().getString(R.string.required_field));
            titleEditText.requestFocus();
        }
    }

    /**
     * The output is always an .mp3 file in reversedSongDir, whatever the input format. areverse is
     * FFmpeg's audio filter that plays the stream backwards, and only the title tag is written.
     * The model uses the same field roles as in startConversion, with count set to the reverse
     * action.
     */
    public final void startReverse(String name, int ringtoneTypeInt, Song song) {
        String newFilePath = ImageUtils.buildFilePath(MediaUtils.reversedSongDir, name, ".mp3");
        String output = newFilePath;
        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.addFlag("-y");
        builder.addArg("-i", song.path);
        builder.addArg("-af", "areverse");
        builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + name);
        builder.setOutput(output);
        Command command = builder.build();
        Playlist model = new Playlist();
        model.command = command;
        model.name = newFilePath;
        model.index = ringtoneTypeInt;
        model.count = MstudioApp.requestCode171;
        model.id = (long) song.duration;
        Intent intent = new Intent(this, ExecuteCommandActivity.class);
        intent.putExtra("perform_model", model);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Accepts only .opus files, in any letter case. It starts in the folder stored under
     * mst_last_path, or an empty path when that key is unset, and the result returns under 1078.
     */
    public void onOpusConverterClick(View view) {
        FilePickerBuilder opusPicker = new FilePickerBuilder();
        opusPicker.activity = this;
        opusPicker.filter = Pattern.compile(".*\\.(?i)(opus)$");
        opusPicker.withRequestCode(1078);
        opusPicker.withHiddenFiles(false);
        opusPicker.path = preferences.getString("mst_last_path", "");
        opusPicker.title = getString(R.string.app_name);
        opusPicker.start();
    }

    /**
     * Opus counterpart of onConvertSaveClicked. It validates the title the same way, builds the
     * command from the picked file instead of a library song, and chooses the execution screen
     * from whether a duration is known.
     */
    public void onSaveDialogConfirmed(EditText
                                               titleEditText, final Spinner fileTypeSpinner, final Spinner ringtoneTypeSpinner, final Dialog dialog, final String seconds, final String filePath, final TextView errorTextView, View v) {
        String title = titleEditText.getText().toString().trim();
        final String fileType = fileTypeSpinner.getSelectedItem().toString();
        final int ringtoneTypeInt = ringtoneTypeSpinner.getSelectedItemPosition();
        if (title.length() != 0) {
            dialog.dismiss();
            String newFilePath = ImageUtils.buildFilePath(MediaUtils.mp3ConverterDir, title, "." + fileType);
            String input = filePath;
            Command.CommandBuilder builder;
            String output;
            builder = new Command.CommandBuilder();
            output = newFilePath;
            // Same branch layout as startConversion, but no branch here adds a bitrate argument.
            // m4a and aac still share the cnvrt_* settings.
            if (fileType.equals("m4a") || fileType.equals("aac")) {
                if (fileType.equals("mp3")) {
                    builder.addFlag("-y");
                    builder.addArg("-i", input);
                    builder.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
                    builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_catag"), MstudioApp.getCommandValue("cnvrt_aactag_value"));
                    builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_tag"), MstudioApp.getCommandValue("cnvrt_tag_value"));
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + title);
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Converter");
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                    builder.setOutput(output);
                } else if (fileType.equals("m4a")) {
                    builder.addFlag("-y");
                    builder.addArg("-i", input);
                    builder.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
                    builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_catag"), MstudioApp.getCommandValue("cnvrt_aactag_value"));
                    builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_tag"), MstudioApp.getCommandValue("cnvrt_tag_value"));
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + title);
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Converter");
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                    builder.setOutput(output);
                } else {
                    builder.addFlag("-y");
                    builder.addArg("-i", input);
                    builder.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
                    builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_catag"), MstudioApp.getCommandValue("cnvrt_aactag_value"));
                    builder.addArg("-" + MstudioApp.getCommandValue("cnvrt_tag"), MstudioApp.getCommandValue("cnvrt_tag_value"));
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + title);
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Converter");
                    builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                    builder.setOutput(output);
                }
            } else {
                builder.addFlag("-y");
                builder.addArg("-i", input);
                builder.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
                // As in startConversion, wav is written as 16-bit little-endian PCM, and mp3 uses
                // the mixer_fourth value, here without a bitrate.
                builder.addArg("-" + MstudioApp.getCommandValue("mixer_third"), fileType.equals("wav") ? "pcm_s16le" : MstudioApp.getCommandValue("mixer_fourth"));
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + title);
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Converter");
                builder.addArg("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                builder.setOutput(output);
            }
            Command command = builder.build();
            Playlist model = new Playlist();
            // seconds holds a decimal string, for example "215040" (milliseconds) from the probe
            // fallback. It is parsed only when non-empty, so id is left unassigned otherwise.
            if (!(seconds == null || seconds.isEmpty())) {
                model.id = Long.valueOf(seconds).longValue();
            }
            model.index = ringtoneTypeInt;
            model.command = command;
            model.name = newFilePath;
            model.count = MstudioApp.requestCode11;
            // A known duration goes to ExecuteCommandActivity. A null or empty duration goes to
            // ExecuteCommandDurationActivity with the same model.
            if (seconds != null) {
                if (!seconds.isEmpty()) {
                    Intent intent = new Intent(this, ExecuteCommandActivity.class);
                    intent.putExtra("perform_model", model);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(this, ExecuteCommandDurationActivity.class);
                    intent.putExtra("perform_model", model);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            } else {
                Intent intent = new Intent(this, ExecuteCommandDurationActivity.class);
                intent.putExtra("perform_model", model);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        } else {
            errorTextView.setText("* " + this.getResources().getString(R.string.required_field));
            titleEditText.requestFocus();
        }
    }
}
