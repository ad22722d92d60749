package com.evdavo.android.core.app;

/**
 * How the now-playing programs are laid out.
 */
public enum PreferredLayout {
    GRID, LIST
}
