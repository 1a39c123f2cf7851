/*
 * Drives a RecyclerView whose rows are exactly the elements of dataList, with an optional header
 * slot at index 0 and a footer slot as the last element, recognised only through headerFlag and
 * footerFlag. No method here inserts those slots, appends pages or changes loadState. Subclasses
 * or callers therefore edit dataList and the public flag and state fields themselves, then notify
 * the RecyclerView. onBindViewHolder styles the footer from loadState with a string resource, icon
 * size and animation, and hands item rows to the subclass's bindItemViewHolder with the element
 * from getItem. The footer layout is used without any padding view toggling.
 */
package com.dortabex.center.ui.adapter.base;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.utils.LoadingAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 精简的带头部(header footer)适配器 <p>
 *      头部只有一个也只可能是一个 所以头部逻辑剥离 <p>
 *      精简掉底部的padding <p>
 *
 */
public abstract class SimpleLoadMoreAdapter<T,VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final int HEADER_ADDED = 1;
    /**
     * Footer states, numerically the same as LoadMoreAdapter's; the loading constant is private,
     * so outside code cannot refer to it by name.
     */
    public static final int STATE_NOMORE = 0x8882;
    private static final int STATE_LOADING = 0x8881;
    public static final int STATE_CANLOAD = 0x8883;
    /**
     * Starts at 0, which matches no state, so until it is assigned the footer keeps whatever its
     * layout or a previous bind left.
     */
    public int loadState;
    public int headerFlag = 0;
    /**
     * A value of 1 means the slot is present. Setting a flag without adding the element to
     * dataList turns an ordinary first or last item into the header or footer.
     */
    public int footerFlag = 0;
    protected List<T> dataList;
    public View.OnClickListener footerClickListener;
    protected static final int TYPE_ITEM = 100;
    protected static final int TYPE_FOOTER = 101;
    protected static final int TYPE_HEADER = 102;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType){
            case TYPE_ITEM:
                return createItemViewHolder(viewGroup,viewType);
            case TYPE_FOOTER:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_footer_loading, null);
                return new LoadMoreHolder(view, viewType);
            case TYPE_HEADER:
                return createHeaderViewHolder(viewGroup,viewType);
            default:
                return createOtherViewHolder(viewGroup,viewType);
        }

    }

    /**
     * A null list becomes an empty one; a given list is used as is, so later changes to it show
     * once the RecyclerView is notified.
     */
    public SimpleLoadMoreAdapter(List<T> list){
        dataList = list;
        if(dataList == null){
            dataList = new ArrayList<T>();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_ITEM:
                // The cast holds because TYPE_ITEM holders come only from createItemViewHolder.
                // getItem reads the element at this same index, so with a header present the first
                // item is at position 1.
                bindItemViewHolder((VH) holder,getItem(position),position,viewType);
                break;
            case TYPE_FOOTER:
                // Each state takes its text from a string resource, no-more included, so its
                // message can only be changed through list_load_nomore.
                switch (loadState){
                    case STATE_LOADING:
                        LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
                        setTextFromRes(loadMoreHolder.loadText, R.string.list_loading);
                        applyStateLayout(loadMoreHolder.progressBar, STATE_LOADING);
                        toggleLoadingAnimation(loadMoreHolder.progressBar, true);
                        break;
                    case STATE_NOMORE:
                        loadMoreHolder = (LoadMoreHolder) holder;
                        setTextFromRes(loadMoreHolder.loadText, R.string.list_load_nomore);
                        applyStateLayout(loadMoreHolder.progressBar,STATE_NOMORE);
                        toggleLoadingAnimation(loadMoreHolder.progressBar, false);
                        break;
                    case STATE_CANLOAD:
                        loadMoreHolder = (LoadMoreHolder) holder;
                        setTextFromRes(loadMoreHolder.loadText, R.string.list_load_more);
                        applyStateLayout(loadMoreHolder.progressBar, STATE_CANLOAD);
                        toggleLoadingAnimation(loadMoreHolder.progressBar, false);
                        break;
                }
                // Reattached on every footer bind so recycled footer holders carry the current
                // listener.
                if(footerClickListener != null){
                    LoadMoreHolder fholder = (LoadMoreHolder)holder;
                    fholder.rootLayout.setOnClickListener(footerClickListener);
                }
                break;
            case TYPE_HEADER:
                onBindExtraViewHolder(holder,position,viewType);
                break;
        }
    }
    public void toggleLoadingAnimation(ImageView loadImage, boolean isPlay) {
        if (isPlay){
            LoadingAnimator.showLoadingAnimation(loadImage,ZApplication.getAppContext());
        }else {
            loadImage.clearAnimation();
        }
    }

    public void setTextFromRes(TextView textView,int textRes){
        textView.setText(ZApplication.getAppContext().getResources().getString(textRes));
    }
    /**
     * 按加载状态调整进度图标
     * @param iv 进度图标
     * @param layoutType 加载状态
     */
    public void applyStateLayout(ImageView iv, int layoutType) {
        if (iv == null) {
            return;
        }
        Resources res = ZApplication.getAppContext().getResources();
        int W = res.getDimensionPixelSize(R.dimen.px46);
        int H = res.getDimensionPixelSize(R.dimen.px46);
        // Loading keeps the px46 square, shows the icon and sets the theme's icLoadMore drawable
        // as its background; no-more and can-load hide it at px76 by px110. Other values keep the
        // px46 square and the current visibility. The last setLayoutParams applies the chosen size
        // in every case.
        switch (layoutType) {
            case STATE_LOADING:
                W = res.getDimensionPixelSize(R.dimen.px46);
                H = res.getDimensionPixelSize(R.dimen.px46);
                iv.setLayoutParams(new LinearLayout.LayoutParams(W, H));
                iv.setVisibility(View.VISIBLE);
                TypedValue value = new TypedValue();
                iv.getContext().getTheme().resolveAttribute(R.attr.icLoadMore, value, true);
                iv.setBackgroundResource(value.resourceId);
                break;
            case STATE_NOMORE:
                W = res.getDimensionPixelSize(R.dimen.px76);
                H = res.getDimensionPixelSize(R.dimen.px110);
                iv.setVisibility(View.GONE);
                break;
            case STATE_CANLOAD:
                W = res.getDimensionPixelSize(R.dimen.px76);
                H = res.getDimensionPixelSize(R.dimen.px110);
                iv.setVisibility(View.GONE);
                break;
        }
        iv.setLayoutParams(new LinearLayout.LayoutParams(W,H));
    }


    /**
     * 绑定header view
     * @param viewHolder header的viewHolder
     * @param position 当前显示view在列表中的位置
     * @param viewType 当前显示view的类型
     */
    protected void onBindExtraViewHolder(RecyclerView.ViewHolder viewHolder, int position, int viewType){

    }

    /**
     * 绑定正常数据条目
     */
    protected abstract void bindItemViewHolder(final VH viewHolder, T data, int position, int viewType);
    /**
     * 其它类型的ViewHolder,默认返回null
     */
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup viewGroup, int viewType){
        return null;
    }
    /**
     * 如果有header
     */
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup viewGroup, int viewType){
        return null;
    }

    /**
     * 正常条目的ViewHolder由子类定义
     */
    protected abstract VH createItemViewHolder(ViewGroup viewGroup, int viewType);

    /**
     * Header, footer and positions past the end give null, so bindItemViewHolder only sees
     * elements at item positions.
     */
    public T getItem(int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            if (position >= dataList.size()) {
                return null;
            } else {
                return dataList.get(position);
            }
        } else {
            return null;
        }
    }
    @Override
    public int getItemCount() {
        return this.dataList == null?0:this.dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header test runs first. Example: header, three items and footer give size 5, so 0 is
        // header, 1 to 3 are items, and 4 is footer.
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        } else if (hasFooter() && position == dataList.size() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }


    /**
     * Inner holder caching the footer's text, icon and root layout, looked up by id in
     * item_footer_loading.
     */
    public class LoadMoreHolder extends RecyclerView.ViewHolder {

        public TextView loadText;
        public ImageView progressBar;
        public LinearLayout rootLayout;
        public int viewType;

        public LoadMoreHolder(View view, int viewType) {
            super(view);
            loadText = (TextView) view.findViewById(R.id.tvListLoadMore);
            progressBar = (ImageView) view.findViewById(R.id.pbList);
            rootLayout = (LinearLayout)view.findViewById(R.id.llRoot);
            this.viewType = viewType;
        }
    }


    /**
     * 是否已有headerView
     */

    public boolean hasHeader() {
        return headerFlag == HEADER_ADDED;
    }

    /**
     * 是否已有footerView
     */
    public boolean hasFooter() {
        return footerFlag == 1;
    }





}
