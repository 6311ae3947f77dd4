package app.media.util;

/**
 * What the MP3 seek test shares between its thread and the player's completion callback.
 */
public class SeekTestState {
    /**
     * One silent MP3 frame: MPEG-1 layer III, 44.1 kHz, 32 kbit/s, mono, no CRC, so 104 bytes.
     * Its side info is all zero (no coded bits), which decodes as 1152 samples of silence.
     */
    public static byte[] silenceBytes;

    static {
        silenceBytes = new byte[104];
        silenceBytes[0] = (byte) 0xFF;
        silenceBytes[1] = (byte) 0xFB; // sync, MPEG-1, layer III, no CRC
        silenceBytes[2] = (byte) 0x10; // 32 kbit/s, 44.1 kHz, no padding
        silenceBytes[3] = (byte) 0xC0; // mono
    }

    /** When the test's playback was seen to start, and when it completed (0: not yet). */
    public static volatile long startTime;
    public static volatile long endTime;
}
