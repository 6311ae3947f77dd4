/*
 * Lets the user pick a span of one song to cut out, preview that span, and then launch the work
 * that writes the remaining audio to a new file. The selected span lives in omitRangeBar and is
 * read back as milliseconds by every handler, while cutterRangeBar only mirrors it and shows the
 * playback position. startPlayback, the playbackUpdater runnable and pausePlayback share the
 * single mediaPlayer field. Saving first tears that player down, then builds one command that
 * writes the audio before and after the span to two temporary files, and passes both to
 * AudioOmitterTask. startOmitExecution turns a list of songs into a concatenation command and
 * hands it to ExecuteCommandActivity.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.editor.core.ads.AdHelper;
import app.dialog.LoadingDialog;
import app.model.Playlist;
import app.editor.tasks.AudioOmitterTask;
import app.editor.tasks.FileNameWatcher;
import app.media.util.AppPreferences;
import app.media.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;
import music.f2bcutter.mp3editor.view.SelectRangeBar;
import common.util.ImageUtils;

/**
 * Screen state is kept in public fields that the lambdas, the inner task and the static
 * startOmitExecution all reach directly. The activity does not restore its state through a saved
 * bundle.
 */
public class AudioOmitterActivity extends AppCompatActivity {

    public SelectRangeBar cutterRangeBar;
    public SelectRangeBar omitRangeBar;
    public ImageView playPauseButton;
    public ImageView startDownButton;
    public ImageView startUpButton;
    public ImageView endDownButton;
    public ImageView endUpButton;
    public ImageView albumArt;
    public TextView currentPlayTime;
    public TextView totalTimeText;
    public TextView startPointText;
    public TextView endPointText;
    public TextView omitAudioText;
    public TextView playingSongName;
    public TextView adjustDurationText;
    public LinearLayout bannerLayout;
    public AudioManager audioManager;
    /**
     * Holds at most one player at a time. startPlayback releases any previous player before it
     * creates a new one, and saving, back navigation and onDestroy release it and set the field to
     * null, which is why every use checks for null first.
     */
    public MediaPlayer mediaPlayer;
    public LoadingDialog progressDialog;
    public Song song;
    public Toolbar toolbar;
    public AdView bannerAd;
    /**
     * Only a permanent focus loss pauses playback. Transient losses fall through to the default
     * branch and are ignored, and regaining focus does not resume.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (mediaPlayer != null)
                        pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                default:
                    break;
            }
        }
    };

    // Follows the playback position and stops once the selected end point is reached
    public final Runnable playbackUpdater = new Runnable() {
        // Reposts itself every millisecond while the player runs. Here startPoint holds the
        // selection's upper bound and endPoint its lower bound. Once the position reaches the
        // upper bound, the loop stops, playback pauses, and the marker and clock jump back to the
        // lower bound. Example: for a selection of 3000 to 8000 ms, playback runs until 8000 and
        // the display then returns to 3000. When the player is not playing, the loop simply
        // removes itself.
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    cutterRangeBar.postDelayed(playbackUpdater, 1);
                    String startTime= String.valueOf(omitRangeBar.getSelectedMaxValue());
                    String endTime= String.valueOf(omitRangeBar.getSelectedMinValue());
                    int startPoint=Integer.parseInt(startTime);
                    int endPoint=Integer.parseInt(endTime);
                    cutterRangeBar.setSelectedMinValue(mediaPlayer.getCurrentPosition());
                    if(mediaPlayer.getCurrentPosition()>=startPoint)
                    {
                        cutterRangeBar.removeCallbacks(playbackUpdater);
                        if (mediaPlayer != null) {
                            playPauseButton.setImageResource(R.drawable.ic_play_36dp);
                            mediaPlayer.pause();
                            cutterRangeBar.setSelectedMinValue(endPoint);
                            currentPlayTime.setText(MediaUtils.formatTimeColonHundredths(Long.valueOf(endPoint)));
                        }
                    }
                    else
                        currentPlayTime.setText(MediaUtils.formatTimeColonHundredths(Long.valueOf(mediaPlayer.getCurrentPosition())));
                } else cutterRangeBar.removeCallbacks(playbackUpdater);
            }
        }
    };




    /**
     * Expects a Song parcel under the "songmodel" extra. Both range bars take their bounds from
     * its duration, so a missing extra fails at the first use of song. The whole song starts out
     * selected, and playback starts automatically at the end of setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        // Keeps the screen awake for as long as this window is showing, so the preview is not cut
        // off by the screen timeout.
        AudioOmitterActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_omit_audio);

        toolbar = findViewById(R.id.toolbar);
        song = getIntent().getParcelableExtra("songmodel");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.audio)+" "+getResources().getString(R.string.omit));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        playingSongName = (TextView) findViewById(R.id.PlayingSongnameTextView);
        adjustDurationText = (TextView) findViewById(R.id.AdjustMentDuartioTextView);
        omitRangeBar = (SelectRangeBar) findViewById(R.id.OmmitPointProgressSeekbar);
        albumArt = (ImageView) findViewById(R.id.AudioAlbumArt);
        cutterRangeBar = (SelectRangeBar) findViewById(R.id.CutterRangSeekbar);
        currentPlayTime = (TextView) findViewById(R.id.currentplaytime);
        totalTimeText = (TextView) findViewById(R.id.totaltime);
        playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
        startPointText = (TextView) findViewById(R.id.OmmitStartPointTextview);
        endPointText = (TextView) findViewById(R.id.OmmitEndPointTextview);
        omitAudioText = (TextView) findViewById(R.id.OmmitAudioTextView);
        bannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        startDownButton = (ImageView) findViewById(R.id.OmitStartDownImageView);
        startUpButton = (ImageView) findViewById(R.id.OmitStartUpImageView);
        endUpButton = (ImageView) findViewById(R.id.OmitEndUpImageView);
        endDownButton = (ImageView) findViewById(R.id.OmitEndDownImageView);
        if (MstudioApp.shouldShowAds(this)) {
            bannerAd = AdHelper.createBannerAd(this);
            if (bannerAd != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                bannerLayout.addView(bannerAd);
            }
        }


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Both bars share the 0 to duration scale in milliseconds, so values copied between them
        // need no conversion.
        omitRangeBar.setRangeValues(0, song.duration);
        cutterRangeBar.setRangeValues(0, song.duration);


        playingSongName.setText(song.title);
        omitRangeBar.setNotifyWhileDragging(true);
        startPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(0)));
        endPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(song.duration)));
        // Each drag updates the labels, mirrors the selection onto cutterRangeBar, seeks the
        // player and pauses it. The two selected values are then written back to the bar.
        omitRangeBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            updateRange(minValue, maxValue);
            omitRangeBar.setSelectedMinValue(minValue);
            omitRangeBar.setSelectedMaxValue(maxValue);
        });
        adjustDurationText.setText(MediaUtils.getAdjustmentDurationLabel(AudioOmitterActivity.this));
        // Each tap raises the stored adjustment setting by one and redraws the label. The step
        // buttons below read the resulting step through getAdjustmentDurationMillis.
        adjustDurationText.setOnClickListener(view -> {
            AppPreferences.getInstance(AudioOmitterActivity.this);
            int adjOffset = AppPreferences.getAdjustmentDuration();
            AppPreferences.getInstance(AudioOmitterActivity.this);
            AppPreferences.setAdjustmentDuration(adjOffset + 1);
            adjustDurationText.setText(MediaUtils.getAdjustmentDurationLabel(AudioOmitterActivity.this));
        });
        // Moves the selection start earlier by one adjustment step. The move is accepted only if
        // the result stays strictly above zero, so this button can never set the start to exactly
        // 0. Example: with a 500 ms step, a start of 700 becomes 200, and a start of 400 is left
        // alone.
        startDownButton.setOnClickListener(view -> {
            String startTime= String.valueOf(omitRangeBar.getSelectedMinValue());
            String endTime= String.valueOf(omitRangeBar.getSelectedMaxValue());
            try {
                // A value that does not parse throws NumberFormatException, which is a subclass of
                // IllegalArgumentException. The catch below therefore swallows it and leaves the
                // selection unchanged.
                if (!startTime.isEmpty() && !endTime.isEmpty()) {
                    long startPoint = Long.parseLong(startTime);
                    long endPoint = Long.parseLong(endTime);
                    long newCurStartPoint = startPoint - MediaUtils.getAdjustmentDurationMillis(AudioOmitterActivity.this);
                    if (newCurStartPoint > 0) {
                        updateRange(newCurStartPoint, endPoint);
                        omitRangeBar.setSelectedMinValue(newCurStartPoint);
                    }
                }
            } catch (IllegalArgumentException e) {

            }
        });
        // Moves the selection end earlier by one step, but only while it stays strictly after the
        // start. Example: with start 3000, end 3400 and a 500 ms step, the result 2900 is
        // rejected.
        endDownButton.setOnClickListener(view -> {
            String startTime= String.valueOf(omitRangeBar.getSelectedMinValue());
            String endTime= String.valueOf(omitRangeBar.getSelectedMaxValue());
            try {
                if (!startTime.isEmpty() && !endTime.isEmpty()) {
                    long startPoint = Long.parseLong(startTime);
                    long endPoint = Long.parseLong(endTime);
                    long newCurEndPoint = endPoint - MediaUtils.getAdjustmentDurationMillis(AudioOmitterActivity.this);
                    if (newCurEndPoint > startPoint) {
                        updateRange(startPoint, newCurEndPoint);
                        omitRangeBar.setSelectedMaxValue(newCurEndPoint);
                    }
                }
            } catch (IllegalArgumentException e) {

            }
        });
        // Moves the selection start later by one step, as long as it stays strictly before the
        // end, so the span never becomes empty or reversed.
        startUpButton.setOnClickListener(view -> {
            String startTime= String.valueOf(omitRangeBar.getSelectedMinValue());
            String endTime= String.valueOf(omitRangeBar.getSelectedMaxValue());
            try {
                if (!startTime.isEmpty() && !endTime.isEmpty()) {
                    long startPoint = Long.parseLong(startTime);
                    long endPoint = Long.parseLong(endTime);
                    long newCurStartPoint = startPoint + MediaUtils.getAdjustmentDurationMillis(AudioOmitterActivity.this);
                    if (newCurStartPoint < endPoint) {
                        updateRange(newCurStartPoint, endPoint);
                        omitRangeBar.setSelectedMinValue(newCurStartPoint);
                    }
                }
            } catch (IllegalArgumentException e) {

            }
        });

        // Moves the selection end later by one step. The result may equal the song's duration but
        // never pass it. Example: with a duration of 60000, an end of 59800 and a 500 ms step, the
        // result 60300 is rejected.
        endUpButton.setOnClickListener(view -> {
            String startTime= String.valueOf(omitRangeBar.getSelectedMinValue());
            String endTime= String.valueOf(omitRangeBar.getSelectedMaxValue());
            try {
                if (!startTime.isEmpty() && !endTime.isEmpty()) {
                    long startPoint = Long.parseLong(startTime);

                    long endPoint = Long.parseLong(endTime);

                    long newCurEndPoint = 0;

                    int totalDuration = song.duration;

                    newCurEndPoint = endPoint + MediaUtils.getAdjustmentDurationMillis(AudioOmitterActivity.this);


                    if (newCurEndPoint <= song.duration) {
                        updateRange(startPoint, newCurEndPoint);
                        omitRangeBar.setSelectedMaxValue(newCurEndPoint);
                    }

                }
            } catch (IllegalArgumentException e) {

            }
        });

        // Loads the album art asynchronously and caches it in memory. Both the success path and
        // the failure path pass a bitmap to AlbumArtTask, which builds the final artwork drawable.
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            String filepath = ImageUtils.albumArtUri(song.albumId).toString();
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.cacheInMemory(true);
            options.showImageOnFail(R.drawable.ic_empty_music2);
            imageLoader.displayImage(filepath, albumArt, options.build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    new AlbumArtTask().execute(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // When loading fails, a bundled drawable is fetched synchronously by its
                    // numeric resource id, so the artwork step still runs.
                    Bitmap bm = ImageLoader.getInstance().loadImageSync("drawable://2131230895");
                    new AlbumArtTask().execute(bm);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pausing resets the marker and clock to the selection start. Resuming calls
        // startPlayback, which rebuilds the player and seeks to that start, so a preview always
        // replays from the start of the selection rather than from where it was paused.
        playPauseButton.setOnClickListener(v -> {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int Cutpoint=Integer.parseInt(String.valueOf(omitRangeBar.getSelectedMinValue()));
                    cutterRangeBar.setSelectedMinValue(Cutpoint);
                    currentPlayTime.setText(MediaUtils.formatTimeColonHundredths(Long.valueOf(Cutpoint)));
                    pausePlayback();
                }else {
                    startPlayback();
                }
            } else {
                startPlayback();
            }


        });
        totalTimeText.setText(MediaUtils.formatDurationHms(Long.valueOf(song.duration)));
        // Playback pauses before any check. The save dialog opens only if three things hold: the
        // selection is not the whole song, the start is at least 5 ms, and the start differs from
        // the end. Each failed check shows its own warning instead. Example: selecting 0 to 20000
        // of a 60000 ms song fails the 5 ms rule.
        omitAudioText.setOnClickListener(v -> {
            String startTime= String.valueOf(omitRangeBar.getSelectedMinValue());
            String endTime= String.valueOf(omitRangeBar.getSelectedMaxValue());
            int st=Integer.parseInt(startTime);
            int ed=Integer.parseInt(endTime);
            int total= ed-st;
            pausePlayback();
            if(total!=song.duration) {
                if (st >= 5) {
                    if (!startTime.contentEquals(endTime)) {
                        final Dialog dialog = new Dialog(AudioOmitterActivity.this, R.style.MStudioDialog);
                        dialog.setContentView(R.layout.mp3_merger_dialog);

                        final EditText editText = dialog.findViewById(R.id.filename);
                        final Spinner typeSpinner = dialog.findViewById(R.id.ringtone_type);
                        final Spinner bitrateSpinner = dialog.findViewById(R.id.BitrateSpinner);
                        final Spinner samplerateSpinner = dialog.findViewById(R.id.SamplerateSpinner);
                        final Button saveButton = dialog.findViewById(R.id.save);
                        final Button cancelButton = dialog.findViewById(R.id.cancel);
                        final TextView errorTextView = dialog.findViewById(R.id.mp3CutnameError);
                        // Suggests a file name built from the song title and the operation label.
                        // FileNameWatcher then reports problems with the typed name in
                        // errorTextView.
                        editText.setText(MediaUtils.buildFileName(song.title, "Audio Omit"));

                        ArrayList<String> type = new ArrayList<String>();
                        type.add(getResources().getString(R.string.type_music));
                        type.add(getResources().getString(R.string.type_alarm));
                        type.add(getResources().getString(R.string.type_notification));
                        type.add(getResources().getString(R.string.type_ringtone));

                        ArrayList<String> bitrate = new ArrayList<String>();
                        bitrate.add("32k");
                        bitrate.add("64k");
                        bitrate.add("96k");
                        bitrate.add("112k");
                        bitrate.add("128k");
                        bitrate.add("192k");
                        bitrate.add("256k");
                        bitrate.add("320k");

                        ArrayList<String> sampleRate = new ArrayList<String>();
                        sampleRate.add("8000 Hz");
                        sampleRate.add("11025 Hz");
                        sampleRate.add("12000 Hz");
                        sampleRate.add("16000 Hz");
                        sampleRate.add("22050 Hz");
                        sampleRate.add("24000 Hz");
                        sampleRate.add("32000 Hz");
                        sampleRate.add("44100 Hz");
                        sampleRate.add("48000 Hz");

                        editText.addTextChangedListener(new FileNameWatcher(AudioOmitterActivity.this, errorTextView));
                        setupSpinner(samplerateSpinner, sampleRate);
                        setupSpinner(bitrateSpinner, bitrate);
                        setupSpinner(typeSpinner, type);
                        // Index 7 selects "320k" in the bitrate list and "44100 Hz" in the sample
                        // rate list. These defaults shift if either list is reordered.
                        bitrateSpinner.setSelection(7);
                        samplerateSpinner.setSelection(7);

                        cancelButton.setOnClickListener(v2 -> dialog.dismiss());
                        // Validation and the start of the work happen in saveOmittedAudio. The
                        // dialog stays open when the name is empty or the file already exists.
                        saveButton.setOnClickListener(v1 -> saveOmittedAudio(editText, typeSpinner, samplerateSpinner,
                                bitrateSpinner, dialog, errorTextView, v1));
                        dialog.show();
                    } else {
                        MediaUtils.showWarningDialog(AudioOmitterActivity.this, "" + getResources().getString(R.string.selected_range));
                    }
                } else {
                    MediaUtils.showWarningDialog(AudioOmitterActivity.this, "" + getResources().getString(R.string.warning_omit_1));
                }
            }else{
                MediaUtils.showWarningDialog(AudioOmitterActivity.this, "" + getResources().getString(R.string.warning_omit_2));
            }
        });

        startPlayback();
        if (MstudioApp.shouldShowAds(this)) {
            AdHelper.loadInterstitialAd(this);
        }
    }

    /**
     * Sums the songs' durations into the Playlist id and lists their paths as inputs. It then
     * labels each input's audio stream for the concatenation filter, so two paths give
     * "[0:a][1:a]" with n=2. Sample rate text such as "44100 Hz" is reduced to "44100" before it
     * is used. The finished command, the output path in ommitMp3Dir and the chosen type index
     * travel in a Playlist extra to ExecuteCommandActivity, which opens with no transition
     * animation.
     */
    public static void startOmitExecution(AudioOmitterActivity context, ArrayList<Song> catedSongList, String outputFileName,
                                          int spinnerIndex, String selectedSamplerate, String selectedBitrate) {
        ArrayList<String> paths =new ArrayList<>();
        int totalduration=0;
        for(int i=0;i<catedSongList.size();i++) {
            totalduration +=(catedSongList.get(i).duration);
            paths.add(catedSongList.get(i).path);
        }
        String outputPath = ImageUtils.buildFilePath(MediaUtils.ommitMp3Dir, outputFileName, ".mp3");
        String sampleRate=selectedSamplerate.replace("Hz","").trim();
        Command.CommandBuilder command = new Command.CommandBuilder();
        // The -y flag lets the command overwrite an existing output file without asking.
        command.addFlag("-y");
        String input = "";
        for (int i = 0; i < paths.size(); i++) {
            command.add("-i", paths.get(i));
            input += "[" + (i) + ":a]";
        }
        command.add("-filter_complex", input + MstudioApp.getCommandValue(
                "concat_merge")
                + "=n=" + paths.size() + MstudioApp.getCommandValue("concat_merge_second"));

        command.add("-" + MstudioApp.getCommandValue("mixer_second"), MstudioApp.getCommandValue("mixer_mapout_cmd"));
        command.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
        command.add("-" + MstudioApp.getCommandValue("mixer_third"), MstudioApp.getCommandValue("mixer_fourth"));
        command.add("-" + MstudioApp.getCommandValue("merge_presenttype"), "veryfast");
        command.add("-" + MstudioApp.getCommandValue("samplerate_tag"), "" + sampleRate);
        command.add("-" + MstudioApp.getCommandValue("bitrate_tag"), "" + selectedBitrate);
        // Mapping metadata from input -1 drops the tags of the source inputs, so only the title,
        // album, artist and year set below end up in the output.
        command.add("-" + MstudioApp.getCommandValue("map_metatdata"), "-1");
        command.add("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + outputFileName);
        command.add("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
        command.add("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Omitter");
        command.add("-" + MstudioApp.getCommandValue("metadata_tag"),
                "year=" + Calendar.getInstance().get(Calendar.YEAR));
        command.setOutput(outputPath);
        Command RingCommand = command.build();
        Playlist perform = new Playlist();
        perform.id=(long) totalduration;
        perform.index=spinnerIndex;
        perform.command=RingCommand;
        perform.name=outputPath;
        perform.count=99;

        Intent intent = new Intent(context, ExecuteCommandActivity.class);
        intent.putExtra("perform_model", perform);
        context.startActivity(intent);
        context.overridePendingTransition(0,0);
    }

    /**
     * Turns the loaded bitmap into the screen's artwork drawable on a background thread. Any
     * exception there only yields null, which leaves the current image in place.
     */
    public class AlbumArtTask extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Drawable doInBackground(Bitmap... bitmap) {
            Bitmap bm = bitmap[0];
            Drawable result = null;
            try {
                result = ImageUtils.createArtworkDrawable(bm, AudioOmitterActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Drawable result) {
            if (result != null) {
                if (albumArt.getDrawable() != null) {
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{albumArt.getDrawable(), result});
                    albumArt.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(0);
                } else {
                    albumArt.setImageDrawable(result);
                }
            }
        }
    }

    /**
     * Creates the parent directory if needed. From the file name it keeps only letters and digits,
     * then appends the extension, so "My Song!first" with ".mp3" becomes "MySongfirst.mp3". Names
     * that differ only in punctuation or spaces therefore map to the same path.
     */
    public final String buildOutputPath(String parent, String file, String extention) {
        File f = new File(parent);
        if (!f.exists())
            f.mkdirs();
        String out = "";
        for (int i = 0; i < file.length(); i++) {
            if (Character.isLetterOrDigit(file.charAt(i)))
                out += file.charAt(i);
        }
        out = out.replaceAll(" ", "_");
        f = new File(f, out + extention);
        return f.getAbsolutePath();
    }

    /**
     * Only changes the icon and pauses. It leaves the playback loop to stop itself on its next
     * check.
     */
    public void pausePlayback() {
        if (mediaPlayer != null) {
            playPauseButton.setImageResource(R.drawable.ic_play_36dp);
            mediaPlayer.pause();

        }
    }

    /**
     * Always builds a new player, releasing any old one, and prepares it synchronously on the
     * calling thread. It then requests transient audio focus, seeks to the selection start and
     * restarts the playback loop. The pause icon is set before preparation, so it stays shown even
     * if one of these steps fails, and such a failure is only logged.
     */
    public final void startPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MstudioApp.createMediaPlayer(this);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        cutterRangeBar.removeCallbacks(playbackUpdater);
        playPauseButton.setImageResource(R.drawable.ic_pause_36dp);

        mediaPlayer.setOnPreparedListener(mp -> mp.start());

        try {
            mediaPlayer.setDataSource(song.path);
            mediaPlayer.prepare();
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            int startPosition = Integer.parseInt(String.valueOf(omitRangeBar.getSelectedMinValue()));
            mediaPlayer.seekTo(startPosition);
            cutterRangeBar.postDelayed(playbackUpdater, 1);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }


    /**
     * Shares one adapter setup across all three dialog spinners: a closed view layout, a separate
     * drop-down layout, and the given list of strings.
     */
    public final void setupSpinner(Spinner spinner, ArrayList<String> arrayList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_default_view,
                arrayList);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(adapter);
    }

    /**
     * Called for every change to the selection. It refreshes both time labels, copies the bounds
     * onto cutterRangeBar, seeks an existing player to the new start and pauses it if it was
     * playing. Moving either bound therefore stops the preview and sends it back to the start.
     */
    public void updateRange(Number minValue, Number maxValue) {
        String startValue = String.valueOf(minValue);
        String endValue = String.valueOf(maxValue);
        startPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(startValue)));
        endPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(endValue)));
        cutterRangeBar.setSelectedMinValue(minValue);
        cutterRangeBar.setSelectedMaxValue(maxValue);
        if(mediaPlayer !=null){
            mediaPlayer.seekTo(Integer.parseInt(startValue));
            currentPlayTime.setText(MediaUtils.formatTimeColonHundredths(Long.valueOf(mediaPlayer.getCurrentPosition())));
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
                playPauseButton.setImageResource(R.drawable.ic_play_36dp);
            }
        }
    }

    /**
     * Reads the name, type index, sample rate and bitrate from the dialog. The name must be
     * non-empty and must not collide with an existing mp3 in ommitMp3Dir. If both hold, playback
     * is torn down, a loading dialog is shown, and AudioOmitterTask takes over with the two
     * temporary file paths.
     */
    public void saveOmittedAudio(EditText editText, Spinner typeSpinner,
                                 Spinner samplerateSpinner, Spinner bitrateSpinner,
                                 Dialog dialog, TextView errorTextView, View v1) {
        String outputFileName = editText.getText().toString().trim();
        int spinnerIndex = typeSpinner.getSelectedItemPosition();
        String selectedSamplerate = samplerateSpinner.getSelectedItem().toString();
        String selectedBitrate = bitrateSpinner.getSelectedItem().toString();

        String extension = ".mp3";
        try {
            extension = song.path.substring(song.path.lastIndexOf("."));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        final String outputPath = MediaUtils.ommitMp3Dir+"/"+outputFileName+".mp3";

        if (!(outputFileName.length() == 0)) {
            // The existence check uses the output's extension, mp3 whatever the source.
            if (!new File(outputPath).exists()) {

                dialog.dismiss();

                // The playback loop and player are torn down before the work starts, so that
                // playback does not run alongside the file operations.
                cutterRangeBar.removeCallbacks(playbackUpdater);

                if (mediaPlayer != null) {

                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                progressDialog = LoadingDialog.showLoading(this, "", false, null);
                // mkdir creates only the last directory level, so the temporary folder's parent
                // must already exist.
                File castFile = new File(MediaUtils.tempDir);
                if (!castFile.exists()) {
                    castFile.mkdir();
                }

                String extention = ".mp3";
                try {
                    extention = song.path.substring(song.path.lastIndexOf("."));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                /*Create the temp file name*/
                String file1 = buildOutputPath(MediaUtils.tempDir, (song.title + "first"), extention);
                // Both temporary names come from the song title with a suffix and keep the source
                // file's extension. A later save of the same song reuses these paths.
                String file2 = buildOutputPath(MediaUtils.tempDir, (song.title + "second"), extention);

                String startTime= String.valueOf(omitRangeBar.getSelectedMinValue());
                String endTime= String.valueOf(omitRangeBar.getSelectedMaxValue());
                String Cutpoint=MediaUtils.formatTimeDotMillis(Long.valueOf(startTime));
                String Cutpoint2=MediaUtils.formatTimeDotMillis(Long.valueOf(endTime));
                /*Create two temp files*/
                Command.CommandBuilder command = new Command.CommandBuilder();
                // A single command writes two outputs. The -t option takes the selection start as
                // the length of the first file, and -ss takes the selection end as the offset of
                // the second. The first file therefore holds the audio before the selection and
                // the second the audio after it. Each option group sits before the output it
                // applies to, so moving a setOutput call changes which file gets which limit.
                // Example: selecting 10 s to 25 s yields the parts 0 to 10 s and 25 s to the end.
                command.add("-i", song.path);
                command.add("-t", ""+Cutpoint);
                command.add("-" + MstudioApp.getCommandValue("metadata_tag"), "title="+song.title+" first");
                command.setOutput(file1);
                command.add("-ss",""+Cutpoint2);
                command.add("-" + MstudioApp.getCommandValue("metadata_tag"), "title="+song.title+" second");
                command.setOutput(file2);
                Command RingCommand = command.build();
                // Besides the command and the two temporary paths, the task receives the output
                // name, the type index, and the sample rate and bitrate strings exactly as the
                // spinners show them.
                new AudioOmitterTask(AudioOmitterActivity.this,RingCommand , file1, file2,
                        outputFileName,spinnerIndex,selectedSamplerate,selectedBitrate).execute();

            } else {
                // Both errors keep the dialog open and move focus back to the name field so the
                // user can correct it.
                errorTextView.setText('*' + " " + getResources().getString(R.string.file_exist_already));
                editText.requestFocus();
            }
        } else {
            errorTextView.setText('*' + " " + getResources().getString(R.string.required_field));
            editText.requestFocus();
        }
    }

    /**
     * Stops the loop and fully stops, resets and releases the player before finishing, so no audio
     * continues after the screen closes.
     */
    @Override
    public void onBackPressed() {
        cutterRangeBar.removeCallbacks(playbackUpdater);

        if (mediaPlayer != null) {

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }

    /**
     * Destroys the banner, stops the loop, releases any player that is still open and gives up
     * audio focus. Focus may have been requested once for each startPlayback call, and it is
     * released only here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bannerAd !=null)
            bannerAd.destroy();
        cutterRangeBar.removeCallbacks(playbackUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioManager.abandonAudioFocus(audioFocusListener);

    }

    /**
     * The banner is paused and resumed along with the activity. Playback itself is not paused in
     * onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(bannerAd !=null)
            bannerAd.pause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if(bannerAd !=null)
            bannerAd.resume();

    }

    /**
     * The toolbar's up arrow follows the same teardown path as the back button.
     */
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

}
