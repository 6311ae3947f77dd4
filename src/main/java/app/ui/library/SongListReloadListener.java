/*
 * An ActionCallback that, when an adapter action completes, queries all songs again and pushes
 * them into the fragment's existing adapter; if the fragment has no adapter yet, it starts a new
 * LoadSongsTask instead.
 */
package app.ui.library;

import app.callback.ActionCallback;
import app.media.MediaStoreHelper;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.models.Song;

public class SongListReloadListener implements ActionCallback {

    public final SongListFragment.LoadSongsTask songsTask;

    public SongListReloadListener(SongListFragment.LoadSongsTask songsTask) {

        this.songsTask = songsTask;
    }

    @Override
    public void onComplete() {

        // The fragment is reached through the task passed to the constructor.
        SongListFragment fragment = songsTask.getFragment();
        ArrayList<Song> data = MediaStoreHelper.getAllSongs(fragment.getActivity());

        if(fragment.songAdapter !=null){
            fragment.songAdapter.songs = data;
            fragment.songAdapter.notifyDataSetChanged();
        }else {
            fragment.new LoadSongsTask().execute("");
        }

    }
}
