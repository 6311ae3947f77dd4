/*
 * Loads one audio file, draws its waveform with a start and an end marker, and lets the user
 * choose a range by dragging markers, pressing arrow keys, tapping or flinging, while a
 * MediaPlayer plays parts of it; the chosen cut is then saved and registered in the media store.
 * onCreate reads the "filepath" extra, builds the views and starts the seek-test and load threads;
 * finishOpeningSoundFile then sets up the default selection. mStartPos, mEndPos, mOffset and
 * mMaxPos are waveform pixels at the current zoom, and updateDisplay copies them into the waveform
 * view and marker layout. updateDisplay is driven by the 100 ms timer, by waveformDraw and by the
 * touch and key handlers. The public fields are the state shared with the helper threads and
 * handlers that receive this activity.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.google.android.gms.ads.AdView;

import app.playback.ipc.AppConfig;
import app.editor.tasks.BaseActivity;
import app.editor.tasks.RingtoneLoadThread;
import app.editor.tasks.RingtoneNameHandler;
import app.editor.tasks.RingtoneSeekTestThread;
import app.editor.core.ads.AdHelper;
import app.dialog.SaveRingtoneDialog;
import app.callback.MenuListener;
import app.media.MediaStoreHelper;
import app.model.Playlist;
import app.audio.SoundFile;
import app.media.util.MediaUtils;

import java.io.File;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;
import music.f2bcutter.mp3editor.view.AudioWaveformView;
import music.f2bcutter.mp3editor.view.MarkerView;

public class RingtoneMakerActivity extends BaseActivity implements
    MarkerView.MarkerListener, AudioWaveformView.WaveformListener, MenuListener {

    /**
     * Time in getTimeMillis units of the last progress dialog update; the load listener updates
     * the bar only when more than 100 ms have passed since this.
     */
    public long mLoadingLastUpdateTime;
    /**
     * Returned by the load progress listener on each call; cleared when the progress dialog is
     * cancelled and at the start of onDestroy.
     */
    public boolean mLoadingKeepGoing;
    /**
     * Set true only by cancelling the loading progress dialog.
     */
    public boolean mLoadingCancelled;
    public AlertDialog mAlertDialog;
    public SoundFile mSoundFile;
    public File mFile;
    public String f_filePath;
    public String f_artist;
    public String mAlbum;
    /**
     * Save kind 0 to 3: registerSavedAudio maps 0, 1, 2 and 3 to the music, alarm, notification
     * and ringtone flags and copies the value into the "saveas" extra.
     */
    public int f_saveType;
    public AudioWaveformView mWaveformView;
    public MarkerView mStartMarker;
    public MarkerView mEndMarker;
    public TextView mStartText;
    public TextView mEndText;
    public TextView mSongNameText;
    public TextView mTotalText;
    public TextView mInfo;
    public String mLoadErrorText;
    public ImageButton mZoomInButton;
    public ImageButton mZoomOutButton;
    public FloatingActionButton mPlayPauseFloationgActionButton;
    public ImageView mRewindButton;
    public ImageView mFastForwardButton;
    public boolean mAutoScroll;
    public int mWidth;
    /**
     * Last waveform pixel at the current zoom; upper bound for markers, offset and the offset
     * goal. Zero until a sound file is attached.
     */
    public int mMaxPos;
    /**
     * Selection bounds in waveform pixels; the marker touch and key handlers keep start at or
     * below end.
     */
    public int mStartPos;
    public int mEndPos;
    /**
     * Mirror the markers' alpha so updateDisplay changes visibility only when it flips.
     */
    public boolean mStartVisibleMarker;
    public boolean mEndVisibleMarker;
    /**
     * Last positions written to the time labels; -1 matches no position, so the next timer tick
     * rewrites both labels.
     */
    public int mLastDisplayedStartPos;
    public int mLastDisplayedEndPos;
    /**
     * Waveform pixel at the view's left edge; updateDisplay moves it toward mOffsetGoal a step per
     * call unless a fling or drag is running.
     */
    public int mOffset;
    public int mOffsetGoal;
    /**
     * Signed scroll speed added to mOffset in steps of a thirtieth per updateDisplay call,
     * decaying by 80 each call until it reaches zero.
     */
    public int mFlingVelocity;
    /**
     * Bounds of the current play range in milliseconds, set by togglePlayback; rewind,
     * fast-forward, taps and updateDisplay keep playback inside them.
     */
    public int mPlayStartMsec;
    public int mPlayEndMsec;
    /**
     * Runs the timer runnable and the delayed display updates on the thread that created it in
     * onCreate.
     */
    public Handler mHandler;
    public boolean mIsPlaying;
    public boolean mCanSeekAccurately;
    public MediaPlayer mPlayer;
    /**
     * While true, updateDisplay leaves the offset alone and setOffsetGoalNoUpdate ignores new
     * goals, so the finger alone decides the position.
     */
    public boolean mTouchDragging;
    /**
     * x where the current touch began: screen x for a marker touch, view x for a waveform touch;
     * waveformTouchEnd also reads it as the tap position.
     */
    public float mTouchStart;
    public int mTouchInitialOffset;
    public int mTouchInitialStartPos;
    public int mTouchInitialEndPos;
    // An arrow key is held on a marker; the view then stays where the keys put it.
    public boolean mKeyDown;
    /**
     * Start time of the last waveform touch; waveformTouchEnd treats a touch shorter than 300 ms
     * as a tap.
     */
    public long mWaveformLastTouchTime;
    public float mDensity;
    /**
     * Marker placement constants in pixels, computed from dp values times mDensity in initViews.
     */
    public int mMarkerLeftInset;
    public int mMarkerRightInset;
    public int mMarkerTopOffset;
    public int mMarkerBottomOffset;
    /**
     * Worker threads that onDestroy waits for before releasing the player.
     */
    public Thread mLoadingThread;
    public Thread mSaveSoundFileThread;
    public String f_songTitle;
    public LinearLayout mTopBannerLayout;
    public Toolbar mToolbar;
    public ProgressDialog mProgressDialog;
    public AudioManager mAudioManager;
    public AdView mBannerAdView;
    public TextView mAudioText;
    public CheckBox mFadeInFadeOutCheckBox;

    /**
     * Refreshes the time labels and, while playing, the playhead; onCreate posts it first and it
     * reposts itself, so it runs about every 100 ms until onDestroy removes it.
     */
    public final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Only refresh the time labels when the value changed.
            if (mStartPos != mLastDisplayedStartPos &&
                !mStartText.hasFocus()) {
                mStartText.setText(formatTimeAt(RingtoneMakerActivity.this, mStartPos));
                mLastDisplayedStartPos = mStartPos;

            }

            if (mEndPos != mLastDisplayedEndPos &&
                !mEndText.hasFocus()) {
                mEndText.setText(formatTimeAt(RingtoneMakerActivity.this, mEndPos));
                mLastDisplayedEndPos = mEndPos;
            }
            // While playing, each tick also moves the playhead and stops playback at the end of the
            // range, so this works too where the waveform is not being redrawn.
            if (mIsPlaying) {
                updateDisplay();
            }
            mHandler.postDelayed(mTimerRunnable, 100L);
        }
    };

    /**
     * Playback started here always begins at the selection start.
     */
    public final View.OnClickListener mPlayPauseFloatingactionButtonListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View bv) {
            togglePlayback(mStartPos);
        }
    };
    /**
     * While playing, jumps back 5 s but not before the play range start: at 7200 ms with the range
     * starting at 4000 ms, 2200 is raised to 4000. While stopped, focuses the start marker and
     * scrolls it into view.
     */
    public final View.OnClickListener mRewindFFButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View bv) {
            if (mIsPlaying) {

                int newPos = mPlayer.getCurrentPosition() - 5000; // 5 seconds
                if (newPos < mPlayStartMsec) newPos = mPlayStartMsec;
                mPlayer.seekTo(newPos);
            } else {
                mStartMarker.requestFocus();
                scrollToMarker(mStartMarker);
            }
        }
    };
    /**
     * While playing, jumps ahead 5 s but not past the play range end, so updateDisplay then pauses
     * at that end; while stopped, focuses the end marker and scrolls it into view.
     */
    public final View.OnClickListener mFFFFButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View bv) {

            if (mIsPlaying) {
                int newPos = mPlayer.getCurrentPosition() + 5000; // 5 seconds
                if (newPos > mPlayEndMsec) newPos = mPlayEndMsec;
                mPlayer.seekTo(newPos);
            } else {
                mEndMarker.requestFocus();
                scrollToMarker(mEndMarker);
            }
        }
    };
    /**
     * While playing, moves the selection start to the playhead, converting the player's
     * milliseconds into waveform pixels; does nothing while stopped.
     */
    public final View.OnClickListener mStartMarketSetLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsPlaying) {

                mStartPos = mWaveformView.millisecsToPixels(
                    mPlayer.getCurrentPosition());
                mPlayer.getCurrentPosition();

                updateDisplay();
            }
        }
    };
    /**
     * While playing, moves the selection end to the playhead, redraws, then pauses.
     */
    public final View.OnClickListener mEndMarketSetLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsPlaying) {

                mEndPos = mWaveformView.millisecsToPixels(
                    mPlayer.getCurrentPosition());

                updateDisplay();
                handlePause();
            }
        }
    };

    /**
     * Runs once the sound file is loaded: attaches it to the waveform view, reads the new maximum,
     * resets scrolling, drag and fling state, and picks a default selection before the first
     * display update.
     */
    public static void finishOpeningSoundFile(RingtoneMakerActivity ringtoneMakerActivity) {
        ringtoneMakerActivity.mWaveformView.setSoundFile(ringtoneMakerActivity.mSoundFile);
        ringtoneMakerActivity.mWaveformView.recomputeHeights(ringtoneMakerActivity.mDensity);
        ringtoneMakerActivity.mMaxPos = ringtoneMakerActivity.mWaveformView.maxPos();
        ringtoneMakerActivity.mLastDisplayedStartPos = -1;
        ringtoneMakerActivity.mLastDisplayedEndPos = -1;
        ringtoneMakerActivity.mTouchDragging = false;
        ringtoneMakerActivity.mOffset = 0;
        ringtoneMakerActivity.mOffsetGoal = 0;
        ringtoneMakerActivity.mFlingVelocity = 0;
        // The default selection depends on the zoom level
        if (ringtoneMakerActivity.mWaveformView.getZoomLevel() == 3) {
            ringtoneMakerActivity.mStartPos = ringtoneMakerActivity.mWaveformView.secondsToPixels(10.0);
            ringtoneMakerActivity.mEndPos = ringtoneMakerActivity.mWaveformView.secondsToPixels(30.0);
        } else {
            ringtoneMakerActivity.mStartPos = ringtoneMakerActivity.mWaveformView.secondsToPixels(1.0);
            ringtoneMakerActivity.mEndPos = ringtoneMakerActivity.mWaveformView.secondsToPixels(5.0);
        }
        // At zoom level 3 a 20 s track gets end 30 s clamped to its 20 s maximum, keeping start at
        // 10 s; at another zoom a 0.5 s track gets end clamped to 0.5 s, which is below the 1 s
        // start, so start drops to 0.
        if (ringtoneMakerActivity.mEndPos > ringtoneMakerActivity.mMaxPos) {
            ringtoneMakerActivity.mEndPos = ringtoneMakerActivity.mMaxPos;
        }
        // A sound shorter than the default start is selected whole.
        if (ringtoneMakerActivity.mStartPos > ringtoneMakerActivity.mEndPos) {
            ringtoneMakerActivity.mStartPos = 0;
        }
        ringtoneMakerActivity.updateDisplay();
    }

    /**
     * Converts a waveform pixel into milliseconds at the current zoom and formats it; returns an
     * empty string until the waveform view exists and is initialized.
     */
    public static String formatTimeAt(RingtoneMakerActivity ringtoneMakerActivity, int mStartPos) {
        AudioWaveformView waveformView = ringtoneMakerActivity.mWaveformView;
        if (waveformView != null && waveformView.initialized) {
            return MediaUtils.formatTimeColonHundredths(Long.valueOf(waveformView.pixelsToMillisecs(mStartPos)));
        }
        return "";
    }

    /**
     * Final step of a plain save: rejects an output of 512 bytes or less by deleting it and
     * showing a failure dialog; otherwise picks a MIME type from the extension, inserts a media
     * store row for the file, returns its URI as the result and opens a preview screen.
     */
    public static void registerSavedAudio(RingtoneMakerActivity ringtoneMakerActivity, final CharSequence title,
                                          final String outPath, final File newFile, int duration) {
        long fileSize = newFile.length();
        if (fileSize <= 512) {
            newFile.delete();
            new AlertDialog.Builder(ringtoneMakerActivity)
                .setTitle(R.string.alert_title_failure)
                .setMessage(R.string.too_small_error)
                .setPositiveButton(R.string.ok_text, null)
                .setCancelable(false)
                .show();
            return;
        }
        // The extension picks the type: "cut.m4a" gives audio/mp4a-latm, ".wav" gives audio/wav,
        // anything else audio/mpeg.
        String mimeType = "audio/mpeg";
        if (outPath.endsWith(".m4a")) {
            mimeType = "audio/mp4a-latm";
        } else if (outPath.endsWith(".wav")) {
            mimeType = "audio/wav";
        }

// Create the database record, pointing to the existing file path
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, "Audio Cutter");
        values.put(MediaStore.Audio.AudioColumns.ALBUM, "Fmusic");
        // duration arrives in seconds and the column holds milliseconds: 12 becomes 12000.
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration * 1000);
        // For f_saveType 0 to 3 exactly one of the four flags is true; any other value sets all
        // four false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtoneMakerActivity.f_saveType == 3);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, ringtoneMakerActivity.f_saveType == 2);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, ringtoneMakerActivity.f_saveType == 1);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, ringtoneMakerActivity.f_saveType == 0);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        Uri newUri = ringtoneMakerActivity.getContentResolver().insert(uri, values);
        ringtoneMakerActivity.setResult(Activity.RESULT_OK, new Intent().setData(newUri));

        Toast.makeText(ringtoneMakerActivity, R.string.save_success_message, Toast.LENGTH_SHORT).show();

        // Both preview screens read the path from these static fields, so they are set before
        // either is started.
        SongPreviewActivity.songPath = outPath;
        SongPreviewProActivity.songPath = outPath;
        Intent i2 = null;
        // Users without premium who should see ads get the ad-supported preview; everyone else
        // gets the pro one.
        if (!AdHelper.isPremium(ringtoneMakerActivity) && MstudioApp.shouldShowAds(ringtoneMakerActivity)) {
            i2 = new Intent(ringtoneMakerActivity, SongPreviewActivity.class);
        } else {
            i2 = new Intent(ringtoneMakerActivity, SongPreviewProActivity.class);
        }
        // Passes f_saveType on as "saveas" for values 0 to 3; any other value adds no extra.
        if (ringtoneMakerActivity.f_saveType == 0) {
            i2.putExtra("saveas", 0);
        } else if (ringtoneMakerActivity.f_saveType == 1) {
            i2.putExtra("saveas", 1);
        } else if (ringtoneMakerActivity.f_saveType == 2) {
            i2.putExtra("saveas", 2);
        } else if (ringtoneMakerActivity.f_saveType == 3) {
            i2.putExtra("saveas", 3);
        }
        i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ringtoneMakerActivity.startActivity(i2);
        ringtoneMakerActivity.overridePendingTransition(0, 0);
    }

    /**
     * Save path with fading: after the same size check and media store insert as
     * registerSavedAudio, looks up the new file's song, builds a command that fades its first and
     * last 3 s and writes to f_outputPath, and hands the command to ExecuteCommandActivity.
     */
    public static void runFadeCommand(final RingtoneMakerActivity ringtoneMakerActivity, final CharSequence newFileName, final String outPath, String f_outputPath, final File outputFile, int duration) {
        long fileSize = outputFile.length();
        if (fileSize <= 512) {
            outputFile.delete();
            new AlertDialog.Builder(ringtoneMakerActivity)
                .setTitle(R.string.alert_title_failure)
                .setMessage(R.string.too_small_error)
                .setPositiveButton(R.string.ok_text, null)
                .setCancelable(false)
                .show();
            return;
        }
        String mimeType = "audio/mpeg";
        if (outPath.endsWith(".m4a")) {
            mimeType = "audio/mp4a-latm";
        } else if (outPath.endsWith(".wav")) {
            mimeType = "audio/wav";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, newFileName.toString());
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration * 1000);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, "Audio Cutter");
        values.put(MediaStore.Audio.AudioColumns.ALBUM, "Fmusic");
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        Uri newUri = ringtoneMakerActivity.getContentResolver().insert(uri, values);

        ringtoneMakerActivity.setResult(Activity.RESULT_OK, new Intent().setData(newUri));

        Song song = MediaStoreHelper.getSongByPath(outPath, ringtoneMakerActivity);
        // Whole seconds of the song: 20500 ms gives 20, so the fade-out starts at 17 s and lasts 3
        // s to the end.
        int duration_seconds = song.duration / 1000;
        int fadeOutStartSeconds = duration_seconds - 3;

        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.add("-i", song.path);
        // Two chained afade filters: a 3 s fade-in from the start and a 3 s fade-out from
        // fadeOutStartSeconds.
        builder.add("-af", "afade=t=in:ss=0:d=3,afade=t=out:st=" +
            fadeOutStartSeconds +
            ":d=3");
        // The option name comes from MstudioApp.getCommandValue("metadata_tag") with a leading
        // dash; each call adds one key=value tag.
        builder.add("-" + MstudioApp.getCommandValue("metadata_tag"), "title=" + newFileName.toString());
        builder.add("-" + MstudioApp.getCommandValue("metadata_tag"), "artist=Audio Cutter");
        builder.add("-" + MstudioApp.getCommandValue("metadata_tag"), "album=Fmusic");
        builder.setOutput(f_outputPath);
        Command command = builder.build();

        // Playlist carries the job: id holds the song length in ms, index the save kind 0 to 3,
        // name the output path and count the request code.
        Playlist p = new Playlist();
        p.id = (long) song.duration;
        if (ringtoneMakerActivity.f_saveType == 0) {
            p.index = 0;
        } else if (ringtoneMakerActivity.f_saveType == 1) {
            p.index = 1;
        } else if (ringtoneMakerActivity.f_saveType == 2) {
            p.index = 2;
        } else if (ringtoneMakerActivity.f_saveType == 3) {
            p.index = 3;
        }
        p.command = command;
        p.name = f_outputPath;
        p.count = MstudioApp.requestCode22;
        Intent i = new Intent(ringtoneMakerActivity, ExecuteCommandActivity.class);
        i.putExtra("perform_model", p);
        ringtoneMakerActivity.startActivity(i);
        ringtoneMakerActivity.overridePendingTransition(0, 0);

    }

    /**
     * Shows the failure dialog through showResultDialog; its OK button finishes the activity.
     */
    public static void reportError(RingtoneMakerActivity ringtoneMakerActivity, Exception e, CharSequence message) {
        ringtoneMakerActivity.showResultDialog(e, message);
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise; called after every change of
     * mIsPlaying.
     */
    public final void updatePlayPauseButton() {
        if (mIsPlaying) {
            mPlayPauseFloationgActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_white_36dp));
          } else {
            mPlayPauseFloationgActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_white_36dp));

          }
    }

    /**
     * Monotonic milliseconds from System.nanoTime, unaffected by wall-clock changes; fit only for
     * differences such as the 100 ms and 300 ms checks.
     */
    public final long getTimeMillis() {
        return System.nanoTime() / 1000000L;
    }

    /**
     * Can be called while already paused: pauses the player only if it is playing, then always
     * hides the playhead (-1), clears mIsPlaying and resets the button icon.
     */
    public final synchronized void handlePause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mWaveformView.setPlayback(-1);
        mIsPlaying = false;
        updatePlayPauseButton();
    }

    /**
     * Pixel values change with the scale, so after zooming the start, end, maximum and offset are
     * read back from the waveform view; setting the goal to the offset stops updateDisplay from
     * easing away from the new view.
     */
    public void onZoomInClicked(View button) {
        mWaveformView.zoomIn();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;

        updateDisplay();
    }

    public void onZoomOutClicked(View button) {
        mWaveformView.zoomOut();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;

        updateDisplay();
    }

    /**
     * Pauses first so the dialog does not play over the audio; the Message targets a
     * RingtoneNameHandler, which receives the name chosen in SaveRingtoneDialog.
     */
    public void onSaveClicked(View button) {
        if (mIsPlaying) {
            handlePause();
        }
        Message message = Message.obtain(new RingtoneNameHandler(this));
        SaveRingtoneDialog dlog = new SaveRingtoneDialog(
            RingtoneMakerActivity.this, getResources(), f_songTitle,
            message);
        dlog.show();
    }

    /**
     * Builds the layout and binds every listener; called from onCreate and again from
     * onConfigurationChanged, so it must not assume fields from a previous call still point at
     * live views.
     */
    public final void initViews() {
        setContentView(R.layout.activity_ringtonemaker);
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        mDensity = displayMetrics.density;
        // Dp to pixels: at density 2.0 the top offset is 36 px and the bottom offset 16 px.
        mMarkerLeftInset = (int) (1 * mDensity);
        mMarkerRightInset = (int) (1 * mDensity);
        mMarkerTopOffset = (int) (18 * mDensity);
        mMarkerBottomOffset = (int) (8 * mDensity);
        mStartText = findViewById(R.id.CutterStartPointTextview);
        mEndText = findViewById(R.id.CutterEndPointTextview);
        mTotalText = findViewById(R.id.totaltext);
        mFadeInFadeOutCheckBox = findViewById(R.id.FadeInFadeOutCheckBox);
        mFadeInFadeOutCheckBox.setTypeface(Typeface.createFromAsset(getAssets(),"Regular.ttf"));
        mPlayPauseFloationgActionButton = findViewById(R.id.playpausefloating);
        mPlayPauseFloationgActionButton.setOnClickListener(mPlayPauseFloatingactionButtonListener);
        mRewindButton = findViewById(R.id.rew);
        mRewindButton.setOnClickListener(mRewindFFButtonListener);
        mFastForwardButton = findViewById(R.id.ffwd);
        mFastForwardButton.setOnClickListener(mFFFFButtonListener);
        mSongNameText = findViewById(R.id.SongNameTextview);
        mSongNameText.setText(f_songTitle);
        mZoomInButton = findViewById(R.id.ZoomIn);
        mZoomOutButton = findViewById(R.id.ZoomOut);
        mAudioText = findViewById(R.id.CutterAudioTextView);
        mZoomInButton.setOnClickListener(this::onZoomInClicked);
        mZoomOutButton.setOnClickListener(this::onZoomOutClicked);
        TextView mMarkStartButton = findViewById(R.id.mark_start);
        mMarkStartButton.setOnClickListener(mStartMarketSetLisener);
        TextView mMarkEndButton = findViewById(R.id.mark_end);
        TextView mTotalButton = findViewById(R.id.Total);
        mMarkEndButton.setOnClickListener(mEndMarketSetLisener);
        updatePlayPauseButton();

        mWaveformView = findViewById(R.id.waveform);
        mWaveformView.setListener(this);

        mInfo = findViewById(R.id.info);
        mInfo.setText("");
        // Starts with no range and forces the timer to rewrite both time labels.
        mMaxPos = 0;
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;

        // After a configuration change the already loaded file is reattached to the new waveform
        // view.
        if (mSoundFile != null) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.recomputeHeights(mDensity);
            mMaxPos = mWaveformView.maxPos();
        }

        mStartMarker = findViewById(R.id.startmarker);
        mStartMarker.setListener(this);
        // Both markers start visible, matching the flags that updateDisplay compares against.
        mStartMarker.setAlpha(1f);
        mStartMarker.setFocusable(true);
        mStartMarker.setFocusableInTouchMode(true);
        mStartVisibleMarker = true;

        mEndMarker = findViewById(R.id.endmarker);
        mEndMarker.setListener(this);
        mEndMarker.setAlpha(1f);
        mEndMarker.setFocusable(true);
        mEndMarker.setFocusableInTouchMode(true);
        mEndVisibleMarker = true;
        mTopBannerLayout = findViewById(R.id.TopbannerLayout);
        // The banner is added only if AdHelper returns one; the interstitial is loaded whenever
        // ads should show.
        if (MstudioApp.shouldShowAds(this)) {
            mBannerAdView = AdHelper.createBannerAd(this);
            if (mBannerAdView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                mTopBannerLayout.addView(mBannerAdView);
            }
            AdHelper.loadInterstitialAd(this);
        }
        // Tapping the audio text opens the save dialog.
        mAudioText.setOnClickListener(this::onSaveClicked);
    }

    /**
     * Aims the offset goal so the chosen marker sits mid-view, clamped by setOffsetGoalNoUpdate;
     * the display update is posted 100 ms later instead of running now.
     */
    public void scrollToMarker(MarkerView startMarker) {
        mAutoScroll = false;
        if (startMarker == mStartMarker) {
            setOffsetGoalNoUpdate(mStartPos - mWidth / 2);
        } else {
            setOffsetGoalNoUpdate(mEndPos - mWidth / 2);
        }
        mHandler.postDelayed(() -> updateDisplay(), 100);
    }

    /**
     * Requests transient audio focus, then pauses if playing; otherwise plays from pos to an end
     * that depends on where pos lies. With start 100 and end 400: pos 50 plays to 100, pos 500
     * plays to mMaxPos, pos 250 plays to 400.
     */
    public final synchronized void togglePlayback(int pos) {
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        if (mIsPlaying) {
            handlePause();
            return;
        }

        // No player has been assigned yet, so a press does nothing.
        if (mPlayer == null) {
            // Not initialized yet
            return;
        }

        try {
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(pos);

            if (pos < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (pos > mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }

            // Reaching the end of the file goes through handlePause, keeping the flags and icon in
            // step.
            mPlayer.setOnCompletionListener(mediaPlayer -> {
                handlePause();
            });
            mIsPlaying = true;

            mPlayer.seekTo(mPlayStartMsec);
            mPlayer.start();
            updateDisplay();
            updatePlayPauseButton();
        } catch (Exception e) {
            showResultDialog(e,
                getResources().getText(R.string.play_error));
        }
    }

    /**
     * Centres the end marker, within bounds, and runs one display pass so easing starts.
     */
    public final void scrollToEndMarker() {
        setOffsetGoalNoUpdate(mEndPos - mWidth / 2);
        updateDisplay();
    }

    /**
     * Sets the offset the view eases toward, ignored while dragging. The upper clamp keeps the
     * view's centre within mMaxPos: with mMaxPos 1000 and width 400, 900 becomes 800. The lower
     * clamp runs last, so a track shorter than half the view gets 0.
     */
    public final void setOffsetGoalNoUpdate(int offset) {
        if (mTouchDragging) {
            return;
        }

        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    public final void scrollToStartMarker() {
        setOffsetGoalNoUpdate(mStartPos - mWidth / 2);
        updateDisplay();
    }

    /**
     * When AppConfig reports playback elsewhere in the app, this screen's player is paused if it
     * is playing.
     */
    @Override
    public void onPlaybackChanged() {
        if (AppConfig.isPlaying()) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                handlePause();
            }
        }
    }

    /**
     * Shows a success or failure dialog unless the activity is finishing; a failure also sets
     * RESULT_CANCELED, and OK finishes the activity in both cases.
     */
    public final void showResultDialog(final Exception exception, final CharSequence message) {
        if (!isFinishing()) {
            CharSequence title;
            if (exception != null) {
                title = getResources().getText(R.string.alert_title_failure);
                setResult(Activity.RESULT_CANCELED, new Intent());
            } else {
                title = getResources().getText(R.string.alert_title_success);
            }

            new AlertDialog.Builder(RingtoneMakerActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                    R.string.ok_text,
                    (dialog, which) -> finish())
                .setCancelable(false)
                .show();
        }
    }

    /**
     * Clamps a pixel into 0..mMaxPos.
     */
    public final int clampToMaxFrame(int x) {
        if (x < 0)
            return 0;
        if (x > mMaxPos)
            return mMaxPos;
        return x;
    }

    /**
     * Brings the waveform and markers in line with the fields. While playing it moves the
     * playhead, aims the view to centre it and pauses once the player reaches mPlayEndMsec. Unless
     * dragging, it then steps the offset by fling or easing, pushes the selection to the view and
     * places both markers.
     */
    public final synchronized void updateDisplay() {
        if (mIsPlaying && mPlayer != null) {
            final int now = mPlayer.getCurrentPosition();
            final int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            setOffsetGoalNoUpdate(frames - mWidth / 2);
            if (now >= mPlayEndMsec) {
                handlePause();
            }
        }

        if (!mTouchDragging) {
            int offsetDelta;

            // A fling moves the offset a thirtieth of its velocity per call and decays it by 80
            // toward zero: 1000 moves 33, then 920 moves 30, and so on; a velocity between -80 and
            // 80 stops at once.
            if (mFlingVelocity != 0) {
                offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else {
                    if (mFlingVelocity < -80) {
                        mFlingVelocity += 80;
                    } else {
                        mFlingVelocity = 0;
                    }
                }

                mOffset += offsetDelta;

                // Hitting either bound ends the fling; the goal follows the offset so no easing
                // starts afterwards.
                if (mOffset + mWidth / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWidth / 2;
                    mFlingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mOffset;
            } else {
                // Easing covers a tenth of the distance per call, at least 1 px: from 0 toward 250
                // the steps are 25, 22, 20 and so on, ending in 1 px steps. Integer division
                // truncates, so -25 gives -2.
                offsetDelta = mOffsetGoal - mOffset;

                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;

                mOffset += offsetDelta;
            }
        }

        // Invalidating leads to another waveform draw, whose waveformDraw callback calls back here
        // while motion remains, forming the animation loop.
        mWaveformView.selectionStart = mStartPos;
        mWaveformView.selectionEnd = mEndPos;
        mWaveformView.offset = mOffset;
        mWaveformView.invalidate();

        // Start marker x in view pixels: 300 with offset 250 and a 2 px inset gives 48. A marker
        // wholly left of the view is hidden and pinned at 0.
        int markerStartPosition = mStartPos - mOffset - mMarkerLeftInset;
        if (markerStartPosition + mStartMarker.getWidth() >= 0) {
            if (!mStartVisibleMarker) {
                // Showing the marker again is posted to the handler, so it takes effect after this
                // pass.
                mHandler.postDelayed(() -> {
                    mStartVisibleMarker = true;
                    mStartMarker.setAlpha(1f);
                }, 0);
            }
        } else {
            if (mStartVisibleMarker) {
                mStartMarker.setAlpha(0f);
                mStartVisibleMarker = false;
            }
            markerStartPosition = 0;
        }

        // Subtracting the marker width lines its right edge up with the end pixel, plus the inset.
        int markerEndPosition = mEndPos - mOffset - mEndMarker.getWidth() + mMarkerRightInset;
        if (markerEndPosition + mEndMarker.getWidth() >= 0) {
            if (!mEndVisibleMarker) {

                mHandler.postDelayed(() -> {
                    mEndVisibleMarker = true;
                    mEndMarker.setAlpha(1f);
                }, 0);
            }
        } else {
            if (mEndVisibleMarker) {
                mEndMarker.setAlpha(0f);
                mEndVisibleMarker = false;
            }
            markerEndPosition = 0;
        }

        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The start marker sits mTopOffset below the top; the end marker is placed at the bottom
        // of the waveform minus its height and mMarkerBottomOffset.
        params.setMargins(
            markerStartPosition,
            mMarkerTopOffset,
            -mStartMarker.getWidth(),
            -mStartMarker.getHeight());
        mStartMarker.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(
            markerEndPosition,
            mWaveformView.getMeasuredHeight()
                - mEndMarker.getHeight()
                - mMarkerBottomOffset,
            -mStartMarker.getWidth(),
            -mStartMarker.getHeight());

        mEndMarker.setLayoutParams(params);
    }

    /**
     * The zoom level is read before initViews replaces the views; 500 ms later it is applied to
     * the new waveform view, bar heights are recomputed and the start marker is scrolled into
     * view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int saveZoomLevel = mWaveformView.getZoomLevel();
        super.onConfigurationChanged(newConfig);
        initViews();
        mHandler.postDelayed(() -> {
            mStartMarker.requestFocus();
            scrollToMarker(mStartMarker);
            mWaveformView.setZoomLevel(saveZoomLevel);
            mWaveformView.recomputeHeights(mDensity);
            updateDisplay();
        }, 500);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the "filepath" extra, builds the views, starts the timer, reads artist and album
        // from the media store and starts loading behind a cancellable progress dialog; without
        // the extra it shows a read-error warning.
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);

        mPlayer = null;
        mIsPlaying = false;

        mAlertDialog = null;

        mLoadingThread = null;
        mSaveSoundFileThread = null;
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        Intent intent = getIntent();


        if (intent.getExtras() != null) {
            f_filePath = getIntent().getExtras().getString("filepath");
            if (f_filePath != null) {
                // Title is the text after the last '/': "dir/song.mp3" gives "song.mp3", and a
                // path without '/' is kept whole.
                f_songTitle = f_filePath.substring(f_filePath.lastIndexOf("/") + 1);

                mSoundFile = null;
                mAutoScroll = false;

                // The handler must exist before initViews and the timer, since both post to it.
                mHandler = new Handler();
                initViews();
                mHandler.postDelayed(mTimerRunnable, 100);

                mFile = new File(f_filePath);

                Song songByPath = MediaStoreHelper.getSongByPath(f_filePath, this);
                mAlbum = songByPath.album;
                f_artist = songByPath.artistName;
                mInfo.setText(f_artist);

                mLoadingLastUpdateTime = getTimeMillis();
                mLoadingKeepGoing = true;
                mLoadingCancelled = false;
                mProgressDialog = new ProgressDialog(RingtoneMakerActivity.this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setTitle(R.string.progress_dialog_loading);
                mProgressDialog.setCancelable(true);
                // Cancelling makes the load listener return false on its next call.
                mProgressDialog.setOnCancelListener((dialog) -> {
                    mLoadingKeepGoing = false;
                    mLoadingCancelled = true;
                });
                mProgressDialog.show();

                // Caps dialog updates at one per 100 ms and scales the fraction to the bar: with a
                // maximum of 100, 0.37 shows 37. The return value is mLoadingKeepGoing.
                final SoundFile.ProgressListener listener =
                    fractionComplete -> {
                        long now = getTimeMillis();
                        if (now - mLoadingLastUpdateTime > 100) {
                            mProgressDialog.setProgress(
                                (int) (mProgressDialog.getMax() *
                                    fractionComplete));
                            mLoadingLastUpdateTime = now;
                        }
                        return mLoadingKeepGoing;
                    };
                // The seek test and the loader run alongside each other, both given this activity.
                RingtoneSeekTestThread ringtoneSeekTestThread =
                    new RingtoneSeekTestThread(this);
                ringtoneSeekTestThread.start();

                mLoadingThread = new RingtoneLoadThread(this, listener);
                mLoadingThread.start();
            } else {
                MediaUtils.showWarningDialog(this,
                    "" + getResources().getString(R.string.read_error));
            }
        } else {
            MediaUtils.showWarningDialog(this,
                "" + getResources().getString(R.string.read_error));
        }
    }

    /**
     * Clears mLoadingKeepGoing first so the load listener returns false, then waits on the main
     * thread for both workers to end, ignoring interruption. Only after that are dialogs
     * dismissed, the player stopped and released, the timer removed and the banner destroyed.
     */
    @Override
    public void onDestroy() {
        mLoadingKeepGoing = false;

        if (mLoadingThread != null && mLoadingThread.isAlive()) {

            try {
                mLoadingThread.join();
            } catch (InterruptedException e) {
            }

        }


        if (mSaveSoundFileThread != null && mSaveSoundFileThread.isAlive()) {

            try {
                mSaveSoundFileThread.join();
            } catch (InterruptedException e) {
            }
        }
        mLoadingThread = null;
        mSaveSoundFileThread = null;

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }


        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimerRunnable);
        }
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Space plays from the selection start or pauses; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            togglePlayback(mStartPos);
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Called when the user clicks the "options" button in the menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pause and resume the banner with the activity when one was created.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBannerAdView != null) {
            mBannerAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBannerAdView != null) {
            mBannerAdView.resume();
        }
    }

    @Override
    public void onPlaylistsChanged() {

    }

    @Override
    public void onRename() {
    }

    // MarkerView.MarkerListener. Positions are waveform pixels at the current zoom level; a marker
    // touch reports screen x.

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        // Records both bounds, so markerTouchMove works from where the drag began and not from the
        // moving values.
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialStartPos = mStartPos;
        mTouchInitialEndPos = mEndPos;
    }

    /**
     * The dragged marker follows the finger within 0..mMaxPos. The start never passes the end,
     * nor the end the start.
     */
    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        // Moves by the finger's travel since touch start: start 120 moved +30 gives 150, but with
        // the end at 140 it stops at 140.
        float delta = x - mTouchStart;
        if (marker == mStartMarker) {
            mStartPos = Math.min(clampToMaxFrame((int) (mTouchInitialStartPos + delta)), mEndPos);
        } else {
            mEndPos = Math.max(clampToMaxFrame((int) (mTouchInitialEndPos + delta)), mStartPos);
        }
        updateDisplay();
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        // Dragging is cleared before scrolling, because setOffsetGoalNoUpdate ignores goals while
        // it is set.
        mTouchDragging = false;
        if (marker == mStartMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    @Override
    public void markerFocus(MarkerView marker) {
        // Focus ends any key hold and centres the focused marker.
        mKeyDown = false;
        scrollToMarker(marker);
    }

    @Override
    public void markerLeft(MarkerView marker, int velocity) {
        // Arrow key left by velocity pixels: the start stops at 0 and the end stops at the start.
        // mKeyDown keeps waveformDraw from easing while the key is held.
        mKeyDown = true;
        if (marker == mStartMarker) {
            mStartPos = clampToMaxFrame(mStartPos - velocity);
            scrollToStartMarker();
        } else {
            mEndPos = Math.max(mStartPos, mEndPos - velocity);
            scrollToEndMarker();
        }
    }

    @Override
    public void markerRight(MarkerView marker, int velocity) {
        // Arrow key right: the start stops at the end and the end stops at mMaxPos.
        mKeyDown = true;
        if (marker == mStartMarker) {
            mStartPos = Math.min(mEndPos, mStartPos + velocity);
            scrollToStartMarker();
        } else {
            mEndPos = clampToMaxFrame(mEndPos + velocity);
            scrollToEndMarker();
        }
    }

    @Override
    public void markerEnter(MarkerView marker) {
    }

    @Override
    public void markerKeyUp() {
        // Releasing the key lets easing resume with one display pass.
        mKeyDown = false;
        updateDisplay();
    }

    @Override
    public void markerDraw() {
    }

    // AudioWaveformView.WaveformListener. A waveform touch reports view x.

    @Override
    public void waveformTouchStart(float x) {
        // A new touch stops any fling and notes the time for tap detection.
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;
        mWaveformLastTouchTime = getTimeMillis();
    }

    /**
     * Dragging scrolls the view: the offset moves against the finger.
     */
    @Override
    public void waveformTouchMove(float x) {
        // The offset moves opposite to the finger: offset 200, touch at 300, finger now at 250
        // gives 250, clamped to 0..mMaxPos.
        mOffset = clampToMaxFrame((int) (mTouchInitialOffset + (mTouchStart - x)));
        updateDisplay();
    }

    /**
     * A touch shorter than 300 ms is a tap on the pixel under the finger: stopped, it plays from
     * there; playing, it seeks there when that lies in the range being played and pauses otherwise.
     */
    @Override
    public void waveformTouchEnd() {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        // Only a tap on an initialized waveform acts; a longer drag leaves the view where it was
        // released.
        if (mWaveformView.initialized && getTimeMillis() - mWaveformLastTouchTime < 300) {
            // The tap pixel is the touch-start x plus the current offset.
            int pos = (int) (mTouchStart + mOffset);
            if (mIsPlaying) {
                int seekMsec = mWaveformView.pixelsToMillisecs(pos);
                if (seekMsec >= mPlayStartMsec && seekMsec < mPlayEndMsec) {
                    mPlayer.seekTo(seekMsec);
                } else {
                    handlePause();
                }
            } else {
                togglePlayback(pos);
            }
        }
    }

    /**
     * vx is in pixels a second, positive towards the right. Moving the content right lowers the
     * offset, so the fling velocity that updateDisplay adds to the offset is -vx.
     */
    @Override
    public void waveformFling(float vx) {
        // Ends the drag and starts a fling that updateDisplay advances and decays on each pass.
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        mFlingVelocity = (int) -vx;
        updateDisplay();
    }

    /**
     * Each draw takes the view's width. While the offset still eases toward its goal, a fling runs
     * or playback moves the playhead, it asks for the next pass: updateDisplay invalidates the
     * waveform, whose next draw comes back here. This is what moves the playhead and lets
     * updateDisplay stop playback at the end of the range.
     */
    @Override
    public void waveformDraw() {
        mWidth = mWaveformView.getMeasuredWidth();
        // Keeps the draw loop going while the goal differs and no key is held, while playing, or
        // while a fling runs.
        if ((mOffsetGoal != mOffset && !mKeyDown) || mIsPlaying || mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    @Override
    public void waveformZoomIn() {
        // Zoom gestures on the waveform reuse the buttons' handlers.
        onZoomInClicked(mZoomInButton);
    }

    @Override
    public void waveformZoomOut() {
        onZoomOutClicked(mZoomOutButton);
    }
}
