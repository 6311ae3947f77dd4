/*
 * Checks that Feedback in general settings opens AboutActivity, and that the language picker
 * stores and applies a choice. pick taps a language and checks four things: a new LanguageActivity
 * replaced the old one, the code is stored under "mstudio_language", the new screen's locale uses
 * it, and the tapped radio button is checked. Going back afterwards must reach the dashboard.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import com.cody.supads.activity.AboutActivity;

import music.f2bcutter.mp3editor.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** General settings' feedback row, and the language picker. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    /** Picks the language; the screen restarts in it with its code stored. */
    private static void pick(Driver driver, String language, String code) throws Exception {
        Activity before = driver.top();
        driver.steps(language);
        Activity after = driver.top();
        assertNotSame(before, after);
        assertTrue(after instanceof LanguageActivity);
        // The default "" makes a missing key fail the check rather than match.
        assertEquals(code, PreferenceManager.getDefaultSharedPreferences(after).getString("mstudio_language", ""));
        // The locale is read from the new activity's own resources, so it proves the restart
        // applied the language.
        assertEquals(code, after.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(((RadioButton) driver.find(language)).isChecked());
    }

    @Test
    public void pickedLanguageIsStoredAndTheScreenRestartsInIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Driver driver = new Driver().start(null).steps("SettingsButton", "Feedback");
        assertTrue(driver.top() instanceof AboutActivity);

        // Close leaves the feedback screen and Language opens the picker.
        driver.steps("Close", "Language");
        pick(driver, "Russian", "ru");
        // Picking a second language shows that each pick restarts the screen, not only the first
        // one.
        pick(driver, "English", "en");
        // after a pick, back leads to the dashboard, remade in the language
        driver.steps("back");
        assertTrue(driver.top() instanceof DashboardActivity);
    }
}
