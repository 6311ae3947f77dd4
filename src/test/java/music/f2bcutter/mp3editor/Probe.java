package music.f2bcutter.mp3editor;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What Debian's ffprobe/ffmpeg read from a file, for the tests' checks. */
public final class Probe {

    /** One entry of the first audio stream or the format, e.g. "format=duration", "stream=codec_name". */
    public static String entry(File file, String entry) {
        return run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", entry,
                "-of", "default=nw=1:nk=1", file.getPath()).trim();
    }

    public static double seconds(File file) {
        return Double.parseDouble(entry(file, "format=duration"));
    }

    /** ffmpeg volumedetect over [from, to] seconds of the file's audio: {mean, max} in dB (-91 is silence). */
    public static double[] volume(File file, double from, double to) {
        String log = run("ffmpeg", "-ss", "" + from, "-to", "" + to, "-i", file.getPath(), "-vn", "-af", "volumedetect", "-f", "null", "-");
        return new double[]{number(log, "mean_volume: (-?[0-9.]+) dB"), number(log, "max_volume: (-?[0-9.]+) dB")};
    }

    /** The tone's frequency over one second from the given second, from its zero-crossing rate. */
    public static double hz(File file, double from) {
        int rate = Integer.parseInt(entry(file, "stream=sample_rate"));
        String stats = run("ffmpeg", "-ss", "" + from, "-t", "1", "-i", file.getPath(),
                "-af", "astats=measure_overall=none:measure_perchannel=Zero_crossings_rate", "-f", "null", "-");
        return number(stats, "Zero crossings rate: ([0-9.]+)") * rate / 2;
    }

    private static double number(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) throw new AssertionError("no " + regex + " in " + text);
        return Double.parseDouble(m.group(1));
    }

    /** Runs a program with no input and gives its output (errors included). */
    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            String out = new String(process.getInputStream().readAllBytes());
            process.waitFor();
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
