package com.evdavo.android.core.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evdavo.android.core.Configuration;
import com.evdavo.android.core.R;
import com.evdavo.android.core.TSLAdManagerService;
import com.evdavo.android.core.service.ManagedProductService;

/**
 * Base application: sets up the configuration, managed products and ad networks, and counts the
 * launches for the rate prompt.
 */
public abstract class EvdaVo extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Configuration.initializeInstance(this);
        ManagedProductService.initializeInstance(this);
        initializeAdNetworks(TSLAdManagerService.getInstance(), getString(R.string.cfg_ad_network_provider));

        new Preferences(this).incrementLaunchCount();
    }

    /**
     * Registers the banner suppliers, the named provider's first.
     */
    protected abstract void initializeAdNetworks(TSLAdManagerService adManagerService, String adNetworkProvider);

    public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
