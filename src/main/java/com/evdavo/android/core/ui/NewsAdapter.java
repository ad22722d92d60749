/*
 * Shows news articles as filterable rows keyed by headline, built on FilterableAdapter with the
 * item_news layout.
 */
package com.evdavo.android.core.ui;

import android.content.Context;

import com.evdavo.android.core.R;
import com.evdavo.android.core.model.api.NewsEntity;

import java.util.Arrays;

/**
 * Lists news articles by headline.
 */
public class NewsAdapter extends FilterableAdapter<NewsEntity> {

    public NewsAdapter(Context context, NewsEntity[] newsEntities) {
        super(context, Arrays.asList(newsEntities), R.layout.item_news);
    }

    @Override
    protected String getText(NewsEntity newsEntity) {
        // A null headline leaves the row blank and never matches a non-empty filter.
        return newsEntity.getHeadline();
    }
}
