// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * SDK start-up; the stand-in only logs the app id.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "Initialized with app id " + appId);
    }
}
