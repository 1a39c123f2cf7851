/*
 * Drives a RecyclerView whose rows are exactly the elements of dataList. An optional null at index
 * 0 serves as the header row and, after enableHeader, one extra element at the end serves as the
 * footer row; headerFlag and footerFlag record that these slots exist. getItemViewType derives
 * each row's type from those flags and the position, and getItem maps item rows straight to list
 * indices. The footer's look follows loadState, which setLoadState, setLoadMore and appendData
 * change before refreshing rows; onBindViewHolder then sets the text, icon size and animation for
 * that state. Subclasses create and bind item holders, and may add header or other view types
 * through the no-op hooks.
 */
package com.dortabex.center.ui.adapter.base;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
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

public abstract class LoadMoreAdapter<T,VH extends ViewHolder> extends RecyclerView.Adapter<ViewHolder> {

	public static final int HEADER_ADDED = 1;
	/**
	 * loadState starts at 0, which equals none of these states, so a footer bound before any state
	 * is set keeps its inflated look.
	 */
	public static final int STATE_NOMORE = 34946;
	private static final int STATE_LOADING = 34945;
	public static final int STATE_CANLOAD = 34947;
	public int loadState;
	/**
	 * Set to 1 by addNullHeader and enableHeader. Since both flags are public, code that assigns
	 * them directly must also add or remove the matching slot in dataList, or view types and
	 * positions go out of step.
	 */
	public int headerFlag = 0;
	public int footerFlag = 0;
	protected List<T> dataList;
	public View.OnClickListener footerClickListener;
	protected static final int TYPE_ITEM = 100;
	protected static final int TYPE_FOOTER = 101;
	protected static final int TYPE_HEADER = 102;

    /**
     * Read by each FooterHolder only in its constructor, so setPaddingVisible affects footers
     * created afterwards, not existing or recycled ones.
     */
    private boolean paddingVisible = true;
	/**
	 * When false, enableHeader adds no footer and appendData adds pages straight to the end.
	 */
	private boolean loadMoreEnabled = true;

	public void setLoadMoreEnabled(boolean loadMoreEnabled) {
		this.loadMoreEnabled = loadMoreEnabled;
	}
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		switch (viewType) {
		case TYPE_ITEM:
			return createItemViewHolder(viewGroup,viewType);
		case TYPE_FOOTER:
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_footer_loading, null);
			return new FooterHolder(view, viewType);
		case TYPE_HEADER:
			return onCreateHeaderViewHolder(viewGroup, viewType);
		default:
			return createOtherViewHolder(viewGroup, viewType);
		}
	}

	public LoadMoreAdapter(List<T> dataList) {
		this.dataList = dataList;
		// A null argument becomes an empty list; a given list is used as is, so appendData,
		// enableHeader, addNullHeader and clearData change the caller's list too.
		if (this.dataList == null) {
			this.dataList = new ArrayList<>();
		}
	}

	public LoadMoreAdapter() {
		if (dataList == null) {
			dataList = new ArrayList<>();
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		switch (viewType) {
		case TYPE_ITEM:
			// getItem reads the element at this same index, so with a header present the first
			// real item is bound at position 1.
			bindItemViewHolder((VH) holder, getItem(position), position, viewType);
			break;
		case TYPE_FOOTER:
			/* 底部View逻辑 */
			switch (loadState) {
			case STATE_LOADING: // 正在加载
				FooterHolder footerHolder = (FooterHolder) holder;
				setTextFromRes(footerHolder.loadText, R.string.list_loading);
				applyStateLayout(footerHolder.progressBar, STATE_LOADING);
				toggleLoadingAnimation(footerHolder.progressBar, true);
			    break;
			case STATE_NOMORE: // 加载完毕
			     footerHolder = (FooterHolder) holder;
				// TextUtils.isEmpty also covers a null result; subclasses override getEmptyText to
				// replace the built-in text.
				footerHolder.loadText.setText(TextUtils.isEmpty(getEmptyText())?"没有更多咯~":getEmptyText());
				applyStateLayout(footerHolder.progressBar, STATE_NOMORE);
				toggleLoadingAnimation(footerHolder.progressBar, false);
				break;
			case STATE_CANLOAD: // 松开载入更多
				LoadMoreAdapter.FooterHolder footerHolder2 = (LoadMoreAdapter.FooterHolder) holder;
				setTextFromRes(footerHolder2.loadText, R.string.list_load_more);
				applyStateLayout(footerHolder2.progressBar, STATE_CANLOAD);
				toggleLoadingAnimation(footerHolder2.progressBar, false);
				break;
			}
			if(footerClickListener != null){
				FooterHolder fholder = (FooterHolder)holder;
				fholder.rootLayout.setOnClickListener(footerClickListener);
			}
			break;
		case TYPE_HEADER:
			onBindExtraViewHolder(holder, position, viewType);
			break;
		default:
			break;
		}
	}

	public void toggleLoadingAnimation(ImageView loadImage, boolean isPlay) {
		if (isPlay) {
			LoadingAnimator.showLoadingAnimation(loadImage, ZApplication.getAppContext());
		} else {
			loadImage.clearAnimation();
		}
	}

	public void setTextFromRes(TextView textView, int textRes) {
		textView.setText(ZApplication.getAppContext().getResources().getString(textRes));
	}

	/**
	 * Loading keeps the px46 square, resolves the theme's icLoadMore attribute to a background
	 * drawable and shows the icon; no-more and can-load hide it at px76 by px110. Any other value
	 * keeps the px46 square and the current visibility. The closing setLayoutParams applies the
	 * chosen size in every case.
	 */
	public void applyStateLayout(ImageView iv, int layoutType) {
		if(iv == null){
			return;
		}
		Resources res = ZApplication.getAppContext().getResources();
		int W = res.getDimensionPixelSize(R.dimen.px46);
		int H = res.getDimensionPixelSize(R.dimen.px46);
		switch (layoutType) {
		case STATE_LOADING:
			W = res.getDimensionPixelSize(R.dimen.px46);
			H = res.getDimensionPixelSize(R.dimen.px46);
            iv.setLayoutParams(new LinearLayout.LayoutParams(W,H));
			TypedValue value = new TypedValue();
			iv.getContext().getTheme().resolveAttribute(R.attr.icLoadMore,value,true);
			iv.setBackgroundResource(value.resourceId);
			iv.setVisibility(View.VISIBLE);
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
	
	protected abstract void bindItemViewHolder(VH holder, T t,int position, int viewType);
	
	protected void onBindExtraViewHolder(ViewHolder holder, int position, int viewType){}
	
	protected ViewHolder createOtherViewHolder(ViewGroup viewGroup, int viewType){return null;}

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
	
	public String getEmptyText(){
		return "";
	}

	// 正常条目的ViewHolder由子类自行定义
	protected abstract VH createItemViewHolder(ViewGroup viewGroup, int viewType);

	// 头部View
	protected ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
		return null;
	}

	@Override
	public int getItemCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The header test runs first. Example: header, two items and footer give size 4, so 0 is
		// header, 1 and 2 are items, and 3 is footer.
		if (hasHeader() && position == 0) {
			return TYPE_HEADER;
		} else if (hasFooter() && position == dataList.size() - 1) {
			return TYPE_FOOTER;
		}
		return TYPE_ITEM;
	}

    public void setPaddingVisible( boolean isVisible ){
        this.paddingVisible = isVisible;
    }
    public class FooterHolder extends ViewHolder {
		/**
		 * loadText  loading文字 <p>
		 * progressBar 转圈的小圆球 <p>
		 * rootLayout 底部加载条目的根节点 <p>
		 */
		public TextView loadText;
		public ImageView progressBar;
		public LinearLayout rootLayout;
		public int viewType;
        private View paddingView;
		public FooterHolder(View view, int viewType) {
			super(view);
			loadText = (TextView) view.findViewById(R.id.tvListLoadMore);
			progressBar = (ImageView) view.findViewById(R.id.pbList);
			rootLayout = (LinearLayout)view.findViewById(R.id.llRoot);
            paddingView = view.findViewById(R.id.padding_view);
            if(paddingVisible){
                  paddingView.setVisibility(View.VISIBLE);
            }else{
                paddingView.setVisibility(View.GONE);
            }
			this.viewType = viewType;
		}
	}
	
	public int getLoadState() {
		return loadState;
	}

	/**
	 * 设置底部加载条目的状态
	 * 
	 * @param loadState
	 *            STATE_NOMORE //没有更多 //
	 *            STATE_CANLOAD //显示加载更多 //
	 *            STATE_LOADING //正加载更多...
	 */
	public void setLoadState(int loadState) {
		// Repeating the current state returns without a rebind; otherwise the last row, where the
		// footer sits, is refreshed.
		if (loadState == this.loadState) {
			return;
		}
		this.loadState = loadState;
		notifyItemChanged(getItemCount() - 1);
	}
	
	/**
	 * 添加list数据 <p>
	 * 一般用于上拉加载更多
	 * @param canLoadMore true再有数据 false已加载完毕
	 */
	public void appendData(List<T> list,boolean canLoadMore){
		// With load more off there is no footer slot, so the page goes to the end and loadState is
		// left as it is.
		if (!loadMoreEnabled) {
			this.dataList.addAll(list);
			notifyDataSetChanged();
			return;
		}
		// Pages go before the last element, the footer slot. Example: [a, b, footer] plus [c, d]
		// gives [a, b, c, d, footer]. An empty dataList receives nothing.
		if(this.dataList.size() > 0){
			this.dataList.addAll(this.dataList.size()-1, list);
			loadState = canLoadMore?STATE_LOADING:STATE_NOMORE;
			notifyDataSetChanged();
		}
	}

	/**
	 * 显示"加载更多"
	 */
	public void setLoadMore() {
		this.loadState = STATE_CANLOAD;
		notifyItemChanged(getItemCount() - 1);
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
	/*
	 * 底部初始化
	 */
	public void enableHeader(int state) {
		this.loadState = state;
		if (!loadMoreEnabled) {
			return;
		}
		// getItem(0) runs before footerFlag is set, so the appended value is null when position 0
		// is the header or the list is empty, and otherwise the first item again. The slot is then
		// typed as footer, and getItem returns null for it.
		this.dataList.add(getItem(0));
		footerFlag = 1;
		notifyDataSetChanged();
	}
	/*
	 * 增加一个Null类型的Header
	 */
	public void addNullHeader() {
		this.dataList.add(0, null);
		headerFlag = 1;
		notifyDataSetChanged();
	}
	
	public int getHeaderFlag() {
		return headerFlag;
	}
	
	public void setFooterClickListener(View.OnClickListener listener){
		footerClickListener = listener;
	}

	/**
	 * No notification is sent here unless the header is re-added. footerFlag goes back to 0, so
	 * enableHeader must run again to restore the footer slot.
	 */
	public void clearData() {
		dataList.clear();
		/*保留已有的headerView*/
		if(hasHeader()){
			addNullHeader();
		}
		footerFlag = 0;
	}

}
