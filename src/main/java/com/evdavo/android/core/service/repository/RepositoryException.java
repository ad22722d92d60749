package com.evdavo.android.core.service.repository;

/**
 * A repository file could not be written or read.
 */
public class RepositoryException extends Exception {

    public RepositoryException(Throwable cause) {
        super(cause);
    }
}
