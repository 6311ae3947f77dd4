/*
 * Checks that the cutter style chosen in settings decides which screen the dashboard's Cut opens.
 * Style 2 opens AudioCutterActivity, which gets the song as a Song extra named "songmodel". Style
 * 1 opens RingtoneMakerActivity, which gets the path as the string extra "filepath". page finds a
 * style page from its number label, and choose taps that page's picture and checks that the
 * highlight moves to it. The test leaves settings by going back twice before each Cut, so the
 * choice must hold after the settings screens close.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.android.providers.media.SampleMedia;

import java.io.File;

import music.f2bcutter.mp3editor.Driver;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cutter style picked in settings decides which cutter the dashboard's Cut opens. */
@RunWith(RobolectricTestRunner.class)
public class AudioCutterStyleActivityTest {

    /** The style page numbered as shown. */
    private static View page(Driver driver, String number) {
        // The label's parent is taken as the page, so it must contain both style_image and
        // currentStyle for the lookups in choose to find them.
        return (View) driver.find(number).getParent();
    }

    /** Taps the style's picture: it becomes the one highlighted, the other not. */
    private static void choose(Driver driver, String number, String other) throws Exception {
        page(driver, number).findViewById(R.id.style_image).performClick();
        driver.settle();
        // isShown is true only if the view and every ancestor are visible, so the highlight must
        // be really on screen, not just set visible.
        assertTrue(page(driver, number).findViewById(R.id.currentStyle).isShown());
        assertFalse(page(driver, other).findViewById(R.id.currentStyle).isShown());
    }

    @Test
    public void chosenStyleDecidesWhichCutterOpens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File song = SampleMedia.tone("Music/Low Hum.mp3", 220, 4, "Low Hum", "Square Trio", "Second Album");

        Driver driver = new Driver().start(null).steps("SettingsButton", "Cutter Screen");
        choose(driver, "2", "1");
        driver.steps("back", "back", "Cut", "Low Hum");
        assertTrue(driver.top() instanceof AudioCutterActivity);
        // The path is compared with the file SampleMedia made, so Cut must pass on the song that
        // was tapped.
        assertEquals(song.getPath(), ((Song) driver.top().getIntent().getParcelableExtra("songmodel")).path);

        driver.steps("back", "back", "SettingsButton", "Cutter Screen");
        choose(driver, "1", "2");
        driver.steps("back", "back", "Cut", "Low Hum");
        assertTrue(driver.top() instanceof RingtoneMakerActivity);
        assertEquals(song.getPath(), driver.top().getIntent().getStringExtra("filepath"));
    }
}
