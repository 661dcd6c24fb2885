// Stand-in for the SendStat ad and statistics service (not rebuilt here): logs what it is asked.
package com.wazzapps.sendstatlib;

import android.app.Activity;
import android.util.Log;

public class SendStat {
    public SendStat(Activity activity) {
    }

    public void setLayout(int layoutId) {
        Log.d("SendStat", "setLayout " + layoutId);
    }

    public void requestData() {
        Log.d("SendStat", "requestData");
    }

    public void showAD(int type) {
        Log.d("SendStat", "showAD " + type);
    }
}
