/*
 * Types queries into the search box on the Music screen and checks the rows Library.rows reads,
 * the empty-state view, and that tapping a result plays it.
 */
package music.f2bcutter.mp3editor.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Library;

/** Search from the Music screen's toolbar: part of a title, in any case. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void findsSongsByPartOfTheirTitleInAnyCase() throws Exception {
        Driver driver = Library.open().steps("Search", "type:search_src_text=TONE");
        assertEquals(asList("Evening Tone", "Morning Tone"), Library.rows(driver.root()));
        // High Beep has no space before its h, so " h" is matched without its leading space; both
        // titles hold an h in another case.
        driver.steps("type:search_src_text= h");
        assertEquals(asList("High Beep", "Low Hum"), Library.rows(driver.root()));
        // No title holds "zz": the empty-state text shows and no song rows remain.
        driver.steps("type:search_src_text=zz");
        assertNotNull(driver.find("NoDataTextView"));
        assertNull(driver.find("SongContentLayout"));
        driver.steps("type:search_src_text=beep", "High Beep");
        assertEquals("High Beep", app.playback.ipc.AppConfig.getSongTitle()); // a found song plays
    }
}
