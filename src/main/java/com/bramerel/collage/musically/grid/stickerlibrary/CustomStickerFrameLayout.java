package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.canvas.DecorateView;

public class CustomStickerFrameLayout extends FrameLayout {
    DecorateView selectedView = null;
    int selectedIndex = -1;

    public CustomStickerFrameLayout(Context context) {
        super(context);
    }

    public CustomStickerFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomStickerFrameLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @TargetApi(21)
    public CustomStickerFrameLayout(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    // Returns the index of the child with the highest touch score at the point, or -1.
    private int findTouchedChildIndex(float f, float f2) {
        int i;
        if (getChildCount() > 0) {
            i = -1;
            float f3 = -1.0f;
            for (int i2 = 0; i2 < getChildCount(); i2++) {
                float g = ((DecorateView) getChildAt(i2)).getTouchScore(f, f2);
                if (g > f3) {
                    f3 = g;
                    i = i2;
                }
            }
        } else {
            i = -1;
        }
        return i;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean z = false;
        // Masking with 255 drops the pointer index so that secondary pointer-up events arrive as 6
        // (ACTION_POINTER_UP).
        switch (motionEvent.getAction() & 255) {
            case 0:
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                this.selectedIndex = findTouchedChildIndex(x, y);
                // When nothing is hit, the previous selectedView is kept and is still fed later
                // move and up events.
                if (this.selectedIndex >= 0) {
                    int i;
                    if (getChildCount() > 0) {
                        for (i = 0; i < getChildCount(); i++) {
                            // The hit child's own selected state is left alone here; only the
                            // others are cleared.
                            if (i != this.selectedIndex) {
                                ((DecorateView) getChildAt(i)).setDecorateViewSelected(false);
                            }
                        }
                    }
                    this.selectedView = (DecorateView) getChildAt(this.selectedIndex);
                    // startTouch runs before the down event is dispatched, so the child has its
                    // start point when it handles the down.
                    this.selectedView.startTouch(x, y);
                    this.selectedView.dispatchTouchEvent(motionEvent);
                }
                Log.e("StickerFrameLayout", "p = " + motionEvent.getPointerCount());
                break;
            case 1:
                if (this.selectedView != null) {
                    this.selectedView.dispatchTouchEvent(motionEvent);
                }
                // Clearing both fields ends the gesture, so moves before the next down go nowhere.
                this.selectedView = null;
                this.selectedIndex = -1;
                break;
            case 2:
                if (this.selectedView != null) {
                    this.selectedView.dispatchTouchEvent(motionEvent);
                    break;
                }
                break;
            case 6:
                if (this.selectedView != null) {
                    this.selectedView.dispatchTouchEvent(motionEvent);
                    break;
                }
                break;
        }
        // The event is consumed only while a child is selected; returning false on a missed down
        // makes the framework skip the rest of that gesture.
        if (this.selectedIndex >= 0) {
            return true;
        }
        return z;
    }
}
