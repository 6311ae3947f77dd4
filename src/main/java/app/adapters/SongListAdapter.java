/*
 * Shows songs as selectable rows with Glide album art, duration, artist and a popup menu.
 * Selection lives in selectedMap, shared with the caller. A row tap goes through toggleSelection,
 * which flips the entry, redraws every row and reports to a SongSelectorMerger listener. The popup
 * offers SongOptionsDialog, sharing, and setting the song as ringtone, alarm or notification. On
 * Android 6 and later without write-settings permission, the user is sent to the system settings
 * screen instead. Six further menu items are hidden.
 */
package app.adapters;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.DrawableTypeRequest;
import android.graphics.Color;
import androidx.fragment.app.FragmentActivity;

import app.callback.SimpleCallback;
import app.media.util.MediaUtils;
import app.ui.library.SongOptionsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.SongSelectorMerger;
import music.f2bcutter.mp3editor.models.Song;
import common.util.ImageUtils;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    public final Context context;
    public List<Song> songs;                // for holding the actual data that the adapter represents.
    /**
     * Keyed by each song's id. Every shown song needs an entry, because the Boolean is unboxed when
     * binding and toggling, and a missing key throws NullPointerException.
     */
    public final HashMap<Long, Boolean> selectedMap;
    /**
     * toggleSelection casts this to SongSelectorMerger.
     */
    public SimpleCallback listener;

    /**
     * The list and map are kept as given.
     */
    public SongListAdapter(Context context, ArrayList<Song> datas, HashMap<Long, Boolean> map) {
        this.context = context;
        this.songs = datas;
        selectedMap = map;
    }

    /**
     * Returns the first character of the song's title, or "" for an empty list. Any exception, such as
     * an empty title, also yields "".
     */
    @Override
    public String getSectionName(int position) {
        try {
            if (songs == null || songs.size() == 0) {
                return "";
            }
            return Character.toString(songs.get(position).title.charAt(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the row's own layout_width and layout_height attributes are not
        // applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_select_list_item, null);
        return new SongViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // No null check here, unlike getSectionName.
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The play option uses this captured song. Share and set-as read songs again at the bound
        // position when the item is clicked.
        final Song song = songs.get(position);
        ((SongViewHolder) holder).titleView.setText(songs.get(position).title);
        ((SongViewHolder) holder).subtitleView.setText(MediaUtils.formatDurationHms((long) songs.get(position).duration) + " | " + songs.get(position).artistName);
        // Art is keyed by albumId. Both the placeholder and the error drawable are the empty music
        // icon, so a row without art shows it.
        RequestManager requestManager = Glide.with(context);
        DrawableTypeRequest<String> request = requestManager.load(ContentUris.withAppendedId(ALBUM_ART_URI, songs.get(position).albumId).toString());
        request.placeholder(context.getResources().getDrawable(R.drawable.ic_empty_music2));
        request.error(context.getResources().getDrawable(R.drawable.ic_empty_music2));
        request.into(((SongViewHolder) holder).artView);

        // Every colour is set in both branches, because a recycled row would otherwise keep the
        // previous row's colours.
        if (selectedMap.get(songs.get(position).id)) {
            ((SongViewHolder) holder).container.setBackgroundColor(context.getResources().getColor(R.color.colorAccent_tranparent));
            // Dark text on the light accent tint of a selected row.
            ((SongViewHolder) holder).titleView.setTextColor(Color.BLACK);
            ((SongViewHolder) holder).subtitleView.setTextColor(Color.DKGRAY);
            ((SongViewHolder) holder).menuView.setColorFilter(Color.BLACK);
        } else {
            ((SongViewHolder) holder).container.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            // Light text on the dark primary colour of an unselected row.
            ((SongViewHolder) holder).titleView.setTextColor(Color.WHITE);
            ((SongViewHolder) holder).subtitleView.setTextColor(Color.LTGRAY);
            ((SongViewHolder) holder).menuView.setColorFilter(Color.WHITE);
        }

        ((SongViewHolder) holder).itemView.setOnClickListener(clicked -> toggleSelection(position, clicked));

        ((SongViewHolder) holder).menuView.setOnClickListener(view -> {

            // A fresh menu is built on each tap, anchored to the row's menu icon.
            PopupMenu popupMenu = new PopupMenu(context, view);

            popupMenu.setOnMenuItemClickListener(menuItem -> {
                // Only play, share and set-as are handled. Any other item does nothing and also
                // returns false.
                switch (menuItem.getItemId()) {
                    case R.id.popup_song_play:
                        try {
                            SongOptionsDialog dialog = new SongOptionsDialog().withSong(song);
                            // The context must be a FragmentActivity. Otherwise the cast fails, and the
                            // failure is only logged.
                            dialog.show(((FragmentActivity) context).getSupportFragmentManager()
                                    .beginTransaction(), "dialog_playback");
                        } catch (Exception e) {
                            Log.e("LOG_TAG", "exception", e);
                        }
                        break;
                    case R.id.popup_song_share:
                        ImageUtils.shareTrack(context, songs.get(position).id);
                        break;
                    case R.id.popup_song_set_as:
                        // From Android 6, setting a ringtone needs the user-granted write-settings
                        // permission, checked with canWrite. Earlier versions go straight to the
                        // dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.System.canWrite(context)) {
                                showRingtoneDialog(context, songs.get(position));
                            } else {
                                try {
                                    // Opens this app's entry in the write-settings screen. No
                                    // dialog is shown this time, so the user picks the option
                                    // again after granting.
                                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                    intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
                                    // NEW_TASK lets the screen start from a context that is not an
                                    // Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            showRingtoneDialog(context, songs.get(position));
                        }
                        break;
                }
                // Returning false reports the click as not consumed.
                return false;
            });

            popupMenu.inflate(R.menu.popup_song);

            // Each item is styled before the menu is shown.
            for (int i = 0; i < popupMenu.getMenu().size(); i++)
                ImageUtils.styleMenuItem(popupMenu.getMenu().getItem(i), context);
            popupMenu.show();

            // These six items are hidden, leaving the three handled above.
            popupMenu.getMenu().findItem(R.id.popup_song_play_next).setVisible(false);
            popupMenu.getMenu().findItem(R.id.popup_song_addto_queue).setVisible(false);
            popupMenu.getMenu().findItem(R.id.popup_song_delete).setVisible(false);
            popupMenu.getMenu().findItem(R.id.popup_song_addto_playlist).setVisible(false);
            popupMenu.getMenu().findItem(R.id.popup_song_goto_album).setVisible(false);
            popupMenu.getMenu().findItem(R.id.popup_song_goto_artist).setVisible(false);

        });

    }

    /**
     * Offers ringtone, alarm and notification rows for the song's path, and each row passes its own
     * type to ImageUtils.setRingtone. The ringtone row dismisses before the call, the other two after it.
     */
    public final void showRingtoneDialog(Context context, final Song song) {
        final Dialog dialog = new Dialog(context, R.style.MStudioDialog);
        dialog.setContentView(R.layout.ringtone_action);

        LinearLayout b1 = (LinearLayout) dialog.findViewById(R.id.RintoneLayout);
        LinearLayout b2 = (LinearLayout) dialog.findViewById(R.id.AlarmToneLayout);
        LinearLayout b3 = (LinearLayout) dialog.findViewById(R.id.NotificationLayout);

        b1.setOnClickListener(view -> {
            dialog.dismiss();
            ImageUtils.setRingtone(context, song.path, RingtoneManager.TYPE_RINGTONE);
        });

        b2.setOnClickListener(view -> {
            ImageUtils.setRingtone(context, song.path, RingtoneManager.TYPE_ALARM);
            dialog.dismiss();
        });

        b3.setOnClickListener(view -> {
            ImageUtils.setRingtone(context, song.path, RingtoneManager.TYPE_NOTIFICATION);
            dialog.dismiss();
        });

        dialog.show();

    }

    /**
     * Flips the song's entry in selectedMap, calls notifyDataSetChanged(), then reports the new state to
     * listener, which must be a SongSelectorMerger. Any failure, such as a missing map entry or
     * another listener type, is only printed.
     */
    public void toggleSelection(int pos, View view) {
        try {
            // Example: an entry false for id 7 becomes true, the row turns to the accent colour,
            // and the listener gets the song, true and pos.
            boolean toggled = !selectedMap.get(songs.get(pos).id);
            selectedMap.put(songs.get(pos).id, toggled);
            // Redrawing every row also rebinds the click listeners with current positions.
            notifyDataSetChanged();

            ((SongSelectorMerger) listener).onSongSelectionChanged(songs.get(pos), toggled, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * container carries the selection background colour.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout container;
        public TextView titleView, subtitleView;
        public ImageView artView, menuView;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.SongTitleTextView);
            subtitleView = itemView.findViewById(R.id.SongSubTitleTextView);
            artView = itemView.findViewById(R.id.SongArtImageView);
            menuView = itemView.findViewById(R.id.PopupMenu);
            container = itemView.findViewById(R.id.RelativeSongItem);
        }
    }
}
