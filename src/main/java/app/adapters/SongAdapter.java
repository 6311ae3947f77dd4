/*
 * Binds songs to rows that show title, formatted duration with artist, and album art, and supplies
 * first-letter section names for the fast scroller. A row click goes to the SongCallback listener
 * when one is set. Otherwise it posts a SongHolderClickRunnable that rebuilds playIds and plays
 * the whole list from that row. Each row's popup menu plays, queues, shares, opens the album or
 * artist screen, sets the song as a ringtone, deletes the song, or removes it from playlistId. The
 * last two change the songs list in place, notify the adapter, and set the playlist-refresh flag
 * in AppPreferences.
 */
package app.adapters;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import app.playback.ipc.AppConfig;
import app.callback.SongCallback;
import app.media.util.AppPreferences;
import app.media.util.MediaGroup;
import app.media.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.AlbumDetailActivity;
import music.f2bcutter.mp3editor.activity.ArtistDetailActivity;
import music.f2bcutter.mp3editor.models.Song;
import common.util.ImageUtils;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Held by reference and changed in place by deleteSong and removeSongFromPlaylist. It must not
     * be null when the item count is read.
     */
    public List<Song> songs;
    public final Context context;
    /**
     * Rebuilt from the full list before each play-all, both by the menu's play action and by
     * SongHolderClickRunnable.
     */
    public long[] playIds;
    /**
     * Used only to name the playlist a song is removed from.
     */
    public final long playlistId;
    /**
     * When this is null, a row click falls back to playing the list from that row.
     */
    public SongCallback listener;

    public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");


    public SongAdapter(Context a, ArrayList<Song> elements, long playlist) {
        this.context = a;
        this.songs = elements;
        this.playlistId = playlist;
    }

    @Override
    public String getSectionName(int position) {
        if (songs == null || songs.size() == 0) return "";
        // Takes the title's first character, so any title reaching this line needs at least one
        // character.
        return Character.toString(songs.get(position).title.charAt(0));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        SongHolder songHolder = (SongHolder) holder;
        final Song localItem = songs.get(i);

        songHolder.title.setText(localItem.title);

        // Shows the formatted duration, a " | " separator, and then the artist name.
        String displayText = MediaUtils.formatDurationHms(Long.valueOf(localItem.duration)) + " | " + localItem.artistName;
        songHolder.subtitle.setText(displayText);

        RequestManager requestManager = Glide.with(context);
        DrawableRequestBuilder<String> request = requestManager.load(ContentUris.withAppendedId(ALBUM_ART_URI, localItem.albumId).toString());
        request.placeholder(context.getResources().getDrawable(R.drawable.ic_empty_music2));
        request.error(context.getResources().getDrawable(R.drawable.ic_empty_music2));
        request.into(songHolder.artView);

        // The menu actions below use i, the position captured when this row was bound.
        songHolder.menuButton.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(context, view);
            popup.setOnMenuItemClickListener((MenuItem item) -> {
                switch (item.getItemId()) {
                    case R.id.popup_song_play:
                        // Passes every id in list order with start index i, so playback starts at
                        // the tapped song and continues through the rest of the list.
                        playIds = getAllSongIds();
                        AppConfig.playAll(context, playIds, i, -1, MediaGroup.NA, false);
                        break;
                    case R.id.popup_song_goto_album:
                        context.startActivity(
                                new Intent(context, AlbumDetailActivity.class)
                                        .putExtra("_album_model", ImageUtils.getAlbum(context, songs.get(i).albumId))
                        );
                        break;
                    case R.id.popup_song_goto_artist:
                        context.startActivity(
                                new Intent(context, ArtistDetailActivity.class)
                                        .putExtra("_artist_model", ImageUtils.getArtist(context, songs.get(i).artistId)));
                        break;
                    case R.id.popup_song_play_next:
                        AppConfig.playNext(context, new long[]{songs.get(i).id}, -1, MediaGroup.NA);
                        break;
                    case R.id.popup_song_addto_queue:
                        AppConfig.addToQueue(context, new long[]{songs.get(i).id}, -1, MediaGroup.NA);
                        break;
                    case R.id.popup_song_delete:
                        deleteSong(i);
                        break;
                    case R.id.popup_song_set_as:
                        // On API 23 and later, setting a ringtone needs the write-settings grant.
                        // Without it, this opens the system screen to grant it for this package,
                        // and the user must pick the option again afterwards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.System.canWrite(context)) {
                                showRingtoneDialog(context, songs.get(i));
                            } else {
                                try {
                                    Intent intent = new Intent(
                                            "android.settings.action.MANAGE_WRITE_SETTINGS");
                                    intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
                                    // NEW_TASK is needed because the context may not be an
                                    // Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            showRingtoneDialog(context, songs.get(i));
                        }
                        break;
                    case R.id.popup_song_share:
                        ImageUtils.shareTrack(context, songs.get(i).id);
                        break;
                    case R.id.popup_song_remove_playlist:
                        // Uses the same confirmation layout as delete, but relabels the yes button
                        // with the remove text.
                        final Dialog dialog1 = new Dialog(context, R.style.MStudioDialog);
                        dialog1.setContentView(R.layout.confirmation_dialog);
                        dialog1.setCanceledOnTouchOutside(false);

                        final TextView DialogMessageTextView1 = dialog1.findViewById(R.id.DialogMessageTextView);
                        final TextView DialogTitleTextview1 = dialog1.findViewById(R.id.DialogTitleTextview);
                        final TextView YesTextview1 = dialog1.findViewById(R.id.YesTextview);
                        final TextView NoTextview1 = dialog1.findViewById(R.id.NoTextview);

                        YesTextview1.setText(context.getResources().getString(R.string.remove_text));
                        String titleText1 = "" + context.getResources().getString(R.string.remove_song_confirm);
                        DialogTitleTextview1.setText(titleText1);

                        String msgText1 = context.getResources().getString(R.string.are_you_sure_remove) + " " + songs.get(i).title + " ?";
                        DialogMessageTextView1.setText(msgText1);

                        NoTextview1.setOnClickListener(view2 -> dialog1.dismiss());

                        YesTextview1.setOnClickListener(view2 -> removeSongFromPlaylist(dialog1, i, view2));
                        dialog1.show();
                        break;
                }
                return false;
            });
            popup.inflate(R.menu.popup_song_playlist);
            for (int i1 = 0; i1 < popup.getMenu().size(); i1++) {
                ImageUtils.styleMenuItem(popup.getMenu().getItem(i1), context);
            }
            popup.show();
        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this single layout, whatever the view type.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_track_select_list_item, null);
        return new SongHolder(rowView);
    }

    public class SongHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;
        public ImageView artView, menuButton;
        // the owning adapter, used by SongHolderClickRunnable
        final SongAdapter adapter = SongAdapter.this;

        public SongHolder(View v) {
            super(v);
            title = v.findViewById(R.id.SongTitleTextView);
            subtitle = v.findViewById(R.id.SongSubTitleTextView);
            artView = v.findViewById(R.id.SongArtImageView);
            menuButton = v.findViewById(R.id.PopupMenu);

            // The click hands the song and its position to the listener. Without a listener, it
            // posts a runnable with a 1 ms delay on a Handler for the current thread's looper.
            v.setOnClickListener(view -> {
                // call click event handler parent
                if (listener != null)
                    listener.onSongSelected(songs.get(getAdapterPosition()), getAdapterPosition());
                else
                    (new Handler()).postDelayed(new SongHolderClickRunnable(this), 1L);
            });
        }

    }

    /**
     * Reads the song id before removing the entry, because removal shifts later items down.
     * notifyDataSetChanged then rebinds the rows, and the preference flag marks the playlists for
     * a refresh.
     */
    public void removeSongFromPlaylist(Dialog dialog, int i, View v) {
        dialog.dismiss();
        ImageUtils.removeFromPlaylist(context, songs.get(i).id, playlistId);
        songs.remove(i);
        notifyDataSetChanged();
        AppPreferences.getInstance(context).setPlaylistRefresh(true);
    }

    /**
     * Asks for confirmation first. On yes, it deletes the track by id, drops it from the list,
     * rebinds the rows, and sets the playlist-refresh flag.
     */
    public final void deleteSong(final int position) {

        final Dialog dialog = new Dialog(context, R.style.MStudioDialog);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.setCanceledOnTouchOutside(false);

        final TextView DialogMessageTextView = dialog.findViewById(R.id.DialogMessageTextView);
        final TextView DialogTitleTextview = dialog.findViewById(R.id.DialogTitleTextview);
        final TextView YesTextview = dialog.findViewById(R.id.YesTextview);
        final TextView NoTextview = dialog.findViewById(R.id.NoTextview);

        String titleText = "" + context.getResources().getString(R.string.delete_song_confirm);
        DialogTitleTextview.setText(titleText);

        String msgText = context.getResources().getString(R.string.are_you_sure_delete) + " " + songs.get(position).title + " ?";
        DialogMessageTextView.setText(msgText);

        NoTextview.setOnClickListener(view -> dialog.dismiss());

        YesTextview.setOnClickListener(view -> {
            dialog.dismiss();
            // The id must be read here, before the remove below shifts the list.
            ImageUtils.deleteTracks(context, new long[]{songs.get(position).id});
            songs.remove(position);
            notifyDataSetChanged();
            AppPreferences.getInstance(context).setPlaylistRefresh(true);
        });
        dialog.show();
    }

    /**
     * Offers three targets, and each one passes the song's file path together with the matching
     * RingtoneManager type to setRingtone.
     */
    public final void showRingtoneDialog(final Context context, final Song song) {
        final Dialog dialog = new Dialog(context, R.style.MStudioDialog);
        dialog.setContentView(R.layout.ringtone_action);

        LinearLayout RinToneLayout = dialog.findViewById(R.id.RintoneLayout);
        LinearLayout AlarmToneLayout = dialog.findViewById(R.id.AlarmToneLayout);
        LinearLayout NotificationLayout = dialog.findViewById(R.id.NotificationLayout);

        RinToneLayout.setOnClickListener(view -> {
            dialog.dismiss();
            ImageUtils.setRingtone(context, song.path, RingtoneManager.TYPE_RINGTONE);
        });

        AlarmToneLayout.setOnClickListener(view -> {
            ImageUtils.setRingtone(context, song.path, RingtoneManager.TYPE_ALARM);
            dialog.dismiss();
        });

        NotificationLayout.setOnClickListener(view -> {
            ImageUtils.setRingtone(context, song.path, RingtoneManager.TYPE_NOTIFICATION);
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Copies the ids in list order, so an empty list gives an empty array. For example, songs with
     * ids 5 and 9 give {5, 9}.
     */
    public long[] getAllSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }

}
