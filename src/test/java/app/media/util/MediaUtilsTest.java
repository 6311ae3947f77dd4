package app.media.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaUtilsTest {

    @Test
    public void cutPointsReachFfmpegInMilliseconds() {
        // The cut and omit screens send -ss/-to like this; 90.5 s once went out as 90.05 s.
        assertEquals("00:01:30.500", MediaUtils.formatTimeDotMillis(90500L));
        // The mute screens' between(t,S,E).
        assertEquals("90.050", MediaUtils.formatSecondsMillis(90050L));
    }
}
