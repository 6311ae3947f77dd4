package unnamed;

import android.os.Environment;

/**
 * Where the app's output folders live.
 */
public class JFileUtl {

    /**
     * The external storage root, without a trailing separator: MediaUtils appends one and hangs
     * every "Fmusic/..." folder off it.
     */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
