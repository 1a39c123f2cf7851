/*
 * Builds a video comment list with a fixed leading slot: position 0 is always a blank header view,
 * list entry i appears at position i+1, and an empty list shows item_common_empty at position 1.
 * Row types are 1001 header, 1002 comment row, 1003 empty view, and 101 the base class footer,
 * which the default bind branch leaves to LoadMoreAdapter. Comment rows report taps through
 * ItemClickListener, and the empty view's radio group reports tab changes to tabListener when one
 * is set.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.VideoCommonItem;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.widget.VideoCommonItemView;

import java.util.List;

public class VideoCommonAdapter extends LoadMoreAdapter {
	private TabListener tabListener;
	private ItemClickListener itemClickListener;

	private Activity activity;

	public VideoCommonAdapter(Activity activity, List<VideoCommonItem> items) {
		super(items);
		this.activity = activity;
	}

	@Override
	public int getItemCount() {
		// Example: an empty or null list gives 2 (header and empty view); 5 entries give 6, the
		// header plus one position per entry.
		return dataList == null || dataList.size() == 0 ? 2 : dataList.size()+1;
	}

	@Override
	public int getItemViewType(int position) {
		// The header check comes first, so position 0 never reads the list.
		if (position == 0) return 1001;
		// With an empty list every position after the header is the empty view; with the count of
		// 2 that is only position 1.
		if (position == 1 && dataList == null || dataList.size() == 0) {
			return 1003;
		}
		// Example: with 5 entries the count is 6, so position 5 returns 101 when hasFooter() is
		// true, making the footer the last list entry.
		if (hasFooter() && position == getItemCount() - 1) {
			return 101;
		}
		return 1002;
	}

	@Override
	protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 1001:
				// The header is a bare View with no content or size set here.
				return new VideoCommonViewHolder(new View(activity));

			case 1002:
				return new VideoCommonViewHolder(new VideoCommonItemView(activity));

			case 1003:
				return new VideoCommonViewHolder(inflateView(R.layout.item_common_empty, parent));
		}
		// Other types, including the footer 101, go to the base class.
		return super.createOtherViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case 1001:
				break;

			case 1002:
				((VideoCommonViewHolder) holder).bind((VideoCommonItem) dataList.get(position-1), position != dataList.size());
				break;

			case 1003:
				((VideoCommonViewHolder) holder).bind(null, false);
				break;

			default:
				super.onBindViewHolder(holder, position);
				break;
		}
	}

	public View inflateView(int layoutId, ViewGroup parent) {
		// Inflates against the parent without attaching, so the layout's XML params apply.
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(layoutId, parent, false);
	}

	public void setItems(List<VideoCommonItem> items) {
		// Replaces the list reference and redraws every row. The footer flag follows the new list:
		// it is set only when the list ends with the footer's entry, which enableHeader adds as null
		// here (position 0 is the header), so a list of rows alone shows its last row as a row.
		this.dataList = items;
		footerFlag = !items.isEmpty() && items.get(items.size() - 1) == null ? 1 : 0;
		notifyDataSetChanged();
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return createEmptyHolder(parent, viewType);
	}

	/**
	 * Returns null here; createItemViewHolder delegates to it, so only a subclass can supply a
	 * holder through this path.
	 */
	protected VideoCommonViewHolder createEmptyHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object data, int position, int viewType) {
		bindVideoItem((VideoCommonViewHolder)holder,(VideoCommonItem)data,position,viewType);
	}

	/**
	 * Empty here and reached through bindItemViewHolder, so work on this path happens only in a
	 * subclass.
	 */
	protected void bindVideoItem(VideoCommonViewHolder holder, VideoCommonItem item, int position,int viewType) {
	}

	public class VideoCommonViewHolder extends RecyclerView.ViewHolder {
		private VideoCommonItem data;

		public VideoCommonViewHolder(View itemView) {
			super(itemView);
		}

		public void bind(final VideoCommonItem item, boolean needDecoration) {
			this.data = item;
			// Branches on the view's class rather than the view type, so only comment rows get a
			// click listener, and any other holder bound here must contain common_radiogroup.
			if(itemView instanceof VideoCommonItemView){
				((VideoCommonItemView) itemView).bind(item, needDecoration, true);
				// Each bind sets a new listener that captures this bind's item, replacing the one
				// from an earlier bind of a recycled row.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(itemClickListener!=null){
							itemClickListener.onItemClick(v,item.getCommentId(), item.getVid(), item.getUserId());
						}
					}
				});
			}else{
				((RadioGroup) itemView.findViewById(R.id.common_radiogroup)).setOnCheckedChangeListener(checkListener);
			}
		}

		/**
		 * One listener per holder: common_new calls onTabChecked and common_host calls
		 * onTabUnchecked, each with the checked id, and other ids are ignored.
		 */
		RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.common_new:
						if (tabListener != null) tabListener.onTabChecked(checkedId);
						break;
					case R.id.common_host:
						if (tabListener != null) tabListener.onTabUnchecked(checkedId);
						break;
				}
			}
		};
	}

	public interface TabListener{
		void onTabChecked(int id);
		void onTabUnchecked(int id);
	}

	public interface ItemClickListener{
		void onItemClick(View v,String commentId, String vId, String UserId);
	}
}
