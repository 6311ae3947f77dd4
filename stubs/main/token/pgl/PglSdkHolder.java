// Stand-in for the Pangle token SDK's internal PglSdkHolder: holds the app context the SDK was
// started with (its "config"; null before init).
package token.pgl;

import android.content.Context;

public class PglSdkHolder {
    private static final PglSdkHolder instance = new PglSdkHolder();
    private volatile Context context;

    public static PglSdkHolder getInstance() {
        return instance;
    }

    public void init(Context appContext) {
        context = appContext;
    }

    public Context getConfig() {
        return context;
    }
}
