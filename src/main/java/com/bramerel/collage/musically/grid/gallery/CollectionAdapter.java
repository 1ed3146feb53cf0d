/*
 * Binds a list of PhotoItems to grid cells, each with a thumbnail, a share button and a delete
 * button. Clicks are forwarded to one OnItemActionListener with the holder's adapter position, and
 * share and delete also pass the item's path. Thumbnails load through ThumbnailTask with a shared
 * placeholder bitmap. The list is held by reference, so removeItem changes the caller's list too,
 * and the caller must notify the adapter afterwards.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.khitos.sweet.selfie3.R;
import com.bramerel.collage.musically.grid.collage.ImageUtils;
import com.bramerel.collage.musically.grid.util.ThumbnailTask;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {
    private List<PhotoItem> items;
    private Context context;
    private OnItemActionListener listener;
    private int thumbnailSize;
    /**
     * Decoded once in the constructor and reused by every placeholder drawable this adapter
     * creates.
     */
    private final Bitmap placeholder;


    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageButton deleteButton, shareButton;

        public CollectionViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.item_collection_thumbnail);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition() is passed through unchecked here, unlike the share and delete
                        // handlers, which check it against the list bounds first.
                        listener.onItemClick(view, getAdapterPosition());
                    }
                }
            });

            shareButton = (ImageButton) itemView.findViewById(R.id.imb_collection_share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int pos = getAdapterPosition();
                        // The bounds check guards against a stale position; getAdapterPosition()
                        // returns NO_POSITION (-1) while the holder is being removed or rebound.
                        if (pos >= 0 && pos < items.size()) {
                            PhotoItem item = items.get(pos);
                            listener.onItemShare(view, getAdapterPosition(), item.getPath());
                        }
                    }
                }
            });

            deleteButton = (ImageButton) itemView.findViewById(R.id.imb_collection_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int pos = getAdapterPosition();
                        if (pos >= 0 && pos < items.size()) {
                            PhotoItem item = items.get(pos);
                            listener.onItemDelete(view, getAdapterPosition(), item.getPath());
                        }
                    }
                }
            });
        }
    }

    public CollectionAdapter(Context context, List<PhotoItem> items) {
        this.items = items;
        this.context = context;
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        // Thumbnail size comes from converting 1500dp through ImageUtils, so it varies with screen
        // density.
        thumbnailSize = ImageUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 1500.0F);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Starts a ThumbnailTask only when ThumbnailTask.needsLoading reports that the view needs one.
     * The view first gets a PlaceholderDrawable wrapping the task, and then the task is executed
     * with the given id.
     */
    public void loadThumbnail(long id, ImageView item, PhotoItem photoItem) {
        ThumbnailTask thumbnailTask;
        if (ThumbnailTask.needsLoading(id, item)) {
            thumbnailTask = new ThumbnailTask(context, item, photoItem, false, thumbnailSize);
            item.setImageDrawable(new ThumbnailTask.PlaceholderDrawable(context.getResources(), placeholder, thumbnailTask));
            thumbnailTask.execute(id);
        }
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(CollectionViewHolder holder, int position) {
        // The list position, not a MediaStore id, is what is passed as the id to loadThumbnail.
        loadThumbnail(position, holder.thumbnail, items.get(position));
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public interface OnItemActionListener {
        void onItemClick(View v, int position);

        void onItemDelete(View v, int position, String path);

        void onItemShare(View v, int position, String path);
    }

    public CollectionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
        return new CollectionViewHolder(view);
    }

    /**
     * Only removes from the list and makes no notify call, so AlbumFragment calls
     * notifyDataSetChanged itself. A position outside the list makes List.remove throw
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        items.remove(position);
    }
}
