// Stand-in for the ad SDK's internal token scope supads.m8: takes a refreshed token payload; the
// SDK's work is not stood in, so there is nothing to do with it.
package supads;

public class m8 {
    public void c(String payload) {
    }
}
