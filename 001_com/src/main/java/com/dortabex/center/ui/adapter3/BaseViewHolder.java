package com.dortabex.center.ui.adapter3;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.utils.ImageLoaderUtils;

/**
 * Caches child views by id, so findViewById runs once per id for each holder.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
    }

    /**
     * 获取视图
     * @param viewId  view的id
     * @return  view
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A missing id caches null, so every later call searches the view tree again.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    // =====================================TextView===================================================

    /**
     * Set text for TextView
     * @param viewId The view id.
     * @param text  The text.
     * @return BaseViewHolder
     */
    public BaseViewHolder setText(int viewId, String text) {
        // Null text leaves the view's current text in place. A recycled holder may still show an
        // earlier item's text.
        if (text != null) {
            TextView view = getView(viewId);
            view.setText(text);
        }
        return this;
    }


    // =====================================ImageView===================================================


    /**
     * Load an image from a url into an ImageView
     * @param viewId The view id.
     * @param url   imageUrl
     * @param radius  圆角弧度
     * @return BaseViewHolder
     */
    public BaseViewHolder setImage(int viewId, String url, int placeholdId, int radius) {
        ImageView view = getView(viewId);
        // A missing view is skipped instead of throwing. The url is passed on unchecked.
        if (view != null) {
            ImageLoaderUtils.loadRoundedImage(view, url, radius, placeholdId);
        }
        return this;
    }

    public View getItemView() {
        return itemView;
    }

}
