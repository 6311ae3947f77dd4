/*
 * Exercises a song row's menu through the Driver and Library test helpers, checking the visible
 * list, the MediaStore entry and the file on disk. One test renames and then deletes. The other
 * shares a song, then sets it as the ringtone twice: once with the WRITE_SETTINGS app-op refused
 * in the Robolectric shadow, and once with it allowed.
 */
package app.adapters;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.media.MediaStoreHelper;
import music.f2bcutter.mp3editor.Probe;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.Library;
import music.f2bcutter.mp3editor.models.Song;

/** A song row's menu in the Songs tab: rename, delete, share, set as ringtone. */
@RunWith(RobolectricTestRunner.class)
public class SongAdapter2Test {

    /**
     * Builds a path under the external storage root's Music folder, which is where the MediaStore
     * lookups below are pointed.
     */
    static File music(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Music/" + name);
    }

    /**
     * Reads the title tag back from the audio file with Probe, so the rename is checked in the
     * file and not only in the database.
     */
    static String titleTag(File file) {
        return Probe.entry(file, "format_tags=title");
    }

    @Test
    public void renameChangesTheListAndTheTagAndDeleteRemovesTheFile() throws Exception {
        // An empty name is tried first and must be refused with the error text before a real name
        // is accepted.
        Driver driver = Library.open().steps("Evening Tone>PopupMenu", "Rename", "type:EnterPlaylistNameEditText=", "Rename");
        assertEquals(" * Invalid name", ((TextView) driver.find("ErrorMessageTextView")).getText().toString());
        driver.steps("type:EnterPlaylistNameEditText=Dusk Tone", "Rename");
        // The list change and the tag change are polled with driver.until instead of asserted at
        // once, since they may land after the step returns.
        assertTrue(driver.until(() -> Library.tab(driver, 0).contains("Dusk Tone"), 10));
        // The file keeps its old name, and only the stored title changes, so lookups still use the
        // old path.
        assertEquals("Dusk Tone", MediaStoreHelper.getSongByPath(music("Evening Tone.mp3").getPath(), driver.top()).title);
        assertTrue(driver.until(() -> titleTag(music("Evening Tone.mp3")).equals("Dusk Tone"), 10));

        // Answering No must leave the file in place. After Yes, the file is gone and the path
        // lookup reports id -1.
        driver.steps("High Beep>PopupMenu", "Delete", "No");
        assertTrue(music("High Beep.mp3").exists());
        driver.steps("High Beep>PopupMenu", "Delete", "Yes");
        assertFalse(music("High Beep.mp3").exists());
        assertEquals(-1, MediaStoreHelper.getSongByPath(music("High Beep.mp3").getPath(), driver.top()).id);
        // The remaining rows come back in this order, with the renamed song listed under its new
        // name.
        assertEquals(asList("Dusk Tone", "Low Hum", "Morning Tone"), Library.tab(driver, 0));
    }

    @Test
    public void shareSendsTheFileAndRingtoneNeedsTheSettingsGrant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Driver driver = Library.open().steps("Low Hum>PopupMenu", "Share");
        // Share hands out a chooser first. The ACTION_SEND intent is wrapped in its EXTRA_INTENT,
        // and that intent's EXTRA_STREAM must open to a non-empty stream.
        Intent chooser = driver.handedOut.get(0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(app.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)).available() > 0);

        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // With WRITE_SETTINGS errored, Set as Ringtone must hand out the manage-write-settings
        // intent as the second intent instead of changing the ringtone.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        driver.steps("Low Hum>PopupMenu", "Set as Ringtone");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, driver.handedOut.get(1).getAction());

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed, choosing Ringtone must make the default ringtone URI the song's
        // external audio content URI.
        driver.steps("Low Hum>PopupMenu", "Set as Ringtone", "Ringtone");
        Song song = MediaStoreHelper.getSongByPath(music("Low Hum.mp3").getPath(), app);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
