package music.f2bcutter.mp3editor;

import com.android.providers.media.SampleMedia;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README start: runs the app from its launcher under Robolectric, as a new user would, with a
 * folder of sample media made by ffmpeg. Each step of -Dsteps (separated by ";") is done in turn
 * (see Driver: "Text or id" clicks, "type:id=text", "pick:id=n", "back", "wait:s"). Permission
 * requests are allowed. The screen's texts and buttons are printed and a picture saved to
 * target/start.png (or -Dshot). The app's output folder (Fmusic) is copied to target/start-files,
 * as Robolectric deletes external storage when the run ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        SampleMedia.tone("Music/Morning Tone.mp3", 440, 8, "Morning Tone", "Sine Band", "First Album");
        SampleMedia.tone("Music/Evening Tone.mp3", 660, 6, "Evening Tone", "Sine Band", "First Album");
        SampleMedia.tone("Music/Low Hum.mp3", 220, 10, "Low Hum", "Square Trio", "Second Album");
        SampleMedia.tone("Music/High Beep.mp3", 880, 5, "High Beep", "Square Trio", "Second Album");
        SampleMedia.video("Movies/Test Clip.mp4", 6, "Test Clip");
        System.out.println("media folder: " + android.os.Environment.getExternalStorageDirectory());
        Driver driver = new Driver().start(null);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("> " + step.trim());
            driver.steps(step.trim());
        }
        driver.show();
        Path from = new File(android.os.Environment.getExternalStorageDirectory(), "Fmusic").toPath();
        Path to = new File("target/start-files").getAbsoluteFile().toPath();
        if (Files.isDirectory(to)) {
            try (Stream<Path> old = Files.walk(to)) {
                old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        if (Files.isDirectory(from)) {
            try (Stream<Path> files = Files.walk(from)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path target = to.resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(target);
                    else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        System.out.println("app's files: " + to);
    }
}
