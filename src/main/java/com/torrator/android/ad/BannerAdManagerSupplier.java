package com.torrator.android.ad;

import android.content.Context;

/**
 * Creates banner ad managers of one ad network.
 */
public interface BannerAdManagerSupplier<T> {

    BannerAdManager<T> createNew(Context context);
}
