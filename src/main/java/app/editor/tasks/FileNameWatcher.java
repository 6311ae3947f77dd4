package app.editor.tasks;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import music.f2bcutter.mp3editor.R;

/**
 * Watches the file-name field of a save dialog. An empty name, or one with a character no file
 * name may hold, shows "* reason" in the error view; a good name empties it. The view stays
 * visible, so the dialog's own save-time errors ("file exists") still show in it.
 */
public class FileNameWatcher implements TextWatcher {
    public final Activity activity;
    public final TextView errorView;

    public FileNameWatcher(Activity activity, TextView errorView) {
        this.activity = activity;
        this.errorView = errorView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = s.toString().trim();
        if (name.isEmpty()) {
            showError(R.string.file_name_empty);
        } else if (name.matches(".*[/\\\\:*?\"<>|].*")) {
            showError(R.string.file_name_invalid);
        } else {
            errorView.setText("");
        }
    }

    void showError(int message) {
        errorView.setText("* " + activity.getString(message));
        errorView.setVisibility(View.VISIBLE);
    }
}
