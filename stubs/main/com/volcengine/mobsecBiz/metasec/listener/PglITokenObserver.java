// Stand-in for the volcengine mobile-security SDK's
// com.volcengine.mobsecBiz.metasec.listener.PglITokenObserver: told when a token has loaded.
package com.volcengine.mobsecBiz.metasec.listener;

public interface PglITokenObserver {
    void onTokenLoaded(String key);
}
