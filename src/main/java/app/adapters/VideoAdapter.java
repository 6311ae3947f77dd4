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

import d.d.a.g_2;
import d.d.a.k;
import d.d.a.o.i.m.c_2;
import d.d.a.o.k.d.m;
import d.d.a.o.k.d.r;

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

/**
 * Adapter for video items. listener must be set before any row is tapped, because the row click
 * calls it with no null check.
 */
public class VideoAdapter extends RecyclerView.d_2 implements FastScrollRecyclerView.e_2 {
    public final Context context;
    public List<ListItem> videos;
    public ItemCallback listener;

    public VideoAdapter(final Context context, final ArrayList<app.model.ListItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * Binary units. For example, 1536 gives log1024 ≈ 1.06, so group 1, and 1536 / 1024 = "1.5
     * KB"; 1023 gives "1,023 B". Zero or negative gives "0" with no unit. An int tops out near 2
     * GB, so the result never goes past GB.
     */
    public static String formatFileSize(int size) {
        if (size <= 0) return "0";

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};


        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    public String a(final int position) {
        if (videos == null || videos.size() == 0) {
            return "";
        }
        return Character.toString(videos.get(position).title.charAt(0));
    }

    @Override
    public RecyclerView.x e(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void d(final RecyclerView.x holder, final int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        final ListItem video = videos.get(position);
        videoViewHolder.titleView.setText(video.title);

        // If formatting fails, the duration stays "00:00". If size is not a parseable int,
        // fileSize stays empty and the subtitle shows the duration alone.
        String duration = "00:00";
        String fileSize = "";
        try {
            duration = MediaUtils.formatDurationHms((long) video.duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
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
        c_2 bitmapPool = g_2.d(context).c;
        r memoryCache = new r(6000000);
        d.d.a.o.k.d.h_2 videoBitmapDecoder = new d.d.a.o.k.d.h_2(memoryCache, bitmapPool, d.d.a.o.a.PREFER_ARGB_8888);

        final d.d.a.d_2 requestBuilder = g_2.f(context).a(video.path);
        k.b_2 applier = requestBuilder.y;
        d.d.a.b_2 bitmapRequest = new d.d.a.b_2<>(requestBuilder, requestBuilder.w, requestBuilder.x, applier);
        k.a options = applier.this$0.f;
        if (options != null) {
            options.a(bitmapRequest);
        }
        bitmapRequest.k();
        bitmapRequest.m = context.getResources().getDrawable(R.drawable.ic_empty_music2);
        bitmapRequest.n = context.getResources().getDrawable(R.drawable.ic_empty_music2);
        m combinedDecoder = new m(bitmapRequest.y, videoBitmapDecoder);
        d.d.a.r.a provider = bitmapRequest.h;
        if (provider != null) {
            provider.c = combinedDecoder;
        }
        bitmapRequest.d(videoViewHolder.artView);

        // position is captured at bind time, as in the song list.
        videoViewHolder.menuButton.setOnClickListener(view -> {
            PopupMenu menu = new PopupMenu(
                    context, view);
            menu.setOnMenuItemClickListener(item -> onMenuItemClick(video, position, item));
            menu.inflate(R.menu.popup_video);
            for (int i = 0; i < menu.getMenu().size(); i++) {
                ImageUtils.styleMenuItem(menu.getMenu().getItem(i), context);
            }
            menu.show();
        });
    }

    @Override
    public int b() {
        return videos.size();
    }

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
                // index is the bind-time position and must still point at video when Yes is
                // tapped, or a different item is removed from the list than the one deleted.
                YesTextview.setOnClickListener(v -> {
                    dialog.dismiss();
                    ImageUtils.deleteVideo(context, video);
                    videos.remove(index);
                    c();
                });
                dialog.show();
                break;
            }
            case R.id.popup_video_share:
                try {
                    Uri fileUri = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        fileUri = Uri.parse(video.path);
                    } else {
                        fileUri = FileProvider.b(context,
                                "music.f2bcutter.mp3editor.fileprovider",
                                new File(video.path));
                    }
                    final Intent share = new Intent("android.intent.action.SEND");
                    share.putExtra("android.intent.extra.STREAM", fileUri);
                    share.setType("Video/*");
                    // Lets the receiving app read the content URI.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(share, context.getString(com.qq.e.R.string.app_name)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }

    public class VideoViewHolder extends RecyclerView.x {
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
            itemView.setOnClickListener(v -> listener.onItemSelected(videos.get(e()), e()));
        }
    }
}
