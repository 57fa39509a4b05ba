/*
 * Shows banner and interstitial ads from either AdMob or Facebook Audience Network, choosing the
 * network per call from string values in Prefs that ServerResponseReceiver stores. One
 * interstitial is kept loaded for the network named under "type". showAdIfDue decides from a
 * per-key call counter whether to show it. Every path of showAdIfDue ends in
 * AdCallback.onAdFinished, either at once or from the close/dismiss listener once a shown ad goes
 * away. After each close or dismissal, and after a due call finds nothing loaded, a new
 * interstitial is requested.
 */
package com.briledor.freetech.tajmahalphoto.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public final class AdManager {
    private Context context;
    /**
     * May be null; then no interstitial is preloaded at construction and finish notifications are
     * skipped.
     */
    private AdCallback callback;
    private Prefs prefs;
    private InterstitialAd fbInterstitial;
    public static String TYPE_FACEBOOK = "F";
    public static String TYPE_ADMOB = "A";
    private com.google.android.gms.ads.InterstitialAd mobInterstitial;

    /**
     * Only onAdClosed acts: it reports completion and replaces the interstitial with a freshly
     * loaded one.
     */
    private AdListener mobListener = new AdListener() {
        public final void onAdClosed() {
            super.onAdClosed();
            if (callback != null) {
                callback.onAdFinished();
            }
            loadInterstitial();
        }

        public final void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
        }

        public final void onAdLoaded() {
            super.onAdLoaded();
        }

        public final void onAdOpened() {
            super.onAdOpened();
        }
    };

    /**
     * Same role for Facebook: only dismissal reports completion and triggers a reload; load errors
     * are not acted on here.
     */
    private InterstitialAdListener fbListener = new InterstitialAdListener() {
        public final void onAdClicked(Ad ad) {
        }

        public final void onAdLoaded(Ad ad) {
        }

        public final void onError(Ad ad, AdError adError) {
        }

        public final void onInterstitialDismissed(Ad ad) {
            if (callback != null) {
                callback.onAdFinished();
            }
            loadInterstitial();
        }

        public final void onInterstitialDisplayed(Ad ad) {
        }

        public final void onLoggingImpression(Ad ad) {
        }
    };

    public AdManager(final Context context, final AdCallback callback) {
        this.context = context;
        this.callback = callback;
        this.prefs = new Prefs(context);
        if (callback != null) {
            loadInterstitial();
        }
    }

    /**
     * Creates a new interstitial for the network named under "type", taking its unit id from
     * "mob_inter" or "fb_inter". An empty or unknown type loads nothing and leaves the previous
     * field value in place.
     */
    private void loadInterstitial() {
        if (prefs.getString("type").equalsIgnoreCase(AdManager.TYPE_ADMOB)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
            mobInterstitial.setAdUnitId(prefs.getString("mob_inter"));
            mobInterstitial.setAdListener(mobListener);
            mobInterstitial.loadAd(adRequest);
        } else if (prefs.getString("type").equalsIgnoreCase(AdManager.TYPE_FACEBOOK)) {
            fbInterstitial = new InterstitialAd(context, prefs.getString("fb_inter"));
            fbInterstitial.setAdListener(fbListener);
            fbInterstitial.loadAd();
        }
    }

    /**
     * Returns a loading banner view for the network stored under bannerKey, or null when that
     * value names neither network. Type 1 asks for the 300x250 rectangle on either network. Any
     * other type gives AdMob's standard banner, while Facebook accepts only 2 (50 dp high, from
     * "fb_banner") and returns null otherwise.
     */
    public final View getBannerView(String bannerKey, int type) {
        if (prefs.getString(bannerKey).equalsIgnoreCase(AdManager.TYPE_ADMOB)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
            adView.setAdUnitId(prefs.getString("mob_banner"));
            adView.setAdSize(type == 1 ? com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE : com.google.android.gms.ads.AdSize.BANNER);
            adView.loadAd(adRequest);
            return adView;
        } else if (prefs.getString(bannerKey).equalsIgnoreCase(AdManager.TYPE_FACEBOOK)) {
            AdView adView;
            if (type == 2) {
                adView = new AdView(context, prefs.getString("fb_banner"), AdSize.BANNER_HEIGHT_50);
            } else if (type == 1) {
                adView = new AdView(context, prefs.getString("fb_square"), AdSize.RECTANGLE_HEIGHT_250);
            } else {
                return null;
            }
            adView.loadAd();
            return adView;
        }
        return null;
    }

    // Shows an interstitial on every N-th call, N being the value stored under intervalKey (0 disables ads).
    public final void showAdIfDue(String key, String intervalKey) {
        // Prefs.getInt defaults to 1, so an interval never received from the server means an ad on
        // every call, not none.
        if (prefs.getInt(intervalKey) == 0) {
            if (callback != null) {
                callback.onAdFinished();
            }
            return;
        }
        if (prefs.getString(key).equalsIgnoreCase(AdManager.TYPE_ADMOB)) {
            // The counter also defaults to 1 and is bumped after each check. Example with interval
            // 3: calls read 1, 2, 3, so the third call shows an ad, then the sixth, and so on.
            if (prefs.getInt("count_" + intervalKey) != 0 && prefs.getInt("count_" + intervalKey) % prefs.getInt(intervalKey) == 0) {
                if (mobInterstitial != null) {
                    // When the ad is shown, onAdFinished is left to onAdClosed; when it is not
                    // loaded yet, the caller continues at once and a new load starts.
                    if (mobInterstitial.isLoaded())
                        mobInterstitial.show();
                    else {
                        if (callback != null)
                            callback.onAdFinished();
                        loadInterstitial();
                    }
                } else {
                    if (callback != null) {
                        callback.onAdFinished();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onAdFinished();
                }
            }
            prefs.putInt("count_" + intervalKey, prefs.getInt("count_" + intervalKey) + 1);
        } else if (prefs.getString(key).equalsIgnoreCase(AdManager.TYPE_FACEBOOK)) {

            if (prefs.getInt("count_" + intervalKey) != 0 && prefs.getInt("count_" + intervalKey) % prefs.getInt(intervalKey) == 0) {
                if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                    fbInterstitial.show();
                } else {
                    if (callback != null)
                        callback.onAdFinished();
                    loadInterstitial();
                }
            } else {
                if (callback != null)
                    callback.onAdFinished();
            }
            prefs.putInt("count_" + intervalKey, prefs.getInt("count_" + intervalKey) + 1);

        } else {
            if (callback != null) {
                callback.onAdFinished();
            }
        }
    }

    /**
     * Tells the caller it may continue, either immediately or after the interstitial closes.
     */
    public interface AdCallback {
        void onAdFinished();
    }
}
