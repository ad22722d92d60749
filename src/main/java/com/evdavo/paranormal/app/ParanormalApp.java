/*
 * Registers banner supplier factories with the ad manager service, ordering them by the provider
 * string passed in. "dfp" puts DFP first, "adapex" puts AdApex first, and anything else, including
 * null, puts AdMob first. Every branch registers the same three suppliers. Each branch also
 * initializes MobileAds with the admob_app_id resource before adding the AdMob supplier.
 */
package com.evdavo.paranormal.app;

import com.google.android.gms.ads.MobileAds;
import com.evdavo.android.core.TSLAdManagerService;
import com.evdavo.android.core.app.EvdaVo;
import com.evdavo.paranormal.R;

public class ParanormalApp extends EvdaVo {

    private static final String AD_PROVIDER_DFP = "dfp";
    private static final String AD_PROVIDER_ADAPEX = "adapex";

    @Override
    protected void initializeAdNetworks(TSLAdManagerService adManagerService, String adNetworkProvider) {
        // Calling equals on the constant keeps a null provider from throwing; null and
        // unrecognized values both reach the else branch.
        if (AD_PROVIDER_DFP.equals(adNetworkProvider)) {
            adManagerService.addBannerAdManagerSupplier(new DFPBannerSupplier());
            MobileAds.initialize(getApplicationContext(), getApplicationContext().getString(R.string.admob_app_id));
            adManagerService.addBannerAdManagerSupplier(new AdMobBannerSupplier());
            adManagerService.addBannerAdManagerSupplier(new AdApexBannerSupplier());
        } else if (AD_PROVIDER_ADAPEX.equals(adNetworkProvider)) {
            adManagerService.addBannerAdManagerSupplier(new AdApexBannerSupplier());
            MobileAds.initialize(getApplicationContext(), getApplicationContext().getString(R.string.admob_app_id));
            adManagerService.addBannerAdManagerSupplier(new AdMobBannerSupplier());
            adManagerService.addBannerAdManagerSupplier(new DFPBannerSupplier());
        } else {
            MobileAds.initialize(getApplicationContext(), getApplicationContext().getString(R.string.admob_app_id));
            adManagerService.addBannerAdManagerSupplier(new AdMobBannerSupplier());
            adManagerService.addBannerAdManagerSupplier(new DFPBannerSupplier());
            adManagerService.addBannerAdManagerSupplier(new AdApexBannerSupplier());
        }
    }
}
