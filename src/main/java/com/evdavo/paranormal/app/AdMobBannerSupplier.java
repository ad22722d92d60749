/*
 * Builds, per Context, an AdMob banner manager that gives every AdUnitType the SMART_BANNER size.
 * Its unit id comes from the admob_ad_banner string resource, read through the context captured by
 * createNew.
 */
package com.evdavo.paranormal.app;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.torrator.android.ad.BannerAdManager;
import com.torrator.android.ad.BannerAdManagerSupplier;
import com.torrator.android.ad.admob.AdMobBannerAdManager;
import com.evdavo.android.core.AdUnitType;
import com.evdavo.paranormal.R;

public class AdMobBannerSupplier implements BannerAdManagerSupplier<AdUnitType> {

    @Override
    public BannerAdManager<AdUnitType> createNew(Context context) {
        return new AdMobBannerAdManager<AdUnitType>() {
            @Override
            protected AdSize getAdSize(AdUnitType adUnit) {
                return AdSize.SMART_BANNER;
            }

            @Override
            protected String convertAdUnit(AdUnitType adUnit) {
                switch (adUnit) {
                    case DEFAULT:
                    default:
                        return context.getString(R.string.admob_ad_banner);
                }
            }
        };
    }
}
