/*
 * Immutable, serializable record of a track: its id, title, artist name and artist id, a song
 * count and a year. Every field is set in a constructor and cannot change afterwards. The
 * no-argument constructor builds an unset placeholder.
 */
package app.model;

import java.io.Serializable;

public class TrackRecord implements Serializable {

    public final long id;
    public final String title;
    public final String artistName;
    public final long artistId;
    public final int songCount;
    public final int year;

    /**
     * Placeholder instance: -1 marks id, artistId, songCount and year as unset, and both strings are empty.
     */
    public TrackRecord() {
        this.id = -1L;
        this.title = "";
        this.artistName = "";
        this.artistId = -1L;
        this.songCount = -1;
        this.year = -1;
    }

    public TrackRecord(long id, String title, String artistName, long artistId, int songCount, int year) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.artistId = artistId;
        this.songCount = songCount;
        this.year = year;
    }
}
