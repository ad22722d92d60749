package com.evdavo.android.core.service.exception;

/**
 * Thrown when a program's shows are asked for before any have been set.
 */
public class ShowsNotSetException extends Exception {
}
