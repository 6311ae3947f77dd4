// Stand-in for the Pangle token SDK's internal PglFlags: the switches PglTokenManager writes.
package token.pgl;

public class PglFlags {
    public static volatile boolean enabled = true;
    public static volatile int mode;
}
