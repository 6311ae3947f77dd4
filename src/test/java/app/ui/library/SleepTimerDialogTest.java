/*
 * Plays a song, opens the sleep timer from the player, and picks 25 minutes by touching the ring
 * at its rightmost point. It then checks the toast and that an ELAPSED_REALTIME_WAKEUP alarm is
 * set about 25 minutes ahead. It also checks that firing the alarm stops playback, that reopening
 * the dialog shows the last choice, and that cancelling removes the alarm.
 */
package app.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import app.playback.ipc.AppConfig;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Library;
import music.f2bcutter.mp3editor.view.CircularSeekBar;

/** The sleep timer, from the player's menu while a song plays. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {

    @Test
    public void chosenMinutesStopPlaybackAndAreRememberedAndCancelDropsTheAlarm() throws Exception {
        Driver driver = Library.open().steps("Low Hum", "textNowPlayingTitle", "Sleep Timer");
        TextView minutes = (TextView) driver.find("SleepTimeMinuteTextView");
        // The dialog shows 30 when it is first opened, before any choice is made.
        assertEquals("30", minutes.getText().toString());
        CircularSeekBar ring = (CircularSeekBar) driver.find("SleepTimerSeekbar");
        float stroke = 6 * ring.getResources().getDisplayMetrics().density; // on the ring, a quarter round: 25 of 100
        // The touch x is the right edge of the ring's square, pulled in by two stroke widths so it
        // lands on the track at mid-height.
        float right = ring.getWidth() / 2f + Math.min(ring.getWidth(), ring.getHeight()) / 2f - 2 * stroke;
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, ring.getHeight() / 2f, 0));
        assertEquals("25", minutes.getText().toString());
        // The time is taken just before Set. The trigger time minus this value must then be 25
        // minutes, give or take one second.
        long now = SystemClock.elapsedRealtime();
        driver.steps("Set");
        assertEquals("Sleep timer set for 25 minutes", ShadowToast.getTextOfLatestToast());

        AlarmManager alarms = driver.top().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(25 * 60_000L, alarm.triggerAtTime - now, 1000);
        assertTrue(AppConfig.isPlaying());
        shadowOf(alarms).fireAlarm(alarm);
        // settle runs before the check so the work started by the alarm can finish.
        driver.settle();
        assertFalse(AppConfig.isPlaying());

        driver.steps("Sleep Timer");
        assertEquals("25", ((TextView) driver.find("SleepTimeMinuteTextView")).getText().toString());
        // Set arms the timer again, so Cancel has an alarm to drop.
        driver.steps("Set", "Sleep Timer", "CancelTextview");
        assertEquals("Sleep timer canceled", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
