package com.evdavo.android.core.service.repository;

/**
 * A repository file does not match its checksum, so it was changed outside the app.
 */
public class InvalidChecksumException extends Exception {
}
