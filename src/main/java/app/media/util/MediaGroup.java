/*
 * Grouping kinds with fixed integer codes. fromCode searches linearly, so fromCode(2) gives Album
 * and an unknown code such as 7 throws IllegalArgumentException.
 */
package app.media.util;

public enum MediaGroup
{
    NA(0),
    Artist(1),
    Album(2),
    Playlist(3);

    public final int code;

    private MediaGroup(int code)
    {
        this.code = code;
    }

    public static MediaGroup fromCode(int code)
    {
        for(MediaGroup g : values())
        {
            if(g.code == code)
                return g;
        }
        throw new IllegalArgumentException((new StringBuilder()).append("Unrecognized id: ").append(code).toString());
    }
}
