package com.evdavo.android.core.app.fragment.np;

import com.evdavo.android.core.app.fragment.TSLFragment;

import java.util.Set;

/**
 * A fragment of the now playing screen. Each time it is shown it tells the host its title and the
 * menu items it supports.
 */
public abstract class BaseNPFragment extends TSLFragment {

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof BaseNPFragmentListener) {
            final BaseNPFragmentListener listener = (BaseNPFragmentListener) getActivity();
            listener.updateTitle(getTitleResource());
            listener.updateMenuItems(getSupportedMenuItems());
        }
    }

    protected abstract int getTitleResource();

    public abstract Set<MenuItemType> getSupportedMenuItems();
}
