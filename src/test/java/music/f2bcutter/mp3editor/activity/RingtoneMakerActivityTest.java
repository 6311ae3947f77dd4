/*
 * Opens the waveform cutter on a generated tone and checks what it saves, how its start and end
 * markers move and end playback, how a very short sound is selected, and what it releases when
 * closed. open() waits for both the player and the waveform before returning, so every test starts
 * with mMaxPos known and the player set. Selection lengths are the difference of the two markers
 * converted from pixels to milliseconds, compared with the duration FFprobe reports for the saved
 * file. AdHelper.paidForTests is static and set by the fade test, so it is cleared after each
 * test.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.providers.media.SampleMedia;
import com.arthenica.mobileffmpeg.FFprobe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.editor.core.ads.AdHelper;
import app.media.util.MediaUtils;
import app.media.util.SeekTestState;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.R;

/** The waveform cutter, opened as the track list opens it for a cut (cutter style not 1). */
@RunWith(RobolectricTestRunner.class)
public class RingtoneMakerActivityTest {
    /**
     * One driver per test instance; open() starts the cutter on it and the tests keep stepping it.
     */
    private final Driver driver = new Driver();

    /**
     * Writes a 330 Hz tone of the given length under Music/ with fixed tags, then opens the cutter
     * on it.
     */
    private RingtoneMakerActivity open(String name, int seconds) throws Exception {
        return open(SampleMedia.tone("Music/" + name + ".mp3", 330, seconds, name, "Sine Band", "First Album"));
    }

    private RingtoneMakerActivity open(File song) throws Exception {
        // Permissions are granted before the cutter starts, and its file is passed as the filepath
        // extra.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), RingtoneMakerActivity.class)
                .putExtra("filepath", song.getPath()));
        RingtoneMakerActivity cutter = (RingtoneMakerActivity) driver.top();
        // The player is set once the seek test has ended; the waveform once the song is read.
        assertTrue(driver.until(() -> cutter.mPlayer != null && cutter.mMaxPos > 0, 30));
        return cutter;
    }

    private static double seconds(File file) {
        // FFprobe gives the duration as a string in seconds, parsed here to a double.
        return Double.parseDouble(FFprobe.getMediaInformation(file.getPath()).getDuration());
    }

    private static int selectionMsec(RingtoneMakerActivity cutter) {
        // Both markers are in waveform pixels; each is converted to ms before subtracting, so a
        // start at 1000 ms and an end at 4000 ms give 3000.
        return cutter.mWaveformView.pixelsToMillisecs(cutter.mEndPos) - cutter.mWaveformView.pixelsToMillisecs(cutter.mStartPos);
    }

    /**
     * paidForTests is static and outlives a test, so a true left by the fade test would otherwise
     * carry into the next one.
     */
    @After
    public void unpaid() {
        AdHelper.paidForTests = false;
    }

    @Test
    public void saveWritesTheSelectionAndOpensThePreviewWithTheSaveType() throws Exception {
        RingtoneMakerActivity cutter = open("Low Hum", 10);
        // The seek test's player ended and its completion listener wrote the end time.
        assertTrue(SeekTestState.endTime > SeekTestState.startTime);
        // Captured before saving, since the saved file's length is compared with it.
        int selection = selectionMsec(cutter);
        // A clip saved earlier under the same name is kept: the new one gets a number.
        File earlier = new File(MediaUtils.trimmedSongDir, "MyCut.mp3");
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), new byte[]{1, 2, 3});
        // The ringtone_type picked here as 1 comes back below as the preview's saveas extra.
        driver.steps("Save", "type:filename=My Cut", "pick:ringtone_type=1", "save");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 20));
        // Still three bytes, so the earlier clip was not overwritten; "My Cut" is written as
        // MyCut1.mp3, without its space.
        assertEquals(3, earlier.length());
        File out = new File(MediaUtils.trimmedSongDir, "MyCut1.mp3");
        // Selection ms / 1000 gives seconds, matched within 0.05 s.
        assertEquals(selection / 1000.0, seconds(out), 0.05);
        assertEquals(1, driver.top().getIntent().getIntExtra("saveas", -1));
    }

    @Test
    public void fadeSaveGoesThroughFfmpegToTheProPreview() throws Exception {
        RingtoneMakerActivity cutter = open("Evening Tone", 6);
        // Set after open and before saving, so the save leads to SongPreviewProActivity.
        AdHelper.paidForTests = true;
        int selection = selectionMsec(cutter);
        driver.steps("Fade in / fade out", "Save", "type:filename=Fade Cut", "pick:ringtone_type=2", "save");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewProActivity, 30));
        // Unlike the plain save, the fade save keeps the space in the file name.
        File out = new File(MediaUtils.trimmedSongDir, "Fade Cut.mp3");
        assertEquals(selection / 1000.0, seconds(out), 0.1);
        // ringtone_type 2 picked in the dialog comes back as saveas 2.
        assertEquals(2, driver.top().getIntent().getIntExtra("saveas", -1));
    }

    /**
     * Sends one drag to the marker view in its own coordinates at a fixed y of 10; the tests
     * expect the marker to move by to minus from pixels.
     */
    private static void drag(View marker, float from, float to) {
        long t = SystemClock.uptimeMillis();
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    private static void idle(int msec) {
        // Advances Robolectric's main looper by the given time, running what is due in it, so
        // playback timers fire as if that time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(msec));
    }

    @Test
    public void markersSetTheSelectionAndTheEndMarkerStopsPlayback() throws Exception {
        RingtoneMakerActivity cutter = open("Low Hum", 10);
        int start = cutter.mStartPos;
        drag(cutter.mStartMarker, 100, 140);
        // Dragging from 100 to 140 moves the start 40 pixels.
        assertEquals(start + 40, cutter.mStartPos);
        // A drag of 1300 pixels to the left would put the end before the start; it stops at the
        // start instead.
        drag(cutter.mEndMarker, 300, -1000);
        assertEquals("the end never passes the start", cutter.mStartPos, cutter.mEndPos);
        drag(cutter.mEndMarker, 0, 150);
        // From there, 0 to 150 moves the end 150 pixels, to start + 40 + 150 = start + 190.
        assertEquals(start + 190, cutter.mEndPos);

        // Played from the start marker, the song stops at the end marker.
        cutter.findViewById(R.id.playpausefloating).performClick();
        assertTrue(cutter.mIsPlaying);
        int endMsec = cutter.mWaveformView.pixelsToMillisecs(cutter.mEndPos);
        assertTrue(driver.until(() -> !cutter.mIsPlaying, 10));
        assertFalse(cutter.mPlayer.isPlaying());
        // The stop is checked against the end marker's time plus 100 ms, within 150 ms.
        assertEquals(endMsec + 100, cutter.mPlayer.getCurrentPosition(), 150);

        // Played again, "Mark start" and "Mark end" take the playing position; "Mark end" pauses.
        int startMsec = cutter.mWaveformView.pixelsToMillisecs(cutter.mStartPos);
        cutter.findViewById(R.id.playpausefloating).performClick();
        // 300 ms of playback from the start marker puts Mark start at startMsec + 300, within 2
        // pixels; another 300 ms puts Mark end at startMsec + 600.
        idle(300);
        cutter.findViewById(R.id.mark_start).performClick();
        assertEquals(cutter.mWaveformView.millisecsToPixels(startMsec + 300), cutter.mStartPos, 2);
        idle(300);
        cutter.findViewById(R.id.mark_end).performClick();
        assertEquals(cutter.mWaveformView.millisecsToPixels(startMsec + 600), cutter.mEndPos, 2);
        assertFalse(cutter.mIsPlaying);
    }

    @Test
    public void aSoundShorterThanTheDefaultStartIsSelectedWhole() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Blip.mp3");
        song.getParentFile().mkdirs();
        // Runs an ffmpeg process from the machine's path to write a 0.5 s, 330 Hz sine, then has
        // the media scanner index it before the cutter opens.
        new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=330:duration=0.5",
                song.getPath()).inheritIO().start().waitFor();
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{song.getPath()}, null, null);
        RingtoneMakerActivity cutter = open(song);
        // The whole half second is selected: start at pixel 0, end at the last pixel.
        assertEquals(0, cutter.mStartPos);
        assertEquals(cutter.mMaxPos, cutter.mEndPos);
    }

    @Test
    public void closingStopsTheTimerAndReleasesThePlayer() throws Exception {
        RingtoneMakerActivity cutter = open("Low Hum", 10);
        cutter.findViewById(R.id.playpausefloating).performClick();
        MediaPlayer player = cutter.mPlayer;
        // recreate() destroys the cutter that held the player, which must leave no timer posted
        // and the player in the END state that release() brings.
        driver.recreate();
        assertFalse(cutter.mHandler.hasCallbacks(cutter.mTimerRunnable));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
