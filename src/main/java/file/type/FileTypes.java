/*
 * Classifies a File into a Category carrying an icon and a label: directories map to DIRECTORY,
 * and other files are looked up by lowercased extension in extensionMap, which the static block
 * fills from each category's extension list. Any extension not found falls back to MUSIC, so every
 * non-directory file is reported as MUSIC.
 */
package file.type;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import music.f2bcutter.mp3editor.R;

public class FileTypes { 

    public enum Category {
        DIRECTORY(R.drawable.ic_folder_parent_dark, R.string.type_directory),
        MUSIC(R.drawable.ic_file_music_dark, R.string.type_music, "aiff", "aif", "wav", "flac", "m4a", "wma","amr","mp2","mp3","wma","aac","mid","m3u");
        public final String[] extensions;

        public final int iconRes;

        public final int labelRes;

        Category(int iconRes, int labelRes, String... extensions) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.extensions = extensions;
        }
    }

    public static final Map<String, Category> extensionMap = new HashMap<>();

    // Maps every known extension to its category
    static {
        for (Category category : Category.values()) {
            for (String extension : category.extensions) {
                extensionMap.put(extension, category);
            }
        }
    }
    
    public static Category forFile(File file) {
        if(file.isDirectory()) {
            return Category.DIRECTORY;
        }

        Map<String, Category> map = extensionMap;
        String name = file.getName();
        try {
            // Encoding the name, with spaces as %20, lets MimeTypeMap.getFileExtensionFromUrl find
            // the extension in names with spaces or other special characters; if encoding fails
            // the raw name is used.
            name = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {}
        String extension = MimeTypeMap.getFileExtensionFromUrl(name);
        Category category = map.get(extension.toLowerCase());
        if(category != null) {
            return category;
        }
        
        return Category.MUSIC;
    }
}
