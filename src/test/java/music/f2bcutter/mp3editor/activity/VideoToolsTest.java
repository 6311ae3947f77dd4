/*
 * Runs the video tools from a start with no given intent: extracting a range's audio, muting a
 * range, sorting the video list, and giving up audio focus. `setUp` grants storage and
 * record-audio permissions, then writes a new six-second "Test Clip" that every test uses. The
 * `driver` field holds the current test's driver, and `titles()` reads the screen on top of it.
 * Outputs are checked with ffprobe through `Probe` and `streams()`.
 */
package music.f2bcutter.mp3editor.activity;

import static music.f2bcutter.mp3editor.activity.AudioRangeToolsTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.android.providers.media.SampleMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.util.MediaUtils;
import app.model.ListItem;
import app.ui.library.MediaListFragment;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Probe;
import music.f2bcutter.mp3editor.R;

/** Video to audio and video mute, from the dashboard's video tools as a user does. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    /**
     * This is set by each test; `titles()` reads `driver.top()`, so the video list must be on top
     * when it is called.
     */
    private Driver driver;
    /**
     * The clip written in `setUp`; the mute test expects its output to keep the same length of 6.0
     * s.
     */
    private File clip;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        clip = SampleMedia.video("Movies/Test Clip.mp4", 6, "Test Clip");
    }

    @Test
    public void videoToAudioGivesTheRangesAudio() throws Exception {
        driver = new Driver().start(null).steps("Video to Audio", "Test Clip");
        VideoToAudioActivity screen = (VideoToAudioActivity) driver.top();
        // The first drag moves the start from 0 to 1000 ms, and the second moves the end from the
        // full duration to 4000 ms.
        drag(screen.progressSeekBar, 0, 1000);
        drag(screen.progressSeekBar, screen.videoDuration, 4000);
        // The span is read back from the bar instead of assumed from the drag targets, so the
        // check uses what the bar actually holds. For example, 4000 − 1000 gives 3000 ms.
        long range = screen.progressSeekBar.getSelectedMaxValue().longValue() - screen.progressSeekBar.getSelectedMinValue().longValue();
        driver.steps("ExtractAudioTextView", "type:filename=v2a test", "Save");
        File out = new File(MediaUtils.mp3ExtracterDir, "v2a test.mp3");
        assertTrue(driver.until(() -> driver.top() instanceof SongPreviewActivity, 60));
        // Milliseconds become seconds, with 0.1 s tolerance: a range of 3000 ms expects about 3.0
        // s.
        assertEquals(range / 1000.0, Probe.seconds(out), 0.1);
        // The extracted file must hold one audio stream and no video.
        assertEquals("audio", streams(out));
    }

    @Test
    public void videoListSortsByTitleDateAndDuration() throws Exception {
        File beach = SampleMedia.video("Movies/Beach Walk.mp4", 3, "Beach Walk");
        File ant = SampleMedia.video("Movies/Ant Farm.mp4", 4, "Ant Farm");
        // Dates fall by one per position: Beach Walk gets 3000, Test Clip 2999 and Ant Farm 2998.
        File[] newestFirst = {beach, clip, ant};
        for (int i = 0; i < 3; i++) {
            ContentValues date = new ContentValues();
            date.put(MediaStore.Video.Media.DATE_ADDED, 3000 - i);
            // Rows are matched on `_data`, which is the path the sample file was indexed under.
            RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    date, "_data=?", new String[]{newestFirst[i].getPath()});
        }
        driver = new Driver().start(null).steps("Video to Audio", "menu_sort_by_az");
        assertEquals("[Ant Farm, Beach Walk, Test Clip]", titles());
        driver.steps("menu_sort_by_za");
        assertEquals("[Test Clip, Beach Walk, Ant Farm]", titles());
        driver.steps("menu_sort_by_duration");
        // Durations sort longest first here: 6, then 4, then 3.
        assertEquals("[Test Clip, Ant Farm, Beach Walk]", titles());
        driver.steps("menu_sort_by_date_added");
        // This sort puts the largest `DATE_ADDED` first, so it follows the order of `newestFirst`.
        assertEquals("[Beach Walk, Test Clip, Ant Farm]", titles());
    }

    /** Mute Video, Video to Audio and the video preview give up audio focus when left. */
    @Test
    public void videoScreensGiveUpAudioFocusWhenLeft() throws Exception {
        driver = new Driver().start(null).steps("Mute Video", "Test Clip");
        VideoMuteActivity mute = (VideoMuteActivity) driver.top();
        driver.steps("back");
        // `assertSame` needs the very listener object the activity registered, not just any
        // abandoned listener.
        assertSame(mute.audioFocusListener, shadowOf(mute.audioManager).getLastAbandonedAudioFocusListener());
        driver.steps("back", "Video to Audio", "Test Clip");
        VideoToAudioActivity toAudio = (VideoToAudioActivity) driver.top();
        driver.steps("back");
        assertSame(toAudio.audioFocusListener, shadowOf(toAudio.audioManager).getLastAbandonedAudioFocusListener());
        // The preview has no dashboard entry, so it is opened directly with the clip's path in
        // `videopath`.
        driver = new Driver().start(new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra("videopath", clip.getPath()));
        VideoPreviewActivity preview = (VideoPreviewActivity) driver.top();
        driver.steps("back");
        assertSame(preview.audioFocusListener, shadowOf(preview.audioManager).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void videoMuteKeepsThePictureSilencesTheRangeAndIsListed() throws Exception {
        driver = new Driver().start(null).steps("Mute Video", "Test Clip");
        VideoMuteActivity screen = (VideoMuteActivity) driver.top();
        drag(screen.rangeBar, 0, 2000);
        drag(screen.rangeBar, screen.durationMs, 4000);
        // The bar's values are in milliseconds, so they are divided by 1000 to give seconds for
        // the volume checks.
        double from = screen.rangeBar.getSelectedMinValue().longValue() / 1000.0;
        double to = screen.rangeBar.getSelectedMaxValue().longValue() / 1000.0;
        driver.steps("RemoveAudioTextView", "type:filename=vmute test", "Save");
        File out = new File(MediaUtils.removeMp3Dir, "vmute test.mp4");
        // Muting ends on `VideoPreviewActivity`, not on the song preview.
        assertTrue(driver.until(() -> driver.top() instanceof VideoPreviewActivity, 60));
        // The audio stream stays and only the range is silenced, so both stream types remain.
        assertEquals("video,audio", streams(out));
        assertEquals(6.0, Probe.seconds(out), 0.1);
        // The windows stay 0.1 s clear of the range edges. For example, a range of 2.0 to 4.0
        // checks 2.1 to 3.9 as silent and 0 to 1.9 as loud.
        assertTrue(Probe.volume(out, from + 0.1, to - 0.1)[1] < -80);
        assertTrue(Probe.volume(out, 0, from - 0.1)[1] > -40);

        driver.steps("ShowGalleryImageView", "Video Mute");
        MediaListFragment tab = null;
        for (Fragment fragment : ((SavedFilesActivity) driver.top()).getSupportFragmentManager().getFragments()) {
            // Tabs are matched by identity (`==`) against the `removeMp3Dir` object, not by equal
            // text.
            if (fragment instanceof MediaListFragment && ((MediaListFragment) fragment).category == MediaUtils.removeMp3Dir) {
                tab = (MediaListFragment) fragment;
            }
        }
        // The new file must be the only entry on the Video Mute tab.
        assertEquals(out.getPath(), tab.videos.get(0).path);
        assertEquals(1, tab.videos.size());
        // Its share item hands the video on as a video.
        tab.videoAdapter.onMenuItemClick(tab.videos.get(0), 0, new RoboMenuItem(R.id.popup_video_share));
        // Unlike peeking, this takes the chooser intent off the queue.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the share intent in `EXTRA_INTENT`, and that inner intent's type is
        // checked.
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    private String titles() {
        List<String> titles = new ArrayList<>();
        // `List.toString` yields the form the asserts compare, for example "[Ant Farm, Beach Walk,
        // Test Clip]".
        for (ListItem item : ((VideoSelectorActivity) driver.top()).adapter.videos) titles.add(item.title);
        return titles.toString();
    }

    /** The file's stream types, in order, comma-separated. */
    private static String streams(File file) throws Exception {
        // `csv=p=0` prints one `codec_type` per line, so "video\naudio\n" becomes "video,audio".
        return Probe.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath()).trim().replace("\n", ",");
    }
}
