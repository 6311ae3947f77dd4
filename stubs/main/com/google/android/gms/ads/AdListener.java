// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads 19):
// here it only ever hears onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
