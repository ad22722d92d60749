package com.evdavo.android.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavo.android.core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter over a fixed list that can be narrowed to the items whose text contains a filter. Rows
 * are inflated from the given layout; by default its itemText view shows the item's text.
 */
public abstract class FilterableAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final List<T> allItems;
    private final int layoutId;
    private List<T> items;

    public FilterableAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.allItems = items;
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * Keeps the items whose text contains the filter, ignoring case. Null or empty shows them all.
     */
    public void filter(String filter) {
        if (filter == null || filter.isEmpty()) {
            items = allItems;
        } else {
            final String needle = filter.toLowerCase(Locale.getDefault());
            items = new ArrayList<>();
            for (T item : allItems) {
                final String text = getText(item);
                if (text != null && text.toLowerCase(Locale.getDefault()).contains(needle)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The text the item is shown and filtered by.
     */
    protected abstract String getText(T item);

    protected void bindView(T item, View view) {
        ((TextView) view.findViewById(R.id.itemText)).setText(getText(item));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        bindView(getItem(position), view);
        return view;
    }
}
