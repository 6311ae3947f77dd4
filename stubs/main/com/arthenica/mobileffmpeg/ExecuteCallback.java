// Stand-in for mobile-ffmpeg 4.4's com.arthenica.mobileffmpeg.ExecuteCallback: told the return
// code of an FFmpeg.executeAsync run, on the main thread.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
