/*
 * Stand-in for resty's WebServiceException (the library is not served): the checked exception
 * that every REST call throws on an HTTP or parse failure.
 */
package com.gregmarut.resty.exception;

public class WebServiceException extends Exception {

    public WebServiceException(String message) {
        super(message);
    }

    public WebServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
