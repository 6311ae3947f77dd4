/*
 * Lists video files in a fast-scroll RecyclerView. Each row shows the title, a duration and size
 * line, and a thumbnail decoded from a frame of the video itself. A popup menu on each row plays
 * the video in VideoPreviewActivity, deletes it after confirmation, or shares it through the
 * system chooser. Row taps go to the ItemCallback in listener, which must be set before any row is
 * tapped.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.load.DecodeFormat;

import app.callback.ItemCallback;
import app.model.ListItem;
import app.media.util.MediaUtils;
import common.util.ImageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.VideoPreviewActivity;

public class VideoAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
    public final Context context;
    public List<ListItem> videos;
    public ItemCallback listener;

    public VideoAdapter(final Context context, final ArrayList<app.model.ListItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * Picks the 1024-based unit from the base-1024 logarithm and formats with at most one decimal.
     * E.g. 1536 gives a log ratio of about 1.06, so one group: 1536 / 1024 = 1.5, giving "1.5 KB",
     * while 500 stays "500 B". Zero or negative sizes give "0" with no unit.
     */
    public static String formatFileSize(int size) {
        if (size <= 0) return "0";

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};


        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    public String getSectionName(final int position) {
        if (videos == null || videos.size() == 0) {
            return "";
        }
        return Character.toString(videos.get(position).title.charAt(0));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        final ListItem video = videos.get(position);
        videoViewHolder.titleView.setText(video.title);

        // These defaults keep the row usable when formatting fails: the duration shows "00:00",
        // and an unparsable size leaves the size part out.
        String duration = "00:00";
        String fileSize = "";
        try {
            duration = MediaUtils.formatDurationHms((long) video.duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            // size is a decimal string parsed as an int, so a value above Integer.MAX_VALUE (about
            // 2 GB) throws NumberFormatException and the subtitle shows only the duration.
            fileSize = formatFileSize(Integer.parseInt(video.size));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (!fileSize.isEmpty()) {
            videoViewHolder.subtitleView.setText(duration + "   |   " + fileSize);
        } else {
            videoViewHolder.subtitleView.setText("" + duration);
        }

        // Thumbnail is decoded as a bitmap frame taken from the video file
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        // The decoder is given a frame time of 6000000, which MediaMetadataRetriever reads in
        // microseconds, so the thumbnail comes from about six seconds into the video.
        VideoBitmapDecoder frameDecoder = new VideoBitmapDecoder(6000000);
        FileDescriptorBitmapDecoder fileDecoder = new FileDescriptorBitmapDecoder(frameDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);

        // Loading the path as a bitmap through this video decoder makes Glide extract a frame
        // instead of decoding an image file. The frame is center-cropped, and the empty-music
        // drawable shows while loading or on error.
        BitmapTypeRequest<String> bitmapRequest = Glide.with(context).load(video.path).asBitmap();
        bitmapRequest.centerCrop();
        bitmapRequest.placeholder(context.getResources().getDrawable(R.drawable.ic_empty_music2));
        bitmapRequest.error(context.getResources().getDrawable(R.drawable.ic_empty_music2));
        bitmapRequest.videoDecoder(fileDecoder);
        bitmapRequest.into(videoViewHolder.artView);

        videoViewHolder.menuButton.setOnClickListener(view -> {
            PopupMenu menu = new PopupMenu(
                    context, view);
            // Each popup keeps this bind's video and position for its actions.
            menu.setOnMenuItemClickListener(item -> onMenuItemClick(video, position, item));
            menu.inflate(R.menu.popup_video);
            for (int i = 0; i < menu.getMenu().size(); i++) {
                ImageUtils.styleMenuItem(menu.getMenu().getItem(i), context);
            }
            menu.show();
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Handles one popup choice for the given video; every branch returns false.
     */
    public boolean onMenuItemClick(final ListItem video, final int index, final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_video_play:
                final Intent intent = new Intent(
                        context,
                        VideoPreviewActivity.class);
                intent.putExtra("videopath", video.path);
                intent.putExtra("from_preview", true);
                context.startActivity(intent);
                break;
            case R.id.popup_video_delete: {
                final Dialog dialog = new Dialog(
                        context, R.style.MStudioDialog);
                dialog.setContentView(R.layout.confirmation_dialog);
                dialog.setCanceledOnTouchOutside(false);
                final TextView DialogMessageTextView = dialog
                        .findViewById(R.id.DialogMessageTextView);
                final TextView DialogTitleTextview = dialog
                        .findViewById(R.id.DialogTitleTextview);
                final TextView YesTextview = dialog
                        .findViewById(R.id.YesTextview);
                final TextView NoTextview = dialog
                        .findViewById(R.id.NoTextview);
                DialogTitleTextview.setText("" + context
                        .getResources()
                        .getString(R.string.delete_video_confirm));
                DialogMessageTextView.setText(context
                        .getResources()
                        .getString(R.string.are_you_sure_delete) + " " + videos
                        .get(index).title + " ?");
                NoTextview.setOnClickListener(new DismissClickListener(dialog));
                // Yes deletes the file through ImageUtils, then removes the list entry at index
                // and redraws every row, since later positions shift; No only dismisses.
                YesTextview.setOnClickListener(v -> {
                    dialog.dismiss();
                    ImageUtils.deleteVideo(context, video);
                    videos.remove(index);
                    notifyDataSetChanged();
                });
                dialog.show();
                break;
            }
            case R.id.popup_video_share:
                try {
                    Uri fileUri = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        fileUri = Uri.fromFile(new File(video.path));
                    } else {
                        fileUri = FileProvider.getUriForFile(context,
                                "music.f2bcutter.mp3editor.fileprovider",
                                new File(video.path));
                    }
                    final Intent share = new Intent("android.intent.action.SEND");
                    share.putExtra("android.intent.extra.STREAM", fileUri);
                    share.setType("video/*");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(share, context.getString(R.string.app_name)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView menuButton;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView artView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.VideoTitleTextView);
            subtitleView = itemView.findViewById(R.id.VideoSubTitleTextView);
            artView = itemView.findViewById(R.id.VideoArtImageView);
            menuButton = itemView.findViewById(R.id.PopupMenu);
            // Sends the video and its current adapter position to listener; no null check is made
            // here.
            itemView.setOnClickListener(v -> listener.onItemSelected(videos.get(getAdapterPosition()), getAdapterPosition()));
        }
    }
}
