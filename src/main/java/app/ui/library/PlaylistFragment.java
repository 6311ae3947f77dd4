/*
 * Shows the playlists returned by ImageUtils.getPlaylists in a RecyclerView laid out as one column
 * or a two-column grid, the choice kept in the "toggle_playlist_view" preference. Loading runs
 * through PlaylistLoader, an AsyncTask that replaces the shared playlists and adapter fields and
 * then chooses between the list and the empty layout. Reloads start on view creation, after a
 * playlist is created in the dialog, after the view mode is switched, when the host activity calls
 * onPlaylistsChanged, and on resume when the "playlist_refresh" flag is set. In grid mode
 * SpacingDecoration pads each card, and the previous decoration is removed before a new one is
 * added.
 */
package app.ui.library;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.ipc.AppConfig;
import app.editor.tasks.BaseActivity;
import app.adapters.PlaylistAdapter;
import app.callback.MenuListener;
import app.model.SongRef;
import app.media.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.R;
import common.util.ImageUtils;

public class PlaylistFragment extends Fragment implements MenuListener {
    public PlaylistAdapter playlistAdapter;
    /**
     * Replaced, not cleared, by each PlaylistLoader run; it becomes null if
     * ImageUtils.getPlaylists returns null, which both render paths treat like an empty list.
     */
    public List<SongRef> playlists;
    public RecyclerView recyclerView;
    public TextView addPlaylistText;
    public boolean showAutoPlaylist;
    public AppPreferences prefs;
    public boolean gridMode;
    public LinearLayout emptyLayout;
    public GridLayoutManager gridLayoutManager;
    /**
     * Last decoration added in grid mode, kept so it can be removed before the next one is added;
     * after a switch to list mode it still refers to the removed grid decoration.
     */
    public RecyclerView.ItemDecoration spacingDecoration;

    public PlaylistFragment() {
        this.playlists = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Without this flag the fragment's menu callbacks below are never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.prefs = AppPreferences.getInstance(getActivity());
        // 2 = grid, 1 = list
        this.gridMode = AppPreferences.preferences.getInt("toggle_playlist_view", 1) == 2;
        this.showAutoPlaylist = AppPreferences.preferences.getBoolean("toggle_show_auto_playlist", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_playlist, menu);
        // Styles every top-level item and the items of one level of submenu; deeper submenus are
        // not visited.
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
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.fragment_playlist, viewGroup, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerview);
        this.addPlaylistText = (TextView) inflate.findViewById(R.id.AddnewPlaylistTextView);
        this.emptyLayout = (LinearLayout) inflate.findViewById(R.id.NoDataLayout);
        // Needs recyclerView assigned above, since it installs the layout manager on it; gridMode
        // was already read in onCreate.
        updateLayoutManager();
        ((BaseActivity) getActivity()).registerListener(this);
        this.addPlaylistText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PlaylistFragment.this.showCreatePlaylistDialog();
            }
        });
        // First load; the visibility of the list and the empty layout is only set once
        // onPostExecute runs.
        new PlaylistLoader().execute(new String[]{""});
        return inflate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_new_playlist:
                showCreatePlaylistDialog();
                return true;
            case R.id.menu_show_as_grid: {
                // Persist the choice, then reload and render with two columns. execute runs
                // onPreExecute at once on this thread, so the showPlaylists call below sees the
                // freshly emptied list and shows the empty layout until the loader's onPostExecute
                // renders the real result.
                this.gridMode = true;
                SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                editor.putInt("toggle_playlist_view", 2);
                editor.apply();
                new PlaylistLoader().execute(new String[]{""});
                showPlaylists(2);
                return true;
            }
            case R.id.menu_show_as_list: {
                // Same sequence as the grid case, with one column.
                this.gridMode = false;
                SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                editor.putInt("toggle_playlist_view", 1);
                editor.apply();
                new PlaylistLoader().execute(new String[]{""});
                showPlaylists(1);
                return true;
            }
            default:
                // Unhandled items return false so the activity or other fragments can handle them.
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPreferences.getInstance(getActivity());
        // The flag is consumed: the reload happens once and the flag is cleared so later resumes
        // skip it.
        if (AppPreferences.preferences.getBoolean("playlist_refresh", false)) {
            reloadPlaylists();
            AppPreferences.getInstance(getActivity()).setPlaylistRefresh(false);
        }
    }

    @Override
    public void onPlaylistsChanged() {
        reloadPlaylists();
    }

    @Override
    public void onPlaybackChanged() {
    }

    @Override
    public void onRename() {
    }

    /**
     * Dialog for a new playlist name. An empty name shows an error and keeps the dialog open; any
     * other name, including one of only spaces, goes to AppConfig.createPlaylist, where -1 means
     * failure, and the dialog closes after either toast.
     */
    public final void showCreatePlaylistDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.MStudioDialog);
        dialog.setContentView(R.layout.add_playlist_dialog);
        final EditText editText = (EditText) dialog.findViewById(R.id.EnterPlaylistNameEditText);
        final TextView textView = (TextView) dialog.findViewById(R.id.ErrorMessageTextView);
        ((TextView) dialog.findViewById(R.id.CancelTextview)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.CreatePlaylistTextview)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String name = editText.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    textView.setText(" * " + PlaylistFragment.this.getResources().getString(R.string.invalid_name));
                    return;
                }
                if (AppConfig.createPlaylist(PlaylistFragment.this.getActivity(), name) != -1L) {
                    // Reload only on success so the new playlist appears.
                    PlaylistFragment.this.reloadPlaylists();
                    Toast.makeText(PlaylistFragment.this.getActivity(), PlaylistFragment.this.getResources().getString(R.string.create_suceess), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PlaylistFragment.this.getActivity(), PlaylistFragment.this.getResources().getString(R.string.fail_create_playlist), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public final void updateSpacing() {
        // Only grid mode gets spacing; callers remove the previous decoration first, since
        // addItemDecoration would otherwise stack another copy on each render.
        if (this.gridMode) {
            this.spacingDecoration = new SpacingDecoration(getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid));
            this.recyclerView.addItemDecoration(this.spacingDecoration);
        }
    }

    public final void updateLayoutManager() {
        if (this.gridMode) {
            // A GridLayoutManager is used in both modes; with one span it lays items out like a
            // plain list. Each call replaces the previous manager.
            this.gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            this.gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        }
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
    }

    public final void showPlaylists(int spanCount) {
        if (this.playlists == null) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            this.recyclerView.setVisibility(8);
            this.emptyLayout.setVisibility(0);
        } else if (this.playlists.size() > 0) {
            this.recyclerView.setVisibility(0);
            this.emptyLayout.setVisibility(8);
            this.recyclerView.setVisibility(0);
            // Builds a new adapter over the current list rather than reusing playlistAdapter, then
            // resets the span count and spacing for the chosen mode.
            this.recyclerView.removeItemDecoration(this.spacingDecoration);
            this.recyclerView.setAdapter(new PlaylistAdapter(getActivity(), this.playlists));
            this.gridLayoutManager.setSpanCount(spanCount);
            this.gridLayoutManager.requestLayout();
            updateSpacing();
        } else {
            this.recyclerView.setVisibility(8);
            this.emptyLayout.setVisibility(0);
        }
    }

    public void reloadPlaylists() {
        new PlaylistLoader().execute(new String[]{""});
    }

    /**
     * Untyped AsyncTask; the String array passed to execute is ignored and the "Executed" result
     * is not read.
     */
    public class PlaylistLoader extends AsyncTask {
        public PlaylistLoader() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the fragment holds an empty
            // list until the load finishes.
            PlaylistFragment.this.playlists = new ArrayList<>();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Runs off the UI thread and writes the shared fields directly; when the fragment is
            // detached nothing is loaded, and the empty list from onPreExecute leads to the empty
            // layout.
            if (PlaylistFragment.this.getActivity() != null) {
                PlaylistFragment.this.playlists = ImageUtils.getPlaylists(PlaylistFragment.this.getActivity());
                PlaylistFragment.this.playlistAdapter = new PlaylistAdapter(PlaylistFragment.this.getActivity(), PlaylistFragment.this.playlists);
            }
            return "Executed";
        }

        @Override
        public void onPostExecute(Object obj) {
            if (PlaylistFragment.this.playlists == null) {
                PlaylistFragment.this.emptyLayout.setVisibility(0);
                PlaylistFragment.this.recyclerView.setVisibility(8);
            } else if (PlaylistFragment.this.playlists.size() > 0) {
                PlaylistFragment.this.emptyLayout.setVisibility(8);
                PlaylistFragment.this.recyclerView.setVisibility(0);
                if (PlaylistFragment.this.playlistAdapter != null) {
                    // Installs a fresh layout manager with the span count for the current gridMode
                    // before attaching the adapter built in the background.
                    PlaylistFragment.this.updateLayoutManager();
                    PlaylistFragment.this.recyclerView.setAdapter(PlaylistFragment.this.playlistAdapter);
                    // drop the previous spacing so it does not pile up on each reload
                    PlaylistFragment.this.recyclerView.removeItemDecoration(PlaylistFragment.this.spacingDecoration);
                    PlaylistFragment.this.updateSpacing();
                }
            } else {
                PlaylistFragment.this.emptyLayout.setVisibility(0);
                PlaylistFragment.this.recyclerView.setVisibility(8);
            }
        }
    }

    // Adds the same spacing on every side of each grid item
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            // Each side gets the full spacing, so adjacent cards are separated by twice the value:
            // with 8 px, the outer edges get 8 px and the gap between two cards is 16 px.
            rect.left = this.spacing;
            rect.top = this.spacing;
            rect.right = this.spacing;
            rect.bottom = this.spacing;
        }
    }
}
