/*
 * onCreateView builds a list or grid from the "toggle_artist_grid" preference, then loadArtists
 * queries the media store on the calling thread and binds a fresh ArtistAdapter. When the query
 * gives no artists, the recycler view is hidden and the no-data layout is shown instead. The
 * layout choice is read only when the view is created, so a changed preference shows after the
 * view is rebuilt.
 */
package app.ui.library;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapters.ArtistAdapter;
import app.media.util.AppPreferences;
import app.model.ItemRecord;

import music.f2bcutter.mp3editor.R;

/**
 * Artists tab: every artist in the media store with its album and song counts, as a list or a
 * two-column grid ("toggle_artist_grid", the flag ArtistAdapter reads too).
 */
public class ArtistFragment extends Fragment {

    public FastScrollRecyclerView recyclerView;
    public View noDataLayout;
    public ArtistAdapter artistAdapter;

    public ArtistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        noDataLayout = rootView.findViewById(R.id.NoDataLayout);
        // Called for its side effect: it sets up the static AppPreferences.preferences that the
        // next line reads.
        AppPreferences.getInstance(getActivity());
        boolean gridMode = AppPreferences.preferences.getBoolean("toggle_artist_grid", false);
        // A span count of 1 makes GridLayoutManager a plain list; 2 gives the two-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), gridMode ? 2 : 1));
        loadArtists();
        return rootView;
    }

    public final void loadArtists() {
        List<ItemRecord> artists = getArtists();
        // The cast requires the host to be an AppCompatActivity.
        artistAdapter = new ArtistAdapter((AppCompatActivity) getActivity(), artists);
        recyclerView.setAdapter(artistAdapter);
        // Exactly one of the two views is visible: the list when there are artists, the no-data
        // layout when there are none.
        recyclerView.setVisibility(artists.isEmpty() ? View.GONE : View.VISIBLE);
        noDataLayout.setVisibility(artists.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Every artist by name (ItemRecord: id, name, album count, song count). */
    public final List<ItemRecord> getArtists() {
        List<ItemRecord> artists = new ArrayList<>();
        // Sorted by the provider's default artist order.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                null, null, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
        // A null cursor gives an empty list, which shows the no-data layout.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indexes 0 to 3 follow the projection order: id, name, album count, track count.
                artists.add(new ItemRecord(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
            cursor.close();
        }
        return artists;
    }
}
