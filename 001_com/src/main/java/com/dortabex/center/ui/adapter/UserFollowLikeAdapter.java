/*
 * Lists follow and like rows through LoadMoreAdapter, which holds the data and routes item
 * creation and binding here, where each row is a UserFollowLikeItemView built in code. The page
 * type given to the constructor is fixed for the adapter's life and handed to each row view when
 * it is created.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.bean.UserFollowLikeRow;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.widget.UserFollowLikeItemView;

import java.util.List;

public class UserFollowLikeAdapter extends LoadMoreAdapter {

	private Activity activity;
	private int pageType;

	public UserFollowLikeAdapter(Activity activity, List<UserFollowLikeRow> entities,int pageType) {
		super(entities);
		this.activity = activity;
		this.pageType = pageType;
	}


	@Override
	protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,int viewType) {
		return createRowHolder(parent,viewType);
	}

	protected RowViewHolder createRowHolder(ViewGroup parent,int viewType) {
		UserFollowLikeItemView itemView = new UserFollowLikeItemView(activity);
		// Set at creation, not at bind, so a recycled row keeps the page type it was built with,
		// which is the same for every row of this adapter.
		itemView.setPageType(pageType);
		return new RowViewHolder(itemView);
	}


	@Override
	protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object data, int position, int viewType) {
		 bindRow((RowViewHolder)holder,(UserFollowLikeRow)data,position,viewType);
	}

	protected void bindRow(RowViewHolder holder,UserFollowLikeRow data,int position,int viewType){
		// The holder keeps no view references; the row view is cast back from itemView and given
		// the whole row object.
		UserFollowLikeItemView item=(UserFollowLikeItemView)holder.itemView;
		item.setData(data);
	}

	public class RowViewHolder extends RecyclerView.ViewHolder {
		public RowViewHolder(View itemView) {
			super(itemView);
		}
	}

}
