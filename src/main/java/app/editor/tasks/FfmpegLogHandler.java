package app.editor.tasks;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

/**
 * Discards every log message. AudioOmitterTask installs it with Config.enableLogCallback.
 */
public class FfmpegLogHandler implements LogCallback {

    public FfmpegLogHandler(AudioOmitterTask context) {
    }

    @Override
    public void apply(LogMessage logMessage) {
    }
}
