package com.evdavo.android.core.model.data;

import java.io.Serializable;

/**
 * The purchases the app knows of: whether ads have been bought off.
 */
public class ManagedProductsData implements Serializable {

    private boolean noAds;

    public boolean isNoAds() {
        return noAds;
    }

    public void setNoAds(boolean noAds) {
        this.noAds = noAds;
    }
}
