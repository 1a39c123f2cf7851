/*
 * Lists SecrowsBean entries as a sectioned device list: title rows, device rows drawn by
 * BlueConnectItem, and a bottom row with two action areas, plus a single empty placeholder when
 * there is no data. getItemViewType derives each row's type from the bean at the same index, and
 * createOtherViewHolder builds the matching holder. onBindViewHolder fills title, device and
 * bottom rows itself and sends other types to LoadMoreAdapter. Device taps and bottom-action taps
 * are reported through the public SecrowsActionListener field.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.widget.BlueConnectItem;

import java.util.List;

public class SecrowsAdapter extends LoadMoreAdapter {
	private Activity activity;
	/**
	 * Passed to every device row's bindDevice call.
	 */
	private boolean selectable;
	public SecrowsAdapter(Activity activity, List<SecrowsBean> data, boolean selectable) {
		super(data);
		this.activity = activity;
		this.selectable = selectable;
	}
	@Override
	protected void bindItemViewHolder(RecyclerView.ViewHolder holder,Object data,int position, int type) {
		bindSecrowsItem((SecrowsItemHolder)holder, (SecrowsBean)data, position, type);
	}
	@Override
	public int getItemCount() {

		if (dataList==null||dataList.size()==0) {
			// A null or empty list still shows one row, the empty placeholder typed 1003.
			return 1;
		}else {
			return dataList.size();
		}
	}
	@Override
	public int getItemViewType(int position) {
		if (dataList!=null&&dataList.size()!=0) {
			SecrowsBean secrowsBean = (SecrowsBean) dataList.get(position);
			// A title flag takes precedence over viewType. A bean with viewType 1 becomes the
			// bottom action row, and any other value a device row.
			if (secrowsBean.isTitle()){
				return 1006;
			}else {
			    if (secrowsBean.getViewType() == 1) {
			        return 1005;
                } else {
                    return 1002;
                }
			}
		}else {
			return 1003;
		}
	}
	@Override
	protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Returns null unless a subclass overrides createItemHolder.
		return createItemHolder(parent, viewType);
	}
	protected SecrowsItemHolder createItemHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// The 1003 and 1004 rows reuse SecrowsItemHolder around inflated layouts.
		// SecrowsItemHolder.bind casts to BlueConnectItem, so it must only be called for type 1002
		// rows.
		switch (viewType) {
		case 1002: //设备列表
			holder = new SecrowsItemHolder(new BlueConnectItem(activity));
			break;
			case 1006://标题
				holder = new TitleHolder(inflateLayout(R.layout.item_device_type_title,parent));
				break;
		case 1003: //为空
			holder = new SecrowsItemHolder(inflateLayout(R.layout.item_common_empty2, parent));
			break;
		case 1004: //底部操作
			holder = new SecrowsItemHolder(inflateLayout(R.layout.item_bottom, parent));
			break;
            case 1005:
                holder=new DeviceBottomHolder(inflateLayout(R.layout.item_bottom2,parent));
                break;

		default:
			holder = super.createOtherViewHolder(parent, viewType);
		}
		return holder;
	}

	//设备底部
    public class DeviceBottomHolder extends RecyclerView.ViewHolder{

		View  otherDeviceLayout;
		View  virtualKeyLayout;
        /**
         * Both click areas are looked up once per holder, so item_bottom2 must contain both ids.
         */
        public DeviceBottomHolder(View itemView) {
            super(itemView);
			otherDeviceLayout=itemView.findViewById(R.id.other_device_layout);
			virtualKeyLayout=itemView.findViewById(R.id.virtual_key_layout);
        }
    }
	//标题
	public class TitleHolder extends RecyclerView.ViewHolder{

		TextView titleText;
		public TitleHolder(View itemView) {
			super(itemView);
			titleText=(TextView)itemView.findViewById(R.id.title);
		}
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		int type=getItemViewType(position);
        // The empty placeholder returns here without reaching the base class, because the bean
        // lookup below needs a real row.
        if (dataList==null||dataList.size()<1){

            return ;
        }
        // Read before the switch for every type, so position must be a valid index into dataList.
        final SecrowsBean bean = (SecrowsBean) dataList.get(position);
		switch (type){
			case 1005:
				//其他设备
				final DeviceBottomHolder bottomHolder= (DeviceBottomHolder) holder;
				// Each area forwards its own code to onButtonClick. The listener is read at click
				// time, so it may be set after binding.
				bottomHolder.otherDeviceLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener!= null) {
							listener.onButtonClick(v,1);
						}
					}
				});
				//虚拟键
				bottomHolder.virtualKeyLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener!= null) {
							listener.onButtonClick(v,2);
						}
					}
				});
				break;
            case 1006:
                TitleHolder titleHolder= (TitleHolder) holder;
                titleHolder.titleText.setText(""+bean.getHandleTypeName());
                break;
			case 1002:
				((SecrowsItemHolder)holder).bind(bean, selectable);
				// The row click is wired only if a listener exists at bind time, and it reports
				// the position captured when the row was bound.
				if (holder.itemView instanceof BlueConnectItem && listener != null) {
					((BlueConnectItem)holder.itemView).setBlueConnectItemClickListener(new BlueConnectItem.OnItemClickListener() {

						@Override
						public void onClick(View view) {
							if(listener != null) {
								listener.onItemClick(view, position);
							}
						}
					});
				}
				break;
			default:
				// Any other type is bound by LoadMoreAdapter.
				super.onBindViewHolder(holder, position);
		}
	}

	public View inflateLayout(int layoutId,ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false so that RecyclerView attaches the view itself.
		return inflater.inflate(layoutId, parent, false);
	}

	public void setItems(List<SecrowsBean> items) {
		// Replaces the list reference and redraws every row.
		this.dataList = items;
		notifyDataSetChanged();
	}
	public class SecrowsItemHolder extends RecyclerView.ViewHolder {
		public SecrowsItemHolder(View itemView) {
			super(itemView);
		}

		public void bind(SecrowsBean device, boolean selectable) {
			((BlueConnectItem)itemView).bindDevice(device, selectable);
		}
	}

	/**
	 * Empty hook for subclasses, reached through bindItemViewHolder with unchecked casts.
	 */
	protected void bindSecrowsItem(SecrowsItemHolder holder, SecrowsBean item, final int position, int type) {
	}

	/**
	 * Public and also set through setListener; every callback site checks it for null before use.
	 */
	public SecrowsActionListener listener;


	public void setListener(SecrowsActionListener listener) {
		this.listener = listener;
	}

	public interface SecrowsActionListener {

		void onItemClick(View view, int position);
		/**
		 * 1 其他设备，2 虚拟键
		 *
		 */
		void onButtonClick(View view,int type);

	}

}
