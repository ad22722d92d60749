package com.evdavo.android.core.app.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrator.android.ad.BannerAdManager;
import com.evdavo.android.core.AdUnitType;
import com.evdavo.android.core.R;
import com.evdavo.android.core.TSLAdManagerService;
import com.evdavo.android.core.service.ManagedProductService;

/**
 * Activity used to display a news article
 * <p/>
 * This activity expects to be given the headline of the news story, as well as the URL to the news
 * article that should be loaded. If it is given no extras at all, it will close immediately
 */
public class NewsArticleActivity extends ExitAwareActivity {

    private BannerAdManager<AdUnitType> bannerAdManager;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_news_article);

        // Created even when ads are disabled, because onDestroy always calls
        // destroyAllAdsAndDisable on it.
        bannerAdManager = TSLAdManagerService.getInstance().createBannerAdManager(this);

        if (!ManagedProductService.getInstance().isDisableAds()) {
            bannerAdManager.enable();
            bannerAdManager.loadAd(AdUnitType.DEFAULT, this, R.id.adSpaceLayout, false);
        }

        webView = this.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                view.loadUrl(urlNewString);
                return true;
            }
        });

        Bundle extras = this.getIntent().getExtras();
        // Without extras there is no URL to load. A present bundle lacking the url extra passes
        // null to loadUrl.
        if (extras != null) {

            String newsArticleUrl = extras.getString("extra_news_url");

            this.webView.loadUrl(newsArticleUrl);
        } else {
            //nothing is set for this object, so close right away
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bannerAdManager.destroyAllAdsAndDisable();
    }
}
