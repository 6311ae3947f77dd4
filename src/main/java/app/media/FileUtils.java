/*
 * Filters file names by audio extension and builds a directory listing for a file browser.
 * listDirectory always puts a parent ".." entry first. It then adds the audio files and, in deep
 * mode only, the readable subdirectories that have content. The two comparators are applied one
 * after the other to put directories first, each group in name order.
 */
package app.media;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

    public static final String[] AUDIO_EXTENSIONS = {
            "mp3", "mp4", "m4a", "aac", "ogg", "wav"};

    public static boolean isAudioFile(String filename) {

        if (TextUtils.isEmpty(filename)) return false;

        // The extension is the text after the last dot, lower-cased: "Track.MP3" gives "mp3" and
        // matches, "notes" has no dot and fails, and "a." gives "" and fails.
        int dot = filename.lastIndexOf(".");
        if(dot<0) return false;
        String ext = filename.substring(dot+1).toLowerCase();

        for (String e : AUDIO_EXTENSIONS) {
            if (e.equals(ext)) return true;
        }
        return false;
    }

    public static List<File> listDirectory(File f, final boolean isDeep) {
        List<File> dirs = new ArrayList<File>();
        // The ".." entry is added before f is checked, so even a null or non-directory f yields a
        // one-element list.
        dirs.add(new File(f, ".."));
        if (f == null || !f.isDirectory()) return dirs;

        File[] files = f.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {

                if (file.isFile()) {
                    String filename = file.getName();
                    return !".nomedia".equals(filename)
                            && FileUtils.isAudioFile(filename);
                }

                if (!file.isDirectory()) return false;

                // directories are only listed in deep mode
                if (!isDeep) return false;

                // In deep mode a directory is shown only if it exists, is readable, and
                // DirectoryContentFilter accepts at least one entry in it; a null listing counts
                // as empty.
                if (!file.exists() ||
                        !file.canRead() ||
                        ".".equals(file.getName())) {
                    return false;
                }

                File[] subFiles = file.listFiles(new DirectoryContentFilter());
                return subFiles == null ? false : subFiles.length != 0;
            }
        });

        if (files == null || files.length == 0) return dirs;

        // Arrays.asList wraps the array in a fixed-size list, which can still be sorted in place.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new FileNameComparator());
        // Collections.sort is stable, so this second pass moves directories ahead while keeping
        // the name order from the first pass inside each group.
        Collections.sort(fileList, new DirectoriesFirstComparator());
        dirs.addAll(fileList);
        return dirs;
    }

    /** Sort directories first */
    public static class DirectoriesFirstComparator implements Comparator {

        @Override
        public int compare(Object object, Object object2) {
            File file = (File) object;
            File file2 = (File) object2;

            // Returning 0 when both are directories or both are files lets a stable sort keep
            // their earlier order.
            if (file.isDirectory() == file2.isDirectory()) return 0;
            else if (file.isDirectory() && !file2.isDirectory()) return -1;
            return 1;
        }
    }

    /** Sort by name alphabetically */
    public static class FileNameComparator implements Comparator {

        @Override
        public int compare(Object object, Object object2) {
            File f1 = (File) object;
            File f2 = (File) object2;

            return f1.getName().compareTo(f2.getName());
        }
    }
}
