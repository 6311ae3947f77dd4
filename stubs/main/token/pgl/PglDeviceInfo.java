// Stand-in for the Pangle token SDK's internal PglDeviceInfo: there is no SDK-issued device token
// here, so it is empty.
package token.pgl;

public class PglDeviceInfo {
    public static String getDeviceToken() {
        return "";
    }
}
