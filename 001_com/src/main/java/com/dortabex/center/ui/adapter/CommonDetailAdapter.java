/*
 * Shows a detail list of CommonDetailItem rows under a header row at position 0. The header is
 * either the CommonItem in headerItem drawn in a CommonItemView, or a deleted-notice layout when
 * deleted is true. getItemViewType picks which, createOtherViewHolder builds it, and
 * onBindViewHolder fills it after the base class has bound the row. Detail rows are built and
 * filled through the base class hooks createItemViewHolder and bindItemViewHolder, each getting a
 * CommonDetailItemView and the button listener if one is set.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommonDetailItem;
import com.dortabex.center.bean.CommonItem;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.widget.CommonDetailItemView;
import com.dortabex.center.ui.widget.CommonItemView;

import java.util.List;

/**
 * 详情的 adapter
 */

public class CommonDetailAdapter extends LoadMoreAdapter<CommonDetailItem, RecyclerView.ViewHolder> {

	private Activity activity;
	public CommonItem headerItem;
	private CommonClickListener clickListener;
	private CommonDetailItemView.OnBtnClickListener btnClickListener;
	public boolean deleted;

	public CommonDetailAdapter(Activity activity, List<CommonDetailItem> data) {
		super(data);
		this.activity = activity;
		addNullHeader();
	}

	@Override
	protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return new CommonDetailHolder(new CommonDetailItemView(activity));
	}

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder,CommonDetailItem data, int position, int type) {
        CommonDetailItemView itemView = (CommonDetailItemView) holder.itemView;
        itemView.setData(data);
        // Rows bound before setBtnClickListener is called get no button listener until they are
        // bound again.
        if (btnClickListener != null)
            itemView.setOnBtnClickLlistener(btnClickListener);
    }

    public void setHeaderItem(CommonItem item) {
		headerItem = item;
		// Redraws all rows, although only the header depends on headerItem.
		notifyDataSetChanged();
	}

    @Override
    public int getItemViewType(int position) {
            if (position == 0) {
                // deleted is a public field read here when rows are laid out. Changing it takes
                // effect only after the adapter is notified, as setHeaderItem does.
                if (deleted)
                    return 1002;
                else
                    return 1001;
            }
        return super.getItemViewType(position);
    }

	@Override
	protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case 1001:
			return new CommonDetailHolder(new CommonItemView(activity));
		case 1002:
			return new CommonDetailHolder(LayoutInflater.from(activity).inflate(R.layout.item_common_deleted, parent, false));
		default:
			// Only the two header types are built here.
			return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	    // The base class binds the row first, and the header handling below then runs on top of
	    // it.
	    super.onBindViewHolder(holder, position);
		int type=getItemViewType(position);
		switch (type){
		case 1001:
			((CommonItemView)holder.itemView).bind(headerItem, false, false);
			// Returning here only skips wiring the click; the header has already been bound.
			if(clickListener == null) {
				return;
			}
			((CommonItemView)holder.itemView).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the field at click time, so the listener set most recently is used.
					clickListener.onClick(v);
				}
			});
			break;
		default:
		}
	}

	public class CommonDetailHolder extends RecyclerView.ViewHolder {

		public CommonDetailHolder(View itemView) {
			super(itemView);
		}
	}

	public void setBtnClickListener(CommonDetailItemView.OnBtnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}
	
	public void setClickListener(CommonClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public interface CommonClickListener {
	    public void onClick(View view);
	}
	
}
