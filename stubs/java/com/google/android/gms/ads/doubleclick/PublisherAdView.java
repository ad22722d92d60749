// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdView of the Google Mobile Ads SDK
// (not served here): an Ad Manager banner that shows a placeholder with its ad unit id.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/**
 * Ad Manager banner view accepting several ad sizes.
 */
public class PublisherAdView extends BaseAdView {

    private AdSize[] adSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void loadAd(PublisherAdRequest adRequest) {
        showPlaceholder(adSizes != null && adSizes.length > 0);
    }
}
