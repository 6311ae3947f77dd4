package app.ui.library;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FolderBrowserAdapter;
import app.dialog.StorageChooserDialog;

import music.f2bcutter.mp3editor.R;

/**
 * Folders tab: browses the folders of the default storage (audio files and folders holding some);
 * a tapped file plays the folder's known songs from it (FolderBrowserAdapter mode 2). "Select
 * Storage" opens StorageChooserDialog, which switches folderAdapter to the chosen root.
 */
public class FolderFragment extends Fragment implements StorageChooserDialog.StorageListener {

    public FolderBrowserAdapter folderAdapter;
    public RecyclerView recyclerView;

    public FolderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        folderAdapter = new FolderBrowserAdapter(getActivity(), Environment.getExternalStorageDirectory(), 2);
        recyclerView.setAdapter(folderAdapter);
        rootView.findViewById(R.id.SelectStorageTextView).setOnClickListener(v -> showStorageChooser());
        return rootView;
    }

    public final void showStorageChooser() {
        StorageChooserDialog chooser = new StorageChooserDialog(getActivity());
        chooser.listener = this;
        chooser.dialog.show();
    }
}
