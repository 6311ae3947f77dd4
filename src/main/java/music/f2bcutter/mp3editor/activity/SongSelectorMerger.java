/*
 * Loads every song from the media store into a fast-scroll list. The adapter calls back into this
 * activity on each tap, and the activity keeps its own ordered list of the picked songs. The map
 * handed to the adapter only seeds each song as unmarked. Pick order lives only in selectedSongs,
 * and that list is what the done button sends back.
 */
package music.f2bcutter.mp3editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import app.adapters.SongListAdapter;
import app.callback.SimpleCallback;
import app.media.MediaStoreHelper;
import common.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;

/**
 * Multi-select song picker of the merger (request 890 from AudioMergerActivity). Tapping a row
 * toggles it; "Add Selected" returns RESULT_OK with "selectedtrack" = the chosen songs, in the order
 * they were picked. Back returns RESULT_CANCELED.
 */
public class SongSelectorMerger extends AppCompatActivity implements SimpleCallback {

    public SongListAdapter adapter;
    /**
     * Picked songs in tap order. The result carries this list, so the caller gets the songs in the
     * order they were picked.
     */
    public final ArrayList<Song> selectedSongs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated after the language has been
        // applied.
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_song_selector_merger);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageUtils.setupToolbar(this, toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.select_songs_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ArrayList<Song> songs = MediaStoreHelper.getAllSongs(this);
        // SongListAdapter unboxes an entry for every song it shows, so each starts unselected.
        HashMap<Long, Boolean> selectedMap = new HashMap<>();
        for (Song song : songs) {
            selectedMap.put(song.id, false);
        }
        FastScrollRecyclerView recyclerView = findViewById(R.id.SelectorRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new SongListAdapter(this, songs, selectedMap);
        // The listener is set before the adapter is attached, so the first tap already reaches
        // onSongSelectionChanged.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        // With an empty library the list is hidden and the no-data text is shown. The done button
        // still returns RESULT_OK with an empty list.
        if (songs.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.SelectorNoDataTextView).setVisibility(View.VISIBLE);
        }

        TextView doneView = findViewById(R.id.SelectorDoneTextView);
        doneView.setOnClickListener(v -> {
            Intent data = new Intent();
            // Goes through the Serializable overload of putExtra, which works because Song is
            // Serializable.
            data.putExtra("selectedtrack", selectedSongs);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    /**
     * Called by SongListAdapter after a row tap flipped the song's mark.
     */
    public void onSongSelectionChanged(Song song, boolean selected, int position) {
        if (selected) {
            selectedSongs.add(song);
        } else {
            // Matches on id, not on equals, because Song does not override equals, so a different
            // instance of the same song still matches. Only the first match is removed, and the
            // other songs keep their order.
            for (int i = 0; i < selectedSongs.size(); i++) {
                if (selectedSongs.get(i).id == song.id) {
                    selectedSongs.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow ends the screen the same way the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
