/*
 * Lists the audio or video files that sit under one of the app's output folders, as a scrolling
 * list with an empty-state view. newInstance maps a category number to a MediaUtils folder, and
 * onCreate maps it again from the fragment arguments. onCreateView builds the list and starts
 * LoadTask, which queries MediaStore in the background for paths under that folder and then shows
 * the list or the empty layout. The removeMp3Dir folder is handled as videos, and every other
 * folder as songs with a sort menu. The sort menu stores a sort order in AppPreferences and
 * reloads through a new LoadTask.
 */
package app.ui.library;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import app.adapters.SongAdapter2;
import app.adapters.VideoAdapter;
import app.callback.MenuListener;
import app.editor.tasks.BaseActivity;
import app.media.MediaStoreHelper;
import app.media.util.AppPreferences;
import app.media.util.MediaUtils;
import app.model.ListItem;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.VideoPreviewActivity;
import music.f2bcutter.mp3editor.models.Song;

import common.util.ImageUtils;

public class MediaListFragment extends Fragment implements MenuListener {

    /**
     * Shared preferences helper, set in onCreate and used to store the chosen song sort order.
     */
    public AppPreferences prefs;

    /**
     * Folder path for this list, always one of the MediaUtils fields, so the != and == checks
     * against MediaUtils.removeMp3Dir compare the same object.
     */
    public String category;

    //Songs variable
    public ArrayList<Song> songs;
    public SongAdapter2 songAdapter;

    //Video variable
    public ArrayList<ListItem> videos;
    public VideoAdapter videoAdapter;

    public FastScrollRecyclerView recyclerView;
    public LinearLayout emptyLayout;

    /**
     * Numbers 1 to 15 each pick one folder, so 3 gives MediaUtils.mergedSongDir. Any other number
     * leaves category null, and the query then has no folder to match against.
     */
    public static MediaListFragment newInstance(int categoryNo) {
        MediaListFragment fragment = new MediaListFragment();
        switch (categoryNo) {
            case 1:
                fragment.category = MediaUtils.trimmedSongDir;
                break;
            case 2:
                fragment.category = MediaUtils.mixedSongDir;
                break;
            case 3:
                fragment.category = MediaUtils.mergedSongDir;
                break;
            case 4:
                fragment.category = MediaUtils.mp3ConverterDir;
                break;
            case 5:
                fragment.category = MediaUtils.recordingDir;
                break;
            case 6:
                fragment.category = MediaUtils.mp3ExtracterDir;
                break;
            case 7:
                fragment.category = MediaUtils.speedChangerDir;
                break;
            case 8:
                fragment.category = MediaUtils.muteMp3Dir;
                break;
            case 9:
                fragment.category = MediaUtils.removeMp3Dir;
                break;
            case 10:
                fragment.category = MediaUtils.splitMp3Dir;
                break;
            case 11:
                fragment.category = MediaUtils.ommitMp3Dir;
                break;
            case 12:
                fragment.category = MediaUtils.reversedSongDir;
                break;
            case 13:
                fragment.category = MediaUtils.volumeChangedDir;
                break;
            case 14:
                fragment.category = MediaUtils.bitrateChangeDir;
                break;
            case 15:
                fragment.category = MediaUtils.textToAudioDir;
        }
        // Kept in the arguments too, so a re-created fragment finds its folder again (onCreate).
        Bundle args = new Bundle();
        args.putInt("categoryNo", categoryNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The video folder gets no options menu, because the sort choices only change the song
        // sort order.
        if (category != MediaUtils.removeMp3Dir) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the MediaUtils folder itself (compared by identity below), mapped again from the number
        category = newInstance(getArguments().getInt("categoryNo")).category;
        prefs = AppPreferences.getInstance(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        if (category != MediaUtils.removeMp3Dir) {
            inflater.inflate(R.menu.creation_song_sort_by, menu);
            // Styles every top-level item and, one level down, every item of its submenu; deeper
            // submenus are not visited.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                ImageUtils.styleMenuItem(menuItem, getActivity());
                if (menuItem.hasSubMenu()) {
                    SubMenu subMenu = menuItem.getSubMenu();
                    for (int j = 0; j < subMenu.size(); j++) {
                        MenuItem subMenuItem = subMenu.getItem(j);
                        ImageUtils.styleMenuItem(subMenuItem, getActivity());
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        emptyLayout = view.findViewById(R.id.NoDataLayout);
        // Layout manager and divider are set before the first load, so the adapter that LoadTask
        // attaches later has a vertical list to draw into.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Called on every view creation, so the list is reloaded each time the view is rebuilt.
        new LoadTask().execute("");

        ((BaseActivity) getActivity()).registerListener(this);
        return view;
    }


    /**
     * Each run replaces the lists and the adapter, and a new instance is needed for every load
     * because an AsyncTask can execute only once.
     */
    public class LoadTask extends AsyncTask {


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Both lists start empty on the main thread, so a run with no activity still leaves
            // empty lists, and onPostExecute then shows the empty layout.
            videos = new ArrayList<>();
            songs = new ArrayList<>();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            if (getActivity() != null) {
                // this category holds videos, all others hold songs
                if (category == MediaUtils.removeMp3Dir) {
                    // Matches by path prefix, so category + "%" finds every video whose file path
                    // starts with the folder. The sort order falls back to newest first
                    // (DATE_ADDED DESC) when no video order is stored.
                    videos = ImageUtils.readVideoItems(ImageUtils.queryVideos(getActivity(), MediaStore.Video.Media.DATA + " LIKE ?", new String[]{category + "%"}, AppPreferences.getInstance(getActivity()).getString("creation_video_sort_order", MediaStore.Video.Media.DATE_ADDED + " DESC")));
                    videoAdapter = new VideoAdapter(getActivity(), videos);
                    // Tapping a video opens it in VideoPreviewActivity through openVideo.
                    videoAdapter.listener=(videoV, position) -> openVideo(videoV,position);
                } else {
                    // Uses the same path-prefix match on audio. The order comes from
                    // "creation_song_sort_order", which the sort menu writes and which defaults to
                    // newest first.
                    songs = MediaStoreHelper.songsFromCursor(MediaStoreHelper.querySongs(getActivity(), MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{category + "%"}, AppPreferences.getInstance(getActivity()).getString("creation_song_sort_order", MediaStore.Audio.Media.DATE_ADDED + " DESC")));
                    songAdapter = new SongAdapter2(getActivity(), songs, 0);
                    // The song adapter calls this listener to have the whole list queried again.
                    songAdapter.listener = () -> new LoadTask().execute("");
                }
            }
            // The return value is not read by onPostExecute.
            return "Executed";
        }

        @Override
        public void onPostExecute(Object o) {
            //videos
            if (category == MediaUtils.removeMp3Dir) {
                // A list with items shows the list and attaches the new adapter. An empty or null
                // list hides the list and shows emptyLayout, so no old adapter stays visible.
                if (videos != null) {
                    if (videos.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        if (videoAdapter != null) {
                            recyclerView.setAdapter(videoAdapter);
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            //songs
            else {
                if (songs != null) {
                    if (songs.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        if (songAdapter != null) {
                            recyclerView.setAdapter(songAdapter);
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        public void openVideo(ListItem videoItem, int position) {
            Intent i = new Intent(getActivity(), VideoPreviewActivity.class);
            // The preview screen gets the file path and a flag telling it that it was opened from
            // this list.
            i.putExtra("videopath", videoItem.path);
            i.putExtra("from_preview", true);
            getActivity().startActivity(i);
        }
    }

    @Override
    public void onPlaylistsChanged() {

    }

    @Override
    public void onPlaybackChanged() {

    }

    @Override
    public void onRename() {

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each sort choice stores a MediaStore column expression, such as "title_key DESC" for Z
        // to A. It then reloads so the new order is used on the next query. For these four items,
        // true is returned even when nothing is stored.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_date_added:
                if (category != MediaUtils.removeMp3Dir) {
                    prefs.putString("creation_song_sort_order", "date_added DESC");
                    loadItems();
                }
                return true;
            case R.id.menu_sort_by_az:
                if (category != MediaUtils.removeMp3Dir) {
                    prefs.putString("creation_song_sort_order", "title_key");
                    loadItems();
                }
                return true;
            case R.id.menu_sort_by_za:
                if (category != MediaUtils.removeMp3Dir) {
                    prefs.putString("creation_song_sort_order", "title_key DESC");
                    loadItems();
                }
                return true;
            case R.id.menu_sort_by_duration:
                if (category != MediaUtils.removeMp3Dir) {
                    prefs.putString("creation_song_sort_order", "duration DESC");
                    loadItems();
                }
                return true;
            default:
        }
        // Items not handled here return false, so other handlers can still process them.
        return false;
    }

    /**
     * Starts a fresh LoadTask, because a finished AsyncTask cannot be executed again.
     */
    public final void loadItems() {
        new LoadTask().execute("");
    }
}
