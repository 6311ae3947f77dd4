package app.audio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An MP3 (MPEG audio layer III) file seen as a list of frames. Reading only walks the frame
 * headers: it keeps where each frame lies and a gain per frame (the largest global_gain of the
 * frame's side info) for drawing the waveform. Writing copies a range of frames unchanged.
 */
public class SoundFile {

    /**
     * Told how far reading has come, as a fraction from 0 to 1. Returning false stops the reading;
     * create then returns the frames read so far.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    // Bit rates in kbit/s by bitrate index, for MPEG-1 and for MPEG-2/2.5 layer III.
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    // Sample rates in Hz by sample rate index, for MPEG-1; MPEG-2 halves and MPEG-2.5 quarters them.
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    private File inputFile;
    private int numFrames;
    private int[] frameOffsets;
    private int[] frameLengths;
    private int[] frameGains;
    private int sampleRate;
    private int samplesPerFrame;

    /**
     * Returns null when the name does not end in ".mp3". A missing file throws
     * FileNotFoundException, a failed read IOException.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        if (!path.toLowerCase().endsWith(".mp3")) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        soundFile.readFile(new File(path), listener);
        return soundFile;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * The length in bytes of the frame whose header starts at pos, or 0 when no layer III frame
     * header is there. Free-format frames (bitrate index 0) are not handled.
     */
    private static int frameLength(byte[] b, int pos) {
        int b1 = b[pos + 1] & 0xFF;
        int b2 = b[pos + 2] & 0xFF;
        int version = (b1 >> 3) & 3; // 0 MPEG-2.5, 1 reserved, 2 MPEG-2, 3 MPEG-1
        int layer = (b1 >> 1) & 3; // 1 means layer III
        int bitrateIndex = b2 >> 4;
        int rateIndex = (b2 >> 2) & 3;
        if ((b[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || layer != 1
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int padding = (b2 >> 1) & 1;
        if (version == 3) {
            return 144000 * BITRATES_V1[bitrateIndex] / sampleRate(b1, b2) + padding;
        }
        return 72000 * BITRATES_V2[bitrateIndex] / sampleRate(b1, b2) + padding;
    }

    private static int sampleRate(int b1, int b2) {
        int version = (b1 >> 3) & 3;
        int rate = SAMPLE_RATES_V1[(b2 >> 2) & 3];
        return version == 3 ? rate : version == 2 ? rate / 2 : rate / 4;
    }

    /** Side info bytes of a layer III frame: 17/32 for MPEG-1 mono/stereo, 9/17 for MPEG-2/2.5. */
    private static int sideInfoLength(int b1, int b3) {
        boolean mono = (b3 >> 6) == 3;
        if (((b1 >> 3) & 3) == 3) {
            return mono ? 17 : 32;
        }
        return mono ? 9 : 17;
    }

    private static int readBits(byte[] b, int bytePos, int bitPos, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int bit = bitPos + i;
            value = (value << 1) | ((b[bytePos + bit / 8] >> (7 - bit % 8)) & 1);
        }
        return value;
    }

    /**
     * The largest global_gain over the frame's coded granules and channels. Each granule/channel block
     * of the side info is 59 bits (MPEG-1) or 63 bits (MPEG-2/2.5), with global_gain 21 bits in.
     */
    private static int frameGain(byte[] b, int pos) {
        int b1 = b[pos + 1] & 0xFF;
        int b3 = b[pos + 3] & 0xFF;
        int side = pos + ((b1 & 1) == 0 ? 6 : 4); // a CRC follows the header when the bit is 0
        int channels = (b3 >> 6) == 3 ? 1 : 2;
        boolean mpeg1 = ((b1 >> 3) & 3) == 3;
        int granules = mpeg1 ? 2 : 1;
        int first = mpeg1 ? 9 + (channels == 1 ? 5 : 3) + 4 * channels : 8 + channels;
        int blockBits = mpeg1 ? 59 : 63;
        int gain = 0;
        for (int i = 0; i < granules * channels; i++) {
            // A block with no coded bits (part2_3_length 0) is silent whatever its gain says.
            if (readBits(b, side, first + i * blockBits, 12) != 0) {
                gain = Math.max(gain, readBits(b, side, first + i * blockBits + 21, 8));
            }
        }
        return gain;
    }

    /** Whether the frame at pos is a Xing/Info or VBRI header frame, which holds no audio. */
    private static boolean isInfoFrame(byte[] b, int pos, int length) {
        int tag = pos + 4 + sideInfoLength(b[pos + 1] & 0xFF, b[pos + 3] & 0xFF);
        if (tag + 4 <= pos + length) {
            String s = new String(b, tag, 4, StandardCharsets.ISO_8859_1);
            if (s.equals("Xing") || s.equals("Info")) {
                return true;
            }
        }
        return length >= 40
                && new String(b, pos + 36, 4, StandardCharsets.ISO_8859_1).equals("VBRI");
    }

    private void readFile(File file, ProgressListener listener) throws IOException {
        inputFile = file;
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new IOException("Unexpected end of " + file);
                }
                read += n;
            }
        } finally {
            in.close();
        }

        int pos = 0;
        // ID3v2 tags: "ID3", version (2 bytes), flags, size as four 7-bit bytes; a footer adds 10.
        while (pos + 10 <= data.length && data[pos] == 'I' && data[pos + 1] == 'D' && data[pos + 2] == '3') {
            int size = ((data[pos + 6] & 0x7F) << 21) | ((data[pos + 7] & 0x7F) << 14)
                    | ((data[pos + 8] & 0x7F) << 7) | (data[pos + 9] & 0x7F);
            pos += 10 + size + ((data[pos + 5] & 0x10) != 0 ? 10 : 0);
        }

        int capacity = 1024;
        frameOffsets = new int[capacity];
        frameLengths = new int[capacity];
        frameGains = new int[capacity];
        numFrames = 0;
        while (pos + 4 <= data.length) {
            int length = frameLength(data, pos);
            int b1 = data[pos + 1] & 0xFF;
            int b2 = data[pos + 2] & 0xFF;
            // A header that is not followed by a whole frame, or that changes the sample rate, is
            // taken for stray bytes: the search for a frame goes on at the next byte.
            if (length == 0 || pos + length > data.length
                    || (numFrames > 0 && sampleRate(b1, b2) != sampleRate)) {
                pos++;
                continue;
            }
            if (isInfoFrame(data, pos, length)) {
                pos += length;
                continue;
            }
            if (numFrames == 0) {
                sampleRate = sampleRate(b1, b2);
                samplesPerFrame = ((b1 >> 3) & 3) == 3 ? 1152 : 576;
            }
            if (numFrames == capacity) {
                capacity *= 2;
                frameOffsets = Arrays.copyOf(frameOffsets, capacity);
                frameLengths = Arrays.copyOf(frameLengths, capacity);
                frameGains = Arrays.copyOf(frameGains, capacity);
            }
            frameOffsets[numFrames] = pos;
            frameLengths[numFrames] = length;
            frameGains[numFrames] = frameGain(data, pos);
            numFrames++;
            pos += length;

            if (listener != null && numFrames % 100 == 0
                    && !listener.reportProgress((double) pos / data.length)) {
                break;
            }
        }
        frameOffsets = Arrays.copyOf(frameOffsets, numFrames);
        frameLengths = Arrays.copyOf(frameLengths, numFrames);
        frameGains = Arrays.copyOf(frameGains, numFrames);
    }

    /**
     * Writes numFrames frames from startFrame (cut to the frames there are) as an MP3 file. A
     * Xing header frame in front tells players the frame count, so the length is known even
     * when the bit rate varies.
     */
    public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
        int start = Math.max(0, startFrame);
        int end = Math.min(this.numFrames, startFrame + numFrames);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
        RandomAccessFile in = new RandomAccessFile(inputFile, "r");
        try {
            if (end <= start) {
                return;
            }
            int totalBytes = 0;
            for (int i = start; i < end; i++) {
                totalBytes += frameLengths[i];
            }
            byte[] header = new byte[4];
            in.seek(frameOffsets[start]);
            in.readFully(header);
            byte[] xing = xingFrame(header, end - start, totalBytes);
            out.write(xing);

            byte[] buffer = new byte[4096];
            for (int i = start; i < end; i++) {
                in.seek(frameOffsets[i]);
                in.readFully(buffer, 0, frameLengths[i]);
                out.write(buffer, 0, frameLengths[i]);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * A frame of the same MPEG version, sample rate and channel mode as header, with no CRC and
     * zeroed side info (so it decodes as silence), holding "Xing", the flags for frame and byte
     * counts, the frame count and the byte count. Its bit rate is the lowest that gives room.
     */
    private static byte[] xingFrame(byte[] header, int frames, int audioBytes) {
        byte[] b = new byte[4];
        b[0] = (byte) 0xFF;
        b[1] = (byte) (header[1] | 1);
        b[3] = header[3];
        int tag = 4 + sideInfoLength(b[1] & 0xFF, b[3] & 0xFF);
        int length = 0;
        for (int index = 1; index < 15 && length < tag + 16; index++) {
            b[2] = (byte) ((index << 4) | (header[2] & 0x0C));
            length = frameLength(b, 0);
        }
        byte[] frame = new byte[length];
        System.arraycopy(b, 0, frame, 0, 4);
        frame[tag] = 'X';
        frame[tag + 1] = 'i';
        frame[tag + 2] = 'n';
        frame[tag + 3] = 'g';
        putInt(frame, tag + 4, 3);
        putInt(frame, tag + 8, frames);
        putInt(frame, tag + 12, audioBytes + length);
        return frame;
    }

    private static void putInt(byte[] b, int pos, int value) {
        b[pos] = (byte) (value >> 24);
        b[pos + 1] = (byte) (value >> 16);
        b[pos + 2] = (byte) (value >> 8);
        b[pos + 3] = (byte) value;
    }
}
