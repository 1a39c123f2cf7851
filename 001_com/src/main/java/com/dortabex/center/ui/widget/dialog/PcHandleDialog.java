/*
 * Shows a four-column grid of button images inside the PcHandlePopup base and tracks one
 * selection. loadItems builds items from MappingItemFactory, resets the selection and installs a
 * fresh RecyclerView and adapter as the popup content. It must run before selectItem or
 * selectItemByType do anything. Tapping a cell checks it and reports it at once through
 * onSelected. The OK control closes the popup and reports the current item and index through
 * onItemSelected. activity, popupWindow and clickListener come from the base.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.MappingItemFactory;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;

import java.util.List;

public class PcHandleDialog extends PcHandlePopup {

    private RecyclerView recyclerView;
    private List<BaseItemBean> items;

    private BaseItemBean selectedItem;
    /**
     * -1 when nothing is selected; both select methods keep it in step with selectedItem.
     */
    private int selectedIndex;

    private ItemSelectCallback selectListener;

    private SimpleAdapter adapter;

    public PcHandleDialog(Activity activity) {
        this(activity, null);
    }

    public PcHandleDialog(Activity activity, View dismissView) {
        super(activity, dismissView);
    }

    /**
     * Passes the fixed style value 1000 to the factory.
     */
    public void show(String code) {
        loadItems(code, 1000);
    }

    public void loadItems(String code, int styleSelected) {
        items = MappingItemFactory.create().getButtonItems(code, styleSelected);
        selectedItem = null;
        selectedIndex = -1;
        // Each call builds a new view, list and adapter, so selection marks from an earlier call
        // go away with the old list.
        recyclerView = (RecyclerView)activity.getLayoutInflater().inflate(R.layout.dialog_pc_handle_setting_recyclerview, null);
        adapter = new SimpleAdapter<BaseItemBean>(activity, R.layout.item_pc_handle_image, items){

            @Override
            protected void bindViewHolder(CommonViewHolder holder, BaseItemBean item, int position) {
                holder.setImageResource(R.id.item_pc_handle_imageview, item.getShowImg());
            }
        };

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectItem(position);
                selectedItem = items.get(position);
                if(selectListener != null) {
                    selectListener.onSelected(selectedItem);
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.setAdapter(adapter);

        setTitle(activity.getString(R.string.kinect_dialog_content_text4));
        setDetails(activity.getString(R.string.kinect_dialog_content_text5));
        setContentView(recyclerView);
    }

    /**
     * Checks only the item at position and unchecks the rest. A position outside the list leaves
     * none checked, with index -1 and item null.
     */
    public void selectItem(int position) {
        if(items == null) {
            return;
        }
        selectedItem = null;
        selectedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            boolean bool = (position == i);
            items.get(i).setItemCheck(bool);
            if (bool) {
                selectedIndex = i;
                selectedItem = items.get(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Every item with that type is checked, but the index and item end at the last match. For
     * example, types [3,5,3] with 3 give index 2, with items 0 and 2 both checked.
     */
    public void selectItemByType(int itemType) {
        if(items == null) {
            return;
        }
        selectedItem = null;
        selectedIndex = -1;
        for(int i = 0; i< items.size(); i++) {
            boolean bool = (items.get(i).getItemType() == itemType);
            items.get(i).setItemCheck(bool);
            if(bool) {
                selectedIndex = i;
                selectedItem = items.get(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setSelectListener(ItemSelectCallback listener) {
        selectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The base click listener receives every click first, before this dialog's own handling.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        switch (v.getId()) {
            // The reported values are null and -1 when nothing has been picked since the last
            // load.
            case R.id.popup_ok_text:
                popupWindow.dismiss();
                if (selectListener != null) {
                    selectListener.onItemSelected(selectedItem, selectedIndex);
                }
                break;
            case R.id.popup_close_img:
            case R.id.popup_root_relative:
                popupWindow.dismiss();
                break;
        }
    }
}
