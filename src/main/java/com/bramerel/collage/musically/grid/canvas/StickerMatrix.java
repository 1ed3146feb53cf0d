/*
 * Lets a Matrix travel in a Parcel or a Java serialization stream by writing its nine values as
 * one float array and restoring them with setValues. Both forms hold only that array, so the
 * creator and readObject read back exactly what writeToParcel and writeObject wrote.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Matrix whose nine values survive a Parcel and Java serialization.
 */
public class StickerMatrix extends Matrix implements Parcelable, Serializable {
    public static final Creator<StickerMatrix> CREATOR = new Creator<StickerMatrix>() {
        @Override
        public StickerMatrix createFromParcel(Parcel in) {
            StickerMatrix matrix = new StickerMatrix();
            matrix.setValues(in.createFloatArray());
            return matrix;
        }

        @Override
        public StickerMatrix[] newArray(int size) {
            return new StickerMatrix[size];
        }
    };

    public StickerMatrix() {
    }

    public StickerMatrix(Matrix src) {
        super(src);
    }

    /**
     * getValues fills the 3 by 3 matrix row by row, the same order setValues reads.
     */
    private float[] values() {
        float[] values = new float[9];
        getValues(values);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloatArray(values());
    }

    /**
     * Matrix itself is not Serializable, so its values are written here as one array object, and
     * readObject must read that same single object back.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(values());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        setValues((float[]) in.readObject());
    }
}
