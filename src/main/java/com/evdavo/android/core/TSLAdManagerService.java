package com.evdavo.android.core;

import android.app.Activity;

import com.torrator.android.ad.BannerAdManager;
import com.torrator.android.ad.BannerAdManagerSupplier;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the banner ad suppliers in the order they were added; the first is the preferred network.
 */
public class TSLAdManagerService {

    private static TSLAdManagerService instance;

    private final List<BannerAdManagerSupplier<AdUnitType>> bannerAdManagerSuppliers = new ArrayList<>();

    private TSLAdManagerService() {
    }

    public static synchronized TSLAdManagerService getInstance() {
        if (instance == null) {
            instance = new TSLAdManagerService();
        }
        return instance;
    }

    public void addBannerAdManagerSupplier(BannerAdManagerSupplier<AdUnitType> supplier) {
        bannerAdManagerSuppliers.add(supplier);
    }

    /**
     * Creates a banner manager from the first supplier added. At least one supplier must have
     * been added.
     */
    public BannerAdManager<AdUnitType> createBannerAdManager(Activity activity) {
        return bannerAdManagerSuppliers.get(0).createNew(activity);
    }
}
