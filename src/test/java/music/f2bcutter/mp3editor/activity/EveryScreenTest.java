/*
 * Opens every activity listed in the app's manifest, one after another. Each gets a single intent
 * carrying all the extras the screens read, built from real fixtures: two sample tones, a video
 * clip, a playlist, a ffmpeg job that cuts 1 s of the tone, and SongPreviewActivity's static
 * songPath. After each screen is set up, the main looper is idled for a while. The test then
 * checks that the screen's content view holds a child.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import app.media.MediaStoreHelper;
import app.model.LabelRecord;
import app.model.Playlist;
import app.model.SongRef;
import app.playback.ipc.AppConfig;

import com.android.providers.media.SampleMedia;

import common.util.ImageUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest opens with the extras the app sends it, its layout inflated and bound. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {

    @Test
    public void everyManifestActivityOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        File tone = SampleMedia.tone("Music/Morning Tone.mp3", 440, 4, "Morning Tone", "Sine Band", "First Album");
        SampleMedia.tone("Music/Low Hum.mp3", 220, 3, "Low Hum", "Square Trio", "Second Album");
        File clip = SampleMedia.video("Movies/Test Clip.mp4", 2, "Test Clip");
        Song song = MediaStoreHelper.getSongByPath(tone.getPath(), app);
        ArrayList<Song> two = MediaStoreHelper.getAllSongs(app);
        long playlistId = AppConfig.createPlaylist(app, "Road Trip");
        Playlist job = new Playlist();
        // The job's output name is cut.mp3, next to the tone, and its command writes the first
        // second of the tone there.
        job.name = new File(tone.getParent(), "cut.mp3").getPath();
        job.count = 22;
        job.id = 1000L;
        job.command = new Command.CommandBuilder().addFlag("-y").addOption("-i", tone.getPath())
                .addOption("-t", "1").setOutput(job.name).build();
        // songPath is static, so it is set before any screen opens and reads it.
        SongPreviewActivity.songPath = tone.getPath();

        // The list comes from the package manager, so a new activity in the manifest is covered
        // without a change here.
        ActivityInfo[] screens = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo screen : screens) {
            Class<? extends Activity> type = Class.forName(screen.name).asSubclass(Activity.class);
            // One intent serves every screen. A screen ignores the extras it does not read, and
            // the values common to both spellings ("ACTION" and "action") are both set.
            Intent intent = new Intent(app, type)
                    .putExtra("ACTION", type == VideoSelectorActivity.class ? 55 : 22)
                    .putExtra("songmodel", (android.os.Parcelable) song).putExtra("filepath", tone.getPath())
                    .putExtra("videopath", clip.getPath()).putExtra("perform_model", job)
                    .putExtra("saveas", 0).putExtra("action", 22).putParcelableArrayListExtra("MixerList", two)
                    .putExtra("_album_model", ImageUtils.getAlbum(app, song.albumId))
                    .putExtra("_artist_model", ImageUtils.getArtist(app, song.artistId))
                    .putExtra("_genre_model", new LabelRecord("Ambient", 1, 1))
                    .putExtra("_playlist_model", new SongRef(playlistId, "Road Trip", 0));
            // VideoSelectorActivity sends the duration as an int to one screen, as text to the other
            if (type == VideoMuteActivity.class) intent.putExtra("videoduration", "2000");
            else intent.putExtra("videoduration", 2000);
            // setup() takes the activity through create, start, resume and visible.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Ten rounds of 100 ms looper time with a short real sleep let work done on other
            // threads post back and run before the check.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            // An empty content view means no layout was set. The screen's name in the message
            // tells which one failed.
            assertTrue(screen.name, content.getChildCount() > 0);
        }
    }
}
