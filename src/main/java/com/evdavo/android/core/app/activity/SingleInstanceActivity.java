package com.evdavo.android.core.app.activity;

import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SingleInstanceActivity can be used by any activity that should only have one instance and that any new launch of the activity should finish the previously launched activities of that same class type
 */
public abstract class SingleInstanceActivity extends BaseAudioActivity {

    /**
     * Used to cache the list of instances of each activity type
     */
    private static final Map<Class<? extends SingleInstanceActivity>, List<WeakReference<? extends SingleInstanceActivity>>> activityReferencesMap = new HashMap<>();

    /**
     * Each concrete subclass has its own list, because getClass() gives the runtime type. A fresh
     * launch finishes every older live instance of that type. A recreation with saved state keeps
     * the others, since it continues an existing instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get the weak references for this activity type from the map
        List<WeakReference<? extends SingleInstanceActivity>> weakReferenceList;
        // Only the map lookup and insert are guarded, so two first launches cannot create separate
        // lists for one type.
        synchronized (activityReferencesMap) {
            weakReferenceList = activityReferencesMap.get(getClass());
            if (weakReferenceList == null) {
                weakReferenceList = new ArrayList<>();
                activityReferencesMap.put(getClass(), weakReferenceList);
            }
        }

        //only go through and clear previous instances if the saved state is null
        if (savedInstanceState == null) {

            //go through the list of weak references and finish each of the activities that still exist
            for (WeakReference<? extends SingleInstanceActivity> weakReference : weakReferenceList) {
                // Weak references let finished activities be collected. A cleared reference
                // returns null and is skipped.
                SingleInstanceActivity activity = weakReference.get();
                if (activity != null) {
                    try {
                        // One failing finish() is logged and does not stop the rest from being
                        // finished.
                        activity.finish();
                    } catch (RuntimeException e) {
                        //log the error and continue with the remaining activities
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    }
                }
            }

            //clear the list of weak references
            weakReferenceList.clear();
        }

        //add the weak reference for this instance to the cache
        weakReferenceList.add(new WeakReference<>(this));
    }


}
