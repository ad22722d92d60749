/*
 * Makes AdMob AdView banners for BannerAdManager: each banner gets its unit id and the subclass's
 * size, and starts loading at once; destroying goes through AdView.destroy.
 */
package com.torrator.android.ad.admob;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torrator.android.ad.BannerAdManager;

/**
 * Banner manager for AdMob banners.
 */
public abstract class AdMobBannerAdManager<T> extends BannerAdManager<T> {

    protected abstract AdSize getAdSize(T adUnit);

    @Override
    protected View createBanner(Activity activity, String adUnitId, T adUnit) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(getAdSize(adUnit));
        // The ad starts loading before loadAd adds the view to its container.
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    @Override
    protected void destroyBanner(View banner) {
        ((AdView) banner).destroy();
    }
}
