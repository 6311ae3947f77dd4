/*
 * Shows a list of promoted entries in a RecyclerView, each row with a name and a remotely loaded
 * image. Tapping a row opens that entry's URL in whichever installed app handles it. The adapter
 * keeps the list reference it was given, and both binding and clicks index into that list by
 * position, so the owner must notify the adapter after changing the list.
 */
package app.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import app.model.FileEntry;

import java.util.List;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.DashboardActivity;

public class AdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public DashboardActivity activity;
    /**
     * Backing rows; each FileEntry supplies the name, imageUrl and url used for one row.
     */
    public List<FileEntry> ads;

    public AdsAdapter(DashboardActivity homeFragment, List<FileEntry> fileList) {
        this.activity = homeFragment;
        this.ads = fileList;
    }

    @Override
    public int getItemCount() {
        return this.ads.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AdsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ads_listitem, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AdsViewHolder viewHolder2 = (AdsViewHolder) viewHolder;

        viewHolder2.nameView.setText(ads.get(i).name);
        // Glide loads imageUrl into the row image and shows the same empty-music drawable while
        // loading and when the load fails.
        final DrawableTypeRequest<String> requestBuilder = Glide
                .with(this.activity)
                .load(ads.get(i).imageUrl);
        requestBuilder.placeholder(this.activity
                .getResources()
                .getDrawable(R.drawable.ic_empty_music2));
        requestBuilder.error(this.activity
                .getResources()
                .getDrawable(R.drawable.ic_empty_music2));
        requestBuilder.into(viewHolder2.imageView);
        // The click handler keeps the position from this bind to choose which entry's URL to open.
        viewHolder2.itemView.setOnClickListener(v -> openAd(i, v));

    }

    /**
     * Sends an ACTION_VIEW intent for the entry's URL; if no installed app can handle it, the
     * ActivityNotFoundException is swallowed and the tap does nothing.
     */
    public void openAd(int position, View view) {
        try {
            activity
                    .startActivity(new Intent(
                            "android.intent.action.VIEW",
                            Uri.parse(this.ads
                                    .get(position).url)));
            return;
        } catch (ActivityNotFoundException unused) {
            return;
        }
    }

    public class AdsViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView imageView;

        public AdsViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.AdsAppNameTextView);
            imageView = (ImageView) view.findViewById(R.id.AdsImageView);

        }
    }
}
