/*
 * Builds, per Context, a DFP banner manager shaped like the AdApex supplier, but every unit
 * resolves to the dfp_ad_banner string resource. Sizes come back as a one-element SMART_BANNER
 * array.
 */
package com.evdavo.paranormal.app;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.torrator.android.ad.BannerAdManager;
import com.torrator.android.ad.BannerAdManagerSupplier;
import com.torrator.android.ad.dfp.DFPBannerAdManager;
import com.evdavo.android.core.AdUnitType;
import com.evdavo.paranormal.R;

public class DFPBannerSupplier implements BannerAdManagerSupplier<AdUnitType> {

    @Override
    public BannerAdManager<AdUnitType> createNew(Context context) {
        return new DFPBannerAdManager<AdUnitType>() {
            @Override
            protected AdSize[] getAdSizes(AdUnitType adUnit) {
                return new AdSize[]{AdSize.SMART_BANNER};
            }

            @Override
            protected String convertAdUnit(AdUnitType adUnit) {
                switch (adUnit) {
                    case DEFAULT:
                    default:
                        return context.getString(R.string.dfp_ad_banner);
                }
            }
        };
    }
}
