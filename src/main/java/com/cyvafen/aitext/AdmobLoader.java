/*
 * Shows one interstitial ad and one banner for an activity. The constructor starts loading both,
 * and reloads the interstitial after every close so that a new one is ready. With showOnStart it
 * also polls until the first interstitial loads, then shows it. The loader starts disabled: the
 * manual show methods do nothing and the banner stays invisible until setEnabled(true). onPause
 * and setEnabled(false) cancel any pending timed show.
 */
package com.cyvafen.aitext;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobLoader {

    private boolean enabled = false;

    private AdView adView;

    private Handler adShow = new Handler();
    /**
     * Retries every 2000 ms until the interstitial is loaded, then shows it once. It does not
     * check enabled, so only onPause or setEnabled(false) stops it.
     */
    private Runnable runAd = new Runnable() {
        @Override
        public void run() {
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
            else adShow.postDelayed(this, 2000);
        }
    };

    private Handler adDelayedShow = new Handler();
    /**
     * Makes a single attempt: if the ad is not loaded when the delay ends, nothing is shown and
     * nothing retries.
     */
    private Runnable runDelayedAd = new Runnable() {
        @Override
        public void run() {
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    };


    public InterstitialAd interstitial;

    /**
     * context must be an Activity, because the banner is looked up through a cast to Activity;
     * ad_view_id names the AdView in its layout.
     */
    public AdmobLoader(Context context, int ad_view_id, boolean showOnStart) {

        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.banner_inter));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        String[] testers = context.getResources().getStringArray(R.array.testersId);
        for (int i = 0; i < testers.length; i++) {
            adRequestBuilder.addTestDevice(testers[i]);
        }
        final AdRequest adRequest = adRequestBuilder.build();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
                interstitial.loadAd(adRequest);
            }
        });
        interstitial.loadAd(adRequest);
        if (showOnStart) adShow.postDelayed(runAd, 5000);

        adView = (AdView) (((Activity) context).findViewById(ad_view_id));
        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        for (int i = 0; i < testers.length; i++) {
            adRequestBannerBuilder.addTestDevice(testers[i]);
        }
        AdRequest adRequestBanner = adRequestBannerBuilder.build();
        // A failing banner load is ignored, and the view is still hidden below.
        try {
            adView.loadAd(adRequestBanner);
        } catch (Exception e) {
        }
        adView.setVisibility(View.INVISIBLE);

    }

    public void showInterstitial() {
        if (enabled && interstitial != null  && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public void showInterstitial(int delay) {
        if (enabled) adDelayedShow.postDelayed(runDelayedAd, delay);
    }

    public void onPause() {
        adShow.removeCallbacks(runAd);
        adDelayedShow.removeCallbacks(runDelayedAd);
    }

    public void setEnabled(boolean state) {
        enabled = state;
        if (enabled) {
            adView.setVisibility(View.VISIBLE);
        }
        else {
            adView.setVisibility(View.INVISIBLE);
            onPause();
        }
    }
}
