/*
 * Immutable, serializable record of an id, a name, and album and song counts.
 */
package app.model;

import java.io.Serializable;

public class ItemRecord implements Serializable {

    public final long id;
    public final String name;
    public final int songCount;
    public final int albumCount;

    /**
     * -1 marks id, songCount and albumCount as unset.
     */
    public ItemRecord() {
        this.id = -1L;
        this.name = "";
        this.songCount = -1;
        this.albumCount = -1;
    }

    /**
     * Arguments come in the order album count, then song count, which differs from the field
     * order.
     */
    public ItemRecord(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
        this.albumCount = albumCount;
    }
}
