/*
 * Carries the media-store fields of one audio file as public, mutable fields. The Parcel
 * constructor and writeToParcel must handle the same nine values in the same order: three longs,
 * three strings, two ints, then the path string.
 */
package music.f2bcutter.mp3editor.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One audio file of the media store. Parcelable for the "songmodel" and "MixerList" extras,
 * Serializable because it travels inside a Playlist and in "selectedtrack" lists.
 * The no-argument song stands for "not found": id -1 and an empty path.
 */
public class Song implements Parcelable, Serializable {

    public long id;
    public long albumId;
    public long artistId;
    public String title;
    public String artistName;
    public String album;
    public int duration;
    public int trackNumber;
    public String path;

    /**
     * Duration and track number are also -1 here, and the strings are empty rather than null.
     */
    public Song() {
        this(-1, -1, -1, "", "", "", -1, -1, "");
    }

    public Song(long id, long albumId, long artistId, String title, String artistName, String album,
                int duration, int trackNumber, String path) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.album = album;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.path = path;
    }

    protected Song(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in parameter order and match
        // the order writeToParcel writes. A new field has to go into both places at the same
        // position.
        this(in.readLong(), in.readLong(), in.readLong(), in.readString(), in.readString(), in.readString(),
                in.readInt(), in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
        dest.writeString(title);
        dest.writeString(artistName);
        dest.writeString(album);
        dest.writeInt(duration);
        dest.writeInt(trackNumber);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    /**
     * Android's unparceling looks up a static field with exactly this name.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
