/*
 * Lets the user choose a time range inside a video and export a copy whose audio is silenced only
 * in that range. The intent extras supply the video path and its duration in milliseconds, which
 * bounds the range bar. The selection changes by dragging or by four arrow buttons that step by
 * the stored adjustment duration, and each change updates the labels and seeks the paused preview
 * to the range start. The save dialog checks the file name, then exportMutedVideo builds an ffmpeg
 * command and hands it to ExecuteCommandActivity. The ExoPlayer preview is created and released in
 * matching lifecycle callbacks chosen by SDK level, with audio focus requested and abandoned
 * around it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.editor.core.ads.AdHelper;
import app.media.util.AppPreferences;
import app.media.util.MediaUtils;
import app.model.Playlist;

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
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.view.SelectRangeBar;
import common.util.ImageUtils;

public class VideoMuteActivity extends AppCompatActivity  {
    public Toolbar toolbar;
    public AdView bannerAdView;
    public LinearLayout topBannerLayout;

    public String videoPath;
    public TextView durationTextView;
    public String videoDuration;
    public SimpleExoPlayerView playerView;


    // Player
    public AudioManager audioManager;
    public DataSource.Factory mediaSourceFactory;
    public SimpleExoPlayer player;
    public boolean playWhenReady;
    /**
     * Pauses the preview on permanent or transient focus loss and also clears the playWhenReady
     * field, so a player rebuilt later by initPlayer starts paused too. Gaining focus or being
     * asked to duck changes nothing.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if(player !=null) {
                        player.setPlayWhenReady(false);
                        playWhenReady = false;
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        }
    };

    // CutView
    public SelectRangeBar rangeBar;
    public TextView startPointTextView;
    public TextView endPointTextView;
    /**
     * Total video length in milliseconds, parsed from the "videoduration" extra. It is the upper
     * bound of the range bar and the limit the end-up button may reach.
     */
    public long durationMs;
    public TextView removeAudioTextView;
    public ImageView startDownImageView,startUpImageView,endDownImageView,endUpImageView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_audio_remover);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Assumes the launching intent carries extras. The duration extra must be a decimal string
        // of milliseconds, or the Long.parseLong call below throws NumberFormatException and the
        // screen fails to open.
        videoPath =  getIntent().getExtras().getString("videopath");
        videoDuration = getIntent().getExtras().getString("videoduration");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this,toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(""+getResources().getString(R.string.video)+" "+getResources().getString(R.string.mute));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }


        // Widgets ev Listeners
        durationMs = Long.parseLong(videoDuration);
        durationTextView = findViewById(R.id.AdjustMentDuartioTextView);
        rangeBar = (SelectRangeBar) findViewById(R.id.RemovePointProgressSeekbar);
        startPointTextView = findViewById(R.id.RemoveStartPointTextview);
        endPointTextView = findViewById(R.id.RemoveEndPointTextview);
        removeAudioTextView = findViewById(R.id.RemoveAudioTextView);
        startDownImageView = (ImageView) findViewById(R.id.RemoveStartDownImageView);
        startUpImageView = (ImageView) findViewById(R.id.RemoveStartUpImageView);
        endDownImageView = (ImageView) findViewById(R.id.RemoveEndDownImageView);
        endUpImageView = (ImageView) findViewById(R.id.RemoveEndUpImageView);

        durationTextView.setText(MediaUtils.getAdjustmentDurationLabel(this));
        // Each tap raises the stored adjustment setting by one and redraws the label. MediaUtils
        // turns that setting into the millisecond step that the arrow buttons read on every click.
        durationTextView.setOnClickListener(view -> {
            int s= AppPreferences.getInstance(this).getAdjustmentDuration();
            s++;
            AppPreferences.getInstance(this).setAdjustmentDuration(s);
            durationTextView.setText(MediaUtils.getAdjustmentDurationLabel(this));
        });
        // True at first so the first player starts playing as soon as it is prepared.
        // releasePlayer later overwrites it with the player's own state.
        playWhenReady = true;
        // Must exist before any initPlayer call, because the track selection factory there reads
        // it. The same object is cast to TransferListener so the data source factory reports
        // transfers to it.
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);

        //Banner
        topBannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        if(MstudioApp.shouldShowAds(this)){
            bannerAdView = AdHelper.createBannerAd(this);
            if(null!=bannerAdView) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(bannerAdView);
            }

        }





        // The bar spans 0 to the full duration. The two labels below are set to those same bounds
        // so they match before the user touches anything.
        rangeBar.setRangeValues(0,durationMs);
        rangeBar.setNotifyWhileDragging(true);

        // set duration

        startPointTextView.setText(""+MediaUtils.formatTimeColonHundredths(Long.valueOf("0")));
        endPointTextView.setText(""+MediaUtils.formatTimeColonHundredths(Long.valueOf(durationMs)));


        // With notifyWhileDragging on, this fires continuously during a drag. Every call seeks and
        // pauses the player through updateRangeLabels, then writes the values back as the
        // selection.
        rangeBar.setOnRangeSeekBarChangeListener(new SelectRangeBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(SelectRangeBar multiSlider, Number minValue, Number maxValue) {
                updateRangeLabels(minValue, maxValue);
                rangeBar.setSelectedMinValue(minValue);
                rangeBar.setSelectedMaxValue(maxValue);
            }
        });
        // Moves the start later by one step only while it stays strictly before the end. For
        // example, start 1000, end 5000 and step 500 give 1500, but start 4600 with the same end
        // is refused. The Number is parsed from its string form, so a non-integer value such as
        // "1000.0" throws NumberFormatException, which the catch swallows, and the click does
        // nothing.
        startUpImageView.setOnClickListener(view -> {

            String startPoint =rangeBar.getSelectedMinValue().toString();
            String endPoint = rangeBar.getSelectedMaxValue().toString();
            try {
                if(!startPoint.isEmpty() && !endPoint.isEmpty()) {
                    long start = Long.parseLong(startPoint);
                    long end =  Long.parseLong(endPoint);
                    long start0_5 = start + MediaUtils.getAdjustmentDurationMillis(this);
                    if(start0_5<end){
                        updateRangeLabels(start0_5,end);
                        rangeBar.setSelectedMinValue(start0_5);
                    }else {
                        return;
                    }
                }else {
                    return;
                }
            }catch (IllegalArgumentException e){
                return;
            }
        });
        // Moves the start earlier by one step only if the result stays strictly above 0. With a
        // 500 ms step, start 800 becomes 300, but start 500 would reach 0 and is refused, so a
        // start of exactly 0 can only be reached by dragging.
        startDownImageView.setOnClickListener(view -> {
            String startPoint =  String.valueOf(rangeBar.getSelectedMinValue());
            String endPoint = String.valueOf(rangeBar.getSelectedMaxValue());
            try {
                if(!startPoint.isEmpty() && !endPoint.isEmpty()) {
                    long start = Long.parseLong(startPoint);
                    long end =  Long.parseLong(endPoint);
                    long start0_5 = start - MediaUtils.getAdjustmentDurationMillis(this);
                    if(start0_5>0){
                        updateRangeLabels(start0_5,end);
                        rangeBar.setSelectedMinValue(start0_5);
                    }else {
                        return;
                    }
                }else {
                    return;
                }
            }catch (IllegalArgumentException e){
                return;
            }

        });
        // Moves the end earlier by one step only while it stays strictly after the start. For
        // example, end 5000 and start 4600 with a 500 ms step is refused because 4500 is not above
        // 4600.
        endDownImageView.setOnClickListener(view -> {
            String startPoint =  rangeBar.getSelectedMinValue().toString();
            String endPoint = rangeBar.getSelectedMaxValue().toString();
            try {
                if(!startPoint.isEmpty() && !endPoint.isEmpty()) {
                    long start = Long.parseLong(startPoint);
                    long end =  Long.parseLong(endPoint);
                    long end0_5 = end -  MediaUtils.getAdjustmentDurationMillis(this);
                    if((end0_5)>start){
                        updateRangeLabels(start,end0_5);
                        rangeBar.setSelectedMaxValue(end0_5);

                    }else {
                        return;
                    }
                }else {
                    return;
                }
            }catch (IllegalArgumentException e){
                return;
            }




        });
        // Moves the end later by one step. Unlike the other buttons, this bound is inclusive, so
        // the end may land exactly on durationMs.
        endUpImageView.setOnClickListener(view -> {
            String startPoint =  rangeBar.getSelectedMinValue().toString();
            String endPoint = rangeBar.getSelectedMaxValue().toString();
            try {
                if(!startPoint.isEmpty() && !endPoint.isEmpty()) {
                    long start = Long.parseLong(startPoint);
                    long end =  Long.parseLong(endPoint);
                    long end0_5 =end +  MediaUtils.getAdjustmentDurationMillis(this);
                    if(end0_5<=durationMs){
                        updateRangeLabels(start,end0_5);
                        rangeBar.setSelectedMaxValue(end0_5);

                    }else {
                        return;
                    }
                }else {
                    return;
                }
            }catch (IllegalArgumentException e){
                return;
            }


        });

        // remove audio
        removeAudioTextView.setOnClickListener(view -> {
            String extsion;
            try {
                // Takes the text after the last dot as the output extension. If the path has no
                // dot, lastIndexOf returns -1, so the whole path is taken. The "mp4" fallback is
                // used only when the call throws, such as on a null path.
                extsion = videoPath.substring(videoPath.lastIndexOf(".") + 1);
            } catch (Exception e) {
                e.printStackTrace();
                extsion = "mp4";
            }

            // Reuses the merger dialog layout, hiding its bitrate, format and save-as sections so
            // that only the file name field and the buttons remain.
            final Dialog dialog = new Dialog(this, R.style.MStudioDialog);
            dialog.setContentView(R.layout.mp3_merger_dialog);
            EditText fileNameEditText = (EditText) dialog.findViewById(R.id.filename);
            fileNameEditText.setText(MediaUtils.buildTimestampName("Video Mute"));
            Button saveBtn = (Button) dialog.findViewById(R.id.save);
            Button cancelBtn = (Button) dialog.findViewById(R.id.cancel);
            LinearLayout bitRateLayout = (LinearLayout) dialog.findViewById(R.id.BitSamplerateLayout);
            LinearLayout mergeLayout = (LinearLayout) dialog.findViewById(R.id.SaveasLayout);
            TextView formateLabel= (TextView) dialog.findViewById(R.id.FormateRateLabel);
            bitRateLayout.setVisibility(View.GONE);
            formateLabel.setVisibility(View.GONE);
            mergeLayout.setVisibility(View.GONE);


            TextView errorTextView = (TextView) dialog.findViewById(R.id.mp3CutnameError);

            cancelBtn.setOnClickListener(view1 -> dialog.dismiss());
            cancelBtn.setOnClickListener(view1 -> dialog.dismiss());
            // An effectively final copy, needed because the save lambda captures it while extsion
            // is assigned twice.
            String finalExtsion = extsion;
            saveBtn.setOnClickListener(view12 -> {
                String filename = fileNameEditText.getText().toString().trim();
                // This path is used only for the existence check. The real output path is rebuilt
                // in exportMutedVideo through ImageUtils.buildFilePath, so both must produce the
                // same string for the check to guard the actual file.
                String outPath = MediaUtils.removeMp3Dir + "/" + filename + "." + finalExtsion;
                // An empty trimmed name or an existing file puts an error in the dialog and
                // refocuses the field without closing it. Only a new, non-empty name dismisses the
                // dialog and starts the export.
                if (filename.length() != 0) {
                    if (!new File(outPath).exists()) {
                        dialog.dismiss();
                        exportMutedVideo(filename, finalExtsion);
                    } else {
                        errorTextView.setText("* " +
                                getResources().getString(R.string.file_exist_already));
                        fileNameEditText.requestFocus();

                    }
                } else {
                    errorTextView.setText("* " + getResources().getString(R.string.required_field));
                    fileNameEditText.requestFocus();

                }
            });
            dialog.show();
        });


    }



    /**
     * Reads the current selection and converts both ends with formatSecondsMillis, because
     * ffmpeg's between(t,start,end) compares the timestamp t in seconds. -y overwrites any output
     * file. -c:v copy passes the video stream through unchanged, and the volume filter with an
     * enable expression sets the gain to 0 only while t lies inside the range, leaving audio
     * outside it as it was.
     */
    public final void exportMutedVideo(String fileName, String selectedOutput) {
        String outPath = ImageUtils.buildFilePath(MediaUtils.removeMp3Dir, fileName, "." + selectedOutput);
        String starTtime = String.valueOf(rangeBar.getSelectedMinValue());
        String endTime = String.valueOf(rangeBar.getSelectedMaxValue());

        String start = MediaUtils.formatSecondsMillis(Long.valueOf(starTtime));
        String end = MediaUtils.formatSecondsMillis(Long.valueOf(endTime));

        // ffmpeg -y -i input-file -c:v copy -af "volume=enable='between(t,start,end)':volume=0" output-file

        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.addFlag("-y");
        builder.addOption("-i", videoPath);
        builder.addOption("-c:v", "copy");
        String effectOpt = "volume=enable='between(t,"
                + start + "," + end + ")':volume=0";
        builder.addOption("-af", effectOpt);

        builder.setOutput(outPath);

        Command command = builder.build();

        // The Playlist only carries the job. id holds the duration parsed again from the extra
        // string, command holds the ffmpeg command, name holds the output path and count holds the
        // app's request code. The whole object travels to ExecuteCommandActivity as the
        // "perform_model" extra.
        Playlist playlist = new Playlist();
        playlist.id = Long.valueOf(videoDuration);
        playlist.command = command;
        playlist.name = outPath;
        playlist.count = MstudioApp.requestCode88;

        Intent i = new Intent(this, ExecuteCommandActivity.class);
        i.putExtra("perform_model", playlist);
        startActivity(i);
        // Zero resources turn off the transition animation for the new activity.
        overridePendingTransition(0, 0);

    }

    /**
     * Formats both values for the labels, then seeks to the start and pauses, so the preview shows
     * the frame where muting would begin. Integer.parseInt needs the start to be an integer string
     * that fits in an int; a larger value throws NumberFormatException. Without a player, only the
     * labels change.
     */
    public void updateRangeLabels(Number minValue, Number maxValue) {
        String minV = String.valueOf(minValue);
        String maxV = String.valueOf(maxValue);

        startPointTextView.setText(""+MediaUtils.formatTimeColonHundredths(Long.valueOf(minV)));
        endPointTextView.setText(""+MediaUtils.formatTimeColonHundredths(Long.valueOf(maxV)));

        int seekTo = Integer.parseInt(minV);
        if (null != player) {
            player.seekTo(seekTo);
            player.setPlayWhenReady(false);
            playWhenReady = false;
        }

    }



    // player code
    public final void initPlayer() {
        // Asks for transient focus before playback, so that losing it reaches audioFocusListener
        // and pauses the preview.
        audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // a. the player UI
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);

        playerView.requestFocus();

        // b. ExoPlayer
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // A new player is built on every call. It takes playWhenReady from the field, so a player
        // rebuilt after a pause or stop resumes in whatever state releasePlayer saved.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        playerView.setPlayer(player);
        player.setPlayWhenReady(playWhenReady);
        Player.EventListener eventListener = new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }
            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }


            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            // The parameter hides the field of the same name. Whenever playback is requested, such
            // as the user pressing play after a focus loss paused it, focus is requested again.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int i) {
                if (playWhenReady) {
                    audioManager.requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }

            }


        };
        player.addListener(eventListener);
        // c. Media source

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Below API 19 a plain file Uri is used; otherwise FileProvider builds a content Uri.
        // getUriForFile throws IllegalArgumentException if this authority has no matching provider
        // or the file lies outside its configured paths.
        Uri uris= Build.VERSION.SDK_INT < 19 ?  Uri.fromFile(new File(videoPath)): FileProvider.getUriForFile(this, "music.f2bcutter.mp3editor.fileprovider", new File(videoPath));
        // Passing null for the handler and listener means load errors raise no callback from this
        // source.
        ExtractorMediaSource men = new ExtractorMediaSource(uris,mediaSourceFactory, extractorsFactory,
                null, null);
        player.prepare(men);

    }

    /**
     * Saves playWhenReady so the next initPlayer restores it, then releases the player and
     * abandons focus. Because of the null check, a second call with no player does nothing, which
     * matters since back press, onPause and onStop can all reach here.
     */
    public final void releasePlayer() {
        if (null != player) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            audioManager.abandonAudioFocus(audioFocusListener);
            player = null;
            trackSelector = null;
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The release after super.onBackPressed() may repeat the one that the later pause or stop
     * callback makes, but releasePlayer's null check makes the repeat a no-op.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releasePlayer();
    }
    
    /**
     * Shared by the data source factory built in onCreate and by the adaptive track selection in
     * each initPlayer call.
     */
    public BandwidthMeter bandwidthMeter;
    public DefaultTrackSelector trackSelector;

    /**
     * Players are created and released in pairs under the same Util.SDK_INT test. Above 23 this happens
     * in onStart and onStop, otherwise in onResume and onPause.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initPlayer();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A player is also created here if none exists yet, whatever the Util.SDK_INT value.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initPlayer();

        }


        // The banner exists only when ads were enabled and AdHelper returned a view, hence the
        // null checks here, in onPause and in onDestroy.
        if (bannerAdView != null) {
            bannerAdView.resume();
        }



    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the creation in onResume for SDK 23 and below, so each player is released in the
        // callback paired with the one that created it.
        if (Util.SDK_INT <= 23) {
            releasePlayer();

        }

        if (bannerAdView != null) {
            bannerAdView.pause();
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the creation in onStart for SDK levels above 23.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroys the banner when the activity goes away. The player was already released in
        // onPause or onStop.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }


    }










}
