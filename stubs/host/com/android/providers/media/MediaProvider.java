/*
 * Stands in for Android's media store: the content provider behind authority "media", which
 * Robolectric leaves empty. One SQLite database in memory per test (or start), kept by this
 * provider; HostMedia.java (the main file of this stand-in) installs it and says what it covers.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
    /** MediaStore.Files.FileColumns.MEDIA_TYPE values. */
    static final int AUDIO = 2, VIDEO = 3;

    private static final int FILES = 1, FILE_ID = 2, AUDIO_MEDIA = 3, AUDIO_MEDIA_ID = 4, ALBUM_ART = 5,
            ALBUMS = 6, ALBUM_ID = 7, ARTISTS = 8, ARTIST_ID = 9, GENRES = 10, GENRE_ID = 11,
            GENRE_MEMBERS = 12, PLAYLISTS = 13, PLAYLIST_ID = 14, MEMBERS = 15, MEMBER_ID = 16,
            VIDEO_MEDIA = 17, VIDEO_MEDIA_ID = 18;

    // Every volume ("external", "external_primary", "internal") names the same store here.
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI(MediaStore.AUTHORITY, "*/file", FILES);
        URIS.addURI(MediaStore.AUTHORITY, "*/file/#", FILE_ID);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO_MEDIA);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_MEDIA_ID);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/media/#/albumart", ALBUM_ART);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/albumart/#", ALBUM_ART);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/albums/#", ALBUM_ID);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/artists", ARTISTS);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/artists/#", ARTIST_ID);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/genres", GENRES);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/genres/#", GENRE_ID);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#", PLAYLIST_ID);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", MEMBERS);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members/#", MEMBER_ID);
        URIS.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEO_MEDIA);
        URIS.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_MEDIA_ID);
    }

    /** The columns of an audio row, shown again by the playlist-member view. */
    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, date_added, "
            + "date_modified, title, title_key, duration, artist, artist_id, artist_key, album, album_id, "
            + "album_key, track, year, genre, genre_id, is_music, is_ringtone, is_alarm, is_notification";

    private static final String[] SCHEMA = {
        "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER DEFAULT 0, "
                + "_data TEXT UNIQUE, _display_name TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER, "
                + "date_modified INTEGER, title TEXT, title_key TEXT, duration INTEGER, artist TEXT, "
                + "artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, "
                + "track INTEGER, year INTEGER, genre TEXT, genre_id INTEGER, is_music INTEGER DEFAULT 0, "
                + "is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, "
                + "is_notification INTEGER DEFAULT 0)",
        // ids of artist, album and genre names, as MediaStore hands them out
        "CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)",
        "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)",
        "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
        "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, "
                + "date_added INTEGER, date_modified INTEGER)",
        "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, "
                + "audio_id INTEGER, play_order INTEGER)",
        "CREATE TRIGGER file_gone AFTER DELETE ON files "
                + "BEGIN DELETE FROM playlist_members WHERE audio_id = old._id; END",
        "CREATE TRIGGER playlist_gone AFTER DELETE ON playlists "
                + "BEGIN DELETE FROM playlist_members WHERE playlist_id = old._id; END",
        "CREATE VIEW audio AS SELECT * FROM files WHERE media_type = " + AUDIO,
        "CREATE VIEW video AS SELECT * FROM files WHERE media_type = " + VIDEO,
        "CREATE VIEW album_list AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id, artist_key, "
                + "COUNT(*) AS numsongs, "
                + "MIN(year) AS minyear, MAX(year) AS maxyear FROM audio GROUP BY album_id",
        "CREATE VIEW artist_list AS SELECT artist_id AS _id, artist, artist_key, "
                + "COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks "
                + "FROM audio GROUP BY artist_id",
        "CREATE VIEW genre_list AS SELECT _id, name FROM genres WHERE _id IN (SELECT genre_id FROM audio)",
        "CREATE VIEW genre_members AS SELECT _id, _id AS audio_id, " + AUDIO_COLUMNS + " FROM audio",
        "CREATE VIEW playlist_audio AS SELECT m._id AS _id, m.audio_id, m.playlist_id, m.play_order, a."
                + AUDIO_COLUMNS.replace(", ", ", a.") + " FROM playlist_members m JOIN files a ON a._id = m.audio_id",
    };

    private SQLiteDatabase db;

    /**
     * Does nothing here, unlike Android's provider, which sets up its databases when it is
     * created; db() builds this store on its first use instead.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /** Installed before the application exists, so it attaches to it on first use. */
    private synchronized SQLiteDatabase db() {
        if (getContext() == null) {
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            attachInfo(RuntimeEnvironment.getApplication(), info);
        }
        if (db == null) {
            db = SQLiteDatabase.create(null);
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }
        return db;
    }

    @Override
    public synchronized void shutdown() {
        if (db != null) {
            db.close();
        }
    }

    /** The rows a Uri names: the view read, the table written (null: read only) and the condition. */
    private static final class Target {
        final String view, table;
        String where = "1";
        final List<String> args = new ArrayList<>();

        Target(String view, String table) {
            this.view = view;
            this.table = table;
        }

        Target and(String clause, Object arg) {
            where += " AND " + clause;
            args.add(String.valueOf(arg));
            return this;
        }

        String where(String selection) {
            return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            List<String> all = new ArrayList<>(args);
            if (selectionArgs != null) {
                all.addAll(Arrays.asList(selectionArgs));
            }
            return all.toArray(new String[0]);
        }
    }

    private static Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        switch (URIS.match(uri)) {
            case FILES: return new Target("files", "files");
            case FILE_ID: return new Target("files", "files").and("_id=?", path.get(2));
            case AUDIO_MEDIA: return new Target("audio", "files").and("media_type=?", AUDIO);
            case AUDIO_MEDIA_ID: return new Target("audio", "files").and("media_type=?", AUDIO).and("_id=?", path.get(3));
            case VIDEO_MEDIA: return new Target("video", "files").and("media_type=?", VIDEO);
            case VIDEO_MEDIA_ID: return new Target("video", "files").and("media_type=?", VIDEO).and("_id=?", path.get(3));
            case ALBUMS: return new Target("album_list", null);
            case ALBUM_ID: return new Target("album_list", null).and("_id=?", path.get(3));
            case ARTISTS: return new Target("artist_list", null);
            case ARTIST_ID: return new Target("artist_list", null).and("_id=?", path.get(3));
            case GENRES: return new Target("genre_list", null);
            case GENRE_ID: return new Target("genre_list", null).and("_id=?", path.get(3));
            case GENRE_MEMBERS: return new Target("genre_members", null).and("genre_id=?", path.get(3));
            case PLAYLISTS: return new Target("playlists", "playlists");
            case PLAYLIST_ID: return new Target("playlists", "playlists").and("_id=?", path.get(3));
            case MEMBERS: return new Target("playlist_audio", "playlist_members").and("playlist_id=?", path.get(3));
            case MEMBER_ID: return new Target("playlist_audio", "playlist_members")
                    .and("playlist_id=?", path.get(3)).and("_id=?", path.get(5));
            default: throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = target(uri);
        return db().query(target.view, projection, target.where(selection), target.args(selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        int code = URIS.match(uri);
        if (code != AUDIO_MEDIA_ID && code != VIDEO_MEDIA_ID && code != FILE_ID) {
            // Directory Uris such as audio/media give null here, whereas Android's provider
            // answers them with a directory type, for instance vnd.android.cursor.dir/audio for
            // audio/media.
            return null;
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        int code = URIS.match(uri);
        SQLiteDatabase db = db();
        switch (code) {
            case FILES:
            case AUDIO_MEDIA:
            case VIDEO_MEDIA: {
                if (code != FILES) {
                    row.put("media_type", code == AUDIO_MEDIA ? AUDIO : VIDEO);
                }
                derive(row);
                // One row per file: a second insert of the same _data updates the first row.
                String path = row.getAsString("_data");
                long id = path == null ? -1 : DatabaseUtils.longForQuery(db,
                        "SELECT COALESCE(MAX(_id), -1) FROM files WHERE _data=?", new String[]{path});
                if (id >= 0) {
                    db.update("files", row, "_id=?", new String[]{String.valueOf(id)});
                    return ContentUris.withAppendedId(uri, id);
                }
                if (path != null && !row.containsKey("_display_name")) {
                    row.put("_display_name", new File(path).getName());
                }
                if (!row.containsKey("title") && row.containsKey("_display_name")) {
                    row.put("title", row.getAsString("_display_name").replaceFirst("\\.[^.]*$", ""));
                    derive(row);
                }
                if (!row.containsKey("date_added")) {
                    row.put("date_added", now);
                }
                return ContentUris.withAppendedId(uri, db.insertOrThrow("files", null, row));
            }
            case PLAYLISTS:
                if (!row.containsKey("date_added")) {
                    row.put("date_added", now);
                }
                if (!row.containsKey("date_modified")) {
                    row.put("date_modified", now);
                }
                return ContentUris.withAppendedId(uri, db.insertOrThrow("playlists", null, row));
            case MEMBERS: {
                String playlistId = uri.getPathSegments().get(3);
                row.put("playlist_id", playlistId);
                if (!row.containsKey("play_order")) {
                    row.put("play_order", DatabaseUtils.longForQuery(db,
                            "SELECT COALESCE(MAX(play_order), -1) + 1 FROM playlist_members WHERE playlist_id=?",
                            new String[]{playlistId}));
                }
                return ContentUris.withAppendedId(uri, db.insertOrThrow("playlist_members", null, row));
            }
            default:
                throw new UnsupportedOperationException("Invalid URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URIS.match(uri) == MEMBER_ID && "true".equals(uri.getQueryParameter("move"))) {
            // MediaStore.Audio.Playlists.Members.moveItem: members/<from>?move=true, play_order=<to>
            List<String> path = uri.getPathSegments();
            return move(path.get(3), Integer.parseInt(path.get(5)), values.getAsInteger("play_order"));
        }
        Target target = target(uri);
        if (target.table == null) {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        ContentValues row = new ContentValues(values);
        if ("files".equals(target.table)) {
            derive(row);
        }
        return db().update(target.table, row, target.where(selection), target.args(selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        if (target.table == null) {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        // Only rows are removed and the media file named in _data stays on disk, whereas Android's
        // provider also deletes the file when its media row is deleted.
        return db().delete(target.table, target.where(selection), target.args(selectionArgs));
    }

    /** The member at position from (in play order) moves to position to; play_order becomes 0, 1, ... */
    private int move(String playlistId, int from, int to) {
        SQLiteDatabase db = db();
        List<Long> members = new ArrayList<>();
        try (Cursor cursor = db.query("playlist_members", new String[]{"_id"}, "playlist_id=?",
                new String[]{playlistId}, null, null, "play_order, _id")) {
            while (cursor.moveToNext()) {
                members.add(cursor.getLong(0));
            }
        }
        if (from < 0 || to < 0 || from >= members.size() || to >= members.size()) {
            return 0;
        }
        members.add(to, members.remove(from));
        ContentValues row = new ContentValues();
        for (int i = 0; i < members.size(); i++) {
            row.put("play_order", i);
            db.update("playlist_members", row, "_id=?", new String[]{String.valueOf(members.get(i))});
        }
        return Math.abs(to - from) + 1;
    }

    /** The columns MediaStore keeps beside the written ones: sort keys, artist/album/genre ids. */
    private void derive(ContentValues row) {
        if (row.containsKey("title")) {
            row.put("title_key", MediaStore.Audio.keyFor(row.getAsString("title")));
        }
        if (row.containsKey("artist")) {
            row.put("artist_key", MediaStore.Audio.keyFor(row.getAsString("artist")));
            row.put("artist_id", idOf("artists", "artist", row.getAsString("artist")));
        }
        if (row.containsKey("album")) {
            row.put("album_key", MediaStore.Audio.keyFor(row.getAsString("album")));
            row.put("album_id", idOf("albums", "album", row.getAsString("album")));
        }
        if (row.containsKey("genre")) {
            row.put("genre_id", idOf("genres", "name", row.getAsString("genre")));
        }
    }

    private Long idOf(String table, String column, String name) {
        if (name == null) {
            return null;
        }
        ContentValues row = new ContentValues();
        row.put(column, name);
        db().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE);
        return DatabaseUtils.longForQuery(db(), "SELECT _id FROM " + table + " WHERE " + column + "=?",
                new String[]{name});
    }

    /** Media rows open their file; album art is never kept, so its Uris have no file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int code = URIS.match(uri);
        if (code == AUDIO_MEDIA_ID || code == VIDEO_MEDIA_ID || code == FILE_ID) {
            try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
                }
            }
        }
        throw new FileNotFoundException("No file for " + uri);
    }
}
