/*
 * Takes one playlist through creation, filling from the Songs, Albums and Artists tabs, a drag
 * reorder in the detail screen, a rename and a delete. After each step it checks both the visible
 * rows and what ImageUtils reads back from storage. The stored helper returns the first playlist's
 * song titles in stored order. The touch helper sends a synthetic event at a child view's centre,
 * in the list's own coordinates.
 */
package app.ui.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.model.SongRef;
import common.util.ImageUtils;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Library;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.MainActivity;
import music.f2bcutter.mp3editor.activity.PlaylistDetailActivity;
import music.f2bcutter.mp3editor.models.Song;

/** A playlist's life from the Playlists tab: create, fill, reorder, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    static List<String> stored(Driver driver) {
        List<String> titles = new ArrayList<>();
        // Only the first playlist is read, which is enough because the test creates just one.
        for (Song song : ImageUtils.getPlaylistSongs(driver.top(), ImageUtils.getPlaylists(driver.top()).get(0).id)) {
            titles.add(song.title);
        }
        return titles;
    }

    static void touch(RecyclerView list, int action, View at) {
        int[] spot = new int[2];
        int[] origin = new int[2];
        // The window positions of the target and the list are subtracted so the event lands at the
        // target's centre relative to the list that receives it.
        at.getLocationInWindow(spot);
        list.getLocationInWindow(origin);
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                spot[0] - origin[0] + at.getWidth() / 2f, spot[1] - origin[1] + at.getHeight() / 2f, 0));
    }

    @Test
    public void createdPlaylistIsFilledWithoutDuplicatesReorderedRenamedAndDeleted() throws Exception {
        // An empty name must be refused with the error text before a real name creates the
        // playlist.
        Driver driver = Library.open().steps("Playlists", "+ Add new playlist", "Create");
        assertEquals(" * Invalid name", ((android.widget.TextView) driver.find("ErrorMessageTextView")).getText().toString());
        driver.steps("type:EnterPlaylistNameEditText=Road Mix", "Create");
        assertEquals(asList("Road Mix"), Library.tab(driver, 4));
        // Switching to grid must give the playlist tab's layout manager two spans while showing
        // the same single row.
        driver.steps("menu_show_as_grid");
        PlaylistFragment tab = (PlaylistFragment) ((MainActivity.TabsPagerAdapter) ((MainActivity) driver.top()).viewPager.getAdapter()).fragments.get(4);
        assertEquals(2, tab.gridLayoutManager.getSpanCount());
        assertEquals(asList("Road Mix"), Library.tab(driver, 4));

        driver.steps("Songs", "Evening Tone>PopupMenu", "Add to Playlist", "Road Mix");
        driver.steps("Albums", "First Album>PopupMenu", "Add to Playlist", "Road Mix");
        driver.steps("Artists", "Square Trio>PopupMenu", "Add to Playlist", "Road Mix");
        List<String> filled = stored(driver);
        assertEquals(asList("Evening Tone", "Morning Tone"), filled.subList(0, 2)); // the album added only its other song
        assertEquals(4, filled.size());
        // Adding a song that is already in the playlist must be refused with a toast and leave the
        // stored list unchanged.
        driver.steps("Songs", "Evening Tone>PopupMenu", "Add to Playlist", "Road Mix");
        assertEquals("Song already present in Playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(filled, stored(driver));

        driver.steps("Playlists", "Road Mix");
        RecyclerView list = ((PlaylistDetailActivity) driver.top()).songList;
        assertEquals(filled, Library.rows(list));
        // Grabs the first row by its drag handle and drops it on the third row, so the first song
        // moves to index 2 and the next two shift up: [a, b, c, d] becomes [b, c, a, d].
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0).findViewById(R.id.DragImageViewPlaylist));
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(2));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2));
        List<String> moved = asList(filled.get(1), filled.get(2), filled.get(0), filled.get(3));
        assertEquals(moved, Library.rows(list));
        // The new order must be saved to storage, not only shown on screen.
        assertEquals(moved, stored(driver));

        // Goes back to the Playlists tab before renaming, and the stored name must follow the name
        // shown.
        driver.steps("back", "Road Mix>PopupMenu", "Rename", "type:EnterPlaylistNameEditText=Night Mix", "Rename");
        assertEquals(asList("Night Mix"), Library.tab(driver, 4));
        SongRef renamed = ImageUtils.getPlaylists(driver.top()).get(0);
        assertEquals("Night Mix", renamed.name);
        // Deleting after the Yes confirmation must leave no stored playlists and an empty tab.
        driver.steps("Night Mix>PopupMenu", "Delete", "Yes");
        assertTrue(ImageUtils.getPlaylists(driver.top()).isEmpty());
        assertEquals(asList(), Library.tab(driver, 4));
    }
}
