/*
 * Builds a motion-control settings page with a master switch, a choice between rocker mode and key
 * mode, a radio list for how the rocker is activated, a grid of key slots and two sliders.
 * initViews looks up the views, buildItemLists fills the option lists, and initLists wires
 * adapters and listeners to those lists. The switch state and keyMode together decide which
 * layouts show, through updateVisibility. Both the switch listener and the mapping dialog callback
 * call it again. One keyDialog is shared by the key grid and the change-key row, so each opener
 * installs its own select listener just before showing it.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.MappingItemFactory;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.business.otto.MyKeyEvent;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.SwitchButton;
import com.dortabex.center.ui.widget.dialog.ItemSelectCallback;
import com.dortabex.center.ui.widget.dialog.PcHandleDialog;
import com.dortabex.center.ui.widget.dialog.PcHandlePopup;
import com.dortabex.center.ui.widget.dialog.PcHandleSettingDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;

import java.util.ArrayList;
import java.util.List;

public class KinectSettingFragment extends BaseFragment {

    /**
     * Item type last picked through the change-key row. It is passed to keyDialog.selectItemByType
     * so the dialog reopens on that key, and it stays 0 until a pick is made.
     */
    private int keyType;
    /**
     * True shows the rocker layout and false the key layout. It starts true to match the first
     * mapping option, type 1, which showMappingDialog builds checked, and it is later set to
     * whether the picked item's type is 1.
     */
    private boolean keyMode=true;
    /**
     * Position of the chosen mapping option, used by showMappingDialog to preselect it. It starts
     * at 0, like the mapping item built checked.
     */
    private int mappingIndex;
    /**
     * Position of the checked row in the rocker radio list, set by that list's click listener. It
     * starts at 0, matching the first row built checked.
     */
    private int radioSelected;

    /**
     * rockerChild1 and rockerChild2 follow rocker mode, while rockerChild3 and rockerChild4 are
     * only shown in rocker mode for a user id text containing "T9".
     */
    private View topLayout,keyLayout,rockerLayout,rockerChild1,rockerChild2,rockerChild3,rockerChild4;
    private RecyclerView rockerRadioList,keyList;
    private SimpleAdapter radioAdapter,keyAdapter;
    private List<BaseItemBean> radioItems,keyItems;
    private BubbleSeekBar keySeekBar,rockerSeekBar;
    private ImageView rockerImage;
    private TextView rockerSeekText,mappingText;
    private SwitchButton toggleButton;
    /**
     * Created on first use in showMappingDialog and reused after that.
     */
    private PcHandleSettingDialog mappingDialog;
    /**
     * Shared by every key grid cell and the change-key row. Whichever view opens it sets the
     * select listener first, so the pick goes back to that view.
     */
    private PcHandleDialog keyDialog;
    private PcHandlePopup kinectDialog;

    public static KinectSettingFragment newInstance() {
        return new KinectSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void initViews(View view) {
        headerTitle(getString(R.string.pc_handle_text_kinect));
        topLayout=(View) findViewById(R.id.kinect_top_layout);
        keyLayout=(View) findViewById(R.id.kinect_key_layout);
        rockerLayout=(View) findViewById(R.id.kinect_rocker_layout);
        rockerChild1=(View) findViewById(R.id.kinect_rocker_child1);
        rockerChild2=(View) findViewById(R.id.kinect_rocker_child2);
        rockerChild3=(View) findViewById(R.id.kinect_rocker_child3);
        rockerChild4=(View) findViewById(R.id.kinect_rocker_child4);
        rockerRadioList=(RecyclerView)findViewById(R.id.rocker_radio_recycler);
        keyList=(RecyclerView) findViewById(R.id.kinect_key_recycler);

        keySeekBar=(BubbleSeekBar) findViewById(R.id.kinect_seekbar);
        rockerSeekBar=(BubbleSeekBar) findViewById(R.id.kinect_rocker_seekbar);
        rockerSeekText=(TextView) findViewById(R.id.kinect_rocker_seek_text);
        rockerImage=(ImageView) findViewById(R.id.rocker_change_img);
        toggleButton=(SwitchButton) findViewById(R.id.cb_toggle);
        // mappingText is kept so the mapping callback can show the chosen name. These five ids are
        // the ones handled in onClick.
        mappingText=(TextView) findViewWithListener(R.id.kinect_mapping_text);
        findViewWithListener(R.id.kinect_change_text);
        findViewWithListener(R.id.kinect_time_text);
        findViewWithListener(R.id.kinect_map_text);
        findViewWithListener(R.id.kinect_rocker_text);

        //关闭滑动条上方的气泡显示
        keySeekBar.setIsShowBubbleView(false);
        rockerSeekBar.setIsShowBubbleView(false);

        kinectDialog=new PcHandlePopup(getActivity(),null);
        keyDialog=new PcHandleDialog(getActivity());
        keyDialog.show(AppState.userIdText);
        // buildItemLists must run before initLists. It builds radioItems and keyItems, which
        // the adapters there take as their data lists; in the other order the adapters would get
        // null lists.
        buildItemLists();
        initLists();
    }

    /**
     * Fills radioItems with three activation choices, the first built checked, and keyItems from
     * MappingItemFactory for the current AppState.userIdText. It then applies visibility using the
     * switch state as it is before initLists turns the switch on.
     */
    private void buildItemLists() {
        //体感摇杆
        radioItems=new ArrayList<BaseItemBean>();
        radioItems.add(new BaseItemBean("总是开启",1,true));
        radioItems.add(new BaseItemBean("按下按键开启，松开关闭",2,false));
        radioItems.add(new BaseItemBean("按下按键开启，再次按下关闭",3,false));
        //体感按键键值
        keyItems= MappingItemFactory.create().getKinectItems(AppState.userIdText);
        updateVisibility(toggleButton.isChecked(),keyMode);
    }

    /**
     * Binds radioItems and keyItems to their RecyclerViews, attaches the slider and switch
     * listeners, and finally turns the switch on. The adapters hold the same list objects that the
     * click handlers edit, so a notifyDataSetChanged after an edit is enough to redraw.
     */
    private void initLists() {

        //体感摇杆
        radioAdapter=new SimpleAdapter<BaseItemBean>(getContext(),R.layout.item_pc_radio_button,radioItems) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, BaseItemBean item, final int position) {
                holder.setText(R.id.item_radio_text,item.getItemName());
                holder.getImageView(R.id.item_radio_button).setSelected(item.isItemCheck());
                // The divider is hidden only on the last row, e.g. on row 2 of 3.
                holder.setVisible(R.id.item_radio_line,getItemCount()-1!=position);
            }
        };
        radioAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Single choice: clicking row 1 clears rows 0 and 2, checks row 1 and records it,
                // then the whole list rebinds.
                for (int i = 0; i < radioItems.size(); i++) {
                    radioItems.get(i).setItemCheck(position==i);
                }
                radioSelected=position;
                radioAdapter.notifyDataSetChanged();
            }
        });
        // Vertical scrolling is turned off, so the rows do not scroll inside the page.
        LinearLayoutManager manager1=new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rockerRadioList.setLayoutManager(manager1);
        rockerRadioList.setAdapter(radioAdapter);

        //体感按键键值
        keyAdapter=new SimpleAdapter<BaseItemBean>(getContext(),R.layout.item_kinect_key,keyItems) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, BaseItemBean item, final int position) {
                // A slot with a key assigned shows the key image and hides the placeholder text.
                // An unassigned slot does the reverse.
                holder.setImageResource(R.id.item_kinect_img,item.getItemImg());
                holder.setImageResource(R.id.item_kinect_key_img,item.getItemCheckedImg());
                holder.setVisible(R.id.item_kinect_key_img,item.isItemCheck());
                holder.setVisible(R.id.item_kinect_text,!item.isItemCheck());

                // itemType and position are captured at bind time. itemType preselects the slot's
                // current key in the dialog, and position picks which keyItems entry the callback
                // writes to.
                final int itemType=item.getItemType();
                holder.setOnClickListener(R.id.item_kinect_relative, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        keyDialog.selectItemByType(itemType);
                        keyDialog.setSelectListener(new ItemSelectCallback() {
                            @Override
                            public void onItemSelected(BaseItemBean item, int type) {
                                // A null pick leaves the slot unchanged. Otherwise the slot takes
                                // the picked key's type and checked image and is marked assigned,
                                // so the rebind shows the image.
                                if (item!=null){
                                    BaseItemBean item1 = keyItems.get(position);
                                    item1.setItemCheck(true);
                                    item1.setItemType(item.getItemType());
                                    item1.setItemCheckedImg(item.getItemCheckedImg());
                                    keyAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        keyDialog.show(getActivity().getWindow().getDecorView());
                    }
                });
            }
        };
        // Two columns, with vertical scrolling turned off.
        GridLayoutManager manager2=new GridLayoutManager(getContext(),2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        keyList.setLayoutManager(manager2);
        keyList.setAdapter(keyAdapter);

        keySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
            }
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // The int is widened to float for this comparison, so any fractional part in
                // progressFloat triggers the snap.
                if (progress!=progressFloat){
                    keySeekBar.setProgress(progress);   //进度吸附到整数位置
                }
            }
            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });

        rockerSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Updated on every change, not only on release. For example, progress 40 shows
                // "40%".
                rockerSeekText.setText(progress+"%");
            }
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
            }
            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The layouts follow the switch first. The background then shows the state:
                // color_038AFD when on, color_a7a7a7 when off.
                updateVisibility(b,keyMode);
                if (b){
                    toggleButton.setBackColorRes(R.color.color_038AFD);
                }else{
                    toggleButton.setBackColorRes(R.color.color_a7a7a7);
                }
            }
        });
        // Called after the listener is attached, so that turning the switch on can go through the
        // listener and apply the on colour and layouts.
        toggleButton.setChecked(true);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads through onLoadData, which here only calls the BaseFragment version.
        onLoadData();
    }

    /**
     * Otto calls this for each MyKeyEvent posted on the bus, and it reloads the same way as
     * onActivityResult.
     */
    @com.squareup.otto.Subscribe
    public void refreshKey(MyKeyEvent event){
        onLoadData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.kinect_mapping_text://映射方式
                showMappingDialog(new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean item, int i) {
                        // The mapping items carry types 1 and 2, so picking type 1 turns on rocker
                        // mode and type 2 key mode. The index is kept so the dialog reopens on
                        // this choice.
                        mappingIndex=i;
                        mappingText.setText(item.getItemName());
                        keyMode=item.getItemType()==1;
                        updateVisibility(toggleButton.isChecked(),keyMode);
                    }
                });
                break;
            case R.id.kinect_map_text://说明
                new WxBindFailDialog(getContext())
                        .setTitle(getString(R.string.handle_kinect_text2))
                        .setContent(getString(R.string.kinect_dialog_content_text))
                        .setContentGravity(Gravity.LEFT)
                        .setTitleColor(getResources().getColor(R.color.color_252525))
                        .setCancelText(null)
                        .show();
                break;
            case R.id.kinect_change_text://更改按键
                // Preselects the key last picked here. A non-null pick stores its type and shows
                // its image on rockerImage; a null pick changes nothing.
                keyDialog.selectItemByType(keyType);
                keyDialog.setSelectListener(new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean item, int type) {
                        if (item!=null){
                            keyType=item.getItemType();
                            rockerImage.setImageResource(item.getItemImg());
                        }
                    }
                });
                keyDialog.show(getActivity().getWindow().getDecorView());
                break;
            case R.id.kinect_rocker_text://体感摇杆-说明
                new WxBindFailDialog(getContext())
                        .setTitle(getString(R.string.handle_kinect_text8))
                        .setContent(getString(R.string.kinect_dialog_content_text1))
                        .setContentGravity(Gravity.LEFT)
                        .setTitleColor(getResources().getColor(R.color.color_252525))
                        .setCancelText(null)
                        .show();
                break;
            case R.id.kinect_time_text://体感触发时间
                // This dialog has no text content. Its body is the inflated dialog_kinect_view
                // layout.
                View customView= LayoutInflater.from(getContext()).inflate(R.layout.dialog_kinect_view,null);
                new WxBindFailDialog(getContext())
                        .setTitle(getString(R.string.handle_kinect_text4))
                        .setTitleColor(getResources().getColor(R.color.color_252525))
                        .setContent(null)
                        .setCustomView(customView)
                        .setCancelText(null)
                        .show();
                break;
        }
    }

    /**
     * With the switch off, the top, key and rocker layouts and rockerChild1 and rockerChild2 are
     * hidden whatever the mode. With it on, mode true shows the rocker layout and the first two
     * rocker children and hides the key layout. Mode false shows only the key layout and hides all
     * four rocker children.
     */
    private void updateVisibility(boolean isOpen, boolean mode){
        if (isOpen){
            topLayout.setVisibility(View.VISIBLE);
            if (mode){//摇杆模式
                keyLayout.setVisibility(View.GONE);
                rockerLayout.setVisibility(View.VISIBLE);
                rockerChild1.setVisibility(View.VISIBLE);
                rockerChild2.setVisibility(View.VISIBLE);

                // This is the only place rockerChild3 and rockerChild4 are made visible, when
                // AppState.userIdText is non-null and contains "T9". Otherwise their visibility is
                // left as it was.
                if (AppState.userIdText!=null&&AppState.userIdText.contains("T9")){
                    rockerChild3.setVisibility(View.VISIBLE);
                    rockerChild4.setVisibility(View.VISIBLE);
                }
            }else{//按键模式
                keyLayout.setVisibility(View.VISIBLE);
                rockerLayout.setVisibility(View.GONE);
                rockerChild1.setVisibility(View.GONE);
                rockerChild2.setVisibility(View.GONE);
                rockerChild3.setVisibility(View.GONE);
                rockerChild4.setVisibility(View.GONE);
            }
        }else{
            topLayout.setVisibility(View.GONE);
            keyLayout.setVisibility(View.GONE);
            rockerLayout.setVisibility(View.GONE);
            rockerChild1.setVisibility(View.GONE);
            rockerChild2.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog and its two items are built once. Each call then preselects mappingIndex and
     * installs the given callback before showing, so only the latest callback receives the pick.
     */
    private void showMappingDialog(ItemSelectCallback callback){
        if (mappingDialog == null) {
            mappingDialog=new PcHandleSettingDialog(getActivity());
            mappingItems = new ArrayList<BaseItemBean>();
            mappingItems.add(new BaseItemBean("摇杆",1,true));
            mappingItems.add(new BaseItemBean("按键",2,false));
            mappingDialog.setItems(mappingItems);
            mappingDialog.setTitle(getString(R.string.handle_kinect_text3));
            mappingDialog.setDetails(null);
        }
        mappingDialog.selectItem(mappingIndex);
        mappingDialog.setOnItemSelectListener(callback);
        mappingDialog.show(getActivity().getWindow().getDecorView());
    }

    /**
     * Built only on the first showMappingDialog call and null before that.
     */
    private List<BaseItemBean> mappingItems;

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_kinect_setting;
    }
}
