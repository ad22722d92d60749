// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads;

/**
 * A request for one ad; the stand-in carries no targeting.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
