/*
 * Binds a list of TrackRecord albums into a fast-scroll RecyclerView, choosing grid or list rows
 * from a preference read once at construction. Each bound row shows the title, song count and
 * artist, loads album art through Glide, and wires a popup menu whose choice goes to
 * handleMenuItem. handleMenuItem loads the album's songs by id and either plays them next, adds
 * them to the queue, or opens AddToPlaylistDialog with them. Tapping a row opens
 * AlbumDetailActivity with that album as an extra.
 */
package app.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import common.util.ImageUtils;

import app.playback.ipc.AppConfig;
import app.media.util.AppPreferences;
import app.media.util.MediaGroup;
import app.model.Playlist;
import app.model.TrackRecord;
import app.ui.library.AddToPlaylistDialog;

import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.AlbumDetailActivity;
import music.f2bcutter.mp3editor.models.Song;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    public final AppCompatActivity activity;
    public List<TrackRecord> albums;
    /**
     * Fixed at construction from "toggle_album_grid" (default false); onCreateViewHolder reads it,
     * so a changed preference only takes effect in a new adapter.
     */
    public final boolean isGridMode;

    public AlbumAdapter(final AppCompatActivity activity, List<TrackRecord> albums) {
        this.albums = albums;
        this.activity = activity;
        // Called for its effect before the static preferences field is read on the next line; the
        // returned instance is ignored.
        AppPreferences.getInstance(activity);
        this.isGridMode = AppPreferences.preferences.getBoolean("toggle_album_grid", false);
    }

    @Override
    public String getSectionName(int position) {
        if (albums != null && albums.size() != 0) {
            // Fast-scroll bubble text is the first character of the album title at that position,
            // e.g. "Abbey Road" gives "A"; a null or empty list gives an empty string.
            Character c = albums.get(position).title.charAt(0);
            return Character.toString(c);
        } else {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AlbumViewHolder albumViewHolder = ((AlbumViewHolder) holder);
        final TrackRecord album = albums.get(position);
        albumViewHolder.titleView.setText(album.title);
        albumViewHolder.artistView.setText(album.songCount  + " song " + " | " + album.artistName);
        // The menu is built anew on each click and captures this row's album, so a recycled holder
        // bound to another album gets a listener for the new one.
        albumViewHolder.popupButton.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(activity, v);
            menu.setOnMenuItemClickListener(item -> handleMenuItem(album, item));
            menu.inflate(R.menu.popup_song_artist);
            for (int i = 0; i< menu.getMenu().size(); i++){
                ImageUtils.styleMenuItem(menu.getMenu().getItem(i),activity);
            }
            menu.show();
        });

        // The art URI is derived from the album id; placeholder and error use the same drawable,
        // so loading and missing art both show the empty-music icon.
        DrawableTypeRequest<String> request = Glide.with(activity).load(ImageUtils.albumArtUri(album.id).toString());
        request.placeholder(activity.getResources().getDrawable(R.drawable.ic_empty_music2));
        request.error(activity.getResources().getDrawable(R.drawable.ic_empty_music2));
        request.into(albumViewHolder.artView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (isGridMode) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, null);
        }
        return new AlbumViewHolder(view);
    }


    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView artistView;
        public ImageView artView;
        public View footerView;
        public ImageView popupButton;

        public AlbumViewHolder(final View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.album_title);
            artistView = (TextView) itemView.findViewById(R.id.album_artist);
            artView = (ImageView) itemView.findViewById(R.id.album_art);
            footerView = itemView.findViewById(R.id.footer);
            popupButton = (ImageView)itemView.findViewById(R.id.PopupMenu);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects the row's current place; putExtra
            // accepting a TrackRecord means the class is Parcelable or Serializable.
            activity.startActivity(new Intent(activity, AlbumDetailActivity.class).putExtra("_album_model", albums.get(getAdapterPosition())));
        }
    }
    public boolean handleMenuItem(TrackRecord album, MenuItem item) {
        MediaGroup sec = MediaGroup.NA;
        long list[];
        // Songs are queried on every menu choice, before the item id is checked, and their ids are
        // copied in list order; an album with no songs yields an empty array.
        ArrayList<Song> song = ImageUtils.getAlbumSongs(activity, album.id);
        list = new long[song.size()];
        for (int i = 0; i < song.size(); i++) {
            list[i] = song.get(i).id;
        }
        switch (item.getItemId()) {
            case R.id.popup_song_play_next:
                AppConfig.playNext(activity, list, -1, sec);
                break;
            case R.id.popup_song_addto_queue:
                AppConfig.addToQueue(activity, list, -1, sec);
                break;
            case R.id.popup_song_addto_playlist:
                try {
                    Playlist playlist = new Playlist();
                    // The playlist holds the same song list reference, not a copy.
                    playlist.songs = song;
                    new AddToPlaylistDialog().withPlaylist(playlist).show(activity.getSupportFragmentManager().beginTransaction(), "dialog_playback");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println(" Exception :" + ex.getMessage());
                }
                break;
            default:
                return false;
        }
        return false;
    }
}
