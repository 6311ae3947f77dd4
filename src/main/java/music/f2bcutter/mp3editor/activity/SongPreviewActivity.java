/*
 * Plays one saved audio file found through the static songPath, showing its title, artist, length,
 * path and album art, and may load a native ad below it. onCreate looks the song up and stamps its
 * media store dates. It then starts a media scan, prepares a MediaPlayer synchronously, applies
 * any requested ringtone type, empties the temp directory and requests an ad. The isPlaying and
 * isPaused flags track playback and are kept in step with the player by onPlayPauseClick, onPause
 * and the completion listener. progressUpdater keeps reposting itself on the seek bar to move the
 * bar and the elapsed-time label, and onBackPressed and onDestroy both release the player and drop
 * that pending callback.
 */
package music.f2bcutter.mp3editor.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.AdLoader;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.editor.core.ads.AdHelper;
import app.editor.tasks.SongPreviewAdLoadListener;
import app.editor.tasks.SongPreviewScannerClient;
import app.media.MediaStoreHelper;
import app.media.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;
import common.util.ImageUtils;

public class SongPreviewActivity extends AppCompatActivity
{
    public  FloatingActionButton playPauseButton;
    public ImageView albumArtView;
    public TextView currentTimeView, totalTimeView;
    public MediaPlayer mediaPlayer;
    public SeekBar durationSeekBar;
    public ImageView homeButton, shareButton, galleryButton;
    public TextView rateView, sendFeedbackView, titleView, artistView, pathView;
    /**
     * Both flags are false while the track is idle, that is before the first start and after
     * completion, and the methods shown never leave both true at once.
     */
    public boolean isPlaying, isPaused;
    /**
     * Static, so it outlives any one instance; onCreate reads it for the lookup, the path label
     * and the ringtone call, and the share button reads it again when tapped.
     */
    public static String songPath;
    public Song song;
    /**
     * Holds the song's id; it is filled in onCreate.
     */
    public final long[] songIdHolder = new long[1];
    public Toolbar toolbar;
    /**
     * Read from the "saveas" extra, staying 0 when the intent has no extras or no such key; any
     * value other than 1, 2 or 3 sets no ringtone.
     */
    public int saveAsType = 0; // Save As menu type
    // Native Ad
    public UnifiedNativeAd nativeAd;


    /**
     * Copies the player's position in milliseconds into the seek bar, whose max is song.duration,
     * and into the elapsed label. It then reposts itself 1 ms later, so it keeps running until
     * removeCallbacks is called. It reads mediaPlayer without a null check, so the callers that
     * clear the player remove this callback before nulling the field.
     */
    public final Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run() {
            long currentDuration = mediaPlayer.getCurrentPosition();
            if(durationSeekBar!=null) {
                durationSeekBar.setProgress((int) currentDuration);
                // When the seek bar is null nothing is reposted, so the loop ends after this run.
                durationSeekBar.postDelayed(progressUpdater, 1);
                if(currentTimeView!=null)
                    currentTimeView.setText(MediaUtils.formatDurationHms(currentDuration));
            }
        }
    };

    /**
     * Chooses the icon from isPlaying alone, so callers change the flags before calling this.
     */
    public final void updatePlayPauseIcon()
    {
            if(isPlaying)
                playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_36dp));
            else playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_36dp));
    }

    /**
     * The first branch handles the idle state, such as the first tap or a tap after the track
     * finished. The second branch toggles between pause and resume. Each path updates the flags
     * before refreshing the icon, and starts or removes progressUpdater to match.
     */
    public void onPlayPauseClick(View view) {
        if (!isPlaying && !isPaused) {
            if (mediaPlayer != null) {
                try {
                    isPlaying = true;
                    isPaused = false;
                    mediaPlayer.start();
                    durationSeekBar.postDelayed(progressUpdater, 1);
                    updatePlayPauseIcon();
                } catch (Exception ignore) {

                }
            }
        } else {
            synchronized (this) {
                if (mediaPlayer != null) {
                    // If isPlaying is set but the player has already stopped, neither branch runs
                    // and only the icon is refreshed from the unchanged flags.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        isPaused = true;
                        isPlaying = false;
                        // Removing the updater freezes the bar and the label at the paused
                        // position until playback resumes.
                        durationSeekBar.removeCallbacks(progressUpdater);
                    } else if (isPaused) {
                        mediaPlayer.start();
                        isPlaying = true;
                        isPaused = false;
                        durationSeekBar.postDelayed(progressUpdater, 1);
                    }
                    updatePlayPauseIcon();
                }
            }
        }
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     */
    public void showNativeAd(UnifiedNativeAd nativeAd) {
        // Release the previously shown ad.
        if (this.nativeAd != null) {
            // The old ad is destroyed before
            // the field is overwritten.
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;

        // A fresh ad_unified view is inflated for every ad, and each asset view is bound by id
        // before any of them is filled.
        FrameLayout frameLayout =
                findViewById(R.id.fl_adplaceholder);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);

        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        TextView headlineView = (TextView) adView.getHeadlineView();
        // A missing headline is null, and the view is left with no text.
        headlineView.setText(nativeAd.getHeadline());

        // Stays null when the ad has no media.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // These assets may be missing, so check them before displaying.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The icon is hidden with GONE, so it gives up its space, while the other missing assets
        // use INVISIBLE and keep theirs.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Register the native ad with its view.
        adView.setNativeAd(nativeAd);

        // Replace the placeholder content with the ad view.
        frameLayout.removeAllViews();
        // The placeholder is cleared first, so only the newest ad view is ever attached.
        frameLayout.addView(adView);
    }

    /**
     * The free preview loads a native ad; SongPreviewProActivity answers false and shows none.
     */
    public boolean showsAds() {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Releases the player and opens the dashboard with CLEAR_TOP, without calling the
        // superclass. The up button in onOptionsItemSelected goes through this same path.
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
        }
        durationSeekBar.removeCallbacks(progressUpdater);
        mediaPlayer = null;
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Passing 0 for both animations makes the screen change without a transition.
        overridePendingTransition(0,0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        AdHelper.prepareAds();
        setContentView(R.layout.activity_song_preview);
        toolbar = findViewById(R.id.toolbar);
        if(toolbar!=null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        // Guards against a launch with no extras, which would otherwise fail on getInt.
        if(getIntent().getExtras() != null){
            saveAsType = getIntent().getExtras().getInt("saveas", 0);
        }

        playPauseButton = (FloatingActionButton)findViewById(R.id.playpausefloating);
        albumArtView = (ImageView)findViewById(R.id.albumArt);
        currentTimeView = (TextView)findViewById(R.id.CurrentTimeTextView);
        totalTimeView = (TextView)findViewById(R.id.TotaltimeTextview);
        durationSeekBar = (SeekBar)findViewById(R.id.SongDurationSeekBar);
        homeButton = (ImageView)findViewById(R.id.HomeImageView);
        shareButton = (ImageView)findViewById(R.id.ShareImageView);
        galleryButton = (ImageView)findViewById(R.id.ShowGalleryImageView);
        rateView = (TextView)findViewById(R.id.RateTextView);
        sendFeedbackView = (TextView)findViewById(R.id.SendFeedbackTextView);
        titleView = (TextView)findViewById(R.id.song_title);
        artistView = (TextView)findViewById(R.id.song_artist);
        pathView = (TextView)findViewById(R.id.song_path);
        song = MediaStoreHelper.getSongByPath(songPath, this);
        titleView.setText(song.title);
            // Shows the formatted length and the artist name separated by a bar with spaces around
            // it.
            artistView.setText(MediaUtils.formatDurationHms(Long.valueOf(song.duration))+"   |   "+song.artistName);
        totalTimeView.setText(""+MediaUtils.formatDurationHms(Long.valueOf(song.duration)));
        pathView.setText(songPath);
        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
        imageOptionsBuilder.showImageOnFail(R.drawable.ic_empty_music2);
        // If the album art cannot be loaded, ic_empty_music2 is shown in its place.
        ImageLoader.getInstance().displayImage(ImageUtils.albumArtUri(song.albumId).toString(), albumArtView, imageOptionsBuilder.build());
        songIdHolder[0] = song.id;
        // The seek bar's range then matches the player's positions, so the updater's values land
        // inside it.
        durationSeekBar.setMax(song.duration);
        // Refresh the file's timestamps in the media store.
        ContentValues contentValues = new ContentValues();
        // Integer division truncates to whole seconds, for example 5,500 ms stored as 5.
        long currentTimeMilis =  Calendar.getInstance().getTimeInMillis();
        // The media store keeps these dates in seconds.
        contentValues.put(MediaStore.Audio.Media.DATE_ADDED,currentTimeMilis / 1000);
        contentValues.put(MediaStore.Audio.Media.DATE_MODIFIED,currentTimeMilis / 1000);
        // Only the row whose _ID equals song.id on the external volume is updated.
        getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,contentValues,MediaStore.Audio.Media._ID+"=?",new String[]{String.valueOf(song.id)});
        // Asks the scanner to re-read the file, and reports back through a client that holds this
        // activity.
        MediaUtils.scanMediaFile(this,song.path,
                                 new SongPreviewScannerClient(this));
        if (playPauseButton != null)
            playPauseButton.setOnClickListener(this::onPlayPauseClick);
        // Starts on the play icon, since nothing is playing until the first tap.
        if(playPauseButton!=null){
            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_36dp));
        }

        // Unlike the gallery button and the back key, this jump to the dashboard keeps the default
        // transition.
        homeButton.setOnClickListener(v->{
            Intent intent  = new Intent(this,DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        rateView.setOnClickListener(v->{
            // Opens this package's store listing; if no app can handle that link, the catch opens
            // the store's home page instead.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            }catch (ActivityNotFoundException e)
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store?hl=en")));
            }
        });

        // Opens the saved files list above any copy already on the stack.
        galleryButton.setOnClickListener(v->{
            Intent intent = new Intent(this,SavedFilesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        });

        sendFeedbackView.setOnClickListener(v->{
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps and fills in the
            // subject.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","feedback@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fmusic Feedback");
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        });

        shareButton.setOnClickListener(v->{
            // Looks the song up again from songPath rather than reading the song field.
            ImageUtils.shareTrack(this,MediaStoreHelper.getSongByPath(songPath,this).id);
        });
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player; the updater's own setProgress calls
                // arrive with fromUser false, so they never loop back into seekTo.
                if (fromUser) {
                    if(mediaPlayer!=null)
                        mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // prepare() runs synchronously on the main thread; on an IOException the trace is logged
        // and the rest of onCreate still runs.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(song.path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            // Completion resets the screen to idle, so the next tap takes the first branch of
            // onPlayPauseClick and start plays the track again from the beginning.
            mediaPlayer.setOnCompletionListener(mp -> {
                durationSeekBar.removeCallbacks(progressUpdater);
                isPlaying = false;
                isPaused = false;
                currentTimeView.setText("00:00");
                durationSeekBar.setProgress(0);
                if(playPauseButton!=null){
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_36dp));
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Maps saveAsType 1, 2 and 3 to the alarm, notification and ringtone types.
        if (saveAsType == 1){
            // The song is applied by path rather than by id.
            ImageUtils.setRingtone(this, songPath, RingtoneManager.TYPE_ALARM);
        }
        else if (saveAsType == 2) {
            ImageUtils.setRingtone(this, songPath, RingtoneManager.TYPE_NOTIFICATION);
        } else if (saveAsType == 3){
            ImageUtils.setRingtone(this, songPath, RingtoneManager.TYPE_RINGTONE);
        }

        // Removes the whole temp directory if it exists, and any error is only logged.
        try {
            File directory = new File(MediaUtils.tempDir);
            if (directory.exists()) {
                MediaUtils.deleteRecursively(this, directory);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Load a native ad unless ads are disabled.
        if (showsAds() && !AdHelper.isPremium(this))
        {
            // A second gate on top of showsAds and the premium check; all three must allow ads
            // before a request is built.
            if (MstudioApp.shouldShowAds(this)) {
                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");

                // Each loaded ad is handed to showNativeAd, which swaps out and destroys the
                // previous one.
                adLoaderBuilder.forUnifiedNativeAd(this::showNativeAd);


                VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                // Video ads start muted so they do not play over the preview track.
                videoOptionsBuilder.setStartMuted(true);
                VideoOptions videoOptions = videoOptionsBuilder.build();
                NativeAdOptions.Builder nativeOptionsBuilder = new NativeAdOptions.Builder();
                nativeOptionsBuilder.setVideoOptions(videoOptions);
                NativeAdOptions nativeAdOptions = nativeOptionsBuilder.build();


                adLoaderBuilder.withNativeAdOptions(nativeAdOptions);
                // Ad load events go to a listener that holds a reference to this activity.
                adLoaderBuilder.withAdListener(new SongPreviewAdLoadListener(this));

                AdLoader adLoader = adLoaderBuilder.build();

                adLoader.loadAd(MstudioApp.createAdRequest());
            }
        }
    }

    @Override
    public void onDestroy(){
        // The superclass runs first; the player is then stopped if it is playing, released, and
        // the updater removed before the field is cleared.
        super.onDestroy();
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying())
               mediaPlayer.stop();
            mediaPlayer.release();
        }
        durationSeekBar.removeCallbacks(progressUpdater);
        mediaPlayer = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home/up item is handled here; every other item falls through to the superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pausing here sets isPaused, so the next tap takes the resume branch and playback carries
        // on from the same position.
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            isPaused = true;
            isPlaying = false;
            durationSeekBar.removeCallbacks(progressUpdater);
        }
        // The icon is refreshed whenever a player exists, even when nothing was playing.
        if(mediaPlayer != null)
            updatePlayPauseIcon();
    }

    /**
     * Nothing beyond the superclass; playback paused in onPause resumes only through a tap.
     */
    @Override
    public void onResume(){
        super.onResume();
    }
}
