// Stand-in for mobile-ffmpeg 4.4's com.arthenica.mobileffmpeg.LogCallback.
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
