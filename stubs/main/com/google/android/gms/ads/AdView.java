// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: an empty view (no banner is
// ever shown); loadAd tells the listener, on the main thread, that no ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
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

    /** Nothing plays in an empty banner, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    /** Drops a failure report not yet delivered. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
