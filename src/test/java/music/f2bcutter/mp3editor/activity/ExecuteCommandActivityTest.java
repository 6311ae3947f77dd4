/*
 * Starts ExecuteCommandActivity on a slow ffmpeg job and cancels it while output is still being
 * written. The job generates a 30 s tone at real-time speed into the trimmed-songs folder, so the
 * output file appears and progress moves before the cancel. Back followed by Yes must finish the
 * screen and leave no output file.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.media.util.MediaUtils;
import app.model.Playlist;
import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.commands.Command;

@RunWith(RobolectricTestRunner.class)
public class ExecuteCommandActivityTest {

    @Test
    public void cancellingShowsNoPartialOutput() throws Exception {
        File out = new File(MediaUtils.trimmedSongDir, "Slow Cut.mp3");
        out.getParentFile().mkdirs();
        // a 30 s tone made in real time (-re), so the job is still writing when the user cancels
        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.addFlag("-y");
        // -re makes ffmpeg read the input at its own rate, so 30 s of tone takes about 30 s to
        // write.
        builder.addFlag("-re");
        builder.addOption("-f", "lavfi");
        builder.addOption("-i", "sine=duration=30");
        builder.setOutput(out.getPath());
        Playlist job = new Playlist();
        job.command = builder.build();
        job.name = out.getPath();
        job.id = 30000L;
        // The job's id is 30000, which matches the tone's 30 s in milliseconds.
        job.count = MstudioApp.requestCode22;
        Driver driver = new Driver().start(new Intent(RuntimeEnvironment.getApplication(), ExecuteCommandActivity.class).putExtra("perform_model", job));
        ExecuteCommandActivity screen = (ExecuteCommandActivity) driver.top();
        // progress: ffmpeg's "time=" against the job's 30 s
        assertTrue(driver.until(() -> out.exists() && !"0%".contentEquals(screen.percentageText.getText()), 20));
        // Back asks for confirmation, and Yes confirms the cancel.
        driver.steps("back", "Yes");
        assertTrue(screen.isFinishing());
        // The partly written file must be gone once the screen is finishing.
        assertFalse(out.exists());
    }
}
