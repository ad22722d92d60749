package com.evdavo.android.core.app.fragment.np;

/**
 * The now playing menu items a fragment may offer.
 */
public enum MenuItemType {
    SEARCH, SWITCH_TO_GRID, SWITCH_TO_LIST
}
