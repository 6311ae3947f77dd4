/*
 * Lists the device's albums in a fast-scroll RecyclerView as a one-column list or a two-column
 * grid and lets the user change their sort order. onCreate restores the grid choice from
 * "toggle_album_grid", and onCreateView sets the span and starts LoadAlbumsTask. The task queries
 * albums off the main thread and then either installs an AlbumAdapter or shows the no-data layout.
 * The sort menu items store an order under "album_sort_order" and reload through a new task. The
 * show-as items persist the grid flag and call applyLayout, which rebuilds the list on the main
 * thread. spacingDecoration is shared by updateDecoration and applyLayout so that the old
 * decoration can be removed before a new one is added.
 */
package app.ui.library;

import android.content.SharedPreferences;
import android.graphics.Rect;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import common.util.ImageUtils;

import app.adapters.AlbumAdapter;
import app.media.util.AppPreferences;
import app.model.TrackRecord;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.R;

public class AlbumFragment extends Fragment {

    /**
     * The decoration currently attached, either grid spacing or a list divider; null until
     * updateDecoration first runs.
     */
    public RecyclerView.ItemDecoration spacingDecoration;
    /**
     * Mirrors the "toggle_album_grid" preference and chooses both the span count and the kind of
     * decoration.
     */
    public boolean gridMode;
    /**
     * One GridLayoutManager serves both modes, with list mode being span 1, so switching only
     * changes the span count.
     */
    public GridLayoutManager layoutManager;

    public FastScrollRecyclerView recyclerView;
    public AppPreferences settings;

    public TextView noDataText;
    public LinearLayout noDataLayout;
    /**
     * Replaced wholesale by every load; empty while a LoadAlbumsTask is pending.
     */
    public ArrayList<TrackRecord> albums;

    public AlbumAdapter albumAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the fragment contribute the sort and show-as menus built in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = AppPreferences.getInstance(getActivity());
        gridMode = AppPreferences.preferences.getBoolean("toggle_album_grid", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.album_sort_by, menu);

        inflater.inflate(R.menu.menu_show_as, menu);

        // Styles every top-level item and the items of its submenu; deeper submenus are not
        // visited.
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
        // Each sort case stores a MediaStore column, with " DESC" appended for descending order.
        // For example, year stores FIRST_YEAR + " DESC", which puts the newest first, and Z–A is
        // the A–Z order plus " DESC". Returning true marks the item as handled, and unknown ids
        // fall through to false.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_artist:
                settings.putString("album_sort_order", MediaStore.Audio.Media.ARTIST);
                reloadAlbums();
                return true;
            case R.id.menu_sort_by_number_of_songs:
                settings.putString("album_sort_order", MediaStore.Audio.Albums.NUMBER_OF_SONGS + " DESC");
                reloadAlbums();
                return true;
            case R.id.menu_sort_by_year:
                settings.putString("album_sort_order", MediaStore.Audio.Albums.FIRST_YEAR + " DESC");
                reloadAlbums();
                return true;
            case R.id.menu_sort_by_za:
                settings.putString("album_sort_order", MediaStore.Audio.Albums.DEFAULT_SORT_ORDER + " DESC");
                reloadAlbums();
                return true;
            case R.id.menu_sort_by_az:
                settings.putString("album_sort_order", MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
                reloadAlbums();
                return true;
            case R.id.menu_show_as_grid: {
                // The choice is persisted before the layout changes so the next onCreate restores
                // it; apply() writes in the background.
                SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                editor.putBoolean("toggle_album_grid", true);
                editor.apply();
                gridMode = true;
                applyLayout(2);
                return true;
            }
            case R.id.menu_show_as_list: {
                SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                editor.putBoolean("toggle_album_grid", false);
                editor.apply();
                gridMode = false;
                applyLayout(1);
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.recyclerview);

        noDataLayout = (LinearLayout) rootView.findViewById(R.id.NoDataLayout);
        noDataText = (TextView) rootView.findViewById(R.id.NodataTextView);
        noDataText.setText(getActivity().getResources().getString(R.string.no_albums_text));

        // Grid mode uses two columns and list mode uses one, matching the spans that applyLayout
        // receives from the menu.
        if (gridMode) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 1);
        }

        recyclerView.setLayoutManager(layoutManager);

        // The load starts only while the fragment is attached, because the task needs the activity
        // as a Context.
        if (getActivity() != null) {
            new LoadAlbumsTask().execute("");
        }
        return rootView;
    }

    /**
     * onPreExecute empties albums on the main thread, doInBackground queries albums and builds the
     * adapter off it, and onPostExecute attaches the result; the String argument and result carry
     * no data.
     */
    public class LoadAlbumsTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            albums = new ArrayList<>();
        }

        @Override
        public String doInBackground(String... strings) {
            if (getActivity() != null) {
                albums = (ArrayList<TrackRecord>) ImageUtils.getAlbums(getActivity());
                albumAdapter = new AlbumAdapter((AppCompatActivity) getActivity(), albums);
            }
            return "Executed";
        }

        @Override
        public void onPostExecute(String result) {

            // A null or an empty result both hide the list and show the no-data layout.
            if (albums != null) {
                if (albums.size() > 0) {
                    recyclerView.setAdapter(albumAdapter);
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // updateDecoration reads resources from the activity, so it is skipped once
                    // the fragment is detached.
                    if (getActivity() != null) {
                        updateDecoration();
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
    }

    /**
     * Starts a fresh LoadAlbumsTask each time; the sort menu cases call it after storing a new
     * order.
     */
    public final void reloadAlbums() {
        if (getActivity() != null) {
            new LoadAlbumsTask().execute("");
        }
    }

    /**
     * Replaces the previous decoration; the current one (grid spacing or divider) is kept in spacingDecoration.
     */
    public final void updateDecoration() {
        recyclerView.removeItemDecoration(spacingDecoration);
        if (gridMode) {
            // The spacing dimension is applied to all four sides of each item, so with 8px two
            // neighbouring cards end up 16px apart.
            int spacingInPixels = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
            spacingDecoration = new AlbumSpacingDecoration(spacingInPixels);
            recyclerView.addItemDecoration(spacingDecoration);
        } else {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                    LinearLayoutManager.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider));
            recyclerView.addItemDecoration(spacingDecoration = dividerItemDecoration);
        }
    }

    /**
     * Called with span 2 or 1 from the show-as menu cases after they set gridMode, which
     * updateDecoration reads to choose the decoration. Unlike LoadAlbumsTask, the album query here
     * runs on the calling thread.
     */
    public final void applyLayout(int span) {
        // get all the albums
        albums = new ArrayList<>();
        albums = (ArrayList<TrackRecord>) ImageUtils.getAlbums(getActivity());
        if (albums.size() > 0) {

            if (noDataLayout.getVisibility() == View.VISIBLE) {
                noDataLayout.setVisibility(View.GONE);
            }

            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.removeItemDecoration(spacingDecoration);
            recyclerView.setAdapter(new AlbumAdapter((AppCompatActivity) getActivity(), ImageUtils.getAlbums(getActivity())));
            // The new span count takes effect at the next layout, so one is requested immediately.
            layoutManager.setSpanCount(span);
            layoutManager.requestLayout();
            updateDecoration();
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds equal padding around every album card in grid mode.
     */
    public class AlbumSpacingDecoration extends RecyclerView.ItemDecoration {

        public final int spacing;

        public AlbumSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
            // The same offset on every side, with no special case for edge items, so outer cards
            // also get the margin.
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }
}
