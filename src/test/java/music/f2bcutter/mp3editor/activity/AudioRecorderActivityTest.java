/*
 * Checks the Record tool end to end. A saved recording lands in the recordings folder, gets
 * indexed in MediaStore with its length and shows under Saved Files. A discarded one has its file
 * deleted. Settings chosen before recording reach the next MediaRecorder. The shadow recorder
 * writes no sound, so speak fills the output file with a real 3 s tone before saving.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;

import app.media.MediaStoreHelper;
import app.media.util.MediaUtils;

import java.io.File;

import music.f2bcutter.mp3editor.Probe;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The dashboard's Record tool: save, discard, and the recorder settings. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderActivityTest {

    @Before
    public void allow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** The shadowed microphone writes nothing: 3 s of sound go into the recording's file as it would have. */
    private static File speak(AudioRecorderActivity screen) throws Exception {
        File file = screen.recorder.getOutputFile();
        // ffmpeg writes a 3 s 300 Hz sine as MP4 over the recorder's output file, and -y lets it
        // overwrite that file.
        Probe.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=300:duration=3", "-f", "mp4", file.getPath());
        return file;
    }

    @Test
    public void savedRecordingIsKeptIndexedAndListedDiscardedOneIsGone() throws Exception {
        Driver driver = new Driver().start(null).steps("Record", "RecordButton");
        AudioRecorderActivity screen = (AudioRecorderActivity) driver.top();
        // The timer leaving 00:00 within 5 s shows that recording has started.
        assertTrue("elapsed time shown", driver.until(() -> !"00:00".contentEquals(screen.timeText.getText()), 5));
        File saved = speak(screen);
        driver.steps("SaveRecordingButton");
        assertEquals(MediaUtils.recordingDir, saved.getParent());
        // MediaStoreHelper returns an id of -1 until the file is indexed, so the test polls for up
        // to 10 s.
        assertTrue(driver.until(() -> MediaStoreHelper.getSongByPath(saved.getPath(), screen).id != -1, 10));
        Song song = MediaStoreHelper.getSongByPath(saved.getPath(), screen);
        // The indexed length must be within 200 ms of the 3 s written by speak.
        assertTrue(song.duration + " ms", Math.abs(song.duration - 3000) < 200);
        assertTrue(screen.recordButton.isEnabled());

        driver.steps("RecordButton");
        // The second recording's file already exists while recording, so its deletion on discard
        // can be checked.
        File dropped = screen.recorder.getOutputFile();
        assertTrue(dropped.exists());
        driver.steps("DiscardRecordingButton");
        assertFalse(dropped.exists());
        assertTrue(driver.top() instanceof DashboardActivity);

        driver.steps("Saved Files", "Audio Record");
        // The saved song is looked up by its MediaStore title in the Audio Record list.
        assertTrue(driver.until(() -> driver.find(song.title) != null, 10));
        assertTrue(saved.exists());
    }

    @Test
    public void settingsReachTheNextRecording() throws Exception {
        Driver driver = new Driver().start(null).steps("Record", "RecorderSettingButton", "Sample Rate", "22050 Hz",
                "back", "RecordButton");
        AudioRecorderActivity screen = (AudioRecorderActivity) driver.top();
        // The chosen sample rate reaches the recorder, and the AAC encoder and MPEG-4 container
        // are what the test expects by default.
        ShadowMediaRecorder recorder = shadowOf(screen.recorder.mediaRecorder);
        assertEquals(22050, recorder.getAudioSamplingRate());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());

        // AMR-NB records at its one rate, into an .amr file
        driver.steps("SaveRecordingButton", "RecorderSettingButton", "Encoding", "AMR-NB", "back", "RecordButton");
        // The shadow is taken again from the screen's current MediaRecorder for the new recording.
        recorder = shadowOf(screen.recorder.mediaRecorder);
        // The rate is 8000 even though 22050 was chosen before.
        assertEquals(8000, recorder.getAudioSamplingRate());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().endsWith(".amr"));
    }
}
