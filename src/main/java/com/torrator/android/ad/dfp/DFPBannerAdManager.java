/*
 * Makes Ad Manager PublisherAdView banners for BannerAdManager, letting the subclass give several
 * allowed sizes per unit; each banner begins loading as soon as it is created.
 */
package com.torrator.android.ad.dfp;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torrator.android.ad.BannerAdManager;

/**
 * Banner manager for Google Ad Manager (DFP) banners.
 */
public abstract class DFPBannerAdManager<T> extends BannerAdManager<T> {

    protected abstract AdSize[] getAdSizes(T adUnit);

    @Override
    protected View createBanner(Activity activity, String adUnitId, T adUnit) {
        PublisherAdView adView = new PublisherAdView(activity);
        adView.setAdUnitId(adUnitId);
        // With several sizes given, the served ad may fill any one of them.
        adView.setAdSizes(getAdSizes(adUnit));
        adView.loadAd(new PublisherAdRequest.Builder().build());
        return adView;
    }

    /**
     * The cast holds because BannerAdManager only destroys banners that createBanner made.
     */
    @Override
    protected void destroyBanner(View banner) {
        ((PublisherAdView) banner).destroy();
    }
}
