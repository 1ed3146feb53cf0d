/*
 * Shows a swipeable pager of full-size photos, starting at a chosen index. newInstance stores the
 * photo list and start position in the arguments under "data" and "position", and onCreateView
 * reads them back under the same keys to build a FullscreenPagerAdapter. The back button and
 * outside callers end it through close, which removes the fragment via the activity's support
 * fragment manager.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.khitos.sweet.selfie3.R;

import java.util.ArrayList;

public class FullscreenFragment extends Fragment {

    public static FullscreenFragment newInstance(ArrayList<PhotoItem> data, int position) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("data", data);
        args.putInt("position", position);
        FullscreenFragment fragment = new FullscreenFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);
        ViewPager vpg = (ViewPager) view.findViewById(R.id.vpg_fullscreen_img);
        ImageButton btnBack = (ImageButton) view.findViewById(R.id.imb_fullscreen_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        Bundle data = getArguments();
        // Without arguments the pager is left with no adapter; a missing "position" reads as 0.
        if (data != null) {
            int position = data.getInt("position");
            ArrayList<PhotoItem> photos = data.getParcelableArrayList("data");
            vpg.setAdapter(new FullscreenPagerAdapter(getActivity(), photos));
            vpg.setCurrentItem(position);
        }

        return view;
    }

    /**
     * The removal is committed as a transaction that the manager runs later, not immediately, and
     * it needs the fragment to still have an activity.
     */
    public void close() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction().remove(this).commit();
    }

}
