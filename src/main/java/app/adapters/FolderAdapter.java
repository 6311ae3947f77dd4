/*
 * Shows File entries in a fast-scroll RecyclerView; each row takes its icon and subtitle from the
 * file's FileTypes category and its title from the file name. Clicks are passed out through the
 * ItemClickListener interface together with the row's adapter position.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import file.type.FileTypes;

import java.io.File;
import java.util.List;

import music.f2bcutter.mp3editor.R;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        FastScrollRecyclerView.SectionedAdapter {
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    public final List<File> files;
    /**
     * Must be assigned before view holders are created: onCreateViewHolder hands the current value
     * to each holder, which keeps it, so a later reassignment does not reach existing rows.
     */
    public ItemClickListener itemClickListener;

    public FolderAdapter(Context context, final List<File> files) {
        this.files = files;
    }

    @Override
    public String getSectionName(int position) {
        // The section text is the first character of the file name, e.g. "music" gives "m"; an
        // empty name gives an empty string.
        if (files != null && files.get(position).getName() != null && !files.get(position).getName().isEmpty()) {
            return files.get(position).getName().substring(0, 1);
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FolderViewHolder viewHolder = ((FolderViewHolder) holder);
        File currentFile = files.get(position);
        // One category supplies both the drawable and the string resource ids, so a file's icon
        // and subtitle come from the same lookup.
        FileTypes.Category iconData = FileTypes.forFile(currentFile);
        viewHolder.albumArt.setImageResource(iconData.iconRes);
        viewHolder.subtitle.setText(iconData.labelRes);
        viewHolder.folderTitle.setText(currentFile.getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_list, parent, false);
        return new FolderViewHolder(view, itemClickListener);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public final TextView folderTitle;
        public final TextView subtitle;
        public final ImageView albumArt;

        public FolderViewHolder(final View itemView, final ItemClickListener clickListener1) {
            super(itemView);
            // The position is read at click time rather than at creation, so it matches the row's
            // current index in files.
            itemView.setOnClickListener(view1 -> clickListener1.onItemClick(view1, getAdapterPosition()));
            albumArt = (ImageView) itemView.findViewById(R.id.album_art);
            folderTitle = (TextView) itemView.findViewById(R.id.folder_title);
            subtitle = (TextView) itemView.findViewById(R.id.SongSubTitleTextView);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, int pos);
    }
}
