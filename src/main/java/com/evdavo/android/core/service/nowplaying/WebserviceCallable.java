package com.evdavo.android.core.service.nowplaying;

import com.gregmarut.resty.exception.WebServiceException;

/**
 * A web-service call that gives a T.
 */
public interface WebserviceCallable<T> {

    T call() throws WebServiceException;
}
