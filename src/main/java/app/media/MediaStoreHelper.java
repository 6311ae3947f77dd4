/*
 * Reads songs from the Android MediaStore external audio table into Song objects. Every query asks
 * for the same nine columns in a fixed order, and the cursor readers fetch them by position 0 to
 * 8. So the projection and the reader code must change together. Each reader closes the cursor it
 * is given. When there are no rows, a reader returns an empty list or a default Song rather than
 * null.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.media.util.AppPreferences;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.models.Song;

public class MediaStoreHelper {

    public static ArrayList<Song> getAllSongs(Context context) {
        // Passing null selection still filters out songs with an empty title, because querySongs
        // always adds that condition.
        return songsFromCursor(queryAllSongs(context, null, null));
    }

    public static Song songFromCursor(Cursor cursor) {
        Song song = new Song();

        // Only the first row is read; further rows are ignored, and with no rows or a null cursor
        // the default Song is returned.
        if (cursor != null && cursor.moveToFirst()) {
            long songId = cursor.getLong(0);
            String title = cursor.getString(1);
            String artist = cursor.getString(2);
            String album = cursor.getString(3);
            int duration = cursor.getInt(4);
            int trackNumber = cursor.getInt(5);
            long artistId = cursor.getInt(6);
            long albumId = cursor.getLong(7);
            String data = cursor.getString(8);

            song = new Song(songId, albumId, artistId, title, artist, album, duration, trackNumber, data);
        }

        // The cursor is closed here, so callers must not read it afterwards.
        if (cursor != null) cursor.close();
        return song;
    }

    public static Song getSongById(Context context, long songId) {
        // The id is put straight into the selection: for id 42 the final selection becomes "title
        // != '' AND _id=42".
        return songFromCursor(queryAllSongs(context, "_id=" + songId, null));
    }

    public static Song getSongByPath(String path, Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        "_id", "title", "artist", "album",
                        "duration", "track", "artist_id", "album_id", "_data"},
                "_data=?",
                new String[]{path},
                "title ASC");
        // With no matching row a new default Song is returned instead of null.
        if (cursor != null && cursor.getCount() > 0) {
            Song song = songFromCursor(cursor);
            cursor.close();
            return song;
        }
        if (cursor != null) cursor.close();
        return new Song();
    }

    public static ArrayList<Song> songsFromCursor(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList();

        // The do-while loop reads the first row before advancing, so every row becomes one Song in
        // cursor order.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long songId = cursor.getLong(0);
                String title = cursor.getString(1);
                String artist = cursor.getString(2);
                String album = cursor.getString(3);
                int duration = cursor.getInt(4);
                int trackNumber = cursor.getInt(5);
                long artistId = cursor.getInt(6);
                long albumId = cursor.getLong(7);
                String data = cursor.getString(8);

                Song song = new Song(songId, albumId, artistId, title, artist, album, duration, trackNumber, data);
                songs.add(song);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return songs;
    }

    public static Cursor queryAllSongs(Context context, String selection, String[] selectionValues) {
        // The return value is discarded; this call runs before the static preferences field is
        // read on the next line.
        AppPreferences.getInstance(context);
        // The stored sort order is passed to the provider as the SQL sort clause, defaulting to
        // "title_key".
        String sortOrder = AppPreferences.preferences.getString("song_sort_order", "title_key");
        return querySongs(context, selection, null, sortOrder);
    }

    public static Cursor querySongs(Context context, String selection, String[] selectionValues, String sortOrder) {
        if (!TextUtils.isEmpty(selection)) {
            // The empty-title filter is always combined with the caller's selection using AND, so
            // songs with an empty title are never returned.
            selection = "title != '' AND " + selection;
        } else {
            selection = "title != ''";
        }
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        "_id", "title", "artist", "album",
                        "duration", "track", "artist_id", "album_id", "_data"},
                selection, selectionValues, sortOrder);
    }
}
