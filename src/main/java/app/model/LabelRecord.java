/*
 * Immutable, serializable text label with an index and a weight.
 */
package app.model;

import java.io.Serializable;

public class LabelRecord implements Serializable {

    public final String text;
    public final int index;
    public final int weight;

    /**
     * The default label has empty text, index -1 and weight 0.
     */
    public LabelRecord() {
        this.text = "";
        this.index = -1;
        this.weight = 0;
    }

    public LabelRecord(String text, int index, int weight) {
        this.text = text;
        this.index = index;
        this.weight = weight;
    }
}
