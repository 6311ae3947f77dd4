/*
 * Plays one finished video from a path passed in the launching intent, and offers home, share,
 * gallery, rate and feedback actions around it. onCreate reads the path, builds the bandwidth
 * meter and data source factory the player needs, wires the buttons, and stamps the file's
 * MediaStore row with the current time before handing the path to a media scan. startPlayer and
 * releasePlayer build and tear down the ExoPlayer instance from the lifecycle callbacks, and the
 * SDK 23 split decides which callbacks own it. playWhenReady carries the play state across each
 * release and rebuild, and an audio-focus listener pauses playback when focus is lost.
 */
package music.f2bcutter.mp3editor.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.ExoPlayerFactory;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.gms.ads.AdView;

import com.google.android.exoplayer2.ExoPlaybackException;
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

import common.util.ImageUtils;

import app.editor.tasks.VideoPreviewScannerClient;
import app.media.util.MediaUtils;

import app.editor.core.ads.AdHelper;

import java.io.File;
import java.util.Calendar;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

public class VideoPreviewActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public AudioManager audioManager;
    public String videoPath;

    //playerview
    public SimpleExoPlayerView playerView;
    public DataSource.Factory dataSourceFactory;
    public BandwidthMeter bandwidthMeter;
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    /**
     * Play state handed from one player instance to the next: releasePlayer saves it, startPlayer
     * applies it and the focus listener clears it. onCreate starts it false, so the first player
     * opens paused.
     */
    public boolean playWhenReady;

    public ImageView homeImageView, shareImageView, galleryImageView;
    public TextView rateTextView, sendFeedbackTextView;
    /**
     * Set from the from_preview extra. When true, back just finishes this screen and the gallery
     * button is hidden; otherwise back goes to the dashboard.
     */
    public boolean fromPreview = false;

    public LinearLayout topBannerLayout;
    public AdView bannerAd;

    /**
     * Reacts only to transient or permanent focus loss. Other changes, including regaining focus,
     * leave playback alone, so the user must press play again. Clearing playWhenReady too keeps
     * the paused state if the player is released and rebuilt.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (VideoPreviewActivity.this.player != null) {
                    VideoPreviewActivity.this.player.setPlayWhenReady(false);
                    VideoPreviewActivity.this.playWhenReady = false;
                }
            }
        }
    };

    /**
     * Builds a fresh player on every call, so each call must be paired with releasePlayer; the
     * lifecycle methods below do this. It needs bandwidthMeter, dataSourceFactory, audioManager
     * and videoPath, which onCreate sets first.
     */
    public final void startPlayer() {
        audioManager.requestAudioFocus(audioFocusListener, 3, 2);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.requestFocus();

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(VideoPreviewActivity.this, trackSelector);

        playerView.setPlayer(player);

        // Restores the saved play state before the source is prepared, so a rebuilt player resumes
        // or stays paused as the released one did.
        player.setPlayWhenReady(playWhenReady);
        Player.EventListener playerListener = new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.EventListener.super.onTimelineChanged(timeline, reason);
            }

            // Asks for focus again whenever playback is set to start, so pressing play after a
            // focus loss takes focus back. The other callbacks are empty or defer to the interface
            // defaults.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady) {
                    audioManager.requestAudioFocus(audioFocusListener, 3, 2);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.EventListener.super.onPositionDiscontinuity(reason);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.EventListener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
                Player.EventListener.super.onSeekProcessed();
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }
        };
        // registers the listener with the underlying player
        player.addListener(playerListener);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Below KitKat a plain file URI is used. From KitKat on, the file goes through the app's
        // FileProvider, and getUriForFile throws if the path is not under a root that provider
        // exposes.
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(new File(videoPath));
        } else {
            uri = FileProvider.getUriForFile(this, "music.f2bcutter.mp3editor.fileprovider", new File(videoPath));
        }
        // No event handler or listener is attached to the source itself.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        player.prepare(mediaSource);
    }

    /**
     * The state read before player.release() is what the next startPlayer reuses. Nulling player makes
     * repeated calls no-ops and lets onResume's null check create a new one.
     */
    public final void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            // Focus is given up together with the player, and the next startPlayer asks for it
            // again.
            audioManager.abandonAudioFocus(audioFocusListener);
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Releases the player first because neither branch waits for onStop; the later lifecycle
     * release then finds player null and does nothing. CLEAR_TOP returns to an existing dashboard
     * and finishes the screens above it, and the zero transitions suppress the animation.
     */
    public void onBackPressed() {
        releasePlayer();
        if (fromPreview) {
            finish();
        } else {
            Intent dashboardIntent = new Intent(VideoPreviewActivity.this, DashboardActivity.class);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dashboardIntent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MstudioApp.applyLanguage(this);
        AdHelper.prepareAds();

        setContentView(R.layout.activity_video_preview);

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // getExtras() returns null when the intent carries no extras, so callers must always pass
        // videopath. A missing from_preview defaults to false.
        videoPath = getIntent().getExtras().getString("videopath");
        fromPreview = getIntent().getExtras().getBoolean("from_preview", false);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("" + getResources().getString(R.string.app_name));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        topBannerLayout = findViewById(R.id.TopbannerLayout);
        if (MstudioApp.shouldShowAds(this)) {
            bannerAd = AdHelper.createBannerAd(this);
            if (bannerAd != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(bannerAd);
            }
        }

        homeImageView = findViewById(R.id.HomeImageView);
        shareImageView = findViewById(R.id.ShareImageView);
        galleryImageView = findViewById(R.id.ShowGalleryImageView);
        rateTextView = findViewById(R.id.RateTextView);
        sendFeedbackTextView = findViewById(R.id.SendFeedbackTextView);


        //playerView
        playWhenReady = false;
        // One meter serves two roles. It feeds adaptive track selection in startPlayer and, cast
        // to TransferListener, observes reads made through dataSourceFactory.
        bandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);

        homeImageView.setOnClickListener(view -> {
            Intent homeIntent = new Intent(VideoPreviewActivity.this, DashboardActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        });

        rateTextView.setOnClickListener(view -> {

            // If no app handles the store listing link, the store's front page is opened instead.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
            }
        });

        if (fromPreview) {
            galleryImageView.setVisibility(View.GONE);
        } else {
            galleryImageView.setVisibility(View.VISIBLE);
        }
        galleryImageView.setOnClickListener(view -> {
            // On M and above, the saved-files screen opens only once the app may write system
            // settings. Otherwise the system page for granting that permission to this package
            // opens, and the user must tap again after granting it. Below M there is no such check
            // and the screen opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(VideoPreviewActivity.this)) {
                    Intent showGalleryIntent = new Intent(VideoPreviewActivity.this, SavedFilesActivity.class);
                    showGalleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(showGalleryIntent);
                } else {
                    Intent intent2 = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent2.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                }
            } else {
                Intent showGalleryIntent = new Intent(VideoPreviewActivity.this, SavedFilesActivity.class);
                showGalleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(showGalleryIntent);
                overridePendingTransition(0, 0);
            }

        });

        sendFeedbackTextView.setOnClickListener(view -> {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "feedback@support.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fmusic Feedback");
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        });

        // From N on, the file is shared through the FileProvider content URI, and below N as a
        // file URI. Any exception, such as a path outside the provider's roots, is printed, and no
        // share sheet appears.
        shareImageView.setOnClickListener(view -> {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VideoPreviewActivity.this, "music.f2bcutter.mp3editor.fileprovider", new File(videoPath)));
                } else {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                }
                startActivity(Intent.createChooser(share, "Share"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Sets both date fields of the video's MediaStore row, matched by its _data path, to the
        // current time, so it sorts first under the selector's default date_added DESC order. If
        // no row has that path, the update changes no rows.
        ContentValues localContentValues = new ContentValues();
        long time = Calendar.getInstance().getTimeInMillis();
        localContentValues.put("date_added", time);
        localContentValues.put("date_modified", time);

        ContentResolver resolver = getContentResolver();
        resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues, "_data=?", new String[]{String.valueOf(videoPath)});

        MediaUtils.scanMediaFile(this, videoPath, new VideoPreviewScannerClient(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Player lifetime is split on Util.SDK_INT. At 23 or below it lives from onResume to onPause;
        // above 23 it lives from onStart to onStop.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // At SDK 23 or below, a player is built on every resume to match the release in onPause.
        // Above 23, onStart has normally built one already, so a new one is made only when player
        // is null; this avoids creating a second instance over the first.
        if ((Util.SDK_INT <= 23 || player == null)) {
            startPlayer();
        }
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above 23 the player is not released on pause, so it stays in place while the activity is
        // visible but not in front.
        if (Util.SDK_INT > 23) {
            startPlayer();
        }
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
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * The toolbar's up arrow runs the same release and navigation as the back button.
     */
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
