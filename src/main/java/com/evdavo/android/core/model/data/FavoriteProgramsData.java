package com.evdavo.android.core.model.data;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The IDs of the user's favourite programs, in the order they were added. The set is live and
 * mutable; changes are kept once the data is saved.
 */
public class FavoriteProgramsData implements Serializable {

    private final Set<Integer> programIDs = new LinkedHashSet<>();

    public Set<Integer> getProgramIDs() {
        return programIDs;
    }
}
