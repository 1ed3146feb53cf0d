/*
 * Robolectric tests of the sticker picker opened from the main activity, checking that picked
 * stickers are placed on the canvas under a limit of 12 that counts stickers already there. They
 * also check that the drawer opens on its own, lists categories with new badges and switches the
 * grid, that the menu button clears picks only while the drawer is open, and that a stale
 * category's decode never overwrites a cell. AsyncTask background work runs inline, and each test
 * idles the main looper so posted results and fragment changes land. Every test starts with the
 * picker open on an empty canvas.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.khitos.sweet.selfie3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {
    private MainActivity activity;
    private StickerGalleryFragment picker;
    /**
     * The canvas is a ViewGroup whose children are counted as placed stickers; it starts with
     * none.
     */
    private View canvas;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(MainActivity.class);
        canvas = activity.findViewById(R.id.sticker_canvas);
        picker = openPicker();
    }

    private StickerGalleryFragment openPicker() {
        activity.findViewById(R.id.button_stickers).performClick();
        idle();
        return (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.screen_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's posted open run and its slide settle; a device's frames drive the slide. */
    private void waitForDrawer() {
        // The first wait lets the posted open run and the second gives its slide time, after which
        // computeScroll is called by hand to advance the settle, since no frames arrive here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        picker.drawerLayout.computeScroll();
        idle();
    }

    private void tap(int position) {
        // getChildAt(position) matches the adapter position only while the grid is scrolled to the
        // top, as it is in these tests.
        picker.gridView.performItemClick(picker.gridView.getChildAt(position), position, position);
    }

    private String header() {
        return picker.headerText.getText().toString();
    }

    private int canvasCount() {
        return ((android.view.ViewGroup) canvas).getChildCount();
    }

    @Test
    public void picksStickersOntoTheCanvas() {
        // The default category is butterflies, with 15 stickers.
        assertEquals(15, picker.gridAdapter.getCount());
        assertEquals(R.drawable.sticker_butterfly_001, picker.gridAdapter.getSticker(0).resourceId);
        ImageView firstImage = (ImageView) picker.gridView.getChildAt(0).findViewById(R.id.imageView);
        assertTrue(firstImage.getDrawable() instanceof BitmapDrawable);
        // No AsyncDrawable is left, so the first cell's decode has already reported during setup.
        assertFalse(firstImage.getDrawable() instanceof StickerGridAdapter.AsyncDrawable);

        // The drawer starts closed and opens by itself after the picker shows.
        assertFalse(picker.drawerLayout.isDrawerOpen(Gravity.START));
        waitForDrawer();
        assertTrue(picker.drawerLayout.isDrawerOpen(Gravity.START));
        ListAdapter navList = picker.drawerList.getAdapter();
        assertEquals(14, navList.getCount());
        View butterflyRow = navList.getView(1, null, picker.drawerList);
        assertEquals("Butterfly", ((TextView) butterflyRow.findViewById(R.id.nav_list_text)).getText().toString());
        assertNotNull(((ImageView) butterflyRow.findViewById(R.id.nav_list_image)).getDrawable());
        // Row 0 is not checked; only rows 1 and 2 carry the new badge.
        for (int row = 1; row < navList.getCount(); row++) {
            int badge = navList.getView(row, null, picker.drawerList).findViewById(R.id.nav_list_new_badge).getVisibility();
            assertEquals("row " + row, row <= 2 ? View.VISIBLE : View.INVISIBLE, badge);
        }

        tap(0);
        tap(3);
        assertEquals(View.VISIBLE, picker.gridView.getChildAt(3).findViewById(R.id.image_view_item_selected).getVisibility());
        // The canvas is empty and two stickers are picked, so the header shows 0 + 2 = 2 of the
        // limit of 12.
        assertEquals("2/12 selected", header());

        picker.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        idle();
        // OK places one view per pick, the second one a DecorateView, and closes the picker.
        assertEquals(2, canvasCount());
        assertTrue(((android.view.ViewGroup) canvas).getChildAt(1) instanceof DecorateView);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.screen_container));
    }

    @Test
    public void limitCountsCanvasStickersAndRefusesNewPicks() {
        for (int i = 0; i < 11; i++) {
            tap(i);
        }
        picker.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        idle();
        // Eleven picks put 11 stickers on the canvas.
        assertEquals(11, canvasCount());

        picker = openPicker();
        tap(0);
        // The 11 on the canvas plus one new pick reach the limit: 11 + 1 = 12.
        assertEquals("12/12 selected", header());
        tap(1);
        // A pick past the limit shows an alert and changes nothing: the count stays 0, the mark
        // stays hidden and only one sticker stays selected.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, picker.gridAdapter.getSticker(1).selectionCount);
        assertEquals(View.INVISIBLE, picker.gridView.getChildAt(1).findViewById(R.id.image_view_item_selected).getVisibility());
        assertEquals(1, picker.selectedStickers.size());

        // Unmarking is still allowed at the limit.
        tap(0);
        assertEquals(0, picker.selectedStickers.size());
        // Unmarking drops the count back to 11 on the canvas plus 0 picks.
        assertEquals("11/12 selected", header());
    }

    @Test
    public void menuClearsOnlyWithTheDrawerOpen() {
        tap(2);
        picker.getView().findViewById(R.id.imb_fragment_sticker_menu).performClick();
        waitForDrawer();
        // With the drawer closed, the menu button opens it and keeps the pick.
        assertTrue(picker.drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals(1, picker.selectedStickers.size());

        tap(5);
        picker.getView().findViewById(R.id.imb_fragment_sticker_menu).performClick();
        // With the drawer open, the same button clears every pick, so OK then adds nothing.
        assertEquals(0, picker.selectedStickers.size());
        assertEquals("0/12 selected", header());
        picker.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        idle();
        assertEquals(0, canvasCount());
    }

    @Test
    public void drawerCategorySwitchesTheGrid() {
        waitForDrawer();
        // Row 2 is the heart category with 16 stickers; choosing it also closes the drawer.
        picker.drawerList.performItemClick(null, 2, 0);
        waitForDrawer();
        assertFalse(picker.drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals(16, picker.gridAdapter.getCount());
        assertEquals(R.drawable.sticker_heart_016, picker.gridAdapter.getSticker(15).resourceId);

        for (int category = 0; category < BuiltInStickers.resIds.length; category++) {
            // Rows from 3 on map to BuiltInStickers.resIds in order, so row category + 3 shows
            // resIds[category].
            picker.drawerList.performItemClick(null, category + 3, 0);
            int[] expected = BuiltInStickers.resIds[category];
            assertEquals(expected.length, picker.gridAdapter.getCount());
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], picker.gridAdapter.getSticker(i).resourceId);
            }
        }

        // A decode of the old category still running in a cell gives way to the new category's.
        List<Runnable> pending = new ArrayList<>();
        // Tasks now queue in pending instead of running, which lets the test order heart and
        // butterfly decodes itself.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        picker.drawerList.performItemClick(null, 2, 0);
        waitForDrawer();
        // The heart decodes have run but not yet reported when the grid binds the butterflies.
        runAll(pending);
        // Switching to butterflies and laying the grid out again rebinds the cells, queueing
        // butterfly decodes behind the held heart results.
        picker.drawerList.performItemClick(null, 1, 0);
        picker.gridView.measure(View.MeasureSpec.makeMeasureSpec(picker.gridView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(picker.gridView.getHeight(), View.MeasureSpec.EXACTLY));
        picker.gridView.layout(picker.gridView.getLeft(), picker.gridView.getTop(), picker.gridView.getRight(), picker.gridView.getBottom());
        runAll(pending);
        // Idling delivers the heart results first and then the butterfly ones; every cell must
        // still match its butterfly decoded at inSampleSize 2.
        idle();
        BitmapFactory.Options half = new BitmapFactory.Options();
        half.inSampleSize = 2;
        for (int i = 0; i < picker.gridView.getChildCount(); i++) {
            ImageView cell = (ImageView) picker.gridView.getChildAt(i).findViewById(R.id.imageView);
            Bitmap expected = BitmapFactory.decodeResource(activity.getResources(), picker.gridAdapter.getSticker(i).resourceId, half);
            assertTrue("cell " + i, ((BitmapDrawable) cell.getDrawable()).getBitmap().sameAs(expected));
        }
    }

    /**
     * Running a copy lets any task queued during the run wait for the next call instead of
     * changing the list being walked.
     */
    private static void runAll(List<Runnable> tasks) {
        List<Runnable> now = new ArrayList<>(tasks);
        tasks.clear();
        for (Runnable task : now) {
            task.run();
        }
    }
}
