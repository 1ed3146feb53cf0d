/*
 * An ImageView that is always square: after the normal measure pass it replaces the measured
 * height with the measured width. A cell measured 540 px wide becomes 540 by 540, whatever the
 * image's aspect ratio. The four constructors only pass their arguments on to ImageView, the last
 * one for API 21 and above.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomGalleryImageView extends ImageView {

    public CustomGalleryImageView(Context context) {
        super(context);
    }

    public CustomGalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGalleryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomGalleryImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // measure image view
        super.onMeasure(widthSpec, heightSpec);

        // get measured width, and set height
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
