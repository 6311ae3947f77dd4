package music.f2bcutter.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.playback.ipc.AppConfig;

/** The player's service, reached as a user does: the Songs tab and the mini player. */
@RunWith(RobolectricTestRunner.class)
public class MstudioAudioServiceTest {

    static String miniPlayer(Driver driver) {
        return ((TextView) driver.find("textNowPlayingTitle")).getText().toString();
    }

    @Test
    public void tappedSongPlaysAndNextPlaysTheFollowingOne() throws Exception {
        Driver driver = Library.open();
        assertEquals("Nothing Playing", miniPlayer(driver));
        driver.steps("Low Hum");
        assertTrue(driver.until(AppConfig::isPlaying, 5));
        assertEquals("Low Hum", AppConfig.getSongTitle());
        long at = position();
        play(1000);
        assertTrue(position() >= at + 1000); // the file plays on
        assertEquals("Low Hum", miniPlayer(driver));

        driver.steps("nextButton"); // the mini player's next: the Songs tab's order goes on
        assertEquals("Morning Tone", AppConfig.getSongTitle());
        assertTrue(AppConfig.isPlaying());
        assertEquals("Morning Tone", miniPlayer(driver));

        driver.steps("playButton"); // pause
        assertFalse(AppConfig.isPlaying());
        long paused = position();
        play(1000);
        assertEquals(paused, position());
    }

    @Test
    public void queueWrapsOnNextEndsUnlessRepeatedAndRepeatOneReplays() throws Exception {
        Driver driver = Library.open().steps("Low Hum", "nextButton", "nextButton"); // past the last song
        assertEquals("Evening Tone", AppConfig.getSongTitle());
        AppConfig.previousTrack(driver.top(), true);
        assertEquals("Morning Tone", AppConfig.getSongTitle());
        // repeat none: the queue's last song (8 s) plays once and stops
        play(9000);
        assertFalse(AppConfig.isPlaying());
        assertEquals("Morning Tone", AppConfig.getSongTitle());
        // repeat one (none -> all -> one): the song starts again at its end
        AppConfig.toggleRepeat();
        AppConfig.toggleRepeat();
        driver.steps("High Beep");
        play(5500 - position()); // half a second past its end (5 s)
        assertTrue(position() < 1000);
        assertEquals("High Beep", AppConfig.getSongTitle());
        assertTrue(AppConfig.isPlaying());
    }

    /** Lets the player run for ms of the app's clock. */
    static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static long position() {
        try {
            return AppConfig.service.position();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }
}
