/*
 * Writes a 2 s tone with title and artist tags, scans it with MediaScannerConnection and idles the
 * main looper. It then checks MediaStoreHelper's listing, its path lookup and the scan callback
 * against the one scanned entry.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Looper;

import com.android.providers.media.SampleMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.models.Song;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaStoreHelperTest {

    @Test
    public void scannedToneIsListedWithItsTagsAndDuration() {
        Context context = RuntimeEnvironment.getApplication();
        File tone = SampleMedia.tone("Music/beep.mp3", 440, 2, "Test Tone", "Tester", "Samples");
        List<String> heard = new ArrayList<>();
        MediaScannerConnection.scanFile(context, new String[]{tone.getPath()}, null,
                (path, uri) -> heard.add(path + " " + uri));
        // Runs the work queued on the main looper, such as the scan's completion callback, before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<Song> songs = MediaStoreHelper.getAllSongs(context);
        assertEquals(1, songs.size());
        Song song = songs.get(0);
        assertEquals("Test Tone", song.title);
        assertEquals("Tester", song.artistName);
        // The stored length may differ slightly from the requested 2 s, so any value from 1950 to
        // 2200 ms passes.
        assertTrue(song.duration + " ms", song.duration >= 1950 && song.duration <= 2200);
        assertEquals(song.id, MediaStoreHelper.getSongByPath(tone.getPath(), context).id);
        // The callback must fire exactly once, with the path and an external audio content URI
        // ending in the same id that the listing returned.
        assertEquals(List.of(tone.getPath() + " content://media/external/audio/media/" + song.id), heard);
    }
}
