package com.evdavo.android.core;

/**
 * Constants common across the application
 *
 */
public class Constants {

    /**
     * This value should control all additional logging being turned on or off
     * for the entire application.
     */
    public static final boolean ENABLE_LOGGING = false;

    /**
     * The encryption key used to encrypt and decrypt
     */
    public static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";


    /**
     * Stores the value for thirty seconds in milliseconds.
     */
    public static final long THIRTY_SECONDS = 30 * 1000;

    /**
     * The interval used when attempting to determine if a new program or show
     * is available for the user to listen to
     */
    public static final long SCANNER_INTERVAL = THIRTY_SECONDS / 2;

    /**
     * The default length of a UUID
     */
    public static final int UUID_LENGTH = 64;
}
