/*
 * Listener notified of playlist changes, playback changes and rename requests.
 */
package app.callback;

public interface MenuListener {
    void onPlaylistsChanged();

    void onPlaybackChanged();

    void onRename();
}
