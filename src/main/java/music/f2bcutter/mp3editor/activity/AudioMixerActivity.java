/*
 * Lets the user pick two songs, either by tapping the device's song list or by choosing a file,
 * and opens PreviewMixingActivity with both once they differ. Songs are loaded by SongLoaderTask
 * only after storage read permission is settled; it builds the adapter in the background and
 * attaches it on the main thread, and taps come back through onSongSelected. Each of the two slot
 * lists holds at most one song. Their contents are copied into mixList only when the mix button is
 * pressed, and the cancel buttons empty one slot. Search text filters the list by title prefix
 * through showSongs, and a banner ad follows the activity's pause, resume and destroy.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.AdView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import common.util.ImageUtils;

import app.editor.tasks.AudioMixerPermissionClickListener;
import app.editor.tasks.AudioMixerDismissCallback;
import app.adapters.SongAdapter2;
import app.callback.SongCallback;
import app.media.MediaStoreHelper;
import app.media.util.MediaUtils;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.filepicker.FilePickerBuilder;
import app.editor.core.ads.AdHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;

public class AudioMixerActivity extends AppCompatActivity implements SongCallback, SearchView.OnQueryTextListener {

    public TextView noDataTextView;
    public SongAdapter2 songAdapter;
    public RecyclerView songRecyclerView;
    public AdView adView;
    public LinearLayout topBannerLayout;
    public RelativeLayout songContentLayout;
    public EditText firstSongEditText, secondSongEditText;
    public ImageView cancelFirstImageView, cancelSecondImageView, startMixingImageView;
    public Toolbar toolbar;
    /**
     * mixList stays null until the first selection and is rebuilt from the two slot lists on each
     * mix press; firstSongSelection and secondSongSelection each hold zero or one song.
     */
    public ArrayList<Song> mixList, firstSongSelection, secondSongSelection;
    public ArrayList<Song> filteredSongs;
    /**
     * Holds the query with all whitespace removed, as set in onQueryTextChange.
     */
    public String searchText;
    public SearchView searchView;

    /**
     * Receives the outcome of the direct permission request made in onCreate: a grant starts the
     * song load, and a denial closes the screen because the list cannot be filled.
     */
    public final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            AudioMixerActivity.loadSongs(AudioMixerActivity.this);
        }

        @Override
        public void onDenied() {
            AudioMixerActivity.this.finish();
        }
    };

    /**
     * Reuses the existing adapter by swapping its list reference, so the list passed in becomes
     * the adapter's live data; only when no adapter exists yet is one created and wired back to
     * this activity for taps.
     */
    public final void showSongs(ArrayList<Song> songs) {
        if (songAdapter != null) {
            songAdapter.songs = songs;
            songAdapter.notifyDataSetChanged();
        } else {
            songAdapter = new SongAdapter2(this, songs, MstudioApp.requestCode44);
            songRecyclerView.setAdapter(songAdapter);
            songAdapter.clickListener = this;
        }
    }

    public final void startSongLoad() {
        new AudioMixerActivity.SongLoaderTask().execute("");
    }

    @Override
    public void onSongSelected(Song song, int position) {

        if (mixList == null) {
            mixList = new ArrayList<>();
        }

        // mixList reaches two entries only after a mix press and loses entries only through the
        // cancel buttons, so after a preview has been launched further taps are refused until a
        // slot is cancelled.
        if (mixList.size() >= 2)
            MediaUtils.showWarningDialog(AudioMixerActivity.this, "" + getResources().getString(R.string.mixing_warning_2));
        else {

            String FirstSongName = firstSongEditText.getText().toString();
            String SecondSongName = secondSongEditText.getText().toString();

            // The text fields decide which slot is free: the first empty one takes the song, and
            // its list is cleared first so it never holds more than one entry. If both fields have
            // text, the warning is shown instead.
            if (FirstSongName.isEmpty()) {
                firstSongSelection.clear();
                firstSongSelection.add(song);
                firstSongEditText.setText(song.title);
            } else if (SecondSongName.isEmpty()) {
                secondSongSelection.clear();
                secondSongSelection.add(song);
                secondSongEditText.setText(song.title);
            } else {
                MediaUtils.showWarningDialog(AudioMixerActivity.this, "" + getResources().getString(R.string.mixing_warning_2));
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The old list is emptied before it is replaced, which also empties the adapter's current
        // data when showSongs last received this list.
        filteredSongs.clear();
        filteredSongs = new ArrayList<>();
        // Every whitespace character is removed, not just the ends. For example, "ab c" becomes
        // "abc", which matches a title such as "ABC Tune" because both sides are lower-cased
        // before the prefix test, while titles keep their own spaces.
        searchText = newText.trim().replaceAll("\\s", "");
        if (searchText.length() > 0) {
            // The full song list is queried from the media store again on each text change rather
            // than taken from the adapter.
            ArrayList<Song> allSongs = MediaStoreHelper.getAllSongs(this);
            int count = allSongs.size();
            for (int i = 0; i < count; i++) {
                if (allSongs.get(i).title.toLowerCase().startsWith(searchText.toLowerCase())) {
                    filteredSongs.add(allSongs.get(i));
                }
            }
            if (filteredSongs.size() > 0) {
                songContentLayout.setVisibility(View.VISIBLE);
                noDataTextView.setVisibility(View.GONE);
                showSongs(filteredSongs);
            } else {
                // When nothing matches, the adapter keeps its previous data and is only hidden
                // behind the no-data message.
                songContentLayout.setVisibility(View.GONE);
                noDataTextView.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty query restores the complete, unfiltered song list.
            songContentLayout.setVisibility(View.VISIBLE);
            noDataTextView.setVisibility(View.GONE);
            filteredSongs.clear();
            showSongs((MediaStoreHelper.getAllSongs(this)));
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 978 is the request code given to the file picker in onOptionsItemSelected, so only
        // results from that picker are handled here.
        if (requestCode == 978 && resultCode == RESULT_OK && data != null) {
            try {
                String mFilePath = data.getStringExtra("result_file_path");
                Song fileSongItem = MediaStoreHelper.getSongByPath(mFilePath, this);

                // A picked file goes through onSongSelected, so it fills the first free slot
                // exactly like a tap on the list. Any failure in the lookup, such as a missing
                // path extra, is caught and only logged.
                if (!fileSongItem.path.isEmpty()) {
                    onSongSelected(fileSongItem, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Exception Chooose Song :" + e.getMessage());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MstudioApp.applyLanguage(this);
        AdHelper.prepareAds();

        setContentView(R.layout.activity_audio_mixer);

        //Toolbar
        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.audio) + " " + getResources().getString(R.string.mix));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        //Top Banner Layout
        topBannerLayout = findViewById(R.id.TopbannerLayout);
        songRecyclerView = (RecyclerView) findViewById(R.id.MixerRecyclerView);
        noDataTextView = (TextView) findViewById(R.id.NoDataTextView);
        songContentLayout = (RelativeLayout) findViewById(R.id.SongContentLayout);
        firstSongEditText = findViewById(R.id.FirstSongTextView);
        secondSongEditText = findViewById(R.id.SecondSongTextView);
        cancelFirstImageView = findViewById(R.id.cancelFirstImageView);
        cancelSecondImageView = findViewById(R.id.cancelSecondImageView);
        startMixingImageView = findViewById(R.id.StartMixingImageView);

        firstSongSelection = new ArrayList<>();
        secondSongSelection = new ArrayList<>();

        songRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
        songRecyclerView.addItemDecoration(dividerItemDecoration);

        // Without runtime permissions the load starts at once. Otherwise it starts at once only if
        // read access is already granted, or else either a rationale snackbar with an OK action is
        // shown or the permission is requested directly with permissionCallback.
        if (ImageUtils.needsRuntimePermission()) {
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                startSongLoad();
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission
                        .READ_EXTERNAL_STORAGE)) {
                    Snackbar snackBar = Snackbar.make(toolbar, "" + getResources().getString(R.string.permission_text), BaseTransientBottomBar.LENGTH_INDEFINITE);
                    snackBar.setAction("" + getResources().getString(R.string.ok_text), new AudioMixerPermissionClickListener(this));
                    snackBar.show();
                } else {
                    PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback);
                }
            }
        } else {
            startSongLoad();
        }

        // The banner container is made visible only when an ad view was actually created.
        if (MstudioApp.shouldShowAds(this)) {
            adView = AdHelper.createBannerAd(this);
            if (adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(adView);
            }
        }

        // mixList is rebuilt in slot order, first song then second, so a launch needs both slots
        // filled with songs whose ids differ. The list is passed as a parcelable extra under
        // "MixerList", and the transition animation is suppressed with zero resources.
        startMixingImageView.setOnClickListener(view -> {

            if (mixList != null) {
                mixList.clear();

                if (firstSongSelection != null && firstSongSelection.size() != 0) {
                    if (mixList != null) {
                        mixList.addAll(firstSongSelection);
                    }
                }

                if (secondSongSelection != null && secondSongSelection.size() != 0) {
                    if (mixList != null) {
                        mixList.addAll(secondSongSelection);
                    }
                }

                if (mixList.size() >= 2) {
                    if (mixList.get(0).id == mixList.get(1).id) {
                        MediaUtils.showWarningDialog(AudioMixerActivity.this, "" + getResources().getString(R.string.same_track_error));
                    } else {
                        Intent intent = new Intent(AudioMixerActivity.this, PreviewMixingActivity.class);
                        intent.putParcelableArrayListExtra("MixerList", mixList);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                } else {
                    MediaUtils.showWarningDialog(AudioMixerActivity.this, "" + getResources().getString(R.string.mixing_warning_1));
                }
            } else {
                MediaUtils.showWarningDialog(AudioMixerActivity.this, "" + getResources().getString(R.string.mixing_warning_1));
            }
        });

        // Removes every mixList entry whose id matches this slot's song, then empties the slot and
        // its text field so onSongSelected treats the slot as free again.
        cancelFirstImageView.setOnClickListener(view -> {

            if (firstSongSelection != null) {

                if (firstSongSelection != null && firstSongSelection.size() != 0) {
                    if (mixList != null) {
                        for (int i = 0; i < mixList.size(); i++) {
                            if (mixList.get(i).id == firstSongSelection.get(0).id) {
                                mixList.remove(i);
                            }
                        }
                    }
                }

                if (firstSongSelection.size() != 0) {
                    firstSongSelection.clear();
                }

                firstSongEditText.setText("");
            }
        });

        // Mirrors the first cancel button for the second slot; setting null text leaves the field
        // empty, which is what onSongSelected tests.
        cancelSecondImageView.setOnClickListener(view -> {
            if (secondSongSelection != null) {

                if (secondSongSelection != null && secondSongSelection.size() != 0) {
                    if (mixList != null) {
                        for (int i = 0; i < mixList.size(); i++) {
                            if (mixList.get(i).id == secondSongSelection.get(0).id) {
                                mixList.remove(i);
                            }
                        }
                    }
                }

                if (secondSongSelection.size() != 0) {
                    secondSongSelection.clear();
                }

                secondSongEditText.setText(null);
            }
        });

        // Must exist before any search text arrives, because onQueryTextChange clears this list
        // before replacing it.
        filteredSongs = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_track_select, menu);
        // Keeps the search view in a field and starts it collapsed to its icon, with this activity
        // receiving query changes.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        this.searchView = searchView;
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(true);
        for (int i = 0; i < menu.size(); i++) {
            ImageUtils.styleMenuItem(menu.getItem(i), this);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_folder:
                FilePickerBuilder builder = new FilePickerBuilder();
                builder.activity = this;
                // The inline (?i) makes only the extension case-insensitive, so "Track.MP3" and
                // "a.wav" match while "a.ogg" does not; hidden files are left out of the picker.
                builder.filter = Pattern.compile(".*\\.(?i)(mp3|wav|aac)$");
                builder.withRequestCode(978);
                builder.withHiddenFiles(false);
                builder.title = getString(R.string.app_name);
                builder.start();
                return true;

            case R.id.action_rate:

                // Opens the store page for this app's package, and if no activity can handle that
                // link it falls back to the general store web page.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
                }
                return true;

            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares a plain-text message with the store link for this package through the
                // system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
                return true;

            case android.R.id.home:
                super.onBackPressed();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        PermissionHelper.onRequestPermissionsResult(i, iArr);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean z) {
    }

    /**
     * doInBackground queries the media store and builds the adapter off the main thread, storing
     * it straight into the activity's field. onPostExecute then attaches it to the list, sets this
     * activity as tap listener and adds a dismiss callback. Any adapter that showSongs created
     * earlier is replaced.
     */
    public class SongLoaderTask extends AsyncTask {
        public final AudioMixerActivity activity = AudioMixerActivity.this;


        @Override
        public Object doInBackground(Object[] sUrl) {
            ArrayList<Song> songs = MediaStoreHelper.getAllSongs(AudioMixerActivity.this);
            AudioMixerActivity.this.songAdapter = new SongAdapter2(AudioMixerActivity.this, songs, MstudioApp.requestCode44);
            return "Executed";
        }

        @Override
        public void onPostExecute(Object result) {
            AudioMixerActivity.this.songRecyclerView.setAdapter(AudioMixerActivity.this.songAdapter);
            AudioMixerActivity.this.songAdapter.clickListener = AudioMixerActivity.this;
            AudioMixerActivity.this.songAdapter.listener = new AudioMixerDismissCallback(this);
        }
    }

    /**
     * Static entry used by permissionCallback to start the background load after a grant.
     */
    public static void loadSongs(AudioMixerActivity audiomixeractivity) {
        audiomixeractivity.startSongLoad();
    }
}
