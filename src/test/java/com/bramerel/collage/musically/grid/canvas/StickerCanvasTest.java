/*
 * Checks the sticker canvas end to end and StickerItem's saved forms. The first test places two
 * stickers through the picker, feeds touches to the canvas and reads selection and position back
 * through decorateViewSelected and getTouchScore. The second writes a StickerItem to a Parcel and
 * to an object stream and compares every restored field, then checks that an index-only item comes
 * back with no path and no transform matrix.
 */
package com.bramerel.collage.musically.grid.canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;
import com.khitos.sweet.selfie3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerCanvasTest {

    /**
     * Events go through the canvas, not a sticker, so the layout chooses which child gets them;
     * the return value tells whether the canvas took the event.
     */
    private static boolean touch(ViewGroup canvas, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean taken = canvas.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    /**
     * Matrices are compared by their nine values.
     */
    private static float[] values(android.graphics.Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void touchSelectsAndDragsAStickerPlacedFromThePicker() {
        // AsyncTask work then runs at once on the calling thread, so background work the screens
        // start is done before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.button_stickers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Selects the first two grid cells; the ok button then places them as canvas children 0
        // and 1 in that order.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.sticker_canvas);
        DecorateView first = (DecorateView) canvas.getChildAt(0);
        DecorateView second = (DecorateView) canvas.getChildAt(1);

        // Both stickers start at the top left; the first one hit is picked and dragged by 100.
        assertTrue(touch(canvas, MotionEvent.ACTION_DOWN, 20, 20));
        assertTrue(first.decorateViewSelected);
        touch(canvas, MotionEvent.ACTION_MOVE, 120, 120);
        touch(canvas, MotionEvent.ACTION_UP, 120, 120);
        // Mapped back through the moved matrix, 20, 20 lands at -80, -80, off the bitmap, so the
        // score is -1; 148, 148 lands at 48, 48 and 110, 110 at 10, 10, and the higher score says
        // 48, 48 is nearer the bitmap's centre.
        assertEquals(-1f, first.getTouchScore(20, 20), 0f);
        assertTrue(first.getTouchScore(148, 148) > first.getTouchScore(110, 110));

        // A touch on the other sticker selects it alone.
        assertTrue(touch(canvas, MotionEvent.ACTION_DOWN, 10, 10));
        touch(canvas, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(second.decorateViewSelected);
        assertFalse(first.decorateViewSelected);

        // A touch off every sticker is not taken, and nothing moves.
        float before = first.getTouchScore(140, 140);
        // No sticker scores 0 or more here, so the canvas refuses the down, and the unchanged
        // score after the move shows nothing was dragged.
        assertFalse(touch(canvas, MotionEvent.ACTION_DOWN, 300, 300));
        touch(canvas, MotionEvent.ACTION_MOVE, 250, 250);
        assertEquals(before, first.getTouchScore(140, 140), 0f);
    }

    @Test
    public void stickerItemSurvivesParcelAndSerialization() throws Exception {
        // Offsets, base matrix and transform are all given non-default values, so a field dropped
        // by either saved form would show up in the comparison.
        StickerItem item = new StickerItem("/stickers/star.png");
        item.offsetX = 3.5f;
        item.offsetY = -2f;
        item.getBaseMatrix().setScale(2f, 3f);
        item.getBaseMatrix().postTranslate(40f, 50f);
        android.graphics.Matrix screen = new android.graphics.Matrix();
        screen.setTranslate(10f, 20f);
        item.updateTransform(screen);

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // A Parcel is read from its current position, so it is rewound before reading.
        parcel.setDataPosition(0);
        assertSame(item, StickerItem.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(item);
        out.close();
        assertSame(item, (StickerItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());

        Parcel indexParcel = Parcel.obtain();
        // An item built from an index alone is expected to come back with that index and neither a
        // path nor a transform matrix.
        StickerItem indexed = new StickerItem(7);
        indexed.writeToParcel(indexParcel, 0);
        indexParcel.setDataPosition(0);
        StickerItem indexCopy = StickerItem.CREATOR.createFromParcel(indexParcel);
        assertEquals(7, indexCopy.getIndex());
        assertNull(indexCopy.getPath());
        assertNull(indexCopy.getTransformMatrix());
    }

    private static void assertSame(StickerItem expected, StickerItem copy) {
        assertEquals(expected.offsetX, copy.offsetX, 0f);
        assertEquals(expected.offsetY, copy.offsetY, 0f);
        assertArrayEquals(values(expected.getBaseMatrix()), values(copy.getBaseMatrix()), 0f);
        assertArrayEquals(values(expected.getTransformMatrix()), values(copy.getTransformMatrix()), 0f);
        assertEquals(expected.getIndex(), copy.getIndex());
        assertEquals(expected.getPath(), copy.getPath());
    }
}
