package app.playlist;

/**
 * A playlist of the media store as the playlist picker hands it on: its id and its name.
 */
public class Playlist {
    public final long id;
    public final String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
