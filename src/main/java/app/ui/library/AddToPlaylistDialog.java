/*
 * Shows the device's playlists in a dialog and copies into the tapped one the songs of a given
 * playlist that it lacks. A caller creates the dialog with withPlaylist, which stores the source
 * playlist in the fragment arguments; onCreate reads it back and keeps its song list in songs.
 * onCreateDialog fills a RecyclerView from ImageUtils.getPlaylists through PlaylistAdapter. Each
 * row's click handler, in the view holder, compares ids, writes the missing songs through
 * AppConfig, raises the playlist refresh flag and then dismisses the dialog.
 */
package app.ui.library;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.playback.ipc.AppConfig;
import app.editor.tasks.BaseActivity;
import app.model.Playlist;
import app.model.SongRef;
import app.media.util.AppPreferences;
import common.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;

/**
 * Lists the user's playlists. Tapping one adds those songs of the Playlist given in the arguments
 * that are not in that playlist yet.
 */
public class AddToPlaylistDialog extends DialogFragment {

    /**
     * Source playlist read back from the arguments in onCreate; its songs are the ones offered for
     * adding.
     */
    public Playlist playlistInfo;

    public RecyclerView recyclerView;

    /**
     * The same list object as playlistInfo.songs, read by the row click handler through
     * getOuter().
     */
    public ArrayList<Song> songs;

    public AddToPlaylistDialog() {
    }

    /**
     * Sets this dialog's arguments and returns it. The playlist is passed
     * as a Serializable under "song_add_playlist".
     */
    public AddToPlaylistDialog withPlaylist(Playlist playlist) {

        // Returns this so the call can follow the constructor; keeping the playlist in the
        // arguments Bundle lets it survive fragment recreation, where a plain field would be lost.
        AddToPlaylistDialog dialog = this;
        Bundle args = new Bundle();
        args.putSerializable("song_add_playlist", playlist);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless withPlaylist ran first, so the dialog must always be
        // created through withPlaylist.
        playlistInfo = (Playlist) getArguments().getSerializable("song_add_playlist");

        songs = playlistInfo.songs;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.add_to_playlist_dialog, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.PlaylistRecyclerview);
        // Each SongRef gives the row its name and gives the click handler the playlist id used for
        // lookup and insertion.
        List<SongRef> playlists = ImageUtils.getPlaylists(getActivity());

        PlaylistAdapter myAdapter = new PlaylistAdapter(playlists, dialog);
        recyclerView.setAdapter(myAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        builder.setView(view);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The fragment displays this builder-made dialog, which holds the inflated list view.
        return builder.create();
    }

    /**
     * Binds each SongRef's name into a playlist_list_item row; all click handling sits in
     * PlaylistViewHolder.
     */
    public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<SongRef> playlists;
        public Dialog dialog;

        public PlaylistAdapter(List<SongRef> playlists, Dialog dialog) {
            this.playlists = playlists;
            this.dialog = dialog;
        }

        @Override
        public int getItemCount() {
            return playlists.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((PlaylistViewHolder) holder).titleView.setText(playlists.get(position).name);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = (LayoutInflater)
                    viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.playlist_list_item, viewGroup, false);
            return new PlaylistViewHolder(view);
        }

        public class PlaylistViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;

            public PlaylistViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.playlistTitle);

                // getAdapterPosition() picks the tapped playlist. Example: source ids 1, 2, 3 and
                // target ids 2, 5 give missing = 1, 3, which are written; if the target already
                // has 1, 2 and 3, missing is empty and only the toast is shown.
                itemView.setOnClickListener(v -> {
                    // Each song's id is compared with the playlist's; only the songs not in it are added.
                    List<Song> checks = ImageUtils.getPlaylistSongs(AddToPlaylistDialog.this.getActivity(), playlists.get(getAdapterPosition()).id);
                    ArrayList<Song> missing = new ArrayList<>();
                    for (Song song : getOuter().songs) {
                    // flag becomes 1 on the first match and stays 1; the inner loop still scans
                    // every entry of checks.
                    int flag = 0;
                    for (int i = 0; i < checks.size(); i++) {
                        if (song.id == checks.get(i).id) {
                            flag = 1;
                        }
                    }
                    if (flag == 0) missing.add(song);
                    }

                    if (missing.size() > 0) {

                        AppConfig.addSongsToPlaylist(AddToPlaylistDialog.this.getActivity(), missing, playlists.get(getAdapterPosition()).id);

                        // Nothing is refreshed if the host is finishing; the host's playlist view
                        // is reloaded only when it is a BaseActivity, but the refresh flag in
                        // AppPreferences is set for any host.
                        if (!AddToPlaylistDialog.this.getActivity().isFinishing()) {
                            if (AddToPlaylistDialog.this.getActivity() instanceof BaseActivity) {
                                ((BaseActivity) AddToPlaylistDialog.this.getActivity()).refreshPlaylists();
                            }
                            AppPreferences.getInstance(AddToPlaylistDialog.this.getActivity()).setPlaylistRefresh(true);
                        }
                    } else {
                        Toast.makeText(AddToPlaylistDialog.this.getActivity(), "Song already present in Playlist", Toast.LENGTH_SHORT).show();
                    }
                    // Runs in both branches, so one tap always closes the dialog.
                    AddToPlaylistDialog.this.dismiss();
                });
            }
        }

        /**
         * Gives the view holder's click lambda access to the dialog's songs field.
         */
        final AddToPlaylistDialog getOuter() {
            return AddToPlaylistDialog.this;
        }
    }
}
