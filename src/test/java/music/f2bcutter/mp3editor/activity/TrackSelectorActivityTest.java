/*
 * Checks the convert tool, opened by the test's intent, end to end. Before each test, storage
 * permissions are granted. Each test then writes or generates a source file, drives the screens
 * through `Driver` and waits, with a bound, until `SongPreviewActivity` is on top, since that
 * marks the job as done. It then reads the output with ffprobe through `Probe`. The `app` and
 * `convert` fields are shared by every test, and `convert` is reused for each `driver.start`.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.android.providers.media.SampleMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.media.util.MediaUtils;
import app.model.Playlist;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Probe;
import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

/** The convert tool: TrackSelectorActivity as the dashboard opens it (ACTION 11). */
@RunWith(RobolectricTestRunner.class)
public class TrackSelectorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent convert = new Intent(app, TrackSelectorActivity.class).putExtra("ACTION", MstudioApp.requestCode11);

    @Before
    public void grantStorage() {
        // The shadow application records these grants before every test, so the selector's storage
        // checks pass without a prompt.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Test
    public void convertFromTheDialogKeepsTheChosenFormat() throws Exception {
        SampleMedia.tone("Music/Morning Tone.mp3", 440, 8, "Morning Tone", "Sine Band", "First Album");
        // A filename of one space is submitted first, so the required-field check is hit before
        // any file is written.
        Driver driver = new Driver().start(convert).steps("Morning Tone", "type:filename= ", "save");
        // The error text is the `required_field` string with "* " in front of it.
        assertEquals("* " + app.getString(R.string.required_field), ((TextView) driver.find("mp3CutnameError")).getText().toString());
        // The same screen stays open after the error, so the name is typed again there. The checks
        // below tie `FileTypeSpinner` position 3 to an .m4a file holding aac.
        driver.steps("type:filename=Tone m4a", "pick:FileTypeSpinner=3", "pick:SampleRateSpinner=1", "save");
        // Reaching the preview screen is the only sign that the conversion finished. `until` gives
        // up after its bound of 30 and returns false.
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 30));
        File m4a = new File(MediaUtils.mp3ConverterDir, "Tone m4a.m4a");
        assertEquals("aac", Probe.entry(m4a, "stream=codec_name"));
        long bitrate = Long.parseLong(Probe.entry(m4a, "stream=bit_rate"));
        // Encoders seldom hit the target exactly, so any rate strictly between 48000 and 96000 b/s
        // passes. For example, 64000 passes and 128000 fails.
        assertTrue(bitrate + " b/s", bitrate > 48000 && bitrate < 96000); // 64k chosen
        // a wav comes out as PCM wav, not as mp3 data in a .wav file
        driver.start(convert).steps("Morning Tone", "type:filename=Tone wav", "pick:FileTypeSpinner=1", "save");
        // `FileTypeSpinner` position 1 yields "Tone wav.wav". ffprobe reports 16-bit little-endian
        // PCM as pcm_s16le.
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 30));
        assertEquals("pcm_s16le", Probe.entry(new File(MediaUtils.mp3ConverterDir, "Tone wav.wav"), "stream=codec_name"));
    }

    @Test
    public void opusDurationInDecimalSecondsReachesTheJob() throws Exception {
        // The file lives under external storage, which `HostMedia` empties before each test, so
        // `mkdirs` recreates Download.
        File opus = new File(Environment.getExternalStorageDirectory(), "Download/voice.opus");
        opus.getParentFile().mkdirs();
        // ffmpeg's lavfi sine source is encoded with libopus, giving a file of about four seconds.
        Probe.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=4", "-c:a", "libopus", opus.getPath());
        // the retriever cannot read it, so the duration comes from ffprobe's seconds ("4.006500")
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(opus.getPath()), new IllegalArgumentException());
        Driver driver = new Driver().start(convert).steps("OpusConverterLayout", "Download/", "voice.opus", "type:filename=Voice");
        driver.find("save").performClick();
        // Peeking leaves the started intent queued, unlike `getNextStartedActivity`.
        Intent job = shadowOf(app).peekNextStartedActivity();
        assertEquals(ExecuteCommandActivity.class.getName(), job.getComponent().getClassName());
        // The job's `Playlist` id must hold the duration in whole milliseconds. For example, 4.25
        // s gives 4250.
        long ms = Math.round(Probe.seconds(opus) * 1000);
        assertEquals(Long.valueOf(ms), ((Playlist) job.getSerializableExtra("perform_model")).id);
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 30));
        // No type was picked, so the output is checked as an mp3 stream.
        assertEquals("mp3", Probe.entry(new File(MediaUtils.mp3ConverterDir, "Voice.mp3"), "stream=codec_name"));
    }

    @Test
    public void thePreviewDatesTheSongInSecondsAndReleasesItsPlayerOnBack() throws Exception {
        SampleMedia.tone("Music/Morning Tone.mp3", 440, 8, "Morning Tone", "Sine Band", "First Album");
        Driver driver = new Driver().start(convert).steps("Morning Tone", "type:filename=Tone", "save");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 30));
        SongPreviewActivity preview = (SongPreviewActivity) driver.top();
        // This looks up the media store row of the song the preview shows, matched on `_id`.
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATE_ADDED}, MediaStore.Audio.Media._ID + "=?",
                new String[]{String.valueOf(preview.song.id)}, null)) {
            assertTrue(row.moveToFirst());
            // `DATE_ADDED` must be within 600 s of now. A millisecond value would be about a
            // thousand times larger and fail.
            assertEquals(System.currentTimeMillis() / 1000, row.getLong(0), 600); // seconds, not ms
        }
        // The player is kept before leaving, so its shadow state can still be read after the
        // activity is gone.
        MediaPlayer player = preview.mediaPlayer;
        driver.steps("back");
        // A shadow player reaches `END` only after `release()`.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
