/*
 * Manages token configurations for a native security SDK through shared static state: a cache of
 * configs by key, a set of observers and an initialisation flag. initialize runs once and
 * registers a handler object for each message id with PglDispatcher, then warms up and prefetches.
 * registerConfig lazily triggers that initialisation, flattens a config into a positional JSON
 * array and caches the config only when the native call returns true. getSession, refreshToken and
 * notifyTokenLoaded all depend on that cache and flag: sessions exist only for registered keys,
 * and refreshToken copies a config's observers into the set that notifyTokenLoaded calls.
 */
package token.pgl;

import android.content.Context;
import android.text.TextUtils;

import com.volcengine.mobsecBiz.matrix.pgla;
import com.volcengine.mobsecBiz.metasec.listener.PglITokenObserver;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

import supads.m8;
import supads.n8;

public final class PglTokenManager {
  /**
   * Keyed by the config's primary key, or by its fallback key when the primary is empty. Entries
   * are written only after registerConfig's native call succeeds.
   */
  public static final ConcurrentHashMap tokenCache = new ConcurrentHashMap();
  /**
   * Being a set, it ignores duplicate observers. A copy-on-write set lets notifyTokenLoaded
   * iterate without locking while refreshToken adds to it.
   */
  public static CopyOnWriteArraySet tokenObservers = new CopyOnWriteArraySet();
  /**
   * Volatile so that the unsynchronised check in registerConfig sees the write made at the end of
   * initialize.
   */
  public static volatile boolean initialized = false;

  public interface PglMatrixCallback {
    Map<String, String> request(String key, byte[] bytes);
    void onError(String str);
    void onSuccess(String str);
  }

  /**
   * The flag is set only after every step finishes, so if any step throws, the next call repeats
   * the whole sequence, including re-registering handlers. Only the application context is passed
   * onward.
   */
  public static synchronized void initialize(Context context) {
    if (!initialized) {
      Context appContext = context.getApplicationContext();
      PglSdkHolder.getInstance().init(appContext);
      PglInitHelper.init(appContext);
      pgla.a(0x1000001, 0, 0, "", new byte[0]);
      
      // Register a handler for each message id with the dispatcher
      PglDispatcher.register(0x1000002, new PglJsonCodec());
      PglDispatcher.register(0x1000001, new PglNetListener());
      pgla.a(0x1000001, 0, 0, "", new byte[0]);
      PglDispatcher.register(0x1000003, new PglFaceListener());
      PglDispatcher.register(0x1000005, new PglAudioListener());
      PglDispatcher.register(0x1000006, new PglVideoListener());
      PglDispatcher.register(0x1000007, new PglTimeListener());
      PglDispatcher.register(0x1000008, new PglLocationListener());
      PglDispatcher.register(0x1000009, new PglSwitchListener());
      PglDispatcher.register(0x100000A, new PglCameraListener());
      PglDispatcher.register(0x100000C, new PglSensorListener());
      PglDispatcher.register(0x1000010, new PglActionListener());
      PglDispatcher.register(0x1000011, new PglAuthListener());
      PglDispatcher.register(0x1000013, new PglLogListener());
      PglDispatcher.register(0x1000016, new PglEventListener());
      PglDispatcher.register(0x1000017, new PglStateListener());
      PglDispatcher.register(0x1000019, new PglStatusListener());
      PglDispatcher.register(0x100001A, new PglProbeListener());
      PglDispatcher.register(0x100001B, new PglRetryListener());
      PglDispatcher.register(0x100001C, new PglTaskListener());
      PglDispatcher.register(0x100001D, new PglFrameListener());
      PglDispatcher.register(0x100001E, new PglSignalListener());
      PglDispatcher.register(0x100001F, new PglBufferListener());
      PglDispatcher.register(0x1000020, new PglCacheListener());
      PglDispatcher.register(0x1000021, new PglSocketListener());
      PglDispatcher.register(0x1000022, new PglPollListener());
      PglDispatcher.register(0x1000023, new PglHeaderListener());
      PglDispatcher.register(0x1000018, new PglCryptoListener());
      PglDispatcher.register(0x1000024, new PglKeyListener());
      PglDispatcher.register(0x1000025, new PglPolicyListener());
      PglDispatcher.register(0x1000026, new PglUploadListener());
      PglDispatcher.register(0x1000027, new PglDownloadListener());
      PglDispatcher.register(0x1000028, new PglReportListener());
      PglDispatcher.register(0x1000029, new PglMetricListener());
      PglDispatcher.register(0x100002A, new PglTraceListener());
      PglDispatcher.register(0x100002B, new PglNoticeListener());
      PglDispatcher.register(0x100002D, new PglHookListener());
      PglDispatcher.register(0x1000032, new PglBridgeListener());
      PglDispatcher.register(0x1000038, new PglPluginListener());
      PglDispatcher.register(0x2000003, new PglExtraListener());
      
      PglWarmup.warmup();
      PglPrefetch.prefetch();
      
      pgla.a(0x1000003, 0, 0, null, appContext);
      initialized = true;
    }
  }

  /**
   * Acts only when the SDK holder has a config, the key is cached and getSession returns a
   * session. The config's observers are then added to the global set so that later
   * notifyTokenLoaded calls reach them.
   */
  public static synchronized void refreshToken(String key) {
    if (PglSdkHolder.getInstance().getConfig() != null) {
      PglTokenConfig config = (PglTokenConfig) tokenCache.get(key);
      if (getSession(key) != null && config != null) {
        tokenObservers.addAll(config.observers);
        
        m8 scope = n8.a(key);
        if (scope != null) {
          Object payload = pgla.a(0x1000001, 0, 0, "", new byte[0]);
          scope.c((String) payload);
        }
      }
    }
  }

  /**
   * Null context, null config or an empty key each throw NullPointerException. The key is
   * primaryKey when it is non-empty, so a config with primaryKey null and fallbackKey "abc"
   * registers under "abc".
   */
  public static synchronized boolean registerConfig(Context context, PglTokenConfig config) {
    if (context == null) {
      throw new NullPointerException((String) pgla.a(0x1000001, 0, 0, "", new byte[0]));
    }
    if (config == null) {
      throw new NullPointerException((String) pgla.a(0x1000001, 0, 0, "", new byte[0]));
    }
    String key = (config.primaryKey != null && config.primaryKey.length() > 0) ? config.primaryKey : config.fallbackKey;
    if (key == null || key.length() <= 0) {
      throw new NullPointerException((String) pgla.a(0x1000001, 0, 0, "", new byte[0]));
    }

    // This is a double-checked lazy start. The method already holds the class lock, so the inner
    // synchronized block re-enters that same lock.
    if (!initialized) {
      synchronized (PglTokenManager.class) {
        if (!initialized) {
          initialize(context);
          initialized = true;
        }
      }
    }
    
    // The first registration for a key wins; later ones return false without sending anything.
    if (tokenCache.containsKey(key)) {
      return false;
    }

    // The array is positional: ten encoded strings, three numbers as strings, then the header and
    // extra arrays. Inserting or reordering an entry shifts every later index.
    JSONArray payload = new JSONArray();
    payload.put(PglTokenConfig.encode(config.primaryKey));
    payload.put(PglTokenConfig.encode(config.sessionId));
    payload.put(PglTokenConfig.encode(config.fallbackKey));
    payload.put(PglTokenConfig.encode(config.deviceKey));
    // The device token comes from PglDeviceInfo, not from the config.
    payload.put(PglTokenConfig.encode(PglDeviceInfo.getDeviceToken()));
    payload.put(PglTokenConfig.encode(config.appId));
    payload.put(PglTokenConfig.encode(config.appVersion));
    payload.put(PglTokenConfig.encode(config.channel));
    payload.put(PglTokenConfig.encode(config.region));
    payload.put(PglTokenConfig.encode(config.platform));

    payload.put(String.valueOf(config.keepAliveMs));
    payload.put(String.valueOf(config.maxRetry));
    payload.put(String.valueOf(config.pollIntervalMs));

    JSONArray headerArr = new JSONArray();
    // Headers are flattened into alternating key and value entries, and a pair whose key is null
    // or empty is dropped entirely.
    for (Map.Entry<String, String> entry : config.headers.entrySet()) {
      if (!TextUtils.isEmpty(entry.getKey())) {
        headerArr.put(PglTokenConfig.encode(entry.getKey()));
        headerArr.put(PglTokenConfig.encode(entry.getValue()));
      }
    }
    payload.put(headerArr);

    JSONArray extraArr = new JSONArray();
    for (Map.Entry entry : (Set<Map.Entry>) config.extras.entrySet()) {
      if (!TextUtils.isEmpty((CharSequence) entry.getKey())) {
        if (((String) entry.getKey()).equals("") && TextUtils.equals((CharSequence) entry.getValue(), "")) {
          PglFlags.enabled = false;
          PglFlags.mode = config.mode;
        }
        extraArr.put(PglTokenConfig.encode(entry.getKey()));
        extraArr.put(PglTokenConfig.encode(entry.getValue()));
      }
    }
    payload.put(extraArr);

    int dispatcherStatus = PglDispatcher.status;
    Object result = pgla.a(0x4000001, 0, 0, payload.toString(), null);
    // A false result leaves the key uncached, so the same config can be registered again later.
    if ((boolean) result) {
      tokenCache.put(key, config);
      return true;
    }
    return false;
  }

  /**
   * Returns null before initialisation, when the native lookup yields null, or when the id was
   * never cached. The id must therefore be the same key used at registration. A new PglSession is
   * built on every call.
   */
  public static synchronized PglSession getSession(String sessionId) {
    if (sessionId == null) {
      throw new NullPointerException((String) pgla.a(0x1000001, 0, 0, "", new byte[0]));
    }
    if (!initialized) {
      return null;
    }
    int dispatcherStatus = PglDispatcher.status;
    Object ptr = pgla.a(0x4000002, 0, 0, sessionId, null);
    if (ptr == null) {
      return null;
    }
    PglTokenConfig config = (PglTokenConfig) tokenCache.get(sessionId);
    if (config == null) {
      return null;
    }
    return new PglSession(config, PglSdkHolder.getInstance().getConfig(), (Long) ptr);
  }

  /**
   * Empty or null keys are ignored. Observers run on the caller's thread, and one that throws
   * stops the remaining observers from being called.
   */
  public static void notifyTokenLoaded(String key) {
    if (!TextUtils.isEmpty(key)) {
      pgla.a(0x1000001, 0, 0, "", new byte[0]);
      Iterator it = tokenObservers.iterator();
      while (it.hasNext()) {
        ((PglITokenObserver) it.next()).onTokenLoaded(key);
      }
    }
  }
}
