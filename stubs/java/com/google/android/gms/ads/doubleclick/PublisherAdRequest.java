// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest of the Google Mobile Ads
// SDK (not served here).
package com.google.android.gms.ads.doubleclick;

/**
 * A request for one Ad Manager ad; the stand-in carries no targeting.
 */
public class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
