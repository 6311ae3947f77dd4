/*
 * Lets the user pick a time range of a video, an output audio format, a channel mode and encoder
 * settings, then builds an extraction command and passes it to ExecuteCommandActivity. onCreate
 * reads the "videopath" and "videoduration" extras, sets the range bar to span the whole video and
 * wires the drag listener, the four nudge buttons, the format and channel selectors and the
 * extract dialog. The selected format and channel text are kept in the fields format and
 * channelMode, which startConversion reads when the dialog's save button passes its checks. A
 * preview player is built by initPlayer and torn down by releasePlayer from the lifecycle
 * callbacks; which callbacks do this depends on whether Util.SDK_INT is above 23. The
 * startAutoPlay field carries the play-when-ready state from one player instance to the next.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Dialog;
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

import app.editor.core.ads.AdHelper;
import app.editor.tasks.FileNameWatcher;
import app.media.util.AppPreferences;
import app.media.util.MediaUtils;
import app.model.Playlist;
import common.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.view.SelectRangeBar;

/**
 * Every range change, from dragging or from a nudge button, goes through updateRange, which
 * rewrites both time labels and, when a player exists, seeks it to the new start and pauses it.
 */
public class VideoToAudioActivity extends AppCompatActivity
{
    public ImageView endDownButton;
    public ImageView endUpButton;
    public TextView endPointText;
    public AudioManager audioManager;
    public String videoPath;
    /**
     * Starts as "mp3" but is overwritten in onCreate by highlightFormat with the trimmed text of
     * the selected view; it becomes the output file extension and, except for "wav" and "ogg", the
     * -acodec value.
     */
    public String format = "mp3";
    /**
     * Empty until onCreate calls highlightChannel; startConversion emits -ac 1 only when this
     * equals "Mono" exactly, and -ac 2 for any other text, including the empty string.
     */
    public String channelMode = "";
    public ImageView startDownButton;
    public ImageView startUpButton;
    public Toolbar mToolbar;
    public TextView startPointText;
    public BandwidthMeter bandwidthMeter;
    public DataSource.Factory dataSourceFactory;
    public SimpleExoPlayerView simpleExoPlayerView;
    /**
     * Value that initPlayer passes to setPlayWhenReady. It is set true in onCreate, cleared by
     * updateRange and by focus loss, and copied back from the player in releasePlayer.
     */
    public boolean startAutoPlay;
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public TextView aacValueText, mp3ValueText, wavValueText, flacValueText, adjustDurationText ;
    public TextView stereoValueText,monoValueText;
    public SelectRangeBar progressSeekBar;
    public TextView extractAudioText;
    public LinearLayout topBannerLayout;
    public AdView bannerAd;
    /**
     * Upper bound of the range bar and of the end-up nudge; range values are in the same unit that
     * the nudge buttons offset by MediaUtils.getAdjustmentDurationMillis.
     */
    public int videoDuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_audio_extractor);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // getExtras() must be non-null or this line throws; a missing "videoduration" key gives
        // Bundle's default of 0, which leaves the range bar at 0..0.
        videoPath = getIntent().getExtras().getString("videopath");
        videoDuration = getIntent().getExtras().getInt("videoduration");
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            ImageUtils.setupToolbar(this, mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("" + getResources().getString(R.string.video) + " "
                        + getResources().getString(R.string.to_audio));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }
        adjustDurationText = findViewById(R.id.AdjustMentDuartioTextView);
        mp3ValueText = findViewById(R.id.Mp3ValueTextView);
        aacValueText = findViewById(R.id.AacValueTextView);
        wavValueText = findViewById(R.id.WavValueTextView);
        flacValueText = findViewById(R.id.FlacValueTextView);
        stereoValueText = findViewById(R.id.StereoValueTextView);
        monoValueText = findViewById(R.id.MonoValueTextView);
        progressSeekBar = findViewById(R.id.AudioExtractorProgressSeekbar);
        startPointText = findViewById(R.id.VideoAudioStartPointTextview);
        startDownButton = findViewById(R.id.VideoAudioStartDownImageView);
        startUpButton = findViewById(R.id.VideoAudioStartUpImageView);
        endDownButton = findViewById(R.id.VideoAudioEndDownImageView);
        endPointText = findViewById(R.id.VideoAudioEndPointTextview);
        endUpButton = findViewById(R.id.VideoAudioEndUpImageView);

        //Audio Extractor video player
        startAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The same bandwidthMeter object, cast to TransferListener, also feeds
        // AdaptiveTrackSelection.Factory in initPlayer, so the data source and the track selector
        // share it.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener)
                bandwidthMeter);
        topBannerLayout = findViewById(R.id. TopbannerLayout);
        extractAudioText = findViewById(R.id.ExtractAudioTextView);
        // bannerAd stays null when ads are off or the helper returns null; onPause, onResume and
        // onDestroy all check for null before using it.
        if (MstudioApp.shouldShowAds(this))
        {
            bannerAd = AdHelper.createBannerAd(this);
            if (bannerAd != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(bannerAd);
            }
        }


        adjustDurationText.setText(MediaUtils.getAdjustmentDurationLabel(this));
        // Each tap reads the stored adjustment duration, stores it plus one and rebuilds the label
        // from MediaUtils; AppPreferences.getInstance(this) is called before each static accessor.
        adjustDurationText.setOnClickListener(v -> {

            AppPreferences.getInstance(this);
            int adjustmentDuration = AppPreferences.getAdjustmentDuration();
            AppPreferences.getInstance(this);
            AppPreferences.setAdjustmentDuration(adjustmentDuration + 1);
            adjustDurationText.setText(MediaUtils.getAdjustmentDurationLabel(this));

        });

        // The selection starts as the whole video, which is why the end label shows videoDuration
        // and the start label shows 0.
        progressSeekBar.setRangeValues(0, videoDuration);
        progressSeekBar.setNotifyWhileDragging(true);
        endPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(videoDuration)));
        startPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(0L)));

        // Fires while dragging because of setNotifyWhileDragging(true), so the labels and the
        // player's seek position follow the thumbs live.
        progressSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {

            updateRange(minValue, maxValue);
            progressSeekBar.setSelectedMinValue(minValue);
            progressSeekBar.setSelectedMaxValue(maxValue);
        });

        // Moves the start earlier by one adjustment step, but only while the result stays strictly
        // above 0; with start 1000 and step 1000 the new start is 0 and nothing changes, so this
        // button never sets the start to 0. NumberFormatException is an IllegalArgumentException,
        // so a value that does not parse as a long is silently ignored.
        startDownButton.setOnClickListener(v -> {
            try {
                String startTime = progressSeekBar.getSelectedMinValue().toString();
                String endTime = progressSeekBar.getSelectedMaxValue().toString();
                if (!startTime.isEmpty() && !endTime.isEmpty()) {
                    long minValue = Long.parseLong(startTime);
                    long maxValue = Long.parseLong(endTime);
                    long newStart = minValue - MediaUtils.getAdjustmentDurationMillis(this);
                    if (newStart > 0) {
                        updateRange(newStart, maxValue);
                        progressSeekBar.setSelectedMinValue(newStart);
                    }
                }
            } catch (IllegalArgumentException ignored) {

            }
        });

        // Moves the end earlier by one step while it stays strictly after the start; with start
        // 2000, end 3000 and step 1000 the new end would be 2000, which fails the check, so the
        // range never collapses to zero length.
        endDownButton.setOnClickListener(v -> {
            try {
                String startTime = progressSeekBar.getSelectedMinValue().toString();
                String endTime = progressSeekBar.getSelectedMaxValue().toString();
                if (!startTime.isEmpty() && !endTime.isEmpty()) {
                    long minValue = Long.parseLong(startTime);
                    long maxValue = Long.parseLong(endTime);
                    long newEnd = maxValue - MediaUtils.getAdjustmentDurationMillis(this);
                    if (newEnd > minValue) {
                        updateRange(minValue, newEnd);
                        progressSeekBar.setSelectedMaxValue(newEnd);
                    }
                }
            } catch (IllegalArgumentException ignored) {

            }
        });

        // Moves the start later by one step while it stays strictly before the end; with start
        // 4000, end 4500 and step 1000 the new start 5000 is rejected.
        startUpButton.setOnClickListener(v -> {
            try {
                String startTime = progressSeekBar.getSelectedMinValue().toString();
                String endTime = progressSeekBar.getSelectedMaxValue().toString();

                if (!startTime.isEmpty() && !endTime.isEmpty()) {
                    long minValue = Long.parseLong(startTime);
                    long maxValue = Long.parseLong(endTime);
                    long newStart = minValue + MediaUtils.getAdjustmentDurationMillis(this);
                    if (newStart < maxValue) {
                        updateRange(newStart, maxValue);
                        progressSeekBar.setSelectedMinValue(newStart);
                    }
                }
            } catch (IllegalArgumentException ignored) {

            }
        });

        // Moves the end later by one step only if it does not pass videoDuration; with duration
        // 10000, end 9500 and step 1000 the new end 10500 is rejected, so the end stays at 9500
        // instead of snapping to the duration.
        endUpButton.setOnClickListener(v -> {
            try {
                String startTime = progressSeekBar.getSelectedMinValue().toString();
                String endTime = progressSeekBar.getSelectedMaxValue().toString();
                if (!startTime.isEmpty() && !endTime.isEmpty()) {
                    long minValue = Long.parseLong(startTime);
                    long maxValue = Long.parseLong(endTime);

                    long newEnd = maxValue + MediaUtils.getAdjustmentDurationMillis(this);
                    if (newEnd <= videoDuration) {
                        updateRange(minValue, newEnd);
                        progressSeekBar.setSelectedMaxValue(newEnd);
                    }
                }
            } catch (IllegalArgumentException ignored) {

            }
        });


        // Sets the starting highlight and also fills channelMode and format from these views'
        // texts, so the defaults match whatever the layout shows.
        highlightChannel(stereoValueText);
        highlightFormat(mp3ValueText);

        stereoValueText.setOnClickListener(v -> highlightChannel(stereoValueText));
        monoValueText.setOnClickListener(v -> highlightChannel(monoValueText));
        mp3ValueText.setOnClickListener(v -> highlightFormat(mp3ValueText));
        wavValueText.setOnClickListener(v -> highlightFormat(wavValueText));
        aacValueText.setOnClickListener(v -> highlightFormat(aacValueText));
        flacValueText.setOnClickListener(v -> highlightFormat(flacValueText));

        //VideoToAudio click task: asks for the output name and settings
        extractAudioText.setOnClickListener(v -> {
            // The dialog is rebuilt from the layout on every tap, so the spinners and the name
            // field start fresh each time.
            final Dialog dialog = new Dialog(VideoToAudioActivity.this, R.style.MStudioDialog);
            dialog.setContentView(R.layout.mp3_merger_dialog);

            final EditText input = dialog.findViewById(R.id.filename);
            final Spinner ringtoneTypeSpinner = dialog.findViewById(R.id.ringtone_type);
            final Spinner bitrateSpinner = dialog.findViewById(R.id.BitrateSpinner);
            final Spinner sampleRatespinnerspinner = dialog.findViewById(R.id.SamplerateSpinner);
            final Button save = dialog.findViewById(R.id. save);
            final Button cancel = dialog.findViewById(R.id. cancel);
            final TextView cutNamerErrorText = dialog.findViewById(R.id.mp3CutnameError);
            // FileNameWatcher receives the error TextView and checks the name as it is typed; the
            // save handler writes to the same TextView.
            input.setText(MediaUtils.buildTimestampName("Video Audio"));
            input.addTextChangedListener(new FileNameWatcher(VideoToAudioActivity.this, cutNamerErrorText));
            ArrayList<String> toRingtoneTypeList = new ArrayList<>();
            toRingtoneTypeList.add(getResources().getString(R.string.type_music));
            toRingtoneTypeList.add(getResources().getString(R.string.type_alarm));
            toRingtoneTypeList.add(getResources().getString(R.string.type_notification));
            toRingtoneTypeList.add(getResources().getString(R.string.type_ringtone));

            ArrayList<String> toBitrateTypeList = new ArrayList<>();
            ArrayList<String> toSampleRateTypeList = new ArrayList<>();

            toSampleRateTypeList.add("8000 Hz");
            toSampleRateTypeList.add("11025 Hz");
            toSampleRateTypeList.add("12000 Hz");
            toSampleRateTypeList.add("16000 Hz");
            toSampleRateTypeList.add("22050 Hz");
            toSampleRateTypeList.add("24000 Hz");
            toSampleRateTypeList.add("32000 Hz");
            toSampleRateTypeList.add("44100 Hz");
            toSampleRateTypeList.add("48000 Hz");


            toBitrateTypeList.add("16 kbps");
            toBitrateTypeList.add("24 kbps");
            toBitrateTypeList.add("32 kbps");
            toBitrateTypeList.add("40 kbps");
            toBitrateTypeList.add("48 kbps");
            toBitrateTypeList.add("64 kbps");
            toBitrateTypeList.add("80 kbps");
            toBitrateTypeList.add("96 kbps");
            toBitrateTypeList.add("112 kbps");
            toBitrateTypeList.add("128 kbps");
            toBitrateTypeList.add("160 kbps");
            toBitrateTypeList.add("192 kbps");
            toBitrateTypeList.add("224 kbps");
            toBitrateTypeList.add("256 kbps");
            toBitrateTypeList.add("320 kbps");

            // The adapters must be set before setSelection. Index 7 of the nine sample rates is
            // "44100 Hz" and index 9 of the fifteen bitrates is "128 kbps".
            setupSpinner(sampleRatespinnerspinner, toSampleRateTypeList);
            setupSpinner(bitrateSpinner, toBitrateTypeList);
            sampleRatespinnerspinner.setSelection(7);
            bitrateSpinner.setSelection(9);
            // The four positions, music, alarm, notification and ringtone, are read as an int in
            // the save handler and end up in model.index.
            setupSpinner(ringtoneTypeSpinner, toRingtoneTypeList);

            cancel.setOnClickListener(v1 -> dialog.dismiss());
            cancel.setOnClickListener(v2 -> dialog.dismiss());
            // Saving needs a non-empty name after trimming (blank input such as "   " gives the
            // required-field error) and no existing file at the extractor directory plus name plus
            // "." plus format. On either failure the error is shown and the dialog stays open.
            save.setOnClickListener(v3 -> {
                String out = input.getText().toString().trim();
                int type = ringtoneTypeSpinner.getSelectedItemPosition();
                String sampleRate = sampleRatespinnerspinner.getSelectedItem().toString().trim();
                String bitrate = bitrateSpinner.getSelectedItem().toString().trim();
                String fileDest = MediaUtils.mp3ExtracterDir + "/" + out + "." + format;
                if (out.length() != 0)
                {
                    if (!new File(fileDest).exists()) {
                        dialog.dismiss();
                        startConversion(out, type, sampleRate, bitrate);
                    } else {
                        cutNamerErrorText.setText("* "
                                + getResources().getString(R.string.file_exist_already));
                        input.requestFocus();
                    }

                }
                else
                {
                    cutNamerErrorText.setText("* "
                            + getResources().getString(R.string.required_field));
                    input.requestFocus();
                }
            });

            dialog.show();
        });
        if (MstudioApp.shouldShowAds(this))
        {
            AdHelper.loadInterstitialAd(this);
        }
    }


    /**
     * Resets both channel views to grey with black text, then highlights t and stores its trimmed
     * text; this text is what startConversion compares against "Mono".
     */
    public final void highlightChannel(TextView t) {
        monoValueText.setBackground(getResources().getDrawable(R.drawable.color_grey_gradient));
        stereoValueText.setBackground(getResources().getDrawable(R.drawable.color_grey_gradient));
        monoValueText.setTextColor(getResources().getColor(R.color.black));
        stereoValueText.setTextColor(getResources().getColor(R.color.black));
        t.setBackground(getResources().getDrawable(R.drawable.color_accent_gradient));
        t.setTextColor(getResources().getColor(R.color.colorPrimary));
        channelMode = t.getText().toString().trim();
    }

    /**
     * Resets all four format views the same way before highlighting t; the stored text is later
     * used both as the file extension and as the codec name.
     */
    public final void highlightFormat(TextView t){
        mp3ValueText.setBackground(getResources().getDrawable(R.drawable.color_grey_gradient));
        aacValueText.setBackground(getResources().getDrawable(R.drawable.color_grey_gradient));
        wavValueText.setBackground(getResources().getDrawable(R.drawable.color_grey_gradient));
        flacValueText.setBackground(getResources().getDrawable(R.drawable.color_grey_gradient));
        mp3ValueText.setTextColor(getResources().getColor(R.color.black));
        aacValueText.setTextColor(getResources().getColor(R.color.black));
        wavValueText.setTextColor(getResources().getColor(R.color.black));
        flacValueText.setTextColor(getResources().getColor(R.color.black));
        t.setBackground(getResources().getDrawable(R.drawable.color_accent_gradient));
        t.setTextColor(getResources().getColor(R.color.colorPrimary));
        format = t.getText().toString().trim();
    }

    /**
     * Values arrive as Number and are turned into text and then into a long for the labels; the
     * player seek uses Integer.parseInt of the start. Clearing startAutoPlay means a player
     * rebuilt later by initPlayer also starts paused.
     */
    public final void updateRange(Number minValue, Number maxValue)
    {
        String minvalue1 = String.valueOf(minValue);
        String maxvalue1 = String.valueOf(maxValue);

        startPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(minvalue1)));
        endPointText.setText("" + MediaUtils.formatTimeColonHundredths(Long.valueOf(maxvalue1)));
        //seekAudio
        if(player != null) {
            player.seekTo(Integer.parseInt(minvalue1));
            player.setPlayWhenReady(false);
            startAutoPlay = false;

        }
    }

    /**
     * Shared by all three spinners in the dialog; the parameter names do not limit what it is used
     * for.
     */
    public final void setupSpinner(Spinner ringtoneTypeSpinner, ArrayList<String> toRingtoneTypeList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_default_view,
                toRingtoneTypeList);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        ringtoneTypeSpinner.setAdapter(adapter);
    }
    /**
     * Releases the preview player first, so its startAutoPlay state is saved and audio focus is
     * given up before ExecuteCommandActivity starts.
     */
    public final void startConversion(String audioName, int type, String samplerate, String bitrate) {
        releasePlayer();
        String outputFile = ImageUtils.buildFilePath(MediaUtils.mp3ExtracterDir, audioName, "." + format);
        // Turns spinner labels into option values: "128 kbps" becomes "128k" and "44100 Hz"
        // becomes "44100".
        String bitvalue = bitrate.replace(" kbps", "k");
        String samplerate1 = samplerate.replace("Hz", "").trim();
        // Start and end are read again from the range bar here, not from the labels, and go
        // through String.valueOf so that Integer.parseInt can read them.
        int start = Integer.parseInt(String.valueOf(progressSeekBar.getSelectedMinValue()));
        int end = Integer.parseInt(String.valueOf(progressSeekBar.getSelectedMaxValue()));
        // The command gives a start and a length, not an end; for start 1500 and end 6500, -ss is
        // formatTimeDotMillis(1500) and -t is formatTimeDotMillis(5000).
        int duration = end - start;

        // The codec defaults to the format text, so "mp3", "aac" or "flac" pass through unchanged;
        // only "wav" maps to pcm_s16le and "ogg" to libvorbis.
        String codec = format;
        if (format.contentEquals("wav"))
        {
            codec = "pcm_s16le";
        }
        if (format.contentEquals("ogg"))
        {
            codec = "libvorbis";
        }
        String startTime = MediaUtils.formatTimeDotMillis((long) start);
        String endTime = MediaUtils.formatTimeDotMillis((long) end);
        Command.CommandBuilder cmd = new Command.CommandBuilder();
        cmd.addFlag("-y");
        cmd.addOption("-i", videoPath);
        // These option names are not literal: each is looked up by key through
        // MstudioApp.getCommandValue and given a leading "-".
        cmd.addFlag("-" + MstudioApp.getCommandValue("newvn_tag"));
        cmd.addOption("-acodec", "" + codec);
        cmd.addOption("-ss", "" + startTime);
        cmd.addOption("-t", "" + MediaUtils.formatTimeDotMillis((long) duration));
        // Only the exact text "Mono" gives a single channel; every other channelMode value asks
        // for two.
        if (channelMode.contentEquals("Mono")) {
            cmd.addOption("-ac", "1");
        }
        else {
            cmd.addOption("-ac", "2");
        }
        if(format.contentEquals("flac")){
            cmd.addOption("-compression_level", " 8");
        }
        cmd.addOption("-" + MstudioApp.getCommandValue("samplerate_tag"), "" + samplerate1);
        cmd.addOption("-" + MstudioApp.getCommandValue("bitrate_tag"), "" + bitvalue);
        cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + audioName);
        cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
        cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Extractor");
        // The year tag comes from the device calendar when the command is built.
        cmd.addOption("-" + MstudioApp.getCommandValue("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
        cmd.setOutput(outputFile);

        Command command = cmd.build();
        // Playlist is only a carrier for the extras: id holds the clip duration, index the
        // ringtone-type position, name the output path and count the request code.
        Playlist model = new Playlist();
        model.id = (long) duration;
        model.index = type;
        model.command = command;
        model.name = outputFile;
        model.count = MstudioApp.requestCode55;
        // putExtra with an object requires Playlist to be Parcelable or Serializable; the receiver
        // reads it under the key "perform_model".
        startActivity(new Intent(this, ExecuteCommandActivity.class).putExtra("perform_model", model));
        overridePendingTransition(0, 0);
    }
    /**
     * Requests transient audio focus, builds a track selector on the shared bandwidth meter,
     * creates the player, binds it to the view, applies startAutoPlay, seeks to the selected start
     * and prepares the local file. Each call must be matched by releasePlayer, because a new call
     * replaces the player reference.
     */
    public final void initPlayer ()
    {
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.requestFocus();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(VideoToAudioActivity.this, trackSelector);
        simpleExoPlayerView.setPlayer(player);
        player.setPlayWhenReady(startAutoPlay);
        // Seeking to the range start means the preview always resumes from the selected start, not
        // from where the last player stopped.
        player.seekTo(Integer.parseInt(String.valueOf(progressSeekBar.getSelectedMinValue())));

        // Requests audio focus again whenever playback is started
        Player.EventListener eventListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.EventListener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onSeekProcessed() {
                Player.EventListener.super.onSeekProcessed();

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }
            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.EventListener.super.onPositionDiscontinuity(reason);

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.EventListener.super.onIsPlayingChanged(isPlaying);

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            // This callback runs on every playback-state change, such as buffering to ready, so
            // focus is requested again each time while playWhenReady is true.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if(playWhenReady){
                    audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }

            }
            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }
        };
        player.addListener(eventListener);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        Uri uri;
        // Below KitKat a plain file URI is used; otherwise FileProvider builds a content URI,
        // which needs a provider with this authority in the manifest whose paths cover videoPath,
        // or getUriForFile throws IllegalArgumentException.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(new File(videoPath));
        } else
            {
            uri = FileProvider.getUriForFile(this, "music.f2bcutter.mp3editor.fileprovider", new File(videoPath));
        }
        // The null handler and listener mean the media source reports no load events to this
        // activity.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);

        player.prepare(mediaSource);
    }

    /**
     * Does nothing when player is null, so repeated calls from onBackPressed, onPause and onStop
     * are harmless; setting player to null is what updateRange, the focus listener and onResume
     * check.
     */
    public final void releasePlayer ()
    {
        if (player != null)
        {
            // startAutoPlay keeps what getPlayWhenReady reports, so the next initPlayer passes the same value to
            // setPlayWhenReady.
            startAutoPlay = player.getPlayWhenReady();
            player.release();
            // Focus is abandoned with the same listener object that initPlayer used to request it.
            audioManager.abandonAudioFocus(audioFocusListener);
            player = null;
            trackSelector = null;
        }

    }
    /**
     * The player is released after super.onBackPressed; the onPause that follows then finds player
     * null.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bannerAd != null)
        {
            bannerAd.destroy();
        }
    }

    /**
     * The toolbar's up arrow reuses onBackPressed, so it takes the same release path as the back
     * button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The player is released here at any Util.SDK_INT (above 23 onStop also releases it), so the
        // new one onResume creates does not leave the old one behind.
        releasePlayer();
        if(bannerAd != null)
        {
            bannerAd.pause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onResume builds a player when Util.SDK_INT is 23 or less. In the other case it builds one only
        // if onStart did not, or if onPause released it.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initPlayer();
        }
        if(bannerAd != null)
        {
            bannerAd.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above SDK 23 the player is built here, so the onResume that follows sees a non-null
        // player and skips initPlayer.
        if (Util.SDK_INT > 23) {
            initPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause always runs before onStop and has already released the player, so this call
        // usually finds player null and does nothing.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * Handles only loss events; gains and AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK are ignored, so
     * playback does not resume by itself when focus comes back.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            // On a transient or permanent focus loss, setPlayWhenReady(false) is called. startAutoPlay is
            // cleared so the next initPlayer also passes false.
            if(i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || i == AudioManager.AUDIOFOCUS_LOSS)
            {
                if(player != null)
                {
                    player.setPlayWhenReady(false);
                    startAutoPlay = false;
                }
            }
        }
    };
}
