/*
 * Lets the user preview two songs playing together, then builds the job that mixes them. onCreate
 * reads the two songs from the launching Intent and shows their art, titles and durations. It
 * starts one MediaPlayer per song so both play at once, and each seek bar sets one player's volume
 * as it moves. The radio buttons store the length rule in mixMode, and the mix layout opens a
 * dialog for the file name, type, bit rate and sample rate. Saving releases the preview players
 * and passes these choices to startMixing, which builds a Command and sends it in a Playlist to
 * ExecuteCommandActivity. Both players are shared fields that are set to null after release, so
 * every later use checks for null first.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.playback.ipc.AppConfig;
import app.editor.tasks.BaseActivity;
import app.editor.tasks.FileNameWatcher;
import app.model.Playlist;
import app.editor.core.ads.AdHelper;
import app.media.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;
import common.util.ImageUtils;

public class PreviewMixingActivity extends BaseActivity {

    /**
     * Length rule text, "Shortest Audio" or "Longest Audio". The radio-button listeners write it,
     * and the dialog's save button passes it to startMixing.
     */
    public String mixMode;
    public Toolbar toolbar;
    /**
     * Preview players for songs 0 and 1. They are set to null once released, and the seek-bar
     * listeners and cleanup code check for that before using them.
     */
    public MediaPlayer firstPlayer;
    public MediaPlayer secondPlayer;
    public LinearLayout topBannerLayout;
    public LinearLayout cancelLayout;
    public LinearLayout mixLayout;
    public AppCompatRadioButton shortestRadioButton;
    public AppCompatRadioButton longestRadioButton;
    public SeekBar firstVolumeSeekBar;
    public SeekBar secondVolumeSeekBar;
    public AudioManager audioManager;
    public ImageView firstImageView;
    public ImageView secondImageView;
    public TextView firstTitleTextView;
    public TextView secondTitleTextView;
    public TextView firstDurationTextView;
    public TextView secondDurationTextView;
    public AdView adView;
    /**
     * The two songs from the "MixerList" extra. All code reads indices 0 and 1, so the list must
     * hold at least two entries.
     */
    public ArrayList<Song> songs;

    /**
     * The closed spinner uses spinner_default_view, and each row of the open drop-down list uses
     * spinner_layout.
     */
    public final void fillSpinner(Spinner spinner, ArrayList<String> items) {
        int spinnerStyleId = R.layout.spinner_layout;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_default_view, items);
        adapter.setDropDownViewResource(spinnerStyleId);
        spinner.setAdapter(adapter);
    }


    /**
     * Builds and launches the mix job. fileName names the output file and its title tag, and onoff
     * picks the length rule. ringtoneType is the dialog's type spinner position. sampleRate
     * arrives as a spinner label such as "44100 Hz", and bitRate arrives as a label such as "320k"
     * and is passed on unchanged.
     */
    public final void startMixing(final String fileName, String onoff, final int ringtoneType, final String sampleRate, final String bitRate) {
        int duration = 0;
        String cmd = "";
        // Strips the unit from the label, so "44100 Hz" becomes "44100".
        String sampleRates = sampleRate.replace("Hz", "").trim();
        // duration becomes the shorter song's length, and equal lengths pick song 0 because the
        // first test uses <=. Example: lengths of 180000 and 95000 give 95000.
        if (onoff.contentEquals("Shortest Audio")) {
            if (songs.get(0).duration <= songs.get(1).duration) {
                duration = songs.get(0).duration;
            }
            if (songs.get(1).duration < songs.get(0).duration) {
                duration = songs.get(1).duration;
            }
            cmd = "shortest";
        }

        // duration becomes the longer length, and ties again pick song 0. When onoff matches
        // neither label, duration stays 0 and cmd stays empty, which sends the build to the else
        // branch below.
        if (onoff.contentEquals("Longest Audio")) {
            if (songs.get(0).duration >= songs.get(1).duration) {
                duration = songs.get(0).duration;
            }
            if (songs.get(1).duration > songs.get(0).duration) {
                duration = songs.get(1).duration;
            }
            cmd = "longest";
        }


        // Both start positions are 0, so the start second written into the filter value below is 0
        // for each track.
        Double audioStartPosition_1 = 0.0;
        Double audioStartPosition_2 = 0.0;

        Double audioLength_1_milisec = (double) songs.get(0).duration;
        Double audioLength_2_milisec = (double) songs.get(1).duration;
        // Converts milliseconds to whole seconds, truncated by the int cast: 125400 ms gives 125.
        int audioLength_1 = (int) (audioLength_1_milisec / 1000);
        int audioLength_2 = (int) (audioLength_2_milisec / 1000);
        int audioStartPosition_1_cmd = (int) (audioStartPosition_1 / 1000);
        int audioStartPosition_2_cmd = (int) (audioStartPosition_2 / 1000);
        // These defaults are used only if reading the seek bars throws.
        float First_track_volume = 0.5f;
        float Second_track_volume = 0.5f;
        try {
            // Export gain is linear, progress / 100, so 50 gives 0.5. The preview listeners apply
            // a logarithmic curve instead, so the preview and the export treat the same slider
            // position differently.
            float progressVolume1 = firstVolumeSeekBar.getProgress();
            float progressVolume2 = secondVolumeSeekBar.getProgress();
            First_track_volume = progressVolume1 / 100f;
            Second_track_volume = progressVolume2 / 100f;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Adds the overwrite flag and the two song paths as inputs in list order, song 0 first.
        Command.CommandBuilder command1 = new Command.CommandBuilder();
        command1.addFlag("-y");
        command1.addOption("-i", songs.get(0).path);
        command1.addOption("-i", songs.get(1).path);
        // The output goes under MediaUtils.mixedSongDir with the .mp3 extension.
        String exportLocation = ImageUtils.buildFilePath(MediaUtils.mixedSongDir, fileName, ".mp3");

        // Both branches build the same arguments and differ only in the last key of the filter
        // value: mixer_longest_cmd here, mixer_shortest_cmd below. Every option name and most
        // values are looked up through MstudioApp.getCommandValue, so the exact argument text
        // comes from there.
        if (cmd.equals("longest")) {
            final String artist = "Audio Mixer";
            // A single option value joins several parts with ';'. It holds each input's start
            // second and its length in seconds, then each track's volume, and song 0's volume part
            // ends with the label [a0].
            command1.addOption(
                    "-" + MstudioApp.getCommandValue("mixer_first"), MstudioApp.getCommandValue("mixer_atrim_cmd") + "=" + audioStartPosition_1_cmd + ":" + audioLength_1 + "," + MstudioApp.getCommandValue("mixer_seven_cmd") + ";"
                    + MstudioApp.getCommandValue("mixer_atrim_cmd_second") + "=" + audioStartPosition_2_cmd + ":" + audioLength_2 + "," + MstudioApp.getCommandValue("mixer_seven_cmd_second") + ";" + MstudioApp.getCommandValue("mixer_volume_cmd") + "=" + First_track_volume
                            + "[a0];" + MstudioApp.getCommandValue("mixer_volume_cmd_second") + "=" + Second_track_volume + MstudioApp.getCommandValue("mixer_longest_cmd"));
            command1.addOption("-" + MstudioApp.getCommandValue("mixer_second"), MstudioApp.getCommandValue("mixer_mapout_cmd"));
            command1.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
            command1.addOption("-" + MstudioApp.getCommandValue("mixer_third"), MstudioApp.getCommandValue("mixer_fourth"));
            // The sample rate is passed without "Hz" and the bit rate as selected. The option
            // after them is given the fixed value 2.
            command1.addOption("-" + MstudioApp.getCommandValue("samplerate_tag"), "" + sampleRates);
            command1.addOption("-" + MstudioApp.getCommandValue("bitrate_tag"), "" + bitRate);
            command1.addOption("-" + MstudioApp.getCommandValue("mixer_accmd"), "2");
            // Metadata tags: the title is the chosen file name, the album and artist are fixed
            // strings, and the year is the current calendar year.
            command1.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + fileName);
            command1.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
            command1.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=" + artist);
            command1.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
        } else {
            final String artist1 = "Audio Mixer";
            command1.addOption(
                    "-" + MstudioApp.getCommandValue("mixer_first"), MstudioApp.getCommandValue("mixer_atrim_cmd") + "=" + audioStartPosition_1_cmd + ":" + audioLength_1 + "," + MstudioApp.getCommandValue("mixer_seven_cmd") + ";"
                    + MstudioApp.getCommandValue("mixer_atrim_cmd_second") + "=" + audioStartPosition_2_cmd + ":" + audioLength_2 + "," + MstudioApp.getCommandValue("mixer_seven_cmd_second") + ";" + MstudioApp.getCommandValue("mixer_volume_cmd") + "=" + First_track_volume
                            + "[a0];" + MstudioApp.getCommandValue("mixer_volume_cmd_second") + "=" + Second_track_volume + MstudioApp.getCommandValue("mixer_shortest_cmd"));
            command1.addOption("-" + MstudioApp.getCommandValue("mixer_second"), MstudioApp.getCommandValue("mixer_mapout_cmd"));
            command1.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
            command1.addOption("-" + MstudioApp.getCommandValue("mixer_third"), MstudioApp.getCommandValue("mixer_fourth"));
            command1.addOption("-" + MstudioApp.getCommandValue("samplerate_tag"), "" + sampleRates);
            command1.addOption("-" + MstudioApp.getCommandValue("bitrate_tag"), "" + bitRate);
            command1.addOption("-" + MstudioApp.getCommandValue("mixer_accmd"), "2");
            command1.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + fileName);
            command1.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
            command1.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=" + artist1);
            command1.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
        }

        // The output path is set after all options have been added.
        command1.setOutput(exportLocation);
        Command build = command1.build();
        // The Playlist carries the job. id holds the chosen duration in milliseconds (0 when no
        // rule matched), index the type position, command the built Command, name the output path,
        // and count the request code MstudioApp.requestCode44.
        Playlist playlist = new Playlist();
        playlist.id = (long) duration;
        playlist.index = ringtoneType;
        playlist.command = build;
        playlist.name = exportLocation;
        playlist.count = MstudioApp.requestCode44;
        Intent intent = new Intent(this, ExecuteCommandActivity.class);
        intent.putExtra("perform_model", playlist);
        startActivity(intent);
        // Zero animation ids turn off the transition into the new screen.
        overridePendingTransition(0, 0);

    }


    /**
     * Stops a player only while it is playing, then resets it, releases it and clears the field,
     * so a second call does nothing. onBackPressed and onPlayerUpdated both use it.
     */
    private void releasePlayers() {
        if (firstPlayer != null) {
            if (firstPlayer.isPlaying()) firstPlayer.stop();
            firstPlayer.reset();
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            if (secondPlayer.isPlaying()) secondPlayer.stop();
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
    }


    /**
     * Toggles the app's main playback if it is playing, frees both preview players and closes the
     * screen. The cancel layout and the toolbar home button also lead here.
     */
    @Override
    public void onBackPressed() {
        if (AppConfig.isPlaying()) AppConfig.togglePlayPause();
        releasePlayers();
        finish();
    }


    // Stops the preview when the main player starts playing.
    @Override
    public void onPlayerUpdated() {
        // Releasing sets both players to null, so later seek-bar moves no longer change any
        // volume.
        if (AppConfig.service != null && AppConfig.isPlaying()) {
            releasePlayers();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_mixing);

        // The toolbar is set up only when the layout has one and the support action bar exists.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                ImageUtils.setupToolbar(this, toolbar);
                getSupportActionBar()
                        .setTitle("Mixer Preview");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);

            }

        }
        // The interstitial is loaded only when ads are enabled.
        if (MstudioApp.shouldShowAds(this)) {
            AdHelper.loadInterstitialAd(this);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Reads the song list from the launching Intent. The songs.get(0) and songs.get(1) calls
        // below throw when the list is missing or holds fewer than two songs.
        songs = this.getIntent().getParcelableArrayListExtra("MixerList");
        firstImageView = (ImageView) findViewById(R.id.previewImageFirst);
        secondImageView = (ImageView) findViewById(R.id.PreviewSecondImageView);

        firstTitleTextView = (TextView) findViewById(R.id.FirstSong_title);
        secondTitleTextView = (TextView) findViewById(R.id.SecondSong_title);

        firstVolumeSeekBar = (SeekBar) findViewById(R.id.FirstVolumeSeekbar);
        secondVolumeSeekBar = (SeekBar) findViewById(R.id.SecondVolumeSeekbar);

        topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        mixLayout = (LinearLayout) findViewById(R.id.mixLinearlayout);
        cancelLayout = (LinearLayout) findViewById(R.id.CancelLinearlayout);

        shortestRadioButton = (AppCompatRadioButton) findViewById(R.id.ShortRadioButton);
        longestRadioButton = (AppCompatRadioButton) findViewById(R.id.LongestRadioButton);

        firstDurationTextView = (TextView) findViewById(R.id.FirstSongDurationTextView);
        secondDurationTextView = (TextView) findViewById(R.id.SecondSongDurationTextView);

        // Loads each song's album art from its album id. Images are cached in memory, the view is
        // cleared before loading, and ic_empty_music2 is shown when loading fails.
        ImageLoader imageLoader = ImageLoader.getInstance();
        String imageUrl = ImageUtils.albumArtUri(songs.get(0).albumId).toString();
        ImageView imageView = firstImageView;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.ic_empty_music2);
        builder.resetViewBeforeLoading(true);
        DisplayImageOptions mDisplayImageOptions = builder.build();
        imageLoader.displayImage(imageUrl, imageView, mDisplayImageOptions);

        String imageUrl_1 = ImageUtils.albumArtUri(songs.get(1).albumId).toString();
        ImageView imageView_1 = secondImageView;
        DisplayImageOptions.Builder builder1 = new DisplayImageOptions.Builder();
        builder1.cacheInMemory(true);
        builder1.showImageOnFail(R.drawable.ic_empty_music2);
        builder1.resetViewBeforeLoading(true);
        DisplayImageOptions mDisplayImageOptions_1 = builder1.build();
        imageLoader.displayImage(imageUrl_1, imageView_1, mDisplayImageOptions_1);

        firstTitleTextView.setText(songs.get(0).title);
        secondTitleTextView.setText(songs.get(1).title);

        // Both sliders start at 50, which startMixing turns into a gain of 0.5 per track.
        firstVolumeSeekBar.setProgress(50);
        secondVolumeSeekBar.setProgress(50);

        // Durations are stored in milliseconds and displayed through formatDurationHms.
        firstDurationTextView.setText("" + MediaUtils.formatDurationHms(Long.valueOf(songs.get(0).duration)));
        secondDurationTextView.setText("" + MediaUtils.formatDurationHms(Long.valueOf(songs.get(1).duration)));
        // The banner is shown only when ads are enabled and creation returns a view. Its container
        // is made visible and the view is added to the top layout; the lifecycle methods below
        // pause, resume and destroy it.
        if (MstudioApp.shouldShowAds(this)) {
            adView = AdHelper.createBannerAd(this);
            if (adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(adView);
            }
        }
        firstPlayer = MstudioApp.createMediaPlayer(this);
        secondPlayer = MstudioApp.createMediaPlayer(this);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewMixingActivity.this.onBackPressed();
            }
        });

        // The partial wake lock keeps the CPU running for preview playback while the screen is
        // off.
        firstPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        firstPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Each player starts itself once prepared, so no separate start call is made.
        firstPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        secondPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        secondPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        secondPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });


        // Both sources are set before either prepare call, and song 1 is prepared before song 0.
        // Audio focus is then requested as a transient gain with no listener. Any failure here is
        // only logged and leaves the screen without preview sound; focus is abandoned on save and
        // in onDestroy.
        try {
            firstPlayer.setDataSource(songs.get(0).path);

            secondPlayer.setDataSource(songs.get(1).path);


            secondPlayer.prepare();
            firstPlayer.prepare();
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        firstVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Logarithmic volume curve for the preview
                final float volume = (float) (1 - (Math.log(100 - progress) / Math.log(100)));
                // The player may already have been released, so the null check skips it.
                if (firstPlayer != null) {
                    firstPlayer.setVolume(volume, volume);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        secondVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The same curve is applied to the second player.
                final float volume = (float) (1 - (Math.log(100 - progress) / Math.log(100)));
                if (secondPlayer != null) {
                    secondPlayer.setVolume(volume, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Both radio labels use the Light.ttf font from the assets.
        shortestRadioButton.setTypeface(Typeface.createFromAsset(this.getAssets(), "Light.ttf"));
        longestRadioButton.setTypeface(Typeface.createFromAsset(this.getAssets(), "Light.ttf"));
        // Each listener unchecks the other button, re-applies its own state and writes its mode to
        // mixMode. Calling setChecked on the other button can fire that button's listener, so
        // mixMode holds whatever the last listener to run wrote.
        shortestRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                longestRadioButton.setChecked(false);
                shortestRadioButton.setChecked(isChecked);
                mixMode = "Shortest Audio";

            }
        });

        longestRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shortestRadioButton.setChecked(false);
                longestRadioButton.setChecked(isChecked);

                mixMode = "Longest Audio";

            }
        });
        // If the button starts unchecked, this call fires its listener, so mixMode begins as
        // "Longest Audio" and the longest rule is the default.
        longestRadioButton.setChecked(true);


        mixLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A new dialog is built on each click. Its views are final locals captured by the
                // inner save and cancel listeners.
                final Dialog dia = new Dialog(PreviewMixingActivity.this, R.style.MStudioDialog);
                dia.setContentView(R.layout.mp3_merger_dialog);
                final EditText ringName = dia.findViewById(R.id.filename);
                final Spinner sp_radio = dia.findViewById(R.id.ringtone_type);
                final Spinner bitrateSpinner = dia.findViewById(R.id.BitrateSpinner);
                final Spinner samplerateSpinner = dia.findViewById(R.id.SamplerateSpinner);
                final Button saveBtn = dia.findViewById(R.id.save);
                final Button cancelBtn = dia.findViewById(R.id.cancel);
                final TextView ring_error = (TextView) dia.findViewById(R.id.mp3CutnameError);
                // The default name comes from the second song's title through
                // MediaUtils.buildFileName.
                ringName.setText(MediaUtils.buildFileName(songs.get(1).title, "mixer"));

                // Type positions 0 to 3 are music, alarm, notification and ringtone. The position,
                // not the text, is passed on as ringtoneType.
                ArrayList<String> spingarr = new ArrayList<>();
                spingarr.add(PreviewMixingActivity.this.getResources().getString(R.string.type_music));
                spingarr.add(PreviewMixingActivity.this.getResources().getString(R.string.type_alarm));
                spingarr.add(PreviewMixingActivity.this.getResources().getString(R.string.type_notification));
                spingarr.add(PreviewMixingActivity.this.getResources().getString(R.string.type_ringtone));


                ArrayList<String> bitratearr = new ArrayList<>();
                bitratearr.add("32k");
                bitratearr.add("64k");
                bitratearr.add("96k");
                bitratearr.add("112k");
                bitratearr.add("128k");
                bitratearr.add("192k");
                bitratearr.add("256k");
                bitratearr.add("320k");


                ArrayList<String> samplearr = new ArrayList<>();
                samplearr.add("8000 Hz");
                samplearr.add("11025 Hz");
                samplearr.add("12000 Hz");
                samplearr.add("16000 Hz");
                samplearr.add("22050 Hz");
                samplearr.add("24000 Hz");
                samplearr.add("32000 Hz");
                samplearr.add("44100 Hz");
                samplearr.add("48000 Hz");

                fillSpinner(samplerateSpinner, samplearr);
                fillSpinner(bitrateSpinner, bitratearr);
                fillSpinner(sp_radio, spingarr);
                // Index 7 in each list preselects 320k and 44100 Hz.
                bitrateSpinner.setSelection(7);
                samplerateSpinner.setSelection(7);
                // The watcher is given ring_error, the same view where the save checks below write
                // their messages.
                ringName.addTextChangedListener(new FileNameWatcher(PreviewMixingActivity.this, ring_error));
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dia.dismiss();
                    }
                });
                saveBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The name is trimmed before it is checked and used.
                        String nameString = ringName.getText().toString().trim();
                        String bitrate = bitrateSpinner.getSelectedItem().toString();
                        String samplr = samplerateSpinner.getSelectedItem().toString();

                        int type = sp_radio.getSelectedItemPosition();
                        // The path for the existence check is built by joining with "/", while
                        // startMixing builds its output path through ImageUtils.buildFilePath.
                        String path = MediaUtils.mixedSongDir + "/" + nameString + ".mp3";
                        // An empty name, or a name whose file already exists, keeps the dialog
                        // open with an error message and moves focus back to the field.
                        if (nameString.length() == 0) {
                            ring_error.setText("* " + PreviewMixingActivity.this.getResources().getString(R.string.required_field));
                            ringName.requestFocus();
                            return;
                        } else if (new File(path).exists()) {
                            ring_error.setText("* " + PreviewMixingActivity.this.getResources().getString(R.string.file_exist_already));
                            ringName.requestFocus();
                            return;
                        }
                        // The players are released and audio focus is abandoned before mixing
                        // starts, so the preview stops before the export screen opens.
                        dia.dismiss();
                        if (firstPlayer != null) {
                            if (firstPlayer.isPlaying()) firstPlayer.stop();
                            firstPlayer.reset();
                            firstPlayer.release();
                            firstPlayer = null;
                        }
                        if (secondPlayer != null) {
                            if (secondPlayer.isPlaying()) secondPlayer.stop();
                            secondPlayer.reset();
                            secondPlayer.release();
                            secondPlayer = null;
                        }
                        audioManager.abandonAudioFocus(null);
                        PreviewMixingActivity.this.startMixing(nameString, mixMode, type,
                                samplr, bitrate);
                    }
                });
                dia.show();

            }
        });

    }

    /**
     * Releases whatever is still held: both players (nothing happens for a player already set to
     * null), the audio focus and the banner ad.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firstPlayer != null) {
            if (firstPlayer.isPlaying()) firstPlayer.stop();
            firstPlayer.reset();
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            if (secondPlayer.isPlaying()) secondPlayer.stop();
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
        audioManager.abandonAudioFocus(null);
        AdView bc = adView;
        if (bc != null) {
            bc.destroy();
        }
    }

    /**
     * Forwards the pause to the banner ad, if one was created.
     */
    @Override
    public void onPause() {
        super.onPause();
        AdView banner = adView;
        if (banner != null) {
            banner.pause();
        }
    }

    /**
     * Forwards the resume to the banner ad, if one was created.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdView banner = adView;
        if (banner != null) {
            banner.resume();
        }
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    /**
     * The toolbar up button behaves like back; all other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

}
