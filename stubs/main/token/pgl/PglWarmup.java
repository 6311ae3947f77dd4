// Stand-in for the Pangle token SDK's internal PglWarmup: nothing to warm up without the SDK.
package token.pgl;

public class PglWarmup {
    public static void warmup() {
    }
}
