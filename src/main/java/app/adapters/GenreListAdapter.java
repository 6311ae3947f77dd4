/*
 * Lists genres as rows of name and song count, and opens GenreDetailActivity for the tapped genre.
 * The adapter keeps the caller's list object itself, so it reflects later changes to that list
 * once notified.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.model.LabelRecord;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.GenreDetailActivity;

public class GenreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * The same object as the list passed to the constructor.
     */
    public final ArrayList<LabelRecord> genres;

    public GenreListAdapter(Context context, List<LabelRecord> datas) {
        this.context = context;
        // The cast needs an ArrayList. Any other List type throws ClassCastException here.
        this.genres = (ArrayList<LabelRecord>) datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the track item layout, whose art and menu views are looked up but not filled.
        return new GenreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_select_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GenreViewHolder) holder).titleView.setText(genres.get(position).text);
        ((GenreViewHolder) holder).subtitleView.setText(genres.get(position).weight + " " + context.getResources().getString(R.string.songs));
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, subtitleView;
        public ImageView artView, menuView;

        public GenreViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.SongTitleTextView);
            subtitleView = itemView.findViewById(R.id.SongSubTitleTextView);
            artView = itemView.findViewById(R.id.SongArtImageView);
            menuView = itemView.findViewById(R.id.PopupMenu);

            // Sends the tapped row's LabelRecord under the key "_genre_model". The index is read
            // through getAdapterPosition at tap time.
            itemView.setOnClickListener(v -> context.startActivity(new Intent(context, GenreDetailActivity.class).putExtra("_genre_model", genres.get(getAdapterPosition()))));
        }
    }
}
