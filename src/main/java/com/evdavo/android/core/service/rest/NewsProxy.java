/*
 * Turns news lookups into relative API paths and hands each one to ProxyFactory.get, which does
 * the GET and maps the JSON onto the given type.
 */
package com.evdavo.android.core.service.rest;

import android.net.Uri;

import com.evdavo.android.core.model.api.NewsEntity;
import com.gregmarut.resty.exception.WebServiceException;

/**
 * The API calls about news.
 */
public class NewsProxy {

    private final ProxyFactory proxyFactory;

    NewsProxy(ProxyFactory proxyFactory) {
        this.proxyFactory = proxyFactory;
    }

    public NewsEntity[] getNewsArticles(String channel) throws WebServiceException {
        // Uri.encode escapes the channel, so a slash or space in it stays inside one path segment.
        return proxyFactory.get("news/" + Uri.encode(channel), NewsEntity[].class);
    }

    public NewsEntity getNewsByShortCode(String shortCode) throws WebServiceException {
        // The short code is escaped the same way as the channel above.
        return proxyFactory.get("shortcodes/news/" + Uri.encode(shortCode), NewsEntity.class);
    }
}
