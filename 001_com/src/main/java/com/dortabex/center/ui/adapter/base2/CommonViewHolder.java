/*
 * General-purpose view holder that inflates a layout, caches child lookups by id and reports taps
 * on the whole item. Adapters build it through create, which inflates the layout against the
 * parent without attaching it. They then fill it through the chained setters, each of which
 * resolves its target through getView, so findViewById runs once per id as long as the lookup
 * succeeds. A tap on the root view is passed to the click listener with the holder's position.
 */
package com.dortabex.center.ui.adapter.base2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private Context context;
    private int layoutId;
    private SparseArray<View> viewCache;
    private OnItemClickListener clickListener;
    public View rootView;

    public CommonViewHolder(Context context, View itemView,int layoutId, OnItemClickListener clickListener) {
        super(itemView);
        rootView = itemView;
        // The holder itself handles clicks on the root view, and onClick passes them on to the
        // listener.
        rootView.setOnClickListener(this);
        this.context = context;
        this.layoutId = layoutId;
        this.clickListener = clickListener;
        viewCache = new SparseArray<>();
    }

    public static CommonViewHolder create(Context context, ViewGroup parent, int layoutId, OnItemClickListener clickListener){
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);

        return new CommonViewHolder(context, itemView,layoutId, clickListener);
    }

    /**
     * 封装findViewById()方法
     * @param viewId
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId){
        // A cached null counts as a miss, so an id that is absent from the layout is searched
        // again on every call.
        View view = viewCache.get(viewId);
        if(view == null){
            view = rootView.findViewById(viewId);
            viewCache.put(viewId,view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException at
        // the caller's assignment.
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, String text){
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int resId){
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public ImageView getImageView(int viewId){
        return (ImageView) getView(viewId);
    }

    public CommonViewHolder setVisible(int viewId, boolean visible){
        View view = getView(viewId);
        // Hidden views are set to GONE, so they give up their layout space instead of leaving a
        // gap.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public CommonViewHolder setTextColor(int viewId, int color){
        TextView textView = getView(viewId);
        textView.setTextColor(color);
        return this;
    }

    public CommonViewHolder setBackgroundResource(int viewId, int resId){
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setBackgroundColor(int viewId, int color){
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null){
            // Reports the root view rather than the clicked child, together with the position from
            // getPosition; with no listener, taps are ignored.
            clickListener.onItemClick(rootView, getPosition());
        }
    }
}
