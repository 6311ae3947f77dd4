/*
 * Callback reporting which song was selected and its position.
 */
package app.callback;

import music.f2bcutter.mp3editor.models.Song;

public interface SongCallback {
    void onSongSelected(Song song, int index);
}
