package com.torrator.android.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads banner ads into container views and destroys them again. A manager starts disabled, and
 * loadAd does nothing until enable() is called.
 */
public abstract class BannerAdManager<T> {

    private final List<View> banners = new ArrayList<>();

    private boolean enabled;

    public void enable() {
        enabled = true;
    }

    /**
     * Puts a banner for the ad unit into the container. Unless append is true, the container's
     * current views are removed first.
     */
    public void loadAd(T adUnit, Activity activity, int containerViewId, boolean append) {
        if (enabled) {
            ViewGroup container = activity.findViewById(containerViewId);
            if (!append) {
                container.removeAllViews();
            }
            View banner = createBanner(activity, convertAdUnit(adUnit), adUnit);
            banners.add(banner);
            container.addView(banner);
        }
    }

    /**
     * Removes every banner this manager loaded from its container, destroys it, and disables the
     * manager.
     */
    public void destroyAllAdsAndDisable() {
        enabled = false;
        for (View banner : banners) {
            if (banner.getParent() instanceof ViewGroup) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            destroyBanner(banner);
        }
        banners.clear();
    }

    /**
     * Returns the network's ad unit id for the ad unit.
     */
    protected abstract String convertAdUnit(T adUnit);

    /**
     * Creates a banner view for the ad unit id and starts loading its ad.
     */
    protected abstract View createBanner(Activity activity, String adUnitId, T adUnit);

    protected abstract void destroyBanner(View banner);
}
