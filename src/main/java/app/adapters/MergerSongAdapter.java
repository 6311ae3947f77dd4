/*
 * Lists songs chosen for merging, each row showing the title, a readable duration with the artist,
 * and album art loaded through Glide. A row's cancel button removes that song from the shared
 * songs list, refreshes the whole list and reports the removed song and its index to
 * removeListener. getReadableTime is a static helper that formats milliseconds as mm:ss or
 * hh:mm:ss.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import common.util.ImageUtils;

import app.callback.SongCallback;

import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;

public class MergerSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    public final Context context;
    public List<Song> songs;

    /**
     * Must be set before any cancel button is pressed, since removeSong calls it unconditionally.
     */
    public SongCallback removeListener;

    public MergerSongAdapter(Context context, ArrayList<Song> songList) {
        this.context = context;
        this.songs = songList;
    }

    @Override
    public String getSectionName(int position) {
        if (songs == null || songs.size() == 0) {
            return "";
        }
        if (songs.get(position).title.isEmpty()) {
            return "";
        }
        Character c = songs.get(position).title.charAt(0);
        // Titles starting with a digit share the "#" section, e.g. "7 Rings" gives "#" and "Hello"
        // gives "H"; empty titles and an empty list give an empty string.
        if (Character.isDigit(c)) {
            return "#";
        }
        return Character.toString(c);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MergerSongViewHolder songViewHolder = (MergerSongViewHolder) holder;
        final Song song = songs.get(position);
        if (song != null) {
            songViewHolder.titleView.setText(song.title);

            StringBuilder stringBuilder = new StringBuilder();
            // The subtitle reads duration, then artist; e.g. 185000 ms gives "03:05 | " followed
            // by the artist name.
            stringBuilder.append(MergerSongAdapter.getReadableTime(song.duration));
            stringBuilder.append(" | ");
            stringBuilder.append(song.artistName);
            songViewHolder.subtitleView.setText(stringBuilder.toString());
            songViewHolder.cancelButton.setOnClickListener(v -> removeSong(position, song, v));

            DrawableTypeRequest<String> request = Glide.with(context).load(ImageUtils.albumArtUri(song.albumId).toString());
            request.placeholder(context.getResources().getDrawable(R.drawable.ic_empty_music2));
            request.error(context.getResources().getDrawable(R.drawable.ic_empty_music2));
            request.into(songViewHolder.artView);
        }
    }

    public static String getReadableTime(final long millis) {
        // Each unit is taken from the total milliseconds and reduced modulo the next unit. For
        // example, 3723000 gives 3 seconds, 2 minutes and 1 hour, formatted "01:02:03", while
        // 185000 has zero hours and formats as "03:05". Hours wrap at 24.
        long seconds = millis / 1000 % 60;
        long minutes = millis / (1000 * 60) % 60;
        long hours = (millis / (1000 * 60 * 60)) % 24;

        String time;
        if (hours == 0) {
            time = String.format("%02d:%02d", minutes, seconds);
        } else if (hours != 0) {
            time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            time = "";
        }
        return time;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.merger_list_item, null);

        return new MergerSongViewHolder(view);
    }
    public void removeSong(int position, Song song, View view) {
        // The list is changed in place, so whoever passed songList sees the removal;
        // notifyDataSetChanged rebinds every row, so each cancel listener captures its new
        // position.
        songs.remove(position);
        notifyDataSetChanged();
        // The listener fires after the removal and receives the removed song and the index it
        // occupied.
        removeListener.onSongSelected(song, position);
    }


    public class MergerSongViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView cancelButton;
        public ImageView dragHandle;
        public ImageView artView;

        public MergerSongViewHolder(final View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.SongTitleTextView);
            subtitleView = (TextView) itemView.findViewById(R.id.SongSubTitleTextView);
            artView =(ImageView) itemView.findViewById(R.id.SongArtImageView);
            cancelButton = (ImageView)itemView.findViewById(R.id.CancelImageView);
            dragHandle = (ImageView)itemView.findViewById(R.id.DragImageView);
        }
    }
}
