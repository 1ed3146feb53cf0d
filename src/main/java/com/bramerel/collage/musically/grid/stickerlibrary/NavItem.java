package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * Entry in the sticker navigation list; selected and highlighted are not read by the adapter.
 */
public class NavItem {
    int itemId;
    boolean selected = false;
    boolean highlighted = false;
    boolean newBadge = false;
    String title;
    int iconResId;

    public NavItem(String str, int i, int i2) {
        this.title = str;
        this.iconResId = i;
        this.itemId = i2;
    }

    public void setNewBadge(boolean z) {
        this.newBadge = z;
    }
}
