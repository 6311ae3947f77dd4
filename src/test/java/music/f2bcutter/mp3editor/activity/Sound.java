package music.f2bcutter.mp3editor.activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Measures a file written by a test with Debian's ffprobe/ffmpeg. */
class Sound {

    static double seconds(String path) throws Exception {
        return Double.parseDouble(number(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path), "([0-9.]+)"));
    }

    /** The audio stream's bit rate in bits per second. */
    static int bitrate(String path) throws Exception {
        return Integer.parseInt(number(run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", "stream=bit_rate", "-of", "csv=p=0", path), "([0-9]+)"));
    }

    /** Mean volume in dB (ffmpeg volumedetect). */
    static double meanVolume(String path) throws Exception {
        return Double.parseDouble(number(run("ffmpeg", "-hide_banner", "-nostats", "-i", path, "-af", "volumedetect", "-f", "null", "-"), "mean_volume: (-?[0-9.]+) dB"));
    }

    /** The tone's frequency over one second from the given second, from its zero-crossing rate. */
    static double hz(String path, double from) throws Exception {
        int rate = Integer.parseInt(number(run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", "stream=sample_rate", "-of", "csv=p=0", path), "([0-9]+)"));
        String stats = run("ffmpeg", "-hide_banner", "-nostats", "-ss", "" + from, "-t", "1", "-i", path,
                "-af", "astats=measure_overall=none:measure_perchannel=Zero_crossings_rate", "-f", "null", "-");
        return Double.parseDouble(number(stats, "Zero crossings rate: ([0-9.]+)")) * rate / 2;
    }

    private static String number(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) throw new AssertionError("no " + regex + " in " + text);
        return m.group(1);
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        process.waitFor();
        return out.toString();
    }
}
