/*
 * Shows the details of one game controller and acts as the hub for its settings screens. bindViews
 * reads the battery level and an optional SecrowsBean from the launching intent, builds a
 * two-column grid of feature items, and then fills the connection header and battery badge.
 * Tapping a grid item dispatches on its item type: it starts another activity or fragment, or
 * opens the shared bottom popup with a freshly built seek bar. Otto subscriber methods rerun
 * refreshState on device events and updateBattery on battery events, keeping the header in step
 * with the connection. Popup picks and seek bar values live in fields, so they survive across
 * popup openings while the activity is alive.
 */
package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.MappingItemFactory;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.otto.BatteryEvent;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.RefreshDeviceViewUIEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.dialog.ItemSelectCallback;
import com.dortabex.center.ui.widget.dialog.PcHandlePopup;
import com.dortabex.center.ui.widget.dialog.TopPcHandlePopup;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ControllerNames;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PCHandleSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageView titleImage;
    private ImageView setKeyImage;
    private FrameLayout detailsFrame;
    private ImageView handImage;
    private TextView connectStateText;
    private TextView connectButton;
    private TextView batteryText;
    private RecyclerView recyclerView;
    private SimpleAdapter adapter;
    private List<BaseItemBean> items;
    private PcHandlePopup modePopup;
    private TopPcHandlePopup keyPopup;
    /**
     * Battery level from the intent extra. The default 0 hides the badge in updateBattery.
     */
    private int battery;
    /**
     * Index of the last pick in each choice popup, passed back as the preselected index the next
     * time that popup opens.
     */
    private int modeIndex = 0;
    private int keyIndex = 0;
    /**
     * Survives popup openings, because each newly inflated seek bar starts from this value and
     * writes it back on change.
     */
    private int frequency = 12;
    private int scaleDefault = 3;
    /**
     * Dormancy step from 0 to 4. The scale and the OK toast show it multiplied by 10, so the
     * default 4 reads as 40.
     */
    private int dormancy = 4;
    /**
     * The connected controller id when one is connected, otherwise the last connected address from
     * prefs, which may be empty.
     */
    private String deviceAddress;
    /**
     * Whether the device has telephony. Computed in refreshState and checked before offering the
     * phone dialog.
     */
    private boolean hasPhone;
    private SecrowsBean secrows;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The extras must be read before refreshState and updateBattery, which use secrows and
        // battery.
        battery=getIntent().getIntExtra("battery",0);
        secrows=(SecrowsBean) getIntent().getSerializableExtra("secrows");
        findViewAttachOnclick(R.id.handler_mode_select);
        titleText = (TextView) findView(R.id.handler_details_title);
        titleImage = (ImageView) findView(R.id.handler_title_img);
        setKeyImage = (ImageView) findViewAttachOnclick(R.id.handler_set_key);
        detailsFrame = (FrameLayout) findView(R.id.handler_details_frame);
        handImage = (ImageView) findView(R.id.handler_image);
        connectStateText = (TextView) findView(R.id.handle_connect_text);
        connectButton=(TextView)findViewAttachOnclick(R.id.handle_connect);
        batteryText = (TextView) findViewAttachOnclick(R.id.handle_battery);
        recyclerView = (RecyclerView) findView(R.id.pc_handle_recycler);
        findViewAttachOnclick(R.id.handler_details_back);
        findViewAttachOnclick(R.id.handle_service);
        findViewAttachOnclick(R.id.handle_phone);
        // Order matters. updateBattery runs after refreshState, so for a connected non-E1 device
        // it can override the badge visibility that refreshState just set.
        initList();
        refreshState();
        updateBattery(battery);

    }

    private void initList() {
        modePopup = new PcHandlePopup(this, null);
        // Grid items come from the factory for the current controller id, and the click handler
        // indexes into this same list.
        items = MappingItemFactory.create().getHandleItems(AppState.userIdText);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        adapter=new SimpleAdapter<BaseItemBean>(getApplicationContext(),R.layout.item_pc_handle,items) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, BaseItemBean data, int position) {
                holder.setText(R.id.item_pc_handle_name,data.getItemName());
                holder.setImageResource(R.id.item_pc_handle_img, data.getItemImg());
                // The optional third text row collapses when the item text is null or empty, and
                // is shown and filled otherwise.
                if (TextUtils.isEmpty(data.getItemText())){
                    holder.setVisible(R.id.item_pc_handle_text,false);
                }else {
                    holder.setVisible(R.id.item_pc_handle_text,true);
                    holder.setText(R.id.item_pc_handle_text,data.getItemText());
                }
            }
        };
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Resolves the tapped position against the list given to the adapter and
                // dispatches by item type.
                BaseItemBean itemBean = items.get(position);
                handleItemClick(itemBean);
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Connected case: uses the live id for the title, shows the battery badge, hides the connect
     * button and draws the grid fully opaque. Otherwise it falls back to the last connected
     * address.
     */
    private void refreshState() {
        if(!TextUtils.isEmpty(AppState.userIdText)){
            deviceAddress=AppState.userIdText;
            String name=ControllerNames.toDisplayName(AppState.userIdText);
            titleText.setText(name);
            connectStateText.setText("已连接");
            batteryText.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.GONE);
            recyclerView.setAlpha(1.0f);
        }else {
            // With no connected controller the grid is dimmed to 40% opacity, and the
            // not-connected label is shown.
            recyclerView.setAlpha(0.4f);
            deviceAddress=DefaultPrefs.getInstance().getString("last_connect_device", "");
            connectStateText.setText("未连接");
            // With no saved address either, a generic title is used. The connect button is visible
            // in both disconnected cases.
            if (TextUtils.isEmpty(deviceAddress)){
                batteryText.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                titleText.setText("手柄详情");
            }else {
                String name=ControllerNames.toDisplayName(deviceAddress);
                titleText.setText(name);
                batteryText.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
            }
        }
        // The controller picture is loaded only when a SecrowsBean came with the intent, with a
        // default banner as the placeholder.
        if (secrows!=null)
            GlideUtils.loadImageWithResIdOptions(handImage, secrows.getPic(), R.mipmap.index_banner_default,false);

        hasPhone=getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Picks a battery icon by level. 0 or below hides the badge; 1–20 uses battery_1, 21–50
     * battery_2, 51–75 battery_3, and above 75 battery_4. For example, 45 gives battery_2 with the
     * text "45%".
     */
    private void updateBattery(int value){
        // For the E1 family the badge is always hidden, whatever the value.
        if (BluetoothDeviceUtils.isE1Family()){
            batteryText.setVisibility(View.GONE);
        }else if(GattManager.getInstance().isConnected()) {
            if (value <= 0) {
                batteryText.setVisibility(View.GONE);
            } else {
                batteryText.setVisibility(View.VISIBLE);
                if (value <= 20) {
                    Drawable drawable1 = getResources().getDrawable(R.mipmap.battery_1);
                    // The bounds put the drawable's top edge at 2, so it is drawn 2 pixels shorter
                    // than its intrinsic height. This is required because setCompoundDrawables
                    // uses the bounds as given.
                    drawable1.setBounds(0, 2, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                    batteryText.setCompoundDrawables(null, null, drawable1, null);
                }
                if (value > 20 && value <= 50) {
                    Drawable drawable2 = getResources().getDrawable(R.mipmap.battery_2);
                    drawable2.setBounds(0, 2, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
                    batteryText.setCompoundDrawables(null, null, drawable2, null);
                }
                if (value > 50 && value <= 75) {
                    Drawable drawable3 = getResources().getDrawable(R.mipmap.battery_3);
                    drawable3.setBounds(0, 2, drawable3.getIntrinsicWidth(), drawable3.getIntrinsicHeight());
                    batteryText.setCompoundDrawables(null, null, drawable3, null);
                }
                if (value > 75) {
                    Drawable drawable4 = getResources().getDrawable(R.mipmap.battery_4);
                    drawable4.setBounds(0, 2, drawable4.getIntrinsicWidth(), drawable4.getIntrinsicHeight());
                    batteryText.setCompoundDrawables(null, null, drawable4, null);
                }
                batteryText.setText(value + "%");
            }
        }
    }

    /**
     * Builds a new seek bar view on each call for the frequency popup. The scale row and the
     * bubble are hidden, and the caption shows the live value with a per-second unit.
     */
    private View createFrequencyView(){
        View view = getLayoutInflater().inflate(R.layout.seekbar_pc_handle_setting,null);
        final TextView seekText=(TextView)view.findViewById(R.id.pc_handle_seek_text);
        final BubbleSeekBar seekBar=(BubbleSeekBar)view.findViewById(R.id.pc_handle_seekbar);
        View scale=view.findViewById(R.id.pc_handle_scale_layout);
        scale.setVisibility(View.GONE);
        seekBar.setIsShowBubbleView(false);

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                frequency = progress;

                seekText.setText(progress+"次/秒");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {}

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });
        // The bar starts at the saved frequency. Its listener is attached first so that later
        // moves update both the field and the caption.
        seekBar.setProgress(frequency);
        return view;
    }

    /**
     * Builds the dormancy seek bar view, with steps 0–4 labelled 0, 10, 20, 30 and 40, so step n
     * stands for n×10. The caption is hidden because the scale labels carry the value.
     */
    private View createDormancyView(){
        View view = getLayoutInflater().inflate(R.layout.seekbar_pc_handle_setting,null);
        View seekText=view.findViewById(R.id.pc_handle_seek_text);
        seekText.setVisibility(View.GONE);
        TextView scaleText1=(TextView)view.findViewById(R.id.scale_text1);
        scaleText1.setText("0");
        TextView scaleText2=(TextView)view.findViewById(R.id.scale_text2);
        scaleText2.setText("10");
        TextView scaleText3=(TextView)view.findViewById(R.id.scale_text3);
        scaleText3.setText("20");
        TextView scaleText4=(TextView)view.findViewById(R.id.scale_text4);
        scaleText4.setText("30");
        TextView scaleText5=(TextView)view.findViewById(R.id.scale_text5);
        scaleText5.setText("40");
        final BubbleSeekBar seekBar=(BubbleSeekBar)view.findViewById(R.id.pc_handle_seekbar);
        seekBar.setMax(4);
        seekBar.setMin(0);
        seekBar.setIsShowBubbleView(false);

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                dormancy=progress  ;

            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // Snaps the thumb to the nearest whole step on release, for example float 2.3 with
                // progress 2 sets the bar to 2.
                if (progressFloat != progress) {
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {}
        });
        seekBar.setProgress(dormancy);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.handler_mode_select:
                // Mode chooser ("1"). The picked id becomes modeIndex, the next preselection, and
                // the item image replaces the title image.
                showChoicePopup("1", new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean bean, int id) {
                        modeIndex=id;
                        titleImage.setImageResource(bean.getItemImg());
                    }
                });
                break;
            case R.id.handler_set_key:
                // Key layout chooser ("2"). Same pattern, storing keyIndex and showing the picked
                // layout's image on the set-key button.
                showChoicePopup("2", new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean bean, int id) {
                        keyIndex=id;
                        setKeyImage.setImageResource(bean.getItemImg());
                    }
                });
                break;
            case R.id.handler_details_back:
                finish();
                break;
            case R.id.handle_connect:
                // Acts only when a SecrowsBean was passed in. Its id, name, identification,
                // startup instructions and picture are forwarded in the bundle, with isFinish and
                // firstConnect set to false.
                if (secrows!=null){
                    Bundle bundle = new Bundle();
                    bundle.putString("id", secrows.getId());
                    bundle.putString("name","betop");
                    bundle.putBoolean("isFinish", false);
                    bundle.putString("typeName", secrows.getHandleName());
                    bundle.putString("identification", secrows.getIdentification());
                    bundle.putString("instructions",  secrows.getStartupInstructions());
                    bundle.putString("pic",  secrows.getPic());
                    bundle.putBoolean("firstConnect",false);
                    LogUtils2.logInfo(getClass().getSimpleName()+"   id="+secrows.getId()+" , typeName="+secrows.getHandleName());
                    FragmentLauncher.startFragment(this, 4118, bundle);
                }
                break;
            case R.id.handle_feedback_layout:
                FragmentLauncher.startFragment((Context) this, 4152);
                break;
            case R.id.handle_log_layout:
                FragmentLauncher.startFragment((Context) this, 4196);
                break;
            case R.id.handle_service:
                FragmentLauncher.openQqChat(this);
                break;
            case R.id.handle_phone:
                // Without telephony it shows an error toast and returns before any dialog is
                // built.
                if (!hasPhone){
                    ToastUtils.showReplacingToastRes(R.string.handler_phone_error);
                    return;
                }
                WxBindFailDialog dialog=new WxBindFailDialog(this);
                dialog.setTitle((String) null).setContent(getString(R.string.handler_phone_dialog)).
                        setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the ok button dials. ACTION_DIAL opens the dialer with the number
                        // filled in, and any exception, such as no handler for the intent, falls
                        // back to the same error toast.
                        if (view.getId()==R.id.ok){
                            try {
                                Intent intent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getString(R.string.handler_phone_number)));
                                startActivity(intent);
                            }catch (Exception e){
                                ToastUtils.showReplacingToastRes(R.string.handler_phone_error);
                            }
                        }
                    }
                }).show();
                break;
        }
    }

    /**
     * Dispatches on the item type. Types outside 1–11 do nothing.
     */
    private void handleItemClick(BaseItemBean item){
        switch (item.getItemType()){
            case 1: {
                Intent intent = new Intent(getApplicationContext(), PCHandleWebViewActivity.class);
                intent.putExtra("secrows", secrows);
                startActivity(intent);
                break;
            }
            case 3:
                // Type 3 needs a connected controller; without an id it only shows a toast.
                if (TextUtils.isEmpty(AppState.userIdText)){
                    ToastUtils.showReplacingToast("未连接手柄");
                }else
                    startActivity(new Intent(getApplicationContext(),HandleRockerSettingActivity.class));
                break;
            case 4:
                startActivity(new Intent(getApplicationContext(),PCHandleShakeSettingActivity.class));
                break;
            case 2:
                Bundle bundle = new Bundle();
                bundle.putString("type", "left");
                FragmentLauncher.startFragment((Context) this, 4241, bundle);
                break;
            case 5:
                FragmentLauncher.startFragment((Context) this, 4225, (Bundle) null);
                break;
            case 8:
                // modePopup is shared by the dormancy and frequency items. Each opening swaps in a
                // freshly inflated seek bar view and its own title and details.
                modePopup.setContentView(createDormancyView());
                modePopup.setTitle(getString(R.string.pc_handle_text_dormancy));
                modePopup.setDetails(getString(R.string.pc_handle_text3));
                modePopup.show(getWindow().getDecorView());
                modePopup.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId()==R.id.popup_ok_text){
                            // The OK toast shows the dormancy in tens, so step 3 shows "30".
                            ToastUtils.showReplacingToast(""+(dormancy*10));
                        }
                    }
                });
                break;
            case 6:
                // Calls syncInjectState on the GATT manager before the frequency popup is built.
                GattManager.getInstance().syncInjectState();
                modePopup.setContentView(createFrequencyView());
                modePopup.setTitle(getString(R.string.pc_handle_text_frequency));
                modePopup.setDetails(getString(R.string.pc_handle_text1));
                modePopup.show(getWindow().getDecorView());
                modePopup.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId()==R.id.popup_ok_text){
                            // The OK toast shows the raw frequency value, for example the default
                            // 12 shows "12".
                            ToastUtils.showReplacingToast(""+(frequency));

                        }
                    }
                });
                break;
            case 7:
                startActivity(new Intent(getApplicationContext(),PCHandlerCustomActivity.class));
                break;
            case 9:
                ToastUtils.showReplacingToast("9999");
                break;
            case 10:
                FragmentLauncher.startFragment((Context) this, 4226, (Bundle) null);
                break;
            case 11:
                Intent intent = new Intent(this,PCHandleMouseSettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Lazily creates one popup and reuses it for both choosers. The type string selects the item
     * list; any other type keeps the previous items and bottom text.
     */
    private void showChoicePopup(String type, final ItemSelectCallback listener){
        if(keyPopup==null){
            keyPopup=new TopPcHandlePopup(this, null);
        }

        if ("1".equals(type)){
            List<BaseItemBean> items=new ArrayList<>();
            items.add(new BaseItemBean("PC端设置","",R.mipmap.pc_img_window,1,true));
            items.add(new BaseItemBean("NS端设置","",R.mipmap.pc_img_ns,2,false));
            // The stored index preselects the entry, overriding the true flag given to the first
            // item once a pick has been made.
            keyPopup.setItems(items,modeIndex);
            keyPopup.setBottomText(getString(R.string.pc_popup_bottom_text1));
        }else if ("2".equals(type)){
            List<BaseItemBean> items=new ArrayList<>();
            items.add(new BaseItemBean("默认键位1","",R.mipmap.key_position_img1,1,true));
            items.add(new BaseItemBean("默认键位2","",R.mipmap.key_position_img2,2,false));
            items.add(new BaseItemBean("默认键位3","",R.mipmap.key_position_img3,3,false));
            items.add(new BaseItemBean("默认键位4","",R.mipmap.key_position_img4,4,false));
            keyPopup.setItems(items,keyIndex);
            keyPopup.setBottomText(getString(R.string.pc_popup_bottom_text2));
        }
        // The callback is replaced on every call, so a pick reports only to the chooser that
        // opened the popup.
        keyPopup.setItemCallback(listener);
        // Both choosers anchor the popup to the set-key image, even when opened from the mode
        // selector.
        keyPopup.show(setKeyImage);
    }



    /**
     * Otto handler: a device change rebuilds the header and grid opacity through refreshState.
     */
    @com.squareup.otto.Subscribe
    public void deviceChangeByOtto(DeviceChangeEvent event) {
        refreshState();
    }

    @com.squareup.otto.Subscribe
    public void deviceInfoChangeByOtto(BleINFChangeEvent event) {
        refreshState();
    }

    @com.squareup.otto.Subscribe
    public void refreshDeviceUI(RefreshDeviceViewUIEvent event) {
        refreshState();
    }

    /**
     * Otto handler: refreshes only the battery badge, using the event's level and the same
     * thresholds as at startup.
     */
    @com.squareup.otto.Subscribe
    public void refreshBatteryStats(BatteryEvent event) {
        updateBattery(event.getBattery());
    }

    @Override
	protected int getLayoutRes() {
        return R.layout.activity_pc_handle_setting;
    }

    @Override
    protected boolean getLightStatusBar() {
        return true;
    }
}
