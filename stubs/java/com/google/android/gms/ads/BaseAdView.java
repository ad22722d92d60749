// Stand-in for com.google.android.gms.ads.BaseAdView of the Google Mobile Ads SDK (not served
// here): the banner views show a plain placeholder with their ad unit id instead of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Common part of the placeholder banner views.
 */
public abstract class BaseAdView extends TextView {

    private String adUnitId;

    protected BaseAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Shows the placeholder. As in the SDK, the size and the ad unit id must be set first.
     */
    protected void showPlaceholder(boolean adSizeSet) {
        if (!adSizeSet || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        setText("Ad: " + adUnitId);
    }

    public void destroy() {
        setText(null);
    }
}
