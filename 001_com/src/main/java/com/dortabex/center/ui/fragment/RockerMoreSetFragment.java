/*
 * Provides a left- or right-rocker settings screen with a single-choice mode list, a percentage
 * slider, a handle-type picker and a reset action. The "type" argument decides the title and icon:
 * empty, missing or "left" means left, and anything else means right. Mode items come from
 * MappingItemFactory for AppState.userIdText and are shared between the list adapter and the click
 * handlers. Their check flags, together with selectedIndex, hold the current selection. The picker
 * dialog reports a choice back into selectedType and the icon, and the reset dialog moves the
 * slider to 50 and checks the first mode.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.MappingItemFactory;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.business.otto.MyKeyEvent;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.dialog.ItemSelectCallback;
import com.dortabex.center.ui.widget.dialog.PcHandleDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;

import java.util.List;

public class RockerMoreSetFragment extends BaseFragment {


    private TextView seekText;
    private RecyclerView radioRecycler;
    private ImageView typeIcon;
    private BubbleSeekBar seekBar;
    private SimpleAdapter radioAdapter;
    /**
     * Each item's check flag is the selection state drawn by the adapter, so click and reset
     * handlers change the flags and then notify the adapter.
     */
    private List<BaseItemBean> items;
    /**
     * Starts at 0 and tracks the last clicked row; the reset action unchecks the item at this
     * index.
     */
    private int selectedIndex;
    private String type;
    /**
     * Item type last picked in the handle dialog, starting at 0, and passed back to the dialog so
     * it opens with that item selected.
     */
    private int selectedType;
    private PcHandleDialog pcHandleDialog;


    public static RockerMoreSetFragment newInstance() {
        return new RockerMoreSetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // The stored "type" is read later by initViews, so arguments must be set before the views
        // are built.
        type = args.getString("type");
    }


    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_rocker_more_set;
    }


    @Override
    public void initViews(View rootView) {
        findViewWithListener(R.id.rocker_change_text);
        findViewWithListener(R.id.rocker_more_recover);


        radioRecycler = (RecyclerView) findViewById(R.id.rocker_radio_recycler);
        typeIcon = (ImageView) findViewById(R.id.rocker_change_img);
        seekBar = (BubbleSeekBar) findViewById(R.id.rocker_more_seekbar);
        seekText = (TextView) findViewById(R.id.rocker_more_seek_text);

        // The slider's bubble is hidden; seekText shows the value instead.
        seekBar.setIsShowBubbleView(false);
        items = MappingItemFactory.create().getModeItems(AppState.userIdText);

        radioAdapter = new SimpleAdapter<BaseItemBean>(getContext(), R.layout.item_pc_radio_button, items) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, BaseItemBean itemBean, int position) {
                holder.setText(R.id.item_radio_text, itemBean.getItemName());
                holder.getImageView(R.id.item_radio_button).setSelected(itemBean.isItemCheck());
                // The divider line is hidden only on the last row.
                holder.setVisible(R.id.item_radio_line, getItemCount() - 1 != position);
            }
        };

        radioAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Enforces single choice: only the clicked position stays checked, and every other
                // item is cleared.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setItemCheck(position == i);
                }
                selectedIndex = position;
                radioAdapter.notifyDataSetChanged();
            }
        });

        // Vertical scrolling is turned off, so the mode list never scrolls within its own bounds.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        radioRecycler.setLayoutManager(layoutManager);
        radioRecycler.setAdapter(radioAdapter);

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Shows the integer progress with a percent sign; for example, 50 becomes "50%".
                seekText.setText(progress +"%");
            }

            @Override
            public void onStartTrackingTouch(int progress, float progressFloat) {

            }

            @Override
            public void onStopTrackingTouch(int progress, float progressFloat) {

            }
        });

        if(TextUtils.isEmpty(type) || type.equals("left")){
            headerTitle("左摇杆设置");
            typeIcon.setImageResource(R.mipmap.icon_pc_set_lt);
        }else{
            headerTitle("右摇杆设置");
            typeIcon.setImageResource(R.mipmap.icon_pc_set_rt);
        }
    }


    @Override
    public void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onLoadData();
    }
    /**
     * Runs onLoadData when a MyKeyEvent is posted on the bus, the same reload used after an
     * activity result.
     */
    @Subscribe
                                   public void refreshKey(MyKeyEvent event){
                                       onLoadData();
                                   }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.rocker_change_text:
                // The dialog is built and given userIdText only on the first click; later clicks
                // reuse it, re-select selectedType, replace the listener and show it again
                // anchored to the window's decor view.
                if(pcHandleDialog == null){
                    pcHandleDialog = new PcHandleDialog(getActivity());
                    pcHandleDialog.show(AppState.userIdText);
                }
                pcHandleDialog.selectItemByType(selectedType);
                pcHandleDialog.setSelectListener(new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean item, int position) {
                        if(item != null){
                            selectedType = item.getItemType();
                            typeIcon.setImageResource(item.getItemImg());
                        }
                    }
                });
                pcHandleDialog.show(getActivity().getWindow().getDecorView());
                break;
            case R.id.rocker_more_recover:
                new WxBindFailDialog(getContext()).setTitle(getString(R.string.rocker_more_recover)).setContent(getString(R.string.rocker_more_recover_dig)).setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the OK button resets: the slider returns to 50, the item at
                        // selectedIndex is unchecked and item 0 is checked, while selectedIndex
                        // itself is left unchanged.
                        if (v.getId() == R.id.ok) {
                            seekBar.setProgress(50);
                            items.get(selectedIndex).setItemCheck(false);
                            items.get(0).setItemCheck(true);
                            radioAdapter.notifyDataSetChanged();
                        }
                    }
                }).show();
                break;
        }
    }
}
