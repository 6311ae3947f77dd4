package app.model;

import java.io.Serializable;

public class ItemRecord implements Serializable {

    public final long id;
    public final String name;
    public final int count;
    public final int position;

    /**
     * -1 marks id, count and position as unset.
     */
    public ItemRecord() {
        this.id = -1L;
        this.name = "";
        this.count = -1;
        this.position = -1;
    }

    /**
     * Parameters take position before count, the reverse of the field order.
     */
    public ItemRecord(long id, String name, int position, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.position = position;
    }
}
