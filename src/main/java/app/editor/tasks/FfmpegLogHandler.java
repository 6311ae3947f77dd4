package app.editor.tasks;

import d.c.a.h_2;
import d.c.a.i;

/**
 * Discards every log message. AudioOmitterTask installs it into Config.a.
 */
public class FfmpegLogHandler implements h_2 {

    public FfmpegLogHandler(AudioOmitterTask context) {
    }

    @Override
    public void a(i logMessage) {
    }
}
