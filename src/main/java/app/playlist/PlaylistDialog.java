/*
 * show() reads the playlists once, lists their names in the same order, and when the user taps an
 * item it turns the matching SongRef into a Playlist for the listener. Cancel closes the dialog
 * without calling the listener.
 */
package app.playlist;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.model.SongRef;

import common.util.ImageUtils;

import java.util.List;

import music.f2bcutter.mp3editor.R;

/**
 * The playlist picker: lists the media store's playlists by name and hands the tapped one to the
 * listener. With no playlists it says so.
 */
public class PlaylistDialog {

    public interface OnPlaylistSelectedListener {
        void onPlaylistSelected(Playlist playlist);
    }

    public final Activity activity;
    public final OnPlaylistSelectedListener listener;

    public PlaylistDialog(Activity activity, OnPlaylistSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public AlertDialog show() {
        // Final so the click lambda can index into the same list the names came from; which is a
        // position in both.
        final List<SongRef> playlists = ImageUtils.getPlaylists(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_playlist)
                .setNegativeButton(android.R.string.cancel, null);
        // With no playlists the dialog shows only a message and the cancel button, so the listener
        // is never called.
        if (playlists.isEmpty()) {
            builder.setMessage(R.string.no_playlists);
        } else {
            String[] names = new String[playlists.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = playlists.get(i).name;
            }
            builder.setItems(names, (dialog, which) -> {
                SongRef picked = playlists.get(which);
                listener.onPlaylistSelected(new Playlist(picked.id, picked.name));
            });
        }
        return builder.show();
    }
}
