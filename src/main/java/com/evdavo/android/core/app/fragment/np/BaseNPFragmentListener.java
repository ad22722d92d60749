package com.evdavo.android.core.app.fragment.np;

import java.util.Set;

/**
 * Host of the now playing fragments: shows the current fragment's title and menu items.
 */
public interface BaseNPFragmentListener {

    void updateTitle(int titleResource);

    void updateMenuItems(Set<MenuItemType> menuItemTypes);
}
