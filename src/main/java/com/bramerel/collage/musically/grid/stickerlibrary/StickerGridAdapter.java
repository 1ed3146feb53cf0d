/*
 * Feeds one sticker group to a grid and decodes each sticker's drawable at reduced size through a
 * background task. getView recycles cells through a ViewHolder tag, starts a load for stickers
 * whose loaded flag is false, and sets the selection badge from selectionCount. Each load puts an
 * AsyncDrawable into the ImageView; it shows the placeholder and weakly holds the task. A later
 * load for the same view finds that task and cancels it if it targets another id. onPostExecute
 * sets its bitmap only if the view still points at that task. setStickers swaps the backing array,
 * and the fragment then calls notifyDataSetChanged.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.khitos.sweet.selfie3.R;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter {

  /**
   * Cached child views, stored as each cell's tag so that recycled cells skip findViewById.
   */
  static class ViewHolder {
    ImageView imageView;
    ImageView selectedBadge;
  }

  LayoutInflater inflater = null;
  /**
   * Reassigned on each getView call and valid only within that call.
   */
  ViewHolder holder;
  GridView gridView;
  Bitmap placeholderBitmap;
  /**
   * Shared by every load; the constructor sets inSampleSize 2, which decodes at half width and
   * height, so a 200 x 200 image becomes 100 x 100.
   */
  BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
  Context context;

  public StickerGridAdapter(Context context, Sticker[] stickers,
      GridView gridView) {

    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.gridView = gridView;

    // Decoded once and shown by every cell while its real bitmap loads.
    placeholderBitmap = BitmapFactory.decodeResource(context.getResources(),
        R.drawable.empty_photo);

    this.context = context;
    decodeOptions.inSampleSize = 2;
    this.stickers = stickers;
  }

  /**
   * Returns true when a new load should start. A current task that targets another id, or has not
   * yet recorded its id (imageId 0), is cancelled: a task for id 5 meets a request for 7 and is
   * cancelled, while a request for 5 returns false and keeps it.
   */
  public static boolean cancelPotentialLoad(long resId, ImageView imageView) {
    final StickerGridAdapter.LoadBitmapTask bitmapTask = StickerGridAdapter
        .getBitmapTask(imageView);

    if (bitmapTask != null) {
      final long bitmapResId = bitmapTask.imageId;
      if ((bitmapResId == 0) || (bitmapResId != resId)) {
        bitmapTask.cancel(true);
      } else {
        // The same image is already being loaded.
        return false;
      }
    }
    return true;
  }

  /**
   * Null when the view is null, when its drawable is not an AsyncDrawable, or when the weakly held
   * task has been collected.
   */
  private static LoadBitmapTask getBitmapTask(ImageView imageView) {
    if (imageView != null) {
      final Drawable drawable = imageView.getDrawable();
      if (drawable instanceof StickerGridAdapter.AsyncDrawable) {
        final StickerGridAdapter.AsyncDrawable asyncDrawable = (StickerGridAdapter.AsyncDrawable) drawable;
        return asyncDrawable.getBitmapTask();
      }
    }

    return null;
  }

  class LoadBitmapTask extends com.bramerel.collage.musically.grid.util.CompatAsyncTask<Long, Void, Bitmap> {

    /**
     * Weak, so a pending task does not keep the view alive.
     */
    private final WeakReference<ImageView> imageViewRef;
    private int resId;
    /**
     * Stays 0 until doInBackground records the id passed to execute, which cancelPotentialLoad
     * compares against.
     */
    private long imageId = 0;

    private Resources resources;

    public LoadBitmapTask(ImageView imageView, Resources resources,
        Integer resourceId) {
      imageViewRef = new WeakReference<ImageView>(imageView);
      this.resId = resourceId;
      this.resources = resources;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
      imageId = params[0];
      return BitmapFactory.decodeResource(resources, resId, decodeOptions);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      // A cancelled task drops its result.
      if (isCancelled()) {
        bitmap = null;
      }
      if (imageViewRef != null && bitmap != null) {
        final ImageView imageView = imageViewRef.get();
        StickerGridAdapter.LoadBitmapTask bitmapTask = StickerGridAdapter
            .getBitmapTask(imageView);
        // Only the task the view still points at may set its bitmap, so a stale task cannot
        // overwrite a recycled cell.
        if (this == bitmapTask) {
          if (imageView != null) {
            imageView.setImageBitmap(bitmap);
          }
        }
      }
    }
  }

  /**
   * Placeholder image that also weakly links to the task loading the real bitmap, so the view
   * itself records which load it is waiting on.
   */
  static class AsyncDrawable extends BitmapDrawable {
    private final WeakReference<StickerGridAdapter.LoadBitmapTask> taskReference;

    public AsyncDrawable(Resources res, Bitmap bm,
        StickerGridAdapter.LoadBitmapTask bitmapWorkerTask) {
      super(res, bm);
      taskReference = new WeakReference<StickerGridAdapter.LoadBitmapTask>(
          bitmapWorkerTask);
    }

    public StickerGridAdapter.LoadBitmapTask getBitmapTask() {
      return taskReference.get();
    }
  }

  public Sticker getSticker(int position) {
    return stickers[position];
  }

  Sticker[] stickers;

  /**
   * From getView both resId and resourceId are the sticker's resource id; the first keys the load
   * and the second is what gets decoded.
   */
  public void loadBitmap(long resId, ImageView imageView, int resourceId) {
    if (cancelPotentialLoad(resId, imageView)) {
      final StickerGridAdapter.LoadBitmapTask task = new StickerGridAdapter.LoadBitmapTask(
          imageView, context.getResources(), resourceId);
      final StickerGridAdapter.AsyncDrawable asyncDrawable = new StickerGridAdapter.AsyncDrawable(
          context.getResources(), placeholderBitmap, task);
      imageView.setImageDrawable(asyncDrawable);
      task.execute(resId);
    }
  }

  /**
   * Replaces the backing array only; the caller refreshes the grid.
   */
  public void setStickers(Sticker[] stickers) {
    this.stickers = stickers;
  }

  @Override
  public int getCount() {
    return stickers.length;
  }

  @Override
  public Object getItem(int position) {
    return getSticker(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position; getView keys each load on the sticker's resource id, so the same slot
    // in another category counts as another image.
    return position;
  }

  @Override
  @SuppressLint("NewApi")
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_sticker_grid, null);

      holder = new ViewHolder();
      holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
      holder.selectedBadge = (ImageView) convertView
          .findViewById(R.id.image_view_item_selected);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // A load is requested each time a cell is bound while loaded is false; cancelPotentialLoad
    // skips it if the same id is already loading into this view.
    if (!stickers[position].loaded) {
      loadBitmap(stickers[position].resourceId, holder.imageView, stickers[position].resourceId);
    }

    // Both branches are needed because a recycled cell keeps whatever badge visibility it showed
    // before.
    if (stickers[position].selectionCount > 0) {
      if (holder.selectedBadge.getVisibility() == View.INVISIBLE) {
        holder.selectedBadge.setVisibility(View.VISIBLE);
      }
    } else {
      if (holder.selectedBadge.getVisibility() == View.VISIBLE) {
        holder.selectedBadge.setVisibility(View.INVISIBLE);
      }
    }
    return convertView;

  }

}
