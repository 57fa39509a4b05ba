// Stand-in for the Google Mobile Ads SDK's interstitial (g), written for this app: loaded once
// its request is loaded; b() shows it, telling the listener it opened and closed.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    private a_2 listener;
    private boolean loaded;

    public g(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
