/*
 * Lists every song on the device in a fast-scroll list with dividers, sorted by an order the menu
 * stores under "song_sort_order". onCreateView sets up the list, starts LoadSongsTask and
 * registers the fragment as a MenuListener with the host BaseActivity; onDestroyView removes it
 * from that activity's menuListeners. LoadSongsTask fetches the songs and builds a SongAdapter2 in
 * the background, then in onPostExecute attaches the adapter and gives it a
 * SongListReloadListener. That listener later refreshes the adapter's data after an action. The
 * MenuListener callbacks are all empty.
 */
package app.ui.library;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import app.adapters.SongAdapter2;
import app.callback.MenuListener;
import app.editor.tasks.BaseActivity;
import app.media.MediaStoreHelper;
import app.media.util.AppPreferences;
import common.util.ImageUtils;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;

public class SongListFragment extends Fragment implements MenuListener {

    public FastScrollRecyclerView recyclerView;
    /**
     * Replaced by each LoadSongsTask; emptied in onPreExecute before the query runs.
     */
    public ArrayList<Song> songs;
    /**
     * Built in doInBackground; SongListReloadListener also reaches it to swap in fresh data
     * without building a new adapter.
     */
    public SongAdapter2 songAdapter;
    public AppPreferences settings;
    public TextView noDataText;
    public LinearLayout noDataLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the sort order written by the menu cases.
        settings = AppPreferences.getInstance(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.song_sort_by, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            ImageUtils.styleMenuItem(item, getActivity());
            if (item.hasSubMenu()) {
                Menu subMenu = item.getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) {
                    ImageUtils.styleMenuItem(subMenu.getItem(j), getActivity());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case stores a MediaStore column, with " DESC" for descending, then reloads. For
        // example, duration stores DURATION + " DESC", which puts the longest songs first.
        // Returning true marks the item handled, and unknown ids return false.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                settings.putString("song_sort_order", MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                reloadSongs();
                return true;
            case R.id.menu_sort_by_za:
                settings.putString("song_sort_order", MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
                reloadSongs();
                return true;
            case R.id.menu_sort_by_artist:
                settings.putString("song_sort_order", MediaStore.Audio.Media.ARTIST);
                reloadSongs();
                return true;
            case R.id.menu_sort_by_album:
                settings.putString("song_sort_order", MediaStore.Audio.Media.ALBUM);
                reloadSongs();
                return true;
            case R.id.menu_sort_by_year:
                settings.putString("song_sort_order", MediaStore.Audio.Media.YEAR + " DESC");
                reloadSongs();
                return true;
            case R.id.menu_sort_by_duration:
                settings.putString("song_sort_order", MediaStore.Audio.Media.DURATION + " DESC");
                reloadSongs();
                return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.recyclerview);

        noDataLayout = (LinearLayout) view.findViewById(R.id.NoDataLayout);
        noDataText = (TextView) view.findViewById(R.id.NodataTextView);
        noDataText.setText(getActivity().getResources().getString(R.string.no_song_text));

        // A single-column list whose divider is added once here and never swapped.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The host must be a BaseActivity, or the cast on the next line throws a
        // ClassCastException.
        new LoadSongsTask().execute("");
        ((BaseActivity)getActivity()).registerListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // registered again by onCreateView
        ((BaseActivity) getActivity()).menuListeners.remove(this);
    }

    /**
     * If the fragment is detached, doInBackground skips the query and songs stays empty from
     * onPreExecute, so onPostExecute shows the no-data layout.
     */
    public final void reloadSongs() {
        new LoadSongsTask().execute("");
    }

    /**
     * Runs the song query off the main thread and builds the adapter there; the String argument
     * and result carry no data.
     */
    public class LoadSongsTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            songs = new ArrayList<>();
        }

        @Override
        public String doInBackground(String... strings) {

            if (getActivity() != null) {
                songs = MediaStoreHelper.getAllSongs(getActivity());
                songAdapter = new SongAdapter2(getActivity(), songs, 0);
            }
            return "Executed";
        }

        @Override
        public void onPostExecute(String result) {

            // A null or an empty list both switch to the no-data layout.
            if (songs != null) {
                if (songs.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    if (songAdapter != null) {
                        recyclerView.setAdapter(songAdapter);
                        // The listener holds this task so that it can reach the fragment later
                        // through getFragment().
                        songAdapter.listener = new SongListReloadListener(LoadSongsTask.this);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }

        // gives the reload listener access to the owning fragment
        SongListFragment getFragment() {
            return SongListFragment.this;
        }
    }

    /**
     * The fragment receives host events through MenuListener but takes no action on them.
     */
    @Override
    public void onPlaylistsChanged() {

    }

    @Override
    public void onPlaybackChanged() {

    }

    @Override
    public void onRename() {

    }
}
