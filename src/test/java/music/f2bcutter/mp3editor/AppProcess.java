package music.f2bcutter.mp3editor;

import app.media.util.AppPreferences;
import app.playback.ipc.AppConfig;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test (and the start) runs in a new app process, as on a phone: the app's preferences
 * singleton starts again on the test's own application instead of keeping an earlier test's
 * (stale) preferences, and no earlier test's player stays bound. Installed by src/test/resources/META-INF/services.
 */
public class AppProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        AppPreferences.instance = null;
        AppConfig.service = null;
    }
}
