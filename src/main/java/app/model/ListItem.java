package app.model;

/**
 * One video of the media store, as the video lists show it.
 */
public class ListItem {
    public String path;
    public String title;
    /** Milliseconds; an int, as the video-to-audio screen reads it back with getInt. */
    public int duration;
    /** Bytes, as the media store gives them in text; the list parses it as an int. */
    public String size;
}
