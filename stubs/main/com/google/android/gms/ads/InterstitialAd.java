// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (play-services-ads 19):
// never loaded; loadAd tells the listener, on the main thread, that no ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final AdListener listener = adListener;
        if (listener != null) {
            handler.post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    /** No ad ever loads here. */
    public boolean isLoaded() {
        return false;
    }

    /** Like the SDK, showing an ad that has not loaded does nothing. */
    public void show() {
    }
}
