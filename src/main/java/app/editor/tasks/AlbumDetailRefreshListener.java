/*
 * Completion callback for an album song-loading task: when notified, it reloads the album's songs
 * through the activity that the task holds.
 */
package app.editor.tasks;

import app.callback.ActionCallback;

import music.f2bcutter.mp3editor.activity.AlbumDetailActivity;

public class AlbumDetailRefreshListener implements ActionCallback {
    public final AlbumDetailActivity.AlbumSongsLoadTask callbackOwner;

    public AlbumDetailRefreshListener(AlbumDetailActivity.AlbumSongsLoadTask callbackOwner) {
        this.callbackOwner = callbackOwner;
    }

    @Override
    public void onComplete() {
        AlbumDetailActivity.reloadSongs(callbackOwner.activity);
    }
}
