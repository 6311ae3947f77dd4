package app.adapters;

import app.playback.ipc.AppConfig;
import app.media.util.MediaGroup;

/**
 * Plays the adapter's songs from the clicked position when no song
 * callback is set.
 */
public class SongHolderClickRunnable implements Runnable {

    public final SongAdapter.SongHolder holder;

    public SongHolderClickRunnable(SongAdapter.SongHolder host) {
        this.holder = host;
    }

    @Override
    public void run() {
        // The ids are rebuilt at click time so that playIds matches the current songs list. The
        // start index comes from the holder.
        this.holder.adapter.playIds =
                this.holder.adapter.getAllSongIds();
        AppConfig.playAll(this.holder.adapter.context,
                this.holder.adapter.playIds,
                this.holder.getAdapterPosition(), -1,
                MediaGroup.NA, false);
    }
}
