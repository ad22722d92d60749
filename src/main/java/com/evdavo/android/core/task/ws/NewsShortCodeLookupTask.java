package com.evdavo.android.core.task.ws;

import com.evdavo.android.core.model.api.NewsEntity;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.gregmarut.resty.exception.WebServiceException;

/**
 * Looks up the news item a short code stands for; an unknown code fails.
 */
public class NewsShortCodeLookupTask extends WebServiceTask<String, NewsEntity> {

    @Override
    protected NewsEntity callWebservice(String shortCode) throws WebServiceException {
        return ProxyFactory.getInstance().getNewsProxy().getNewsByShortCode(shortCode);
    }
}
