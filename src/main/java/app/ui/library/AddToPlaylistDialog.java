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

import c.b.k.g_2;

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
 * Lists the user's playlists. Tapping one adds the songs of the Playlist given in the arguments,
 * unless the first of them is already in that playlist.
 */
public class AddToPlaylistDialog extends c.k.a.b_2 {

    public Playlist playlistInfo;

    public RecyclerView recyclerView;

    public ArrayList<Song> songs;

    public AddToPlaylistDialog() {
    }

    /**
     * Builds and returns a separate dialog and does not use the receiver. The playlist is passed
     * as a Serializable under "song_add_playlist".
     */
    public AddToPlaylistDialog newInstance(Playlist playlist) {

        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putSerializable("song_add_playlist", playlist);
        dialog.b0(args);

        return dialog;
    }

    @Override
    public void A(Bundle savedInstanceState) {
        super.A(savedInstanceState);
    }

    @Override
    public void D(Bundle savedInstanceState) {
        super.D(savedInstanceState);
        // The arguments must hold a Playlist under this key. Otherwise reading its songs throws
        // NullPointerException.
        playlistInfo = (Playlist) g.getSerializable("song_add_playlist");

        songs = playlistInfo.songs;
    }

    @Override
    public Dialog m0(Bundle savedInstanceState) {

        Dialog dialog = super.m0(savedInstanceState);

        g_2.a builder = new g_2.a(i());
        LayoutInflater inflater = i().getLayoutInflater();
        View view = inflater.inflate(R.layout.add_to_playlist_dialog, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.PlaylistRecyclerview);
        List<SongRef> playlists = ImageUtils.getPlaylists(i());

        PlaylistAdapter myAdapter = new PlaylistAdapter(playlists, dialog);
        recyclerView.setAdapter(myAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(i());
        recyclerView.setLayoutManager(layoutManager);

        builder.a.w = view;
        builder.a.v = 0;
        builder.a.x = false;

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return builder.a();
    }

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

                itemView.setOnClickListener(v -> {
                    // songs must be non-empty. Only the first song's id is compared, so with
                    // several songs all are added whenever the first is absent.
                    List<Song> checks = ImageUtils.getPlaylistSongs(AddToPlaylistDialog.this.i(), playlists.get(e()).id);
                    int flag = 0;
                    // There is no early exit. flag ends as 1 if any id matches.
                    for (int i = 0; i < checks.size(); i++) {
                        if (songs.get(0).id == checks.get(i).id) {
                            flag = 1;
                        }
                    }

                    if (flag == 0) {

                        AppConfig.addSongsToPlaylist(AddToPlaylistDialog.this.i(), getOuter().songs, playlists.get(e()).id);

                        // The songs are already added at this point. Only the change notice and
                        // refresh flag are skipped when the activity is finishing.
                        if (!AddToPlaylistDialog.this.i().isFinishing()) {
                            if (AddToPlaylistDialog.this.i() instanceof BaseActivity) {
                                ((BaseActivity) AddToPlaylistDialog.this.i()).refreshPlaylists();
                            }
                            AppPreferences.getInstance(AddToPlaylistDialog.this.i()).setPlaylistRefresh(true);
                        }
                    } else {
                        Toast.makeText(AddToPlaylistDialog.this.i(), "Song already present in Playlist", Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes after every tap, whether songs were added or a duplicate
                    // was reported.
                    AddToPlaylistDialog.this.k0();
                });
            }
        }

        final AddToPlaylistDialog getOuter() {
            return AddToPlaylistDialog.this;
        }
    }
}
