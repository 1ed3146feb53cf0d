/*
 * Provides the sticker picker's static data: the navigation tabs and, for each tab, the drawable
 * ids of its stickers. getStickerItems and getStickerResourceIds list the categories in the same
 * order, with butterfly at index 0 and heart at index 1. getHostClass and getActivityView both
 * return null.
 */
package com.bramerel.collage.musically.grid.sticker;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.khitos.sweet.selfie3.R;
import com.bramerel.collage.musically.grid.stickerlibrary.NavItem;

public class StickerResources {

    public static Class getHostClass() {
        return null;
    }

    public static View getActivityView(Activity act) {
        return null;
    }

    // Navigation : Main 재질(아이템 종류)
    public static NavItem[] getStickerItems(Context context) {
        // Both tabs are created with the new badge set; each NavItem gets a label from string
        // resources, a list icon and a number (112 and 113) passed as given.
        NavItem[] items = new NavItem[2];

        items[0] = new NavItem(context.getString(R.string.sticker_navigation_name_list_butterfly), R.drawable.list_sticker_butterfly, 112);
        items[0].setNewBadge(true);

        items[1] = new NavItem(context.getString(R.string.sticker_navigation_name_list_heart), R.drawable.list_sticker_heart, 113);
        items[1].setNewBadge(true);

        return items;
    }

    // Sticker Item Resources
    public static int[][] getStickerResourceIds() {
        // Row i holds the stickers for category i: 15 butterfly drawables in row 0 and 16 heart
        // drawables in row 1. The rows differ in length, so a count taken from one row does not
        // hold for the other.
        int[][] stickers = new int[][]{
                {
                        R.drawable.sticker_butterfly_001,
                        R.drawable.sticker_butterfly_002,
                        R.drawable.sticker_butterfly_003,
                        R.drawable.sticker_butterfly_004,
                        R.drawable.sticker_butterfly_005,
                        R.drawable.sticker_butterfly_006,
                        R.drawable.sticker_butterfly_007,
                        R.drawable.sticker_butterfly_008,
                        R.drawable.sticker_butterfly_009,
                        R.drawable.sticker_butterfly_010,
                        R.drawable.sticker_butterfly_011,
                        R.drawable.sticker_butterfly_012,
                        R.drawable.sticker_butterfly_013,
                        R.drawable.sticker_butterfly_014,
                        R.drawable.sticker_butterfly_015
                },
                {
                        R.drawable.sticker_heart_001,
                        R.drawable.sticker_heart_002,
                        R.drawable.sticker_heart_003,
                        R.drawable.sticker_heart_004,
                        R.drawable.sticker_heart_005,
                        R.drawable.sticker_heart_006,
                        R.drawable.sticker_heart_007,
                        R.drawable.sticker_heart_008,
                        R.drawable.sticker_heart_009,
                        R.drawable.sticker_heart_010,
                        R.drawable.sticker_heart_011,
                        R.drawable.sticker_heart_012,
                        R.drawable.sticker_heart_013,
                        R.drawable.sticker_heart_014,
                        R.drawable.sticker_heart_015,
                        R.drawable.sticker_heart_016
                }
        };
        return stickers;
    }
}
