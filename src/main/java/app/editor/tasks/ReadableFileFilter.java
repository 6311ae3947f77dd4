/*
 * Accepts a file only when File.canRead is true for it.
 */
package app.editor.tasks;

import java.io.File;
import java.io.FileFilter;

public final class ReadableFileFilter implements FileFilter {
    @Override
    public boolean accept(final File file) {
        return file.canRead();
    }
}
