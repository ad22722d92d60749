// Stand-in for com.google.android.gms.ads.AdView of the Google Mobile Ads SDK (not served here):
// an AdMob banner that shows a placeholder with its ad unit id.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * AdMob banner view with one ad size.
 */
public class AdView extends BaseAdView {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        showPlaceholder(adSize != null);
    }
}
