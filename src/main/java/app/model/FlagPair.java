/*
 * Immutable pair of a string key and an on/off flag.
 */
package app.model;

public class FlagPair {

    public final String key;
    public final boolean enabled;

    public FlagPair(String key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
    }
}
