/*
 * Test support for the host media stand-in (HostMedia.java): short sample media made by Debian's
 * ffmpeg under Robolectric's external storage dir, then indexed by the media scanner.
 */
package com.android.providers.media;

import android.media.MediaScannerConnection;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class SampleMedia {

    /**
     * A sine tone of hz for seconds, tagged title/artist/album and any further "key=value" tags
     * (e.g. "genre=Ambient"); name is relative to external storage.
     */
    public static File tone(String name, int hz, int seconds, String title, String artist, String album, String... tags) {
        String[] options = {"-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds,
                "-metadata", "title=" + title, "-metadata", "artist=" + artist, "-metadata", "album=" + album};
        for (String tag : tags) {
            options = java.util.Arrays.copyOf(options, options.length + 2);
            options[options.length - 2] = "-metadata";
            options[options.length - 1] = tag;
        }
        return make(name, options);
    }

    /** A small test-pattern video with a tone, tagged title. */
    public static File video(String name, int seconds, String title) {
        return make(name, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-pix_fmt", "yuv420p",
                "-metadata", "title=" + title);
    }

    private static File make(String name, String... options) {
        File out = new File(Environment.getExternalStorageDirectory(), name);
        out.getParentFile().mkdirs();
        String[] command = new String[options.length + 5];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-v";
        command[3] = "error";
        System.arraycopy(options, 0, command, 4, options.length);
        command[command.length - 1] = out.getPath();
        if (HostMedia.run(command) == null) {
            throw new IllegalStateException("ffmpeg could not write " + out);
        }
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{out.getPath()}, null, null);
        return out;
    }
}
