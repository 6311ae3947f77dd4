/*
 * Drives the merge and mix tools through the app's screens in Robolectric, from the dashboard down
 * to the saved file, and measures the written audio with Probe. Each test starts from three tones
 * written in media(): Low Hum (220 Hz, 10 s), Morning Tone (440 Hz, 8 s) and High Beep (880 Hz, 5
 * s). Their distinct pitches and lengths let a duration, or the frequency at a given time, tell
 * which song sits where. Two tests open PreviewMixingActivity straight from an intent holding a
 * parcelable song list, skipping the picking screens, and drag() reorders merge rows with
 * synthetic touch events.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.SampleMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;

import app.media.MediaStoreHelper;
import app.media.util.MediaUtils;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Probe;

/** Merging songs in the chosen order and mixing two songs, from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MergeMixTest {

    /**
     * Only these two are kept, for the tests that look a song up by its path; Low Hum is reached
     * by its title alone.
     */
    private File morning, high;

    @Before
    public void media() {
        // Storage and record-audio permissions are granted before any screen opens, so every test
        // runs with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        SampleMedia.tone("Music/Low Hum.mp3", 220, 10, "Low Hum", "Square Trio", "Second Album");
        morning = SampleMedia.tone("Music/Morning Tone.mp3", 440, 8, "Morning Tone", "Sine Band", "First Album");
        high = SampleMedia.tone("Music/High Beep.mp3", 880, 5, "High Beep", "Square Trio", "Second Album");
    }

    /** Picked Low, Morning, High; Low dragged to the end: the file plays Morning, High, Low (8+5+10 s). */
    @Test
    public void mergesThreeSongsInTheChosenOrder() throws Exception {
        Driver driver = new Driver().start(null).steps("Merge", "Add Audio", "Low Hum", "Morning Tone", "High Beep", "Add Selected");
        RecyclerView list = (RecyclerView) driver.find("MergerRecyclerView");
        // Row 0 is Low Hum, picked first; dropping it on row 2 leaves the order Morning, High, Low
        // that the probes below check.
        drag(list, 0, 2);
        driver.steps("Merge", "type:filename=merged order", "Save");
        // Saving ends on SongPreviewActivity, so reaching it is taken as the merge having finished
        // before the file is probed.
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 60));

        File out = new File(MediaUtils.mergedSongDir, "merged order.mp3");
        // 8 + 5 + 10 s gives 23 s, checked within 0.3 s.
        assertEquals(23, Probe.seconds(out), 0.3);
        // Each probe time falls inside one song: 3 s in Morning (0 to 8 s), 9.5 s in High (8 to 13
        // s), 17 s in Low (13 to 23 s), so any other order would give a different pitch at one of
        // them.
        assertEquals(440, Probe.hz(out, 3), 30);
        assertEquals(880, Probe.hz(out, 9.5), 60);
        assertEquals(220, Probe.hz(out, 17), 20);
    }

    /** Merge: none, one, or one left after a removal is refused; an empty name keeps the dialog. */
    @Test
    public void mergeRefusesFewerThanTwoSongsAndAnEmptyName() throws Exception {
        // The Merge presses below go with a list of zero songs, one, one again after a removal,
        // and finally two; only the last passes the count check.
        Driver driver = new Driver().start(null).steps("Merge", "Merge");
        assertNotNull(driver.find("Please choose at least two songs to merge."));
        driver.steps("OK", "Choose from Folder", "Music/", "Low Hum.mp3", "Merge");
        assertNotNull(driver.find("Please choose at least two songs to merge."));
        // High Beep is added to make two, then CancelImageView removes one, so the count is back
        // to one.
        driver.steps("OK", "Add Audio", "High Beep", "Add Selected", "CancelImageView", "Merge");
        assertNotNull(driver.find("Please choose at least two songs to merge."));
        // A name of a single space is refused like an empty one, and the merger screen stays on
        // top.
        driver.steps("OK", "Add Audio", "Morning Tone", "Add Selected", "Merge", "type:filename= ", "Save");
        assertEquals("* This field is required", ((TextView) driver.find("mp3CutnameError")).getText().toString());
        assertTrue(driver.top() instanceof AudioMergerActivity);
        // Cancel closes the name dialog and Clear All empties the list, so the adapter holds zero
        // rows when Merge is pressed again.
        driver.steps("Cancel", "Clear All", "Merge");
        assertEquals(0, ((AudioMergerActivity) driver.top()).adapter.getItemCount());
        assertNotNull(driver.find("Please choose at least two songs to merge."));
    }

    /** Mix: one song found by prefix search, one from the list; longest (10 s + 8 s) lasts 10 s, shortest (8 s + 5 s) 5 s. */
    @Test
    public void mixLastsAsLongAsTheLongestOrTheShortestSong() throws Exception {
        // Typing "mor" filters the list so that Low Hum is no longer shown, which the null lookup
        // confirms.
        Driver driver = new Driver().start(null).steps("Mix", "search_button", "type:search_src_text=mor");
        assertTrue(driver.find("Low Hum") == null);
        // Clearing the search text brings the full list back so Low Hum can be tapped as the
        // second song.
        driver.steps("Morning Tone", "type:search_src_text=", "Low Hum", "StartMixingImageView", "Mix",
                "type:filename=mix longest", "Save");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 60));
        // Low Hum lasts 10 s and Morning Tone 8 s, so a mix that runs to the longest lasts 10 s.
        assertEquals(10, Probe.seconds(new File(MediaUtils.mixedSongDir, "mix longest.mp3")), 0.3);

        // The second mix skips the pickers: Morning Tone and High Beep are looked up as parcelable
        // songs and passed under the MixerList key.
        ArrayList<android.os.Parcelable> songs = new ArrayList<>();
        songs.add(MediaStoreHelper.getSongByPath(morning.getPath(), driver.top()));
        songs.add(MediaStoreHelper.getSongByPath(high.getPath(), driver.top()));
        Driver preview = new Driver().start(new Intent(driver.top(), PreviewMixingActivity.class)
                .putParcelableArrayListExtra("MixerList", songs));
        preview.steps("Shortest Audio", "Mix", "type:filename=mix shortest", "Save");
        assertTrue(preview.until(() -> preview.top() instanceof SongPreviewActivity, 60));
        // The shorter of 8 s and 5 s is High Beep's 5 s.
        assertEquals(5, Probe.seconds(new File(MediaUtils.mixedSongDir, "mix shortest.mp3")), 0.3);
    }

    /** A track that fails to load (its file gone) leaves its players unprepared: Back still closes the preview. */
    @Test
    public void mixPreviewWithATrackThatFailsToLoadClosesOnBack() throws Exception {
        ArrayList<android.os.Parcelable> songs = new ArrayList<>();
        // The songs are looked up before the file is deleted, so the list still carries High
        // Beep's entry while its file is gone when the preview tries to load it.
        songs.add(MediaStoreHelper.getSongByPath(morning.getPath(), RuntimeEnvironment.getApplication()));
        songs.add(MediaStoreHelper.getSongByPath(high.getPath(), RuntimeEnvironment.getApplication()));
        assertTrue(high.delete());
        Driver preview = new Driver().start(new Intent(RuntimeEnvironment.getApplication(), PreviewMixingActivity.class)
                .putParcelableArrayListExtra("MixerList", songs));
        PreviewMixingActivity screen = (PreviewMixingActivity) preview.top();
        // Android's MediaPlayer throws on stop() before it is prepared; Robolectric's does when told to.
        shadowOf(screen.firstPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        shadowOf(screen.secondPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // With both players set to assert, Back passes only if closing the screen makes no call
        // that is invalid in an unprepared player's state.
        preview.steps("back");
        assertTrue(screen.isFinishing());
    }

    /** Start mixing refuses one song and the same song twice (list, then file picker); an empty name keeps the dialog. */
    @Test
    public void mixRefusesOneSongTheSameSongTwiceAndAnEmptyName() throws Exception {
        // One song picked from the list, then Start mixing, must be refused for its count.
        Driver driver = new Driver().start(null).steps("Mix", "Low Hum", "StartMixingImageView");
        assertNotNull(driver.find("Please choose two songs to mix."));
        // The folder picker adds Low Hum again, giving the same song twice, which draws a
        // different message.
        driver.steps("OK", "action_folder", "Music/", "Low Hum.mp3", "StartMixingImageView");
        assertNotNull(driver.find("Please choose two different songs to mix."));
        // cancelSecondImageView drops the second pick, High Beep takes its place, and an empty
        // name is then refused with the mixing screen still on top.
        driver.steps("OK", "cancelSecondImageView", "High Beep", "StartMixingImageView", "Mix", "type:filename=", "Save");
        assertEquals("* This field is required", ((TextView) driver.find("mp3CutnameError")).getText().toString());
        assertTrue(driver.top() instanceof PreviewMixingActivity);
    }

    /** Holds row from's drag handle and lets go over row to. */
    private static void drag(RecyclerView list, int from, int to) {
        View handle = list.getChildAt(from).findViewById(music.f2bcutter.mp3editor.R.id.DragImageView);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The handle's centre: its window position minus the list's gives coordinates inside the
        // list, which is what the list's touch events are read in.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        View target = list.getChildAt(to);
        // getTop is already relative to the list, so the target row's vertical centre needs no
        // offset.
        float toY = target.getTop() + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The same x throughout makes a straight vertical drag; the move and the up come 100 and
        // 200 ms after the down.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
