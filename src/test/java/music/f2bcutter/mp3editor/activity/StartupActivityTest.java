/*
 * Follows a new user from the launcher through a failed promotion fetch, the permission screen and
 * the dashboard to the cutter's song list; a second test feeds a promotion list in directly and
 * taps its row. StartupActivity.promotions is static, so each test sets it first and clears it,
 * keeping one test's list from reaching the other's dashboard.
 */
package music.f2bcutter.mp3editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.providers.media.SampleMedia;

import music.f2bcutter.mp3editor.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start as a new user meets it: launcher, permission screen, dashboard, a tool. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void newUserGoesFromLauncherThroughPermissionToCutterSongList() throws Exception {
        // Cleared first so the null checked below comes from this launch, not from an earlier
        // test.
        StartupActivity.promotions = null;
        SampleMedia.tone("Music/Low Hum.mp3", 220, 3, "Low Hum", "Square Trio", "Second Album");
        Driver driver = new Driver().start(null);
        // the promotion service at the local URL does not answer: the app goes on without a list
        assertTrue(driver.until(() -> driver.top() instanceof AskPermissionActivity, 30));
        assertNull(StartupActivity.promotions);

        driver.steps("Allow");
        assertTrue(driver.top() instanceof DashboardActivity);
        // With no promotion list, the dashboard shows no promotion rows.
        assertNull(driver.find("AdsRecyclerView"));

        driver.steps("Cut");
        assertTrue(driver.top() instanceof TrackSelectorActivity);
        // The Cut button opens the track list with the ACTION extra 22, and the seeded song must
        // then appear in it.
        assertEquals(22, driver.top().getIntent().getIntExtra("ACTION", 0));
        assertTrue(driver.until(() -> driver.find("Low Hum") != null, 10));
    }

    @Test
    public void promotionListThatCameIsShownAndATapOpensItsUrl() throws Exception {
        // A one-entry JSON array yields a list the dashboard shows as a row; the HTML text in the
        // next line is not a list and yields null.
        StartupActivity.promotions = StartupActivity.readPromotions(
                "[{\"name\":\"Tone Maker\",\"imageUrl\":\"\",\"url\":\"http://localhost/tone\"}]");
        assertNull(StartupActivity.readPromotions("<html>busy</html>"));
        Driver driver = new Driver().start(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        assertNotNull(driver.find("AdsTitleTextView"));
        ((android.view.View) driver.find("Tone Maker").getParent()).performClick(); // the row
        // The tap starts an ACTION_VIEW intent carrying the entry's URL.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost/tone", opened.getDataString());
        StartupActivity.promotions = null;
    }
}
