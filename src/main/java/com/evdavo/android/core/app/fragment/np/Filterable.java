package com.evdavo.android.core.app.fragment.np;

/**
 * Something whose list can be filtered by search text.
 */
public interface Filterable {

    /**
     * A null filter clears it.
     */
    void applyFilter(String filter);
}
