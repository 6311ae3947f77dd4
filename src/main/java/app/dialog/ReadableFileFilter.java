/*
 * Accepts only files and directories this process can read.
 */
package app.dialog;

import java.io.File;
import java.io.FileFilter;

public final class ReadableFileFilter implements FileFilter {

    @Override
    public boolean accept(final File pathname) {
        return pathname.canRead();
    }

}
