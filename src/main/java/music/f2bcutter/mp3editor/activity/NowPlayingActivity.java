/*
 * Shows the track that is playing and drives its playback controls. Title, artist, album art and
 * duration are read from the shared AppConfig playback service, and seek, previous/next, shuffle
 * and repeat actions are sent back to it. A background ProgressUpdater thread posts a UI runnable
 * about once per second that copies the service position into the circular seek bar and the
 * elapsed-time text. That loop is started by refreshPlayer and by onPlaybackChanged, and ends when
 * its running flag is cleared, either by onDestroy or by onPlaybackChanged when playback stops.
 * refreshPlayer runs at the end of onCreate and on every onPlayerUpdated call, and reads the
 * skipArtReload flag that the play/pause listener sets.
 */
package music.f2bcutter.mp3editor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.playback.ipc.AppConfig;
import app.editor.tasks.BaseActivity;
import app.editor.tasks.PlayPauseRunnable;
import app.editor.core.ads.AdHelper;
import app.callback.MenuListener;
import app.ui.library.SleepTimerDialog;

import java.util.concurrent.TimeUnit;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.view.CircleImageView;
import music.f2bcutter.mp3editor.view.CircularSeekBar;
import common.util.ImageUtils;

public class NowPlayingActivity extends BaseActivity implements View.OnClickListener {

    public CircleImageView albumArt;
    public TextView titleText;
    public TextView subtitleText;
    public TextView totalTimeText;
    public TextView currentTimeText;
    public LinearLayout playLayout;
    public ImageView prevButton;
    public FloatingActionButton playPauseButton;
    public ImageView nextButton;
    public ImageView repeatButton;
    public ImageView shuffleButton;
    public AdView adView;
    public LinearLayout topBannerLayout;
    public LinearLayout centerLayout, adLayout;
    public FrameLayout headerView;

    public RelativeLayout relativeLayout;
    /**
     * One updater lives for the whole activity and is registered in onCreate; progressThread is
     * replaced by a new Thread each time the loop is restarted.
     */
    public final NowPlayingActivity.ProgressUpdater progressUpdater = new
            NowPlayingActivity.ProgressUpdater(this);
    public Thread progressThread = new Thread(progressUpdater);
    public CircularSeekBar progressBar;

    // Set on a play/pause tap so that the next refresh does not reload the album art
    public boolean skipArtReload = false;
    /**
     * Handles taps on the floating play/pause button, which onCreate attaches only when that view
     * exists.
     */
    public final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            skipArtReload = true;
            // The refresh runs 50 ms later on the looper of the thread that handles the click. The
            // skipArtReload flag set above makes that refresh skip reloading the album art.
            new Handler().postDelayed(new PlayPauseRunnable(NowPlayingActivity.this), 50L);

        }
    };

    /**
     * Serves as both the body of the progress loop (run) and a MenuListener, whose
     * onPlaybackChanged callback starts the loop again when playback resumes.
     */
    public class ProgressUpdater implements Runnable, MenuListener {
        public final Runnable uiUpdater;
        /**
         * Volatile because it is written on the UI thread (refreshPlayer, onPlaybackChanged,
         * onDestroy) and read by the loop thread between sleeps.
         */
        public volatile boolean running;
        public final NowPlayingActivity owner;

        public ProgressUpdater(NowPlayingActivity np) {
            this.owner = np;
            // Built once and posted with runOnUiThread on every tick, so all view updates happen
            // on the UI thread and never on the loop thread.
            uiUpdater = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stays 0 when there is no service or the call throws, so the bar and the
                        // text fall back to the start.
                        long position = 0;
                        if (AppConfig.service != null) {
                            try {
                                position = AppConfig.service.position();
                            } catch (RemoteException | IllegalStateException ignored) {
                            }
                        }
                        // The position is treated as milliseconds, matching the duration that
                        // refreshPlayer passes to setMax, so the bar's progress and max share one
                        // unit.
                        int progress = (int) position;
                        owner.progressBar.setProgress(progress);
                        String timeString;
                        // Hours are shown only from one hour up. For example, 3,725,000 ms gives
                        // toHours 1, minutes 62 − 60 = 2 and seconds 3725 − 3720 = 5, so the text
                        // is "01:02:05".
                        if (TimeUnit.MILLISECONDS.toHours
                                ((long) progress) > 0) {
                            timeString = String.format("%02d:%02d:%02d",
                                    TimeUnit.MILLISECONDS.toHours(((long) progress)),
                                    TimeUnit.MILLISECONDS.toMinutes(((long) progress)) -
                                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(((long) progress))),
                                    TimeUnit.MILLISECONDS.toSeconds(((long) progress))
                                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(((long) progress)))
                            );
                        } else {
                            // Below one hour the hour term subtracts 0. For example, 125,000 ms
                            // gives minutes 2 and seconds 125 − 120 = 5, so the text is "02:05".
                            timeString = String.format(
                                    "%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(((long) progress)) -
                                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(((long) progress))),
                                    TimeUnit.MILLISECONDS.toSeconds(((long) progress))
                                            - TimeUnit.MINUTES
                                            .toSeconds(TimeUnit.MILLISECONDS
                                                    .toMinutes(((long) progress)))
                            );
                        }
                        // Any exception raised while updating the views is swallowed, so one
                        // failed tick does not stop the loop.
                        owner.currentTimeText.setText(timeString);
                    } catch(Exception ignored) {}
                }
            };
        }

        @Override
        public void onPlaylistsChanged() {

        }

        @Override
        public void onPlaybackChanged() {
            // Keeps the previous value so that a new thread is started only when playback goes
            // from stopped to playing.
            boolean wasRunning = running;
            // Restarts the loop only on a change from not playing to playing. run() is called
            // by a new thread's start(), so the loop runs in the background until running is false.
            boolean runningNow = running = AppConfig.isPlaying();
            // If playback was already running, the existing loop goes on. If playback stopped,
            // running is now false and that loop exits after its current sleep.
            if (!wasRunning && runningNow) {
                owner.progressThread = new Thread(this);
                owner.progressThread.start();
            }
        }

        @Override
        public void onRename() {

        }

        @Override
        public void run() {
            // running is set true here rather than in the constructor (and by refreshPlayer just
            // before the start). Clearing it ends the loop after the current sleep.
            for (running = true; running; ) {
                // Each tick only posts work; the one-second sleep sets the refresh rate, and an
                // interrupt is ignored, so the loop keeps going while running is true.
                NowPlayingActivity.this.runOnUiThread(uiUpdater);
                try {
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // progressUpdater implements MenuListener, so this hands it the onPlaybackChanged hook
        // that starts the progress loop again.
        registerListener(progressUpdater);

        MstudioApp.applyLanguage(this);

        setContentView(R.layout.activity_now_playing);
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {

          setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);

            // getSupportActionBar is non-null here because setSupportActionBar was just given a
            // toolbar.
            getSupportActionBar().setTitle("" + getResources().getString(R.string.now_playing));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        centerLayout = findViewById(R.id.centerRelativeLayout);
        adLayout = findViewById(R.id.NowPlayingAdLayout);
        headerView = findViewById(R.id.headerView);
        relativeLayout = findViewById(R.id.relative);
        albumArt = findViewById(R.id.album_art);
        titleText = findViewById(R.id.songTitle);
        subtitleText = findViewById(R.id.songsubTitle);
        currentTimeText = findViewById(R.id.currentplaytime);
        totalTimeText = findViewById(R.id.totaltime);
        playLayout = findViewById(R.id.playlayout);
        prevButton = findViewById(R.id.prevSong);
        playPauseButton = findViewById(R.id.playpausefloating);
        nextButton = findViewById(R.id.nextSong);
        repeatButton = findViewById(R.id.RepeateInmagView);
        shuffleButton = findViewById(R.id.shuffle);
        progressBar = findViewById(R.id.song_progress_circular);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);

        topBannerLayout = findViewById(R.id.TopbannerLayout);
        // The banner is added only when ads are enabled and createBannerAd returns a view;
        // otherwise its container keeps the visibility set in the layout.
        if (MstudioApp.shouldShowAds(this)) {
            adView = AdHelper.createBannerAd(this);

            if (adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(adView);
            }
        }

        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(playPauseClickListener);
        }
        // Repeat mode 0 shows the plain repeat icon dimmed to alpha 80, mode 1 swaps in the
        // repeat-one icon and leaves alpha as it is, and mode 2 only raises alpha to 255. onClick
        // uses the same mapping.
        if (AppConfig.getRepeatMode() == 0) {
            repeatButton.setImageDrawable(getResources().getDrawable
                    (R.drawable.ic_repeat_24dp));
            repeatButton.setAlpha(80);
        } else if (AppConfig.getRepeatMode() == 1) {
            repeatButton.setImageDrawable(getResources().getDrawable
                    (R.drawable.ic_repeat_one_24dp));
        } else if (AppConfig.getRepeatMode() == 2) {
            repeatButton.setAlpha(255);
        }
        // Only user drags seek. The per-second setProgress calls from uiUpdater arrive with
        // fromUser false, so they do not feed back into a seek.
        progressBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {

            }

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The progress is sent as the new position in the same millisecond units that
                    // the service's duration gave to setMax.
                    long newPosition = (long) progress;
                    if (AppConfig.service != null) {
                        try {
                            AppConfig.service.seek(newPosition);
                        } catch (RemoteException ignored) {
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

            }
        });

        // Sets the first icon from the current play state; refreshPlayer sets it again on every
        // update.
        if (playPauseButton != null) {
            if (AppConfig.isPlaying()) {
                playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_36dp));
            } else {
                playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_36dp));
            }
        }
        int shuffleMode = 0;
        if (AppConfig.service != null) {
            try {
                shuffleMode = AppConfig.service.getShuffleMode();
            } catch (RemoteException ignored) {
            }
        }
        // The shuffle button is drawn at full alpha when the service's getShuffleMode returns a
        // nonzero value and dimmed to 80 otherwise, including when the service is missing.
        if (shuffleMode != 0) {
            shuffleButton.setAlpha(255);
        } else {
            shuffleButton.setAlpha(80);
        }

        // Called last, once every view field is bound, because refreshPlayer writes to most of
        // them.
        refreshPlayer();
    }

    @Override
    public void onPlayerUpdated() {
        super.onPlayerUpdated();
        refreshPlayer();
    }

    /**
     * Redraws art, title, artist, duration and the play icon from the service, and makes sure the
     * progress loop is running.
     */
    public void refreshPlayer() {
        // Skips all work once the activity is finishing, so late updates do not touch views that
        // are being torn down.
        if (!isFinishing()) {
            if (!skipArtReload) {

                ImageLoader imageLoader = ImageLoader.getInstance();
                // Stays -1 when there is no service; the URI is still built from it, and the fail
                // image set below covers a load that fails.
                long albumId = -1L;
                if (AppConfig.service != null) {
                    try {
                        albumId = AppConfig.service.getAlbumId();
                    } catch (RemoteException ignored) {
                    }
                }
                String albumArtUri = ImageUtils.albumArtUri(albumId).toString();
                DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
                options.cacheInMemory(true);
                options.showImageOnFail(R.drawable.ic_empty_music2);
                // Clears the old art before loading, so the previous track's cover is not shown
                // while the new one loads.
                options.resetViewBeforeLoading(true);
                imageLoader.displayImage(albumArtUri, albumArt, options.build());
            }
            // Cleared on every refresh, so a play/pause tap suppresses only the single reload that
            // follows it.
            skipArtReload = false;

            titleText.setText(AppConfig.getSongTitle());
            String subtitle = "";
            if (AppConfig.service != null) {
                try {
                    // Falls back to an empty subtitle when there is no service or the remote call
                    // fails.
                    subtitle = AppConfig.service.getArtistName();
                } catch (RemoteException ignored) {
                    subtitle = "";
                }
            }
            subtitleText.setText(subtitle);

            long totalDuration = 0;
            long progressMax = 0;
            if (AppConfig.service != null) {
                try {
                    progressMax = AppConfig.service.duration();
                } catch (RemoteException | IllegalStateException ignored) {
                }
            }

            // The seek bar's maximum and the total-time text both come from duration. With no
            // service, both are 0 and the total reads "00:00".
            progressBar.setMax((int) progressMax);
            if (AppConfig.service != null) {
                try {
                    // Duration is read again from the service for the text; either read leaves 0
                    // if it throws.
                    totalDuration = AppConfig.service.duration();
                } catch (RemoteException | IllegalStateException ignored) {
                }
            }

            String timeString;
            // Same layout as the elapsed time. For example, 245,000 ms has no hours and gives
            // minutes 4 and seconds 245 − 240 = 5, so the text is "04:05".
            if (TimeUnit.MILLISECONDS.toHours(totalDuration) > 0) {
                timeString = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(totalDuration),
                        TimeUnit.MILLISECONDS.toMinutes(totalDuration) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalDuration)),
                        TimeUnit.MILLISECONDS.toSeconds(totalDuration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalDuration))
                );
            } else {
                timeString = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(totalDuration) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalDuration)),
                        TimeUnit.MILLISECONDS.toSeconds(totalDuration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalDuration))
                );
            }
            totalTimeText.setText(timeString);
            // Starts the loop only when none is running, so repeated refreshes share one thread.
            if (!progressUpdater.running) {
                // set here too, so a second refresh before the thread runs starts no second loop
                progressUpdater.running = true;
                progressThread = new Thread(progressUpdater);
                progressThread.start();
            }

            if (playPauseButton != null) {
                if (AppConfig.isPlaying()) {
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_36dp));
                } else {
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_36dp));
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by identity against the stored view fields.
        if (view == prevButton) {
            AppConfig.previousTrack(this, false);
        } else if (view == nextButton) {
            AppConfig.nextTrack();
        } else if (view == shuffleButton) {
            // After the toggle the mode is read back from the service, not assumed, and the alpha
            // rule is the same as in onCreate (255 when nonzero, 80 otherwise).
            AppConfig.toggleShuffle();
            int shuffleMode = 0;
            if (AppConfig.service != null) {
                try {
                    shuffleMode = AppConfig.service.getShuffleMode();
                } catch (RemoteException ignored) {
                }
            }
            if (shuffleMode != 0) {
                shuffleButton.setAlpha(255);
            } else {
                shuffleButton.setAlpha(80);
            }
        } else if (view == repeatButton) {

            // Reads the new mode after the toggle and applies the same icon and alpha mapping as
            // onCreate.
            AppConfig.toggleRepeat();
            if (AppConfig.getRepeatMode() == 0) {
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_24dp));
                repeatButton.setAlpha(80);
            } else if (AppConfig.getRepeatMode() == 1) {
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_24dp));
            } else if (AppConfig.getRepeatMode() == 2) {
                repeatButton.setAlpha(255);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_dashboard, menu);

        // Each inflated item is passed to styleMenuItem one by one.
        for (int i = 0; i < menu.size(); i++) {
            ImageUtils.styleMenuItem(menu.getItem(i), this);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress loop after its current one-second sleep; the ad view is destroyed
        // with the activity.
        progressUpdater.running = false;
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Opens the sleep timer as a dialog fragment; any exception while showing it is logged
            // and the item is still reported as handled.
            case R.id.SleepTimer:
                try {
                    new SleepTimerDialog();
                    DialogFragment sleepDialog = new SleepTimerDialog();

                    sleepDialog.show(getSupportFragmentManager().beginTransaction(), "dialog_sleeptimer");
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception", e);
                }
                return true;
            case R.id.action_share:
                // Shares a plain-text message made of the share string and a store link built from
                // this app's package name.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text)
                        + " https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));
                return true;
            case R.id.action_rate:
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.getApplication().getPackageName());
                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

                // Falls back to a general store web page when no installed app can handle the
                // app-specific link.
                try {

                    startActivity(rateAppIntent);

                } catch (ActivityNotFoundException ex) {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store?hl=en")));
                }

                return true;
            case R.id.action_feedback:

                // A SENDTO intent with a mailto URI limits the chooser to email clients, with the
                // subject filled in.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@mail.example", null));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Fmusic Feedback");
                startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"));

                return true;
            case R.id.search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ad pause and resume follow the activity lifecycle, and each call is skipped when no
        // banner was created.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
