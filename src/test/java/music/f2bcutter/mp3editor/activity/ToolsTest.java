/*
 * Runs the volume, bitrate and speed/pitch tools on a 10 s, 220 Hz tone, each reached from the
 * dashboard or started directly with the song as the songmodel extra. Sliders are moved by
 * slide(), a touch drag on a SelectRangeBar, and the saved file is measured with Probe for
 * loudness, bitrate, duration or pitch. Two tests check what a screen gives up when it is
 * destroyed or left: the player released and audio focus abandoned. The last test checks refusals
 * of a non-mp3 for bitrate and of a blank file name in each tool.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.providers.media.SampleMedia;
import com.google.android.exoplayer2.PlaybackParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.media.MediaStoreHelper;
import app.media.util.MediaUtils;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Probe;
import music.f2bcutter.mp3editor.view.SelectRangeBar;

/** Volume, bitrate and speed/pitch, each from the dashboard's track list. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Kept so the volume test can measure the untouched song and the direct starts can look it up
     * by path.
     */
    private File hum;

    @Before
    public void media() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        hum = SampleMedia.tone("Music/Low Hum.mp3", 220, 10, "Low Hum", "Square Trio", "Second Album");
    }

    @Test
    public void volumeAt200PercentIsSixDecibelsLouder() throws Exception {
        Driver driver = new Driver().start(null).steps("Volume", "Low Hum");
        slide((SelectRangeBar) driver.find("VolumeSeekbar"), 200);
        driver.steps("Change Volume", "type:filename=louder", "Save");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 60));
        // Both files are measured over the same 0 to 99 window and their first values subtracted;
        // doubling the amplitude adds 20·log10(2) ≈ 6.02 dB.
        double gain = Probe.volume(new File(MediaUtils.volumeChangedDir, "louder.mp3"), 0, 99)[0] - Probe.volume(hum, 0, 99)[0];
        assertEquals(6, gain, 1);
    }

    @Test
    public void bitrateIsTheChosenOne() throws Exception {
        Driver driver = new Driver().start(null).steps("Bitrate", "Low Hum");
        // The label shows the slider value in Kbps, and the file's stream bit rate is expected
        // near 48000 bits/s, within 1000.
        slide((SelectRangeBar) driver.find("AudioBitrateProgressSeekbar"), 48);
        assertEquals("48 Kbps", ((TextView) driver.find("NewAudioBitratevalueTextview")).getText().toString());
        driver.steps("Change Bitrate", "type:filename=at 48k", "Save");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 60));
        assertEquals(48000, Long.parseLong(Probe.entry(new File(MediaUtils.bitrateChangeDir, "at 48k.mp3"), "stream=bit_rate")), 1000);
    }

    /** Speed 0.5 at pitch 2 needs atempo 0.25, chained: the 10 s, 220 Hz song lasts 20 s at 440 Hz. */
    @Test
    public void halfSpeedDoublesTheDurationAndDoublePitchTheFrequency() throws Exception {
        Driver driver = new Driver().start(null).steps("Speed", "Low Hum");
        // Speed 50 and pitch 200 stand for 0.5 and 2: 10 s / 0.5 = 20 s and 220 Hz × 2 = 440 Hz.
        slide((SelectRangeBar) driver.find("SpeedSeekbar"), 50);
        slide((SelectRangeBar) driver.find("PitchSeekbar"), 200);
        driver.steps("Change Speed", "type:filename=slow high", "Save");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 60));
        File out = new File(MediaUtils.speedChangerDir, "slow high.mp3");
        assertEquals(20, Probe.seconds(out), 0.3);
        // Probed at 5 s, well inside the 20 s output.
        assertEquals(440, Probe.hz(out, 5), 30);
    }

    /** Bitrate: a screen closed without Back (here made again, as on rotation) ends its preview and gives up focus. */
    @Test
    public void bitratePreviewEndsWithItsScreen() throws Exception {
        Driver driver = new Driver().start(null).steps("Bitrate", "Low Hum");
        AudioBitrateActivity old = (AudioBitrateActivity) driver.top();
        // Kept before recreate() so the old screen's player can still be checked once a new screen
        // replaces it.
        MediaPlayer player = old.mediaPlayer;
        driver.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // The old screen's own focus listener must be the last one abandoned.
        assertSame(old.audioFocusListener, shadowOf(old.audioManager).getLastAbandonedAudioFocusListener());
    }

    /** Speed: the user leaves the app and comes back: focus was given up, the new preview plays at the chosen speed. */
    @Test
    public void speedPreviewKeepsItsSpeedWhenLeftAndResumed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPitchshifterActivity.class)
                .putExtra("songmodel", (Parcelable) MediaStoreHelper.getSongByPath(hum.getPath(), RuntimeEnvironment.getApplication()));
        // Built with ActivityController rather than Driver so pause, stop, restart, start and
        // resume can be stepped one by one.
        ActivityController<AudioPitchshifterActivity> screen = Robolectric.buildActivity(AudioPitchshifterActivity.class, intent).setup();
        AudioPitchshifterActivity speed = screen.get();
        // Idling the main looper runs work posted during setup before the slider is moved.
        shadowOf(Looper.getMainLooper()).idle();
        slide(speed.speedSeekBar, 150);
        screen.pause().stop();
        // Stopping must abandon focus with this screen's listener.
        assertSame(speed.audioFocusListener, shadowOf(speed.audioManager).getLastAbandonedAudioFocusListener());
        screen.restart().start().resume();
        assertEquals("1.5", speed.speedValueText.getText().toString());
        // The speed is read from the player's playbackParameters field by reflection, so the check
        // sees what the new preview plays at and not only the label.
        PlaybackParameters playing = ReflectionHelpers.getField(speed.player, "playbackParameters");
        assertEquals(1.5f, playing.speed, 0.001f);
    }

    /** Bitrate warns on a .wav; volume, bitrate and speed keep their dialog open on an empty name. */
    @Test
    public void refusesNonMp3BitrateAndEmptyNames() throws Exception {
        // A .wav tone is picked for bitrate; the tool refuses it and the track list stays on top.
        SampleMedia.tone("Music/Wave Tone.wav", 330, 3, "Wave Tone", "Sine Band", "First Album");
        Driver driver = new Driver().start(null).steps("Bitrate", "Wave Tone");
        assertNotNull(driver.find("Only mp3 and m4a files can change bitrate."));
        assertTrue(driver.top() instanceof TrackSelectorActivity);
        driver.steps("OK");

        // The two arrays are read in step by index, so a screen and its button must share a
        // position.
        Class<?>[] screens = {AudioVolumeActivity.class, AudioBitrateActivity.class, AudioPitchshifterActivity.class};
        String[] buttons = {"Change Volume", "Change Bitrate", "Change Speed"};
        for (int i = 0; i < screens.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screens[i])
                    .putExtra("songmodel", (android.os.Parcelable) MediaStoreHelper.getSongByPath(hum.getPath(), driver.top()));
            // A name of two spaces is refused as empty, and the same screen stays on top until
            // Cancel.
            Driver tool = new Driver().start(intent).steps(buttons[i], "type:filename=  ", "Save");
            assertEquals(buttons[i], "* This field is required", ((TextView) tool.find("mp3CutnameError")).getText().toString());
            assertTrue(buttons[i], screens[i].isInstance(tool.top()));
            tool.steps("Cancel");
        }
    }

    /** Drags the bar's upper thumb from where it is to the value, as a finger would. */
    private static void slide(SelectRangeBar bar, long value) {
        // Maps a value to an x across the bar's width less a 10 dp margin at each side: at density
        // 1, width 320, min 0 and max 300, value 150 sits at 10 + 300 × 150 / 300 = 160. The drag
        // starts at the x of the current selectedMax, so the touch lands on the upper thumb.
        float r = 10 * bar.getResources().getDisplayMetrics().density;
        float span = bar.absoluteMax - bar.absoluteMin;
        float from = r + (bar.getWidth() - 2 * r) * (bar.selectedMax - bar.absoluteMin) / span;
        float to = r + (bar.getWidth() - 2 * r) * (value - bar.absoluteMin) / span;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, to, y, 0));
        // The drag must land exactly on the value, so a rounding miss fails here rather than in
        // the tool's output.
        assertEquals(value, bar.selectedMax);
    }
}
