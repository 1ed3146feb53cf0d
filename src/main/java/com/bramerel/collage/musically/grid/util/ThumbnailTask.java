package com.bramerel.collage.musically.grid.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.crop.ImageLoader;
import com.bramerel.collage.musically.grid.gallery.PhotoItem;

import java.lang.ref.WeakReference;

/**
 * Loads a photo's image file off the UI thread, turned by the photo's orientation. The view holds
 * its task through a PlaceholderDrawable until the image is ready.
 */
public class ThumbnailTask extends CompatAsyncTask<Long, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewRef;
    private final PhotoItem photoItem;
    private final boolean fullSize;
    private final int size;
    // -1 until the load has started.
    private volatile long imageId = -1;

    public ThumbnailTask(Context context, ImageView imageView, PhotoItem photoItem, boolean fullSize, int size) {
        this.imageViewRef = new WeakReference<ImageView>(imageView);
        this.photoItem = photoItem;
        this.fullSize = fullSize;
        this.size = size;
    }

    /**
     * False when the view's task already loads this id; otherwise that task is cancelled.
     */
    public static boolean needsLoading(long id, ImageView imageView) {
        // A view whose drawable is not a placeholder has no load running.
        ThumbnailTask task = getTask(imageView);
        if (task != null) {
            if (task.imageId == id) {
                return false;
            }
            // A task loading another id for this view is stale, so it is cancelled and a new one
            // is needed.
            task.cancel(true);
        }
        return true;
    }

    private static ThumbnailTask getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof PlaceholderDrawable) {
                return ((PlaceholderDrawable) drawable).getTask();
            }
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        // Set only when the work starts, so a queued task that hasn't started never matches and is
        // replaced.
        imageId = params[0];
        // With fullSize, the limit can never be passed, so the sample size stays 1.
        Bitmap bitmap = ImageLoader.loadBitmap(photoItem.getPath(), fullSize ? Integer.MAX_VALUE : size,
                new int[1], new int[1]);
        // A failed load or an unturned photo returns the decoded bitmap with no extra copy.
        if (bitmap == null || photoItem.getOrientation() % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(photoItem.getOrientation());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewRef.get();
        // A recycled view may belong to a newer task by now; only its own task sets its image.
        if (!isCancelled() && bitmap != null && imageView != null && getTask(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static class PlaceholderDrawable extends BitmapDrawable {
        /**
         * Weak, so a placeholder doesn't keep a finished task reachable.
         */
        private final WeakReference<ThumbnailTask> taskReference;

        public PlaceholderDrawable(Resources res, Bitmap bitmap, ThumbnailTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<ThumbnailTask>(task);
        }

        public ThumbnailTask getTask() {
            return taskReference.get();
        }
    }
}
