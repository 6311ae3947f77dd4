package app.model;

import java.io.Serializable;

public class SongRef implements Serializable {

    public final long id;
    public final String name;

    public SongRef() {
        this.id = -1L;
        this.name = "";
    }

    /**
     * The third argument is ignored; only id and name are kept.
     */
    public SongRef(long id, String name, int unused) {
        this.id = id;
        this.name = name;
    }
}
