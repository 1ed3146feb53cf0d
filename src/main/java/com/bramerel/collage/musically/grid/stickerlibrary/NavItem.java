/*
 * Holds one navigation row: its title, icon resource id, item id and three flags; NavListAdapter
 * reads title, iconResId and newBadge when drawing the row.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

public class NavItem {
    int itemId;
    boolean selected = false;
    boolean highlighted = false;
    boolean newBadge = false;
    String title;
    int iconResId;

    public NavItem(String title, int iconResId, int itemId) {
        this.title = title;
        this.iconResId = iconResId;
        this.itemId = itemId;
    }

    public void setNewBadge(boolean newBadge) {
        this.newBadge = newBadge;
    }
}
