/*
 * Drives the dashboard's Split, Omit and Mute screens through a Driver, with two sample tones of
 * 10 s and 8 s. drag turns a time value into a touch position on a SelectRangeBar. The tests then
 * read the chosen values back from the bar rather than trusting the dragged numbers. Outputs are
 * measured with Probe: part lengths, total length and the level inside and outside a muted range.
 * Player tests read the screen's mediaPlayer field again after each play, because play after a
 * pause or an end installs a new player, and a released player shows up as the shadow state END.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.providers.media.SampleMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import app.media.util.MediaUtils;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Probe;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.view.SelectRangeBar;

/** Split, omit and mute a range, from the dashboard as a user does. */
@RunWith(RobolectricTestRunner.class)
public class AudioRangeToolsTest {
    private Driver driver;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        SampleMedia.tone("Music/Low Hum.mp3", 220, 10, "Low Hum", "Square Trio", "Second Album");
        SampleMedia.tone("Music/Morning Tone.mp3", 440, 8, "Morning Tone", "Sine Band", "First Album");
        driver = new Driver().start(null);
    }

    @Test
    public void splitGivesTwoScannedPartsMeetingAtThePointAndSplitsAgain() throws Exception {
        driver.steps("Split", "Low Hum");
        AudioSplitterActivity screen = (AudioSplitterActivity) driver.top();
        // The split point moves from the middle to about 3 s. The expected point is then read back
        // from the bar, since touch positions can round the value.
        drag(screen.splitPointBar, screen.song.duration / 2, 3000);
        driver.steps("Split");
        assertTrue(driver.until(() -> driver.find(text(R.string.sucess_message)) != null, 30));
        assertParts(screen.song.duration, screen.splitPointBar.getSelectedMaxValue().longValue());
        driver.steps("OK");
        assertTrue(driver.top() instanceof DashboardActivity);

        // The parts have fixed names: a second split of the same song replaces them.
        driver.steps("Split", "Low Hum", "SplitPointUpImageView", "Split");
        assertTrue(driver.until(() -> driver.find(text(R.string.sucess_message)) != null, 30));
        assertParts(screen.song.duration, screen.song.duration / 2 + 100);
    }

    @Test
    public void splitPreviewPlayedAgainOrRotatedLeavesNoPlayerBehind() throws Exception {
        driver.steps("Split", "Low Hum");
        AudioSplitterActivity screen = (AudioSplitterActivity) driver.top();
        drag(screen.splitPointBar, screen.song.duration / 2, screen.song.duration - 500);
        driver.steps("playpausefloating");
        // Play must have ended before the second tap, so the replay starts from a finished player.
        assertTrue(driver.until(() -> !screen.mediaPlayer.isPlaying(), 10));
        MediaPlayer ended = screen.mediaPlayer;
        driver.steps("playpausefloating");
        assertNotSame(ended, screen.mediaPlayer);
        // The ended player must be released once a new one replaces it, or it would stay behind.
        assertReleased(ended);
        MediaPlayer playing = screen.mediaPlayer;
        // Recreating the activity stands for a rotation, and the player in use then must be
        // released as well.
        driver.recreate();
        assertReleased(playing);
    }

    @Test
    public void splitStepsStayInsideTheSong() throws Exception {
        // Two taps on the step label: 100 ms -> 1 s -> 5 s.
        driver.steps("Split", "Low Hum", "AdjustMentDuartioTextView", "AdjustMentDuartioTextView");
        AudioSplitterActivity screen = (AudioSplitterActivity) driver.top();
        long half = screen.song.duration / 2;
        driver.steps("SplitPointDownImageView", "SplitPointDownImageView");
        // Two 5 s steps down from the middle of the 10 s song would reach past the start. The
        // expected half - 5000 shows only one of them counts.
        assertEquals(half - 5000, screen.splitPointBar.getSelectedMaxValue().longValue());
        driver.steps("SplitPointUpImageView", "SplitPointUpImageView", "SplitPointUpImageView");
        // From there, three 5 s steps up would pass the end. Only two count, landing at half +
        // 5000.
        assertEquals(half + 5000, screen.splitPointBar.getSelectedMaxValue().longValue());
    }

    @Test
    public void omitLeavesTheSongMinusTheRange() throws Exception {
        driver.steps("Omit", "Morning Tone");
        AudioOmitterActivity screen = (AudioOmitterActivity) driver.top();
        // The first drag moves the start thumb from 0 to 2 s, and the second moves the end thumb
        // from the song's end to 5 s. That gives a range of about 2 to 5 s.
        drag(screen.omitRangeBar, 0, 2000);
        drag(screen.omitRangeBar, screen.song.duration, 5000);
        long cut = screen.omitRangeBar.getSelectedMaxValue().longValue() - screen.omitRangeBar.getSelectedMinValue().longValue();
        driver.steps("OmmitAudioTextView", "type:filename=omit test", "Save");
        File out = new File(MediaUtils.ommitMp3Dir, "omit test.mp3");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 60));
        // For example, on the 8 s song a range from 2000 to 5000 ms gives cut = 3000, so the
        // output must last 5.0 s within 0.1 s.
        assertEquals((screen.song.duration - cut) / 1000.0, Probe.seconds(out), 0.1);
    }

    @Test
    public void omitOfAWavSongRefusesANameItsMp3OutputHasAlready() throws Exception {
        SampleMedia.tone("Music/Wav Hum.wav", 330, 8, "Wav Hum", "Square Trio", "Second Album");
        File earlier = new File(MediaUtils.ommitMp3Dir, "omit test.mp3");
        earlier.getParentFile().mkdirs();
        // A 3-byte file already holds the .mp3 name. The source is a .wav, so the name check must
        // look at the output's .mp3 name, not the source's extension.
        Files.write(earlier.toPath(), new byte[]{1, 2, 3});
        driver.steps("Omit", "Wav Hum");
        AudioOmitterActivity screen = (AudioOmitterActivity) driver.top();
        drag(screen.omitRangeBar, 0, 2000);
        driver.steps("OmmitAudioTextView", "type:filename=omit test", "Save");
        assertEquals("* " + text(R.string.file_exist_already), ((TextView) driver.find("mp3CutnameError")).getText().toString());
        assertSame(screen, driver.top());
        // Refusing the name leaves the screen open and the earlier file untouched at its 3 bytes.
        assertEquals(3, earlier.length());
    }

    @Test
    public void omitAndMutePreviewsPausedAndPlayedOrRotatedLeaveNoPlayerBehind() throws Exception {
        driver.steps("Omit", "Morning Tone");
        AudioOmitterActivity omitter = (AudioOmitterActivity) driver.top();
        // A Supplier is passed because the field is replaced on each play, so every read must be
        // fresh.
        pausePlayRotate(() -> omitter.mediaPlayer);
        driver.steps("back", "back", "Mute", "Morning Tone");
        AudioMuterActivity muter = (AudioMuterActivity) driver.top();
        pausePlayRotate(() -> muter.mediaPlayer);
    }

    /** Pause and play again make a new player, and the old one is released; a rotation releases the screen's. */
    private void pausePlayRotate(java.util.function.Supplier<MediaPlayer> player) throws Exception {
        MediaPlayer first = player.get();
        // The first tap pauses and the second plays again.
        driver.steps("playpausefloating", "playpausefloating");
        assertNotSame(first, player.get());
        assertReleased(first);
        MediaPlayer second = player.get();
        driver.recreate();
        assertReleased(second);
    }

    private static void assertReleased(MediaPlayer player) {
        // END is the state a shadowed MediaPlayer reports once it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void omitRefusesTheWholeSongAStartAtZeroAndAnEmptyRange() throws Exception {
        // With the range untouched, covering the whole song, the first tap brings up
        // warning_omit_2.
        driver.steps("Omit", "Morning Tone", "OmmitAudioTextView");
        assertNotNull(driver.find(text(R.string.warning_omit_2)));
        // One step down on the end leaves a range that still starts at zero, which brings up
        // warning_omit_1.
        driver.steps("OK", "OmitEndDownImageView", "OmmitAudioTextView");
        assertNotNull(driver.find(text(R.string.warning_omit_1)));
        driver.steps("OK");
        AudioOmitterActivity screen = (AudioOmitterActivity) driver.top();
        // Dragging the start thumb all the way to the end leaves an empty range, which brings up
        // selected_range.
        drag(screen.omitRangeBar, 0, screen.song.duration);
        driver.steps("OmmitAudioTextView");
        assertNotNull(driver.find(text(R.string.selected_range)));
    }

    @Test
    public void muteSilencesTheRangeAndKeepsTheLength() throws Exception {
        driver.steps("Mute", "Morning Tone", "MuteAudioTextView");
        // The untouched range is refused first, and OK dismisses the warning.
        assertNotNull(driver.find(text(R.string.warning_mute_1)));
        driver.steps("OK");
        AudioMuterActivity screen = (AudioMuterActivity) driver.top();
        drag(screen.mutePointSeekbar, 0, 2000);
        drag(screen.mutePointSeekbar, screen.song.duration, 5000);
        // The range bounds are read back from the bar and turned into seconds for Probe.
        double from = screen.mutePointSeekbar.getSelectedMinValue().longValue() / 1000.0;
        double to = screen.mutePointSeekbar.getSelectedMaxValue().longValue() / 1000.0;
        driver.steps("MuteAudioTextView", "type:filename=mute test", "Save");
        File out = new File(MediaUtils.muteMp3Dir, "mute test.mp3");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 60));
        assertEquals(screen.song.duration / 1000.0, Probe.seconds(out), 0.1);
        // Probe measures 0.1 s inside each bound to keep the edges out. Inside the range the level
        // at index 1 must be below -80, and outside it above -40.
        assertTrue(Probe.volume(out, from + 0.1, to - 0.1)[1] < -80);
        assertTrue(Probe.volume(out, 0, from - 0.1)[1] > -40);
        assertTrue(Probe.volume(out, to + 0.1, screen.song.duration / 1000.0)[1] > -40);
    }

    /**
     * Checks both split parts: the first lasts until the point, and together they last the whole
     * song, each within 0.1 s. Each part must have exactly one MediaStore row found by its _data
     * path.
     */
    private void assertParts(int songMs, long pointMs) throws Exception {
        File first = new File(MediaUtils.splitMp3Dir, "MST_1 Low Hum.mp3");
        File second = new File(MediaUtils.splitMp3Dir, "MST_2 Low Hum.mp3");
        assertEquals(pointMs / 1000.0, Probe.seconds(first), 0.1);
        assertEquals(songMs / 1000.0, Probe.seconds(first) + Probe.seconds(second), 0.1);
        for (File part : new File[]{first, second}) {
            Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, "_data=?", new String[]{part.getPath()}, null);
            assertEquals(1, row.getCount());
            // dated now, in seconds as the store reads it
            row.moveToFirst();
            // date_added is in seconds, so the current time is divided by 1000 and allowed 120 s
            // of drift.
            assertEquals(System.currentTimeMillis() / 1000.0, row.getLong(row.getColumnIndexOrThrow("date_added")), 120);
            row.close();
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Drags the bar's thumb at value from to value to, as a finger does. */
    static void drag(SelectRangeBar bar, long from, long to) {
        // The bar's track is its width minus r = 10 dp on each side, and a value v sits at x = r +
        // w * v / absoluteMax. For example, density 1 and width 220 give r = 10 and w = 200, so
        // 5000 of 10000 lands at x = 110.
        float r = 10 * bar.density, w = bar.getWidth() - 2 * r;
        float[] x = {r + w * from / bar.absoluteMax, r + w * to / bar.absoluteMax};
        long t = SystemClock.uptimeMillis();
        // Down, move and up all share one time and y = 5, so the press starts at the from value
        // and ends at the to value.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x[0], 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x[1], 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x[1], 5, 0));
    }
}
