/*
 * Drop-down popup that shows a single-choice list of items below an anchor view, with an OK button
 * that reports the current choice. The constructor inflates the layout and creates the window,
 * then builds a RecyclerView that replaces any content passed in. setItems loads the list and
 * preselects one entry. Tapping a row moves the check mark through selectItem and reports the row
 * with onSelected. OK closes the popup and reports the held item and index with onItemSelected.
 * The activity window is dimmed while the popup shows and restored on every dismissal.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PC handle popup shown below an anchor, with a selectable item list
 */
public class TopPcHandlePopup implements View.OnClickListener {
    protected PopupWindow popupWindow;
    public Activity activity;
    protected View.OnClickListener clickListener;
    /**
     * Receives each row tap, and the final choice when OK is pressed.
     */
    protected ItemSelectCallback itemCallback;
    private long lastShowTime;
    //UI
    private RelativeLayout rootLayout;
    private TextView titleText;
    private TextView detailsText;
    private TextView okText;
    private TextView bottomText;
    private ImageView closeImg;
    private FrameLayout contentLayout;
    private View contentView;
    //list adapter
    private RecyclerView recyclerView;
    private SimpleAdapter adapter;
    /**
     * The adapter gets this same list instance, so setItems fills it in place rather than
     * replacing it.
     */
    private List<BaseItemBean> items;
    private BaseItemBean selectedItem;
    /**
     * selectedItem and selectedIndex are set together by selectItem; they are null and -1 when no
     * row matches.
     */
    private int selectedIndex;

    public TopPcHandlePopup(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        initPopup();
    }

    /**
     * init popup
     */
    private void initPopup() {
        View rootView = View.inflate(activity, R.layout.popupwindow_top_pc_handle, null);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.popup_root_relative);
        titleText = (TextView) rootView.findViewById(R.id.popup_title_text);
        detailsText = (TextView) rootView.findViewById(R.id.popup_details_text);
        okText = (TextView) rootView.findViewById(R.id.popup_ok_text);
        bottomText = (TextView) rootView.findViewById(R.id.popup_bottom_text);
        closeImg = (ImageView) rootView.findViewById(R.id.popup_close_img);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.popup_content);
        rootLayout.setOnClickListener(this);
        okText.setOnClickListener(this);
        closeImg.setOnClickListener(this);
        // This content is replaced right away by the list, because initList calls setContentView.
        if (contentView != null) {
            contentLayout.addView(contentView);
        }

        // -1 is full width and -2 is wrap-content height, so the drop-down is only as tall as its
        // content.
        popupWindow = new PopupWindow(rootView, -1, -2, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        // Has to come after the view lookups above, because it uses contentLayout and titleText.
        initList();
    }

    /**
     * init list view
     */
    private void initList() {
        items = new ArrayList<>();
        recyclerView = (RecyclerView) activity.getLayoutInflater().inflate(R.layout.dialog_pc_handle_setting_recyclerview, null);
        adapter = new SimpleAdapter<BaseItemBean>(activity, R.layout.item_pc_radio_button, items) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, BaseItemBean item, int pos) {
                //item icon
                holder.setVisible(R.id.item_radio_img, true);
                holder.setImageResource(R.id.item_radio_img, item.getItemImg());
                //item text
                holder.setText(R.id.item_radio_text, item.getItemName());
                //radio button
                ImageView imgButton = holder.getImageView(R.id.item_radio_button);
                imgButton.setSelected(item.isItemCheck());
                //line
                holder.setVisible(R.id.item_radio_line, (getItemCount() - 1 != pos));
            }
        };

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // A row tap updates the check marks but does not close the popup.
                selectItem(pos);
                selectedItem = items.get(pos);
                if (itemCallback != null) {
                    itemCallback.onSelected(selectedItem);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        titleText.setVisibility(View.GONE);
    }

    /**
     * set items
     */
    public void setItems(List<BaseItemBean> itemList, int selectPos) {
        items.clear();
        // Copies the caller's entries into the internal list, so later adding or removing entries
        // in itemList does not change the popup.
        items.addAll(itemList);
        adapter.setItems(items);
        // A selectPos outside 0 to size-1 leaves every item unchecked.
        selectItem(selectPos);
    }

    /**
     * select item
     */
    public void selectItem(int pos) {

        // Walks every item and checks only the one at pos. For example, pos 1 of 3 checks item 1,
        // unchecks items 0 and 2, and sets selectedIndex to 1.
        if (items != null) {
            selectedItem = null;
            selectedIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setItemCheck(pos == i);
                if (pos == i) {
                    selectedIndex = i;
                    selectedItem = items.get(i);
                }
            }

            // A full refresh, so every row redraws its radio state.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * popup contentView
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
        contentLayout.removeAllViews();
        if (contentView != null) {
            contentLayout.addView(contentView);
        }
    }

    /**
     * set bottom text
     */
    public void setBottomText(String text) {
        if (TextUtils.isEmpty(text)) {
            bottomText.setVisibility(View.GONE);
        } else {
            bottomText.setText(text);
            bottomText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set item check callback
     */
    public void setItemCallback(ItemSelectCallback itemSelectCallback) {
        this.itemCallback = itemSelectCallback;
    }

    /**
     * show popup
     */
    public void show(View parentView) {
        long now = System.currentTimeMillis();
        // Ignores the call while the popup is showing or within 500 ms of the last accepted show.
        if (!popupWindow.isShowing() && now - lastShowTime > 500) {
            lastShowTime = now;
            // Placed directly below parentView rather than at an edge of the screen.
            popupWindow.showAsDropDown(parentView);
            setWindowAlpha(0.5f);
        }
    }

    /**
     * change window alpha
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }


    /**
     * click handle
     */
    @Override
    public void onClick(View v) {
        //call listener
        if (clickListener != null) {
            clickListener.onClick(v);
        }

        int vId = v.getId();
        // The backdrop and the close icon dismiss the popup without reporting a choice.
        if (vId == R.id.popup_root_relative || vId == R.id.popup_close_img) {
            popupWindow.dismiss();
        } else if (vId == R.id.popup_ok_text) {
            popupWindow.dismiss();
            if (itemCallback != null) {
                // Reports whatever selectItem last stored, which is null and -1 if no row is
                // selected.
                itemCallback.onItemSelected(selectedItem, selectedIndex);
            }
        }
    }
}
