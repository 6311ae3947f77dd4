/*
 * Lets the user choose a start and end point inside one song, preview that range, and export it as
 * a new file. The song arrives as the "songmodel" intent extra. rangeBar holds the chosen range in
 * milliseconds, and every change passes through updateRange, which copies it into cutterSeekBar,
 * the time labels and the player position. Playback is prepared and seeks to the range start;
 * progressUpdater then moves cutterSeekBar's min thumb as a playhead and pauses on reaching the
 * range end. Saving validates a file name, releases the player and builds a Command with -ss/-to.
 * With the fade box checked the command runs in FfmpegCutTask; otherwise it is handed to
 * ExecuteCommandActivity.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.editor.core.ads.AdHelper;
import app.dialog.LoadingDialog;
import app.model.Playlist;
import app.editor.tasks.FfmpegCutTask;
import app.editor.tasks.FileNameWatcher;
import app.media.util.AppPreferences;
import app.media.util.MediaUtils;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;
import music.f2bcutter.mp3editor.view.SelectRangeBar;
import common.util.ImageUtils;

public class AudioCutterActivity extends AppCompatActivity {

    public LinearLayout topBannerLayout;
    public AdView adView;
    public LoadingDialog progressDialog;

    public Toolbar toolbar;

    public AudioManager audioManager;
    public MediaPlayer mediaPlayer;

    public TextView songNameText, currentTimeText, totalTimeText, adjustText;
    public TextView audioTextView, startPointText, endPointText;
    public ImageView albumArt, playPauseButton, startUpImage, startDownImage, endUpImage, endDownImage;

    public SelectRangeBar cutterSeekBar, rangeBar;
    public CheckBox fadeCheckBox;
    public Song song;

    /**
     * Only a permanent focus loss pauses the preview. Transient losses and focus gains are
     * ignored, so playback continues through them.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS && mediaPlayer != null) {
                        pausePlayback();
                    }
                }
            };

    /**
     * Polling loop for the preview. While the player is playing, it reposts itself on
     * cutterSeekBar with a 1 ms delay. It removes itself when playback stops or the playhead
     * reaches the range end, so at most one loop should be queued at a time.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                // The range is read from rangeBar, not cutterSeekBar, because cutterSeekBar's min
                // thumb is overwritten with the play position below. Despite the local names,
                // Start holds the selected max and End holds the selected min.
                String Start = String.valueOf(rangeBar.getSelectedMaxValue());
                String End = String.valueOf(rangeBar.getSelectedMinValue());
                // The round trip through String turns the Number into an int, so the bar values
                // are expected to be whole milliseconds.
                int endPointVal = Integer.parseInt(Start);
                int startPointval = Integer.parseInt(End);
                int playVal = mediaPlayer.getCurrentPosition();
                cutterSeekBar.setSelectedMinValue(mediaPlayer.getCurrentPosition());
                // Example: range 10000–25000 and position 25010 ms. The player pauses, the
                // playhead thumb jumps back to 10000, and the label shows the start time. At 24000
                // the else branch reposts the loop and shows 24000.
                if (playVal >= endPointVal) {
                    // Drops any pending post so the loop ends here instead of running again.
                    cutterSeekBar.removeCallbacks(progressUpdater);
                    if (mediaPlayer != null) {
                        playPauseButton.setImageResource(R.drawable.ic_play_36dp);
                        mediaPlayer.pause();
                        cutterSeekBar.setSelectedMinValue(startPointval);
                        currentTimeText.setText(MediaUtils.formatTimeColonHundredths(Long.valueOf(startPointval)));
                    }
                } else {
                    cutterSeekBar.postDelayed(progressUpdater, 1);
                    currentTimeText.setText(MediaUtils.formatTimeColonHundredths(Long.valueOf(playVal)));
                }
            } else {
                // Playback was paused or stopped elsewhere, for example by pausePlayback, so
                // polling ends until startPlayback posts it again.
                cutterSeekBar.removeCallbacks(progressUpdater);
            }
        }
    };


    /**
     * Only pauses and restores the play icon. The running progressUpdater notices that isPlaying()
     * is false and removes itself on its next pass.
     */
    public void pausePlayback() {
        if (mediaPlayer != null) {
            playPauseButton.setImageResource(R.drawable.ic_play_36dp);
            mediaPlayer.pause();
        }
    }


    /**
     * The first call creates the player with a partial wake lock and a prepared listener that
     * starts it. Later calls reset the existing player so it can take a new data source. Either
     * way the player is then prepared on the calling thread and seeked to the range start.
     */
    public final void startPlayback() {
        if (mediaPlayer == null) {
            mediaPlayer = MstudioApp.createMediaPlayer(this);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(
                    new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer m) {
                            m.start();
                        }
                    });
        } else {
            // reset() returns an already-used player to the idle state. setDataSource is only
            // legal in that state and would throw IllegalStateException otherwise.
            mediaPlayer.reset();
        }
        // Clears a pending updater before a new one is posted below, so two loops never poll the
        // same player.
        cutterSeekBar.removeCallbacks(progressUpdater);
        playPauseButton.setImageResource(R.drawable.ic_pause_36dp);

        try {
            // Transient focus is requested on every start. It is given up in onDestroy through the
            // same listener.
            audioManager.requestAudioFocus(
                    audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            mediaPlayer.setDataSource(song.path);
            mediaPlayer.prepare();
            String Songstart = String.valueOf(rangeBar.getSelectedMinValue());
            int startint = Integer.parseInt(Songstart);
            // Preview begins at the selected range start rather than at the start of the file.
            mediaPlayer.seekTo(startint);

            cutterSeekBar.postDelayed(progressUpdater, 1);

        } catch (Exception ex) {
            Log.e("MUSIC SERVICE", "Error setting data source", ex);
        }
    }

    /**
     * Central sink for every range change: the dragged bar, the four nudge buttons and the bar
     * listener all call it. It updates both labels, resets cutterSeekBar's thumbs to the new
     * range, seeks the player to the new start and pauses it if it is playing. Example: moving the
     * start to 5000 while playing at 12000 seeks to 5000 and pauses.
     */
    public void updateRange(Number minValue, Number maxValue) {
        String Start = String.valueOf(minValue);
        String End = String.valueOf(maxValue);
        // Long.valueOf(String) needs integral text, so the range values must be whole
        // milliseconds.
        startPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(Start)));

        endPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(End)));
        // cutterSeekBar's min thumb doubles as the playhead. It is put back at the range start
        // here.
        cutterSeekBar.setSelectedMinValue(minValue);
        cutterSeekBar.setSelectedMaxValue(maxValue);
        if (mediaPlayer != null) {
            int minpos = Integer.parseInt(Start);
            mediaPlayer.seekTo(minpos);

            currentTimeText.setText(MediaUtils.formatTimeColonHundredths(Long.valueOf(mediaPlayer.getCurrentPosition())));

            // Pausing means the next play tap goes through startPlayback again, which re-prepares
            // and seeks to the new start.
            if (mediaPlayer.isPlaying() == true) {
                pausePlayback();
                playPauseButton.setImageResource(R.drawable.ic_play_36dp);
            }
        }

    }

    /**
     * Called from the save dialog. An empty name or an existing target file sets an error and
     * keeps the dialog open. Otherwise the preview is torn down and the cut is dispatched by the
     * fade choice. songType is the spinner position, whose order is set in showSaveDialog.
     */
    public void saveCutAudio(EditText fileNameText, Spinner spinner, Dialog MergeDailog, TextView mErrorTextView, View v) {
        String inputFileName = fileNameText.getText().toString().trim();
        int songType = spinner.getSelectedItemPosition();

        String formate = null;
        try {
            // Keeps the source extension including the dot, for example "/music/a.b.m4a" gives
            // ".m4a". With no dot, lastIndexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException, which is caught here, so ".mp3" is used.
            formate = song.path.substring(song.path.lastIndexOf("."));
        } catch (
                IndexOutOfBoundsException e) {
            e.printStackTrace();
            formate = ".mp3";
        }
        // This path is used only for the existence check below. Both branches build their real
        // output paths separately with ImageUtils.buildFilePath.
        String trimmedoutputSongPath =
                MediaUtils.trimmedSongDir
                        + "/"
                        + inputFileName
                        + formate;

        // A blank or whitespace-only name counts as empty because of the trim() above.
        if (inputFileName.length() == 0) {
            mErrorTextView.setText("* " + getResources().getString(R.string.required_field));
            fileNameText.requestFocus();
        } else {
            if (new File(trimmedoutputSongPath).exists()) {
                mErrorTextView.setText("* " + getResources().getString(R.string.file_exist_already));
                fileNameText.requestFocus();
            } else {
                // The dialog closes only on this success path. The updater is removed before the
                // player is released so it cannot touch a released player. mediaPlayer is then
                // nulled, so a later startPlayback creates a fresh player.
                MergeDailog.dismiss();
                cutterSeekBar.removeCallbacks(progressUpdater);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (fadeCheckBox.isChecked()) {
                    progressDialog = LoadingDialog.showLoading(
                            this,
                            "",false, null);

                    // The same extension rule as above, applied again for this branch.
                    String formateShareable = null;
                    try {
                        formateShareable = song.path.substring(song.path.lastIndexOf("."));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        formateShareable = ".mp3";
                    }

                    // output is the final location in trimmedSongDir, and outputSong is the temp
                    // location the command writes to. Both are passed to FfmpegCutTask along with
                    // the type and name.
                    String output
                            = ImageUtils.buildFilePath(MediaUtils.trimmedSongDir, inputFileName, formateShareable);
                    String outputSong = ImageUtils.buildFilePath(MediaUtils.tempDir, inputFileName, formateShareable);

                    String Start = String.valueOf(rangeBar.getSelectedMinValue());
                    String End = String.valueOf(rangeBar.getSelectedMaxValue());

                    String stringStartPoint = MediaUtils.formatTimeDotMillis(Long.valueOf(Start));
                    String stringEndPoint = MediaUtils.formatTimeDotMillis(Long.valueOf(End));

                    Command.CommandBuilder cmd = new Command.CommandBuilder();
                    // -ss and -to placed after -i trim on the output side. -to is an absolute end
                    // time, so range 10000–25000 yields a 15 s clip.
                    cmd.addOption("-i", song.path);
                    cmd.addOption("-ss", "" + stringStartPoint);
                    cmd.addOption("-to", "" + stringEndPoint);
                    // The option name is looked up through getCommandValue("metadata_tag"). Each
                    // call adds one key=value tag, here for title, album, artist and the current
                    // year.
                    cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + inputFileName);
                    cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Tunebox");
                    cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Cutter");
                    cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));

                    cmd.setOutput(outputSong);
                    Command command = cmd.build();
                    new FfmpegCutTask(
                            this,
                            command,
                            outputSong,
                            songType,
                            output,
                            inputFileName
                    ).execute();

                } else {
                    // Without fade, the command writes straight into trimmedSongDir with no temp
                    // file.
                    String formateShareable1 = null;
                    try {
                        formateShareable1 = song.path.substring(song.path.lastIndexOf("."));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        formateShareable1 = ".mp3";
                    }

                    String output
                            = ImageUtils.buildFilePath(MediaUtils.trimmedSongDir, inputFileName, formateShareable1);

                    String Start = String.valueOf(rangeBar.getSelectedMinValue());
                    String End = String.valueOf(rangeBar.getSelectedMaxValue());

                    String stringStartPoint = MediaUtils.formatTimeDotMillis(Long.valueOf(Start));
                    String stringEndPoint = MediaUtils.formatTimeDotMillis(Long.valueOf(End));

                    Command.CommandBuilder cmd = new Command.CommandBuilder();
                    cmd.addOption("-i", song.path);
                    cmd.addOption("-ss", "" + stringStartPoint);
                    cmd.addOption("-to", "" + stringEndPoint);
                    cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + inputFileName);
                    cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Tunebox");
                    cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Cutter");
                    cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                    // Unlike the fade branch, this command's output is the final path itself.
                    cmd.setOutput(output);
                    Command command = cmd.build();

                    // Clip length in ms, e.g. 25000 - 10000 = 15000. It travels to
                    // ExecuteCommandActivity inside the model's id field.
                    Long duration = Long.parseLong(End) - Long.parseLong(Start);
                    executeCommand(command, songType, duration, output, inputFileName);
                }
            }
        }

    }

    /**
     * Packs the command into a Playlist model: id holds the duration in ms, index the ringtone
     * type, name the output path. It sends the model as the "perform_model" extra. The zero
     * transition animations make the switch to ExecuteCommandActivity instant.
     */
    protected void executeCommand(Command command, int type, Long duration, String path, String inputFileName) {
        Playlist model = new Playlist();
        model.id = duration;
        model.index = type;
        model.command = command;
        model.name = path;
        model.count = 22;
        Intent intent = new Intent(AudioCutterActivity.this, ExecuteCommandActivity.class);
        intent.putExtra("perform_model", model);
        startActivity(intent);
        AudioCutterActivity.this.overridePendingTransition(0, 0);
    }

    /**
     * A zero-length range, where min equals max (e.g. "12000" vs "12000" as strings), only shows a
     * warning. Otherwise it builds the name-and-type dialog whose Save button calls saveCutAudio.
     */
    public void showSaveDialog(View view) {

        String Start = String.valueOf(rangeBar.getSelectedMinValue());
        String End = String.valueOf(rangeBar.getSelectedMaxValue());

        if (Start.contentEquals(End)) {
            SpannableStringBuilder stringBuilder1 = new SpannableStringBuilder();
            String text = getResources().getString(R.string.selected_range);
            stringBuilder1.append(text);
            MediaUtils.showWarningDialog(AudioCutterActivity.this, stringBuilder1.toString());
        } else {
            final ArrayList<String> list;
            final ArrayAdapter<String> adapter;

            // Reuses the merger dialog layout and hides its bitrate/sample-rate row and format
            // label, which this screen does not use.
            final Dialog MergeDailog = new Dialog(AudioCutterActivity.this, R.style.MStudioDialog);
            MergeDailog.setContentView(R.layout.mp3_merger_dialog);
            EditText fileNameText = (EditText) MergeDailog.findViewById(R.id.filename);
            Spinner spinner = (Spinner) MergeDailog.findViewById(R.id.ringtone_type);
            Button saveButton = (Button) MergeDailog.findViewById(R.id.save);
            Button cancelButton = (Button) MergeDailog.findViewById(R.id.cancel);
            LinearLayout shareableLayout = (LinearLayout) MergeDailog.findViewById(R.id.BitSamplerateLayout);
            TextView fBsContact = (TextView) MergeDailog.findViewById(R.id.FormateRateLabel);
            shareableLayout.setVisibility(View.GONE);
            fBsContact.setVisibility(View.GONE);
            TextView mErrorTextView = (TextView) MergeDailog.findViewById(R.id.mp3CutnameError);

            // Prefills a name built from the song title so Save works without typing.
            fileNameText.setText(MediaUtils.buildFileName(song.title, "Audio Cutter"));
            // The order of these entries matters: saveCutAudio passes the selected position as the
            // type, so 0 is music, 1 alarm, 2 notification and 3 ringtone.
            list = new ArrayList<>();
            list.add(getResources().getString(R.string.type_music));
            list.add(getResources().getString(R.string.type_alarm));
            list.add(getResources().getString(R.string.type_notification));
            list.add(getResources().getString(R.string.type_ringtone));
            adapter = new ArrayAdapter<>(this, R.layout.spinner_default_view, list);
            adapter.setDropDownViewResource(R.layout.spinner_layout);
            spinner.setAdapter(adapter);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MergeDailog.dismiss();
                }
            });
            // Reports name problems in mErrorTextView while the user types, before Save is
            // pressed.
            fileNameText.addTextChangedListener(new FileNameWatcher(AudioCutterActivity.this, mErrorTextView));
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCutAudio(fileNameText, spinner, MergeDailog, mErrorTextView, v);
                }
            });
            MergeDailog.show();
        }
    }


    @Override
    public void onBackPressed() {
        cutterSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);

        setContentView(R.layout.activity_audio_cutter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        song = (Song) getIntent().getParcelableExtra("songmodel");

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ImageUtils.setupToolbar(this, toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.audio) + " " + getResources().getString(R.string.cut));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        rangeBar = (SelectRangeBar) findViewById(R.id.MySeekBarCustome);
        songNameText = (TextView) findViewById(R.id.PlayingSongnameTextView);
        albumArt = (ImageView) findViewById(R.id.AudioAlbumArt);
        cutterSeekBar = (SelectRangeBar) findViewById(R.id.CutterRangSeekbar);
        currentTimeText = (TextView) findViewById(R.id.currentplaytime);
        totalTimeText = (TextView) findViewById(R.id.totaltime);
        playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
        adjustText = (TextView) findViewById(R.id.AdjustMeneDuartioTextView);
        startPointText = (TextView) findViewById(R.id.CutterStartPointTextview);
        endPointText = (TextView) findViewById(R.id.CutterEndPointTextview);
        audioTextView = (TextView) findViewById(R.id.CutterAudioTextView);
        topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        fadeCheckBox = (CheckBox) findViewById(R.id.FadeInFadeOutCheckBox);
        startDownImage = (ImageView) findViewById(R.id.CutterStartDownImageView);
        startUpImage = (ImageView) findViewById(R.id.CutterStartUpImageView);
        endUpImage = (ImageView) findViewById(R.id.CutterEndUpImageView);
        endDownImage = (ImageView) findViewById(R.id.CutterEndDownImageView);

        // The banner is added only when ads are enabled and AdHelper actually returned a view.
        if (MstudioApp.shouldShowAds(this)) {
            adView = AdHelper.createBannerAd(this);
            if (adView != null) {
                View bottomAdLayout = findViewById(R.id.BannerAdLinearLayout);
                bottomAdLayout.setVisibility(View.VISIBLE);
                topBannerLayout.addView(adView);
            }
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Both bars span 0..duration in ms. rangeBar holds the cut range, while cutterSeekBar
        // shows that range with its min thumb used as the playhead.
        rangeBar.setRangeValues(0, song.duration);
        cutterSeekBar.setRangeValues(0, song.duration);
        songNameText.setText("" + song.title);

        // Change events fire during a drag, not only on release, so labels and the player follow
        // the thumb live.
        rangeBar.setNotifyWhileDragging(true);
        startPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(0)));

        endPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(song.duration)));

        fadeCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "Regular.ttf"));
        rangeBar.setOnRangeSeekBarChangeListener(
                new SelectRangeBar.OnRangeSeekBarChangeListener() {
                    public void onRangeSeekBarValuesChanged(
                            SelectRangeBar bar, Number minValue, Number maxValue) {
                        updateRange(minValue, maxValue);
                        rangeBar.setSelectedMinValue(minValue);
                        rangeBar.setSelectedMaxValue(maxValue);
                    }
                });

        // The label shows the nudge step used by the four arrow buttons. Each tap raises the
        // stored step by one and refreshes the label.
        adjustText.setText(MediaUtils.getAdjustmentDurationLabel(this));
        adjustText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getInstance is called before each static accessor, which presumably sets up the
                // stored preferences it reads and writes.
                AppPreferences.getInstance(AudioCutterActivity.this);
                int duration = AppPreferences.getAdjustmentDuration();
                int newStart = duration + 1;
                AppPreferences.getInstance(AudioCutterActivity.this);
                AppPreferences.setAdjustmentDuration(newStart);
                adjustText.setText(MediaUtils.getAdjustmentDurationLabel(AudioCutterActivity.this));
            }
        });

        // Moves the start earlier by one step. The result must be strictly above 0: for example,
        // start 1500 with a 1000 ms step gives 500 and is accepted, while start 800 gives -200 and
        // nothing changes.
        startDownImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String Start = String.valueOf(rangeBar.getSelectedMinValue());
                String End = String.valueOf(rangeBar.getSelectedMaxValue());
                try {
                    if (!Start.isEmpty() && !End.isEmpty()) {
                        long startMS = Long.parseLong(Start);
                        long endMS = Long.parseLong(End);
                        long newStart = startMS - MediaUtils.getAdjustmentDurationMillis(AudioCutterActivity.this);

                        if (newStart > 0) {
                            AudioCutterActivity.this.updateRange(newStart, endMS);
                            rangeBar.setSelectedMinValue(newStart);
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }

        });

        // Moves the end earlier by one step, accepted only if it stays strictly after the start.
        // For example, start 10000, end 10500 and step 1000 is rejected.
        endDownImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String Start = String.valueOf(rangeBar.getSelectedMinValue());
                String End = String.valueOf(rangeBar.getSelectedMaxValue());
                try {
                    if (!Start.isEmpty() && !End.isEmpty()) {
                        long startMS = Long.parseLong(Start);
                        long endMS = Long.parseLong(End);
                        long newEnd = endMS - MediaUtils.getAdjustmentDurationMillis(AudioCutterActivity.this);

                        if (newEnd > startMS) {
                            AudioCutterActivity.this.updateRange(startMS, newEnd);
                            rangeBar.setSelectedMaxValue(newEnd);
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Moves the start later by one step, accepted only if it stays strictly before the end.
        startUpImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String Start = String.valueOf(rangeBar.getSelectedMinValue());
                String End = String.valueOf(rangeBar.getSelectedMaxValue());
                try {
                    if (!Start.isEmpty() && !End.isEmpty()) {
                        long startMS = Long.parseLong(Start);
                        long endMS = Long.parseLong(End);
                        long newStart = startMS + MediaUtils.getAdjustmentDurationMillis(AudioCutterActivity.this);

                        if (newStart < endMS) {
                            AudioCutterActivity.this.updateRange(newStart, endMS);
                            rangeBar.setSelectedMinValue(newStart);
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Moves the end later by one step. It may land exactly on song.duration but never past it.
        endUpImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String Start = String.valueOf(rangeBar.getSelectedMinValue());
                String End = String.valueOf(rangeBar.getSelectedMaxValue());
                try {
                    if (!Start.isEmpty() && !End.isEmpty()) {
                        long startMS = Long.parseLong(Start);
                        long endMS = Long.parseLong(End);
                        long newEnd = endMS + MediaUtils.getAdjustmentDurationMillis(AudioCutterActivity.this);
                        if (newEnd <= song.duration) {
                            AudioCutterActivity.this.updateRange(startMS, newEnd);
                            rangeBar.setSelectedMaxValue(newEnd);
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Loads album art with memory caching and a fallback image. Both the success and failure
        // callbacks hand a bitmap to ArtworkLoadTask, which builds the final drawable off the main
        // thread.
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            String artworkUri = ImageUtils.albumArtUri(song.albumId).toString();
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.showImageOnFail(R.drawable.ic_empty_music2);
            imageLoader.displayImage(
                    artworkUri,
                    albumArt,
                    optionsBuilder.build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String s, View v, Bitmap bitmap) {
                            ArtworkLoadTask artworkLoadTask = new ArtworkLoadTask();
                            artworkLoadTask.execute(bitmap);
                        }

                        @Override
                        public void onLoadingFailed(String s, View v, FailReason failReason) {
                            Bitmap def = ImageLoader.getInstance().loadImageSync("drawable://2131230895");
                            ArtworkLoadTask artworkLoadTask = new ArtworkLoadTask();
                            artworkLoadTask.execute(def);

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Tapping while playing moves the playhead thumb and label back to the range start and
        // pauses. The next tap goes through startPlayback, which resets the player and seeks to
        // the start again. With no player, or a paused one, playback starts from the range start.
        playPauseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying() != true) {
                                startPlayback();
                            } else {
                                String Start = String.valueOf(rangeBar.getSelectedMinValue());
                                int minpos = Integer.parseInt(Start);
                                cutterSeekBar.setSelectedMinValue(minpos);
                                currentTimeText.setText(MediaUtils.formatTimeColonHundredths(Long.valueOf(minpos)));
                                pausePlayback();
                            }
                        } else {
                            startPlayback();
                        }
                    }
                });

        totalTimeText.setText(MediaUtils.formatDurationHms(Long.valueOf(song.duration)));
        audioTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSaveDialog(v);
                    }
                });

        startPlayback();
        // The interstitial is only requested here, after playback has started, and only when ads
        // are enabled.
        if (MstudioApp.shouldShowAds(this))
            AdHelper.loadInterstitialAd(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
        cutterSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioManager.abandonAudioFocus(audioFocusListener);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();

    }

    /**
     * Turns the loaded bitmap into the artwork drawable on a background thread. It then swaps the
     * drawable into albumArt on the main thread.
     */
    public class ArtworkLoadTask extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Drawable doInBackground(Bitmap... bitmaps) {
            // Stays null if building the drawable fails, and onPostExecute then leaves the current
            // image untouched.
            Drawable drw = null;
            try {
                drw = ImageUtils.createArtworkDrawable(bitmaps[0], AudioCutterActivity.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return drw;
        }

        @Override
        public void onPostExecute(Drawable album) {

            if (album != null) {
                if (albumArt.getDrawable() != null) {
                    Drawable[] drawables = new Drawable[2];
                    drawables[0] = albumArt.getDrawable();
                    drawables[1] = album;
                    // The old image is layer 0 and the new one layer 1. startTransition(0) runs
                    // the fade with zero duration, so the new art appears at once.
                    TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
                    albumArt.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(0);
                } else {
                    albumArt.setImageDrawable(album);
                }
            }
        }
    }
}
