package app.model;

import java.io.Serializable;

public class TrackRecord implements Serializable {

    public final long id;
    public final String title;
    public final String path;
    public final int trackNumber;

    /**
     * Placeholder instance: -1 marks id and trackNumber as unset, and both strings are empty.
     */
    public TrackRecord() {
        this.id = -1L;
        this.title = "";
        this.path = "";
        this.trackNumber = -1;
    }

    /**
     * durationMs and position are accepted here but never stored.
     */
    public TrackRecord(long id, String title, String path, long durationMs, int trackNumber, int position) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.trackNumber = trackNumber;
    }
}
