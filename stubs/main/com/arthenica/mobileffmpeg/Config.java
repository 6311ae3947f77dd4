// Stand-in for mobile-ffmpeg 4.4's com.arthenica.mobileffmpeg.Config: the return codes and the
// log callback that FFmpeg hands each line of Debian's ffmpeg output to.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static volatile LogCallback logCallback;

    /** Replaces the callback that receives every output line; null turns it off. */
    public static void enableLogCallback(LogCallback newLogCallback) {
        logCallback = newLogCallback;
    }
}
