/*
 * execute is given one Request. doInBackground writes the tags file by file and hands the same
 * Request to onPostExecute, which runs on the main thread and asks the media scanner to rescan
 * every path in it. A file whose tags failed to write is still rescanned, and its failure is only
 * logged.
 */
package app.tagging;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the given tags into each file (jaudiotagger) off the main thread, then rescans the files
 * so the media store reads the new tags; the listener hears each path with its media Uri.
 */
public class TagWriterTask extends AsyncTask<TagWriterTask.Request, Void, TagWriterTask.Request> {
    public final Context context;

    public TagWriterTask(Context context) {
        // The application context is kept, so the task holds no reference to an Activity while the
        // background work runs.
        this.context = context.getApplicationContext();
    }

    public static class Request {
        public final List<String> paths;
        public final EnumMap<FieldKey, String> tags;
        public final MediaScannerConnection.OnScanCompletedListener listener;

        public Request(List<String> paths, EnumMap<FieldKey, String> tags, MediaScannerConnection.OnScanCompletedListener listener) {
            this.paths = paths;
            this.tags = tags;
            this.listener = listener;
        }
    }

    @Override
    protected Request doInBackground(Request... requests) {
        // Only the first Request is used; any others passed to execute are ignored, and passing
        // none throws.
        Request request = requests[0];
        for (String path : request.paths) {
            // Each file has its own try, so an unreadable or read-only file is logged and the loop
            // goes on to the next path.
            try {
                AudioFile audioFile = AudioFileIO.read(new File(path));
                // A file with no tag gets a new default one, so the fields below always have a tag
                // to go into.
                Tag tag = audioFile.getTagOrCreateAndSetDefault();
                for (Map.Entry<FieldKey, String> entry : request.tags.entrySet()) {
                    tag.setField(entry.getKey(), entry.getValue());
                }
                // The fields set above are in memory only until commit writes them to the file.
                audioFile.commit();
            } catch (Exception e) {
                Log.e("TagWriterTask", "cannot write tags of " + path, e);
            }
        }
        return request;
    }

    @Override
    protected void onPostExecute(Request request) {
        // Null MIME types let the scanner work out each file's type; the listener is called once
        // per scanned path.
        MediaScannerConnection.scanFile(context, request.paths.toArray(new String[0]), null, request.listener);
    }
}
