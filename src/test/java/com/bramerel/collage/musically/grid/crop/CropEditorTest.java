/*
 * Drives the crop screen through MainActivity: before each test a 400 by 300 PNG in a temporary
 * folder is returned as the picked image, which opens CropFragment in the screen container. Tests
 * click ratio buttons, drag on CropView with synthetic events and read the rectangle back in image
 * pixels through the position getters. The last test builds CropView straight from a file path to
 * check down-sampling and EXIF rotation, and that a path that can't be read still leaves a view
 * that draws and takes touches.
 */
package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.bramerel.collage.musically.grid.MainActivity;
import com.khitos.sweet.selfie3.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CropEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private CropFragment crop;
    private CropView view;

    /**
     * ImageIO writes a black image of the given size and format, so each test has a real file a
     * decoder can read.
     */
    private File image(String name, String format, int width, int height) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    @Before
    public void openCropOnAPickedImage() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.button_crop).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the file's uri to onActivityResult as the picker's reply; the idle below runs the
        // transaction that shows the crop screen.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image("picked.png", "png", 400, 300))));
        idle();
        crop = (CropFragment) activity.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        view = crop.cropView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a down, a move and an up, all at one time, straight to the view's onTouchEvent; the up
     * repeats the end point.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[][] points = {{fromX, fromY}, {toX, toY}, {toX, toY}};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], points[i][0], points[i][1], 0);
            view.onTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Left, top, right and bottom of the crop rectangle, in image pixels.
     */
    private int[] rect() {
        return new int[]{view.getLeftPos(), view.getTopPos(), view.getRightPos(), view.getBottomPos()};
    }

    private Button button(int index) {
        return crop.cropButtons[index];
    }

    /**
     * Exactly the button at index must show white text; the eleven buttons are free mode at index
     * 0 and the ten ratios after it.
     */
    private void assertHighlighted(int index) {
        int white = activity.getResources().getColor(R.color.white);
        for (int i = 0; i < 11; i++) {
            assertEquals("button " + i, i == index, button(i).getCurrentTextColor() == white);
        }
    }

    @Test
    public void pickCropAndApplyCutsTheCanvasBackground() {
        // The screen opens in free mode with the rectangle covering the whole 400 by 300 image.
        assertHighlighted(0);
        assertEquals(0, view.mode);
        assertEquals(400, view.getRightPos() - view.getLeftPos());
        assertEquals(300, view.getBottomPos() - view.getTopPos());

        // Button 1 is the 1:1 ratio, so the largest centred square in 400 by 300 is 300 by 300 at
        // x 50 to 350; ok cuts that from the source and closes the screen.
        button(1).performClick();
        activity.findViewById(R.id.button_ok).performClick();
        idle();

        Drawable background = activity.findViewById(R.id.sticker_canvas).getBackground();
        Bitmap cut = ((BitmapDrawable) background).getBitmap();
        assertEquals(300, cut.getWidth());
        assertEquals(300, cut.getHeight());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.screen_container));
    }

    @Test
    public void cancelClosesAndKeepsTheCanvas() {
        Drawable before = activity.findViewById(R.id.sticker_canvas).getBackground();
        // Cancel closes the screen without touching the canvas, so the background stays the same
        // object.
        activity.findViewById(R.id.button_cancel_action).performClick();
        idle();
        assertSame(before, activity.findViewById(R.id.sticker_canvas).getBackground());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.screen_container));
    }

    @Test
    public void eachRatioButtonSetsTheLargestCentredRectangle() {
        // Width over height for buttons 1 to 10, in button order.
        float[] ratios = {1f, 2f, 1f / 2, 3f / 2, 2f / 3, 4f / 3, 3f / 4, 4f / 5, 5f / 7, 16f / 9};
        for (int i = 0; i < ratios.length; i++) {
            button(i + 1).performClick();
            assertHighlighted(i + 1);
            // For ratio 2 the width is min(400, 600) = 400 and the height 200; for ratio 1/2 it is
            // min(400, 150) = 150 and the height 300. The tolerance of 2 allows for rounding to
            // whole pixels.
            float width = Math.min(400, 300 * ratios[i]);
            float height = width / ratios[i];
            int[] r = rect();
            assertEquals("width " + i, width, r[2] - r[0], 2);
            assertEquals("height " + i, height, r[3] - r[1], 2);
            // Left equal to 400 minus right means the margins on both sides match, which is what
            // centred means here.
            assertEquals("centred x " + i, 400 - r[2], r[0], 2);
            assertEquals("centred y " + i, 300 - r[3], r[1], 2);
        }
    }

    @Test
    public void dragsResizeAndMoveInsideTheImage() {
        // The drags below turn an image-pixel offset into view coordinates by multiplying it by
        // scale and adding inset.
        float inset = view.inset;
        float scale = view.scale;
        // Free mode: the top left corner and the right side handle resize freely.
        drag(inset, inset, inset + 30 * scale, inset + 60 * scale);
        assertEquals(30, view.getLeftPos(), 1);
        assertEquals(60, view.getTopPos(), 1);
        // The right side handle moves left by 70 image pixels, so right goes from 400 to 330 and
        // the top stays at 60.
        drag(view.rightMid.x, view.rightMid.y, view.rightMid.x - 70 * scale, view.rightMid.y);
        assertEquals(330, view.getRightPos(), 1);
        assertEquals(60, view.getTopPos(), 1);

        // A drag that would leave less than the minimum is dropped.
        int[] before = rect();
        // Pulling the left edge to within half the minimum of the right edge would leave too
        // narrow a rectangle, so the left edge must not move.
        drag(view.topLeft.x, view.topLeft.y, view.topRight.x - view.minCropSize / 2, view.topLeft.y);
        assertEquals(before[0], rect()[0]);

        // A drag inside moves the rectangle, but not past the image's edge.
        float midX = (view.topLeft.x + view.bottomRight.x) / 2;
        float midY = (view.topLeft.y + view.bottomRight.y) / 2;
        drag(midX, midY, midX + 500, midY);
        int[] moved = rect();
        assertEquals(400, moved[2]);
        assertEquals(before[2] - before[0], moved[2] - moved[0], 1);
        assertEquals(before[1], moved[1]);

        // A ratio mode keeps its ratio while a corner is dragged.
        button(6).performClick();
        drag(view.bottomRight.x, view.bottomRight.y, view.bottomRight.x - 80 * scale, view.bottomRight.y);
        int[] r = rect();
        assertNotEquals(300, r[3] - r[1]);
        assertEquals(4f / 3, (r[2] - r[0]) / (float) (r[3] - r[1]), 0.02f);
    }

    @Test
    public void loadsFromAPathWhenGivenNoBitmap() throws Exception {
        // A 2000 by 1000 JPEG tagged with a 90 degree EXIF rotation.
        File photo = image("photo.jpg", "jpg", 2000, 1000);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The default screen's longer side is 470, so the sample is 8: 250 by 125.
        CropView loaded = new CropView(RuntimeEnvironment.getApplication(), photo.getAbsolutePath(), 320, 470, null, 1);
        assertEquals(470, ImageLoader.getMaxSize(RuntimeEnvironment.getApplication()));
        // The loop doubles the sample while the longer side divided by it, rounded up, exceeds
        // 470: 2000 at 1, 1000 at 2, 500 at 4, then 250 at 8.
        assertEquals(8, loaded.sampleSize);
        // readRotation turns the ROTATE_90 tag into 90 degrees.
        assertEquals(90, loaded.orientation);
        assertEquals(250, loaded.bitmap.getWidth());
        assertEquals(125, loaded.bitmap.getHeight());
        // A right edge near 2000 shows the rectangle is kept in the file's full pixels, not the
        // 250-pixel-wide sample.
        assertTrue(loaded.getRightPos() >= 1990);

        CropView unreadable = new CropView(RuntimeEnvironment.getApplication(),
                new File(folder.getRoot(), "missing.jpg").getAbsolutePath(), 320, 470, null, 1);
        // The file can't be read, so loadBitmap returns null before decoding.
        assertNull(unreadable.bitmap);
        // With no image the view still draws and takes touches.
        unreadable.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        view = unreadable;
        // The test passes as long as drawing and this drag run without throwing.
        drag(100, 100, 200, 200);
    }
}
