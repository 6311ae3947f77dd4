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

import d.f.b.a.a0;
import d.f.b.a.b0;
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
 * Preview and save screen for changing a song's loudness. The bar's upper thumb picks a percentage
 * from 50 to 200, which becomes a factor from 0.5 to 2.0.
 */
public class AudioVolumeActivity extends  AppCompatActivity {

    public k.a dataSourceFactory;
    public SimpleExoPlayerView playerView;
    public w0 player;
    public f_2 bandwidthMeter;
    public boolean playWhenReady;
    public Toolbar toolbar;
    public Song song;
    public TextView changeVolumeText;
    public TextView volumeValueText;
    public ImageView volumeResetImage,volumeDownImage,volumeUpImage;
    public LinearLayout topBannerLayout;
    public d.f.b.b.a.h_2 adView;
    public SelectRangeBar volumeRangeBar;
    public float volume = 1.0f;
    public android.media.AudioManager audioManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_audio_amplifier);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioManager = ((android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE));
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

        // Reset returns to 100, a factor of exactly 1.0, and moves the thumb to match.
        volumeResetImage.setOnClickListener(v -> {
            setVolume(100);
            volumeRangeBar.setSelectedMaxValue(100);
        });

        // Bounds 50 and 200 must match the limits in the up and down handlers, or the buttons
        // could push the thumb outside the bar.
        volumeRangeBar.setRangeValues(50,200);
        volumeRangeBar.setNotifyWhileDragging(true);
        volumeRangeBar.setSelectedMaxValue(100);
        playWhenReady=true;
        bandwidthMeter = new o();

        dataSourceFactory = new q(this, c0.E(this, "mediaPlayerSample"),(d.f.b.a.k1.c0) bandwidthMeter);

        topBannerLayout = findViewById(R.id.TopbannerLayout);
        if(MstudioApp.shouldShowAds(this)) {
            adView = AdHelper.createBannerAd(this);
            if(adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(adView);
            }
        }

        // Only the upper thumb drives the volume; the lower value is written back unchanged.
        volumeRangeBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            setVolume(maxValue);
            volumeRangeBar.setSelectedMinValue(minValue);
            volumeRangeBar.setSelectedMaxValue(maxValue);
        });

        // One click adds one percent, a factor step of 0.01, and stops at 200 (factor 2.0).
        volumeUpImage.setOnClickListener(v -> {
            String volStr=volumeRangeBar.getSelectedMaxValue().toString();
            try {
                if (!volStr.isEmpty() && !volStr.isEmpty()) {
                    long vol=Long.parseLong(volStr);
                    if (vol < 200){
                        vol++;
                        setVolume(vol);
                        volumeRangeBar.setSelectedMaxValue(vol);
                    }
                }
            } catch (IllegalArgumentException ignored) { }
        });

        // One click removes one percent and stops at 50 (factor 0.5).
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

        changeVolumeText.setOnClickListener(this::showSaveDialog);
        if (MstudioApp.shouldShowAds(this)) {AdHelper.loadInterstitialAd(this);}
    }

    /**
     * Turns a percentage into the factor used for the preview and the saved file. For example, 150
     * gives 1.5; the preview plays at 1.0 while the file is saved at 1.5.
     */
    public void setVolume(Number volumeNumber){
        // The factor is stored even when no player exists, so a save made while the player is
        // released still uses it.
        volume = Integer.parseInt(String.valueOf(volumeNumber)) / 100.0f;
        volumeValueText.setText(""+volume);
        w0 simplePlayer = player;
        if (simplePlayer != null){
            simplePlayer.o();
            // the preview player only takes 0..1, the saved file keeps the full factor
            float volume = c0.j(this.volume, 0.0f, 1.0f);
            // The renderers are only updated when the clamped value actually changed.
            if (simplePlayer.B != volume) {
                simplePlayer.B = volume;
                simplePlayer.h();
                for (d.f.b.a.a1.k renderer : simplePlayer.g) {
                    renderer.s(volume);
                }
            }
        }
    }


    /**
     * On loss or transient loss, playback pauses and playWhenReady is cleared, so a rebuilt player
     * does not start by itself. Gain and duck do nothing, so playback never resumes on its own
     * after focus returns.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                w0 simplePlayer = player;
                if (simplePlayer != null)
                {
                    simplePlayer.A0(false);
                    playWhenReady = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    };

    /**
     * Does nothing while a player exists, so onStart and onResume can both call it without
     * building a second one.
     */
    public final void startPlayer() {
        if(player == null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            playerView = findViewById(R.id.player_view);
            playerView.requestFocus();
            playerView.setUseArtwork(true);

            DefaultTrackSelector.Parameters paramater=DefaultTrackSelector.Parameters.D;
            new AtomicReference<>(paramater);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(new d.f.b.a.i1.a.d_2());
            y trackSelectors = new y();
            player = c.x.y.i0(this, new a0(this), trackSelector, trackSelectors);
            q0.a myEventListener=new q0.a() {

                @Override
                public void c() {
                    p0.h(this);
                }

                @Override
                public void A(TrackGroupArray trackGroupArray, g_2 trackSelectionArray) {
                }

                @Override
                public void r(x0 timeline, int reason) {
                    p0.j(this, timeline, reason);
                }

                @Override
                public void l0(int arg1) {
                }

                @Override
                public void h(int playbackState) {
                    p0.f(this, playbackState);
                }

                @Override
                public void f(boolean playWhenReady, int playbackState) {
                    if (playWhenReady) {
                        // Focus is requested again each time playback is set to start, since the
                        // focus listener pauses playback when focus is lost.
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);}}

                @Override
                public void D(boolean isLoading) {
                    p0.i(this, isLoading);
                }

                @Override
                public void g(boolean isLoading) {
                }

                @Override
                public void J(boolean value) {
                    p0.a(this, value);
                }

                @Override
                public void e(int playbackState) {
                    p0.d(this, playbackState); }

                @Override
                public void n(b0 arg1) {
                }

                @Override
                public void F(n0 arg1) {
                } };

            player.o();
            player.c.h.addIfAbsent(new t.a(myEventListener));
            playerView.setPlayer(player);
            // Starts or stays paused according to the state kept by releasePlayer or the focus
            // listener.
            player.A0(playWhenReady);
            Uri uri;
            // Below Android N the path is parsed directly. From N on, a FileProvider content Uri
            // is used, and its authority must match the provider declared for the app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String path = song.path;
                uri = Uri.parse(path);
            }else{
                File newFile = new File(song.path);
                uri = FileProvider.getUriForFile(this, "music.f2bcutter.mp3editor.fileprovider", newFile);
            }
            d.f.b.a.d1.f_2 extractorsFactory = new d.f.b.a.d1.f_2();
            p videoSource = new p(uri, dataSourceFactory, extractorsFactory, null, null);
            player.e(videoSource); }}

    /**
     * Asks for an output name and a save-as type. The bitrate and format controls are hidden
     * because only the volume changes.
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
        brLayout.setVisibility(View.GONE);
        frRaLabel.setVisibility(View.GONE);
        TextView mp3MgErrorTextview = dialog.findViewById(R.id.mp3CutnameError);
        title.setText(MediaUtils.buildFileName(song.title, "audio volume"));
        // The list order fixes the saved type: 0 music, 1 alarm, 2 notification, 3 ringtone.
        ArrayList<String> ringtones = new ArrayList<>();
        ringtones.add(getResources().getString(R.string.type_music));
        ringtones.add(getResources().getString(R.string.type_alarm));
        ringtones.add(getResources().getString(R.string.type_notification));
        ringtones.add(getResources().getString(R.string.type_ringtone));
        title.addTextChangedListener(new FileNameWatcher(this, mp3MgErrorTextview));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_default_view, ringtones);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        ringtoneSpinner.setAdapter(adapter);
        cancel.setOnClickListener(v1 -> dialog.dismiss());
        save.setOnClickListener(v12 -> {
            String fileName = title.getText().toString().trim();
            int type = ringtoneSpinner.getSelectedItemPosition();
            String mp3File = MediaUtils.volumeChangedDir + "/" + fileName + ".mp3";
            // An empty name or an existing output file keeps the dialog open with an error. Only a
            // new name closes it and starts the job.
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
     * Hands the ffmpeg job to ExecuteCommandActivity. For example, a factor of 1.5 gives the
     * filter "volume=1.5", and "-y" lets ffmpeg overwrite the output.
     */
    public final void runVolumeCommand(String fileName,int type) {
        String outputFile= ImageUtils.buildFilePath(MediaUtils.volumeChangedDir,fileName,".mp3");
        Command.CommandBuilder builder=new Command.CommandBuilder();
        builder.addFlag("-y");
        builder.addOption("-i", this.song.path);
        builder.addOption("-af", "volume="+volume+"");
        builder.addOption("-metadata_tag", "title=" + fileName);
        builder.setOutput(outputFile);
        Command model=builder.build();
        Playlist performModel=new Playlist();
        // ExecuteCommandActivity measures progress against this value, so it must be in the same
        // unit as the parsed "time=" position.
        performModel.id=(long)this.song.duration;
        performModel.index=type;
        performModel.command=model;
        performModel.name=outputFile;
        // 181 matches none of the title cases in ExecuteCommandActivity and is neither 88 nor 22,
        // so the run keeps the default title and opens the song preview without an action.
        performModel.count=181;
        Intent intent=new Intent(this, ExecuteCommandActivity.class);
        intent.putExtra("perform_model",performModel);
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    /**
     * playWhenReady is read from the player before release and handed back by startPlayer.
     * Clearing player makes the next startPlayer build a new one.
     */
    public final void releasePlayer() { w0 simplePlayer = player;
        if (simplePlayer != null) {playWhenReady = simplePlayer.H0();
            player.f();
            player = null; } }

    @Override
    public void onBackPressed() { f.a();
        releasePlayer(); }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { onBackPressed();
            return true; }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When c0.a_4 is above 23, the player lives from onStart to onStop. Otherwise it lives from
     * onResume to onPause.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (c0.a_4 > 23) {
            startPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player == null check also rebuilds a player released elsewhere, such as by back
        // navigation.
        if ((c0.a_4 <= 23 || player == null)) {
            startPlayer();
        }
        if (adView != null) { adView.d();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (c0.a_4 <= 23) {
            releasePlayer(); }
        if (adView != null) {adView.c(); }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (c0.a_4 > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) { adView.a();}
    }
}
