package app.model;

import java.io.Serializable;

public class SongRef implements Serializable {

    public final long id;
    public final String title;

    public SongRef() {
        this.id = -1L;
        this.title = "";
    }

    /**
     * The third argument is ignored; only id and title are kept.
     */
    public SongRef(long id, String title, int unused) {
        this.id = id;
        this.title = title;
    }
}
