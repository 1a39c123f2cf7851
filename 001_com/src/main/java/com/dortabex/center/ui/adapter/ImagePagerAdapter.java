/*
 * Pages through a list of prebuilt views as an endless loop when there are two or more. Positions
 * are mapped onto the list with a modulo. The map shownAt remembers the last position each view
 * was added for, so that removing an old position does not pull a view that has already been
 * re-added for a newer one.
 */
package com.dortabex.center.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends PagerAdapter {

    private List<View> pages=new ArrayList<>();

    private final Map<View, Integer> shownAt = new HashMap<>();

    public ImagePagerAdapter(List<View> views){
        pages=views;
    }

    @Override
    public int getCount() {
        // With zero or one page there is nothing to loop over, so the real size is returned.
        if (pages.size() == 0 || pages.size() == 1) {
            return pages.size();
        }
        return Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // With 3 pages, position 7 shows page 7 % 3 = 1.
        View view = pages.get(position % pages.size());
        // The same view can be asked for at a new position while still attached, so it is detached
        // first. addView fails on a view that already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        shownAt.put(view, position);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is removed only if it was last added for this position, or was never recorded.
        Integer current = shownAt.get(object);
        if (current == null || current == position) {
            container.removeView((View) object);
            shownAt.remove(object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view==object;
    }
}
