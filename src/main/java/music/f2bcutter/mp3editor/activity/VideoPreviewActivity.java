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
import c.x.y;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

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

import common.util.ImageUtils;

import app.editor.tasks.VideoPreviewScannerClient;
import app.media.util.MediaUtils;

import app.editor.core.ads.AdHelper;

import java.io.File;
import java.util.Calendar;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

/**
 * Full-screen preview of one saved video file. It expects the "videopath" extra and an optional
 * "from_preview" flag. It plays the file, offers share, home, gallery, rate and feedback actions,
 * and bumps the file's MediaStore dates on creation.
 */
public class VideoPreviewActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public AudioManager audioManager;
    public String videoPath;

    //playerview
    public SimpleExoPlayerView playerView;
    public k.a dataSourceFactory;
    public f_2 bandwidthMeter;
    public w0 player;
    public DefaultTrackSelector trackSelector;
    public boolean playWhenReady;

    public ImageView homeImageView, shareImageView, galleryImageView;
    public TextView rateTextView, sendFeedbackTextView;
    public boolean fromPreview = false;

    public LinearLayout topBannerLayout;
    public d.f.b.b.a.h_2 bannerAd;

    /**
     * Both transient and permanent focus loss clear playWhenReady. The next startPlayer then
     * passes false and playback does not resume by itself when the activity returns.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (VideoPreviewActivity.this.player != null) {
                    VideoPreviewActivity.this.player.A0(false);
                    VideoPreviewActivity.this.playWhenReady = false;
                }
            }
        }
    };

    /**
     * Builds a fresh player each time it runs. Callers pair it with releasePlayer so that only one
     * instance exists at a time.
     */
    public final void startPlayer() {
        audioManager.requestAudioFocus(audioFocusListener, 3, 2);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.requestFocus();

        d.f.b.a.i1.a.d_2 trackSelectionFactory = new d.f.b.a.i1.a.d_2(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = y.j0(VideoPreviewActivity.this, trackSelector);

        playerView.setPlayer(player);

        // playWhenReady is false on first launch and otherwise holds whatever releasePlayer saved,
        // so playback state carries across a pause or stop.
        player.A0(playWhenReady);
        q0.a playerListener = new q0.a() {
            @Override
            public void A(TrackGroupArray trackGroups, g_2 trackSelections) {
            }

            @Override
            public void n(b0 playbackParameters) {
            }

            @Override
            public void r(x0 timeline, int reason) {
                p0.j(this, timeline, reason);
            }

            // The focus listener gives up playback on loss, so focus is requested again whenever
            // this callback reports playWhenReady as true.
            @Override
            public void f(boolean playWhenReady, int playbackState) {
                if (playWhenReady) {
                    audioManager.requestAudioFocus(audioFocusListener, 3, 2);
                }
            }

            @Override
            public void h(int repeatMode) {
                p0.f(this, repeatMode);
            }

            @Override
            public void J(boolean shuffleModeEnabled) {
                p0.a(this, shuffleModeEnabled);
            }

            @Override
            public void g(boolean isLoading) {
            }

            @Override
            public void e(int state) {
                p0.d(this, state);
            }

            @Override
            public void F(n0 error) {
            }

            @Override
            public void c() {
                p0.h(this);
            }

            @Override
            public void l0(int reason) {
            }

            @Override
            public void D(boolean isActive) {
                p0.i(this, isActive);
            }
        };
        // registers the listener with the underlying player
        player.o();
        player.c.h.addIfAbsent(new t.a(playerListener));

        d.f.b.a.d1.f_2 extractorsFactory = new d.f.b.a.d1.f_2();
        Uri uri;
        // Below KITKAT a plain file URI is used. Otherwise the authority must match the
        // FileProvider declared for this package, and a path outside its configured roots makes
        // getUriForFile throw.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(new File(videoPath));
        } else {
            uri = FileProvider.getUriForFile(this, "music.f2bcutter.mp3editor.fileprovider", new File(videoPath));
        }
        p audioSource = new p(uri, dataSourceFactory, extractorsFactory, null, null);
        player.e(audioSource);
    }

    /**
     * The state read before player.f() is what the next startPlayer reuses. Nulling player makes
     * repeated calls no-ops and lets onResume's null check create a new one.
     */
    public final void releasePlayer() {
        if (player != null) {
            playWhenReady = player.H0();
            player.f();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Playback is released first so audio stops before navigating away. A screen opened from a
     * preview just returns to its caller; otherwise the dashboard is brought back with CLEAR_TOP
     * and no transition animation.
     */
    public void onBackPressed() {
        releasePlayer();
        if (fromPreview) {
            finish();
        } else {
            Intent a2o = new Intent(VideoPreviewActivity.this, DashboardActivity.class);
            a2o.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(a2o);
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
        // getExtras() is dereferenced directly, so the launching intent must carry extras
        // including "videopath".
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
        bandwidthMeter = new o();
        dataSourceFactory = new q(this, c0.E(this, "mediaPlayerSample"), (d.f.b.a.k1.c0) bandwidthMeter);

        homeImageView.setOnClickListener(view -> {
            Intent homeIntent = new Intent(VideoPreviewActivity.this, DashboardActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        });

        rateTextView.setOnClickListener(view -> {

            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
            }
        });

        if (fromPreview) {
            // From a preview the gallery button is hidden, though its listener is still attached
            // below.
            galleryImageView.setVisibility(View.GONE);
        } else {
            galleryImageView.setVisibility(View.VISIBLE);
        }
        galleryImageView.setOnClickListener(view -> {
            // From M onward the gallery opens only once this app may write system settings;
            // otherwise the system settings screen for this package is shown instead.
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

        shareImageView.setOnClickListener(view -> {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");

                // Below N a file URI is shared; from N it goes through the same FileProvider
                // authority. Any failure, including a path the provider rejects, is only logged.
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

        // Both dates are set to now on the MediaStore row whose _data equals this path, so the
        // file sorts first under "date_added DESC". If no row matches yet, nothing changes here
        // and the scan below indexes the file.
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
        // Player lifetime is split on c0.a_4. At 23 or below it lives from onResume to onPause;
        // above 23 it lives from onStart to onStop.
        if (c0.a_4 <= 23) {
            releasePlayer();
        }
        if (bannerAd != null) {
            bannerAd.c();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above 23 onStart has already built the player, so the null check only starts one when
        // none exists and avoids a second instance.
        if ((c0.a_4 <= 23 || player == null)) {
            startPlayer();
        }
        if (bannerAd != null) {
            bannerAd.d();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (c0.a_4 > 23) {
            startPlayer();
        }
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
        if (bannerAd != null) {
            bannerAd.a();
        }
    }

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
