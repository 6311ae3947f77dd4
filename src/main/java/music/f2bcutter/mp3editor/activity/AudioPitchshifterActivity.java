/*
 * Lets the user preview an audio file at a chosen speed and pitch, then export it as an MP3
 * through a built command. Two range bars, step buttons and reset buttons all go through
 * onSpeedChanged and onPitchChanged. These turn an integer from 50 to 200 into a factor from 0.5
 * to 2.0, store it in the speed or pitch field, and push it to the ExoPlayer through
 * applyPlaybackParameters. The player is created and released in lifecycle callbacks that differ
 * by SDK level, and the speed, pitch and playWhenReady fields carry state across each release and
 * re-creation. Saving from the dialog calls startExport, which builds the command from those
 * fields and the source sample rate read in onCreate, then hands it to ExecuteCommandActivity.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.gms.ads.AdView;

import app.editor.core.ads.AdHelper;
import app.model.Playlist;
import app.editor.tasks.FileNameWatcher;
import app.media.util.MediaUtils;

import common.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;
import music.f2bcutter.mp3editor.view.SelectRangeBar;

public class AudioPitchshifterActivity extends AppCompatActivity {

    public TextView speedValueText;
    public TextView pitchValueText;
    public TextView changeSpeedText;
    public ImageView pitchResetImage;
    public ImageView speedResetImage;
    /**
     * Sample rate of the source file, read from its first track in onCreate, or 44100 when that
     * fails; startExport multiplies it by pitch.
     */
    public int sampleRate;
    /**
     * Speed and pitch are factors where 1 means unchanged; the controls keep them between 0.5 and
     * 2.0 in steps of 0.01.
     */
    public float speed = 1;
    public float pitch = 1;
    public ImageView speedDownImage;
    public ImageView speedUpImage;
    public ImageView pitchDownImage;
    public ImageView pitchUpImage;
    public SelectRangeBar pitchSeekBar;
    public SelectRangeBar speedSeekBar;
    public Toolbar toolbar;
    public SimpleExoPlayer player;
    /**
     * Whether playback should run once prepared. releasePlayer saves it from the player and
     * initializePlayer applies it to the next one, so a paused state survives a stop and restart.
     */
    public boolean playWhenReady;
    public SimpleExoPlayerView playerView;
    public Song song;
    public DataSource.Factory dataSourceFactory;
    public LinearLayout topBannerLayout;
    public AdView adView;
    public BandwidthMeter bandwidthMeter;
    /**
     * Pauses on permanent or transient loss of audio focus and clears playWhenReady so a
     * re-created player also starts paused; other focus changes, such as a gain, are left alone.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (player != null) {
                    player.setPlayWhenReady(false);
                    playWhenReady = false;
                }
                break;
        }

    };
    /**
     * Used to request focus when the player is built or set to play, and to abandon it when the
     * player is released.
     */
    public AudioManager audioManager;

    /**
     * Builds the export command for the current speed and pitch and starts ExecuteCommandActivity
     * with it. The sampleRate parameter is the output rate text chosen in the dialog, such as
     * "24000 Hz", while this.sampleRate is the source rate; togglePosition is the position picked
     * in the type spinner.
     */
    public final void startExport(String path, String sampleRate, String bitrate, int togglePosition) {
        String outputPath = ImageUtils.buildFilePath(MediaUtils.speedChangerDir, path, ".mp3");

        // Tempo is speed divided by pitch, and the pitch itself enters through the source rate
        // times pitch further down. Example: speed 1.0 and pitch 1.25 give tempo 0.8.
        float tempo = speed / pitch;
        // atempo takes 0.5 at least, so a smaller tempo is chained as 0.5 times (tempo / 0.5).
        String tempoChain = "";
        // With speed and pitch each in 0.5..2.0, tempo spans 0.25..4.0, so one halving is always
        // enough: speed 0.5 and pitch 2.0 give 0.25, which becomes the chain 0.5 then 0.5.
        if (tempo < 0.5f) {
            tempoChain = MstudioApp.getCommandValue("tempo_tag") + "0.5,";
            tempo = tempo / 0.5f;
        }
        // Strips the unit from the spinner text, so "24000 Hz" becomes "24000".
        String sampleRateString = sampleRate.replace("Hz", "").trim();

        Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
        commandBuilder.addFlag("-y");
        commandBuilder.addOption("-i", song.path);
        // The tempo chain, the tempo and this.sampleRate * pitch are joined into one option value;
        // the float product prints with a decimal part, so a 44100 Hz source at pitch 1.25 gives
        // 55125.0.
        commandBuilder.addOption("-" + MstudioApp.getCommandValue("pitch_filter"), tempoChain +
                MstudioApp.getCommandValue("tempo_tag") + tempo + MstudioApp.getCommandValue("pitch_tag") + this.sampleRate * pitch);
        commandBuilder.addOption("-" + MstudioApp.getCommandValue("mixer_third"), MstudioApp.getCommandValue("mixer_fourth"));
        commandBuilder.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
        commandBuilder.addOption("-" + MstudioApp.getCommandValue("samplerate_tag"), sampleRateString);
        commandBuilder.addOption("-" + MstudioApp.getCommandValue("bitrate_tag"), bitrate);
        commandBuilder.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + path);
        commandBuilder.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Melodyworks");
        commandBuilder.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Speed Changer");
        // The year tag comes from the device clock at export time.
        commandBuilder.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
        commandBuilder.setOutput(outputPath);
        Command command = commandBuilder.build();

        // The Playlist object carries the whole job: the song duration cast to long as id, the
        // type spinner position as index, and the output path as name.
        Playlist obj = new Playlist();
        obj.id = (long) song.duration;
        obj.index = togglePosition;
        obj.command = command;
        obj.name = outputPath;
        // count, together with the command and output path, is handed to
        // ExecuteCommandActivity inside the Playlist extra.
        obj.count = MstudioApp.requestCode66;
        Intent intent = new Intent(AudioPitchshifterActivity.this, ExecuteCommandActivity.class);
        intent.putExtra("perform_model", obj);
        AudioPitchshifterActivity.this.startActivity(intent);
        // Both animation arguments are 0, so the switch to the command screen has no transition.
        AudioPitchshifterActivity.this.overridePendingTransition(
                0,
                0
        );
    }

    /**
     * Converts the bar value to a factor by dividing by 100, so 125 becomes 1.25, then updates the
     * label and the player. The value passes through String.valueOf and Integer.parseInt, so it
     * must be a whole number within int range.
     */
    public void onPitchChanged(Number number) {
        pitch = (float) Integer.parseInt(String.valueOf(number)) / 100;
        pitchValueText.setText("" + pitch);
        applyPlaybackParameters(speed, pitch);
    }

    /**
     * Applies the given speed and pitch to the running player.
     */
    public final void applyPlaybackParameters(float speed, float pitch) {
        // With no player, for example between releasePlayer and initializePlayer, the change only
        // lives in the speed and pitch fields. initializePlayer pushes them to the next player.
        if (player != null) {
            // The third argument is the skip-silence flag, kept off.
            PlaybackParameters parameters = new PlaybackParameters(speed, pitch, false);
            player.setPlaybackParameters(parameters);
        }
    }

    /**
     * Binds the strings to the spinner, with one layout for the closed view and another for the
     * drop-down rows.
     */
    public final void populateSpinner(Spinner spinner, ArrayList<String> bitrates) {
        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<>(this, R.layout.spinner_default_view, bitrates);
        arrayAdapter2.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(arrayAdapter2);
    }

    /**
     * Same conversion as onPitchChanged: a bar value of 150 gives speed 1.5.
     */
    public void onSpeedChanged(Number number) {
        speed = ((float) Integer.parseInt(String.valueOf(number)) / 100);
        speedValueText.setText("" + speed);
        applyPlaybackParameters(speed, pitch);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the player right after the default back handling instead of waiting for onPause
        // or onStop.
        releasePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_audio_pitchshifter);
        getWindow().addFlags(128);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The Song from the launching intent supplies the path used for probing, playback and
        // export, and the title used for the default file name.
        song = getIntent().getParcelableExtra("songmodel");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.speed));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }
        pitchResetImage = (ImageView) findViewById(R.id.PitchResetImageView);
        speedResetImage = (ImageView) findViewById(R.id.SpeedResetImageView);
        speedValueText = (TextView) findViewById(R.id.SpeedvalueTextview);
        pitchValueText = (TextView) findViewById(R.id.PitchvalueTextview);
        changeSpeedText = (TextView) findViewById(R.id.ChangeSpeedTextView);
        speedDownImage = (ImageView) findViewById(R.id.SpeedvalueDownImageView);
        speedUpImage = (ImageView) findViewById(R.id.SpeedvalueUpImageView);
        pitchDownImage = (ImageView) findViewById(R.id.PitchvalueDownImageView);
        pitchUpImage = (ImageView) findViewById(R.id.PitchvalueUpImageView);
        pitchSeekBar = (SelectRangeBar) findViewById(R.id.PitchSeekbar);
        speedSeekBar = (SelectRangeBar) findViewById(R.id.SpeedSeekbar);
        // Each reset sets both the field and the bar back to 100, that is, factor 1.0.
        speedResetImage.setOnClickListener(view -> {
            onSpeedChanged(100);
            speedSeekBar.setSelectedMaxValue(100);

        });

        pitchResetImage.setOnClickListener(view -> {
            onPitchChanged(100);
            pitchSeekBar.setSelectedMaxValue(100);
        });
        // Playback starts automatically the first time a player is created.
        playWhenReady = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The data source factory is built once here and reused by every player that
        // initializePlayer creates.
        dataSourceFactory = new DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, "mediaPlayerSample"),
                (TransferListener) bandwidthMeter);

        topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        // The banner container is shown only when ads are enabled and a banner could be created.
        if (MstudioApp.shouldShowAds(this)) {
            adView = AdHelper.createBannerAd(
                    this);
            if (adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(adView);
            }
        }
        // Both bars span 50..200, the integer form of factors 0.5..2.0, and start at 100; only the
        // selected max value is used as the setting.
        speedSeekBar.setRangeValues(50, 200);
        speedSeekBar.setNotifyWhileDragging(true);
        speedSeekBar.setSelectedMaxValue(100);
        pitchSeekBar.setRangeValues(50, 200);
        pitchSeekBar.setNotifyWhileDragging(true);
        pitchSeekBar.setSelectedMaxValue(100);
        // Each move updates speed first, then writes the reported min and max back onto the bar.
        speedSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            onSpeedChanged(maxValue);
            speedSeekBar.setSelectedMinValue(minValue);
            speedSeekBar.setSelectedMaxValue(maxValue);
        });
        pitchSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            onPitchChanged(maxValue);
            pitchSeekBar.setSelectedMinValue(minValue);
            pitchSeekBar.setSelectedMaxValue(maxValue);
        });

        // Step buttons read the bar's current max, move it by 1 (0.01 as a factor) within 50..200,
        // and update both the field and the bar; at a limit the click does nothing.
        // NumberFormatException is an IllegalArgumentException, so a value that fails to parse is
        // ignored.
        pitchUpImage.setOnClickListener(view -> {
            String text = pitchSeekBar.getSelectedMaxValue().toString();
            try {
                if (!text.isEmpty() && !text.isEmpty()) {
                    long currpitch = Long.parseLong(text);
                    if (currpitch < 200) {
                        currpitch += 1;
                        onPitchChanged(currpitch);
                        pitchSeekBar.setSelectedMaxValue(currpitch);
                    }
                }
            } catch (IllegalArgumentException ignored) {
                // ignore
            }
        });

        // Lowers pitch by one step and stops at 50, which is 0.5.
        pitchDownImage.setOnClickListener(view -> {
            String text2 = pitchSeekBar.getSelectedMaxValue().toString();
            try {
                if (!text2.isEmpty() && !text2.isEmpty()) {
                    long currpitch2 = Long.parseLong(text2);
                    if (currpitch2 > 50) {
                        currpitch2 -= (long) 1;
                        onPitchChanged(currpitch2);
                        pitchSeekBar.setSelectedMaxValue(currpitch2);
                    }
                }
            } catch (IllegalArgumentException ignored) {
                // ignore
            }
        });
        // Lowers speed by one step and stops at 50.
        speedDownImage.setOnClickListener(view -> {
            String text3 = speedSeekBar.getSelectedMaxValue().toString();
            try {
                if (!text3.isEmpty() && !text3.isEmpty()) {
                    long currspeed = Long.parseLong(text3);
                    if (currspeed > 50) {
                        currspeed -= (long) 1;
                        onSpeedChanged(currspeed);
                        speedSeekBar.setSelectedMaxValue(currspeed);
                    }
                }
            } catch (IllegalArgumentException ignored) {
                // ignore
            }
        });
        // Raises speed by one step and stops at 200, which is 2.0.
        speedUpImage.setOnClickListener(view -> {
            String text4 = speedSeekBar.getSelectedMaxValue().toString();
            try {
                if (!text4.isEmpty() && !text4.isEmpty()) {
                    long currspeed2 = Long.parseLong(text4);
                    if (currspeed2 < 200) {
                        currspeed2 += (long) 1;
                        onSpeedChanged(currspeed2);
                        speedSeekBar.setSelectedMaxValue(currspeed2);
                    }
                }
            } catch (IllegalArgumentException ignored) {
            }
        });
        // Reads the source sample rate from track 0 for the export command, falling back to 44100
        // on any failure. If setDataSource throws, getTrackFormat then throws too and the second
        // catch sets the same value. Both catches take every Exception, so the extractor is
        // released on each path through this branch.
        if (song.path != null && !song.path.isEmpty()) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(song.path);
            } catch (Exception e) {
                e.printStackTrace();
                sampleRate = 44100;
            }
            try {
                MediaFormat format = extractor.getTrackFormat(0);
                if (format != null) {
                    sampleRate = format.getInteger("sample-rate");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sampleRate = 44100;
            }
            extractor.release();
        } else {
            sampleRate = 44100;
        }
        // Builds the export dialog afresh on each click, including its spinner lists.
        changeSpeedText.setOnClickListener(view -> {

            Dialog dialog = new Dialog(this, R.style.MStudioDialog);
            dialog.setContentView(R.layout.mp3_merger_dialog);
            EditText editText = (EditText) dialog.findViewById(R.id.filename);
            Spinner ringtoneTypeSpinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
            Spinner bitrateSpinner = (Spinner) dialog.findViewById(R.id.BitrateSpinner);
            Spinner samplerateSpinner = (Spinner) dialog.findViewById(R.id.SamplerateSpinner);
            Button button = (Button) dialog.findViewById(R.id.save);
            Button button2 = (Button) dialog.findViewById(R.id.cancel);
            ArrayList<String> bitrates = new ArrayList<>();
            bitrates.add("32k");
            bitrates.add("64k");
            bitrates.add("96k");
            bitrates.add("112k");
            bitrates.add("128k");
            bitrates.add("192k");
            bitrates.add("256k");
            bitrates.add("320k");
            ArrayList<String> sampleRates = new ArrayList<>();
            sampleRates.add("8000 Hz");
            sampleRates.add("11025 Hz");
            sampleRates.add("12000 Hz");
            sampleRates.add("16000 Hz");
            sampleRates.add("22050 Hz");
            sampleRates.add("24000 Hz");
            sampleRates.add("32000 Hz");
            sampleRates.add("44100 Hz");
            sampleRates.add("48000 Hz");
            populateSpinner(samplerateSpinner, sampleRates);
            populateSpinner(bitrateSpinner, bitrates);
            // The defaults are index 5, "24000 Hz", and index 7, "320k".
            samplerateSpinner.setSelection(5);
            bitrateSpinner.setSelection(7);
            TextView errorText = (TextView) dialog.findViewById(R.id.mp3CutnameError);
            editText.setText(MediaUtils.buildFileName(song.title, "Audio Speed"));
            // The order of this list fixes the index passed to startExport: 0 music, 1 alarm, 2
            // notification, 3 ringtone.
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(getResources().getString(R.string.type_music));
            arrayList.add(getResources().getString(R.string.type_alarm));
            arrayList.add(getResources().getString(R.string.type_notification));
            arrayList.add(getResources().getString(R.string.type_ringtone));
            populateSpinner(ringtoneTypeSpinner, arrayList);
            editText.addTextChangedListener(new FileNameWatcher(this, errorText));
            button2.setOnClickListener(cancelView -> dialog.dismiss());
            button.setOnClickListener(saveView -> {
                // The trimmed name is first checked for emptiness, then for an existing file at
                // speedChangerDir/name.mp3. Only a name that passes both dismisses the dialog and
                // starts the export.
                String path = editText.getText().toString().trim();
                int toggleVal = ringtoneTypeSpinner.getSelectedItemPosition();
                // This local shadows the sampleRate field; it holds the chosen output rate, not
                // the source rate.
                String sampleRate = samplerateSpinner.getSelectedItem().toString();
                String bitrate = bitrateSpinner.getSelectedItem().toString();
                String newPath = MediaUtils.speedChangerDir + "/" + path + ".mp3";

                if (path.length() == 0) {
                    errorText.setText("* " + getResources().getString(R.string.required_field));
                    editText.requestFocus();
                } else if (new File(newPath).exists()) {
                    errorText.setText("* " + getResources().getString(R.string.file_exist_already));
                    editText.requestFocus();
                } else {
                    dialog.dismiss();
                    startExport(path, sampleRate, bitrate, toggleVal);
                }

            });
            dialog.show();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner exists only when ads were enabled, hence the null check.
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Does nothing when there is no player. Otherwise it saves playWhenReady before release so
     * initializePlayer can restore it, abandons audio focus, and clears player so the next
     * initializePlayer call builds a new one.
     */
    public final void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            audioManager.abandonAudioFocus(audioFocusListener);
            player = null;
        }
    }


    /**
     * The player == null guard means overlapping calls from onStart and onResume create only one
     * player. It requests transient audio focus, builds the player, applies the stored
     * playWhenReady, speed and pitch, and prepares a media source for song.path.
     */
    public final void initializePlayer() {
        if (player == null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
            playerView.requestFocus();
            DefaultTrackSelector.Parameters parameters = DefaultTrackSelector.Parameters.DEFAULT;
            new AtomicReference<>(parameters);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
            DefaultLoadControl defaultLoadControl = new DefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this),
                    trackSelector, defaultLoadControl);

            Player.EventListener listener = new Player.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.EventListener.super.onIsPlayingChanged(isPlaying);
                }

                @Override
                public void onSeekProcessed() {
                    Player.EventListener.super.onSeekProcessed();
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                    Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Focus is requested again whenever playback is set to run, so resuming after
                    // a focus loss asks for it anew.
                    if (playWhenReady) {
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Player.EventListener.super.onPositionDiscontinuity(reason);
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, reason);
                }
            };
            player.addListener(listener);
            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
            // Reapplies any speed and pitch chosen while no player existed.
            applyPlaybackParameters(speed, pitch);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            Uri uri;

            // From Android N on, the file is handed over through a content URI.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                uri = Uri.parse(song.path);
            else
                uri = FileProvider.getUriForFile(this, "music.f2bcutter.mp3editor.fileprovider", new File(song.path));

            // The two trailing nulls leave out the event handler and listener.
            ExtractorMediaSource audioSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
            player.prepare(audioSource);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // On SDK levels above 23 the player lives from onStart to onStop; on 23 and below it lives
        // from onResume to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player == null test also lets newer SDK levels build a player here if none exists
        // when the activity resumes.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
        if (adView != null) adView.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here only on SDK 23 and below matches where onResume creates the player on
        // those levels.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        if (adView != null) adView.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

}
