// Stand-in for the Pangle token SDK's internal PglSession: a registration with the SDK's handle
// for it.
package token.pgl;

import android.content.Context;

public class PglSession {
    public final PglTokenConfig config;
    public final Context sdkConfig;
    public final long handle;

    public PglSession(PglTokenConfig config, Context sdkConfig, Long handle) {
        this.config = config;
        this.sdkConfig = sdkConfig;
        this.handle = handle;
    }
}
