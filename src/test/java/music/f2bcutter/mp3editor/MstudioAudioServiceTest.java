package music.f2bcutter.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.media.util.MediaGroup;
import app.playback.ipc.AppConfig;
import app.playback.ipc.IMusicService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MstudioAudioServiceTest {
    /** Song rows "Song N" at /music/N.mp3 for MediaStoreHelper.getSongById ("... _id=N"). */
    public static class Songs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String id = selection.substring(selection.lastIndexOf('=') + 1);
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{id, "Song " + id, "Artist", "Album", 1000, 1, 1, 1, "/music/" + id + ".mp3"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void nextPlaysTheQueuesSecondSong() {
        Robolectric.setupContentProvider(Songs.class, "media");
        for (String path : new String[]{"/music/1.mp3", "/music/2.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ServiceController<MstudioAudioService> controller = Robolectric.buildService(MstudioAudioService.class).create();
        AppConfig.service = (IMusicService) controller.get().onBind(new Intent());

        AppConfig.playAll(RuntimeEnvironment.getApplication(), new long[]{1, 2}, 0, -1, MediaGroup.NA, false);
        AppConfig.nextTrack();

        assertEquals("Song 2", AppConfig.getSongTitle());
        assertTrue(AppConfig.isPlaying());
        controller.destroy();
    }
}
