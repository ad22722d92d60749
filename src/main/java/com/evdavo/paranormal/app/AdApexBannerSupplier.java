/*
 * Builds, per Context, a DFP-based banner manager in which every AdUnitType requests only the
 * SMART_BANNER size. Each unit resolves to the unit id in the adapex_ad_banner string resource,
 * read through the captured context on each convertAdUnit call.
 */
package com.evdavo.paranormal.app;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.torrator.android.ad.BannerAdManager;
import com.torrator.android.ad.BannerAdManagerSupplier;
import com.torrator.android.ad.dfp.DFPBannerAdManager;
import com.evdavo.android.core.AdUnitType;
import com.evdavo.paranormal.R;

public class AdApexBannerSupplier implements BannerAdManagerSupplier<AdUnitType> {

    @Override
    public BannerAdManager<AdUnitType> createNew(Context context) {
        return new DFPBannerAdManager<AdUnitType>() {
            @Override
            protected AdSize[] getAdSizes(AdUnitType adUnit) {
                return new AdSize[]{AdSize.SMART_BANNER};
            }

            @Override
            protected String convertAdUnit(AdUnitType adUnit) {
                // DEFAULT falls into default, so every non-null unit gets the same id; a null unit
                // throws NullPointerException at this switch.
                switch (adUnit) {
                    case DEFAULT:
                    default:
                        return context.getString(R.string.adapex_ad_banner);
                }
            }
        };
    }
}
