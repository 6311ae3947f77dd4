/*
 * Binds ItemRecord artists into a fast-scroll RecyclerView, using grid or list rows according to a
 * preference read once when the adapter is built. Each row shows the artist name and a combined
 * album and song count built from plural resources. Its popup button opens a menu handled by an
 * ArtistMenuListener that is given this adapter and the artist. handleMenuItem fetches the
 * artist's songs and either plays them next, queues them, or passes them to AddToPlaylistDialog.
 * Tapping a row opens ArtistDetailActivity with the artist as an extra.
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

import common.util.ImageUtils;

import app.playback.ipc.AppConfig;
import app.media.util.AppPreferences;
import app.media.util.MediaGroup;
import app.model.ItemRecord;
import app.model.Playlist;
import app.ui.library.AddToPlaylistDialog;

import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.ArtistDetailActivity;
import music.f2bcutter.mp3editor.models.Song;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    public final AppCompatActivity activity;
    public List<ItemRecord> artists;
    public final boolean isGridMode;

    public ArtistAdapter(final AppCompatActivity activity, List<ItemRecord> artists) {
        this.artists = artists;
        this.activity = activity;
        AppPreferences.getInstance(activity);
        // Read once from "toggle_artist_grid" after getInstance has run; true selects
        // item_artist_grid and false selects item_artist.
        this.isGridMode = AppPreferences.preferences.getBoolean("toggle_artist_grid", false);
    }

    @Override
    public String getSectionName(int position) {
        if (artists != null && artists.size() != 0) {
            // The section letter is the first character of the artist name; a null or empty list
            // yields an empty string.
            Character c = artists.get(position).name.charAt(0);
            return Character.toString(c);
        } else
            return "";
    }

    @Override
    public int getItemCount() {
        return artists != null ? artists.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ArtistViewHolder artistViewHolder = ((ArtistViewHolder) holder);
        final ItemRecord artist = artists.get(position);
        artistViewHolder.nameView.setText(artist.name);

        // Each count becomes a quantity string through its plural resource, and both then fill the
        // combine_two_strings format in order, albums first, then songs.
        String albumQuantity = ImageUtils.getPluralString(activity, R.plurals.Nalbums, artist.albumCount);
        String songQuantity = ImageUtils.getPluralString(activity, R.plurals.Nsongs, artist.songCount);
        String completeString = String.format(activity.getResources()
                .getString(R.string.combine_two_strings), albumQuantity, songQuantity);

        artistViewHolder.countView.setText(completeString);
        artistViewHolder.popupButton.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(activity, v);
            // A fresh listener per click captures this row's artist, so a recycled row acts on the
            // artist it was last bound to.
            menu.setOnMenuItemClickListener(new ArtistMenuListener(this, artist));
            menu.inflate(R.menu.popup_song_artist);
            for (int i = 0; i< menu.getMenu().size(); i++){
                ImageUtils.styleMenuItem(menu.getMenu().getItem(i),activity);
            }
            menu.show();
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (isGridMode) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_grid, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist, null);
        }
        return new ArtistViewHolder(view);
    }


    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;
        public TextView countView;
        public ImageView artistImage;
        public View footerView;
        public ImageView popupButton;

        public ArtistViewHolder(final View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.artist_name);
            countView = (TextView) itemView.findViewById(R.id.album_song_count);
            artistImage = (ImageView) itemView.findViewById(R.id.artistImage);
            footerView = itemView.findViewById(R.id.footer);
            popupButton = (ImageView)itemView.findViewById(R.id.PopupMenu);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when clicked, so inserts or removals since binding are
            // accounted for; the ItemRecord itself travels as the "_artist_model" extra.
            activity.startActivity(new Intent(activity, ArtistDetailActivity.class).putExtra("_artist_model", artists.get(getAdapterPosition())));
        }
    }

    public boolean handleMenuItem(ItemRecord artist, MenuItem item) {
        MediaGroup sec = MediaGroup.NA;
        long list[];
        // All of the artist's songs are fetched before the menu id is checked; ids are copied in
        // the same order, and an artist without songs gives an empty array.
        ArrayList<Song> song = ImageUtils.getArtistSongs(activity, artist.id);
        list = new long[song.size()];
        for (int i = 0; i < song.size(); i++) {
            list[i] = song.get(i).id;
        }
        switch (item.getItemId()) {
            case R.id.popup_song_play_next:
                // Play next and add to queue send the same id array, -1 and MediaGroup.NA, and
                // differ only in the AppConfig method called.
                AppConfig.playNext(activity, list, -1, sec);
                break;
            case R.id.popup_song_addto_queue:
                AppConfig.addToQueue(activity, list, -1, sec);
                break;
            case R.id.popup_song_addto_playlist:
                try {
                    Playlist playlist = new Playlist();
                    // The Playlist exists only in memory here and shares the fetched song list.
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
