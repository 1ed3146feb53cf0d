package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A canvas child that fills the canvas and draws one sticker's bitmap through the sticker's base
 * matrix. A move drags the sticker; a frame shows round it while it is selected.
 */
public class DecorateView extends View {
    private final Bitmap bitmap;
    private final BaseSticker sticker;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean decorateViewSelected = false;
    private float lastX, lastY;

    public DecorateView(Context context, Bitmap bitmap, BaseSticker sticker) {
        super(context);
        this.bitmap = bitmap;
        this.sticker = sticker;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(0xFFFFFFFF);
    }

    /**
     * -1 off the sticker; on it 0 or more, the higher the nearer its centre.
     */
    public float getTouchScore(float x, float y) {
        Matrix inverse = new Matrix();
        // A base matrix that can't be inverted, such as one with zero scale, counts as off the
        // sticker.
        if (!sticker.getBaseMatrix().invert(inverse)) {
            return -1;
        }
        float[] point = {x, y};
        // The touch is mapped into the bitmap's own pixels, so the test holds whatever the
        // sticker's scale and position.
        inverse.mapPoints(point);
        float halfWidth = bitmap.getWidth() / 2f;
        float halfHeight = bitmap.getHeight() / 2f;
        float dx = Math.abs(point[0] - halfWidth);
        float dy = Math.abs(point[1] - halfHeight);
        if (dx > halfWidth || dy > halfHeight) {
            return -1;
        }
        // For a 100 by 60 bitmap, the centre scores hypot(50, 30), about 58.3, and a corner scores
        // 0.
        return (float) (Math.hypot(halfWidth, halfHeight) - Math.hypot(dx, dy));
    }

    public void setDecorateViewSelected(boolean selected) {
        decorateViewSelected = selected;
        invalidate();
    }

    /**
     * The start point of a drag.
     */
    public void startTouch(float x, float y) {
        lastX = x;
        lastY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getTouchScore(event.getX(), event.getY()) >= 0) {
                    setDecorateViewSelected(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Shifts by the distance from the point last given to startTouch, then makes this
                // point the new start.
                sticker.getBaseMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                startTouch(event.getX(), event.getY());
                invalidate();
                break;
        }
        // The frame layout must get the down to pick a child; it hands every event on itself.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, sticker.getBaseMatrix(), null);
        if (decorateViewSelected) {
            RectF frame = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // mapRect gives the bounding box of the mapped bitmap, so the frame follows the
            // sticker's scale and position.
            sticker.getBaseMatrix().mapRect(frame);
            canvas.drawRect(frame, framePaint);
        }
    }
}
