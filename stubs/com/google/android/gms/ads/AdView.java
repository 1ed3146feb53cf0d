// Stand-in for the ad service's banner view, which can't be had here: a plain view that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches and shows nothing, unlike the real banner.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
