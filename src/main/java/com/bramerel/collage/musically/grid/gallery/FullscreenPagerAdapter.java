/*
 * Feeds a ViewPager one page per PhotoItem. Each page is inflated from layout_fullscreen, and its
 * image is loaded through ThumbnailTask behind a shared placeholder bitmap. The inflated view
 * itself is the page key, which is why isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.khitos.sweet.selfie3.R;
import com.bramerel.collage.musically.grid.collage.ImageUtils;
import com.bramerel.collage.musically.grid.util.ThumbnailTask;

import java.util.ArrayList;

public class FullscreenPagerAdapter extends PagerAdapter {
    private ArrayList<PhotoItem> items;
    private final Context context;
    private int thumbnailSize;
    private Bitmap placeholder;

    public FullscreenPagerAdapter(Context context, ArrayList<PhotoItem> items) {
        this.context = context;
        this.items = items;
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        thumbnailSize = ImageUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 1500.0F);

    }

    /**
     * Follows the same pattern as CollectionAdapter.loadThumbnail but passes true as the flag to
     * ThumbnailTask; the pager position is used as the id.
     */
    private void loadThumbnail(long id, ImageView item, PhotoItem photoItem) {
        ThumbnailTask thumbnailTask;
        if (ThumbnailTask.needsLoading(id, item)) {
            thumbnailTask = new ThumbnailTask(context, item, photoItem, true, thumbnailSize);
            item.setImageDrawable(new ThumbnailTask.PlaceholderDrawable(context.getResources(), placeholder, thumbnailTask));
            thumbnailTask.execute(id);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.layout_fullscreen, container, false);
        // For a position past the list, the view is inflated and returned but never added to the
        // container.
        if(position < items.size()) {
            loadThumbnail(position, (ImageView) itemView.findViewById(R.id.imv_fullscreen_content), items.get(position));
            container.addView(itemView);
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of layout_fullscreen to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
