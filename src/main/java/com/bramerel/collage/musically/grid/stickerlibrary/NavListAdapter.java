/*
 * Supplies one list row for each NavItem by inflating layout_sticker_nav_list and filling in its
 * title, icon and "new" badge. Rows use a view holder: the three child views are looked up once
 * when a row is inflated and stored as the row's tag. They are then reused when the list hands
 * back a recycled convertView. The context must be an Activity, because its layout inflater is
 * reached through a cast.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.khitos.sweet.selfie3.R;

public class NavListAdapter extends BaseAdapter {
    Context context;
    NavItem[] items;

    /**
     * Caches the child views of one inflated row, so a recycled row does not need findViewById
     * again.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView badgeView;
    }

    public NavListAdapter(Context context, NavItem[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // There is one row for each array entry; a null array throws here.
        return this.items.length;
    }

    @Override
    public Object getItem(int position) {
        return this.items;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing false for attachToRoot applies the parent's layout params while leaving the
            // list to add the row itself.
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.layout_sticker_nav_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.nav_list_text);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.nav_list_image);
            viewHolder.badgeView = (ImageView) convertView.findViewById(R.id.nav_list_new_badge);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder it was given in the branch above.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each field is set again on every call, because a recycled row still shows the values
        // from its previous position.
        viewHolder.textView.setText(this.items[position].title);
        viewHolder.imageView.setImageResource(this.items[position].iconResId);
        if ("FiltersForSelfie".equals("FontStudioOverlay") && position == 0) {
            viewHolder.imageView.setColorFilter(ContextCompat.getColor(this.context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
        }
        if (this.items[position].newBadge) {
            // INVISIBLE rather than GONE, so the badge keeps its space and row layout stays
            // constant.
            viewHolder.badgeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badgeView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
