/*
 * Shows a program's live shows as filterable rows in the item_audio layout, matched by title.
 */
package com.evdavo.android.core.ui;

import android.content.Context;

import com.evdavo.android.core.R;
import com.evdavo.android.core.model.api.ShowEntity;

import java.util.List;

/**
 * Lists a program's live shows by title.
 */
public class ShowListAdapter extends FilterableAdapter<ShowEntity> {

    public ShowListAdapter(Context context, List<ShowEntity> shows) {
        super(context, shows, R.layout.item_audio);
    }

    @Override
    protected String getText(ShowEntity show) {
        // The title is shown in itemText and is what filter() searches, ignoring case.
        return show.getTitle();
    }
}
