// Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads;

/**
 * A banner size; only the full-width, automatic-height smart banner is used.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
