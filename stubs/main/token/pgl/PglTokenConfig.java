// Stand-in for the Pangle token SDK's internal PglTokenConfig: the settings of one token
// registration, as PglTokenManager reads them.
package token.pgl;

import com.volcengine.mobsecBiz.metasec.listener.PglITokenObserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PglTokenConfig {
    public String primaryKey, sessionId, fallbackKey, deviceKey, appId, appVersion, channel, region, platform;
    public long keepAliveMs, pollIntervalMs;
    public int maxRetry, mode;
    public Map<String, String> headers = new HashMap<>();
    public Map extras = new HashMap();
    public Set<PglITokenObserver> observers = new HashSet<>();

    /** A value as the payload carries it: its text, "" for null. */
    public static String encode(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
