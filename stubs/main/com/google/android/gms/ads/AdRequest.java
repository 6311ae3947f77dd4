// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: a request that no ad
// answers (every load reports ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /** Test devices only matter to a real ad server. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
