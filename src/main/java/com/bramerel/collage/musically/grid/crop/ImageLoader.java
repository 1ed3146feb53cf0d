package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * Decodes image files sampled down to a size limit.
 */
public class ImageLoader {

    /**
     * Decodes the file sampled by a power of two so that neither side passes maxSize. size[0] gets
     * the sample size and orientation[0] the file's EXIF rotation in degrees. Null when the file
     * can't be read.
     */
    public static Bitmap loadBitmap(String path, int maxSize, int[] size, int[] orientation) {
        if (path == null || !new File(path).canRead()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only pass reads the size without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int longerSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Ceiling division gives the decoded side. A 2000-pixel side with maxSize 470 gives 2000,
        // 1000, 500 and 250, so the sample is 8.
        while ((longerSide + sampleSize - 1) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        size[0] = sampleSize;
        // The rotation is only reported, not applied; callers turn the bitmap themselves.
        orientation[0] = readRotation(path);
        return bitmap;
    }

    private static int readRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file, and any orientation other than the three rotations, including
            // flips, counts as no rotation.
            return 0;
        }
    }

    /**
     * The longer side of the screen in pixels.
     */
    public static int getMaxSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
