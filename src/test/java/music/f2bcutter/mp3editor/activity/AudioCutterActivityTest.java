package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.widget.TextView;

import com.android.providers.media.SampleMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import app.media.MediaStoreHelper;
import app.media.util.MediaUtils;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Probe;
import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

/** The range-bar cutter, reached from the cut tool's song list with cutter style 1 chosen. */
@RunWith(RobolectricTestRunner.class)
public class AudioCutterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Driver driver;

    /** Chooses style 1 (the second picture) in the style screen, then taps Low Hum (10 s) in the cut tool. */
    private AudioCutterActivity openCutter() throws Exception {
        SampleMedia.tone("Music/Low Hum.mp3", 220, 10, "Low Hum", "Square Trio", "Second Album");
        driver = new Driver().start(new Intent(app, AudioCutterStyleActivity.class)).steps("style_image@2");
        driver.start(new Intent(app, TrackSelectorActivity.class).putExtra("ACTION", MstudioApp.requestCode22)).steps("Low Hum");
        return (AudioCutterActivity) driver.top();
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Taps the step label until it reads label (the step is remembered from earlier runs). */
    private void step(AudioCutterActivity cutter, String label) throws Exception {
        for (int i = 0; i < 5 && !label.contentEquals(cutter.adjustText.getText()); i++) driver.steps("AdjustMeneDuartioTextView");
    }

    @Test
    public void cutFromTheSongListSavesTheRangeWithTheChosenType() throws Exception {
        // No permission up front: the list asks, the user allows and the list loads (granting once closed it).
        AudioCutterActivity cutter = openCutter();
        step(cutter, "1 s");
        driver.steps("CutterStartUpImageView", "CutterStartUpImageView", "CutterEndDownImageView", "CutterAudioTextView");
        driver.steps("type:filename= ", "save");
        assertEquals("* " + cutter.getString(R.string.required_field), ((TextView) driver.find("mp3CutnameError")).getText().toString());
        assertSame(cutter, driver.top());
        driver.steps("type:filename=Hum Cut", "pick:ringtone_type=1", "save");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 30));
        File cut = new File(MediaUtils.trimmedSongDir, "Hum Cut.mp3");
        assertEquals(7.03, Probe.seconds(cut), 0.1);
        // 1 = alarm: the preview made the cut the alarm sound
        long id = MediaStoreHelper.getSongByPath(cut.getPath(), app).id;
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void cutWithFadeRunsFfmpegThroughTheCutTask() throws Exception {
        grantStorage();
        AudioCutterActivity cutter = openCutter();
        step(cutter, "1 s");
        driver.steps("CutterStartUpImageView", "CutterEndDownImageView", "CutterEndDownImageView", "CutterEndDownImageView",
                "FadeInFadeOutCheckBox", "CutterAudioTextView", "type:filename=Hum Fade", "save");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 30));
        File cut = new File(MediaUtils.trimmedSongDir, "Hum Fade.mp3");
        assertEquals(6.03, Probe.seconds(cut), 0.1);
        // fades in, and the fade-out runs to the end: 5 s into the 6 s cut is still heard
        assertTrue(Probe.volume(cut, 0, 0.2)[0] < Probe.volume(cut, 3, 3.2)[0] - 10);
        assertTrue(Probe.volume(cut, 5, 5.2)[0] > -60);
    }

    @Test
    public void nudgesAndPreviewKeepToTheRange() throws Exception {
        grantStorage();
        AudioCutterActivity cutter = openCutter();
        step(cutter, "1 min");
        for (String label : new String[]{"10 ms", "100 ms", "1 s"}) {
            driver.steps("AdjustMeneDuartioTextView");
            assertEquals(label, cutter.adjustText.getText().toString());
        }
        // the start stays above 0 and the end within the song; each nudge moves an edge by 1 s
        driver.steps("CutterStartDownImageView", "CutterEndUpImageView", "CutterStartUpImageView", "CutterStartUpImageView", "CutterEndDownImageView");
        long end = cutter.song.duration - 1000;
        assertEquals(2000L, cutter.rangeBar.getSelectedMinValue().longValue());
        assertEquals(end, cutter.rangeBar.getSelectedMaxValue().longValue());
        assertEquals("00:00:02:000", cutter.startPointText.getText().toString());
        // the preview plays from the range start and stops at its end, back at the start
        driver.steps("playpausefloating");
        assertTrue(cutter.mediaPlayer.isPlaying() && cutter.mediaPlayer.getCurrentPosition() >= 2000);
        assertTrue(driver.until(() -> !cutter.mediaPlayer.isPlaying(), 30));
        int stop = cutter.mediaPlayer.getCurrentPosition();
        assertTrue(stop + " ms", stop >= end && stop < end + 500);
        assertEquals(2000L, cutter.cutterSeekBar.getSelectedMinValue().longValue());
    }

    @Test
    public void rotatingTheCutterReleasesItsPreview() throws Exception {
        grantStorage();
        AudioCutterActivity cutter = openCutter();
        MediaPlayer preview = cutter.mediaPlayer;
        assertTrue(preview.isPlaying());
        driver.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }
}
