/*
 * Shows the status panel for the current device, driven by the device name held in
 * AppConfig.userIdText. refreshDeviceView copies that name and switches between the no-device and
 * connected layouts. It then fills in the name, the firmware version and the device type, and
 * loadFirmwareInfo and updateFirmwareView compare server firmware data with the version
 * GattManager reports to offer an update or a repair. Otto events drive redraws only while the
 * view is attached: device, info and UI-refresh events re-run refreshDeviceView, inject status
 * events re-run updateMappingView, and battery events redraw the battery icon. Clicks open
 * connection checks, handler checks, firmware pages, help, device-type settings or mapping checks,
 * and the close icon fades the view out before calling the CloseListener.
 */
package com.dortabex.center.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FirNumChangeEvent2;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.manager.ConnectionManager;
import com.dortabex.center.business.manager.MappingInjector;
import com.dortabex.center.business.network.NetworkUtils;
import com.dortabex.center.business.network.api.ApiClient;
import com.dortabex.center.business.network.http.core.ResponseCallback;
import com.dortabex.center.business.network.http.core.request.HttpRequest;
import com.dortabex.center.business.network.http.core.request.RequestBuilder;
import com.dortabex.center.business.otto.BatteryEvent;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.RefreshDeviceViewUIEvent;
import com.dortabex.center.ui.activity.CheckConnectActivity;
import com.dortabex.center.ui.activity.CheckHandlerActivity;
import com.dortabex.center.ui.activity.FirmwareUpdateActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.fragment.ActivationNavigator;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.DeviceTypeUtils;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.ImageLoader;
import com.dortabex.center.utils.KeyboardUtil;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.TextUtilsKeys;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.UsbDebugUtils;

import java.util.List;

/**
 * One onClick method serves every clickable child and tells them apart by view id in a single
 * switch.
 */
public class DeviceView2 extends RelativeLayout implements View.OnClickListener {

    /**
     * Called by dismiss with a null view once the close fade has ended; if it was never set,
     * closing only fades the view.
     */
    private CloseListener closeListener;
    /**
     * Copy of AppConfig.userIdText taken by refreshDeviceView. loadFirmwareInfo and the DFU click
     * read this copy, not AppConfig.
     */
    private String currentDeviceName;
    /*** 未连接状态 */
    private View noDeviceLayout;
    /*** 已连接状态 */
    private View connectedLayout;
    /**
     * Shown only for names without either marker tested in refreshDeviceView, and only when
     * DeviceTypeUtils returns an index other than -1.
     */
    private View deviceTypeLayout;
    private TextView deviceTypeText;
    private View disconnectedLayout;
    /**
     * updateLayout and repairLayout are never both left visible by updateFirmwareView: it shows
     * one of them or hides both.
     */
    private View updateLayout;
    private View repairLayout;
    private View mappingLayout;
    /**
     * Visible only while the socket is connected and injection is not enabled; the other two
     * mapping states hide it.
     */
    private View activatedLayout;
    private TextView deviceNameText;
    private TextView batteryText;
    private TextView firmwareVersionText;
    private ImageView deviceImage;
    /**
     * dfuVersionText and dfuNewVersionText always receive the same version string in
     * updateFirmwareView.
     */
    private TextView dfuVersionText;
    private TextView updateButtonText;
    private TextView repairButtonText;
    private TextView dfuNewVersionText;
    private View backgroundView;
    private View mappingButtonsLayout;
    private TextView mappingVersionText;
    private TextView mappingUpdateButton;
    private TextView virtualUpdateButton;
    /**
     * Its checked state, read at the moment updateMappingView runs, picks which of the two hint
     * texts is shown.
     */
    private SwitchButton virtualMappingSwitch;
    private TextView virtualVersionText;
    private TextView mappingHintText;

    /**
     * Runs on every size change, for example when a window resize shrinks the view. It lets
     * KeyboardUtil reposition backgroundView relative to this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        KeyboardUtil.adjustLayout(getContext(),backgroundView,DeviceView2.this);
    }

    // 获取手柄数据
    private void getHandleInfoFromNet() {
        if (AppConfig.handleInfoList != null) {
            return;
        }
        // The base and default parameters are signed under the same "handlelist" name that builds
        // the URL, so the two names must stay in step.
        RequestBuilder requestBuilder = new RequestBuilder().withBaseParams().withDefaults();
        String paramsStr = ApiClient.signParams(AppContext.getContext(), "handlelist", requestBuilder);
        new HttpRequest().setUrl(ApiClient.getUrl("handlelist", ""))
                .setNeedCache(true)//是否需要缓存
                .setForceRefresh(true)//是否强制刷新
                .setCacheKey(ApiClient.getUrl("handlelist", ""))
                .setCacheTime(10 * 60 * 1000)
                .setParams(paramsStr)
                .build()
                .enqueue(new ResponseCallback<PageItem<HandleInfo>>() {

            @Override
            public void onSuccess(final PageItem<HandleInfo> item, boolean isCache) {
                // Stored globally because updateDeviceImage and openConnectCheck read it from
                // AppConfig, and later calls to this method stop at the null check.
                AppConfig.handleInfoList = item.getData().getRows();
                updateDeviceImage();
            }

            @Override
            public void onError(final PageItem<HandleInfo> item) {
                ToastUtils.showToast(item.getMsg());
            }
        }, "handlelist");
    }

    /**
     * Picks the device image by checking whether each child's identification is a substring of the
     * device name. Entry 0 of the handle list is searched first, then entry 3. For example, the
     * name "AB-X1" and a child identification "X1" in entry 0 load that child's picture and
     * return. When nothing matches, the other_device image is shown; an empty name or a missing
     * list clears the image.
     */
    private void updateDeviceImage() {
        String name = AppConfig.userIdText;
        Log.d("DeviceView2###", name);
        boolean isFind = false;
        if (!TextUtils.isEmpty(name) && AppConfig.handleInfoList != null) {
            // A hit in entry 0 returns at once, so entry 3 is only read when entry 0 is null or
            // has no match.
            HandleInfo dataItem = AppConfig.handleInfoList.get(0);
            if (dataItem != null) {
                List<SecrowsBean> dataChildren = dataItem.getChildrenList();
                for (SecrowsBean secrowsBean : dataChildren) {
                    String identification = secrowsBean.getIdentification();
                    if (!TextUtils.isEmpty(identification) &&
                            name.contains(identification)) {
                        ImageLoader.loadImage(deviceImage, secrowsBean.getPic(), 20);
                        return;
                    }
                }
            }
            // Reading entry 3 needs a list of at least four entries; get throws
            // IndexOutOfBoundsException on a shorter one.
            HandleInfo item1 = AppConfig.handleInfoList.get(3);
            if (item1 != null) {
                List<SecrowsBean> children = item1.getChildrenList();
                for (SecrowsBean secrowsBean : children) {
                    String identification = secrowsBean.getIdentification();
                    if (!TextUtils.isEmpty(identification) &&
                            name.contains(identification)) {
                        ImageLoader.loadImage(deviceImage, secrowsBean.getPic(), 20);
                        isFind = true;
                        break;
                    }
                }
            }
            // Reached after a failed search of entry 3, and also when entry 3 itself is null.
            if (!isFind) {
                deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.other_device));
            }
        } else {
            deviceImage.setImageDrawable(null);
        }
    }

    /**
     * Redraws the whole panel from AppConfig.userIdText. An empty or null name gives the
     * disconnected layouts. A name with neither marker shows only the name, the mapping area and
     * the optional device type. A name with a marker shows the firmware version and battery,
     * refreshes Bluetooth info and loads firmware data. The image update at the end runs in every
     * case.
     */
    private void refreshDeviceView() {
        currentDeviceName = AppConfig.userIdText;
        if (TextUtils.isEmpty(currentDeviceName)) {
            connectedLayout.setVisibility(GONE);
            disconnectedLayout.setVisibility(VISIBLE);
            noDeviceLayout.setVisibility(VISIBLE);
        } else {
            connectedLayout.setVisibility(VISIBLE);
            disconnectedLayout.setVisibility(GONE);
            noDeviceLayout.setVisibility(GONE);
            deviceTypeLayout.setVisibility(GONE);
            // Names with neither marker get the mapping area, while the update, repair, battery
            // and firmware views are hidden and the raw name is shown.
            if (!currentDeviceName.contains("BTP") && !currentDeviceName.contains("BETOP")) {
                mappingLayout.setVisibility(VISIBLE);
                mappingButtonsLayout.setVisibility(VISIBLE);
                updateLayout.setVisibility(GONE);
                repairLayout.setVisibility(GONE);
                batteryText.setVisibility(GONE);
                firmwareVersionText.setVisibility(GONE);
                deviceNameText.setText(currentDeviceName);
                // 设备类型
                int deviceTypeIndex = DeviceTypeUtils.getDeviceTypeIndex(AppConfig.userIdText);
                if (deviceTypeIndex != -1) {
                    deviceTypeLayout.setVisibility(VISIBLE);
                    // A selectedLevel of 3 picks the single-sided label; every other value picks
                    // the regular label.
                    deviceTypeText.setText(AppConfig.selectedLevel == 3?"单边手柄":"常规手柄");
                } else {
                    deviceTypeLayout.setVisibility(GONE);
                }
            } else {
                updateLayout.setVisibility(VISIBLE);
                mappingButtonsLayout.setVisibility(VISIBLE);

                String deviceNameStr = TextUtilsKeys.getDisplayName(currentDeviceName);
                deviceNameText.setText(deviceNameStr);
               // For this model the battery is always hidden. The mapping layout is hidden outside
               // USB debug mode, and in debug mode it keeps whatever visibility it already had.
               if (currentDeviceName.contains("E1")) {
                   batteryText.setVisibility(GONE);
                   if (!UsbDebugUtils.isDebugMode()) {
                       mappingLayout.setVisibility(GONE);
                   }

                } else {
                    batteryText.setVisibility(VISIBLE);
                   mappingLayout.setVisibility(VISIBLE);
                }
                // Shown by default, then hidden again just below for the other model; that check
                // runs second, so its settings win when a name contains both markers.
                firmwareVersionText.setVisibility(VISIBLE);
                if (currentDeviceName.contains("T6")) {
                    batteryText.setVisibility(GONE);
                   firmwareVersionText.setVisibility(GONE);
                   mappingLayout.setVisibility(VISIBLE);

                }

                // The version text is the decimal value of the major and minor hex strings. For
                // example, major "0A" and minor "03" give "10.3", and an empty minor gives "10.0".
                // Both strings must be valid hex, since Integer.parseInt throws
                // NumberFormatException otherwise.
                String firmwareMajor = GattManager.firmwareMajorHex;
                String firmwareMinor = GattManager.firmwareMinorHex;
                if (TextUtils.isEmpty(firmwareMajor)) {
                    // With no major version known, one model name, matched while excluding its S
                    // variant, shows "1.0", and every other name shows the unknown text.
                    if (currentDeviceName.contains("2585N2") && !currentDeviceName.contains("2585N2S")) {
                        firmwareVersionText.setText(getResources().getString(R.string.cur_firmware_version, "1.0"));
                    } else {
                        firmwareVersionText.setText(getResources().getString(R.string.cur_firmware_version, "未知"));
                    }
                } else {
                    if (TextUtils.isEmpty(firmwareMinor)) {
                        firmwareVersionText.setText(getResources().getString(R.string.cur_firmware_version,
                                Integer.parseInt(firmwareMajor, 16) + ".0"));
                    } else {
                        firmwareVersionText.setText(getResources().getString(R.string.cur_firmware_version,
                                Integer.parseInt(firmwareMajor, 16) + "." +
                                        Integer.parseInt(firmwareMinor, 16)));
                    }
                }
                // Asks GattManager to refresh the device info, then loads the server firmware data
                // for the name copied above.
                GattManager.getInstance().refreshDeviceInfo();//刷新蓝牙信息
                loadFirmwareInfo();
            }
        }
        // With an empty name this clears the image, because updateDeviceImage reads the same
        // AppConfig name.
        updateDeviceImage();
    }

    /**
     * Needs currentDeviceName, which only refreshDeviceView sets; when it is empty, nothing
     * happens. It maps the name to a firmware number and at once draws whatever bean
     * ConnectionManager already holds, then asks for a load. A successful load redraws with the
     * new bean. A failed load redraws with the held bean again and posts FirNumChangeEvent2.
     */
    public void loadFirmwareInfo() {
        if (!TextUtils.isEmpty(currentDeviceName)) {
            String firmwareNum = ConnectionManager.getInstance().getFirmwareNum(currentDeviceName);
            if (!TextUtils.isEmpty(firmwareNum)) {
                FirmwareBean firmwareBean = ConnectionManager.getFirmwareBean(firmwareNum);
                // Drawn before the request, so the panel reflects the held data while loading; a
                // null bean hides both firmware layouts.
                updateFirmwareView(firmwareBean);
                ConnectionManager.loadFirmware(firmwareNum, false, new ConnectionManager.FirmwareCallback() {
                    @Override
                    public void onFirmwareLoaded(FirmwareBean firmwareBean) {
                        updateFirmwareView(firmwareBean);
                    }

                    @Override
                    public void onFirmwareFailed() {
                        FirmwareBean firmwareBean = ConnectionManager.getFirmwareBean(firmwareNum);
                        updateFirmwareView(firmwareBean);
                        BusProvider.post(new FirNumChangeEvent2());
                    }
                });
            } else {
                // No firmware number is known for this name, so passing null hides both the update
                // and the repair layout.
                updateFirmwareView(null);
            }
        }
    }

    /**
     * A wireless device outside USB debug mode leaves every mapping view unchanged. Otherwise the
     * mapping layout is forced visible and one of three states is drawn. A connected socket with
     * injection enabled gives the update state. A connected socket without injection gives the
     * activated state. A disconnected socket gives the initial mapping state.
     */
    private void updateMappingView() {
        if (DeviceUtils.isWirelessDevice() && !UsbDebugUtils.isDebugMode()) {
        } else {
            if (mappingLayout.getVisibility() != VISIBLE) {
                mappingLayout.setVisibility(VISIBLE);
            }

            if (SocketClient.isConnect) {
                // Connected with injection enabled: both buttons offer an update, the version
                // comes from SocketClient.injectVersionName, and the hint says re-activating
                // completes the upgrade.
                if (MappingInjector.getInstance().isInjectEnabled()) {
                    mappingUpdateButton.setBackgroundResource(R.drawable.bg_solid_f2f2f2_r20);
                    mappingUpdateButton.setTextColor(getResources().getColorStateList(R.color.color_038AFD));
                    mappingUpdateButton.setText(ResourceUtils.getString(R.string.update));
                    mappingVersionText.setText(getResources().getString(R.string.mapping_update_text, " V" + SocketClient.injectVersionName));
                    mappingUpdateButton.setEnabled(true);
                    mappingUpdateButton.setVisibility(VISIBLE);
                    activatedLayout.setVisibility(GONE);

                    virtualUpdateButton.setBackgroundResource(R.drawable.bg_solid_f2f2f2_r20);
                    virtualUpdateButton.setTextColor(getResources().getColorStateList(R.color.color_038AFD));
                    virtualUpdateButton.setText(ResourceUtils.getString(R.string.update));
                    virtualUpdateButton.setEnabled(true);
                    virtualUpdateButton.setVisibility(VISIBLE);
                    virtualMappingSwitch.setVisibility(GONE);
                    virtualVersionText.setText(getResources().getString(R.string.mapping_update_text, " V" + SocketClient.injectVersionName));
                    mappingHintText.setText("重新激活即可完成升级");

                } else {
                    // Connected without injection: both buttons are disabled and hidden, and the
                    // activated layout and the virtual switch appear in their place.
                    mappingUpdateButton.setTextColor(getResources().getColorStateList(R.color.color_bf834e));
                    mappingUpdateButton.setText(ResourceUtils.getString(R.string.actived));
                    mappingVersionText.setText(getResources().getString(R.string.mapping_high_level) + " V" + SocketClient.injectVersionName);
                    mappingUpdateButton.setBackground(null);
                    mappingUpdateButton.setEnabled(false);
                    mappingUpdateButton.setVisibility(GONE);
                    activatedLayout.setVisibility(VISIBLE);

                    virtualUpdateButton.setTextColor(getResources().getColorStateList(R.color.color_bf834e));
                    virtualUpdateButton.setText(ResourceUtils.getString(R.string.actived));
                    virtualUpdateButton.setBackground(null);
                    virtualUpdateButton.setEnabled(false);
                    virtualUpdateButton.setVisibility(GONE);
                    virtualMappingSwitch.setVisibility(VISIBLE);
                    virtualVersionText.setText(getResources().getString(R.string.virtual_button));
                    if (virtualMappingSwitch.isChecked()) {
                        mappingHintText.setText("不需要使用映射时可点击关闭此项");
                    } else {
                        mappingHintText.setText("需要使用映射时可点击开启此项");
                    }
                }
            } else {
                // Not connected: both buttons are enabled with the mapping label, and the hint
                // says mapping and macros work without an external device.
                mappingUpdateButton.setBackgroundResource(R.drawable.bg_solid_f2f2f2_r20);
                mappingUpdateButton.setTextColor(getResources().getColorStateList(R.color.color_038AFD));
                mappingUpdateButton.setText(ResourceUtils.getString(R.string.mapping));
                mappingVersionText.setText(R.string.mapping_high_level);
                mappingUpdateButton.setEnabled(true);
                mappingUpdateButton.setVisibility(VISIBLE);
                activatedLayout.setVisibility(GONE);

                virtualUpdateButton.setBackgroundResource(R.drawable.bg_solid_f2f2f2_r20);
                virtualUpdateButton.setTextColor(getResources().getColorStateList(R.color.color_038AFD));
                virtualUpdateButton.setText(ResourceUtils.getString(R.string.mapping));
                virtualUpdateButton.setEnabled(true);
                virtualUpdateButton.setVisibility(VISIBLE);
                virtualMappingSwitch.setVisibility(GONE);
                virtualVersionText.setText(getResources().getString(R.string.virtual_button));
                mappingHintText.setText("无需连接外设也能使用映射和宏");
            }
        }

    }

    /**
     * Compares the device version, a hex string from GattManager, with the server firmware number,
     * which is decimal. Equal values show repair, a lower or unknown device version shows update,
     * and a higher one hides both. For example, with the device version "0B" (11), a firmware
     * number of 11 gives repair, 12 gives update and 10 hides both.
     */
    private void updateFirmwareView(FirmwareBean firmwareBean) {
        String value = GattManager.getInstance().getFirmwareVersion();//hex值
        if (firmwareBean == null) {
            updateLayout.setVisibility(GONE);
            repairLayout.setVisibility(GONE);
            return;
        }
        // Integer.valueOf parses the server number as decimal and throws NumberFormatException on
        // text that is not a number.
        int firmwareNum = Integer.valueOf(firmwareBean.getFirmwareNum());
        String usbFirmwareNum = firmwareBean.getUsbFirmwareNum();
        // Without a USB firmware number in the bean, the device minor hex is used, converted to
        // decimal ("0C" becomes "12"); an empty minor leaves it empty.
        if (TextUtils.isEmpty(usbFirmwareNum)) {
            String minorHex = GattManager.firmwareMinorHex;
            usbFirmwareNum = TextUtils.isEmpty(minorHex) ? minorHex : String.valueOf(Integer.parseInt(minorHex, 16));
        }
        // An empty device version skips this comparison and falls to the update branch.
        if (!TextUtils.isEmpty(value) && Integer.valueOf(value, 16) >= firmwareNum) {
            if (Integer.valueOf(value, 16) == firmwareNum) {
                // ViewGroup.setSelected also passes the selected state on to the children, so
                // selector-based children can change style between repair and update.
                setSelected(true);//修复
                updateButtonText.setText(ResourceUtils.getString(R.string.repair));
                repairButtonText.setText(ResourceUtils.getString(R.string.repair));
                repairLayout.setVisibility(VISIBLE);
                updateLayout.setVisibility(GONE);
            } else {
                updateLayout.setVisibility(GONE);
                repairLayout.setVisibility(GONE);
                // Returns before the version texts below are set, so they keep what an earlier
                // call wrote.
                return;
            }
        } else {
            setSelected(false);//升级
            updateButtonText.setText(ResourceUtils.getString(R.string.update));
            repairButtonText.setText(ResourceUtils.getString(R.string.update));
            updateLayout.setVisibility(VISIBLE);
            repairLayout.setVisibility(GONE);
        }
        // Shows firmwareNum and the USB number joined by a dot. For example, 12 and "03" give
        // "12.3", because Integer.valueOf drops the leading zero, and an empty USB number gives
        // "12.0".
        dfuNewVersionText.setText(getResources().getString(R.string.dfu_new_version, TextUtils.isEmpty(usbFirmwareNum) ? firmwareNum+".0" : firmwareNum +"." + Integer.valueOf(usbFirmwareNum)));
        dfuVersionText.setText(getResources().getString(R.string.dfu_new_version, TextUtils.isEmpty(usbFirmwareNum) ? firmwareNum+".0" : firmwareNum +"." + Integer.valueOf(usbFirmwareNum)));
    }

    /**
     * Wireless devices always hide the battery. Otherwise nothing changes unless GattManager
     * reports the battery as available. Then a level of 0 or less hides it, and higher levels pick
     * an icon in bands: 1–20, 21–50, 51–75 and above 75. For example, 60 selects battery_3. The
     * text itself is not set here.
     */
    private void updateBatteryIcon(int battery) {
        if (DeviceUtils.isWirelessDevice()) {
            batteryText.setVisibility(GONE);
        } else {
            if(GattManager.getInstance().isBatteryAvailable()){
                if (battery <= 0) {
                    batteryText.setVisibility(GONE);
                } else {
                    batteryText.setVisibility(VISIBLE);
                    if (battery <= 20) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.battery_1);
                        // setCompoundDrawables draws nothing without explicit bounds. Starting the
                        // top at 2 while keeping the bottom at the intrinsic height makes the
                        // drawn icon 2 pixels shorter than its intrinsic size.
                        drawable.setBounds(0, 2, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        batteryText.setCompoundDrawables(null, null, drawable, null);
                    }
                    if (battery > 20 && battery <= 50) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.battery_2);
                        drawable.setBounds(0, 2, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        batteryText.setCompoundDrawables(null, null, drawable, null);
                    }
                    if (battery > 50 && battery <= 75) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.battery_3);
                        drawable.setBounds(0, 2, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        batteryText.setCompoundDrawables(null, null, drawable, null);
                    }
                    if (battery > 75) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.battery_4);
                        drawable.setBounds(0, 2, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        batteryText.setCompoundDrawables(null, null, drawable, null);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_icon:
                // Fades alpha from 1 to 0 over 200 ms. dismiss runs only from onAnimationEnd, and
                // a cancelled fade does not close the view.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
                alpha.setDuration(200);
                alpha.start();
                alpha.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                break;
            case R.id.btn_connect:
                openConnectCheck();
                break;
            case R.id.btn_check:
                openHandlerCheck();
                break;
            case R.id.btn_dfu:
            case R.id.btn_dfu1:
                // Both DFU buttons share this branch, and a name matching no case does nothing.
                // The first test sends its model list to the shared DFU page. Two families go
                // instead to FirmwareUpdateActivity, with an extra chosen by whether GattManager's
                // handler type is "01". One family also appears in the first test when the handler
                // type is "02", so only its other handler types reach the last branch; the order
                // of the tests matters.
                if (!TextUtils.isEmpty(currentDeviceName)) {
                    if (currentDeviceName.contains("W1") || currentDeviceName.contains("K1")
                            || currentDeviceName.contains("E1") || currentDeviceName.contains("BETOP 2585N2S")
                            || currentDeviceName.contains("G1") || currentDeviceName.contains("H1") ||
                            (currentDeviceName.contains("BD3IN") && "02".equals(GattManager.getInstance().getHandlerType())) ||
                            currentDeviceName.contains("BTP-T1") || currentDeviceName.contains("BD3S") ||
                            currentDeviceName.contains("BTP-H2") || currentDeviceName.contains("BTP-G2") ||
                            currentDeviceName.contains("BAT3S")) {
                        ActivationNavigator.openDfuPage(getContext(), currentDeviceName);
                    } else if (currentDeviceName.contains("BD3NH")) {
                        if ("01".equals(GattManager.getInstance().getHandlerType())) {
                            getContext().startActivity(createHandlerIntent("newp1", FirmwareUpdateActivity.class));
                        } else {
                            getContext().startActivity(createHandlerIntent("p1", FirmwareUpdateActivity.class));
                        }

                    } else if (currentDeviceName.contains("BD3IN")) {
                        if ("01".equals(GattManager.getInstance().getHandlerType())) {
                            getContext().startActivity(createHandlerIntent("oldtwobdn3", FirmwareUpdateActivity.class));
                        } else {
                            getContext().startActivity(createHandlerIntent("bdn3", FirmwareUpdateActivity.class));
                        }
                    }
                }
                break;
            case R.id.btn_help:
                ActivationNavigator.openHelp(getContext(),4102);
                break;
            case R.id.device_type_setting_layout:
                // The cast requires the view's context to be an Activity; any other context throws
                // ClassCastException.
                DeviceTypeUtils.openDeviceTypeSetting((Activity) getContext(),null);
                break;
            case R.id.layout_mapping:
                // Without a socket connection, the connect check starts with four arguments. With
                // a connection and injection enabled, it starts with an extra argument of 1. With
                // a connection and no injection, nothing happens. The MainActivity flag is set
                // before each start.
                if (!SocketClient.isConnect) {
                    MainActivity.pendingConnectCheck = true;
                    CheckConnectActivity.start(getContext(),"启动这个游戏你还需要：", 5,"");
                } else if (MappingInjector.getInstance().isInjectEnabled()) {
                    MainActivity.pendingConnectCheck = true;
                    CheckConnectActivity.start(getContext(),"启动这个游戏你还需要：", 5,"",1);
                }
                break;
            case R.id.layout_virtual_mapping:
                // Follows the same three cases as the mapping layout above, with the same flag and
                // the same arguments.
                if (!SocketClient.isConnect) {
                    MainActivity.pendingConnectCheck = true;
                    CheckConnectActivity.start(getContext(),"启动这个游戏你还需要：", 5,"");
                } else if (MappingInjector.getInstance().isInjectEnabled()) {
                    MainActivity.pendingConnectCheck = true;
                    CheckConnectActivity.start(getContext(),"启动这个游戏你还需要：", 5,"",1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The intent is built with the application context but started through getContext, and
     * FirmwareUpdateActivity reads the chosen value under the "handlerType" key.
     */
    private Intent createHandlerIntent(String handlerType, Class<FirmwareUpdateActivity> firmwareUpdateActivityClass) {
        Intent intent = new Intent(ZApplication.getInstance(), firmwareUpdateActivityClass);
        intent.putExtra("handlerType", handlerType);
        return intent;
    }


    /**
     * Wired devices open the handler list through the application instance; every other device
     * gets CheckHandlerActivity.
     */
    private void openHandlerCheck() {
        if (DeviceUtils.isWiredDevice()) {
            ActivationNavigator.openHandlerList(ZApplication.getInstance());
        } else {
            getContext().startActivity(new Intent(getContext(), CheckHandlerActivity.class));
        }

    }

    /**
     * Needs the handle list and a network connection, or it only shows a toast. Entries 0, 3, 2
     * and 1 go into the bundle under four separate keys. Any exception, such as a list with fewer
     * than four entries, is caught and logged, so the click then does nothing.
     */
    private void openConnectCheck() {
        try {
            if (AppConfig.handleInfoList == null || !NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToast(ResourceUtils.getString(R.string.check_network));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", AppConfig.handleInfoList.get(0));
            bundle.putSerializable("datagatt", AppConfig.handleInfoList.get(3));
            bundle.putSerializable("datayouota", AppConfig.handleInfoList.get(2));
            bundle.putSerializable("datawuota", AppConfig.handleInfoList.get(1));
            ActivationNavigator.openConnectCheck(getContext(), bundle);
        } catch (Exception e) {
            LogUtils.debug("" + e);
        }
    }

    private void dismiss() {
        if (closeListener != null) {
            closeListener.onClose(null);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes closing only fade the view.
     */
    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Device change, Bluetooth info change and explicit UI-refresh events all lead to the same
     * full redraw through refreshDeviceView.
     */
    @Subscribe
    public void deviceChangeByOtto(DeviceChangeEvent deviceChangeEvent) {
        refreshDeviceView();
    }

    @Subscribe
    public void injectStatusChangeByOtto(InjectStatusEvent event) {
      updateMappingView();
    }

    @Subscribe
    public void deviceInfoChangeByOtto(BleINFChangeEvent event) {
        refreshDeviceView();
    }

    @Subscribe
    public void refreshDeviceUI(RefreshDeviceViewUIEvent event) {
        refreshDeviceView();
    }

    /**
     * Passes the event's level straight to the banded icon logic in updateBatteryIcon.
     */
    @Subscribe
    public void refreshBatteryStats(BatteryEvent batteryEvent) {
        updateBatteryIcon(batteryEvent.getBattery());
    }

    /**
     * Receives the close signal; dismiss always passes null as the view.
     */
    public interface CloseListener {
        void onClose(View view);
    }

    /**
     * Registering on attach and unregistering on detach means bus events reach this view only
     * while it is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);//注册本类使用eventbus

    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detach runs, so no event handler can touch the views
        // during or after detaching.
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Only passes the context to RelativeLayout.
     */
    protected DeviceView2(Context context) {
        super(context);
    }
}
