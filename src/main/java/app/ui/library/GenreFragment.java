/*
 * loadGenres runs one query for the genres and then one member query per genre, so a library with
 * N genres costs N + 1 queries on the calling thread. Only genres that have members are kept.
 * onResume reloads only when the "genre_refresh" flag is set and then clears it, so the flag
 * causes exactly one reload.
 */
package app.ui.library;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapters.GenreListAdapter;
import app.media.util.AppPreferences;
import app.model.LabelRecord;

import music.f2bcutter.mp3editor.R;

/**
 * Genres tab: every genre in the media store with its song count (LabelRecord: text = name,
 * index = genre id, weight = count). Reloads on resume after a genre's song was deleted
 * ("genre_refresh").
 */
public class GenreFragment extends Fragment {

    public RecyclerView recyclerView;
    public View noDataLayout;
    public GenreListAdapter genreAdapter;

    public GenreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        noDataLayout = rootView.findViewById(R.id.NoDataLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        loadGenres();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getInstance also sets up the static preferences read on the next line.
        AppPreferences prefs = AppPreferences.getInstance(getActivity());
        if (AppPreferences.preferences.getBoolean("genre_refresh", false)) {
            loadGenres();
            // Cleared after the reload, so a later resume without a new delete does not query
            // again.
            prefs.setGenreRefresh(false);
        }
    }

    public final void loadGenres() {
        ArrayList<LabelRecord> genres = getGenres();
        // Each reload builds a new adapter rather than updating the old one.
        genreAdapter = new GenreListAdapter(getActivity(), genres);
        recyclerView.setAdapter(genreAdapter);
        // Only one of the list and the no-data layout is shown, depending on whether any genre
        // survived the filter.
        recyclerView.setVisibility(genres.isEmpty() ? View.GONE : View.VISIBLE);
        noDataLayout.setVisibility(genres.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Every genre that has songs, by name. */
    public final ArrayList<LabelRecord> getGenres() {
        ArrayList<LabelRecord> genres = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
                null, null, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The id is read as an int and that int is used both for the member query and for
                // the LabelRecord index.
                int genreId = cursor.getInt(0);
                Cursor members = getActivity().getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                        new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                // The song count is the number of member rows; a null cursor counts as 0.
                int count = members != null ? members.getCount() : 0;
                if (members != null) {
                    members.close();
                }
                // Genres with no songs are skipped. Example: a genre with 3 member rows becomes
                // LabelRecord(name, id, 3), while one with 0 rows is left out.
                if (count > 0) {
                    genres.add(new LabelRecord(cursor.getString(1), genreId, count));
                }
            }
            // Each member cursor is closed inside the loop, and the genre cursor is closed once
            // all rows have been read.
            cursor.close();
        }
        return genres;
    }
}
