package common.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.MediaStoreHelper;
import app.media.util.AppPreferences;
import app.model.ItemRecord;
import app.model.ListItem;
import app.model.SongRef;
import app.model.TrackRecord;
import music.f2bcutter.mp3editor.models.Song;
import music.f2bcutter.mp3editor.utils.CustomTypefaceSpan;

/**
 * The app's shared helpers: the app font on toolbars, menus and dialog texts; output paths and
 * album art; and the media-store work of the library screens (albums, artists, playlists, genres,
 * videos; delete, share, set as ringtone). Songs are read with MediaStoreHelper's projection.
 */
public class ImageUtils {

    public static final String FILE_PROVIDER = "music.f2bcutter.mp3editor.fileprovider";
    public static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    /** The app font, assets/Regular.ttf, loaded once. */
    public static Typeface font;

    public static Typeface appFont(Context context) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
        }
        return font;
    }

    /** Puts the app font on the toolbar's title and subtitle (call after setSupportActionBar). */
    public static void setupToolbar(Activity activity, Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(appFont(activity));
            }
        }
    }

    public static void styleMenuItem(MenuItem item, Context context) {
        if (item.getTitle() != null) {
            item.setTitle(applyStyle(context, item.getTitle().toString()));
        }
    }

    /** The text in the app font. */
    public static CharSequence applyStyle(Context context, String text) {
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new CustomTypefaceSpan("", appFont(context)), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String getPluralString(Context context, int pluralsRes, int n) {
        return context.getResources().getQuantityString(pluralsRes, n, n);
    }

    /** dir + "/" + name + ext, after making dir; callers test this exact path for a clash first. */
    public static String buildFilePath(String dir, String name, String ext) {
        new File(dir).mkdirs();
        return dir + "/" + name + ext;
    }

    public static Uri albumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART, albumId);
    }

    public static Drawable createArtworkDrawable(Bitmap bitmap, Context context) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    // ---- albums and artists

    public static final String[] ALBUM_COLUMNS = {
            MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.ARTIST_ID, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
            MediaStore.Audio.Albums.FIRST_YEAR};

    /** Every album, in the order stored under "album_sort_order" (album name by default). */
    public static List<TrackRecord> getAlbums(Context context) {
        String sortOrder = AppPreferences.getInstance(context).getString("album_sort_order", MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
        return readAlbums(context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                ALBUM_COLUMNS, null, null, sortOrder));
    }

    /** The album, or an empty TrackRecord (id -1) when there is none. */
    public static TrackRecord getAlbum(Context context, long albumId) {
        ArrayList<TrackRecord> albums = readAlbums(context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                ALBUM_COLUMNS, MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumId)}, null));
        return albums.isEmpty() ? new TrackRecord() : albums.get(0);
    }

    static ArrayList<TrackRecord> readAlbums(Cursor cursor) {
        ArrayList<TrackRecord> albums = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albums.add(new TrackRecord(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getInt(4), cursor.getInt(5)));
            }
            cursor.close();
        }
        return albums;
    }

    /** The artist, or an empty ItemRecord (id -1) when there is none. */
    public static ItemRecord getArtist(Context context, long artistId) {
        ItemRecord artist = new ItemRecord();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                MediaStore.Audio.Artists._ID + "=?", new String[]{String.valueOf(artistId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                artist = new ItemRecord(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
            }
            cursor.close();
        }
        return artist;
    }

    /** The album's songs by track number. */
    public static ArrayList<Song> getAlbumSongs(Context context, long albumId) {
        return MediaStoreHelper.songsFromCursor(MediaStoreHelper.querySongs(context, MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{String.valueOf(albumId)}, MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }

    /** The artist's songs by title. */
    public static ArrayList<Song> getArtistSongs(Context context, long artistId) {
        return MediaStoreHelper.songsFromCursor(MediaStoreHelper.querySongs(context, MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[]{String.valueOf(artistId)}, MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }

    // ---- playlists and genres

    /** Every playlist by name; SongRef.id is the playlist id. */
    public static List<SongRef> getPlaylists(Context context) {
        List<SongRef> playlists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                playlists.add(new SongRef(cursor.getLong(0), cursor.getString(1), 0));
            }
            cursor.close();
        }
        return playlists;
    }

    /** The playlist's songs in play order; members whose song is gone are left out. */
    public static ArrayList<Song> getPlaylistSongs(Context context, long playlistId) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Song song = MediaStoreHelper.getSongById(context, cursor.getLong(0));
                if (song.id != -1) {
                    songs.add(song);
                }
            }
            cursor.close();
        }
        return songs;
    }

    public static void removeFromPlaylist(Context context, long songId, long playlistId) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(songId)});
    }

    /** The genre's members; column 0 is the song id. The caller closes it. */
    public static Cursor getGenreSongsCursor(Context context, int genreId) {
        return context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
    }

    // ---- videos

    public static Cursor queryVideos(Context context, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE},
                selection, selectionArgs, sortOrder);
    }

    /** One ListItem per row of a queryVideos cursor, which it closes; none for a null cursor. */
    public static ArrayList<ListItem> readVideoItems(Cursor cursor) {
        ArrayList<ListItem> videos = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ListItem video = new ListItem();
                video.path = cursor.getString(0);
                video.title = cursor.getString(1);
                video.duration = cursor.getInt(2);
                video.size = cursor.getString(3);
                videos.add(video);
            }
            cursor.close();
        }
        return videos;
    }

    /** Deletes the video's file and its media-store row. */
    public static void deleteVideo(Context context, ListItem video) {
        new File(video.path).delete();
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{video.path});
    }

    // ---- song actions

    /** Deletes each song's file and its media-store row. */
    public static void deleteTracks(Context context, long[] songIds) {
        for (long songId : songIds) {
            Song song = MediaStoreHelper.getSongById(context, songId);
            if (!song.path.isEmpty()) {
                new File(song.path).delete();
            }
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(songId)});
        }
    }

    /** Offers the song's file to other apps (ACTION_SEND through the app's FileProvider). */
    public static void shareTrack(Context context, long songId) {
        Song song = MediaStoreHelper.getSongById(context, songId);
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, new File(song.path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, song.title));
    }

    /**
     * Makes the file the default sound of the RingtoneManager type (1 ringtone, 2 notification,
     * 4 alarm), adding it to the media store first when it is not there. Without the write-settings
     * grant (Android 6+) it opens that setting's screen instead; the user then tries again.
     */
    public static void setRingtone(Context context, String path, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        String flag = type == RingtoneManager.TYPE_ALARM ? MediaStore.Audio.Media.IS_ALARM
                : type == RingtoneManager.TYPE_NOTIFICATION ? MediaStore.Audio.Media.IS_NOTIFICATION
                : MediaStore.Audio.Media.IS_RINGTONE;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(flag, true);
        Uri uri = null;
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            cursor.close();
        }
        if (uri != null) {
            resolver.update(uri, values, null, null);
        } else {
            String name = new File(path).getName();
            values.put(MediaStore.Audio.Media.DATA, path);
            values.put(MediaStore.Audio.Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
    }
}
