/*
 * Stand-in for the host parts Robolectric leaves empty: Android's media store and media scanner.
 * This is its main file.
 *
 * INSTALL: nothing to call. Configuration on the test class path installs it for every Robolectric
 * run of this module - the tests and the README start alike:
 *   src/test/resources/robolectric.properties
 *     shadows=com.android.providers.media.MediaScannerShadow,com.android.providers.media.MetadataRetrieverShadow
 *   src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
 *     com.android.providers.media.HostMedia
 * Before each test (and the start) this class empties the one external storage folder of the
 * process (the app keeps folders it resolved once), registers a new, empty media store in place of
 * Robolectric's FakeMediaProvider and gives Robolectric's MediaPlayer its durations. Sample media:
 * SampleMedia.tone(...) and SampleMedia.video(...) write a file with ffmpeg under the external
 * storage dir and index it.
 *
 * WHAT IT COVERS
 * - MediaProvider (authority "media", any volume name, SQLite in memory): query/insert/update/delete
 *   with the caller's selection, arguments and raw sort order.
 *     audio/media[/id]   _id, _data, _display_name, _size, mime_type, date_added, date_modified, title,
 *                        title_key, duration, artist, artist_id, artist_key, album, album_id, album_key,
 *                        track, year, genre, genre_id, is_music, is_ringtone, is_alarm, is_notification
 *                        (keys and ids are derived from the names written); one row per _data
 *     video/media[/id], file[/id]   the same columns (video rows: media_type 3)
 *     audio/albums[/id]  _id (= album_id), album, album_key, artist, artist_id, artist_key, numsongs,
 *                        minyear, maxyear                                    (read only, over audio)
 *     audio/artists[/id] _id (= artist_id), artist, artist_key, number_of_albums, number_of_tracks
 *     audio/genres[/id]  _id, name;  audio/genres/id/members: audio columns + audio_id, genre_id
 *     audio/playlists[/id]  _id, name, _data, date_added, date_modified
 *     audio/playlists/id/members[/id]  _id, audio_id, playlist_id, play_order + the audio columns;
 *                        Playlists.Members.moveItem (members/<from>?move=true, play_order=<to>)
 *     audio/albumart/id and audio/media/id/albumart: no file (FileNotFoundException)
 * - MediaScannerShadow: MediaScannerConnection.scanFile(Context, String[], String[], listener) and
 *   the connection form (new, connect -> onMediaScannerConnected, scanFile, disconnect). A file is
 *   indexed with what ffprobe reads (title tag, else the file name; artist; album; genre; track;
 *   year; duration) as audio or video; a folder is indexed file by file; a path that no longer
 *   exists leaves the store. The client hears onScanCompleted(path, content Uri) on the main looper.
 * - Durations from ffprobe for Robolectric's MediaPlayer (every path, file:// or content:// Uri,
 *   and file descriptor data source) and MediaMetadataRetriever (MetadataRetrieverShadow: duration,
 *   title, artist, album). A file descriptor source is read from its offset to its end.
 */
package com.android.providers.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;

public class HostMedia implements TestEnvironmentLifecyclePlugin {
    /** The media store of the running test; the next test closes it. */
    private static MediaProvider store;
    /** The external storage folder of every test in this process. */
    private static java.nio.file.Path storage;

    @Override
    public void onSetupApplicationState() {
        // Robolectric's own FakeMediaProvider (scoped storage: it refuses _data, keeps no playlist
        // members, albums or artists) would take authority "media" next; this store takes it instead.
        System.setProperty("robolectric.installFakeMediaProvider", "false");
        // As Android's activity manager does, a bound service is created and its binder handed to
        // the client (Robolectric hands out none unless asked).
        System.setProperty("robolectric.bindRealServices", "true");
        if (store != null) {
            store.shutdown();
        }
        store = new MediaProvider();
        // The app resolves its folders once (MediaUtils' output folders, FileProvider's roots), as
        // a phone keeps one external storage: every test gets the same folder, emptied.
        try {
            if (storage == null) {
                storage = java.nio.file.Files.createTempDirectory("robolectric-storage");
                Runtime.getRuntime().addShutdownHook(new Thread(() -> empty(storage.toFile())));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        empty(storage.toFile());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ContentValues facts = describe(source);
            return facts == null ? null : new ShadowMediaPlayer.MediaInfo(facts.getAsInteger("duration"), 0);
        });
        DataSource.setFileDescriptorTransform(HostMedia::copyFrom);
    }

    /** Deletes what the folder holds. */
    private static void empty(File folder) {
        File[] children = folder.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            empty(children[i]);
            children[i].delete();
        }
    }

    /** Indexes a path as the media scanner does; returns the row's content Uri, or null. */
    static Uri scan(Context context, String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                scan(context, children[i].getPath());
            }
            return null;
        }
        if (!file.exists()) {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    "_data=? OR substr(_data, 1, ?)=?",
                    new String[]{path, String.valueOf(path.length() + 1), path + "/"});
            return null;
        }
        String name = file.getName();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        ContentValues row = mime == null || !(mime.startsWith("audio/") || mime.startsWith("video/"))
                ? null : probe(file);
        if (row == null) {
            return null;
        }
        boolean video = row.getAsBoolean("video");
        row.remove("video");
        if (row.get("title") == null) {
            row.put("title", name.replaceFirst("\\.[^.]*$", ""));
        }
        if (row.get("artist") == null) {
            row.put("artist", MediaStore.UNKNOWN_STRING);
        }
        if (row.get("album") == null) {
            row.put("album", file.getParentFile().getName());
        }
        row.put("_data", path);
        row.put("mime_type", mime);
        row.put("_size", file.length());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("is_music", !video);
        return context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** ffprobe's facts about a data source (path, file:// or content:// Uri), or null. */
    static ContentValues describe(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        Uri uri = Uri.parse(name);
        if (name.startsWith("/")) {
            return probe(new File(name));
        }
        if ("file".equals(uri.getScheme())) {
            return probe(new File(uri.getPath()));
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        Context context = RuntimeEnvironment.getApplication();
        try {
            if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                    return cursor.moveToFirst() ? probe(new File(cursor.getString(0))) : null;
                }
            }
            // another app's provider (the FileProvider): ffprobe reads a copy of its stream
            InputStream in = context.getContentResolver().openInputStream(uri);
            File copy = new File(copy(in, 0));
            try {
                in.close();
            } catch (RuntimeException e) {
                // Robolectric on Java 17 cannot release a ParcelFileDescriptor it has already closed
            }
            return probe(copy);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A file descriptor data source becomes a copy of its bytes from offset on, named by path. */
    private static String copyFrom(FileDescriptor fd, long offset) {
        try {
            return copy(new FileInputStream(fd), offset);
        } catch (IOException e) {
            return fd + "@" + offset;
        }
    }

    private static String copy(InputStream in, long offset) throws IOException {
        File copy = File.createTempFile("source", ".media",
                RuntimeEnvironment.getTempDirectory().createIfNotExists("host-media").toFile());
        try (FileOutputStream out = new FileOutputStream(copy)) {
            if (in instanceof FileInputStream) {
                // a positioned read: the caller's descriptor keeps its position and stays open
                FileChannel channel = ((FileInputStream) in).getChannel();
                channel.transferTo(offset, Math.max(0, channel.size() - offset), out.getChannel());
            } else {
                in.transferTo(out);
            }
        }
        return copy.getPath();
    }

    /** duration (ms), title, artist, album, genre, track, year and whether it is a video; null if not media. */
    static ContentValues probe(File file) {
        if (!file.isFile()) {
            return null;
        }
        String json = run("ffprobe", "-v", "error", "-of", "json", "-show_entries",
                "format=duration:format_tags:stream=codec_type:stream_tags:stream_disposition=attached_pic",
                file.getPath());
        try {
            JSONObject info = new JSONObject(json == null ? "{}" : json);
            JSONObject format = info.optJSONObject("format");
            JSONArray streams = info.optJSONArray("streams");
            if (format == null || streams == null || !format.has("duration")) {
                return null;
            }
            // tags by lower-case name; the container's win over a stream's
            JSONObject tags = new JSONObject();
            boolean video = false;
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                JSONObject disposition = stream.optJSONObject("disposition");
                video |= "video".equals(stream.optString("codec_type"))
                        && (disposition == null || disposition.optInt("attached_pic") == 0);
                putLowerCase(tags, stream.optJSONObject("tags"));
            }
            putLowerCase(tags, format.optJSONObject("tags"));
            ContentValues facts = new ContentValues();
            facts.put("duration", Math.round(format.getDouble("duration") * 1000));
            facts.put("title", tags.optString("title", null));
            facts.put("artist", tags.optString("artist", null));
            facts.put("album", tags.optString("album", null));
            facts.put("genre", tags.optString("genre", null));
            facts.put("track", leadingNumber(tags.optString("track")));
            facts.put("year", leadingNumber(tags.optString("date")));
            facts.put("video", video);
            return facts;
        } catch (JSONException e) {
            return null;
        }
    }

    private static void putLowerCase(JSONObject into, JSONObject tags) throws JSONException {
        for (Iterator<String> names = tags == null ? null : tags.keys(); names != null && names.hasNext(); ) {
            String name = names.next();
            into.put(name.toLowerCase(Locale.ROOT), tags.getString(name));
        }
    }

    private static Integer leadingNumber(String text) {
        String digits = text.replaceFirst("^(\\d*).*$", "$1");
        return digits.isEmpty() ? null : Integer.valueOf(digits);
    }

    /** Runs a program; its standard output, or null when it fails. */
    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] out = process.getInputStream().readAllBytes();
            return process.waitFor() == 0 ? new String(out, StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
