// Stand-in for the AdMob SDK (an ad service, not rebuilt here): a banner view that shows a plain
// "Ad" bar once a request is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void loadAd(AdRequest request) {
        Log.d("AdMob", "banner loadAd " + request);
        // The real AdView fetches a banner asynchronously; this stub only logs and shows the text
        // Ad.
        setText("Ad");
    }
}
