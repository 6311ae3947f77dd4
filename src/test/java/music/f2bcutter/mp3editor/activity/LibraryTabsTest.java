/*
 * Checks MainActivity's library tabs and the detail screens they open, over four sample songs.
 * Each of tabs 0 to 5 is read through Library.tab by index. Sorting and grid mode are checked on
 * the songs and albums tabs. The playlists tab must be empty with a placeholder, and the folder
 * tab must list files that play when tapped. Other tests open the album, artist and genre detail
 * screens, and check how MainActivity and AlbumDetailActivity react when the storage permission is
 * granted or denied.
 */
package music.f2bcutter.mp3editor.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.providers.media.SampleMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

import app.playback.ipc.AppConfig;
import app.ui.library.AlbumFragment;
import app.ui.library.FolderFragment;
import common.util.ImageUtils;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Library;

/** MainActivity's tabs and the detail screens they open, with the four sample songs. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    /**
     * Order is ignored, and the size check also catches a row listed twice. For example, expected
     * [a, b] against rows [a, b, b] has equal sets but sizes 2 and 3.
     */
    static void assertSet(List<String> expected, List<String> rows) {
        assertEquals(new HashSet<>(expected), new HashSet<>(rows));
        assertEquals(expected.size(), rows.size());
    }

    @Test
    public void eachTabListsTheSongsAndSortsAndShowsAsGrid() throws Exception {
        Driver driver = Library.open();
        // The default order is A to Z, and menu_sort_by_za reverses it.
        assertEquals(asList("Evening Tone", "High Beep", "Low Hum", "Morning Tone"), Library.tab(driver, 0));
        driver.steps("menu_sort_by_za");
        assertEquals(asList("Morning Tone", "Low Hum", "High Beep", "Evening Tone"), Library.tab(driver, 0));

        driver.steps("Albums");
        assertEquals(asList("First Album", "Second Album"), Library.tab(driver, 1));
        driver.steps("menu_show_as_grid", "menu_sort_by_za");
        assertEquals(asList("Second Album", "First Album"), Library.tab(driver, 1));
        MainActivity main = (MainActivity) driver.top();
        // The album fragment is reached through the pager adapter at index 1 so its RecyclerView
        // can be inspected.
        AlbumFragment albums = (AlbumFragment) ((MainActivity.TabsPagerAdapter) main.viewPager.getAdapter()).fragments.get(1);
        assertEquals(2, ((GridLayoutManager) albums.recyclerView.getLayoutManager()).getSpanCount());
        // Grid mode and re-sorting both reload the list, yet only one item decoration may be
        // attached.
        assertEquals(1, albums.recyclerView.getItemDecorationCount()); // one decoration, however often it reloads

        assertEquals(asList("Sine Band", "Square Trio"), Library.tab(driver, 2));
        assertEquals(asList("Ambient", "Noise"), Library.tab(driver, 3));
        driver.steps("Playlists");
        assertEquals(asList(), Library.tab(driver, 4));
        assertNotNull(driver.find("No playlists yet"));

        driver.steps("Folders", "Select Storage", "Default Storage", "Music");
        // The folder list includes a ".." parent row, and its order is not asserted.
        assertSet(asList("..", "Evening Tone.mp3", "High Beep.mp3", "Low Hum.mp3", "Morning Tone.mp3"), Library.tab(driver, 5));
        driver.steps("Evening Tone.mp3"); // a file plays
        // Tapping a file row plays it, which shows as the title AppConfig reports.
        assertEquals("Evening Tone", AppConfig.getSongTitle());
    }

    @Test
    public void aFileTappedAsTheListScrollsPlaysItself() throws Exception {
        // Four more one-second tones make the folder list long enough to scroll.
        for (int n = 1; n <= 4; n++) SampleMedia.tone("Music/Tone " + n + ".mp3", 300 + n * 100, 1, "Tone " + n, "Tester", "Third Album");
        Driver driver = Library.open().steps("Folders", "Select Storage", "Default Storage", "Music");
        MainActivity main = (MainActivity) driver.top();
        FolderFragment folders = (FolderFragment) ((MainActivity.TabsPagerAdapter) main.viewPager.getAdapter()).fragments.get(5);
        View row = driver.find("High Beep.mp3");
        while (!row.isClickable()) row = (View) row.getParent();
        // The song is looked up only after the scroll, so the lookup must still resolve the tapped
        // row's song rather than whatever row sits there now.
        row.performClick(); // the song is looked up 50 ms later
        folders.recyclerView.scrollBy(0, 10000); // and the user flings the list meanwhile
        driver.settle();
        assertEquals("High Beep", AppConfig.getSongTitle());
    }

    @Test
    public void detailScreensListTheirSongs() throws Exception {
        Driver driver = Library.open().steps("Albums", "First Album");
        assertEquals("AlbumDetailActivity", driver.top().getClass().getSimpleName());
        assertSet(asList("Evening Tone", "Morning Tone"), Library.rows(driver.root()));
        driver.steps("back", "Artists", "Square Trio");
        assertEquals("ArtistDetailActivity", driver.top().getClass().getSimpleName());
        assertSet(asList("High Beep", "Low Hum"), Library.rows(driver.root()));
        driver.steps("back", "Genres", "Ambient");
        assertEquals("GenreDetailActivity", driver.top().getClass().getSimpleName());
        // The Ambient genre holds Morning Tone and Low Hum, which come from different albums and
        // artists.
        assertSet(asList("Morning Tone", "Low Hum"), Library.rows(driver.root()));
    }

    @Test
    public void grantingStorageLoadsTheScreensAndDenyingClosesThem() throws Exception {
        Library.songs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is denied before the start, yet the screen must load and list all four
        // songs.
        Driver driver = new Driver().start(new Intent(app, MainActivity.class)); // the driver allows
        assertFalse(driver.top().isFinishing());
        assertEquals(4, Library.tab(driver, 0).size());

        // The album detail screen gets the first album ImageUtils returns, which holds two songs.
        Intent album = new Intent(app, AlbumDetailActivity.class).putExtra("_album_model", ImageUtils.getAlbums(app).get(0));
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        driver.start(album);
        assertFalse(driver.top().isFinishing());
        assertEquals(2, Library.rows(driver.root()).size());

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Built directly with Robolectric rather than the driver, so the denial stays in force.
        AlbumDetailActivity denied = Robolectric.buildActivity(AlbumDetailActivity.class, album).setup().get();
        // The denial is answered with the request code the activity itself asked with, and the
        // screen must then finish.
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }
}
