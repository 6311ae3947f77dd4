/*
 * Lets the user preview a song and choose a volume factor between 0.5 and 2.0, then hands an
 * audio-filter command for that factor to ExecuteCommandActivity. The song arrives as a parcelable
 * in the intent. The range bar and the up, down and reset buttons all funnel into setVolume, which
 * keeps the shared volume field that both the preview player and runVolumeCommand read.
 * startPlayer creates the ExoPlayer and releasePlayer tears it down: on API above 23 these are
 * paired with onStart/onStop, otherwise with onResume/onPause. playWhenReady is carried across
 * each release, so a rebuilt player keeps the last play or pause state, and audio focus is
 * requested when the player is built and abandoned on release.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.TransferListener;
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

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;
import music.f2bcutter.mp3editor.view.SelectRangeBar;
import common.util.ImageUtils;

/**
 * Fields are public and shared between the lifecycle callbacks, the click handlers and the player
 * listener; player is null whenever no preview player exists.
 */
public class AudioVolumeActivity extends  AppCompatActivity {

    public DataSource.Factory dataSourceFactory;
    public SimpleExoPlayerView playerView;
    public SimpleExoPlayer player;
    public BandwidthMeter bandwidthMeter;
    /**
     * Remembered across releases: releasePlayer copies the player's state here, startPlayer
     * applies it to the next player, and the focus listener clears it on loss.
     */
    public boolean playWhenReady;
    public Toolbar toolbar;
    public Song song;
    public TextView changeVolumeText;
    public TextView volumeValueText;
    public ImageView volumeResetImage,volumeDownImage,volumeUpImage;
    public LinearLayout topBannerLayout;
    public AdView adView;
    public SelectRangeBar volumeRangeBar;
    /**
     * Gain factor equal to the bar percent divided by 100, so 1.0 is unchanged and the bar's
     * 50..200 maps to 0.5..2.0; it is written only by setVolume.
     */
    public float volume = 1.0f;
    public android.media.AudioManager audioManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_audio_amplifier);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioManager = ((android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // song.path, song.title and song.duration are read later by startPlayer, the save dialog
        // and runVolumeCommand, so this extra must be present.
        song = getIntent().getParcelableExtra("songmodel");
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.volume));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }
        volumeResetImage = findViewById(R.id.VolumeResetImageView);
        volumeValueText = findViewById(R.id.VolumevalueTextview);
        changeVolumeText = findViewById(R.id.ChangeVolumeTextView);
        volumeDownImage = findViewById(R.id.VolumevalueDownImageView);
        volumeUpImage = findViewById(R.id.VolumevalueUpImageView);
        volumeRangeBar = findViewById(R.id.VolumeSeekbar);

        // Reset moves both the stored factor and the bar back to 100 percent, a factor of 1.0.
        volumeResetImage.setOnClickListener(v -> {
            setVolume(100);
            volumeRangeBar.setSelectedMaxValue(100);
        });

        // Only the bar's max thumb is used as the volume; these bounds match the 50 and 200 limits
        // that the up and down buttons enforce.
        volumeRangeBar.setRangeValues(50,200);
        // Dragging reports every step, so the displayed factor and the preview follow the thumb
        // live.
        volumeRangeBar.setNotifyWhileDragging(true);
        volumeRangeBar.setSelectedMaxValue(100);
        playWhenReady=true;
        bandwidthMeter = new DefaultBandwidthMeter();

        // The cast works because DefaultBandwidthMeter also implements TransferListener; this
        // factory feeds the media source built in startPlayer.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"),(TransferListener) bandwidthMeter);

        topBannerLayout = findViewById(R.id.TopbannerLayout);
        if(MstudioApp.shouldShowAds(this)) {
            adView = AdHelper.createBannerAd(this);
            if(adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(adView);
            }
        }

        // The max value becomes the volume; both thumbs are written back so the bar keeps exactly
        // the values just reported.
        volumeRangeBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            setVolume(maxValue);
            volumeRangeBar.setSelectedMinValue(minValue);
            volumeRangeBar.setSelectedMaxValue(maxValue);
        });

        // Steps one percent (0.01 of factor) per click, e.g. 150 becomes 151 and the factor 1.51;
        // at 200 the click changes nothing.
        volumeUpImage.setOnClickListener(v -> {
            String volStr=volumeRangeBar.getSelectedMaxValue().toString();
            try {
                if (!volStr.isEmpty() && !volStr.isEmpty()) {
                    // A NumberFormatException from non-integer text is an
                    // IllegalArgumentException, so the catch below swallows it and the volume
                    // stays as it was.
                    long vol=Long.parseLong(volStr);
                    if (vol < 200){
                        vol++;
                        setVolume(vol);
                        volumeRangeBar.setSelectedMaxValue(vol);
                    }
                }
            } catch (IllegalArgumentException ignored) { }
        });

        // Mirror of the up button: 51 becomes 50 (factor 0.5), and at 50 the click is ignored.
        volumeDownImage.setOnClickListener(v -> {
            String volStr=volumeRangeBar.getSelectedMaxValue().toString();
            try {
                if (!volStr.isEmpty() && !volStr.isEmpty()) {
                    long vol=Long.parseLong(volStr);
                    if (vol > 50){
                        vol--;
                        setVolume(vol);
                        volumeRangeBar.setSelectedMaxValue(vol);
                    }
                }
            } catch (IllegalArgumentException ignored) { }
        });

        // The dialog only reads the current volume when Save is pressed, through runVolumeCommand.
        changeVolumeText.setOnClickListener(this::showSaveDialog);
        // Preloads the interstitial that ExecuteCommandActivity shows, if already loaded, before
        // it starts the command.
        if (MstudioApp.shouldShowAds(this)) {AdHelper.loadInterstitialAd(this);}
    }

    /**
     * Converts a percent to a factor by parsing the number's decimal text, e.g. 150 gives 1.5f and
     * the label shows "1.5". The text must be a plain integer, as the buttons' long values are, or
     * Integer.parseInt throws. With no player yet, the factor is still stored and used by the next
     * save.
     */
    public void setVolume(Number volumeNumber){
        volume = Integer.parseInt(String.valueOf(volumeNumber)) / 100.0f;
        volumeValueText.setText(""+volume);
        SimpleExoPlayer simplePlayer = player;
        if (simplePlayer != null){
            // the preview player only takes 0..1, the saved file keeps the full factor
            simplePlayer.setVolume(this.volume);
        }
    }


    /**
     * Pauses the preview on permanent or transient focus loss and clears playWhenReady, so a
     * player rebuilt later starts paused; the gain and duck cases change nothing, so playback does
     * not resume on its own.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                SimpleExoPlayer simplePlayer = player;
                if (simplePlayer != null)
                {
                    simplePlayer.setPlayWhenReady(false);
                    playWhenReady = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    };

    /**
     * Does nothing while a player exists, so the overlapping onStart and onResume calls build at
     * most one. It requests transient focus, builds the player with default renderers, adaptive
     * track selection and default load control, attaches a listener that re-requests focus
     * whenever play is set, and prepares a source for song.path.
     */
    public final void startPlayer() {
        if(player == null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            playerView = findViewById(R.id.player_view);
            playerView.requestFocus();
            playerView.setUseArtwork(true);

            DefaultTrackSelector.Parameters paramater=DefaultTrackSelector.Parameters.DEFAULT;
            new AtomicReference<>(paramater);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
            DefaultLoadControl loadControl = new DefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this), trackSelector, loadControl);
            Player.EventListener eventListener = new Player.EventListener() {

                @Override
                public void onSeekProcessed() {
                    Player.EventListener.super.onSeekProcessed();
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, reason);
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Player.EventListener.super.onPositionDiscontinuity(reason);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Runs on every state change while play is set, so focus is requested again
                    // after the user presses play following a focus loss.
                    if (playWhenReady) {
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);}}

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.EventListener.super.onIsPlayingChanged(isPlaying);
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                    Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason); }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                } };

            player.addListener(eventListener);
            playerView.setPlayer(player);
            // Applied before prepare, so playback starts once the source is ready only if it was
            // playing at the last release (true on the first start).
            player.setPlayWhenReady(playWhenReady);
            Uri uri;
            // Before Android N a plain path is parsed into a Uri; from N on, a content URI is
            // built through FileProvider, whose authority must match the app's declared provider,
            // and getUriForFile throws IllegalArgumentException for a file outside its configured
            // paths.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String path = song.path;
                uri = Uri.parse(path);
            }else{
                File newFile = new File(song.path);
                uri = FileProvider.getUriForFile(this, "music.f2bcutter.mp3editor.fileprovider", newFile);
            }
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // The two nulls are the optional event handler and listener, so load errors surface
            // only through the player.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
            player.prepare(mediaSource); }}

    /**
     * Builds the save dialog with a file name prefilled from the song title and a type spinner
     * whose position (0 music, 1 alarm, 2 notification, 3 ringtone, in the order added) is passed
     * on as the save-as type.
     */
    public void showSaveDialog(final View v) {
        Dialog dialog = new Dialog(this, R.style.MStudioDialog);
        dialog.setContentView(R.layout.mp3_merger_dialog);
        EditText title = dialog.findViewById(R.id.filename);
        Spinner ringtoneSpinner = dialog.findViewById(R.id.ringtone_type);
        Button save = dialog.findViewById(R.id.save);
        Button cancel = dialog.findViewById(R.id.cancel);
        LinearLayout brLayout = dialog.findViewById(R.id.BitSamplerateLayout);
        TextView frRaLabel = dialog.findViewById(R.id.FormateRateLabel);
        // This flow offers no bitrate or sample-rate choice, so that row and its label are hidden.
        brLayout.setVisibility(View.GONE);
        frRaLabel.setVisibility(View.GONE);
        TextView mp3MgErrorTextview = dialog.findViewById(R.id.mp3CutnameError);
        title.setText(MediaUtils.buildFileName(song.title, "audio volume"));
        ArrayList<String> ringtones = new ArrayList<>();
        ringtones.add(getResources().getString(R.string.type_music));
        ringtones.add(getResources().getString(R.string.type_alarm));
        ringtones.add(getResources().getString(R.string.type_notification));
        ringtones.add(getResources().getString(R.string.type_ringtone));
        // Checks the typed name as the user types and writes any problem into the error view.
        title.addTextChangedListener(new FileNameWatcher(this, mp3MgErrorTextview));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_default_view, ringtones);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        ringtoneSpinner.setAdapter(adapter);
        cancel.setOnClickListener(v1 -> dialog.dismiss());
        save.setOnClickListener(v12 -> {
            // A name that is empty after trimming shows the required-field error, and a name whose
            // mp3 already exists in the volume folder shows the exists error; in both cases the
            // dialog stays open with focus on the name. Otherwise the dialog closes before the
            // command starts.
            String fileName = title.getText().toString().trim();
            int type = ringtoneSpinner.getSelectedItemPosition();
            String mp3File = MediaUtils.volumeChangedDir + "/" + fileName + ".mp3";
            if (fileName.length() != 0) {
                if (new File(mp3File).exists()) {
                    mp3MgErrorTextview.setText("* " + getResources().getString(R.string.file_exist_already));
                    title.requestFocus();
                }else {
                    dialog.dismiss();
                    runVolumeCommand(fileName,type);}
            }else{mp3MgErrorTextview.setText("* " + getResources().getString(R.string.required_field));
                title.requestFocus();}
        });
        dialog.show();
    }

    /**
     * Builds ffmpeg arguments -y (overwrite), -i with the song path, -af volume=<factor> and a
     * title metadata option; factor 1.5 gives the filter "volume=1.5". The Playlist only carries
     * data to ExecuteCommandActivity: id holds the song duration used as the progress total, index
     * the save-as type, command the arguments and name the output path scanned on success and
     * deleted on cancel.
     */
    public final void runVolumeCommand(String fileName,int type) {
        String outputFile= ImageUtils.buildFilePath(MediaUtils.volumeChangedDir,fileName,".mp3");
        Command.CommandBuilder builder=new Command.CommandBuilder();
        builder.addFlag("-y");
        builder.addOption("-i", this.song.path);
        builder.addOption("-af", "volume="+volume+"");
        // The option name itself comes from app configuration; its value sets the output's title
        // tag to the chosen file name.
        builder.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + fileName);
        builder.setOutput(outputFile);
        Command model=builder.build();
        Playlist performModel=new Playlist();
        performModel.id=(long)this.song.duration;
        performModel.index=type;
        performModel.command=model;
        performModel.name=outputFile;
        // 181 gives ExecuteCommandActivity's volume title and is neither 88 nor 22,
        // so the run opens the song preview without an action.
        performModel.count=MstudioApp.requestCode181;
        Intent intent=new Intent(this, ExecuteCommandActivity.class);
        intent.putExtra("perform_model",performModel);
        startActivity(intent);
        // Switches to the progress screen without a transition animation.
        overridePendingTransition(0,0);
    }

    /**
     * Saves the play or pause state before release so the next startPlayer restores it, gives up
     * audio focus, and nulls player so a later startPlayer builds a new one.
     */
    public final void releasePlayer() { SimpleExoPlayer simplePlayer = player;
        if (simplePlayer != null) {playWhenReady = simplePlayer.getPlayWhenReady();
            player.release();
            audioManager.abandonAudioFocus(audioFocusListener);
            player = null; } }

    /**
     * releasePlayer does nothing once the lifecycle callbacks have already released the player, so
     * this extra call after back is harmless.
     */
    @Override
    public void onBackPressed() { super.onBackPressed();
        releasePlayer(); }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { onBackPressed();
            return true; }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Above API 23 the player lives from onStart to onStop; at 23 and below it lives from onResume
     * to onPause, matching the release callbacks.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            startPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On newer APIs this also rebuilds the player in the case where none exists by the time
        // the activity resumes.
        if ((Util.SDK_INT <= 23 || player == null)) {
            startPlayer();
        }
        if (adView != null) { adView.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer(); }
        if (adView != null) {adView.pause(); }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the banner needs cleanup here; onStop or onPause has already released the player
        // before destruction.
        if (adView != null) { adView.destroy();}
    }
}
