package com.dortabex.center.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.MappingItemFactory;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;

import java.util.List;

/**
 * Vibration page of the connected pad (0x1023): the single-choice list of vibration options that
 * PCHandleShakeSettingActivity shows, as a sub-page. The first option starts checked.
 */
public class KeypadVibrationFragment extends BaseFragment {

    private List<BaseItemBean> items;
    private SimpleAdapter<BaseItemBean> adapter;

    public static KeypadVibrationFragment newInstance() {
        return new KeypadVibrationFragment();
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.page_recycler_list;
    }

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.pc_handle_text_shake);
        RecyclerView recyclerView = findViewById(R.id.rvBaseRecycler);
        items = MappingItemFactory.create().getVibrationItems(AppState.userIdText);
        items.get(0).setItemCheck(true);
        adapter = new SimpleAdapter<BaseItemBean>(getContext(), R.layout.item_pc_radio_button, items) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, BaseItemBean item, int position) {
                holder.setText(R.id.item_radio_text, item.getItemName());
                holder.getImageView(R.id.item_radio_button).setSelected(item.isItemCheck());
                holder.setVisible(R.id.item_radio_line, getItemCount() - 1 != position);
            }
        };
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Single choice: the tapped option is checked and every other one cleared.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setItemCheck(position == i);
                }
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}
