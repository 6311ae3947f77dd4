package app.editor.core.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import music.f2bcutter.mp3editor.MstudioApp;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * The app's ads: the Mobile Ads set-up at app start, a banner per screen, one interstitial shared
 * by all screens, and the pro check that keeps ads away from paying users.
 */
public class AdHelper {
    public static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /** The last interstitial asked for by loadInterstitialAd; null before the first. */
    public static InterstitialAd interstitialAd;

    /**
     * Set only by tests, to play a paying user. Main code and settings never write it; the app
     * has no purchase flow, so every real user is unpaid.
     */
    public static boolean paidForTests = false;

    /** Called once at app start. */
    public AdHelper(Context context) {
        MobileAds.initialize(context);
    }

    /** The pro check: true only for a paying user. */
    public static boolean isPremium(Context context) {
        return paidForTests;
    }

    /**
     * Per-screen hook, called first in onCreate. Banners and interstitials are made on demand by
     * createBannerAd and loadInterstitialAd, so there is nothing to prepare here.
     */
    public static void prepareAds() {
    }

    /** A banner with its request sent, for the screen to add to its layout; null for a paying user. */
    public static AdView createBannerAd(Activity activity) {
        if (isPremium(activity)) {
            return null;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        adView.loadAd(MstudioApp.createAdRequest());
        return adView;
    }

    /** Starts loading the interstitial that showInterstitialAd shows once it has loaded. */
    public static void loadInterstitialAd(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(MstudioApp.createAdRequest());
    }

    /** Shows the interstitial if it has loaded; otherwise nothing happens. */
    public static void showInterstitialAd(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /** Like showInterstitialAd(Activity), with the listener told when the ad closes. */
    public static void showInterstitialAd(Activity activity, AdListener listener) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(listener);
            interstitialAd.show();
        }
    }
}
