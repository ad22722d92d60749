package com.evdavo.android.core.task.ws;

import com.evdavo.android.core.model.api.ProgramEntity;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.gregmarut.resty.exception.WebServiceException;

/**
 * Looks up the program a short code stands for; an unknown code fails.
 */
public class ProgramShortCodeLookupTask extends WebServiceTask<String, ProgramEntity> {

    @Override
    protected ProgramEntity callWebservice(String shortCode) throws WebServiceException {
        return ProxyFactory.getInstance().getProgramProxy().getProgramByShortCode(shortCode);
    }
}
