// Stand-in for Unity Ads (an ad service, not rebuilt here): after init a video can be shown, and
// showing it plays it to the end at once, not skipped.
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
    private static IUnityAdsListener listener;
    private static String rewardItem = "";

    public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
        Log.d("UnityAds", "init " + gameId);
        listener = adsListener;
        // Reports the fetch done during init, where Unity Ads fetches later.
        listener.onFetchCompleted();
    }

    public static void changeActivity(Activity activity) {
    }

    public static void setZone(String zoneId, String rewardItemKey) {
        rewardItem = rewardItemKey;
    }

    public static boolean canShow() {
        // True once init ran; Unity Ads also needs a fetched ad.
        return listener != null;
    }

    public static boolean show() {
        Log.d("UnityAds", "show video " + rewardItem);
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(rewardItem, false);
        listener.onHide();
        return true;
    }
}
