package music.f2bcutter.mp3editor.activity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What Debian's ffprobe/ffmpeg read from a file, for the tests' checks. */
final class Probe {

    /** One entry, e.g. "format=duration" or "stream=codec_name". */
    static String entry(File file, String entry) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1", file.getPath()).trim();
    }

    static double seconds(File file) throws Exception {
        return Double.parseDouble(entry(file, "format=duration"));
    }

    /** Mean volume in dB of the 0.2 s from the given second (-91 is silence). */
    static double volume(File file, double from) throws Exception {
        String log = run("ffmpeg", "-ss", String.valueOf(from), "-t", "0.2", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        Matcher mean = Pattern.compile("mean_volume: (\\S+) dB").matcher(log);
        return mean.find() ? Double.parseDouble(mean.group(1)) : Double.NaN;
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }
}
