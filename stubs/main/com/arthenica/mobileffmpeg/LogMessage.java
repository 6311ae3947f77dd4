// Stand-in for mobile-ffmpeg 4.4's com.arthenica.mobileffmpeg.LogMessage: one line of ffmpeg's
// output.
package com.arthenica.mobileffmpeg;

public class LogMessage {
    private final String text;

    LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
