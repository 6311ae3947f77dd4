// Stand-in for the ad SDK's internal scope registry supads.n8: the SDK registers no scopes here, so
// there is none for any key.
package supads;

public class n8 {
    public static m8 a(String key) {
        return null;
    }
}
