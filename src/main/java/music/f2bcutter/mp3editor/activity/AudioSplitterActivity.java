/*
 * Plays one song, lets the user choose a split point on a range bar, and cuts the file into two
 * pieces at that point. The song comes in as a parcelable extra of the launching intent. onCreate
 * wires the range bar, the nudge buttons and the progress bar so that moving the split point also
 * seeks the player and pauses it. The MediaPlayer field is shared by startPlayback, pausePlayback,
 * seekTo, the progressUpdater runnable and the teardown paths, which release it and null it.
 * splitAudio stops playback, builds one command with two outputs and runs it in AudioSplitterTask.
 * The scanner clients stamp MediaStore dates on a scanned path, and scanDoneListener also shows
 * the success message.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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
import app.editor.tasks.AudioSplitterTask;
import app.media.util.AppPreferences;
import app.media.util.MediaUtils;

import java.util.Calendar;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;
import music.f2bcutter.mp3editor.view.SelectRangeBar;
import common.util.ImageUtils;

public class AudioSplitterActivity extends AppCompatActivity {

    public ImageView playPauseButton;
    public ImageView splitPointDownButton, splitPointUpButton;
    public ImageView albumArtView;
    public TextView currentPlayTimeText, totalTimeText;
    public TextView playingSongNameText;
    public TextView adjustDurationText;
    public TextView splitPointDurationText, splitButton;
    public SeekBar musicProgressBar;
    public LinearLayout topBannerLayout;
    public SelectRangeBar splitPointBar;
    public Toolbar toolbar;

    /**
     * Null until startPlayback runs, and set back to null by splitAudio, onBackPressed and
     * onDestroy. Most users check for null first, but pausePlayback and the resume branch of
     * onPlayPauseClicked rely on callers to ensure a player exists.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Set by pausePlayback and cleared on resume and on teardown in splitAudio and onBackPressed.
     * onPlayPauseClicked reads it to choose between resuming the existing player and the
     * pause-or-restart path.
     */
    public boolean isPaused;
    public Song song;
    /**
     * Shown by splitAudio and dismissed by scanDoneListener once a scan completes.
     */
    public LoadingDialog progressDialog;
    public AudioManager audioManager;
    public AdView bannerAdView;

    /**
     * Passed to every requestAudioFocus call in this class, each of which asks for
     * AUDIOFOCUS_GAIN_TRANSIENT.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int state) {
            // Only a permanent loss pauses playback, and
            // transient losses are ignored.
            if (state == AudioManager.AUDIOFOCUS_LOSS && mediaPlayer != null) {
                pausePlayback();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any language it applies is already in place when the
        // layout's strings are inflated.
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_audio_splitter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The intent must carry a Song under "songmodel". Its duration, title, path and albumId
        // are read below with no null check.
        song = (Song) getIntent().getParcelableExtra("songmodel");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.audio) + " " + getResources().getString(R.string.split));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        playingSongNameText = (TextView) findViewById(R.id.PlayingSongnameTextView);
        adjustDurationText = (TextView) findViewById(R.id.AdjustMentDuartioTextView);
        splitPointBar = (SelectRangeBar) findViewById(R.id.SplitPointProgressSeekbar);
        albumArtView = (ImageView) findViewById(R.id.AudioAlbumArt);
        musicProgressBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
        currentPlayTimeText = (TextView) findViewById(R.id.currentplaytime);
        totalTimeText = (TextView) findViewById(R.id.totaltime);
        playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
        splitPointDurationText = (TextView) findViewById(R.id.SplitPointDurationTextview);
        splitButton = (TextView) findViewById(R.id.SplitAudioTextView);
        topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        splitPointDownButton = (ImageView) findViewById(R.id.SplitPointDownImageView);
        splitPointUpButton = (ImageView) findViewById(R.id.SplitPointUpImageView);


        if (MstudioApp.shouldShowAds(this)) {
            bannerAdView = AdHelper.createBannerAd(this);

            if (bannerAdView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(bannerAdView);
            }
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar spans the whole song in milliseconds, and only its max thumb is used as the
        // split point. For example, with a duration of 240000 the split starts at 120000.
        splitPointBar.setRangeValues(0, song.duration);
        splitPointBar.setNotifyWhileDragging(true);
        splitPointBar.setSelectedMaxValue(song.duration / 2);

        playingSongNameText.setText(song.title);
        // Integer halving gives the same midpoint as the max thumb set just above, so the label
        // matches the bar on first show.
        splitPointDurationText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(song.duration / 2L)));

        adjustDurationText.setText(MediaUtils.getAdjustmentDurationLabel(this));

        // Each tap adds one to the stored adjustment value and refreshes the label. The nudge
        // buttons read that value back in milliseconds through getAdjustmentDurationMillis.
        adjustDurationText.setOnClickListener(view -> {
            AppPreferences.getInstance(AudioSplitterActivity.this);
            int durationNow = AppPreferences.getAdjustmentDuration();

            AppPreferences.getInstance(AudioSplitterActivity.this);
            AppPreferences.setAdjustmentDuration(durationNow + 1);

            adjustDurationText.setText(MediaUtils.getAdjustmentDurationLabel(AudioSplitterActivity.this));
        });

        // Moving either thumb seeks the player to the max thumb. Because seekTo pauses a playing
        // player, dragging the split point leaves playback stopped at that spot.
        splitPointBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            seekTo(maxValue);
            splitPointBar.setSelectedMinValue(minValue);
            splitPointBar.setSelectedMaxValue(maxValue);
        });

        // Moves the split point earlier by one adjustment step, and only if the result stays above
        // zero. For example, 120000 with a step of 5000 becomes 115000, while 3000 would become
        // -2000 and is ignored. NumberFormatException from parseLong is a subclass of
        // IllegalArgumentException, so the catch swallows it.
        splitPointDownButton.setOnClickListener(view -> {
            String temp = splitPointBar.getSelectedMaxValue().toString();

            try {
                if (!temp.isEmpty()) {
                    if (!temp.isEmpty()) {
                        long value = Long.parseLong(temp);
                        value -= MediaUtils.getAdjustmentDurationMillis(AudioSplitterActivity.this);
                        if (value > 0) {
                            seekTo(value);
                            splitPointBar.setSelectedMaxValue(value);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
            }
        });

        // Moves the split point later by one step, and only if the result stays below the song's
        // duration. For example, with a duration of 240000, 238000 plus 5000 gives 243000, which
        // is rejected and leaves the bar unchanged.
        splitPointUpButton.setOnClickListener(view -> {
            String temp = splitPointBar.getSelectedMaxValue().toString();

            try {
                if (!temp.isEmpty()) {
                    if (!temp.isEmpty()) {
                        long value = Long.parseLong(temp);
                        value += MediaUtils.getAdjustmentDurationMillis(AudioSplitterActivity.this);
                        if (value < song.duration) {
                            seekTo(value);
                            splitPointBar.setSelectedMaxValue(value);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
            }
        });

        // Loads the album's artwork through Universal Image Loader with in-memory caching. Both
        // success and failure hand a bitmap to AlbumArtTask, which swaps it into albumArtView.
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            String artworkUri = ImageUtils.albumArtUri(song.albumId).toString();


            ImageView imageView = albumArtView;
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.showImageOnFail(R.drawable.ic_empty_music2);

            imageLoader.displayImage(artworkUri, imageView, optionsBuilder.build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap is turned into the final artwork drawable on a background
                    // thread, not in this callback.
                    new AlbumArtTask().execute(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Falls back to a bundled drawable when the artwork cannot be loaded
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://2131230895");

                    new AlbumArtTask().execute(bitmap);


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only drags by the user reach the player. The setProgress calls from progressUpdater and
        // seekTo arrive with fromUser false, so they do not feed back into mediaPlayer.seekTo.
        musicProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && (mediaPlayer != null)) {
                    mediaPlayer.seekTo(progress);
                }

            }
        });


        playPauseButton.setOnClickListener(this::onPlayPauseClicked);
        // The total time uses the hours-minutes-seconds format, while the running and split-point
        // labels use the colon-hundredths format.
        totalTimeText.setText(MediaUtils.formatDurationHms(Long.valueOf(song.duration)));
        splitButton.setOnClickListener(this::splitAudio);

        // Playback begins as soon as the screen opens.
        startPlayback();

        if (MstudioApp.shouldShowAds(this))
            AdHelper.loadInterstitialAd(this);
    }


    /**
     * There are three cases. If the player is paused, the existing player resumes and progress
     * updates restart. If it is playing, it is paused. If there is no player, or it is stopped or
     * finished, startPlayback builds a new one and plays from the start.
     */
    public void onPlayPauseClicked(View view) {
        if (!isPaused) {

            if (mediaPlayer != null) {
                if (!(mediaPlayer.isPlaying())) {
                    startPlayback();
                } else {
                    pausePlayback();
                    audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            } else {
                startPlayback();
            }
        } else {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mediaPlayer.start();
            isPaused = false;
            // progressUpdater removes itself once the player stops playing, so it has to be posted
            // again on resume.
            musicProgressBar.postDelayed(progressUpdater, 1);
            playPauseButton.setImageResource(R.drawable.ic_pause_36dp);
        }
    }


    /**
     * Callers must make sure mediaPlayer is non-null. Setting isPaused makes the next play tap
     * resume this player instead of rebuilding it.
     */
    public void pausePlayback() {
        isPaused = true;
        playPauseButton.setImageResource(R.drawable.ic_play_36dp);
        mediaPlayer.pause();
    }

    /**
     * The Number from the range bar is converted through its string form. The value must be an
     * integral millisecond position that fits in an int, because both the progress bar and
     * MediaPlayer.seekTo take int. For example, 120000 sets the progress to 120000 and the split
     * label to that time.
     */
    public void seekTo(Number position) {
        String temp = String.valueOf(position);
        splitPointDurationText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(temp)));
        int percent = Integer.parseInt(temp);
        musicProgressBar.setProgress(percent);

        if (mediaPlayer != null) {
            mediaPlayer.seekTo(percent);
            // The label shows the position the player reports straight after the seek request.
            currentPlayTimeText.setText(MediaUtils.formatTimeColonHundredths(Long.valueOf(mediaPlayer.getCurrentPosition())));
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
                playPauseButton.setImageResource(R.drawable.ic_play_36dp);
            }
        }
    }

    /**
     * Any existing player is released first, and a fresh one is built, configured and prepared
     * synchronously. Playback itself starts from the prepared listener. If setting the source or
     * preparing fails, the error is only logged and mediaPlayer stays non-null but unprepared.
     */
    public final void startPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MstudioApp.createMediaPlayer(AudioSplitterActivity.this);

        // A partial wake lock keeps the CPU running while audio plays with the screen off, which
        // needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Removing before posting keeps a repeated call from running two updater chains at once.
        musicProgressBar.removeCallbacks(progressUpdater);
        musicProgressBar.postDelayed(progressUpdater, 1);
        musicProgressBar.setProgress(0);

        playPauseButton.setImageResource(R.drawable.ic_pause_36dp);

        // The max is the duration in milliseconds, so progress values map directly onto player
        // positions.
        musicProgressBar.setMax(song.duration);

        mediaPlayer.setOnPreparedListener(player -> {
            player.start();
        });

        try {
            mediaPlayer.setDataSource(song.path);
            mediaPlayer.prepare();

            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }

    }

    /**
     * While the player is playing, this reposts itself every millisecond and copies the position
     * into the seek bar and the time label. Once playback stops, it removes itself. With a null
     * player it simply returns without reposting.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    musicProgressBar.postDelayed(progressUpdater, 1);
                    musicProgressBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentPlayTimeText.setText(MediaUtils.formatTimeColonHundredths(Long.valueOf(mediaPlayer.getCurrentPosition())));
                } else {
                    musicProgressBar.removeCallbacks(progressUpdater);
                }
            }
        }
    };

    /**
     * The preview player is torn down first, then a command with two outputs is built from the max
     * thumb's position and run in the background.
     */
    public void splitAudio(View v) {
        musicProgressBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPaused = false;
        }
        String extension;
        try {
            // The extension keeps its dot, so "/music/a.m4a" gives ".m4a". With no dot,
            // lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException, which
            // is caught here and falls back to ".mp3".
            extension = song.path.substring(song.path.lastIndexOf("."));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            extension = ".mp3";
        }


        progressDialog = LoadingDialog.showLoading(AudioSplitterActivity.this, "", false, null);
        // Both pieces go to splitMp3Dir with the input's extension and "MST_1 " or "MST_2 " put
        // before the title.
        String outputPath1 = ImageUtils.buildFilePath(MediaUtils.splitMp3Dir, "MST_1 " + song.title, extension);
        String outputPath2 = ImageUtils.buildFilePath(MediaUtils.splitMp3Dir, "MST_2 " + song.title, extension);
        // The split point from the max thumb is formatted once. That one string is the length (-t)
        // of the first output and the start offset (-ss) of the second, so the two pieces meet
        // exactly at the split point.
        String firstCutDuration = MediaUtils.formatTimeDotMillis(Long.valueOf(String.valueOf(splitPointBar.getSelectedMaxValue())));

        // First output runs up to the split point, second output starts from it
        Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
        // The output names are fixed, so -y lets a repeated split of the same song overwrite them.
        commandBuilder.addFlag("-y");
        // Following ffmpeg's argument order, the options before each addOutput apply to that
        // output. Stream copy avoids re-encoding, -map_metadata 0 carries over the input's tags,
        // and the later tag options override title, album, artist and the current year.
        Command command =
                commandBuilder.add("-i", song.path).
                        add("-t", "" + firstCutDuration).
                        add("-c", "copy").
                        add("-map_metadata", "0").
                        add("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + song.title + " MST_1").
                        add("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic").
                        add("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Splitter").
                        add("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR)).
                        addOutput(outputPath1).
                        add("-ss", "" + firstCutDuration).
                        add("-codec", "copy").
                        add("-map_metadata", "0").
                        add("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + song.title + " MST_2").
                        add("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic").
                        add("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Splitter").
                        add("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR)).

                        addOutput(outputPath2).
                        build();

        // AudioSplitterTask is an AsyncTask, so the cut runs off the main thread. It gets both
        // output paths along with the command.
        new AudioSplitterTask(AudioSplitterActivity.this, command, outputPath1, outputPath2).execute();

    }

    /**
     * The updater is removed before the player is stopped, reset, released and nulled, so no
     * pending tick touches a released player.
     */
    @Override
    public void onBackPressed() {
        musicProgressBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPaused = false;
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow goes through the same teardown as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is an inner AsyncTask that builds the artwork drawable in the background. On any
     * exception it returns null, and onPostExecute then leaves the current image in place.
     */
    public class AlbumArtTask extends AsyncTask<Bitmap, Void, Object> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Bitmap... bitmaps) {
            Drawable drawable = null;
            try {
                // Only the first bitmap passed to execute is used.
                drawable = ImageUtils.createArtworkDrawable(bitmaps[0], AudioSplitterActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return drawable;
        }

        @Override
        protected void onPostExecute(Object o) {
            Drawable currentDrawable = null;
            Drawable newDrawable = (Drawable) o;


            if (newDrawable != null) {
                if (albumArtView.getDrawable() != null) {
                    currentDrawable = albumArtView.getDrawable();
                    Drawable[] arrayDrawable = new Drawable[2];
                    arrayDrawable[0] = currentDrawable;
                    arrayDrawable[1] = newDrawable;
                    // Layer 0 is the image currently shown and layer 1 is the new artwork.
                    // startTransition(0) asks for a zero-length change between them.
                    TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
                    albumArtView.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(0);
                } else {
                    albumArtView.setImageDrawable(newDrawable);
                }
            }
        }
    }

    // Sets the added and modified dates of the scanned file to the current time
    public static void updateMediaDate(AudioSplitterActivity audioSplitterActivity, String filePath) {
        // MediaStore dates are in seconds, so the milliseconds are divided by 1000. For example,
        // 12345 ms becomes 12.
        ContentValues values = new ContentValues();
        long dateAdded = Calendar.getInstance().getTimeInMillis() / 1000;
        values.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, dateAdded);
        // Only rows whose DATA column equals the scanned path are updated. The path goes in as a
        // selection argument, so it needs no quoting, and if no row matches nothing changes.
        audioSplitterActivity.getContentResolver().update(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values,
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{String.valueOf(filePath)}
        );
    }

    /**
     * On scan completion this only stamps the added and modified dates.
     */
    public MediaScannerConnection.MediaScannerConnectionClient mediaScannerListener = new MediaScannerConnection.MediaScannerConnectionClient() {
        public void onMediaScannerConnected() {
        }

        public void onScanCompleted(String path, Uri uri) {
            updateMediaDate(AudioSplitterActivity.this, path);
        }
    };




    /**
     * Stamps the dates, then does all dialog work inside runOnUiThread, because views and dialogs
     * must be touched on the main thread.
     */
    public MediaScannerConnection.MediaScannerConnectionClient scanDoneListener = new MediaScannerConnection.MediaScannerConnectionClient() {
        public void onMediaScannerConnected() {
        }

        public void onScanCompleted(String path, Uri uri) {
            updateMediaDate(AudioSplitterActivity.this, path);
            AudioSplitterActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A Dialog needs a live activity window, so nothing is shown once the activity
                    // is finishing.
                    if (!AudioSplitterActivity.this.isFinishing()) {
                        final Dialog messageDailog = new Dialog(AudioSplitterActivity.this, R.style.MStudioDialog);
                        messageDailog.setContentView(R.layout.app_message_dialog);

                        messageDailog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        TextView headerTV = (TextView) messageDailog.findViewById(R.id.header);
                        TextView messasgeTV = (TextView) messageDailog.findViewById(R.id.msgtext);
                        Button okButton = (Button) messageDailog.findViewById(R.id.okbtnindialog);

                        messasgeTV.setText("" + getResources().getString(R.string.sucess_message));


                        messageDailog.show();
                        // OK opens DashboardActivity, and finishAffinity closes this activity and
                        // the ones below it in the same task.
                        okButton.setOnClickListener(v -> {
                            messageDailog.dismiss();
                            startActivity(new Intent(AudioSplitterActivity.this, DashboardActivity.class));
                            finishAffinity();
                        });

                    }
                }
            });
        }
    };

    /**
     * The banner, when one was created, is paused and resumed together with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    /**
     * The player is released without stop, and the updater is removed, so no queued tick runs
     * after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        musicProgressBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
