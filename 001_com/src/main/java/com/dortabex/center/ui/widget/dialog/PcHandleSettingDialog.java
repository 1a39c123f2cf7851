/*
 * Shows a single-choice list inside a PcHandlePopup, using a RecyclerView and a SimpleAdapter that
 * share one list owned by this class. Each row shows an optional image, a name, a radio state and
 * a divider that is hidden on the last row. Tapping a row makes it the only checked item and
 * reports it at once through onSelected. The OK control dismisses the popup and reports the last
 * selection and its index through onItemSelected. The selection is kept in two places, the two
 * fields and each item's check flag, and selectItem and selectItemByType reset and set both in the
 * same loop.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *  PC手柄设置的单选列表弹窗
 */

public class PcHandleSettingDialog extends PcHandlePopup {
    private RecyclerView recyclerView;
    private SimpleAdapter<BaseItemBean> adapter;
    /**
     * This list is owned by the dialog and the adapter holds the same reference, so setItems
     * copies new data into it instead of replacing it.
     */
    private List<BaseItemBean> items;

    private ItemSelectCallback listener;


    /**
     * Set to -1 when the last selection call matched nothing.
     */
    private int selectedIndex;//选中项的索引
    private BaseItemBean selectedItem;//选中的项

    public PcHandleSettingDialog(Activity activity) {
        this(activity, null);
    }

    public PcHandleSettingDialog(Activity activity, View anchorView) {
        super(activity, anchorView);
        initPopup();
    }

    /**
     * 初始化窗口
     */
    private void initPopup() {
        items = new ArrayList<>();
        recyclerView = (RecyclerView) activity.getLayoutInflater().inflate(R.layout.dialog_pc_handle_setting_recyclerview, null);
        adapter = new SimpleAdapter<BaseItemBean>(activity,
                R.layout.item_pc_radio_button, items) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, BaseItemBean item, int position) {
                // A value of 0 or less means the row has no image, so the image view is hidden
                // rather than left showing a recycled row's picture.
                if (item.getItemImg() > 0) {
                    holder.setVisible(R.id.item_radio_img, true);
                    holder.setImageResource(R.id.item_radio_img, item.getItemImg());
                } else {
                    holder.setVisible(R.id.item_radio_img, false);
                }
                holder.setText(R.id.item_radio_text, item.getItemName());
                holder.getImageView(R.id.item_radio_button).setSelected(item.isItemCheck());
                // The divider is hidden only on the final row. For example, with 3 items the rows
                // at positions 0 and 1 show a line and position 2 does not.
                holder.setVisible(R.id.item_radio_line, (getItemCount() - 1 != position));
            }
        };

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // selectItem already sets selectedItem and refreshes the list. The listener is
                // told immediately, before the user presses OK.
                selectItem(position);
                selectedItem = items.get(position);
                if (listener != null) {
                    listener.onSelected(selectedItem);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }

    /**
     * 设置窗口中的数据
     *
     * @param items 数据集合
     */
    public void setItems(List<BaseItemBean> items) {
        // The items are copied into the owned list, so later changes to the caller's list do not
        // reach the adapter. The selection fields are not reset here.
        this.items.clear();
        this.items.addAll(items);
        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置窗口中的数据，并且选中某一项
     *
     * @param items 数据集合
     * @param index 选中的索引
     */
    public void setItemsAndSelect(List<BaseItemBean> items, int index) {
        this.items.clear();
        this.items.addAll(items);
        adapter.setItems(this.items);
        // selectItem calls notifyDataSetChanged itself, so no separate refresh is needed after
        // replacing the data.
        selectItem(index);
    }

    /**
     * 选择索引对应的项
     *
     * @param index 要选择的索引
     */
    public void selectItem(int index) {
        if (items != null) {
            selectedItem = null;
            selectedIndex = -1;
            // Every item is visited, so the previous check is cleared. An out-of-range index, such
            // as 5 with 3 items, leaves all items unchecked and selectedIndex at -1.
            for (int i = 0; i < items.size(); i++) {
                boolean isTarget = (index == i);
                items.get(i).setItemCheck(isTarget);
                if (isTarget) {
                    selectedIndex = i;
                    selectedItem = items.get(i);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 通过类型,选择对应的项
     *
     * @param type 项的类型
     */
    public void selectItemByType(int type) {
        if (items != null) {
            selectedItem = null;
            selectedIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                // Several items can share a type. Each matching item is checked, and the fields
                // end up pointing at the last match.
                boolean isTarget = (items.get(i).getItemType() == type);
                items.get(i).setItemCheck(isTarget);
                if (isTarget) {
                    selectedIndex = i;
                    selectedItem = items.get(i);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 数据选择的回调接口
     *
     * @param callback 回调
     */
    public void setOnItemSelectListener(ItemSelectCallback callback) {
        this.listener = callback;
    }

    @Override
    public void onClick(View v) {
        // The external click listener sees every click before this dialog acts on it.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        switch (v.getId()) {
            case R.id.popup_close_img:
            case R.id.popup_root_relative:
                popupWindow.dismiss();
                break;
            case R.id.popup_ok_text:
                popupWindow.dismiss();
                if (listener != null) {
                    // Can pass null and -1 when nothing has been selected.
                    listener.onItemSelected(selectedItem, selectedIndex);
                }
                break;
        }
    }
}
