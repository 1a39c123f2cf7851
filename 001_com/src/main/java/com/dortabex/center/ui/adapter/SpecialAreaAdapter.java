/*
 * Shows a mixed list of special-area entries in a RecyclerView, where each entity's own view type
 * picks the row: 0 is a section title, 1 is an area row with a rounded image, post count and
 * region name, and any other value becomes a blank fixed-height spacer. The list passed to the
 * constructor is read directly on every count and bind, so callers' changes to it appear after a
 * notify call. Clicks on area rows go to whatever listener setOnItemClickListener last stored.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.SpecialAreaEntity;
import com.dortabex.center.utils.GlideUtils;

import java.util.List;

public class SpecialAreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private Activity activity;
	private List<SpecialAreaEntity> items;
	private ItemClickListener listener;
	private LayoutInflater inflater;

	public SpecialAreaAdapter(Activity activity, List<SpecialAreaEntity> entities) {
		super();
		this.activity = activity;
		this.items = entities;
		// The inflater is taken once from the activity and reused for every row this adapter
		// creates.
		inflater = this.activity.getLayoutInflater();
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getViewType();
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
			int viewType) {
		if (viewType == 0) {
			// Inflated with a null root, so the layout_ attributes on the XML root are not applied
			// against the RecyclerView.
			View v = inflater.inflate(R.layout.select_special_area_item, null);
			return new TitleViewHolder(v);
		}else if (viewType == 1) {
			View v = inflater.inflate(R.layout.select_special_area_item1, null);
			return new AreaViewHolder(v);
		}
		// Any view type other than 0 or 1 becomes an empty TextView whose height comes from the
		// px95 dimension; onBindViewHolder binds nothing to it.
		TextView tv=new TextView(activity);
		tv.setHeight(activity.getResources().getDimensionPixelSize(R.dimen.px95));
		return new PlainViewHolder(tv);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		SpecialAreaEntity item = items.get(position);
		// The branch is chosen from the entity rather than from the holder; both agree because
		// getItemViewType returns this same value for the position.
		if (item.getViewType() == 1) {
			AreaViewHolder viewHolder = (AreaViewHolder) holder;
			GlideUtils.loadRoundedImage(viewHolder.image, item.getPhoto(), 40, R.mipmap.logo_dortabex);
			viewHolder.postNum.setText(item.getPostNum());
			viewHolder.regionName.setText(item.getRegionName());
			// The listener field is read at click time, so a listener set after binding still
			// receives clicks, but the position passed is the one captured when the row was bound.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) listener.onItemClick(v, position);
				}
			});
		}else if (item.getViewType() == 0) {
			TitleViewHolder viewHolder = (TitleViewHolder) holder;
			viewHolder.title.setText(item.getTagName());
		}
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}
	
	public class TitleViewHolder extends RecyclerView.ViewHolder {
		public TextView title;

		public TitleViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title);
		}
	}

	public class AreaViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public TextView regionName;
		public TextView postNum;

		public AreaViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.image);
			regionName = (TextView) itemView.findViewById(R.id.regionName);
			postNum = (TextView) itemView.findViewById(R.id.postNum);
		}
	}

	public class PlainViewHolder extends RecyclerView.ViewHolder {

		public PlainViewHolder(View itemView) {
			super(itemView);
		}
	}

	public interface ItemClickListener {
		void onItemClick(View view, int position);
	}

}
