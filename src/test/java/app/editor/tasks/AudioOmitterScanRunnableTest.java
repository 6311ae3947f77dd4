/*
 * Makes two tone files in the Temp folder, opens AudioOmitterActivity on the first, and runs the
 * scan runnable once per part with one shared callback and one shared parts list. The second part
 * is scanned first, and nothing may start then. After the first part is scanned, the started
 * activity's Playlist extra must hold a command listing the first path before the second.
 */
package app.editor.tasks;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;

import com.android.providers.media.SampleMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.model.Playlist;
import music.f2bcutter.mp3editor.activity.AudioOmitterActivity;
import music.f2bcutter.mp3editor.models.Song;

/** The omit's two parts are joined in time order once both are scanned, whichever scan ends first. */
@RunWith(RobolectricTestRunner.class)
public class AudioOmitterScanRunnableTest {

    @Test
    public void joinsBothPartsInTimeOrderOnceBothAreIn() throws Exception {
        String first = SampleMedia.tone("Fmusic/Temp/Songfirst.mp3", 440, 2, "Song first", "A", "B").getPath();
        String second = SampleMedia.tone("Fmusic/Temp/Songsecond.mp3", 660, 3, "Song second", "A", "B").getPath();
        // A duration of 5000 ms matches the two tones together, 2 s plus 3 s.
        Song song = new Song();
        song.path = first;
        song.title = "Song";
        song.duration = 5000;
        AudioOmitterActivity screen = Robolectric.buildActivity(AudioOmitterActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) song)).setup().get();
        AudioOmitterTask task = new AudioOmitterTask(screen, null, first, second, "joined", 0, "44100 Hz", "320k");
        AudioOmitterExecuteCallback callback = new AudioOmitterExecuteCallback(task);
        // Both listeners share this list, which lets the second scan to finish see the first.
        ArrayList<Song> parts = new ArrayList<>();

        new AudioOmitterScanRunnable(new AudioOmitterScanListener(callback, parts), second).run();
        // With only one part in, no activity may have been started yet.
        assertNull(shadowOf(screen).getNextStartedActivity());
        new AudioOmitterScanRunnable(new AudioOmitterScanListener(callback, parts), first).run();

        Playlist job = (Playlist) shadowOf(screen).getNextStartedActivity().getSerializableExtra("perform_model");
        List<String> args = job.command.getArguments();
        assertTrue(args.indexOf(first) >= 0 && args.indexOf(first) < args.indexOf(second));
    }
}
