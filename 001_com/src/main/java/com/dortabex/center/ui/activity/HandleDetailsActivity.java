/*
 * Shows the detail page for one game controller: its name, whether it is connected, its battery
 * level, a firmware-update badge and a list of common questions loaded from the server, plus
 * buttons that open connect, test, feedback, log, upgrade and support screens. bindViews reads the
 * battery level, the SecrowsBean and the FirmwareBean from the starting Intent, builds the
 * question list and starts its request, then calls refreshConnectState before refreshBattery.
 * Later Otto events call those two methods again to redraw. The update check compares the server's
 * decimal firmware number with the controller's hex version and picks a route from substrings of
 * lastDevice.
 */
package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.HandleQuesDetailBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BatteryEvent;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.RefreshDeviceViewUIEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.widget.dialog.UpdateConfirmDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ControllerNames;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection state is read from AppState, GattManager, SocketClient and DefaultPrefs on each
 * refresh; the only device ids kept between refreshes are currentDevice and lastDevice.
 */
@SuppressLint("NewApi")
public class HandleDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView titleText;
    private FrameLayout detailsFrame;
    private ImageView handlerImage;
    private TextView connectText;
    private TextView connectButton;
    private TextView batteryText;
    private RelativeLayout activateLayout;
    private SecrowsBean handleInfo;
    private LinearLayout topLinear;
    private LinearLayout bottomLinear;
    private RelativeLayout feedbackLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout testLayout;
    private RelativeLayout logLayout;
    private ImageView updateImage;
    private RelativeLayout upgradeFailedLayout;
    /**
     * Battery level from the Intent's "battery" extra, 0 when absent; BatteryEvent levels go
     * straight to refreshBattery and do not update this field.
     */
    private int battery;
    /**
     * Set by refreshConnectState from the telephony system feature; the phone button checks it
     * before showing the dial dialog.
     */
    private boolean hasPhone;
    private FrameLayout questionFrame;
    private TextView questionText;
    private RecyclerView questionRecycler;
    /**
     * Controller id this page is showing. It starts empty, and refreshConnectState changes it only
     * while it is empty, so the first id it gets stays for the life of the page; refreshBattery
     * calls equals on it, which relies on it not being null.
     */
    private String currentDevice ="";
    /**
     * The connected id, or the id saved under "last_connect_device" when the connected one does
     * not match; the update dialog chooses its route from substrings of this value.
     */
    private String lastDevice;
    private SimpleAdapter<HandleQuesDetailBean> questionAdapter;
    /**
     * Backing list shared with questionAdapter; the request callbacks clear and refill it in place
     * and then notify the adapter.
     */
    private List<HandleQuesDetailBean> questions= new ArrayList<>();
    /**
     * Firmware data from the starting Intent; when it is null the update badge is left unchanged
     * and the update check reports that no update is needed.
     */
    private FirmwareBean firmware;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();

    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Intent extras are read before any view is refreshed, because refreshConnectState,
        // refreshBattery and loadHandleQuestions use handleInfo, firmware and battery.
        battery =getIntent().getIntExtra("battery",0);
        handleInfo = (SecrowsBean) getIntent().getSerializableExtra("secrows");
        firmware= (FirmwareBean) getIntent().getSerializableExtra("firmwareBean");
        // Views fetched with findViewAttachOnclick are the ones onClick handles by id; views
        // fetched with findView are only shown, hidden or filled in.
        titleText = (TextView) findView(R.id.handler_details_title);
        detailsFrame = (FrameLayout) findView(R.id.handler_details_frame);
        handlerImage = (ImageView) findView(R.id.handler_image);
        connectText = (TextView) findView(R.id.handle_connect_text);
        connectButton = (TextView) findViewAttachOnclick(R.id.handle_connect);
        batteryText = (TextView) findViewAttachOnclick(R.id.handle_battery);
        activateLayout = (RelativeLayout) findView(R.id.handle_activate_layout);
        findViewAttachOnclick(R.id.handler_details_back);
        findViewAttachOnclick(R.id.handle_activate);
        topLinear = (LinearLayout) findView(R.id.handle_linear1);
        bottomLinear = (LinearLayout) findView(R.id.handle_linear2);
        upgradeFailedLayout = (RelativeLayout) findView(R.id.handle_upgrade_failed_layout);
        feedbackLayout = (RelativeLayout) findViewAttachOnclick(R.id.handle_feedback_layout);
        updateLayout = (RelativeLayout) findViewAttachOnclick(R.id.handle_update_layout);
        updateImage = (ImageView) findView(R.id.update_img);
        testLayout = (RelativeLayout) findViewAttachOnclick(R.id.handle_test_layout);
        logLayout = (RelativeLayout) findViewAttachOnclick(R.id.handle_log_layout);
        findViewAttachOnclick(R.id.handle_service);
        findViewAttachOnclick(R.id.handle_phone);
        findViewAttachOnclick(R.id.handle_upgrade);
        questionFrame = (FrameLayout) findView(R.id.handle_details_frame);
        questionText = (TextView) findView(R.id.question_text);
        questionRecycler= (RecyclerView) findView(R.id.handler_details_recycler);
        initQuestionList();
        // Order matters: refreshConnectState fills currentDevice, which refreshBattery then
        // compares with AppState.userIdText.
        refreshConnectState();
        refreshBattery(battery);
    }

    /**
     * Redraws the title, connection label, battery label and connect button, controller image,
     * activation row, upgrade-failed row and update badge from global state. It runs from
     * bindViews and from each of the Otto handlers at the end of the class.
     */
    private void refreshConnectState() {
        // Connected branch: a controller id is present and the page has no device yet or is
        // already showing that id. Example: the page shows A and then B connects; currentDevice
        // stays A, so the else branch runs and the page shows not connected.
        if (!TextUtils.isEmpty(AppState.userIdText)&&(TextUtils.isEmpty(currentDevice)||currentDevice.equals(AppState.userIdText))) {
            lastDevice=AppState.userIdText;
            currentDevice =AppState.userIdText;
            String s = ControllerNames.toDisplayName(AppState.userIdText);
            titleText.setText(s);
            connectText.setText("已连接");
            batteryText.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.GONE);
        }else{
            // Not-connected branch: lastDevice falls back to the saved id, and currentDevice takes
            // that id only if it is still empty.
            lastDevice= DefaultPrefs.getInstance().getString("last_connect_device", "");
            if (TextUtils.isEmpty(currentDevice)){
                currentDevice=lastDevice;
            }
            connectText.setText("未连接");
            // With no saved device the title falls back to a generic heading. Otherwise it shows
            // currentDevice's display name, which can differ from the saved lastDevice once
            // currentDevice has been set earlier.
            if (TextUtils.isEmpty(lastDevice)) {
                batteryText.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                titleText.setText("手柄详情");
            }else {
                String s = ControllerNames.toDisplayName(currentDevice);
                titleText.setText(s);
                batteryText.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
            }
        }
        if (null != handleInfo) {
            GlideUtils.loadImageWithResIdOptions(handlerImage, handleInfo.getPic(), R.mipmap.index_banner_default,false);
        }
        // The activation row is shown only while SocketClient reports that it is not connected.
        if (SocketClient.isConnect) {
            activateLayout.setVisibility(View.GONE);
        } else {
            activateLayout.setVisibility(View.VISIBLE);
        }
        hasPhone = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // The upgrade-failed row is changed only for the "E2" identification, from a flag stored
        // in prefs; for any other identification its visibility is left as it was.
        if (null != handleInfo && "E2".equals(handleInfo.getIdentification())) {
            boolean b = DefaultPrefs.getInstance().getBoolean("e2_upgrade_state", false);
            upgradeFailedLayout.setVisibility(b?View.VISIBLE:View.GONE);
        }
        String firmwareVersion = GattManager.getInstance().getFirmwareVersion();
        // The server number is parsed as decimal and the device version as hex. Example:
        // firmwareNum "17" and version "10" (hex 16) give 17 > 16, so the has-update image is set;
        // "16" and "10" give the plain image. With no firmware or no version the badge is not
        // touched.
        if (null!=firmware&&!TextUtils.isEmpty(firmwareVersion)){
            if(Integer.valueOf(firmware.getFirmwareNum())> Integer.valueOf(firmwareVersion,16)){
                updateImage.setBackground(getResources().getDrawable(R.mipmap.c2_dfu_has_update));
            }else        updateImage.setBackground(getResources().getDrawable(R.mipmap.c2_dfu));

        }


    }

    /**
     * Binds the questions list to a SimpleAdapter, makes each row open its answer in
     * WebViewActivity, then starts the request that fills the list; until that returns the list
     * has no rows.
     */
    private void initQuestionList() {
        questionAdapter = new SimpleAdapter<HandleQuesDetailBean>(getApplicationContext(), R.layout.item_question,questions) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, HandleQuesDetailBean data, int position) {
                holder.setText(R.id.item_question_text, data.getTitle());
                // The divider line is hidden only on the last row.
                holder.setVisible(R.id.item_question_line,position!=questions.size()-1);
            }
        };
        questionAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v,int position) {
                Intent intent=new Intent(getApplicationContext(),WebViewActivity.class);
                // The click position indexes questions directly, which works because the adapter
                // is always given this same list.
                intent.putExtra("url",questions.get(position).getSayUrl());
                intent.putExtra("barTitle",questions.get(position).getTitle());
                intent.putExtra("showTitleBar",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Vertical scrolling is turned off on this layout manager, so the RecyclerView does not
        // scroll its own rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext()){
            @Override
            public boolean canScrollVertically() {
                return false;

            }
        };
        questionRecycler.setLayoutManager(layoutManager);
        questionRecycler.setAdapter(questionAdapter);
        loadHandleQuestions();
    }

    /**
     * The E1 family always hides the label. When GATT is connected, the label is hidden for a
     * level of zero or less or when currentDevice is not the connected id, and otherwise shows the
     * level with one of four icons. When GATT is not connected this method changes nothing.
     */
    private void refreshBattery(int battery) {
        if (BluetoothDeviceUtils.isE1Family()){
            batteryText.setVisibility(View.GONE);
            return;
        }
        if (GattManager.getInstance().isConnected()) {
            if (battery <= 0 || !currentDevice.equals(AppState.userIdText)) {

                batteryText.setVisibility(View.GONE);
                return;
            };

            batteryText.setVisibility(View.VISIBLE);
            int width = getResources().getDimensionPixelSize(R.dimen.px100);
            // The icon is width by width/20*9 pixels using integer division; for a 100 px width
            // that is 100/20 = 5, times 9 = 45 px high, with its top bound at 2 px.
            int height = width / 20 * 9;
            Drawable drawable1;
            // Ranges: 1 to 20 use battery_1, 21 to 50 battery_2, 51 to 75 battery_3, and above 75
            // battery_4; levels of zero or less return earlier.
            if (battery <= 20) {
                drawable1 = getResources().getDrawable(R.mipmap.battery_1);
                drawable1.setBounds(0, 2, width, height);
                batteryText.setCompoundDrawables(null, null, drawable1, null);
            }
            if (battery > 20 && battery <= 50) {
                drawable1 = getResources().getDrawable(R.mipmap.battery_2);
                drawable1.setBounds(0, 2, width, height);
                batteryText.setCompoundDrawables(null, null, drawable1, null);
            }
            if (battery > 50 && battery <= 75) {
                drawable1 = getResources().getDrawable(R.mipmap.battery_3);
                drawable1.setBounds(0, 2, width, height);
                batteryText.setCompoundDrawables(null, null, drawable1, null);
            }
            if (battery > 75) {
                drawable1 = getResources().getDrawable(R.mipmap.battery_4);
                drawable1.setBounds(0, 2, width, height);
                batteryText.setCompoundDrawables(null, null, drawable1, null);
            }
            batteryText.setText(battery + "%");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_handler_details;
    }

    @Override
    protected boolean getLightStatusBar() {
        return true;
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
    public void onClick(View v) {
        // Handles every view that bindViews fetched with findViewAttachOnclick, selected by view
        // id.
        switch (v.getId()) {
            case R.id.handle_connect:
                // The connect screen needs the controller's data, so without handleInfo this click
                // does nothing. The bundle copies the controller fields and sets isFinish and
                // firstConnect to false, and the screen opens with request code 0x1004.
                if (null != handleInfo) {
                    Bundle data = new Bundle();
                    data.putString("id", handleInfo.getId());
                    data.putString("name", "betop");
                    data.putBoolean("isFinish", false);
                    data.putString("typeName", handleInfo.getHandleName());
                    data.putString("identification", handleInfo.getIdentification());
                    data.putString("instructions", handleInfo.getStartupInstructions());
                    data.putString("pic", handleInfo.getPic());
                    data.putBoolean("firstConnect", false);
                    LogUtils2.logInfo(getClass().getSimpleName() + "   id=" + handleInfo.getId() + " , typeName=" + handleInfo.getHandleName());

                    FragmentLauncher.openFragment4118ForResult(this, 0x1004, data);
                }
                break;
            case R.id.handler_details_back:
                finish();
                break;
            case R.id.handle_activate:
                ActivateMappingPageActivity.start((Context) this);
                break;
            case R.id.handle_feedback_layout:
                FragmentLauncher.startFragment((Context) this, 4152);
                break;
            case R.id.handle_test_layout:
               openTestPage();
                break;
            case R.id.handle_update_layout:
                checkFirmwareUpdate();
                break;
            case R.id.handle_log_layout:
                FragmentLauncher.startFragment((Context) this,4196);
                break;
            case R.id.handle_upgrade:
                FragmentLauncher.openFragment4208(this,"E2");
                break;
            case R.id.handle_service:
                FragmentLauncher.openQqChat(this);
                break;
            case R.id.handle_phone:
                // Devices without the telephony feature get an error toast instead of the dial
                // dialog.
                if (!hasPhone){
                    ToastUtils.showReplacingToastRes(R.string.handler_phone_error);
                    return;
                }
                final WxBindFailDialog dialog2 = new WxBindFailDialog(this);
                dialog2.setTitle((String) null).setContent(getString(R.string.handler_phone_dialog)).setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.ok:
                                try {
                                    // ACTION_DIAL only puts the number into a dialer. If starting
                                    // it throws, for example because no activity handles the
                                    // intent, the same error toast is shown.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.handler_phone_number)));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtils.showReplacingToastRes(R.string.handler_phone_error);
                                }
                                break;
                        }
                    }
                })
                        .show();
                break;
        }

    }

    private void openTestPage() {
        if (BluetoothDeviceUtils.isSpecialDeviceConnected()){
            FragmentLauncher.openFragment4176(ZApplication.getAppContext());
        }else startActivity(new Intent(getApplicationContext(),CheckHandlerActivity.class));
    }

    /**
     * Shows the update dialog only when three things are present: a connected id in AppState, a
     * FirmwareBean, and a firmware version from GattManager. If any is missing, a toast is shown
     * and the method stops. The two numbers are compared decimal against hex as in
     * refreshConnectState. A non-numeric value makes Integer.valueOf throw NumberFormatException,
     * which this method does not catch.
     */
    private void checkFirmwareUpdate() {
        if (TextUtils.isEmpty(AppState.userIdText)){
         ToastUtils.showReplacingToast("手柄未连接");
            return;
        }
        String firmwareVersion = GattManager.getInstance().getFirmwareVersion();

        if (null==firmware||TextUtils.isEmpty(firmwareVersion)){

            ToastUtils.showReplacingToast("此设备无需更新");
            return;
        }
        int fm=Integer.valueOf(firmware.getFirmwareNum());
        int gattV=  Integer.valueOf(firmwareVersion,16);
        if (fm>gattV){
            UpdateConfirmDialog updateDialog;
            // Inside this branch fm > gattV, so the second argument is always true; the last two
            // arguments are the same two numbers parsed again.
            updateDialog = new UpdateConfirmDialog(this,fm!=gattV,firmware.getUpgradeContent(),Integer.valueOf(firmware.getFirmwareNum()),Integer.valueOf(firmwareVersion,16));
            updateDialog.setListener(new UpdateConfirmDialog.UpdateActionListener() {
                @Override
                public void onClose() {
                    updateDialog.dismiss();
                }

                @Override
                public void onUpdate() {
                    // Routing uses lastDevice, not currentDevice. The first two groups open the
                    // connect page for that device. BD3NH and BD3IN go to FirmwareUpdateActivity
                    // with a type chosen by chip number. BD3IN with chip "02" matches the first
                    // group, so the later BD3IN branch sees only other chips: "01" gives
                    // "oldtwobdn3", anything else gives "bdn3". If nothing matches, nothing
                    // happens and the dialog stays open.
                    if (!TextUtils.isEmpty(lastDevice)){
                        if (lastDevice.contains( "W1")|lastDevice.contains( "K1")|lastDevice.contains( "E1")|lastDevice.contains( "EA")|lastDevice.contains("E2")||lastDevice.contains("BETOP 2585N2S") || lastDevice.contains("G1")||lastDevice.contains("H1")||(lastDevice.contains("BD3IN")&& "02".equals(GattManager.getInstance().getChipNumber())))
                            FragmentLauncher.openHandleConnect(HandleDetailsActivity.this, lastDevice);
                        else if (lastDevice.contains("BTP-T1")||lastDevice.contains("BD3S")||lastDevice.contains("BTP-H2")||lastDevice.contains("BTP-G2")||lastDevice.contains("BTP-G3")||lastDevice.contains("BAT3S"))
                            FragmentLauncher.openHandleConnect(HandleDetailsActivity.this, lastDevice);
                        else if (lastDevice.contains("BD3NH")){
                            // For BD3NH, chip "01" selects "newp1" and any other chip selects
                            // "p1".
                            if ("01".equals(GattManager.getInstance().getChipNumber())){
                                startActivity(createTypedIntent("newp1", FirmwareUpdateActivity.class));
                            }else
                        startActivity(createTypedIntent("p1", FirmwareUpdateActivity.class));
                        }
                        else if (lastDevice.contains("BD3IN")) {
                            if ("01".equals(GattManager.getInstance().getChipNumber())){
                                startActivity(createTypedIntent("oldtwobdn3", FirmwareUpdateActivity.class));
                            }else startActivity(createTypedIntent("bdn3", FirmwareUpdateActivity.class));
                        }
                    }
                }
            });
            updateDialog.show();
        }else ToastUtils.showReplacingToast("此设备无需更新");
    }

    /**
     * Builds the explicit Intent for FirmwareUpdateActivity, carrying the chosen type in the
     * "handlerType" extra.
     */
    private Intent createTypedIntent(String s, Class<FirmwareUpdateActivity> h1Class) {
        Intent intent = new Intent(this, h1Class);
        intent.putExtra("handlerType",s);
        return intent;
    }

    /**
     * 加载手柄常见问题
     */
    private void loadHandleQuestions() {
        // Without handleInfo there is no controller id to query, so no request is made and the
        // question section keeps its layout state.
        if (null==handleInfo)return;
        // Parameters are added in this order: device id, controller id, then the integers 1 and
        // 100.
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(handleInfo.getId())
                .addIntParam(1)
                .addIntParam(100);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
                "handleQuestion",
                paramBuilder);
        // Caching and forced network are both turned on, and the cache key is hashed from the tag
        // and the controller id, so each controller has its own cached list; onSuccess gets
        // fromCache to tell the two sources apart.
        new RequestBuilder()
                .setTag("handleQuestion")
                .setUseCache(true)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("handleQuestion",handleInfo.getId()))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<HandleQuesDetailBean>>() {
                    @Override
                    public void onSuccess(PageItem<HandleQuesDetailBean> data, boolean fromCache) {
                        try {
                            com.mabeijianxi.smallvideorecord2.Log.i("loadHandleQuestion", "" + new Gson().toJson(data));
                            // If the data block is missing, the exception is caught and only
                            // printed. The list is cleared before it is refilled, so a repeated
                            // onSuccess replaces the rows instead of adding to them. The section
                            // is only made visible here and is hidden again in onEmptyData.
                            List<HandleQuesDetailBean> rows = data.getData().getRows();
                            if (null != rows) {
                                questions.clear();
                                questions.addAll(rows);
                                if (questions.size()>0){
                                    questionText.setVisibility(View.VISIBLE);
                                    questionFrame.setVisibility(View.VISIBLE);
                                }
                                questionAdapter.setItems(questions);
                                questionAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(PageItem<HandleQuesDetailBean> data) {
                        com.mabeijianxi.smallvideorecord2.Log.i("loadHandleQuestion" + "", "" + new Gson().toJson(data));
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        // An empty result clears the rows and hides both the heading and the
                        // frame.
                        questions.clear();
                        questionText.setVisibility(View.GONE);
                        questionFrame.setVisibility(View.GONE);

                        questionAdapter.setItems(questions);
                        questionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(String response, int httpCode) {
                        com.mabeijianxi.smallvideorecord2.Log.i("loadHandleQuestion", "" + response);
                        super.onResponse(response, httpCode);
                    }
                }, "loadHandleQuestion");
    }

    /**
     * The four device and inject events below all redraw through refreshConnectState.
     */
    @Subscribe
    public void deviceChangeByOtto(DeviceChangeEvent deviceChangeEvent) {
        refreshConnectState();
    }

    @Subscribe
    public void injectStatusChangeByOtto(InjectStatusEvent injectStatusEvent) {
        refreshConnectState();
    }

    @Subscribe
    public void deviceInfoChangeByOtto(BleINFChangeEvent bleINFChangeEvent) {
        refreshConnectState();
    }
    @Subscribe
    public void refreshDeviceUI(RefreshDeviceViewUIEvent bleINFChangeEvent) {
        refreshConnectState();
    }

    /**
     * The event's own level goes to refreshBattery, which still hides the label unless GATT is
     * connected and currentDevice is the connected id.
     */
    @Subscribe
    public void refreshBatteryStats(BatteryEvent batteryEvent) {
        refreshBattery(batteryEvent.getBattery());
    }
}
