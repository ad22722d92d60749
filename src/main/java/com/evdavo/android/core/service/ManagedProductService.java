/*
 * A process-wide holder that answers whether ads are disabled, reading purchase state from an
 * ApplicationRepository created from the first Context it receives. initializeInstance must be
 * called before getInstance.
 */
package com.evdavo.android.core.service;

import android.content.Context;

import com.evdavo.android.core.model.data.ManagedProductsData;
import com.evdavo.android.core.service.repository.ApplicationRepository;

/**
 * Provides access to the managed product information stored in the application repository
 */
public class ManagedProductService {

    private static ManagedProductService instance;
    private ApplicationRepository applicationRepository;

    private ManagedProductService(Context context) {
        this.applicationRepository = new ApplicationRepository(context);
    }

    /**
     * The repository is read again on every call, so a change to the stored purchase state shows
     * up without re-initializing.
     */
    public boolean isDisableAds() {

        ManagedProductsData managedProductsData = getManagedProducts();
        return managedProductsData.isNoAds();
    }

    private ManagedProductsData getManagedProducts() {

        ManagedProductsData managedProductsData = applicationRepository.getManagedProductsData();

        // When no data has been stored, the service defaults to ads being enabled.
        if (managedProductsData == null) {
            managedProductsData = new ManagedProductsData();
            managedProductsData.setNoAds(false);
        }

        return managedProductsData;
    }

    public synchronized static ManagedProductService getInstance() {

        if (instance == null) {
            // Thrown when getInstance is called before any initializeInstance call.
            throw new IllegalStateException(ManagedProductService.class.getSimpleName() + " has not yet been initialized");
        }

        return instance;
    }

    /**
     * Only the first call creates the instance; any Context passed in later calls is ignored.
     */
    public synchronized static ManagedProductService initializeInstance(Context context) {

        if (instance == null) {
            instance = new ManagedProductService(context);
        }

        return instance;
    }

}
