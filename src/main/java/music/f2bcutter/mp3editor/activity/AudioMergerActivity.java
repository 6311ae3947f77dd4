/*
 * Lets the user build an ordered list of audio tracks, reorder it by dragging, and merge the
 * tracks into one MP3 file. Tracks arrive through onActivityResult, either as a list from the song
 * selector screen or as one file from the folder picker, and are appended to a list that the songs
 * field and the adapter share. The merge button opens a dialog for the file name, type, bitrate
 * and sample rate. startMerge checks the name, builds a command from the track paths and the
 * chosen settings, and hands it to ExecuteCommandActivity inside a Playlist. Banner and
 * interstitial ads are set up in onCreate and follow the activity's pause, resume and destroy.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.AdView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import app.adapters.MergerSongAdapter;
import app.editor.core.ads.AdHelper;
import app.callback.SongCallback;
import app.dialog.DragDropCallback;
import app.editor.tasks.FileNameWatcher;
import app.media.MediaStoreHelper;
import app.model.Playlist;
import app.filepicker.FilePickerBuilder;
import app.media.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;
import common.util.ImageUtils;

/**
 * Also serves as the SongCallback that can append a single song to the merge list.
 */
public class AudioMergerActivity extends AppCompatActivity implements SongCallback {

    /**
     * Static, and assigned only in onCreate, so the folder picker menu action depends on onCreate
     * having run first.
     */
    public static SharedPreferences prefs;
    public Toolbar toolbar;
    public AdView adView;
    public MergerSongAdapter adapter;
    public LinearLayout topBannerLayout;
    public LinearLayout defaultLayout;
    public FastScrollRecyclerView trackRecycler;
    public LinearLayout addAudioLayout;
    public LinearLayout clearAllLayout;
    public LinearLayout mergeLayout;
    /**
     * Usually the same list object as adapter.songs, so adding through either reference changes
     * what the adapter shows. clearAll replaces both references with a new list.
     */
    public ArrayList<Song> songs;

    /**
     * Shows each string with the default spinner layout and uses a separate layout for the
     * drop-down rows.
     */
    public final void setupSpinner(Spinner spinner, ArrayList<String> data) {
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, R.layout.spinner_default_view, data);
        adapter2.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(adapter2);
    }

    /**
     * Drag-and-drop move handler. The target index applies after the removal: with [A,B,C],
     * moveSong(0,2) removes A to give [B,C], then inserts it at 2 to give [B,C,A].
     */
    public void moveSong(int source, int target) {

        Song s1 = this.adapter.songs.get(source);

        this.adapter.songs.remove(source);
        this.adapter.songs.add(target, s1);

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Gives the field and the adapter the same new empty list and switches back to the empty
     * placeholder.
     */
    public void clearAll(View v) {
        this.songs = new ArrayList<>();
        this.adapter.songs = this.songs;
        this.adapter.notifyDataSetChanged();
        this.defaultLayout.setVisibility(View.VISIBLE);
        this.trackRecycler.setVisibility(View.GONE);
    }

    /**
     * Does nothing if the adapter has no list, and shows a warning instead of the dialog unless at
     * least two tracks are queued.
     */
    public void showMergeDialog(View view)
    {

        // The dialog's save handler captures this reference, so tracks changed while the dialog is
        // open are seen at save time.
        final ArrayList<Song> songs = (ArrayList<Song>) this.adapter.songs;

        if (songs != null) {

            int track_count = songs.size();

            if (track_count > 1) {

                final Dialog mp3MergerdeDialog = new Dialog(this, R.style.MStudioDialog);
                mp3MergerdeDialog.setContentView(R.layout.mp3_merger_dialog);

                final EditText mFileNameEdit = (EditText)mp3MergerdeDialog.findViewById(R.id.filename);
                final Spinner typeSpinner = (Spinner)mp3MergerdeDialog.findViewById(R.id.ringtone_type);
                final Spinner bitrateSpinner = (Spinner)mp3MergerdeDialog.findViewById(R.id.BitrateSpinner);
                final Spinner SampleRateSpinner = (Spinner)mp3MergerdeDialog.findViewById(R.id.SamplerateSpinner);

                Button mSavebutton = (Button)mp3MergerdeDialog.findViewById(R.id.save);
                Button mCancelbutton = (Button)mp3MergerdeDialog.findViewById(R.id.cancel);
                final TextView mError = (TextView)mp3MergerdeDialog.findViewById(R.id.mp3CutnameError);
                // The proposed file name is derived from the first track's title with a "merge"
                // marker.
                mFileNameEdit.setText(MediaUtils.buildFileName(songs.get(0).title, "merge"));
                final ArrayList<String> init = new ArrayList();

                init.add(getResources().getString(R.string.type_music));
                init.add(getResources().getString(R.string.type_alarm));
                init.add(getResources().getString(R.string.type_notification));
                init.add(getResources().getString(R.string.type_ringtone));
                final ArrayList<String> init3 = new ArrayList();

                init3.add("32k");
                init3.add("64k");
                init3.add("96k");
                init3.add("112k");
                init3.add("128k");
                init3.add("192k");
                init3.add("256k");
                init3.add("320k");

                final ArrayList<String> init4 = new ArrayList();

                init4.add("8000 Hz");
                init4.add("11025 Hz");
                init4.add("12000 Hz");
                init4.add("16000 Hz");
                init4.add("22050 Hz");
                init4.add("24000 Hz");
                init4.add("32000 Hz");
                init4.add("44100 Hz");
                init4.add("48000 Hz");

                setupSpinner(SampleRateSpinner, init4);
                setupSpinner(bitrateSpinner, init3);
                setupSpinner(typeSpinner, init);

                // Index 7 picks the eighth entry of each list, which defaults the output to "320k"
                // and "44100 Hz".
                bitrateSpinner.setSelection(7);
                SampleRateSpinner.setSelection(7);

                // Validates the name as it is typed and reports problems in the dialog's error
                // view.
                mFileNameEdit.addTextChangedListener(new FileNameWatcher(this, mError));

                mCancelbutton.setOnClickListener((v)->{
                    mp3MergerdeDialog.dismiss();
                });

                // Saving does not always close the dialog. startMerge dismisses it only when the
                // name is non-empty and no file with that name exists.
                mSavebutton.setOnClickListener((v)->{
                    startMerge(mFileNameEdit, typeSpinner, SampleRateSpinner, bitrateSpinner, mp3MergerdeDialog, songs, mError, v);
                });

                mp3MergerdeDialog.show();

            } else {
                // Reached when the list holds zero or one track.
                MediaUtils.showWarningDialog(this, "" + getResources().getString(R.string.merger_warning_1));
            }
        }
    }

    /**
     * Appends the song to the shared list and refreshes the adapter. The size argument is ignored.
     */
    @Override
    public void onSongSelected(Song song, int size) {

        this.songs = (ArrayList<Song>) this.adapter.songs;
        this.songs.add(song);

        this.adapter.songs = this.songs;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Validates the chosen name, then turns the queued tracks into a command and launches the
     * screen that runs it. On a validation failure it writes the error text and refocuses the name
     * field, leaving the dialog open.
     */
    public void startMerge(EditText mFileNameEdit, Spinner typeSpinner, Spinner SampleRateSpinner, Spinner bitrateSpinner, Dialog dialog, ArrayList songs, TextView mError, View view)
    {

        String filename, fullpath;

        filename = mFileNameEdit.getText().toString().trim();

        int mType = typeSpinner.getSelectedItemPosition();
        String mBitRate = bitrateSpinner.getSelectedItem().toString();
        String SamplingRate = SampleRateSpinner.getSelectedItem().toString();

        // This path is used only for the existence check. The actual output path is built
        // separately below through ImageUtils.buildFilePath.
        fullpath = MediaUtils.mergedSongDir+"/"+ filename +".mp3";

        // The name was trimmed, so a name made only of spaces also counts as empty.
        if(filename.length() == 0)
        {
            mError.setText("* "+getResources().getString(R.string.required_field));
            mFileNameEdit.requestFocus();
        }
        else
        {
            File mFile = new File(fullpath);

            // Never overwrites an existing file from here. An existing name is reported as an
            // error instead.
            if(!mFile.exists())
            {
                dialog.dismiss();

                ArrayList<String> input = new ArrayList<>();
                String filter;

                int total_duration = 0;

                // Keeps the input order equal to the list order, so dragging tracks sets the order
                // of the merged audio. The total duration is the sum of every track's duration.
                for (int track = 0; track < songs.size(); track++) {
                    total_duration += ((Song) songs.get(track)).duration;
                    input.add(((Song) songs.get(track)).path);
                }

                String outputPath = ImageUtils.buildFilePath(MediaUtils.mergedSongDir, filename, ".mp3");
                // Turns a spinner label into a bare number, for example "44100 Hz" into "44100".
                String freq = SamplingRate.replace("Hz", "").trim();
                Command.CommandBuilder builder = new Command.CommandBuilder();
                // Added before the inputs, so it applies to the whole command.
                builder.addFlag("-y");

                filter = "";

                // Input i is referenced in the filter as "[i:a]", so each input's audio stream
                // feeds the filter in list order.
                for (int i = 0; i < input.size(); i++) {
                    builder.addOption("-i", input.get(i));

                    filter += "[" + i + ":a]";

                }
                // Example with three tracks: "[0:a][1:a][2:a]", followed by the concat_merge
                // value, then "=n=3", then the concat_merge_second value. The n count must equal
                // the number of inputs added above.
                filter += MstudioApp.getCommandValue("concat_merge") + "=n=" + songs.size() + MstudioApp.getCommandValue("concat_merge_second");
                builder.addOption("-filter_complex", filter);

                // The option names come from MstudioApp.getCommandValue keys and are prefixed with
                // a dash. The values passed are the user's sample rate and bitrate plus fixed
                // metadata, including the current year.
                builder.addOption("-" + MstudioApp.getCommandValue("mixer_second"), MstudioApp.getCommandValue("mixer_mapout_cmd"));
                builder.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
                builder.addOption("-" + MstudioApp.getCommandValue("mixer_third"), MstudioApp.getCommandValue("mixer_fourth"));
                builder.addOption("-" + MstudioApp.getCommandValue("merge_presenttype"), "veryfast");
                builder.addOption("-" + MstudioApp.getCommandValue("samplerate_tag"), "" + freq);
                builder.addOption("-" + MstudioApp.getCommandValue("bitrate_tag"), "" + mBitRate);
                builder.addOption("-" + MstudioApp.getCommandValue("map_metatdata"), "-1");
                builder.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + filename);
                builder.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
                builder.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Merger");
                builder.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));

                // The output is set last, after all inputs and options.
                builder.setOutput(outputPath);
                Command command = builder.build();

                Playlist playlist = new Playlist();

                // The Playlist fields carry the job: id holds the summed track durations, index
                // the type spinner position, command the built command, name the output path, and
                // count MstudioApp.requestCode111.
                playlist.id = (long) total_duration;
                playlist.index = mType;
                playlist.command = command;
                playlist.name = outputPath;
                playlist.count = MstudioApp.requestCode111;

                // Starts the executor without any transition animation, and does not wait for a
                // result.
                Intent mProcessActivityIntent = new Intent(AudioMergerActivity.this, ExecuteCommandActivity.class);
                mProcessActivityIntent.putExtra("perform_model", playlist);
                startActivity(mProcessActivityIntent);
                overridePendingTransition(0, 0);

            }
            else
            {
                mError.setText("* "+getResources().getString(R.string.file_exist_already));
                mFileNameEdit.requestFocus();
            }
        }
    }

    /**
     * Handles the two picker results: 890 from the song selector opened by the add button, and 978
     * from the folder file picker. Any exception thrown while reading the results is caught and
     * only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Results that are cancelled or carry an unexpected request code are ignored.
            if(requestCode == 890 && resultCode == RESULT_OK)
            {
                    if (data == null) {
                        return;
                    }

                    // The selector returns its whole selection as a serializable list under
                    // "selectedtrack".
                    ArrayList<Song> paths = (ArrayList<Song>) data.getSerializableExtra("selectedtrack");

                    // The placeholder is swapped for the list only when at least one song came
                    // back, and the new songs are appended after the ones already queued.
                    if (paths.size() > 0) {

                        this.defaultLayout.setVisibility(View.GONE);
                        this.trackRecycler.setVisibility(View.VISIBLE);

                        this.songs = (ArrayList<Song>) this.adapter.songs;
                        this.songs.addAll(paths);
                        this.adapter.songs = this.songs;
                        this.adapter.notifyDataSetChanged();
                    }
            }
            else if(requestCode == 978 && resultCode == RESULT_OK)
            {
                    if (data == null) {
                        return;
                    }

                    // Unlike the 890 branch, the list view is shown before checking that a usable
                    // song was found.
                    this.defaultLayout.setVisibility(View.GONE);
                    this.trackRecycler.setVisibility(View.VISIBLE);

                    String path = data.getStringExtra("result_file_path");

                    // Looks the picked file path up through MediaStoreHelper. The song is appended
                    // only when its path is non-empty.
                    Song song = MediaStoreHelper.getSongByPath(path, this);

                    if (!song.path.isEmpty()) {

                        this.songs = (ArrayList<Song>) this.adapter.songs;
                        this.songs.add(song);
                        this.adapter.songs = this.songs;
                        this.adapter.notifyDataSetChanged();
                    }
            }
        } catch (Exception e) {
            // Prints the stack trace and a message, and the activity carries on.
            e.printStackTrace();
            System.out.println("Exception Chooose Song :" + e.getMessage());
        }
    }

    /**
     * Applies the language before inflating the layout, so the inflated views use the chosen
     * locale.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MstudioApp.applyLanguage(this);
        AdHelper.prepareAds();

        setContentView(R.layout.activity_audio_merger);
        // Opens the "Fmusic" preferences in private mode (0). This class only reads them, and only
        // for the last picker path.
        prefs = getApplicationContext().getSharedPreferences("Fmusic", 0);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null) {
            setSupportActionBar(this.toolbar);
            ImageUtils.setupToolbar(this, this.toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.merge));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        this.topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        this.defaultLayout = (LinearLayout)findViewById(R.id.DefaultLayout);
        this.trackRecycler = (FastScrollRecyclerView)findViewById(R.id.MergerRecyclerView);
        this.addAudioLayout = (LinearLayout)findViewById(R.id.AddAudioLinearlayout);
        this.clearAllLayout = (LinearLayout)findViewById(R.id.ClearallLinearlayout);
        this.mergeLayout = (LinearLayout)findViewById(R.id.MergeLinearlayout);

        // Creates one list shared by the field and the adapter, so later appends through either
        // reference are seen by both.
        ArrayList<Song> songs = this.songs = new ArrayList<>();
        MergerSongAdapter adapter = this.adapter = new MergerSongAdapter(this, songs);

        // Toggles between the empty placeholder and the list as songs are removed
        adapter.removeListener = new SongCallback() {

            @Override
            public void onSongSelected(Song song, int size) {

                // Decides which view to show from the adapter's list size after the removal.
                if(adapter.songs.size() > 0) {
                    defaultLayout.setVisibility(View.GONE);
                    trackRecycler.setVisibility(View.VISIBLE);
                }
                else
                {
                    defaultLayout.setVisibility(View.VISIBLE);
                    trackRecycler.setVisibility(View.GONE);
                }
            }
        };

        this.trackRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.trackRecycler.setAdapter(adapter);

        // A single DragDropCallback serves as the item decoration, the touch listener and the
        // scroll listener, and only touches on the DragImageView handle start a drag.
        DragDropCallback dragCallback = new DragDropCallback();
        dragCallback.dragHandleId = R.id.DragImageView;

        DragDropCallback touchCallback = dragCallback;
        // Finished drags are routed to moveSong, which reorders the shared list.
        touchCallback.moveListener = this::moveSong;
        trackRecycler.addItemDecoration(touchCallback);
        trackRecycler.addOnItemTouchListener(touchCallback);
        trackRecycler.addOnScrollListener(touchCallback.scrollListener);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
        trackRecycler.addItemDecoration(divider);

        // The interstitial is loaded only when ads should be shown.
        if (MstudioApp.shouldShowAds(this)) AdHelper.loadInterstitialAd(this);

        // Request code 890 must match the branch in onActivityResult that reads "selectedtrack".
        this.addAudioLayout.setOnClickListener((v)->{
            startActivityForResult(new Intent(this, SongSelectorMerger.class), 890);
            overridePendingTransition(0, 0);
        });

        this.clearAllLayout.setOnClickListener(this::clearAll);

        this.mergeLayout.setOnClickListener(this::showMergeDialog);

        // The banner container becomes visible only if a banner view was actually created.
        if (MstudioApp.shouldShowAds(this)) {
            this.adView = AdHelper.createBannerAd(this);
            if (this.adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(this.adView);
            }
        }
    }

    /**
     * Reuses the track-selection menu with the search item hidden, and styles every remaining
     * item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_track_select, menu);
// getting search component id
        MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setVisible(false);
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);

            ImageUtils.styleMenuItem(item, this);
        }
        return true;
    }

    /**
     * Releases the banner only if one was created in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.adView != null)
            this.adView.destroy();

    }

    /**
     * Back, folder picker, share and rate actions. Unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) 
		{
		case android.R.id.home:
				// finishing the activity
				onBackPressed();
				return true;

			// Opens the file picker with request code 978, which onActivityResult handles as a
			// single picked file.
			case R.id.action_folder:
                FilePickerBuilder tracks = new FilePickerBuilder();
                tracks.activity = this;

                // The (?i) makes the extension match case-insensitive, so "Song.MP3" and "a.wav"
                // match, while "a.mp4" does not.
                tracks.filter = Pattern.compile(".*\\.(?i)(mp3|wav|aac)$");
                tracks.withRequestCode(978);
                tracks.withHiddenFiles(false);
                // Starts from the path stored under "mst_last_path", using the empty string as the
                // default.
                tracks.path = prefs.getString("mst_last_path", "");
                tracks.title = "" + getString(R.string.app_name);
                tracks.start();
                return true;

            // Shares the app's store link as plain text through a chooser.
            case R.id.action_share:

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());

                startActivity(Intent.createChooser(intent, "" + getResources().getString(R.string.app_name)));

                return true;

            // Opens the app's store listing, and falls back to a general store web page if no
            // activity can handle the first intent.
            case R.id.action_rate:

                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store?hl=en")));
                }
                return true;
			default:
				return super.onOptionsItemSelected(menuItem);

		}
    }

    /**
     * Pauses the banner along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.adView != null)
            this.adView.pause();
    }

    /**
     * Resumes the banner paused in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null)
            this.adView.resume();
    }
}
