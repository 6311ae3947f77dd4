/*
 * Lets the user preview a song and pick a lower bitrate for it, then passes an ffmpeg-style
 * re-encode command to ExecuteCommandActivity. onCreate probes the source bitrate with FFprobe,
 * sets up the range bar and labels, loads the album art and starts a MediaPlayer preview. Moving
 * the range bar's max thumb updates selectedBitrate, which startConversion writes into the command
 * once the save dialog accepts a file name. The preview shares mediaPlayer, isPaused and the
 * progressUpdater runnable posted on the seek bar, and each teardown path removes that runnable
 * and releases the player together.
 */
package music.f2bcutter.mp3editor.activity;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.editor.core.ads.AdHelper;
import app.model.Playlist;
import app.editor.tasks.FileNameWatcher;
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

public class AudioBitrateActivity extends AppCompatActivity {
    /**
     * Stays null when ads are off or AdHelper returns no banner, which is why every lifecycle
     * callback below checks it before use.
     */
    public AdView bannerAd;
    public LinearLayout topBannerLayout;
    public Song song;
    public SeekBar progressSeekBar;
    public TextView currentTimeView, totalTimeView;
    public MediaPlayer mediaPlayer;
    public AudioManager audioManager;
    /**
     * Set only by pausePlayback and cleared whenever the player is resumed or released;
     * togglePlayback tests it first so a paused player is resumed rather than rebuilt.
     */
    public boolean isPaused;
    public SelectRangeBar bitrateRangeBar;
    public TextView oldBitrateView;
    public TextView changeBitrateView;
    public TextView newBitrateView;
    public ImageView albumArtView;
    public TextView songNameView;
    public TextView maxBitrateView;
    /**
     * Both values are in kbps: originalBitrate is the probed source rate, and selectedBitrate
     * follows the range bar and goes into the encode command.
     */
    public int selectedBitrate, originalBitrate;
    public ImageView playPauseButton;
    public Toolbar toolbar;

    /**
     * Builds the screen in order: toolbar title, view lookups, optional banner, path check,
     * bitrate probe, listeners, album art and then the preview, which starts at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_audio_bitrate);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // If the extra is missing, the path check below throws, the catch returns, and setup stops
        // there.
        this.song = (Song) getIntent().getParcelableExtra("songmodel");
        if (this.toolbar != null) {
            setSupportActionBar(this.toolbar);
            ImageUtils.setupToolbar(this, this.toolbar);
            if (getSupportActionBar() != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(getResources().getString(R.string.audio));
                sb.append(" ");
                sb.append(getResources().getString(R.string.bitrate));
                getSupportActionBar().setTitle(sb.toString());
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }
        this.albumArtView = (ImageView) findViewById(R.id.AudioAlbumArt);
        this.maxBitrateView = (TextView) findViewById(R.id.MaxBitrateTextView);
        this.progressSeekBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
        this.currentTimeView = (TextView) findViewById(R.id.currentplaytime);
        this.totalTimeView = (TextView) findViewById(R.id.totaltime);
        this.playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
        this.songNameView = (TextView) findViewById(R.id.PlayingSongnameTextView);
        this.bitrateRangeBar = (SelectRangeBar) findViewById(R.id.AudioBitrateProgressSeekbar);
        this.oldBitrateView = (TextView) findViewById(R.id.OldAudioBitratevalueTextview);
        this.changeBitrateView = (TextView) findViewById(R.id.ChangeAudioBitrateTextView);
        this.newBitrateView = (TextView) findViewById(R.id.NewAudioBitratevalueTextview);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        this.topBannerLayout = linearLayout;
        // The banner is assigned inside the condition, so its container is shown and filled only
        // when ads are enabled and a banner was actually created.
        if (MstudioApp.shouldShowAds(this) && (this.bannerAd = AdHelper.createBannerAd(this)) != null) {
            findViewById(R.id.BannerAdLinearLayout).setVisibility(0);
            this.topBannerLayout.addView(this.bannerAd);
        }
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            // An empty path shows a warning whose dismissal finishes the activity; the return
            // skips all further setup.
            if (this.song.path.isEmpty()) {
                MediaUtils.showDialog(this, "Warning", "" + getResources().getString(R.string.audio_bitrate_error), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AudioBitrateActivity.this.finish();
                    }
                });
                return;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
            return;
        }
        try {
            // bit rate is reported in bits per second, shown in kbps
            this.selectedBitrate = Integer.parseInt(com.arthenica.mobileffmpeg.FFprobe.getMediaInformation(""+this.song.path).getAllProperties().optJSONObject("format").getString("bit_rate"))/1000;
            // Example: bit_rate "128000" parses to 128000 and integer division gives 128, so both
            // labels read "128 Kbps"; "127999" would truncate to 127.
            this.originalBitrate = this.selectedBitrate;
            this.oldBitrateView.setText(this.originalBitrate+" Kbps");
            this.newBitrateView.setText(this.originalBitrate+" Kbps");
            this.maxBitrateView.setText(""+this.originalBitrate);
            // The bar runs from 8 (mp3's lowest bitrate) to the source bitrate and starts at its maximum. Saving without
            // moving it therefore requests the original bitrate.
            this.bitrateRangeBar.setRangeValues(8, this.originalBitrate);
            this.bitrateRangeBar.setNotifyWhileDragging(true);
            this.bitrateRangeBar.setSelectedMaxValue(this.originalBitrate);
        } catch (Exception e) {
            // A missing format object, missing bit_rate or non-numeric value lands here; the
            // warning finishes the activity when dismissed, while the rest of onCreate still runs.
            try {
                e.printStackTrace();
                MediaUtils.showDialog(this, "Warning", "" + getResources().getString(R.string.audio_bitrate_error), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AudioBitrateActivity.this.finish();
                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
        // Only the max thumb matters; maxValue is turned into a string and parsed so any numeric
        // type the bar reports becomes an int, e.g. 96 gives "96 Kbps".
        this.bitrateRangeBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            AudioBitrateActivity.this.selectedBitrate = Integer.parseInt(String.valueOf(maxValue));
            AudioBitrateActivity.this.newBitrateView.setText("" + AudioBitrateActivity.this.selectedBitrate + " Kbps");
        });
        this.songNameView.setText(this.song.title);
        // Art is requested by album id with memory caching; success and failure both hand a bitmap
        // to AlbumArtTask, so the view always gets a styled drawable.
        try {
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.showImageOnFail(R.drawable.ic_empty_music2);
            ImageLoader.getInstance().displayImage(ImageUtils.albumArtUri(this.song.albumId).toString(), this.albumArtView, optionsBuilder.build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    new AlbumArtTask().execute(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // fall back to the bundled default artwork
                    new AlbumArtTask().execute(ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.ic_empty_music2));
                }
            });
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // Progress uses the player's position units, because progressUpdater writes
        // getCurrentPosition into it; only user drags seek the player, so the updater's own writes
        // cause no seek.
        this.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && AudioBitrateActivity.this.mediaPlayer != null) {
                    AudioBitrateActivity.this.mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });
        this.playPauseButton.setOnClickListener(AudioBitrateActivity.this::togglePlayback);
        this.totalTimeView.setText(MediaUtils.formatDurationHms(Long.valueOf(this.song.duration)));
        // Preview begins as soon as the screen opens, so the save dialog first pauses it.
        startPlayback();
        if (MstudioApp.shouldShowAds(this)) {
            AdHelper.loadInterstitialAd(this);
        }
        this.changeBitrateView.setOnClickListener(AudioBitrateActivity.this::showSaveDialog);
    }

    /**
     * Turns a loaded bitmap into the artwork drawable off the UI thread and swaps it into
     * albumArtView on the UI thread.
     */
    public class AlbumArtTask extends AsyncTask<Bitmap, Void, Object> {
        public AlbumArtTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Bitmap... bitmaps) {
            Drawable drawable = null;
            try {
                drawable = ImageUtils.createArtworkDrawable(bitmaps[0], AudioBitrateActivity.this);
                return drawable;
            } catch (Exception e) {
                e.printStackTrace();
                return drawable;
            }
        }

        @Override
        public void onPostExecute(Object img) {
            Drawable drawable = (Drawable) img;
            if (drawable != null) {
                // With an image already shown, a TransitionDrawable with zero duration replaces it
                // at once.
                if (AudioBitrateActivity.this.albumArtView.getDrawable() != null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{AudioBitrateActivity.this.albumArtView.getDrawable(), drawable});
                    AudioBitrateActivity.this.albumArtView.setImageDrawable(td);
                    td.startTransition(0);
                    return;
                }
                AudioBitrateActivity.this.albumArtView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Pauses the preview and reuses the merger dialog layout, hiding its format and sample-rate
     * rows since only a name and a type are asked for.
     */
    public void showSaveDialog(View v) {
        pausePlayback();
        final Dialog dialog = new Dialog(this, R.style.MStudioDialog);
        dialog.setContentView(R.layout.mp3_merger_dialog);
        final EditText editTextFileName = (EditText) dialog.findViewById(R.id.filename);
        final Spinner spinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
        final Button buttonSave = (Button) dialog.findViewById(R.id.save);
        Button buttonCancel = (Button) dialog.findViewById(R.id.cancel);
        final TextView textViewError = (TextView) dialog.findViewById(R.id.mp3CutnameError);
        TextView formateRateLabel = (TextView) dialog.findViewById(R.id.FormateRateLabel);
        LinearLayout BitSamplerateLayout = (LinearLayout) dialog.findViewById(R.id.BitSamplerateLayout);
        formateRateLabel.setVisibility(8);
        BitSamplerateLayout.setVisibility(8);
        editTextFileName.setText(MediaUtils.buildFileName(this.song.title, "Audio Bitrate"));
        // Spinner positions run 0 music, 1 alarm, 2 notification, 3 ringtone; the position is
        // passed on as ringtoneType and stored in Playlist.index.
        ArrayList<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.type_music));
        options.add(getResources().getString(R.string.type_alarm));
        options.add(getResources().getString(R.string.type_notification));
        options.add(getResources().getString(R.string.type_ringtone));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_default_view, options);
        dataAdapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(dataAdapter);
        // The watcher reports name problems in the dialog's error text while the user types.
        editTextFileName.addTextChangedListener(new FileNameWatcher(this, textViewError));
        buttonCancel.setOnClickListener(new View.OnClickListener() { 
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() { 
            @Override
            public final void onClick(View view) {
                // Trimmed, so a name of only spaces counts as empty and gets the required-field
                // message.
                String fileName = editTextFileName.getText().toString().trim();
                int ringtoneType = spinner.getSelectedItemPosition();
                String fileExtn;
                try {
                    fileExtn = song.path.substring(song.path.lastIndexOf("."));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    fileExtn = ".mp3";
                }
                // The existence check uses the output's extension, .mp3.
                String filePath = MediaUtils.bitrateChangeDir + "/" + fileName + ".mp3";
                // Three outcomes: empty name shows the required-field error, an existing output
                // file shows the already-exists error, otherwise the dialog closes and conversion
                // starts.
                if (fileName.length() != 0) {
                    if (!new File(filePath).exists()) {
                        dialog.dismiss();
                        startConversion(fileName, ringtoneType, song);
                        return;
                    }
                    TextView textView = textViewError;
                    StringBuilder sb = new StringBuilder();
                    sb.append("* ");
                    sb.append(getResources().getString(R.string.file_exist_already));
                    textView.setText(sb.toString());
                    editTextFileName.requestFocus();
                    return;
                }
                TextView textView2 = textViewError;
                StringBuilder sb2 = new StringBuilder();
                sb2.append("* ");
                sb2.append(getResources().getString(R.string.required_field));
                textView2.setText(sb2.toString());
                editTextFileName.requestFocus();
            }
        });
        dialog.show();
    }

    /**
     * Builds the output path in bitrateChangeDir, stops and releases the preview so the player is
     * free, then assembles the command: overwrite flag, input path, bitrate, a metadata-mapping
     * option and four metadata tags, then the output file.
     */
    public final void startConversion(String fileName, int ringtoneType, Song selectedSong) {
        String file = ImageUtils.buildFilePath(MediaUtils.bitrateChangeDir, fileName, ".mp3");
        this.progressSeekBar.removeCallbacks(this.progressUpdater);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.isPaused = false;
        }
        Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
        commandBuilder.addFlag("-y");
        commandBuilder.addOption("-i", selectedSong.path);
        StringBuilder sb = new StringBuilder();
        sb.append("-");
        // Option names are looked up by key from MstudioApp and prefixed with "-", so the command
        // text depends on those stored values.
        sb.append(MstudioApp.getCommandValue("bitrate_tag"));
        // Example: selectedBitrate 192 gives the value "192k".
        commandBuilder.addOption(sb.toString(), this.selectedBitrate + "k");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("-");
        sb2.append(MstudioApp.getCommandValue("map_metatdata"));
        commandBuilder.addOption(sb2.toString(), "-1");
        StringBuilder sb3 = new StringBuilder();
        sb3.append("-");
        sb3.append(MstudioApp.getCommandValue("metadata_tag"));
        StringBuilder sb4 = new StringBuilder();
        // The title tag is set to the chosen file name, not the song's original title.
        sb4.append("title=");
        sb4.append(fileName);
        commandBuilder.addOption(sb3.toString(), sb4.toString());
        StringBuilder sb5 = new StringBuilder();
        sb5.append("-");
        sb5.append(MstudioApp.getCommandValue("metadata_tag"));
        StringBuilder sb6 = new StringBuilder();
        sb6.append("album=");
        sb6.append(selectedSong.album);
        commandBuilder.addOption(sb5.toString(), sb6.toString());
        StringBuilder sb7 = new StringBuilder();
        sb7.append("-");
        sb7.append(MstudioApp.getCommandValue("metadata_tag"));
        StringBuilder sb8 = new StringBuilder();
        sb8.append("artist=");
        sb8.append(selectedSong.artistName);
        commandBuilder.addOption(sb7.toString(), sb8.toString());
        StringBuilder sb9 = new StringBuilder();
        sb9.append("-");
        sb9.append(MstudioApp.getCommandValue("metadata_tag"));
        StringBuilder sb10 = new StringBuilder();
        sb10.append("year=");
        // The year tag is taken from the current calendar, not from the source file.
        sb10.append(Calendar.getInstance().get(1));
        commandBuilder.addOption(sb9.toString(), sb10.toString());
        commandBuilder.setOutput(file);
        Command command = commandBuilder.build();
        // Playlist carries the job: id holds the song duration, index the ringtone type, name the
        // output path and count the request code, all sent under "perform_model".
        Playlist selectedItem = new Playlist();
        selectedItem.id = (long) selectedSong.duration;
        selectedItem.index = ringtoneType;
        selectedItem.command = command;
        selectedItem.name = file;
        selectedItem.count = MstudioApp.requestCode2011;
        Intent intent = new Intent(this, ExecuteCommandActivity.class);
        intent.putExtra("perform_model", selectedItem);
        startActivity(intent);
        // Zero resources turn off the transition animation into the executing screen.
        overridePendingTransition(0, 0);
    }

    /**
     * Always builds a fresh player, releasing any old one, resets progress to 0 and schedules the
     * first progress update one second out.
     */
    public final void startPlayback() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = MstudioApp.createMediaPlayer(this);
        this.mediaPlayer.setWakeMode(getApplicationContext(), 1);
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.progressSeekBar.removeCallbacks(this.progressUpdater);
        this.progressSeekBar.postDelayed(this.progressUpdater, 1000L);
        this.progressSeekBar.setProgress(0);
        this.playPauseButton.setImageResource(R.drawable.ic_pause_36dp);
        // The bar's max is the song's duration, so progress from getCurrentPosition fills it at
        // the end of the track.
        this.progressSeekBar.setMax(this.song.duration);
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            // Audio focus is requested before loading; any failure in setting the source or
            // preparing is only logged, leaving the player unstarted.
            this.audioManager.requestAudioFocus(this.audioFocusListener, 3, 2);
            this.mediaPlayer.setDataSource(this.song.path);
            this.mediaPlayer.prepare();
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    /**
     * Resumes a paused player in place, rebuilds playback when there is no player or it has
     * stopped, and otherwise pauses.
     */
    public void togglePlayback(View view) {
        if (this.isPaused) {
            this.audioManager.requestAudioFocus(this.audioFocusListener, 3, 2);
            this.mediaPlayer.start();
            this.isPaused = false;
            // The updater stopped itself when playback halted, so resuming must post it again.
            this.progressSeekBar.postDelayed(this.progressUpdater, 1000L);
            this.playPauseButton.setImageResource(R.drawable.ic_pause_36dp);
        } else if (this.mediaPlayer == null) {
            startPlayback();
        } else if (!this.mediaPlayer.isPlaying()) {
            startPlayback();
        } else {
            this.audioManager.requestAudioFocus(this.audioFocusListener, 3, 2);
            pausePlayback();
        }
    }

    /**
     * Does not cancel progressUpdater; the updater notices the player is not playing and removes
     * itself.
     */
    public void pausePlayback() {
        if (this.mediaPlayer != null) {
            this.isPaused = true;
            this.playPauseButton.setImageResource(R.drawable.ic_play_36dp);
            this.mediaPlayer.pause();
        }
    }

    /**
     * Reposts itself every second while playing and updates the bar and elapsed time; once
     * playback stops it cancels itself instead of repeating.
     */
    public final Runnable progressUpdater = new Runnable() { 
        @Override
        public void run() {
            if (AudioBitrateActivity.this.mediaPlayer != null) {
                if (AudioBitrateActivity.this.mediaPlayer.isPlaying()) {
                    AudioBitrateActivity.this.progressSeekBar.postDelayed(AudioBitrateActivity.this.progressUpdater, 1000L);
                    AudioBitrateActivity.this.progressSeekBar.setProgress(AudioBitrateActivity.this.mediaPlayer.getCurrentPosition());
                    AudioBitrateActivity.this.currentTimeView.setText(MediaUtils.formatDurationHms(Long.valueOf(AudioBitrateActivity.this.mediaPlayer.getCurrentPosition())));
                    return;
                }
                AudioBitrateActivity.this.progressSeekBar.removeCallbacks(AudioBitrateActivity.this.progressUpdater);
            }
        }
    };
    /**
     * Only one focus-change value pauses playback; every other change is ignored and playback is
     * not resumed automatically.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() { 
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == -1 && AudioBitrateActivity.this.mediaPlayer != null) {
                AudioBitrateActivity.this.pausePlayback();
            }
        }
    };

    /**
     * Stops updates before releasing the player and nulls it, so onDestroy finds no player and
     * skips a second release.
     */
    @Override
    public void onBackPressed() {
        
        this.progressSeekBar.removeCallbacks(this.progressUpdater);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.isPaused = false;
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item uses the same teardown as Back.
        if (item.getItemId() == 16908332) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Banner lifecycle is forwarded here and in onPause and onDestroy, each skipped when no
        // banner exists.
        super.onResume();
        AdView adView = this.bannerAd;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also reached without Back (e.g. after the bitrate error dialog), so the preview goes here too.
        this.progressSeekBar.removeCallbacks(this.progressUpdater);
        // Gives up the focus requested by startPlayback and togglePlayback so other audio can
        // resume.
        this.audioManager.abandonAudioFocus(this.audioFocusListener);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        AdView adView = this.bannerAd;
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdView adView = this.bannerAd;
        if (adView != null) {
            adView.pause();
        }
    }
}
