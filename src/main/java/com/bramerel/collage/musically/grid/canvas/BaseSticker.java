package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * A sticker's place on the canvas: its base matrix and the transform derived from it.
 */
public abstract class BaseSticker {

    public abstract Matrix getBaseMatrix();

    /**
     * Derives the transform matrix from the base matrix and the screen matrix.
     */
    public abstract void updateTransform(Matrix screenMatrix);

    public abstract Matrix getTransformMatrix();
}
