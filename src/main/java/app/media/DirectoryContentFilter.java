package app.media;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts folders and audio files: what makes a folder worth listing in the folder browser.
 */
public class DirectoryContentFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || (file.isFile() && FileUtils.isAudioFile(file.getName()));
    }
}
