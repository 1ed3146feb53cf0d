/*
 * A sticker identified either by an index or by a file path, carrying a base matrix and a derived
 * transform matrix, and passed between components as a Parcelable. updateTransform combines the
 * base matrix with the inverse of a screen matrix to produce the transform. writeToParcel and the
 * Parcel constructor handle the fields in the same order, and the two must stay in step.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.canvas.BaseSticker;
import com.bramerel.collage.musically.grid.canvas.StickerMatrix;

import java.io.Serializable;

public class StickerItem extends BaseSticker implements Parcelable, Serializable {
    /**
     * Android reads this public static CREATOR field to rebuild StickerItem objects from a Parcel.
     */
    public static final Creator<StickerItem> CREATOR = new StickerCreator();
    private static final String TAG = StickerItem.class.getSimpleName();
    StickerMatrix baseMatrix;
    int index;
    public float offsetX;
    public float offsetY;
    String path;
    StickerMatrix transformMatrix;

    static class StickerCreator implements Creator<StickerItem> {
        @Override
        public StickerItem createFromParcel(Parcel in) {
            return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (offsetX, offsetY,
     * baseMatrix, transformMatrix, index, path); changing one side alone misreads every field
     * after the change.
     */
    public StickerItem(Parcel in) {
        this.offsetX = in.readFloat();
        this.offsetY = in.readFloat();
        this.baseMatrix = in.readParcelable(StickerMatrix.class.getClassLoader());
        this.transformMatrix = in.readParcelable(StickerMatrix.class.getClassLoader());
        this.index = in.readInt();
        this.path = in.readString();
    }

    /**
     * An index-based sticker leaves path null, and a path-based one leaves index at 0; in both,
     * transformMatrix stays null until updateTransform is called with a non-null matrix.
     */
    public StickerItem(int index) {
        this.baseMatrix = new StickerMatrix();
        this.baseMatrix.reset();
        this.index = index;
    }

    public StickerItem(String path) {
        this.baseMatrix = new StickerMatrix();
        this.baseMatrix.reset();
        this.path = path;
    }

    @Override
    public StickerMatrix getBaseMatrix() {
        return this.baseMatrix;
    }

    @Override
    public void updateTransform(Matrix screenMatrix) {
        // A null screen matrix leaves the previous transform unchanged.
        if (screenMatrix != null) {
            StickerMatrix touchMatrix = new StickerMatrix();
            screenMatrix.invert(touchMatrix);
            StickerMatrix base = new StickerMatrix();
            base.set(this.baseMatrix);
            // The result is inverse(screen) × base: a point is moved by the base matrix first and
            // then out of screen space. Example: if base translates by (10,0) and screen scales by
            // 2, then (0,0) goes to (10,0) and then to (5,0).
            touchMatrix.preConcat(base);
            this.transformMatrix = touchMatrix;
        }
    }

    /**
     * Copies the matrices into new StickerMatrix objects so the two items share none; a null
     * source matrix keeps this item's own matrix, and path is not copied.
     */
    public void copyFrom(StickerItem di) {
        if (di.baseMatrix != null) {
            this.baseMatrix = new StickerMatrix(di.baseMatrix);
        }
        if (di.transformMatrix != null) {
            this.transformMatrix = new StickerMatrix(di.transformMatrix);
        }
        this.offsetX = di.offsetX;
        this.offsetY = di.offsetY;
        this.index = di.index;
    }

    @Override
    public StickerMatrix getTransformMatrix() {
        return this.transformMatrix;
    }

    public int getIndex() {
        return this.index;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeFloat(this.offsetX);
        parcel.writeFloat(this.offsetY);
        parcel.writeParcelable(this.baseMatrix, flag);
        parcel.writeParcelable(this.transformMatrix, flag);
        parcel.writeInt(this.index);
        parcel.writeString(this.path);
    }
}
