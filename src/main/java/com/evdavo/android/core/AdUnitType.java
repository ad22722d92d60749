package com.evdavo.android.core;

/**
 * The kinds of ad unit a screen can ask for; each banner supplier maps them to its own unit id.
 */
public enum AdUnitType {
    DEFAULT
}
