package com.evdavo.android.core.util;

import android.content.Intent;

import com.evdavo.android.core.model.api.ShowEntity;

import java.util.Arrays;

public class IntentUtil {

    /**
     * The extra is read as Object[] and its elements are copied into a new ShowEntity[]. Returns
     * null when the extra is missing. Copying throws if an element is not a ShowEntity.
     */
    public static ShowEntity[] getShowEntitiesFromIntent(final Intent intent) {
        //retrieve the ShowEntites from the service intent
        final Object[] showEntityObjects = (Object[]) intent.getSerializableExtra("extra_show_entities");

        //convert those objects into a ShowEntity array
        return showEntityObjects != null ? Arrays.copyOf(showEntityObjects, showEntityObjects.length, ShowEntity[].class) : null;

    }

}
