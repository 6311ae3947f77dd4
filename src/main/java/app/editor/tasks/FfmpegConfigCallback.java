/*
 * Log callback that drops every ffmpeg log message. The task passed to the constructor is not
 * kept.
 */
package app.editor.tasks;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

/**
 * Ignores ffmpeg log messages.
 */
public class FfmpegConfigCallback implements LogCallback {

    public FfmpegConfigCallback(FfmpegCutTask task) {
    }

    @Override
    public void apply(LogMessage log) {
    }
}
