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

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView badgeView;

        ViewHolder() {
        }
    }

    public NavListAdapter(Context context, NavItem[] navItemArr) {
        this.context = context;
        this.items = navItemArr;
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the whole array whatever the position.
        return this.items;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // The context must be an Activity, otherwise this cast throws.
            view = ((Activity) this.context).getLayoutInflater().inflate(R.layout.layout_sticker_nav_list, viewGroup, false);
            ViewHolder viewHolder2 = new ViewHolder();
            viewHolder2.textView = (TextView) view.findViewById(R.id.nav_list_text);
            viewHolder2.imageView = (ImageView) view.findViewById(R.id.nav_list_image);
            viewHolder2.badgeView = (ImageView) view.findViewById(R.id.nav_list_new_badge);
            // The holder rides on the recycled view so later calls skip findViewById.
            view.setTag(viewHolder2);
            viewHolder = viewHolder2;
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.textView.setText(this.items[i].title);
        viewHolder.imageView.setImageResource(this.items[i].iconResId);
        // Both literals differ, so this condition is always false and the tint never applies.
        if ("FiltersForSelfie".equals("FontStudioOverlay") && i == 0) {
            viewHolder.imageView.setColorFilter(ContextCompat.getColor(this.context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
        }
        if (this.items[i].newBadge) {
            // Visibility 4 is INVISIBLE, so the badge keeps its space and row layout stays
            // constant.
            viewHolder.badgeView.setVisibility(0);
        } else {
            viewHolder.badgeView.setVisibility(4);
        }
        return view;
    }
}
