/*
 * Each playback method reads the static binder, returns early with a neutral value (nothing,
 * false, null or 0) when it is null, and swallows RemoteException, so a caller cannot tell an
 * unbound service from a failed call. The playlist and song methods skip the binder and work on
 * the media store through the ContentResolver, so they work with no service bound. openUri turns a
 * content Uri into a file path before handing it to the service, because IMusicService.openFile
 * takes a path.
 */
package app.playback.ipc;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;

import app.media.util.MediaGroup;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.models.Song;

/**
 * Static facade over the music service: service is set by BaseActivity while a screen is bound
 * to MstudioAudioService, and the playback calls do nothing while it is null. Playlists are rows
 * of the media store.
 */
public class AppConfig {
    /**
     * The one binder shared by every playback method here; null means no screen is bound, and each
     * method checks it before use.
     */
    public static IMusicService service;

    /**
     * Plays list from position; sourceId and group (where the list came from) do not change what
     * plays. shuffle turns shuffle on first.
     */
    public static void playAll(Context context, long[] list, int position, long sourceId, MediaGroup group, boolean shuffle) {
        // Unbound: nothing is played and no error is raised.
        if (service == null) {
            return;
        }
        try {
            // Shuffle is only ever turned on here, never off, so a call with shuffle false keeps
            // whatever shuffle mode was already set.
            if (shuffle) {
                service.setShuffleMode(1);
            }
            service.open(list, position);
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Only list reaches the service; context, sourceId and group are accepted but not used.
     */
    public static void playNext(Context context, long[] list, long sourceId, MediaGroup group) {
        if (service == null) {
            return;
        }
        try {
            // Per IMusicService the songs go right after the current one, ahead of the rest of the
            // queue.
            service.playNext(list);
        } catch (RemoteException ignored) {
        }
    }

    /**
     * As with playNext, only list is used; the songs are appended to the end of the queue.
     */
    public static void addToQueue(Context context, long[] list, long sourceId, MediaGroup group) {
        if (service == null) {
            return;
        }
        try {
            service.enqueue(list);
        } catch (RemoteException ignored) {
        }
    }

    /** Play/pause toggle. */
    public static void togglePlayPause() {
        if (service == null) {
            return;
        }
        try {
            // Chooses from the service's current state, so with nothing playing the toggle calls
            // play.
            if (service.isPlaying()) {
                service.pause();
            } else {
                service.play();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void nextTrack() {
        if (service == null) {
            return;
        }
        try {
            service.next();
        } catch (RemoteException ignored) {
        }
    }

    /**
     * context is not used. With force false and 5 s into a song, IMusicService.prev restarts that
     * song; with true it moves to the previous one.
     */
    public static void previousTrack(Context context, boolean force) {
        if (service == null) {
            return;
        }
        try {
            service.prev(force);
        } catch (RemoteException ignored) {
        }
    }

    public static boolean isPlaying() {
        // Unbound or failing reads as not playing, the same answer as a paused player.
        if (service == null) {
            return false;
        }
        try {
            return service.isPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    /** null when nothing is queued or no service is bound. */
    public static String getSongTitle() {
        if (service == null) {
            return null;
        }
        try {
            return service.getTitle();
        } catch (RemoteException e) {
            return null;
        }
    }

    public static int getRepeatMode() {
        // 0 is "no repeat" in IMusicService, so an unbound service reads as repeat off.
        if (service == null) {
            return 0;
        }
        try {
            return service.getRepeatMode();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static void toggleShuffle() {
        if (service == null) {
            return;
        }
        try {
            // 0 becomes 1 and any other value becomes 0; a mode of 1 turns shuffle off.
            service.setShuffleMode(service.getShuffleMode() == 0 ? 1 : 0);
        } catch (RemoteException ignored) {
        }
    }

    /** none (0) -> all (2) -> one (1) -> none, in the order NowPlayingActivity draws them. */
    public static void toggleRepeat() {
        if (service == null) {
            return;
        }
        try {
            int mode = service.getRepeatMode();
            // Traced: 0 gives 2, 2 gives 1, 1 gives 0, and any other value also gives 0.
            service.setRepeatMode(mode == 0 ? 2 : mode == 2 ? 1 : 0);
        } catch (RemoteException ignored) {
        }
    }

    /** Plays the audio file an ACTION_VIEW hands over: a file: Uri or a content: Uri with _data. */
    public static void openUri(Context context, Uri uri) {
        // Checked before any query, so no content lookup runs when nothing could play the result.
        if (service == null || uri == null) {
            return;
        }
        String path = uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Cleared so that a content Uri whose row has no _data plays nothing, rather than the
            // Uri's own path being taken for a file.
            path = null;
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The column index is -1 when the provider does not return _data, and moveToFirst
                // is false on an empty result; either way path stays null.
                if (column >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(column);
                }
                // Closed whether or not a path was found.
                cursor.close();
            }
        }
        if (path == null) {
            return;
        }
        try {
            service.openFile(path);
        } catch (RemoteException ignored) {
        }
    }

    /** The new playlist's id, or -1 when the media store refuses it. */
    public static long createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // insert gives null when the provider rejects the row; otherwise parseId takes the id from
        // the last segment of the returned Uri.
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        return uri == null ? -1L : ContentUris.parseId(uri);
    }

    /** Appends the songs after the playlist's last play order. */
    public static void addSongsToPlaylist(Context context, ArrayList<Song> songs, long playlistId) {
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        ContentResolver resolver = context.getContentResolver();
        // Starting at 0 means an empty playlist gets play orders 1, 2, and so on.
        int order = 0;
        Cursor cursor = resolver.query(members, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The highest existing play order is found by scanning every member row. Example:
                // orders 1, 2 and 5 give 5, so two new songs get 6 and 7.
                order = Math.max(order, cursor.getInt(0));
            }
            cursor.close();
        }
        // An empty songs list gives an empty array, and bulkInsert then adds no rows.
        ContentValues[] rows = new ContentValues[songs.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).id);
            // Pre-increment: every new row gets a number one above the previous one, starting just
            // past the old maximum.
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++order);
        }
        resolver.bulkInsert(members, rows);
    }

    public static void renamePlaylist(Context context, String name, long playlistId) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // Matches the row by _ID; the count of updated rows is dropped, so an unknown id goes
        // unnoticed.
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
    }

    /** The number of playlists deleted: 1 on success. */
    public static int deletePlaylist(Context context, long playlistId) {
        // Returns 0 when no playlist has that id.
        return context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
    }

    /** Sets the song's title in the media store. */
    public static void renameSong(Context context, String title, long songId) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        // Only the media store's title column changes; the tags inside the audio file are not
        // written here.
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(songId)});
    }
}
