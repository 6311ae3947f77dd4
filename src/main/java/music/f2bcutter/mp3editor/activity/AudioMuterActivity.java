/*
 * Lets the user pick a time range of a song and writes a copy with that range silenced. It also
 * plays the selection as a preview. Two range bars share the selection: the mute bar holds the
 * user's start and end points, and the second bar mirrors them while its lower thumb tracks
 * playback. All range edits go through updateSelectedRange, which refreshes the labels, moves the
 * player to the new start and pauses it. Saving checks the file name, releases the player and
 * builds a volume-filter command. The command is handed to ExecuteCommandActivity inside a
 * Playlist extra.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import app.model.Playlist;
import app.editor.tasks.FileNameWatcher;
import app.media.util.AppPreferences;
import app.media.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;
import music.f2bcutter.mp3editor.view.SelectRangeBar;
import common.util.ImageUtils;

public class AudioMuterActivity extends AppCompatActivity {
    /**
     * The view fields are all bound in onCreate before any listener can fire, so handlers use them
     * without null checks.
     */
    public TextView muteText, songNameText, startPointText, endPointText, adjustDurationText, currentTimeText, totalTimeText;
    /**
     * mutePointSeekbar holds the selected range in milliseconds, from 0 up to song.duration.
     * cutterRangeSeekbar copies that range, and its lower thumb is also moved to the current
     * playback position.
     */
    public SelectRangeBar mutePointSeekbar, cutterRangeSeekbar;
    public ImageView startUpButton, startDownButton, endUpButton, endDownButton, albumArtView, playPauseButton;
    public LinearLayout topBannerLayout;
    public AdView adView;
    /**
     * The player is created in startPlayback and set to null after release in saveMutedAudio and
     * onBackPressed. Code that touches it checks for null first, apart from the progress callbacks
     * that run while it is playing.
     */
    public MediaPlayer mediaPlayer;
    /**
     * The song is read from the "songmodel" intent extra; its duration, title, path and albumId
     * drive the bars, labels, playback and album art.
     */
    public Song song;
    public Toolbar toolbar;

    /**
     * Used to request audio focus on each playback start and to abandon it in onDestroy.
     */
    public AudioManager audioManager;

    /**
     * Registered with every focus request in startPlayback, so losing focus pauses the preview
     * through pausePlayback.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // -1: audio focus lost
            if (focusChange == -1 && mediaPlayer != null) {
                pausePlayback();
            }
        }
    };
    /**
     * Progress loop for the preview. While the player is playing, it reschedules itself every
     * millisecond and copies the playback position into the lower thumb of cutterRangeSeekbar and
     * the time label. It ends once playback is no longer running.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                cutterRangeSeekbar.postDelayed(progressRunnable, 1);
                // Converting the bar values to text and back to int assumes they print as whole
                // numbers; a value like "1.5" would make parseInt throw inside this callback.
                String max = String.valueOf(mutePointSeekbar.getSelectedMaxValue());
                String min = String.valueOf(mutePointSeekbar.getSelectedMinValue());
                int int_max = Integer.parseInt(max);
                int int_min = Integer.parseInt(min);
                cutterRangeSeekbar.setSelectedMinValue((Number) Integer.valueOf(mediaPlayer.getCurrentPosition()));

                // Stop and rewind to the range start once playback passes the range end
                if (mediaPlayer.getCurrentPosition() >= int_max) {
                    cutterRangeSeekbar.removeCallbacks(progressRunnable);
                    if (mediaPlayer != null) {
                        playPauseButton.setImageResource(R.drawable.ic_play_36dp);
                        mediaPlayer.pause();
                        cutterRangeSeekbar.setSelectedMinValue((Number) Integer.valueOf(int_min));

                        currentTimeText.setText(MediaUtils.formatTimeColonHundredths((long) int_min));
                    }
                    return;
                }
                currentTimeText.setText(MediaUtils.formatTimeColonHundredths((long) mediaPlayer.getCurrentPosition()));
                return;
            }
            // Reached when the player was paused or stopped elsewhere, so no further callbacks
            // stay queued.
            cutterRangeSeekbar.removeCallbacks(progressRunnable);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout's strings use the chosen language.
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_audio_muter);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The intent must carry a Song under "songmodel"; the code below uses song without a null
        // check.
        song = (Song) getIntent().getParcelableExtra("songmodel");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            if (getSupportActionBar() != null) {
                // The title is built as the "audio" string, a space, then the "mute" string.
                StringBuilder sb = new StringBuilder();
                sb.append(getResources().getString(R.string.audio));
                sb.append(" ");
                sb.append(getResources().getString(R.string.mute));
                getSupportActionBar().setTitle(sb.toString());
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }
        songNameText = (TextView) findViewById(R.id.PlayingSongnameTextView);
        adjustDurationText = (TextView) findViewById(R.id.AdjustMentDuartioTextView);
        mutePointSeekbar = (SelectRangeBar) findViewById(R.id.MutePointProgressSeekbar);
        albumArtView = (ImageView) findViewById(R.id.AudioAlbumArt);
        cutterRangeSeekbar = (SelectRangeBar) findViewById(R.id.CutterRangSeekbar);
        currentTimeText = (TextView) findViewById(R.id.currentplaytime);
        totalTimeText = (TextView) findViewById(R.id.totaltime);
        playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
        startPointText = (TextView) findViewById(R.id.MuteStartPointTextview);
        endPointText = (TextView) findViewById(R.id.MuteEndPointTextview);
        muteText = (TextView) findViewById(R.id.MuteAudioTextView);
        topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        startDownButton = (ImageView) findViewById(R.id.MuteStartDownImageView);
        startUpButton = (ImageView) findViewById(R.id.MuteStartUpImageView);
        endUpButton = (ImageView) findViewById(R.id.MuteEndUpImageView);
        endDownButton = (ImageView) findViewById(R.id.MuteEndDownImageView);
        // The banner is added only when ads are enabled and creation returned a view. adView stays
        // null otherwise, and the lifecycle methods check for that.
        if (MstudioApp.shouldShowAds(this)) {
            adView = AdHelper.createBannerAd(this);
            if (adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(adView);
            }
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Both bars cover the whole track, so at first the selection is 0 to song.duration.
        // Pressing mute straight away therefore shows the whole-track warning.
        mutePointSeekbar.setRangeValues(0, song.duration);
        cutterRangeSeekbar.setRangeValues(0, song.duration);

        songNameText.setText(song.title);

        // Live notifications during drag make the labels and player position follow the thumb
        // instead of updating only on release.
        mutePointSeekbar.setNotifyWhileDragging(true);

        startPointText.setText(new StringBuilder("").append(MediaUtils.formatTimeColonHundredths((long) 0)).toString());
        endPointText.setText(new StringBuilder("").append(MediaUtils.formatTimeColonHundredths(Long.valueOf(song.duration))).toString());

        // Each drag routes through updateSelectedRange, which pauses any running preview. The
        // values are then written back to the bar that reported them.
        mutePointSeekbar.setOnRangeSeekBarChangeListener((bar1, minValue, maxValue) -> {
            updateSelectedRange(minValue, maxValue);
            mutePointSeekbar.setSelectedMinValue(minValue);
            mutePointSeekbar.setSelectedMaxValue(maxValue);
        });
        adjustDurationText.setText(MediaUtils.getAdjustmentDurationLabel(this));
        // Each tap stores the saved adjustment duration plus one and relabels from preferences.
        // The step used by the four nudge buttons therefore changes on the next press.
        adjustDurationText.setOnClickListener(v -> {
            AppPreferences.getInstance(this);
            int duration = AppPreferences.getAdjustmentDuration();
            AppPreferences.getInstance(this);
            AppPreferences.setAdjustmentDuration(duration + 1);
            adjustDurationText.setText(MediaUtils.getAdjustmentDurationLabel(this));
        });
        // Moves the start earlier by one adjustment step. Example: with a 1000 ms step, a start of
        // 3000 becomes 2000. A result of 0 or below is ignored, so a start of 1000 stays put
        // rather than reaching 0.
        startDownButton.setOnClickListener(v -> {
            String minStr = mutePointSeekbar.getSelectedMinValue().toString();
            String maxStr = mutePointSeekbar.getSelectedMaxValue().toString();
            try {
                if (!minStr.isEmpty() && !maxStr.isEmpty()) {
                    long minVal = Long.parseLong(minStr);
                    long maxVal = Long.parseLong(maxStr);
                    long newMin = minVal - MediaUtils.getAdjustmentDurationMillis(this);
                    if (newMin > 0L) {
                        updateSelectedRange(newMin, maxVal);
                        mutePointSeekbar.setSelectedMinValue((Number) newMin);
                    }
                }
            } catch (IllegalArgumentException ex) {
            }
        });

        // Moves the end earlier by one step. This is only accepted while it stays strictly above
        // the start, so the range never collapses to zero length or inverts.
        endDownButton.setOnClickListener(v -> {
            String minStr = mutePointSeekbar.getSelectedMinValue().toString();
            String maxStr = mutePointSeekbar.getSelectedMaxValue().toString();
            try {
                if (!minStr.isEmpty() && !maxStr.isEmpty()) {
                    long minVal = Long.parseLong(minStr);
                    long maxVal = Long.parseLong(maxStr);
                    long newMax = maxVal - MediaUtils.getAdjustmentDurationMillis(this);
                    if (newMax > minVal) {
                        updateSelectedRange(minVal, newMax);
                        mutePointSeekbar.setSelectedMaxValue((Number) newMax);
                    }
                }
            } catch (IllegalArgumentException ex) {
            }
        });

        // Moves the start later by one step. This is only accepted while it stays strictly below
        // the end.
        startUpButton.setOnClickListener(v -> {
            String minStr = mutePointSeekbar.getSelectedMinValue().toString();
            String maxStr = mutePointSeekbar.getSelectedMaxValue().toString();
            try {
                if (!minStr.isEmpty() && !maxStr.isEmpty()) {
                    long minVal = Long.parseLong(minStr);
                    long maxVal = Long.parseLong(maxStr);
                    long newMin = minVal + MediaUtils.getAdjustmentDurationMillis(this);
                    if (newMin < maxVal) {
                        updateSelectedRange(newMin, maxVal);
                        mutePointSeekbar.setSelectedMinValue((Number) newMin);
                    }
                }
            } catch (IllegalArgumentException ex) {
            }
        });

        // Moves the end later by one step. Example: with a duration of 180000 ms and a 1000 ms
        // step, an end of 179500 is not moved because 180500 would exceed the track.
        endUpButton.setOnClickListener(v -> {
            String minStr = mutePointSeekbar.getSelectedMinValue().toString();
            String maxStr = mutePointSeekbar.getSelectedMaxValue().toString();
            try {
                if (!minStr.isEmpty() && !maxStr.isEmpty()) {
                    long minVal = Long.parseLong(minStr);
                    long maxVal = Long.parseLong(maxStr);
                    long newMax = maxVal + MediaUtils.getAdjustmentDurationMillis(this);
                    if (newMax <= (long) song.duration) {
                        updateSelectedRange(minVal, newMax);
                        mutePointSeekbar.setSelectedMaxValue((Number) newMax);
                    }
                }
            } catch (IllegalArgumentException ex) {
            }
        });
        // Album art is loaded with memory caching. On success or failure the resulting bitmap goes
        // through AlbumArtTask, which builds the final drawable off the main thread.
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            String albumArtUri = ImageUtils.albumArtUri(this.song.albumId).toString();
            ImageView albumArt = this.albumArtView;
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.cacheInMemory(true);
            options.showImageOnFail(R.drawable.ic_empty_music2);
            imageLoader.displayImage(albumArtUri, albumArt, options.build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri2, View view, Bitmap loadedImage) {
                    new AlbumArtTask().execute(new Bitmap[]{loadedImage});
                }

                @Override
                public void onLoadingFailed(String imageUri1, View view, FailReason failReason) {
                    // On failure a bundled drawable is loaded synchronously, so the task still
                    // receives a bitmap to turn into artwork.
                    new AlbumArtTask().execute(new Bitmap[]{ImageLoader.getInstance().loadImageSync("drawable://2131230895")});
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pausing also puts the thumb and time label back at the selection start. Play always
        // calls startPlayback, which builds a new player and seeks to the start, so the preview
        // restarts from the start rather than resuming.
        playPauseButton.setOnClickListener(v -> {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    startPlayback();
                } else {
                    int minPoint = Integer.parseInt(String.valueOf(mutePointSeekbar.getSelectedMinValue()));
                    cutterRangeSeekbar.setSelectedMinValue(minPoint);
                    currentTimeText.setText(MediaUtils.formatTimeColonHundredths(Long.valueOf(minPoint)));
                    pausePlayback();
                }
            } else {
                startPlayback();
            }
        });
        totalTimeText.setText(MediaUtils.formatDurationHms(Long.valueOf(song.duration)));
        // Checks are done in order. A selection as long as the song (for example 0 to 180000 on a
        // 180000 ms track) gets the mute-everything warning. An empty selection, where start
        // equals end, gets the range warning. Anything else opens the save dialog.
        muteText.setOnClickListener(v -> {
            String minPoint = String.valueOf(mutePointSeekbar.getSelectedMinValue());
            String maxPoint = String.valueOf(mutePointSeekbar.getSelectedMaxValue());
            int converted_min = Integer.parseInt(minPoint);
            int converted_max = Integer.parseInt(maxPoint);
            int totalDuration = converted_max - converted_min;
            // Playback is paused before any dialog opens, so the preview does not run behind it.
            pausePlayback();
            if (totalDuration == song.duration) {
                MediaUtils.showWarningDialog(this, new StringBuilder("").append(getResources().getString(R.string.warning_mute_1)).toString());
            } else if (!minPoint.contentEquals(maxPoint)) {
                Dialog dialog = new Dialog(this, R.style.MStudioDialog);
                dialog.setContentView(R.layout.mp3_merger_dialog);
                EditText fileName = (EditText) dialog.findViewById(R.id.filename);
                Spinner typeSpinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
                Spinner bitrateSpinner = (Spinner) dialog.findViewById(R.id.BitrateSpinner);
                Spinner samplerateSpinner = (Spinner) dialog.findViewById(R.id.SamplerateSpinner);
                LinearLayout bitSamplerate_layout = (LinearLayout) dialog.findViewById(R.id.BitSamplerateLayout);
                TextView formateRateLabel = (TextView) dialog.findViewById(R.id.FormateRateLabel);
                // The bitrate and sample-rate controls are hidden; only the file name and the
                // ringtone type are shown.
                bitSamplerate_layout.setVisibility(View.GONE);
                formateRateLabel.setVisibility(View.GONE);
                Button saveButton = (Button) dialog.findViewById(R.id.save);
                Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
                TextView errorField = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                // The suggested name comes from the song title plus an "Audio Mute" tag;
                // FileNameWatcher then reports name problems in errorField as the user types.
                fileName.setText(MediaUtils.buildFileName(song.title, "Audio Mute"));
                // The order of this list sets the index that saveMutedAudio stores in
                // Playlist.index: music is 0, alarm 1, notification 2, ringtone 3.
                ArrayList<String> typeList = new ArrayList<>();
                typeList.add(getResources().getString(R.string.type_music));
                typeList.add(getResources().getString(R.string.type_alarm));
                typeList.add(getResources().getString(R.string.type_notification));
                typeList.add(getResources().getString(R.string.type_ringtone));
                ArrayList<String> bitrateList = new ArrayList<>();
                bitrateList.add("32k");
                bitrateList.add("64k");
                bitrateList.add("96k");
                bitrateList.add("112k");
                bitrateList.add("128k");
                bitrateList.add("192k");
                bitrateList.add("256k");
                bitrateList.add("320k");
                ArrayList<String> sampleRateList = new ArrayList<>();
                sampleRateList.add("8000 Hz");
                sampleRateList.add("11025 Hz");
                sampleRateList.add("12000 Hz");
                sampleRateList.add("16000 Hz");
                sampleRateList.add("22050 Hz");
                sampleRateList.add("24000 Hz");
                sampleRateList.add("32000 Hz");
                sampleRateList.add("44100 Hz");
                sampleRateList.add("48000 Hz");
                setupSpinner(samplerateSpinner, sampleRateList);
                setupSpinner(bitrateSpinner, bitrateList);
                setupSpinner(typeSpinner, typeList);
                // Index 7 selects "320k" in the bitrate list and "44100 Hz" in the sample-rate
                // list.
                bitrateSpinner.setSelection(7);
                samplerateSpinner.setSelection(7);
                fileName.addTextChangedListener(new FileNameWatcher(this, errorField));
                cancelButton.setOnClickListener(view -> dialog.dismiss());
                // The dialog stays open if saveMutedAudio rejects the name, so the user can
                // correct it.
                saveButton.setOnClickListener(v1 -> saveMutedAudio(fileName, typeSpinner, dialog, errorField, v1));
                dialog.show();
            } else {
                MediaUtils.showWarningDialog(this, new StringBuilder("").append(getResources().getString(R.string.selected_range)).toString());
            }
        });
        // The preview starts as soon as the screen opens, from the selection start, which is 0 at
        // this point.
        startPlayback();
        if (MstudioApp.shouldShowAds(this)) {
            AdHelper.loadInterstitialAd(this);
        }
    }

    /**
     * Each call releases any existing player and builds a new one, then sets its source, prepares
     * it synchronously and requests audio focus. It seeks to the selection start and schedules the
     * progress loop. Queued progress callbacks are removed first so only one loop runs. Any
     * failure is logged and leaves the new player unprepared.
     */
    public final void startPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MstudioApp.createMediaPlayer(this);

        mediaPlayer.setWakeMode(getApplicationContext(), 1);
        mediaPlayer.setAudioStreamType(3);
        cutterRangeSeekbar.removeCallbacks(progressRunnable);
        playPauseButton.setImageResource(R.drawable.ic_pause_36dp);

        // prepare() has already run when playback starts here, and the seek below moves the player
        // to the selection start.
        mediaPlayer.setOnPreparedListener(mp -> mp.start());
        try {
            String path = song.path;
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            audioManager.requestAudioFocus(audioFocusListener, 3, 2);
            int minPoint = Integer.parseInt(String.valueOf(mutePointSeekbar.getSelectedMinValue()));
            mediaPlayer.seekTo(minPoint);
            cutterRangeSeekbar.postDelayed(progressRunnable, 1);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    /**
     * Does nothing when there is no player. It leaves the thumb where it is; callers that need a
     * rewind reset the bars themselves.
     */
    public void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();

            playPauseButton.setImageResource(R.drawable.ic_play_36dp);
        }
    }

    /**
     * The closed spinner uses spinner_default_view and its drop-down rows use spinner_layout; both
     * show the given strings in list order.
     */
    public final void setupSpinner(Spinner spinner, ArrayList<String> data) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_default_view, data);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(adapter);
    }

    /**
     * Turns the loaded bitmap into an artwork drawable on a background thread and shows it in
     * albumArtView on the main thread.
     */
    public class AlbumArtTask extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public Drawable doInBackground(Bitmap... params) {
            Drawable drawable = null;
            try {
                // If createArtworkDrawable throws, the stack trace is printed and null is
                // returned, which onPostExecute ignores.
                return ImageUtils.createArtworkDrawable(params[0], AudioMuterActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                return drawable;
            }
        }

        @Override
        public void onPostExecute(Drawable result) {
            if (result != null) {
                // When the view already shows an image, the new one is layered over it in a
                // TransitionDrawable. With a duration of 0 the switch happens at once.
                if (albumArtView.getDrawable() != null) {
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{albumArtView.getDrawable(), result});
                    albumArtView.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(0);
                    return;
                }
                albumArtView.setImageDrawable(result);
            }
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
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Queued progress callbacks are removed before the player is released, so the loop never runs
     * against a released player. Audio focus is given up last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        cutterRangeSeekbar.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * The single path for range changes from the bar, the nudge buttons and their handlers. Start
     * and end go to the labels and are mirrored into cutterRangeSeekbar. If a player exists, it
     * seeks to the new start, the time label shows its position, and playback is paused if
     * running. Values must print as whole numbers, since Long.valueOf and parseInt parse their
     * text.
     */
    public void updateSelectedRange(Number minValue, Number maxValue) {
        String minPoint = String.valueOf(minValue);
        String maxPoint = String.valueOf(maxValue);
        startPointText.setText(new StringBuilder("").append(MediaUtils.formatTimeColonHundredths(Long.valueOf(minPoint))).toString());
        endPointText.setText(new StringBuilder("").append(MediaUtils.formatTimeColonHundredths(Long.valueOf(maxPoint))).toString());
        cutterRangeSeekbar.setSelectedMinValue(minValue);
        cutterRangeSeekbar.setSelectedMaxValue(maxValue);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(Integer.parseInt(minPoint));
            currentTimeText.setText(MediaUtils.formatTimeColonHundredths((long) mediaPlayer.getCurrentPosition()));
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
                playPauseButton.setImageResource(R.drawable.ic_play_36dp);
            }
        }
    }

    /**
     * First the trimmed file name is checked. An empty name or an existing file at
     * muteMp3Dir/name.mp3 sets errorField and refocuses the input. Otherwise the dialog closes,
     * the player is torn down, and the encode command is built and sent to ExecuteCommandActivity.
     */
    public void saveMutedAudio(EditText userInputFileName, Spinner ringtoneType_selection, Dialog dialog, TextView errorField, View view) {

        String userTrimmedFileName = userInputFileName.getText().toString().trim();
        int selectedSpinnerIndex = ringtoneType_selection.getSelectedItemPosition();
        String mutedSongName = MediaUtils.muteMp3Dir + "/" + userTrimmedFileName + ".mp3";
        if (userTrimmedFileName.length() == 0) {
            errorField.setText(new StringBuilder("* ").append(getResources().getString(R.string.required_field)).toString());
            userInputFileName.requestFocus();
        } else if (new File(mutedSongName).exists()) {
            errorField.setText(new StringBuilder("* ").append(getResources().getString(R.string.file_exist_already)).toString());
            userInputFileName.requestFocus();
        } else {
            dialog.dismiss();
            // The progress loop is stopped and the player released before leaving, so preview
            // playback does not continue during processing.
            cutterRangeSeekbar.removeCallbacks(progressRunnable);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            String outputFileName = ImageUtils.buildFilePath(MediaUtils.muteMp3Dir, userTrimmedFileName, ".mp3");
            String startTimeString = String.valueOf(mutePointSeekbar.getSelectedMinValue());
            String endTimeString = String.valueOf(mutePointSeekbar.getSelectedMaxValue());
            // The start and end points are stored in milliseconds and are converted by
            // formatSecondsMillis into the time values the filter expression takes.
            String startTimeFormatted = MediaUtils.formatSecondsMillis(Long.valueOf(startTimeString));
            String endTimeFormatted = MediaUtils.formatSecondsMillis(Long.valueOf(endTimeString));
            // Silence the selected range with the volume filter
            Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
            commandBuilder.addFlag("-y");
            commandBuilder.addOption("-i", song.path);
            // The filter is enabled only while the timestamp t is between the start and end, and
            // within that window it sets the volume to 0. Audio outside the range passes through
            // at its original level.
            commandBuilder.addOption("-af", "volume=enable='between(t,'" + startTimeFormatted + "','" + endTimeFormatted + "')':volume=0");
            // The option name comes from MstudioApp.getCommandValue("metadata_tag") with a leading
            // dash, and it sets the output's title to the chosen file name.
            commandBuilder.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + userTrimmedFileName);
            commandBuilder.setOutput(outputFileName);
            Command command = commandBuilder.build();
            Playlist playlistItem = new Playlist();
            // Playlist carries the track duration in id, the selected type index from the dialog
            // spinner, the built command and the output path to the processing screen.
            playlistItem.id = (long) song.duration;
            playlistItem.index = selectedSpinnerIndex;
            playlistItem.command = command;
            playlistItem.name = outputFileName;
            playlistItem.count = 77;
            Intent intent = new Intent(this, ExecuteCommandActivity.class);
            intent.putExtra("perform_model", playlistItem);
            startActivity(intent);
            // Passing 0 for both animations makes the switch to the processing screen happen
            // without a transition.
            overridePendingTransition(0,0);

        }
    }

    @Override
    public void onBackPressed() {
        // Stops the loop, then stops, resets and releases the player before finishing. The preview
        // therefore ends at once rather than waiting for onDestroy.
        cutterRangeSeekbar.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button is handled here, and it goes through the same teardown as
        // the back key; other items go to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;

    }
}
