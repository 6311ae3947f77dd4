/*
 * Builds the home screen: a toolbar, an optional banner ad, one click handler per tool, and a list
 * of promotions. Most tool buttons get a listener object built with this activity. That object can
 * call back into openTrackSelector, openVideoSelector and the open* methods, which start a picker
 * tagged with a request code or open a screen directly. The playlist button first checks
 * JPmsUtl.checkSd. A chosen playlist comes back through onPlaylistSelected. The banner, if
 * created, follows the activity's pause, resume and destroy, and permission results are passed to
 * PermissionHelper.
 */
package music.f2bcutter.mp3editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import app.adapters.AdsAdapter;
import app.editor.core.ads.AdHelper;
import app.editor.tasks.DashboardBitrateClickListener;
import app.editor.tasks.DashboardConverterClickListener;
import app.editor.tasks.DashboardCutterClickListener;
import app.editor.tasks.DashboardMergerClickListener;
import app.editor.tasks.DashboardMixerClickListener;
import app.editor.tasks.DashboardMuteClickListener;
import app.editor.tasks.DashboardOmitClickListener;
import app.editor.tasks.DashboardOutputListClickListener;
import app.editor.tasks.DashboardPlaylistListener;
import app.editor.tasks.DashboardRecorderClickListener;
import app.editor.tasks.DashboardReverseClickListener;
import app.editor.tasks.DashboardSongListClickListener;
import app.editor.tasks.DashboardSpeedClickListener;
import app.editor.tasks.DashboardSplitClickListener;
import app.editor.tasks.DashboardVideoMuteClickListener;
import app.editor.tasks.DashboardVideoToAudioClickListener;
import app.editor.tasks.DashboardVolumeClickListener;
import app.model.SongRef;
import app.permission.PermissionHelper;
import app.playlist.Playlist;
import app.playlist.PlaylistDialog;

import common.util.ImageUtils;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

import unnamed.JPmsUtl;

/**
 * The home screen: one button per tool. The tool buttons go through the Dashboard*ClickListeners,
 * which open the tool only once JPmsUtl has the storage permission (the song list also the
 * microphone); the permission answer is handed to PermissionHelper. The promotion list StartupActivity
 * fetched, if one came, is shown under the buttons.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used as the support action bar.
     */
    public Toolbar toolbar;
    /**
     * Stays null when ads are off or creation returned nothing; the lifecycle methods check for
     * that.
     */
    public AdView bannerAd;
    public LinearLayout bannerLayout;
    /**
     * Shown only when StartupActivity.promotions has entries.
     */
    public RecyclerView adsRecyclerView;
    public AdsAdapter adsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_dashboard);

        toolbar = findViewById(R.id.toolbar);
        // The action bar must be set before getSupportActionBar can return it below.
        setSupportActionBar(toolbar);
        ImageUtils.setupToolbar(this, toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        }

        bannerLayout = findViewById(R.id.TopbannerLayout);
        // The ad is requested only when MstudioApp.shouldShowAds allows it; otherwise the banner
        // container keeps its layout visibility.
        if (MstudioApp.shouldShowAds(this)) {
            bannerAd = AdHelper.createBannerAd(this);
            if (bannerAd != null) {
                // The container is made visible only once an ad view exists to put in it.
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                bannerLayout.addView(bannerAd);
            }
        }

        // Each listener is given this activity so it can reach the open methods here.
        findViewById(R.id.CutterButton).setOnClickListener(new DashboardCutterClickListener(this));
        findViewById(R.id.MergerButton).setOnClickListener(new DashboardMergerClickListener(this));
        findViewById(R.id.MixerButton).setOnClickListener(new DashboardMixerClickListener(this));
        findViewById(R.id.ConverterButton).setOnClickListener(new DashboardConverterClickListener(this));
        findViewById(R.id.OutputListButton).setOnClickListener(new DashboardOutputListClickListener(this));
        findViewById(R.id.SongListButton).setOnClickListener(new DashboardSongListClickListener(this));
        findViewById(R.id.SpeedButton).setOnClickListener(new DashboardSpeedClickListener(this));
        findViewById(R.id.MuteButton).setOnClickListener(new DashboardMuteClickListener(this));
        findViewById(R.id.SplitButton).setOnClickListener(new DashboardSplitClickListener(this));
        findViewById(R.id.OmitButton).setOnClickListener(new DashboardOmitClickListener(this));
        findViewById(R.id.ReverseButton).setOnClickListener(new DashboardReverseClickListener(this));
        findViewById(R.id.VolumeButton).setOnClickListener(new DashboardVolumeClickListener(this));
        findViewById(R.id.BitrateButton).setOnClickListener(new DashboardBitrateClickListener(this));
        findViewById(R.id.RecorderButton).setOnClickListener(new DashboardRecorderClickListener(this));
        findViewById(R.id.VideoToAudioButton).setOnClickListener(new DashboardVideoToAudioClickListener(this));
        findViewById(R.id.VideoMuteButton).setOnClickListener(new DashboardVideoMuteClickListener(this));
        findViewById(R.id.PlaylistsButton).setOnClickListener(view -> {
            // When checkSd returns false, this handler shows nothing.
            if (JPmsUtl.checkSd(this)) {
                new PlaylistDialog(this, new DashboardPlaylistListener(this)).show();
            }
        });
        // Settings opens directly, without any check.
        findViewById(R.id.SettingsButton).setOnClickListener(
                view -> startActivity(new Intent(this, GeneralSettingActivity.class)));

        adsRecyclerView = findViewById(R.id.AdsRecyclerView);
        // Read from a static field on StartupActivity; null or empty leaves the list and its title
        // hidden.
        if (StartupActivity.promotions != null && !StartupActivity.promotions.isEmpty()) {
            adsAdapter = new AdsAdapter(this, StartupActivity.promotions);
            // A vertical, non-reversed list.
            adsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            adsRecyclerView.setAdapter(adsAdapter);
            adsRecyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.AdsTitleTextView).setVisibility(View.VISIBLE);
        }
    }

    /** The song picker, told which job to hand the picked song to. */
    public final void openTrackSelector(int action) {
        // The request code travels under the key "ACTION" so the picker knows which job gets the
        // chosen song.
        Intent intent = new Intent(this, TrackSelectorActivity.class);
        intent.putExtra("ACTION", action);
        startActivity(intent);
    }

    public final void openVideoSelector(int action) {
        // Same "ACTION" key as openTrackSelector, but for the video picker.
        Intent intent = new Intent(this, VideoSelectorActivity.class);
        intent.putExtra("ACTION", action);
        startActivity(intent);
    }

    public void openCutter(View view) {
        // Each tool below maps to its own MstudioApp request code; the picker receives only that
        // number.
        openTrackSelector(MstudioApp.requestCode22);
    }

    public void openMerger(View view) {
        // Merger and mixer open without a picker.
        startActivity(new Intent(this, AudioMergerActivity.class));
    }

    public void openMixer(View view) {
        startActivity(new Intent(this, AudioMixerActivity.class));
    }

    public void openConverter(View view) {
        openTrackSelector(MstudioApp.requestCode11);
    }

    public void openOutputList(View view) {
        startActivity(new Intent(this, SavedFilesActivity.class));
    }

    public void openSongList(View view) {
        startActivity(new Intent(this, MainActivity.class));
    }

    /** Speed and pitch. */
    public void openSpeed(View view) {
        // A track-picker tool, like cutter and converter.
        openTrackSelector(MstudioApp.requestCode66);
    }

    /** Mute a range. */
    public void openMute(View view) {
        openTrackSelector(MstudioApp.requestCode77);
    }

    public void openSplit(View view) {
        // Split and omit each pass their own request code.
        openTrackSelector(MstudioApp.requestCode101);
    }

    public void openOmit(View view) {
        openTrackSelector(MstudioApp.requestCode99);
    }

    public void openReverse(View view) {
        // Reverse, volume and bitrate use the same track picker with different codes.
        openTrackSelector(MstudioApp.requestCode171);
    }

    public void openVolume(View view) {
        openTrackSelector(MstudioApp.requestCode181);
    }

    public void openBitrate(View view) {
        openTrackSelector(MstudioApp.requestCode2011);
    }

    public void openRecorder(View view) {
        // The recorder opens directly, with no picker.
        startActivity(new Intent(this, AudioRecorderActivity.class));
    }

    /** Video to audio. */
    public void openVideoToAudio(View view) {
        // Video tools go through the video picker instead.
        openVideoSelector(MstudioApp.requestCode55);
    }

    /** Mute a video. */
    public void openVideoMute(View view) {
        openVideoSelector(MstudioApp.requestCode88);
    }

    /** A playlist picked in PlaylistDialog opens with its songs. */
    public void onPlaylistSelected(Playlist playlist) {
        Intent intent = new Intent(this, PlaylistDetailActivity.class);
        // Only the playlist's id and name go into the SongRef, with 0 as its third value, under
        // the key "_playlist_model".
        intent.putExtra("_playlist_model", new SongRef(playlist.id, playlist.name, 0));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this call, callbacks waiting in PermissionHelper would not hear the user's
        // answer.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        // AdView pauses with the activity.
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner with the activity.
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is destroyed after super.onDestroy, and only if one was created.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
