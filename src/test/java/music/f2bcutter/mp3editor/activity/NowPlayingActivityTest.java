/*
 * Plays a library song, opens the now-playing screen from the mini player and checks its labels,
 * its moving position, and how its play/pause, next, previous, shuffle and repeat buttons change
 * the playback state read back from AppConfig. The single test runs these steps in order on one
 * session, so each step starts from the state the one before left.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.playback.ipc.AppConfig;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Library;

/** The now-playing screen, opened from the mini player while a song plays. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {

    /**
     * Reads the label with the given id as a string; used both for fixed values and inside until()
     * to watch the time label change.
     */
    static String text(Driver driver, String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    @Test
    public void showsTheSongWithAMovingPositionAndItsButtonsChangeTheQueue() throws Exception {
        Driver driver = Library.open().steps("Low Hum", "textNowPlayingTitle");
        NowPlayingActivity screen = (NowPlayingActivity) driver.top();
        assertEquals("Low Hum", text(driver, "songTitle"));
        assertEquals("Square Trio", text(driver, "songsubTitle"));
        assertEquals("00:10", text(driver, "totaltime"));
        String at = text(driver, "currentplaytime");
        // The position label is captured once and the wait passes only when a later reading
        // differs, showing the label updates while playing.
        assertTrue(driver.until(() -> !text(driver, "currentplaytime").equals(at), 5));
        assertTrue(screen.progressBar.getProgress() > 0);
        driver.steps("playpausefloating");
        assertFalse(AppConfig.isPlaying());
        driver.steps("playpausefloating");
        assertTrue(AppConfig.isPlaying());

        driver.steps("nextSong");
        assertEquals("Morning Tone", text(driver, "songTitle"));
        driver.steps("prevSong"); // less than 3 s in: the song before
        assertEquals("Low Hum", text(driver, "songTitle"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        driver.steps("prevSong"); // more than 3 s in: the same song from its start
        assertEquals("Low Hum", AppConfig.getSongTitle());
        assertTrue(AppConfig.service.position() < 3000);

        // Shuffle on reads back as mode 1 with the button fully opaque at alpha 255; a second tap
        // turns it back to 0.
        driver.steps("shuffle");
        assertEquals(1, AppConfig.service.getShuffleMode());
        assertEquals(255, screen.shuffleButton.getImageAlpha());
        driver.steps("nextSong"); // shuffled: another song than this one
        assertNotEquals("Low Hum", AppConfig.getSongTitle());
        driver.steps("shuffle");
        assertEquals(0, AppConfig.service.getShuffleMode());

        // Each tap steps the repeat mode 2, 1, 0, so three taps return to mode 0, where the button
        // is dimmed to alpha 80.
        driver.steps("RepeateInmagView");
        assertEquals(2, AppConfig.getRepeatMode());
        driver.steps("RepeateInmagView");
        assertEquals(1, AppConfig.getRepeatMode());
        driver.steps("RepeateInmagView");
        assertEquals(0, AppConfig.getRepeatMode());
        assertEquals(80, screen.repeatButton.getImageAlpha());
        driver.steps("back");
        assertFalse(screen.progressUpdater.running); // the progress loop ends with the screen
    }
}
