// Stand-in for the Pangle token SDK's internal PglInitHelper: the SDK's native start-up is not
// stood in, so there is nothing to do.
package token.pgl;

import android.content.Context;

public class PglInitHelper {
    public static void init(Context appContext) {
    }
}
