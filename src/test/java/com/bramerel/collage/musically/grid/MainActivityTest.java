/*
 * Starts the activity under Robolectric and clicks each of its three buttons in turn. The picker
 * and collection buttons commit a fragment transaction, so the main looper is idled before the
 * screen container and that screen's own view are checked; the crop button only starts the system
 * picker, checked through the shadow's next started activity with its action and mime type.
 */
package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bramerel.collage.musically.grid.gallery.AlbumFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.khitos.sweet.selfie3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithCanvasAndOpensEachScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.findViewById(R.id.sticker_canvas));

        activity.findViewById(R.id.button_stickers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.screen_container)
                instanceof StickerGalleryFragment);
        assertNotNull(activity.findViewById(R.id.gridView));

        activity.findViewById(R.id.button_crop).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The collection replaces the picker that is still in the container, so the container then
        // holds the album screen.
        activity.findViewById(R.id.button_collection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.screen_container)
                instanceof AlbumFragment);
        assertNotNull(activity.findViewById(R.id.rcv_collection));
    }
}
