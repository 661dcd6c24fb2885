// Stand-in for the AdMob SDK (an ad service, not rebuilt here): an interstitial counts as loaded
// after loadAd, and showing it closes it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.d("AdMob", "interstitial " + adUnitId + " loadAd " + request);
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The real show opens a full-screen ad and calls onAdClosed only when the user closes it; here
     * it is called at once.
     */
    public void show() {
        Log.d("AdMob", "interstitial " + adUnitId + " shown");
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
