package com.evdavo.android.core.model.api;

import java.io.Serializable;

/**
 * A news headline and the URL of its article.
 */
public class NewsEntity implements Serializable {

    private String headline;
    private String url;

    public String getHeadline() {
        return headline;
    }

    public String getUrl() {
        return url;
    }
}
