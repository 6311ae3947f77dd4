// Stand-in for the Pangle token SDK's internal PglPrefetch: nothing to fetch without the SDK.
package token.pgl;

public class PglPrefetch {
    public static void prefetch() {
    }
}
