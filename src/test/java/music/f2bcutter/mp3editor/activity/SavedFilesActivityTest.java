/*
 * Seeds two cut tones and a muted video where the app keeps its outputs, plus a library song that
 * is not an output, then opens Saved Files from the dashboard. listed() reads titles straight from
 * each shown MediaListFragment whose category equals the folder path, letting the test check the
 * sort order before and after the activity is re-created. The last steps open the video tab and
 * check that the clip reaches VideoPreviewActivity with its path.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.ui.library.MediaListFragment;

import com.android.providers.media.SampleMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved files: each output folder in its tab, the sort menu, the video tab's preview, re-creation. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesActivityTest {

    /** Titles listed by the shown fragment of the given folder. */
    private static List<String> listed(Driver driver, String folder) {
        // Fragments of other types, or whose songs list is still null, add nothing, so an empty
        // result can mean the tab has not loaded yet.
        List<String> titles = new ArrayList<>();
        for (androidx.fragment.app.Fragment f : ((SavedFilesActivity) driver.top()).getSupportFragmentManager().getFragments()) {
            List<Song> songs = f instanceof MediaListFragment ? ((MediaListFragment) f).songs : null;
            if (songs != null && folder.equals(((MediaListFragment) f).category)) {
                for (Song song : songs) titles.add(song.title);
            }
        }
        return titles;
    }

    @Test
    public void outputsAreListedInTheirTabsSortedAndKeptOnRecreation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // as the cutter and the video muter left them; a song of the library is no output
        File beta = SampleMedia.tone("Fmusic/TrimmedSong/Beta Cut.mp3", 440, 2, "Beta Cut", "Sine Band", "Cuts");
        SampleMedia.tone("Fmusic/TrimmedSong/Alpha Cut.mp3", 660, 3, "Alpha Cut", "Sine Band", "Cuts");
        SampleMedia.tone("Music/Low Hum.mp3", 220, 2, "Low Hum", "Square Trio", "Second Album");
        File clip = SampleMedia.video("Fmusic/Remove Mp3/Muted Clip.mp4", 2, "Muted Clip");
        // The cut tab's category is the folder path, taken from the parent of a file placed there.
        String cuts = beta.getParent();

        Driver driver = new Driver().start(null).steps("Saved Files", "Audio Cut", "menu_sort_by_az");
        List<String> az = List.of("Alpha Cut", "Beta Cut"), za = List.of("Beta Cut", "Alpha Cut");
        // until() retries the comparison since the list loads after the tab opens; the titles at
        // that moment become the failure message.
        assertTrue(listed(driver, cuts).toString(), driver.until(() -> az.equals(listed(driver, cuts)), 10));
        driver.steps("menu_sort_by_za");
        assertTrue(listed(driver, cuts).toString(), driver.until(() -> za.equals(listed(driver, cuts)), 10));

        // the re-created tabs find their folders again (from their arguments), in the chosen order
        driver.recreate();
        assertTrue(listed(driver, cuts).toString(), driver.until(() -> za.equals(listed(driver, cuts)), 10));
        // Every list fragment made again must have its category back.
        for (androidx.fragment.app.Fragment f : ((SavedFilesActivity) driver.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaListFragment) assertTrue(((MediaListFragment) f).category != null);
        }

        driver.steps("Video Mute", "Muted Clip");
        assertTrue(driver.top() instanceof VideoPreviewActivity);
        // The preview receives the clip's own path as the videopath extra.
        assertEquals(clip.getPath(), driver.top().getIntent().getStringExtra("videopath"));
    }
}
