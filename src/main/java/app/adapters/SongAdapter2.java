/*
 * Lists audio tracks in a fast-scroll RecyclerView and runs each per-track action from a row tap
 * or a popup menu: playback and queueing through AppConfig, playlist and options dialogs, album
 * and artist pages, sharing, renaming, deleting and setting a ringtone. The integer source type
 * given at construction decides which menu entries show and what Play does. A row tap either hands
 * the song to the optional SongCallback or plays the whole list from that row. Delete and rename
 * report back through the optional ActionCallback, and rename also rewrites the file's title tag
 * on a background task.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import org.jaudiotagger.tag.FieldKey;

import app.playback.ipc.AppConfig;
import app.model.ItemRecord;
import app.model.Playlist;
import app.model.TrackRecord;
import app.callback.ActionCallback;
import app.callback.SongCallback;
import app.media.util.AppPreferences;
import app.media.util.MediaGroup;
import app.media.util.MediaUtils;
import app.tagging.TagWriterTask;
import app.ui.library.AddToPlaylistDialog;
import app.ui.library.SongOptionsDialog;
import common.util.ImageUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.AlbumDetailActivity;
import music.f2bcutter.mp3editor.activity.ArtistDetailActivity;
import music.f2bcutter.mp3editor.models.Song;

public class SongAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    static {
        Uri.parse("content://media/external/audio/albumart");
    }

    public final Context context;
    /**
     * Rows in display order; deleteSong removes entries from this list, so it must be mutable, as
     * the ArrayList taken by the constructor is.
     */
    public List<Song> songs;
    /**
     * When set, row taps go here instead of starting playback.
     */
    public SongCallback clickListener;
    /**
     * Codes 11, 22, 33, 44, 66, 77, 99, 101 and 2011 hide the queue menu entries and turn Play
     * into the song options dialog; MstudioApp.requestCode2022 makes deletes flag genre and
     * playlist data for refresh.
     */
    public final int sourceType;
    /**
     * Optional; notified after a delete and after a rename whose tag update threw.
     */
    public ActionCallback listener;
    /**
     * Id array last handed to playAll, rebuilt from the whole list on each play.
     */
    public long[] queue;

    public SongAdapter2(final Context context, final ArrayList<Song> songs, final int type) {
        this.context = context;
        this.songs = songs;
        this.sourceType = type;
    }

    @Override
    public String getSectionName(final int position) {
        if (songs == null || songs.size() == 0) {
            return "";
        }
        return Character.toString(songs.get(position).title.charAt(0));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_select_list_item, null);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        SongViewHolder songViewHolder = (SongViewHolder) holder;
        final Song song = songs.get(position);
        songViewHolder.titleView.setText(song.title);
        // Subtitle is the formatted duration, a " | " separator and the artist name.
        songViewHolder.subtitleView.setText("" + MediaUtils.formatDurationHms(Long.valueOf(song.duration)) + " | " + song.artistName);
        // Art is requested by the album's art URI; the empty-music drawable shows while loading
        // and when no art can be loaded.
        final DrawableRequestBuilder<String> requestBuilder = Glide
                .with(context)
                .load(ImageUtils.albumArtUri(song.albumId).toString());
        requestBuilder.placeholder(context.getResources().getDrawable(R.drawable.ic_empty_music2));
        requestBuilder.error(context.getResources().getDrawable(R.drawable.ic_empty_music2));
        requestBuilder.into(songViewHolder.artView);
        // The popup is built anew on each menu-button tap and keeps this bind's song and position
        // for its actions.
        songViewHolder.menuButton.setOnClickListener(view -> {
            final PopupMenu menu = new PopupMenu(context, view);
            menu.setOnMenuItemClickListener(item -> onMenuItemClick(song, position, item));
            menu.inflate(R.menu.popup_song);
            for (int i = 0; i < menu.getMenu().size(); i++) {
                ImageUtils.styleMenuItem(menu.getMenu().getItem(i), context);
            }
            menu.show();
            // Queue actions are hidden for these source types
            switch (sourceType) {
                case 11:
                case 22:
                case 33:
                case 66:
                case 77:
                case 101:
                case 99:
                case 44:
                case 2011:
                    menu.getMenu().findItem(R.id.popup_song_play_next).setVisible(false);
                    menu.getMenu().findItem(R.id.popup_song_addto_queue).setVisible(false);
                    break;
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Handles one popup choice for the song at index. Every branch returns false, and each queue
     * call passes -1 and MediaGroup.NA.
     */
    public boolean onMenuItemClick(final Song song, final int index, final MenuItem item) {
        final MediaGroup format = MediaGroup.NA;
        switch (item.getItemId()) {
            case R.id.popup_song_play:
                // For the listed source types Play opens the song options dialog instead of
                // playing; the context must be a FragmentActivity, and a failure to show the
                // dialog is only logged.
                switch (sourceType) {
                    case 11:
                    case 22:
                    case 33:
                    case 66:
                    case 77:
                    case 101:
                    case 99:
                    case 44:
                    case 2011:
                        try {
                            SongOptionsDialog songOptionsDialog = new SongOptionsDialog().withSong(song);
                            songOptionsDialog.show(((FragmentActivity) context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
                        } catch (final Exception e) {
                            Log.e("LOG_TAG", "exception", e);
                        }
                        break;
                    default:
                        // Plays the whole list in display order starting at index; e.g. ids {5, 9,
                        // 2} with index 1 start playback at id 9.
                        queue = getSongIds();
                        AppConfig.playAll(context, queue, index, -1, format, false);
                        break;
                }
                break;
            // Play next and Add to queue both send a one-element id array holding only this song.
            case R.id.popup_song_play_next: {
                final long[] list = {
                        songs
                                .get(index).id};
                AppConfig.playNext(context, list, -1, format);
                break;
            }
            case R.id.popup_song_addto_playlist:
                // The dialog receives a new Playlist holding only this song; the context must be
                // an AppCompatActivity, otherwise the cast fails and the exception is only
                // printed.
                try {
                    ArrayList playlistSongs = new ArrayList<>();
                    playlistSongs.add(songs.get(index));
                    Playlist playlist = new Playlist();
                    playlist.songs = playlistSongs;
                    new AddToPlaylistDialog().withPlaylist(playlist).show(((AppCompatActivity) context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(" Exception :" + e.getMessage());
                }
                break;
            case R.id.popup_song_goto_album:
                // The album page opens only when the lookup returns an id other than -1; the
                // artist branch below follows the same rule.
                TrackRecord album = ImageUtils.getAlbum(
                        context, songs.get(index).albumId);
                if (album.id != -1L) {
                    context.startActivity(new Intent(
                            context,
                            AlbumDetailActivity.class)
                            .putExtra("_album_model", album));
                }
                break;
            case R.id.popup_song_goto_artist:
                ItemRecord artist = ImageUtils.getArtist(
                        context, songs.get(index).artistId);
                if (artist.id != -1L) {
                    context.startActivity(new Intent(
                            context,
                            ArtistDetailActivity.class)
                            .putExtra("_artist_model", artist));
                }
                break;
            case R.id.popup_song_share:
                ImageUtils.shareTrack(context, songs.get(index).id);
                break;
            case R.id.popup_song_rename:
                showRenameDialog(song);
                break;
            case R.id.popup_song_addto_queue:
                final long[] list = {
                        songs
                                .get(index).id};
                AppConfig.addToQueue(context, list, -1, format);
                break;
            case R.id.popup_song_delete: {
                // Delete asks for confirmation first: a touch outside cannot cancel, No only
                // dismisses, and Yes runs deleteSong with the same index.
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
                        .getString(R.string.delete_song_confirm));
                DialogMessageTextView.setText(context
                        .getResources()
                        .getString(R.string.are_you_sure_delete) + " " + songs
                        .get(index).title + " ?");
                NoTextview.setOnClickListener(v -> dialog.dismiss());
                YesTextview
                        .setOnClickListener(v -> deleteSong(dialog, index, v));
                dialog.show();
                break;
            }
            case R.id.popup_song_set_as: {
                // From API 23 on, setting a ringtone needs the write-settings grant. Without it
                // the user is sent to this app's system settings page and the ringtone dialog is
                // not shown, so the action has to be chosen again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(context)) {
                        showRingtoneDialog(context, songs.get(index));
                    } else {
                        try {
                            final Intent intent = new Intent(
                                    "android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:" + context
                                    .getApplicationContext()
                                    .getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showRingtoneDialog(context, songs.get(index));
                }
                break;
            }
        }
        return false;
    }

    /**
     * Reuses the playlist-name dialog layout for renaming. The field is prefilled with the current
     * title. An empty entry shows an error and keeps the dialog open. A non-empty one renames the
     * song by id and then writes the new title tag to its file.
     */
    public final void showRenameDialog(final Song song) {
        final Dialog dialog = new Dialog(
                context, R.style.MStudioDialog);
        dialog.setContentView(R.layout.add_playlist_dialog);
        final TextView DialogTitleTextview = dialog
                .findViewById(R.id.DialogTitleTextview);
        DialogTitleTextview.setText(context
                .getResources()
                .getString(R.string.rename_song));
        final EditText EnterPlaylistNameEditText = dialog
                .findViewById(R.id.EnterPlaylistNameEditText);
        final TextView ErrorMessageTextView = dialog
                .findViewById(R.id.ErrorMessageTextView);
        final TextView CancelTextview = dialog
                .findViewById(R.id.CancelTextview);
        final TextView CreatePlaylistTextview = dialog
                .findViewById(R.id.CreatePlaylistTextview);
        EnterPlaylistNameEditText.setText("" + song.title);
        EnterPlaylistNameEditText.setHint(context
                .getResources()
                .getString(R.string.rename_song_hint));
        CreatePlaylistTextview.setText(context
                .getResources()
                .getString(R.string.rename));
        CancelTextview.setOnClickListener(v -> dialog.dismiss());
        CreatePlaylistTextview.setOnClickListener(v -> {
            final String pName = EnterPlaylistNameEditText
                    .getText()
                    .toString();
            if (!TextUtils.isEmpty(pName)) {
                try {
                    AppConfig.renameSong(
                            context, pName,
                            song.id);
                    updateSongTitle(
                            pName,
                            song.path);
                } catch (Exception e) {
                    AppConfig.renameSong(
                            context, pName,
                            song.id);
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
                // Reached after either path above completes.
                dialog.dismiss();
            } else {
                ErrorMessageTextView.setText(" * " + context
                        .getResources()
                        .getString(R.string.invalid_name));
            }
        });
        dialog.show();
    }

    /**
     * Writes only the TITLE tag, and only to the one file at path. The completion callback casts
     * context to AppCompatActivity to post onto the UI thread, so the adapter must be created with such a
     * context.
     */
    public final void updateSongTitle(String name, String path) {
        EnumMap enumMap = new EnumMap(FieldKey.class);
        enumMap.put(FieldKey.TITLE, name);
        ArrayList<String> dataSourse = new ArrayList<>();
        dataSourse.add(path);
        // The completion callback ignores the path and URI it receives and posts a
        // NotifyCompleteRunnable built from this adapter onto the UI thread.
        new TagWriterTask(context).execute(new TagWriterTask.Request(dataSourse, enumMap, (path2, uri) -> ((AppCompatActivity) context).runOnUiThread(new NotifyCompleteRunnable(SongAdapter2.this))));
    }

    /**
     * Offers ringtone, alarm and notification. Each choice closes the dialog and passes the song's
     * file path with the matching RingtoneManager type to ImageUtils.setRingtone. The context
     * parameter is used here, not the adapter field.
     */
    public final void showRingtoneDialog(final Context context, final Song song) {
        final Dialog dialog = new Dialog(
                context, R.style.MStudioDialog);
        dialog.setContentView(R.layout.ringtone_action);
        final LinearLayout RintoneLayout = dialog
                .findViewById(R.id.RintoneLayout);
        final LinearLayout AlarmToneLayout = dialog
                .findViewById(R.id.AlarmToneLayout);
        final LinearLayout NotificationLayout = dialog
                .findViewById(R.id.NotificationLayout);
        RintoneLayout.setOnClickListener(view -> {
            dialog.dismiss();
            ImageUtils.setRingtone(
                    context,
                    song.path, RingtoneManager.TYPE_RINGTONE);
        });
        AlarmToneLayout.setOnClickListener(view -> {
            ImageUtils.setRingtone(
                    context,
                    song.path, RingtoneManager.TYPE_ALARM);
            dialog.dismiss();
        });
        NotificationLayout.setOnClickListener(view -> {
            ImageUtils.setRingtone(
                    context,
                    song.path, RingtoneManager.TYPE_NOTIFICATION);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Deletes the track from storage by id, then removes it from the list at the same index so the
     * two stay aligned. notifyDataSetChanged redraws every row because later positions shift down
     * by one; e.g. after deleting index 2 of 5, the old index 3 becomes index 2.
     */
    public void deleteSong(final Dialog dialog, final int index, final View view) {
        dialog.dismiss();
        final long[] list = {
                songs
                        .get(index).id};
        ImageUtils.deleteTracks(
                context, list);
        songs.remove(index);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onComplete();
        }
        // Deletes made from the screen using MstudioApp.requestCode2022 also mark genre and
        // playlist data for refresh in AppPreferences.
        if (sourceType == MstudioApp.requestCode2022) {
            AppPreferences.getInstance(context).setGenreRefresh(true);
            AppPreferences.getInstance(context).setPlaylistRefresh(true);
        }
    }

    /**
     * Builds the play queue with one id per row in display order; an empty list gives an empty
     * array.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        public ImageView menuButton;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView artView;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.SongTitleTextView);
            subtitleView = itemView.findViewById(R.id.SongSubTitleTextView);
            artView = itemView.findViewById(R.id.SongArtImageView);
            menuButton = itemView.findViewById(R.id.PopupMenu);
            // With a SongCallback set, the song and its current adapter position go to the
            // callback and any exception is printed; otherwise the whole list plays from this row.
            itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    try {
                        clickListener.onSongSelected(songs.get(getAdapterPosition()), getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Playback is posted with a 1 ms delay on a Handler bound to the current
                    // thread's Looper, and the position is read when the runnable runs.
                    new Handler().postDelayed(() -> {
                        queue = getSongIds();
                        AppConfig.playAll(
                                context,
                                queue, getAdapterPosition(), -1,
                                MediaGroup.NA, false);
                    }, 1);
                }
            });
        }
    }
}
