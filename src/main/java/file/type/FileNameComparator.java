/*
 * Orders File objects with directories ahead of files and otherwise by name ignoring case, so
 * "alpha.mp3" sorts before "Beta.mp3"; the same object compares as equal.
 */
package file.type;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        File f1 = (File)o1;
        File f2 = (File)o2;
        
        if(f1 == f2) {
            return 0;
        } else if(f1.isDirectory() && f2.isFile()) {
            return -1;
        } else if(f1.isFile() && f2.isDirectory()) {
            return 1;
        }
        
        return f1.getName().compareToIgnoreCase(f2.getName());
    }
}
