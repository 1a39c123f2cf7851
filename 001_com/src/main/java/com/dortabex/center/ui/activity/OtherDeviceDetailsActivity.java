/*
 * Shows the details screen for a connected "C2" controller: connection state, phone battery
 * temperature, controller temperature, mode, firmware status and a list of help questions. The
 * device comes only from slot 0 of the device manager and is kept only if its name contains "C2".
 * bindViews wires the views and starts the first refreshViews pass. Otto events, a GATT listener
 * and a battery broadcast trigger later passes. refreshViews reads the device state into the views
 * and may start a firmware check, whose result decides how the DFU entry looks and what its click
 * opens. The help questions are fetched once over the network into a shared list that backs a
 * non-scrolling RecyclerView.
 */
package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.c2.BaseGattCallback;
import com.dortabex.center.c2.C2Device;
import com.dortabex.center.c2.C2DeviceManager;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.HandleQuesDetailBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.manager.FirmwareManager2;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.C2ConnStatusChangeEvent;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.RefreshDeviceViewUIEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.C2ModeSettingView;
import com.dortabex.center.ui.widget.dialog.UpdateConfirmDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ControllerNames;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose fields track one controller at a time. c2Device is fetched again by most refresh
 * paths, so it always reflects the latest lookup and not a value held from creation.
 */
@SuppressLint("NewApi")
public class OtherDeviceDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView titleText;
    private FrameLayout detailsFrame;
    private ImageView handlerImage;
    private TextView connectText;
    private TextView connectButton;
    private LinearLayout handleLinear;
    private RelativeLayout upgradeFailedLayout;
    private boolean hasTelephony;
    private FrameLayout questionFrame;
    private TextView questionText;
    private RecyclerView questionRecycler;
    private SimpleAdapter questionAdapter;
    private SecrowsBean handleInfo;
    private List<HandleQuesDetailBean> questions = new ArrayList<>();
    private View temperatureLayout;
    private TextView temperatureText;
    private View c2ModeLayout;
    private View dfuLayout;
    private ImageView dfuImage;
    private TextView dfuTipText;
    private TextView c2Temperature;
    /**
     * Set only when the firmware check reports an update; the DFU click handler shows its dialog
     * only while this is non-null.
     */
    private FirmwareBean firmware;
    private TextView firmwareVersionText;
    /**
     * Set by onPause and cleared by onResume, so device state is re-read only when the screen
     * comes back after being paused.
     */
    private boolean refreshOnResume;
    private C2Device c2Device;
    private String cachedAddress;
    private C2ModeSettingView modeSettingView;
    /**
     * Lets onResume skip re-enabling notifications on the resume that directly follows creation.
     */
    private boolean firstResume = true;
    /**
     * Of these callbacks only onGattReady does any work; it refreshes the controller temperature
     * once the GATT link is ready.
     */
    private BaseGattCallback.GattListener c2Listener = new BaseGattCallback.GattListener() {
        @Override
        public void onConnected(String macAddress, String name) {
        }

        @Override
        public void onGattReady() {
            // 刷新 C2 温度显示
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (c2Device != null) {
                        String temp = c2Device.getC2Temperature() + "℃";
                        c2Temperature.setText(temp);
                    }
                }
            });
        }

        @Override
        public void onDataReceived(byte[] data) {
        }

        @Override
        public void onStatusChanged(int status, int batteryLevel) {
        }

        @Override
        public void onDisconnected(String macAddress, String name) {
        }
    };
    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_other_device_details;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The device is looked up and the listener attached before any view is bound, so a later
        // connection event can reattach the listener without duplicates (see registerC2Listener).
        if (c2Device == null) {
            c2Device = findConnectedC2();
            registerC2Listener();
        }
        // The item passed by the caller under the "secrows" extra. It may be null; the image,
        // upgrade banner, connect button, help page and question list then do nothing.
        handleInfo = (SecrowsBean) getIntent().getSerializableExtra("secrows");
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current value
        // right away and fills the temperature text. It is paired with the unregister call in
        // onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        titleText = (TextView) findView(R.id.handler_details_title);
        detailsFrame = (FrameLayout) findView(R.id.handler_details_frame);
        handlerImage = (ImageView) findView(R.id.handler_image);
        connectText = (TextView) findView(R.id.handle_connect_text);
        connectButton = (TextView) findViewAttachOnclick(R.id.handle_connect);
        findViewAttachOnclick(R.id.handler_details_back);
        handleLinear = (LinearLayout) findView(R.id.handle_linear1);
        upgradeFailedLayout = (RelativeLayout) findView(R.id.handle_upgrade_failed_layout);
        findViewAttachOnclick(R.id.handle_service);
        findViewAttachOnclick(R.id.handle_phone);
        findViewAttachOnclick(R.id.handle_upgrade);
        dfuLayout = findView(R.id.dfu_layout);
        dfuLayout.setOnClickListener(this);
        dfuTipText = (TextView) findView(R.id.dfu_tip_text);
        firmwareVersionText = (TextView) findView(R.id.f_version);
        questionFrame = (FrameLayout) findView(R.id.handle_details_frame);
        questionText = (TextView) findView(R.id.question_text);
        questionRecycler = (RecyclerView) findView(R.id.handler_details_recycler);
        temperatureLayout = findView(R.id.temperature_layout);
        temperatureText = (TextView) findView(R.id.fun_temperature_text);
        c2ModeLayout = findView(R.id.c2_mode_layout);
        c2ModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C2ModeSettingActivity.start(OtherDeviceDetailsActivity.this);
            }
        });
        modeSettingView = (C2ModeSettingView) findView(R.id.c2ModeSettingView);
        // A mode picked while no controller is connected is dropped, because applyMode is only
        // called on a non-null device.
        modeSettingView.setModeSettingListener(new C2ModeSettingView.OnModeChangeListener() {
            @Override
            public void onModeChanged(int index) {
                if (c2Device != null) {
                    c2Device.applyMode(index);
                }
            }
        });
        dfuImage = (ImageView) findView(R.id.dfu_image);
        c2Temperature = (TextView) findView(R.id.c2_temperature);
        findViewAttachOnclick(R.id.help);
        // The question list must be set up before refreshViews so the adapter exists before any
        // network result arrives.
        initQuestionList();
        refreshViews();
    }

    private void registerC2Listener() {
        // The hasListener check keeps the same listener from being added twice when bindViews and
        // refreshC2 both find a device.
        if (c2Device != null && !c2Device.hasListener(c2Listener)) {
            c2Device.addListener(c2Listener);
        }
    }

    @Subscribe
    public void refreshC2(C2ConnStatusChangeEvent event) {
        // Both fields are cleared on every status change. Status 0 refreshes right away with no
        // device. Status 1 looks the device up again 100 ms later on the main looper and then
        // refreshes. Any other status only clears the fields and leaves the views as they are.
        c2Device = null;
        cachedAddress = null;
        if (event.getStatus() == 0) {
            refreshViews();
        }
        if (event.getStatus() == 1) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    c2Device = findConnectedC2();
                    if (c2Device != null) {
                        registerC2Listener();
                    }
                    refreshViews();
                }
            }, 100);

        }
    }

    private void refreshViews() {
        // Order matters here: updateConnectionStatus uses c2Device as it stands, and only
        // afterwards does updateDeviceState fetch it again. The firmware check then runs only if
        // that new lookup found a controller.
        updateConnectionStatus();
        if (handleInfo != null) {
            GlideUtils.loadImageWithResIdOptions(handlerImage, handleInfo.getPic(), R.mipmap.index_banner_default, false);
        }
        hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // The upgrade-failed banner applies only to items identified as "C2". Its visibility
        // follows the stored "c2_upgrade_state" flag, which defaults to false (hidden).
        if (handleInfo != null && "C2".equals(handleInfo.getIdentification())) {
            boolean isFailed = DefaultPrefs.getInstance().getBoolean("c2_upgrade_state", false);
            upgradeFailedLayout.setVisibility(isFailed ? View.VISIBLE : View.GONE);
        }
        updateDeviceState();
        if (c2Device != null) {
            checkFirmwareUpdate();
        }
    }

    private void updateDeviceState() {
        // Connected: mode, temperature and version are filled in, and the DFU, mode entry and mode
        // picker get full opacity and are enabled. Disconnected: the selection is cleared, those
        // controls are dimmed to half opacity and disabled, the version is hidden, and the DFU
        // icon goes back to the plain image.
        c2Device = findConnectedC2();
        if (c2Device != null) {
            modeSettingView.setMode(c2Device.getC2Mode());
            String temp = c2Device.getC2Temperature() + "℃";
            c2Temperature.setText(temp);
            dfuLayout.setAlpha(1.0f);
            dfuLayout.setEnabled(true);
            c2ModeLayout.setAlpha(1.0f);
            c2ModeLayout.setEnabled(true);
            modeSettingView.setIsEnabled(true);
            String ver = "当前版本：" + c2Device.getFirmwareNumber();
            firmwareVersionText.setText(ver);
            firmwareVersionText.setVisibility(View.VISIBLE);
        } else {
            modeSettingView.clearSelection();
            dfuLayout.setAlpha(0.5f);
            dfuLayout.setEnabled(false);
            c2ModeLayout.setAlpha(0.5f);
            c2ModeLayout.setEnabled(false);
            modeSettingView.setIsEnabled(false);
            firmwareVersionText.setVisibility(View.GONE);
            if (dfuImage != null) {
                dfuImage.setBackground(getResources().getDrawable(R.mipmap.c2_dfu));
            }
        }
    }

    private void checkFirmwareUpdate() {
        // The device is fetched again so the check runs against the current controller. The
        // callback sets the DFU icon and text; only onUpdateAvailable stores the firmware that the
        // DFU click needs.
        c2Device = findConnectedC2();
        if (c2Device == null) {
            return;
        }
        FirmwareManager2.checkFirmwareVersion(c2Device, new FirmwareManager2.FirmwareCheckCallback() {
            @Override
            public void onUpdateAvailable(FirmwareBean fb) {
                firmware = fb;
                // The views and device are checked again because the callback runs after the
                // request and the device may have gone away in the meantime.
                if (dfuImage != null && dfuLayout != null && firmwareVersionText != null && c2Device != null) {
                    dfuImage.setBackground(getResources().getDrawable(R.mipmap.c2_dfu_has_update));
                    dfuLayout.setAlpha(1.0f);
                    dfuLayout.setEnabled(true);
                    try {
                        // 设备固件版本为十六进制字符串
                        int deviceVer = Integer.valueOf(c2Device.getFirmwareNumber(), 16);
                        int serverVer = Integer.parseInt(fb.getFirmwareNum());
                        if (serverVer == deviceVer) {
                            dfuTipText.setText("固件修复");
                            dfuImage.setBackground(getResources().getDrawable(R.mipmap.c2_dfu));
                        } else {
                            dfuTipText.setText("固件更新");
                            dfuImage.setBackground(getResources().getDrawable(R.mipmap.c2_dfu_has_update));
                        }
                    } catch (Exception e) {
                    }
                }
            }
            @Override
            public void onLatest() {
                // When the firmware is already the latest, the DFU entry is dimmed and disabled
                // and the version text is hidden, overriding what updateDeviceState set.
                if (dfuImage != null && dfuLayout != null && firmwareVersionText != null) {
                    dfuImage.setBackground(getResources().getDrawable(R.mipmap.c2_dfu));
                    dfuLayout.setAlpha(0.5f);
                    dfuLayout.setEnabled(false);
                    firmwareVersionText.setVisibility(View.GONE);
                }
            }
        });
    }
    // 只返回型号名中含 "C2" 的已连接设备
    private C2Device findConnectedC2() {
        // Only slot 0 is checked. The device is returned only if its name contains "C2": a device
        // named "X-C2-01" is returned, while one with a null or non-matching name gives null.
        C2Device device = C2DeviceManager.getInstance().findDevice(0);
        if (device != null) {
            String modelName = device.getDeviceName();
            if (modelName != null && modelName.contains("C2")) {
                return device;
            }
        }

        return null;
    }

    private void updateConnectionStatus() {
        // Outside production the connected text also shows the raw device name, which helps tell
        // units apart.
        if (c2Device != null) {
            String typeName = ControllerNames.toDisplayName("C2");
            titleText.setText(typeName);
            if (AppUrls.isProduction()) {
                connectText.setText("已连接");
            } else {
                connectText.setText("已连接 : " + c2Device.getDeviceName());
            }
            connectButton.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
        } else {
            // Disconnected: the temperature row is hidden and the connect button is shown with the
            // generic title.
            connectText.setText("未连接");
            temperatureLayout.setVisibility(View.GONE);
            if (c2Device == null) {
                connectButton.setVisibility(View.VISIBLE);
                titleText.setText("手柄详情");
            } else {
                String typeName = ControllerNames.toDisplayName("C2");
                titleText.setText(typeName);
                connectButton.setVisibility(View.VISIBLE);
            }
        }
    }


    private void initQuestionList() {
        // The adapter is given the same questions list that loadHandleQuestions fills, so clearing
        // and refilling that list and then notifying updates the rows.
        questionAdapter = new SimpleAdapter<HandleQuesDetailBean>(getApplicationContext(),R.layout.item_question,questions){
            @Override
            protected void bindViewHolder(CommonViewHolder holder, HandleQuesDetailBean entity, int position) {
                holder.setText(R.id.item_question_text,entity.getTitle());
                // The separator line is hidden only on the last row. With 3 questions, positions 0
                // and 1 show it and position 2 does not.
                holder.setVisible(R.id.item_question_line,position!=questions.size()-1);
            }
        };
        questionAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
                // The clicked position indexes the shared questions list, so the question opened
                // in the web page is the one shown in that row.
                intent.putExtra("url",questions.get(position).getSayUrl());
                intent.putExtra("barTitle",questions.get(position).getTitle());
                intent.putExtra("showTitleBar",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Vertical scrolling is turned off for this list, so the RecyclerView never scrolls its
        // rows itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        questionRecycler.setLayoutManager(layoutManager);
        questionRecycler.setAdapter(questionAdapter);
        loadHandleQuestions();
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshOnResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifications are re-enabled only on resumes after the first one, and only while a
        // controller is held.
        if (!firstResume) {
            if (c2Device != null) {
                c2Device.enableNotifyCharacteristic();
            }
        }
        firstResume = false;
        if (refreshOnResume) {
            updateDeviceState();
        }
        refreshOnResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in bindViews. The GATT listener is removed only if a device
        // is still held at this point.
        unregisterReceiver(broadcastReceiver);
        if (c2Device != null) {
            c2Device.removeListener(c2Listener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.handler_details_back:
                finish();
                break;
            case R.id.handle_connect:
                // Opens the connect flow with the item's id, name, identification, instructions
                // and picture, but only when an item was passed in.
                if (handleInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", handleInfo.getId());
                    bundle.putString("name", "padvendor");
                    bundle.putBoolean("isFinish", false);
                    bundle.putString("typeName", handleInfo.getHandleName());
                    bundle.putString("identification", handleInfo.getIdentification());
                    bundle.putString("instructions", handleInfo.getStartupInstructions());
                    bundle.putString("pic",handleInfo.getPic());
                    bundle.putBoolean("firstConnect",false);
                    LogUtils2.logInfo(this.getClass().getSimpleName()+"   id="+handleInfo.getId()+" , typeName="+handleInfo.getHandleName());
                    FragmentLauncher.startFragment(this, 4118, bundle);
                }
                break;
            case R.id.handle_service:
                FragmentLauncher.openQqChat(this);
                break;
            case R.id.handle_phone:
                // Devices without telephony get an error toast right away. Otherwise the dial
                // intent is started only when the dialog's ok button is pressed, and a failure to
                // start it, for example no dialer app, shows the same toast.
                if (hasTelephony) {
                    new WxBindFailDialog(this).setTitle((String) null).setContent(getString(R.string.handler_phone_dialog))
                            .setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.ok) {
                                        try {
                                            Intent uriIntent = new Intent(Intent.ACTION_DIAL,
                                                    Uri.parse("tel:" + getString(R.string.handler_phone_number)));
                                            startActivity(uriIntent);
                                        } catch (Exception e) {
                                            ToastUtils.showReplacingToastRes(R.string.handler_phone_error);
                                        }
                                    }
                                }
                            }).show();

                } else {
                    ToastUtils.showReplacingToastRes(R.string.handler_phone_error);
                }
                break;
            case R.id.handle_upgrade:
                FragmentLauncher.openFragment4228(this, "C2");
                break;
            case R.id.dfu_layout:
                // The dialog needs both the stored firmware and a connected controller. Its
                // boolean argument is true when the server and device versions differ, using the
                // same hex versus decimal parsing as the firmware check. A parse failure means no
                // dialog is shown.
                if (firmware != null && c2Device != null) {
                    try {
                        int deviceVersion = Integer.valueOf(c2Device.getFirmwareNumber(), 16);
                        int serverVersion = Integer.parseInt(firmware.getFirmwareNum());
                        final UpdateConfirmDialog dialog = new UpdateConfirmDialog(this, (serverVersion != deviceVersion), firmware.getUpgradeContent(), serverVersion, deviceVersion);
                        dialog.setListener(new UpdateConfirmDialog.UpdateActionListener() {
                            @Override
                            public void onClose() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onUpdate() {
                                FragmentLauncher.openDeviceConnect((Context) OtherDeviceDetailsActivity.this, 0);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {

                    }
                }
                break;
            case R.id.help:
                openHandleHelp();
                break;
        }
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so it is divided by 10 and
                // truncated: 312 becomes 31.2 and is shown as 31℃. A missing extra gives 0℃.
                int currentTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                double temp = (currentTemp / 10.0);
                int tempInt = (int) temp;
                temperatureText.setText(tempInt + "℃");
            }

        }
    };

    private void loadHandleQuestions() {
        // Without an item there is no id to query, so the question area keeps its layout default.
        if (handleInfo == null) {
            return;
        }

        ParamBuilder paramBuilder =
                new ParamBuilder()
                        .addDeviceId()
                        .addParam(handleInfo.getId())
                        .addIntParam(1)
                        .addIntParam(100);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleQuestion", paramBuilder);
        // The cache key is built from the request name and the item id, so each controller type
        // has its own cached list.
        new RequestBuilder()
                .setTag("handleQuestion")
                .setUseCache(true)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("handleQuestion", handleInfo.getId()))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<HandleQuesDetailBean>>() {

                    @Override
                    public void onSuccess(PageItem<HandleQuesDetailBean> result, boolean fromCache) {
                        try {
                            com.mabeijianxi.smallvideorecord2.Log.i("loadHandleQuestion", "" + new Gson().toJson(result));
                            List<HandleQuesDetailBean> rows = result.getData().getRows();
                            // A non-null rows list replaces the shared list's contents. The header
                            // and frame are made visible only when there is at least one row. Any
                            // exception, such as a null data wrapper, is caught and printed, and
                            // the list stays as it was.
                            if (rows != null) {
                                questions.clear();
                                questions.addAll(rows);
                                if (questions.size() > 0) {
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
                    public void onFailed(PageItem<HandleQuesDetailBean> result) {
                        com.mabeijianxi.smallvideorecord2.Log.i("loadHandleQuestion", "" + new Gson().toJson(result));
                    }

                    @Override
                    public void onErrorCode(int statusCode) {
                        super.onErrorCode(statusCode);
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        // Empty data clears the list and hides both the header and the frame, so
                        // stale questions from an earlier result are not left on screen.
                        questions.clear();
                        questionText.setVisibility(View.GONE);
                        questionFrame.setVisibility(View.GONE);
                        questionAdapter.setItems(questions);
                        questionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);

                    }
                }, "loadHandleQuestion");
    }

    @Subscribe
    public void deviceChangeByOtto(DeviceChangeEvent event) {
        // Each of these bus events rebuilds the whole screen through refreshViews, which also
        // looks up the device again and may start a new firmware check.
        refreshViews();
    }

    @Subscribe
    public void injectStatusChangeByOtto(InjectStatusEvent event) {
        refreshViews();
    }

    @Subscribe
    public void deviceInfoChangeByOtto(BleINFChangeEvent event) {
        refreshViews();
    }

    @Subscribe
    public void refreshDeviceUI(RefreshDeviceViewUIEvent event) {
        refreshViews();
    }

    /**
     * 手柄帮助页面
     */
    private void openHandleHelp() {
        // Opens the help page for this item's identification and name. Nothing happens when no
        // item was passed in.
        if (handleInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", 1);
            bundle.putString("identification", handleInfo.getIdentification());
            bundle.putString("devName",handleInfo.getHandleName());
            bundle.putInt("chatId", 2);
            FragmentLauncher.startFragment((Context) this, 4102, bundle);
        }
    }
}
