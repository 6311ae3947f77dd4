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

import d.f.b.a.a0;
import d.f.b.a.b0;
import d.f.b.a.d0;
import d.f.b.a.g1.p;
import d.f.b.a.i1.g_2;
import d.f.b.a.k1.f_2;
import d.f.b.a.k1.k;
import d.f.b.a.k1.o;
import d.f.b.a.k1.q;
import d.f.b.a.l1.c0;
import d.f.b.a.n0;
import d.f.b.a.p0;
import d.f.b.a.q0;
import d.f.b.a.t;
import d.f.b.a.w0;
import d.f.b.a.x0;
import d.f.b.a.y;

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
    public int sampleRate;
    public float speed = 1;
    public float pitch = 1;
    public ImageView speedDownImage;
    public ImageView speedUpImage;
    public ImageView pitchDownImage;
    public ImageView pitchUpImage;
    public SelectRangeBar pitchSeekBar;
    public SelectRangeBar speedSeekBar;
    public Toolbar toolbar;
    public w0 player;
    public boolean playWhenReady;
    public SimpleExoPlayerView playerView;
    public Song song;
    public k.a dataSourceFactory;
    public LinearLayout topBannerLayout;
    public d.f.b.b.a.h_2 adView;
    public f_2 bandwidthMeter;
    /**
     * Only focus loss is handled. playWhenReady is cleared as well, so a player rebuilt later does
     * not start on its own.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (player != null) {
                    player.A0(false);
                    playWhenReady = false;
                }
                break;
        }

    };
    public AudioManager audioManager;

    /**
     * The sampleRate parameter is the output rate picked in the dialog, as text like "24000 Hz".
     * It shadows the field, which holds the source file's rate, so the filter reads
     * this.sampleRate on purpose.
     */
    public final void startExport(String path, String sampleRate, String bitrate, int togglePosition) {
        String outputPath = ImageUtils.buildFilePath(MediaUtils.speedChangerDir, path, ".mp3");

        // Tempo is divided by pitch because the filter also scales the source sample rate by
        // pitch, and that alone changes speed along with pitch. Tempo times pitch gives back the
        // requested speed. For speed 1.5 and pitch 1.2, tempo is 1.25 and a 44100 Hz source is
        // filtered at 52920.
        float tempo = speed / pitch;
        // "44100 Hz" becomes "44100" for the sample-rate option.
        String sampleRateString = sampleRate.replace("Hz", "").trim();

        Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
        commandBuilder.addArgument("-y");
        commandBuilder.addOption("-i", song.path);
        commandBuilder.addOption("-pitch_filter",
                MstudioApp.getCommandValue("tempo_tag") + tempo + MstudioApp.getCommandValue("pitch_tag") + this.sampleRate * pitch);
        commandBuilder.addOption("-mixer_third", "mixer_fourth");
        commandBuilder.addArgument("-newvn_tag");
        commandBuilder.addOption("-samplerate_tag", sampleRateString);
        commandBuilder.addOption("-bitrate_tag", bitrate);
        commandBuilder.addOption("-metadata_tag", "title=" + path);
        commandBuilder.addOption("-metadata_tag", "album=Melodyworks");
        commandBuilder.addOption("-metadata_tag", "artist=Audio Speed Changer");
        commandBuilder.addOption("-metadata_tag", "year=" + Calendar.getInstance().get(Calendar.YEAR));
        commandBuilder.setOutput(outputPath);
        Command command = commandBuilder.build();

        Playlist obj = new Playlist();
        obj.duration = (long) song.duration;
        obj.ringtoneType = togglePosition;
        obj.command = command;
        obj.outputPath = outputPath;
        int mode = MstudioApp.requestCode66;
        // actionType, together with the command and output path, is handed to
        // ExecuteCommandActivity inside the Playlist extra.
        obj.actionType = 66;
        Intent intent = new Intent(AudioPitchshifterActivity.this, ExecuteCommandActivity.class);
        intent.putExtra("perform_model", obj);
        AudioPitchshifterActivity.this.startActivity(intent);
        AudioPitchshifterActivity.this.overridePendingTransition(
                0,
                0
        );
    }

    /**
     * The seek bar passes its value as one Number type and the step buttons pass a Long. Going
     * through String.valueOf lets both parse, so 150 becomes 1.5. A value with a fractional part
     * would throw NumberFormatException, which the step buttons catch as IllegalArgumentException.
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
        // lives in the speed and pitch fields. It is not pushed when the next player is built.
        if (player != null) {
            n0 parameters = new n0(speed, pitch, false);
            w0 currentPlayer = player;
            currentPlayer.o();
            d0 exoPlayer = currentPlayer.c;
            // New parameters are only posted when they differ from the current ones, so repeated
            // identical values from dragging send nothing.
            if (!exoPlayer.s.equals(parameters)) {
                exoPlayer.r++;
                exoPlayer.s = parameters;
                exoPlayer.f.h.b(4, parameters).sendToTarget();
                exoPlayer.l(listener -> d0.i(parameters, listener));
            }
        }
    }

    public final void populateSpinner(Spinner spinner, ArrayList<String> bitrates) {
        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<>(this, R.layout.spinner_default_view, bitrates);
        arrayAdapter2.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(arrayAdapter2);
    }

    /**
     * Same scaling as pitch: an integer percent from 50 to 200 becomes a factor from 0.5 to 2.0.
     */
    public void onSpeedChanged(Number number) {
        speed = ((float) Integer.parseInt(String.valueOf(number)) / 100);
        speedValueText.setText("" + speed);
        applyPlaybackParameters(speed, pitch);
    }

    @Override
    public void onBackPressed() {
        f.a();
        releasePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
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
        // 100 here is the neutral 1.0 factor. The bar is set after the callback so the display and
        // playback match.
        speedResetImage.setOnClickListener(view -> {
            onSpeedChanged(100);
            speedSeekBar.setSelectedMaxValue(100);

        });

        pitchResetImage.setOnClickListener(view -> {
            onPitchChanged(100);
            pitchSeekBar.setSelectedMaxValue(100);
        });
        playWhenReady = true;
        bandwidthMeter = new o();
        dataSourceFactory = new q(
                this,
                c0.E(this, "mediaPlayerSample"),
                (d.f.b.a.k1.c0) bandwidthMeter);

        topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        if (MstudioApp.shouldShowAds(this)) {
            adView = AdHelper.createBannerAd(
                    this);
            if (adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(adView);
            }
        }
        // Both bars work in integer percent, from 50 to 200, starting at 100. The step buttons
        // below use the same bounds and must be kept in step with these.
        speedSeekBar.setRangeValues(50, 200);
        speedSeekBar.setNotifyWhileDragging(true);
        speedSeekBar.setSelectedMaxValue(100);
        pitchSeekBar.setRangeValues(50, 200);
        pitchSeekBar.setNotifyWhileDragging(true);
        pitchSeekBar.setSelectedMaxValue(100);
        // Only maxValue is used as the setting. The min value is just written back to the bar.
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

        // Each tap moves one percent, which is 0.01, and stops at 200. The text is re-read from
        // the bar, so it stays in line with dragging.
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

        // Steps down one percent and stops at the lower bound of 50.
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
        // Steps speed down one percent and stops at the lower bound of 50.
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
        // Steps speed up one percent and stops at the upper bound of 200.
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
        // This fills sampleRate with the source rate for the pitch filter, reading track 0 only.
        // If the path is null or empty, or the extractor or format lookup throws, it falls back to
        // 44100. When setDataSource fails, getTrackFormat also throws and lands on the same
        // fallback.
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
        } else {
            sampleRate = 44100;
        }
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
            // Indexes point into the lists above: 5 selects "24000 Hz" and 7 selects "320k".
            // Reordering the lists changes these defaults.
            samplerateSpinner.setSelection(5);
            bitrateSpinner.setSelection(7);
            TextView errorText = (TextView) dialog.findViewById(R.id.mp3CutnameError);
            editText.setText(MediaUtils.buildFileName(song.title, "Audio Speed"));
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(getResources().getString(R.string.type_music));
            arrayList.add(getResources().getString(R.string.type_alarm));
            arrayList.add(getResources().getString(R.string.type_notification));
            arrayList.add(getResources().getString(R.string.type_ringtone));
            populateSpinner(ringtoneTypeSpinner, arrayList);
            editText.addTextChangedListener(new FileNameWatcher(this, errorText));
            button2.setOnClickListener(cancelView -> dialog.dismiss());
            button.setOnClickListener(saveView -> {
                String path = editText.getText().toString().trim();
                int toggleVal = ringtoneTypeSpinner.getSelectedItemPosition();
                String sampleRate = samplerateSpinner.getSelectedItem().toString();
                String bitrate = bitrateSpinner.getSelectedItem().toString();
                String newPath = MediaUtils.speedChangerDir + "/" + path + ".mp3";

                // An empty name or an existing target file keeps the dialog open with an error.
                // Export only starts once both checks pass.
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
        // adView is null when ads are off or the banner could not be created.
        if (adView != null) {
            adView.a();
        }
    }

    /**
     * playWhenReady is read back before release, so the next initializePlayer starts the new
     * player with the same value through A0.
     */
    public final void releasePlayer() {
        if (player != null) {
            playWhenReady = player.H0();
            player.f();
            player = null;
        }
    }


    public final void initializePlayer() {
        // Building is skipped when a player already exists, so the repeated calls from onStart and
        // onResume are harmless.
        if (player == null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
            playerView.requestFocus();
            DefaultTrackSelector.Parameters parameters = DefaultTrackSelector.Parameters.D;
            new AtomicReference<>(parameters);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(new d.f.b.a.i1.a.d_2());
            y defaultLoadControl = new y();
            player = c.x.y.i0(this, new a0(this),
                    trackSelector, defaultLoadControl);

            q0.a listener = new q0.a() {
                @Override
                public void A(TrackGroupArray trackGroups, g_2 trackSelections) {

                }

                @Override
                public void D(boolean isLoading) {
                    p0.i(this, isLoading);
                }

                @Override
                public void F(n0 parameters) {

                }

                @Override
                public void J(boolean shuffleModeEnabled) {
                    p0.a(this, shuffleModeEnabled);
                }

                @Override
                public void c() {
                    p0.h(this);
                }

                @Override
                public void e(int error) {
                    p0.d(this, error);
                }

                // Focus is requested again each time playback is set to start, since the focus
                // listener may have given it up.
                @Override
                public void f(boolean playWhenReady, int playbackState) {
                    if (playWhenReady) {
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }

                }

                @Override
                public void g(boolean isLoading) {

                }

                @Override
                public void h(int repeatMode) {
                    p0.f(this, repeatMode);
                }

                @Override
                public void l0(int reason) {

                }

                @Override
                public void n(b0 error) {

                }

                @Override
                public void r(x0 timeline, int manifest) {
                    p0.j(this, timeline, manifest);
                }
            };
            // The listener only re-requests audio focus when playback is set to start. The other
            // callbacks are empty or forward to p0.
            player.o();
            player.c.h.addIfAbsent(new t.a(listener));
            playerView.setPlayer(player);
            player.A0(playWhenReady);
            d.f.b.a.d1.f_2 extractorsFactory = new d.f.b.a.d1.f_2();
            Uri uri;

            // From Android N on, the file is handed over through a content URI.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                uri = Uri.parse(song.path);
            else
                uri = FileProvider.getUriForFile(this, "music.f2bcutter.mp3editor.fileprovider", new File(song.path));

            p audioSource = new p(uri, dataSourceFactory, extractorsFactory, null, null);
            player.e(audioSource);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The player lifecycle is paired by c0.a_4. Above 23 the player is built in onStart and
        // released in onStop. Otherwise it is built in onResume and released in onPause. Changing
        // one side without its partner leaves a player unreleased or missing.
        if (c0.a_4 > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player == null check also rebuilds the player here in the onStart branch, if it was
        // released without a following onStart. initializePlayer itself returns early when a
        // player exists, so this never builds a second one.
        if (c0.a_4 <= 23 || player == null) {
            initializePlayer();
        }
        if (adView != null) adView.d();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (c0.a_4 <= 23) {
            releasePlayer();
        }
        if (adView != null) adView.c();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (c0.a_4 > 23) {
            releasePlayer();
        }
    }

}
