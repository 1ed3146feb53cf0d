/*
 * Adds the fullscreen photo viewer to a container under a fixed tag and finds it again by that
 * tag. showFullscreen uses add rather than replace, so the viewer sits over whatever the container
 * already holds, and findFullscreenFragment returns null once no fragment has that tag.
 */
package com.bramerel.collage.musically.grid.collage;

import android.support.v4.app.FragmentActivity;

import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.PhotoItem;

import java.util.ArrayList;

public class CollageHelper {
    private static final String FULLSCREEN_TAG = "fullscreen";

    public static void showFullscreen(FragmentActivity activity, int containerId, ArrayList<PhotoItem> photos,
            int position) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, FullscreenFragment.newInstance(photos, position), FULLSCREEN_TAG).commit();
    }

    /**
     * The fullscreen viewer that is shown, or null.
     */
    public static FullscreenFragment findFullscreenFragment(FragmentActivity activity) {
        return (FullscreenFragment) activity.getSupportFragmentManager().findFragmentByTag(FULLSCREEN_TAG);
    }
}
