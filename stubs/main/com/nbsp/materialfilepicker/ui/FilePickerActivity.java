/*
 * Keeps the entries and the names shown as parallel lists, rebuilt on each showDirectory call, so
 * a tapped list position indexes straight into entries. A start path that is missing or not a
 * folder falls back to external storage, and hidden entries stay out unless ARG_SHOW_HIDDEN is
 * true.
 */
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the picker screen of the MaterialFilePicker library
 * (com.nbsp:materialfilepicker), which is not served here. A plain list built in code: ".." goes
 * up, then the folders, then the files whose names match the filter, each sorted by name.
 * Tapping a folder opens it; tapping a file finishes with RESULT_OK and its path in
 * RESULT_FILE_PATH ("result_file_path"). app.filepicker.FilePickerBuilder starts it.
 */
public class FilePickerActivity extends Activity {
    public static final String ARG_START_PATH = "arg_start_path";
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_SHOW_HIDDEN = "arg_show_hidden";
    public static final String RESULT_FILE_PATH = "result_file_path";

    public ListView listView;
    public File directory;
    public final List<File> entries = new ArrayList<>();
    public Pattern filter;
    public boolean showHidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        filter = (Pattern) intent.getSerializableExtra(ARG_FILTER);
        showHidden = intent.getBooleanExtra(ARG_SHOW_HIDDEN, false);
        String title = intent.getStringExtra(ARG_TITLE);
        if (title != null) {
            setTitle(title);
        }
        String start = intent.getStringExtra(ARG_START_PATH);
        directory = TextUtils.isEmpty(start) || !new File(start).isDirectory()
                ? Environment.getExternalStorageDirectory() : new File(start);

        listView = new ListView(this);
        listView.setOnItemClickListener((parent, view, position, id) -> onEntryClick(entries.get(position)));
        setContentView(listView);
        showDirectory(directory);
    }

    public void onEntryClick(File entry) {
        if (entry.isDirectory()) {
            showDirectory(entry);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, entry.getAbsolutePath()));
            finish();
        }
    }

    public void showDirectory(File dir) {
        directory = dir;
        entries.clear();
        List<String> names = new ArrayList<>();
        File parentDir = dir.getParentFile();
        if (parentDir != null) {
            entries.add(parentDir);
            names.add("..");
        }
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        for (File f : files) {
            if (f.isDirectory() && (showHidden || !f.isHidden())) {
                entries.add(f);
                names.add(f.getName() + "/");
            }
        }
        for (File f : files) {
            if (f.isFile() && (showHidden || !f.isHidden())
                    && (filter == null || filter.matcher(f.getName()).matches())) {
                entries.add(f);
                names.add(f.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
