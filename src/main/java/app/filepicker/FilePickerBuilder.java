package app.filepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

/**
 * Opens the file picker screen for a result. Set the fields, then call start(); the chosen file
 * comes back to activity's onActivityResult with RESULT_OK and its path in the extra
 * "result_file_path".
 */
public class FilePickerBuilder {
    public Activity activity;
    /** Files whose names match are listed; folders always are. Null lists every file. */
    public Pattern filter;
    /** Folder to start in; empty or null starts at the external storage root. */
    public String path;
    public String title;
    public int requestCode;
    public boolean showHidden;

    public FilePickerBuilder withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Whether files and folders whose names start with a dot are listed. */
    public FilePickerBuilder withHiddenFiles(boolean showHidden) {
        this.showHidden = showHidden;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_START_PATH, path);
        intent.putExtra(FilePickerActivity.ARG_FILTER, filter);
        intent.putExtra(FilePickerActivity.ARG_TITLE, title);
        intent.putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, showHidden);
        activity.startActivityForResult(intent, requestCode);
    }
}
