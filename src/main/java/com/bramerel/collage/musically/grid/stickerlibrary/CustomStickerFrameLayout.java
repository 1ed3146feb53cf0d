/*
 * Routes touches on a frame of sticker views to one selected child. On ACTION_DOWN it picks the
 * child with the highest getTouchScore, marks every other child unselected, starts the touch on
 * the chosen child and forwards the event to it. MOVE, POINTER_UP and UP events then go to that
 * same child until UP clears the selection. selectedView and selectedIndex carry the choice from
 * one event to the next, and every child is cast to DecorateView without a check.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.canvas.DecorateView;

public class CustomStickerFrameLayout extends FrameLayout {
    /**
     * Child that receives the current gesture; it is set on DOWN and cleared on UP, and while it
     * is null no event is forwarded.
     */
    DecorateView selectedView = null;
    /**
     * Index of the selected child, or -1 when there is none; this value alone decides what
     * onTouchEvent returns.
     */
    int selectedIndex = -1;

    public CustomStickerFrameLayout(Context context) {
        super(context);
    }

    public CustomStickerFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomStickerFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomStickerFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    // Returns the index of the child with the highest touch score at the point, or -1.
    private int findTouchedChildIndex(float x, float y) {
        int touchedIndex = -1;
        // Because the scan starts at -1 and uses a strict >, a child is chosen only if its score
        // is above -1, and on a tie the lowest index wins.
        float bestScore = -1.0f;
        for (int i = 0; i < getChildCount(); i++) {
            float score = ((DecorateView) getChildAt(i)).getTouchScore(x, y);
            if (score > bestScore) {
                bestScore = score;
                touchedIndex = i;
            }
        }
        return touchedIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Masking drops the pointer index so that secondary pointer-up events arrive as
        // ACTION_POINTER_UP.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // Every DOWN replaces the earlier selection, even when nothing is hit and the
                // result is -1.
                this.selectedIndex = findTouchedChildIndex(x, y);
                if (this.selectedIndex >= 0) {
                    int i;
                    if (getChildCount() > 0) {
                        for (i = 0; i < getChildCount(); i++) {
                            if (i != this.selectedIndex) {
                                ((DecorateView) getChildAt(i)).setDecorateViewSelected(false);
                            }
                        }
                    }
                    this.selectedView = (DecorateView) getChildAt(this.selectedIndex);
                    // startTouch receives the down point before the DOWN event itself is forwarded
                    // to the child.
                    this.selectedView.startTouch(x, y);
                    this.selectedView.dispatchTouchEvent(motionEvent);
                }
                Log.e("StickerFrameLayout", "p = " + motionEvent.getPointerCount());
                break;
            case MotionEvent.ACTION_UP:
                if (this.selectedView != null) {
                    this.selectedView.dispatchTouchEvent(motionEvent);
                }
                // Both fields are cleared on UP, so this event returns false and the next gesture
                // starts with no selection.
                this.selectedView = null;
                this.selectedIndex = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.selectedView != null) {
                    this.selectedView.dispatchTouchEvent(motionEvent);
                }
                break;
            // Other actions, such as ACTION_POINTER_DOWN and ACTION_CANCEL, match no case: they
            // are not forwarded and the selection stays as it is.
            case MotionEvent.ACTION_POINTER_UP:
                if (this.selectedView != null) {
                    this.selectedView.dispatchTouchEvent(motionEvent);
                }
                break;
        }
        // Returning true on DOWN makes Android deliver the rest of the gesture to this view;
        // returning false when nothing was hit lets the touch go elsewhere.
        if (this.selectedIndex >= 0) {
            return true;
        }
        return false;
    }
}
