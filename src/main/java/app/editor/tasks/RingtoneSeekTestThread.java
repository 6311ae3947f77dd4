/*
 * Decides whether MP3 seeking is accurate enough for scrubbing, then prepares a MediaPlayer for
 * the activity's file. A result less than a week old is taken from the activity's preferences.
 * Otherwise the thread writes a temp file of repeated silence, plays only its tail through a
 * file-descriptor offset, and times start to completion. The verdict goes to
 * activity.mCanSeekAccurately and the player to activity.mPlayer, both set from this thread; a
 * read failure is posted to activity.mHandler.
 */
package app.editor.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import app.media.util.PlaybackCompletionListener;
import app.media.util.SeekTestState;
import unnamed.JFileUtl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Random;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.RingtoneMakerActivity;

public class RingtoneSeekTestThread extends Thread {

    public final RingtoneMakerActivity activity;

    public RingtoneSeekTestThread(RingtoneMakerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        RingtoneMakerActivity activity = this.activity;
        // Test whether the player seeks accurately in MP3 files; the result enables scrubbing.
        String TAG = "MstudioRingtoneMaker";
        // Starts false, so every path that bails out of the test leaves scrubbing off.
        boolean canSeekAccurately = false;

        // getPreferences keeps the cache per activity, under seek_test_result and seek_test_date.
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        Log.i(TAG, "Running CanSeekAccurately");

        boolean seekTestResult = prefs.getBoolean("seek_test_result", false);
        // A missing date reads as 0, so the first run is always older than a week and runs the
        // test.
        long seekTestDate = prefs.getLong("seek_test_date", 0);

        long now = new Date().getTime();
        // A week has 604800000 milliseconds
        if ((now - seekTestDate) < 604800000) {
            // Example: a test from three days ago is 259200000 ms old, below 604800000, so its
            // cached result is reused without playing anything.
            canSeekAccurately = seekTestResult;
            Log.i(TAG, "Fast MP3 seek result cached: " + seekTestResult);
        } else {
            // A random long, possibly negative, varies the name between runs; the file sits
            // directly under the storage root.
            String filename = JFileUtl.getStorageRoot() + "/silence" + new Random().nextLong() + ".mp3";

            boolean fail = false;
            File f = new File(filename);
            try {
                // Opening for reading succeeds only when a file with that name already exists. The
                // usual outcome is an exception, which leaves fail false.
                RandomAccessFile raf = new RandomAccessFile(f, "r");
                // The file already exists
                fail = true;
            } catch (Exception e) {
            }

            if (fail) {
                Log.i(TAG, "Couldn't find temporary filename");
            } else {
                Log.i(TAG, "Writing " + filename);
                // Each break seekTest jumps past the rest of the test, so canSeekAccurately stays
                // false and the cache is not updated.
                seekTest:
                {
                    try {
                        f.createNewFile();
                    } catch (Exception e) {
                        Log.i(TAG, "Couldn't output for writing");
                        break seekTest;
                    }

                    try {
                        FileOutputStream out = new FileOutputStream(f);
                        // The file holds 80 copies of SeekTestState.silenceBytes back to back.
                        for (int i = 0; i < 80; i++) {
                            out.write(SeekTestState.silenceBytes, 0, SeekTestState.silenceBytes.length);
                        }
                        out.close();
                    } catch (Exception e) {
                        Log.i(TAG, "Couldn't write temp silence file");
                        try {
                            f.delete();
                        } catch (Exception ee) {
                        }
                        break seekTest;
                    }

                    try {
                        Log.i(TAG, "File written, starting to play");
                        MediaPlayer player = new MediaPlayer();
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        FileInputStream fis = new FileInputStream(filename);
                        // The player gets only the last 10 copies, starting 70 copies in. With a
                        // block of N bytes that is offset 70N and length 10N, so playback begins
                        // at a point inside the file.
                        player.setDataSource(fis.getFD(),
                                SeekTestState.silenceBytes.length * 70,
                                SeekTestState.silenceBytes.length * 10);
                        Log.i(TAG, "Preparing");
                        player.prepare();
                        // Both times are cleared before timing starts, so values from an earlier
                        // run cannot count.
                        SeekTestState.startTime = 0;
                        SeekTestState.endTime = 0;
                        player.setOnCompletionListener(new PlaybackCompletionListener());
                        Log.i(TAG, "Starting");
                        player.start();

                        // Polls every 10 ms for up to 200 tries, about 2 s, and marks startTime
                        // once the reported position passes 0. A start seen at try 15 logs 150 ms.
                        for (int i = 0; i < 200; i++) {
                            if (SeekTestState.startTime != 0)
                                break;

                            if (player.getCurrentPosition() > 0) {
                                Log.i(TAG, "Started playing after " + (i * 10) + " ms");
                                SeekTestState.startTime = System.currentTimeMillis();
                            }
                            Thread.sleep(10);
                        }

                        if (SeekTestState.startTime == 0) {
                            Log.i(TAG, "Never started playing.");
                            // With no start seen, this run leaves scrubbing off but stores the old
                            // seek_test_result under today's date, so the test is not retried for
                            // a week.
                            canSeekAccurately = false;
                            Log.i(TAG, "Fast MP3 seek disabled by default");
                            try {
                                f.delete();
                            } catch (Exception e) {
                            }

                            // Keep the previously cached result.
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putLong("seek_test_date", now);
                            prefsEditor.putBoolean("seek_test_result", seekTestResult);
                            prefsEditor.commit();
                        } else {
                            Log.i(TAG, "Sleeping");

                            // Waits up to 300 tries of 10 ms, about 3 s, for SeekTestState.endTime
                            // to become non-zero; this thread never sets it.
                            for (int i = 0; i < 300; i++) {
                                if (SeekTestState.endTime != 0)
                                    break;
                                {
                                    Log.i(TAG, "Pos: " + player.getCurrentPosition());
                                }
                                Thread.sleep(10);
                            }

                            Log.i(TAG, "Result: " + SeekTestState.startTime + ", " + SeekTestState.endTime);
                            // The result counts as accurate only when playback ended within 2000
                            // ms of starting. Otherwise scrubbing stays off.
                            if (SeekTestState.endTime > SeekTestState.startTime &&
                                    SeekTestState.endTime < SeekTestState.startTime + 2000) {
                                // Example: a start at 1000 and an end at 1800 give 800 ms, inside
                                // the window, so scrubbing is enabled.
                                canSeekAccurately = true;
                                long msDiff = SeekTestState.endTime > SeekTestState.startTime ?
                                        SeekTestState.endTime - SeekTestState.startTime : -1;
                                Log.i(TAG, "Fast MP3 seek enabled: " + msDiff);
                            } else {
                                canSeekAccurately = false;
                                Log.i(TAG, "Fast MP3 seek disabled");
                            }

                            // Cache results of our CanSeekAccurately test.
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            // Here the fresh verdict is cached together with the test date.
                            prefsEditor.putLong("seek_test_date", now);
                            prefsEditor.putBoolean("seek_test_result", canSeekAccurately);
                            prefsEditor.commit();

                            try {
                                f.delete();
                            } catch (Exception e) {
                            }
                        }
                        player.release();
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "Couldn't play: " + e.toString());
                        // Any exception while playing is handled like a player that never started:
                        // the old result is cached under today's date and scrubbing stays off for
                        // this run.
                        canSeekAccurately = false;
                        Log.i(TAG, "Fast MP3 seek disabled by default");
                        try {
                            f.delete();
                        } catch (Exception e2) {
                        }

                        // Keep the previously cached result.
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putLong("seek_test_date", now);
                        prefsEditor.putBoolean("seek_test_result", seekTestResult);
                        prefsEditor.commit();
                    }
                }
            }
        }

        // Set after every test path, including a cache hit, before the real player is prepared.
        activity.mCanSeekAccurately = canSeekAccurately;

        // The second player is for the user's file. It is stored in activity.mPlayer only once
        // prepare succeeds; an IOException instead releases it and posts the read error.
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(activity.mFile.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            activity.mPlayer = player;
        } catch (final IOException ex) {
            player.release();
            Runnable runnable = new Runnable() {
                public void run() {
                    RingtoneMakerActivity.reportError(activity, ex, activity.getResources().getText(R.string.read_error));
                }
            };

            activity.mHandler.post(runnable);
        }
    }
}
