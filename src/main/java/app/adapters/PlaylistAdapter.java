/*
 * Binds one row per playlist by looking up that playlist's songs at bind time, which yields both
 * the song count and an album art URI for Glide. The grid or list layout is fixed once in the
 * constructor from a saved preference. Tapping a row opens PlaylistDetailActivity with that
 * playlist as an extra. The row's popup menu can queue the playlist's songs, or it can open a
 * confirmation or rename dialog. After a change, those dialogs ask the host activity, cast to
 * BaseActivity, to refresh its playlists, so this adapter must be hosted by a BaseActivity.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import app.playback.ipc.AppConfig;
import app.editor.tasks.BaseActivity;
import app.model.SongRef;
import app.media.util.AppPreferences;
import app.media.util.MediaGroup;

import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.PlaylistDetailActivity;
import music.f2bcutter.mp3editor.models.Song;
import common.util.ImageUtils;

/**
 * Shows playlists in a RecyclerView as either a grid or a list, chosen by a saved preference. Each
 * row shows the playlist name, its song count and its art. A popup menu offers delete, rename and
 * add-to-queue.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference as passed in. Row positions index straight into it, both when binding and
     * when a row is clicked.
     */
    public final List<SongRef> playlists;
    public final Activity activity;
    public final boolean gridView;
    /**
     * Scratch value rewritten on every bind, so it only describes the row bound most recently.
     */
    public int songCount;
    /**
     * Also rewritten on every bind: -1 before the lookup, then the first song's album id when the
     * playlist has songs.
     */
    public long albumId = -1;

    public PlaylistAdapter(final Activity a, List<SongRef> playlists) {
        this.playlists = playlists;
        this.activity = a;
        // getInstance sets up the shared preferences read below
        AppPreferences.getInstance(a);
        // A stored value of 2 selects the grid. The default of 1, or any other value, gives the
        // list. It is read only here, so a changed preference takes effect only in a new adapter.
        this.gridView = AppPreferences.preferences.getInt("toggle_playlist_view", 1) == 2;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return playlists != null ? playlists.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PlaylistHolder playlistHolder = (PlaylistHolder) holder;
        final SongRef localItem = playlists.get(position);

        playlistHolder.title.setText(localItem.name);
        RequestManager requestManager = Glide.with(activity);

        // Three cases set the art source: an empty playlist, a first song without a valid album
        // id, and a first song with one.
        String artUri;
        if (activity != null) {
            // Reset first so that an album id left over from the previous row cannot leak into
            // this one.
            albumId = -1;
            // Runs a song lookup for each bind; only the count and the first song are used here.
            ArrayList<Song> playlistSong = ImageUtils.getPlaylistSongs(activity, localItem.id);
            songCount = playlistSong.size();
            if (songCount != 0) {
                albumId = playlistSong.get(0).albumId;
                Long albumSongId = playlistSong.get(0).id;
                if (albumId < 0) {
                    artUri = Uri.parse("content://media/external/audio/media/" + albumSongId + "/albumart").toString();
                } else {
                    artUri = ImageUtils.albumArtUri(albumId).toString();
                }
            } else {
                // This marker string is passed to Glide like a URI. The error drawable set below
                // is what shows whenever a load fails.
                artUri = "nosongs";
            }

        } else {
            artUri = null;
        }

        DrawableTypeRequest<String> request = requestManager.load(artUri);
        // The same drawable serves as the placeholder while loading and as the fallback on error.
        request.placeholder(activity.getResources().getDrawable(R.drawable.ic_empty_music2));
        request.error(activity.getResources().getDrawable(R.drawable.ic_empty_music2));
        request.into(playlistHolder.artView);

        // The count comes from the lookup above. For example, 3 songs show as "3" followed by the
        // localized songs string.
        playlistHolder.artist.setText(songCount + " " + activity.getString(R.string.songs));

        // Each bind replaces the listener. The lambda captures localItem, so the menu always acts
        // on the playlist bound to this holder at that time.
        playlistHolder.menuButton.setOnClickListener(v -> {

            PopupMenu popup = new PopupMenu(activity, v);
            popup.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()) {
                    case R.id.action_delete_playlist:
                        deletePlaylist(localItem);
                        break;
                    case R.id.action_rename_playlist:
                        renamePlaylist(localItem);
                        break;
                    case R.id.action_add_to_q:
                        // The songs are fetched again when the item is clicked, so the queue
                        // reflects the playlist's contents at that moment, in playlist order.
                        ArrayList<Song> song = ImageUtils.getPlaylistSongs(activity, localItem.id);
                        long[] list=new long[song.size()];
                        for (int i=0;i<song.size();i++)
                            list[i]=song.get(i).id;
                        AppConfig.addToQueue(activity, list, -1, MediaGroup.NA);
                        break;
                }
                // Returning false reports the menu click as not consumed.
                return false;
            });

            popup.inflate(R.menu.menu_bottom_playlist);
            // This has to follow inflate, because the menu has no items to style before then.
            for (int i = 0; i < popup.getMenu().size(); i++) {
                ImageUtils.styleMenuItem(popup.getMenu().getItem(i), activity);
            }
            popup.show();
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;
        // Both layouts must provide the view ids that PlaylistHolder looks up, since one holder
        // class serves either mode.
        if (gridView) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, null);
            return new PlaylistHolder(rowView);
        } else {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_list, null);
            return new PlaylistHolder(rowView);
        }
    }

    /**
     * Caches the row's views once per inflated row. A click on the whole row opens the detail
     * screen for that row's current adapter position.
     */
    public class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title, artist;
        public View footer;
        public ImageView artView, menuButton;
        public PlaylistHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.album_title);
            artist = itemView.findViewById(R.id.album_artist);
            artView = itemView.findViewById(R.id.album_art);
            footer = itemView.findViewById(R.id.footer);
            menuButton = itemView.findViewById(R.id.PopupMenu);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The playlist at index getAdapterPosition() is put into the Intent as the "_playlist_model" extra.
            // This requires SongRef to be an extra-storable type.
            activity.startActivity(
                    new Intent(activity, PlaylistDetailActivity.class)
                                            .putExtra("_playlist_model", playlists.get(getAdapterPosition()))
            );
        }
    }

    /**
     * Shows a confirmation dialog that cannot be dismissed by an outside touch, so the user must
     * pick yes or no. The playlist is deleted only after yes is chosen.
     */
    public final void deletePlaylist(final SongRef mPlaylist) {

        final Dialog dialog = new Dialog(activity, R.style.MStudioDialog);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.setCanceledOnTouchOutside(false);

        final TextView DialogMessageTextView = dialog.findViewById(R.id.DialogMessageTextView);
        final TextView DialogTitleTextview = dialog.findViewById(R.id.DialogTitleTextview);
        final TextView YesTextview = dialog.findViewById(R.id.YesTextview);
        final TextView NoTextview = dialog.findViewById(R.id.NoTextview);

        String titleText = "" + activity.getResources().getString(R.string.delete_playlist);
        DialogTitleTextview.setText(titleText);

        // The message reads as the localized question, a space, the playlist name, and then " ?".
        String msgText = activity.getResources().getString(R.string.are_you_sure_delete) +" "+ mPlaylist.name + " ?";
        DialogMessageTextView.setText(msgText);

        NoTextview.setOnClickListener(v -> dialog.dismiss());

        YesTextview.setOnClickListener(v -> {
            dialog.dismiss();
            // The playlist list is refreshed only when deletePlaylist returns 1, so any other
            // result leaves the list unchanged.
            if (AppConfig.deletePlaylist(activity, mPlaylist.id) == 1)
                ((BaseActivity) activity).refreshPlaylists();

        });
        dialog.show();
    }

    /**
     * Reuses the create-playlist dialog layout with a rename title and button, and pre-fills the
     * field with the current name.
     */
    public final void renamePlaylist(final SongRef playlist) {

        final Dialog dialog = new Dialog(activity, R.style.MStudioDialog);
        dialog.setContentView(R.layout.add_playlist_dialog);
        final TextView TitleText = dialog.findViewById(R.id.DialogTitleTextview);
        String titleText = activity.getResources().getString(R.string.rename_playlist);
        TitleText.setText(titleText);

        final EditText playListNameEditText = dialog.findViewById(R.id.EnterPlaylistNameEditText);
        playListNameEditText.setText("" + playlist.name);

        final TextView ErrorMessageTextView = dialog.findViewById(R.id.ErrorMessageTextView);
        final TextView CancelTextview = dialog.findViewById(R.id.CancelTextview);
        final TextView yesButton = dialog.findViewById(R.id.CreatePlaylistTextview);
        yesButton.setText(activity.getResources().getString(R.string.rename));

        CancelTextview.setOnClickListener(view -> dialog.dismiss());

        yesButton.setOnClickListener(view -> {

            String name = playListNameEditText.getText().toString();
            // TextUtils.isEmpty checks only for null or zero length, so a name made of spaces is
            // accepted. An empty name keeps the dialog open and shows the error text.
            if (!TextUtils.isEmpty(name)) {

                // Unlike delete, the refresh below runs whatever the rename call returns.
                AppConfig.renamePlaylist(activity, name, playlist.id);
                dialog.dismiss();
                ((BaseActivity)activity).refreshPlaylists();
            } else {
                // The error text is prefixed with " * " in front of the localized invalid-name
                // message.
                String error_msg = " * " + activity.getResources().getString(R.string.invalid_name);
                ErrorMessageTextView.setText(error_msg);
            }
        });
        dialog.show();
    }

}
