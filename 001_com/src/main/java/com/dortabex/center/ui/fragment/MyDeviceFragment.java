/*
 * Fills a read-only info screen with phone, app, gamepad, firmware and mapping-plugin details, and
 * has a button that opens the log upload screen. initViews binds the text views and calls
 * showDeviceInfo once. The values therefore reflect the static state held in AppState, GattManager
 * and SocketClient at that moment, and nothing here refreshes them later. A non-empty
 * AppState.userIdText selects the connected branch. Otherwise the last device name saved in
 * preferences is shown and the other gamepad fields read as not connected.
 */
package com.dortabex.center.ui.fragment;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.BetopDeviceInfo;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.AppVersionUtils;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ControllerNames;

/**
 * 我的设备
 */
public class MyDeviceFragment extends BaseFragment {

    private TextView deviceModelView;         // 设备型号
    private TextView androidVersionView;      // 安卓版本
    private TextView appVersionView;          // APP版本
    private TextView gamepadTypeView;         // 手柄型号
    private TextView gamepadMacView;          // 手柄Mac
    private TextView firmwareVersionView;     // 手柄固件版本
    private TextView injectVersionView;       // 插件版本
    private TextView connectTypeView;         // 连接方式

    public static MyDeviceFragment newInstance() {
        return new MyDeviceFragment();
    }

    @Override
    public void initViews(View rootView) {
        headerTitleRes(R.string.my_device);

        findViewWithListener(R.id.btn_upload_log);

        deviceModelView = (TextView) findViewById(R.id.tv_device_model);
        androidVersionView = (TextView) findViewById(R.id.tv_version_android);
        appVersionView = (TextView) findViewById(R.id.tv_version_app);
        gamepadTypeView = (TextView) findViewById(R.id.tv_gamepad_type);
        gamepadMacView = (TextView) findViewById(R.id.tv_gamepad_mac);
        firmwareVersionView = (TextView) findViewById(R.id.tv_gamepad_firmware_version);
        injectVersionView = (TextView) findViewById(R.id.tv_inject_version);
        connectTypeView = (TextView) findViewById(R.id.tv_connect_type);

        // Called only here, so the info is a snapshot taken when the views are created.
        showDeviceInfo();
    }

    private void showDeviceInfo() {

        // A non-empty value is treated as the name of the connected gamepad.
        String deviceName = AppState.userIdText;

        deviceModelView.setText(Build.MANUFACTURER + " " + Build.MODEL);
        androidVersionView.setText(Build.VERSION.RELEASE);
        appVersionView.setText(AppVersionUtils.getVersionName(getActivity()));

        if(!TextUtils.isEmpty(deviceName)){
            // 判断是否需要转换显示名称
            if(BluetoothDeviceUtils.isBetopName(deviceName)){
                String displayName = ControllerNames.toDisplayName(deviceName);
                gamepadTypeView.setText(displayName);
            } else {
                gamepadTypeView.setText(deviceName);
            }

            // 获取当前连接手柄信息
            BetopDeviceInfo deviceInfo = BluetoothDeviceUtils.getActiveDeviceInfo();
            // The MAC address is set only when active device info is found; otherwise the view
            // keeps its layout text.
            if (deviceInfo != null) {
                gamepadMacView.setText(deviceInfo.getAddress());
            }

            // firmwareVersion gives the major number and boardNumber the minor one, both as hex
            // strings.
            String version = GattManager.firmwareVersion;
            String softVersion = GattManager.boardNumber;

            // 没有版本号
            if(TextUtils.isEmpty(version)) {

                // When no version was reported, a name containing "2585N2" but not "2585N2S" gets
                // a fixed "1.0"; every other name shows "未知".
                if(deviceName.contains("2585N2") && !deviceName.contains("2585N2S")){
                    firmwareVersionView.setText("1.0");
                } else {
                    firmwareVersionView.setText("未知");
                }

            } else {

                // 没有软件版本号
                if(TextUtils.isEmpty(softVersion)) {

                    // 已知型号直接显示版本名，否则按16进制解析主版本号
                    if(BluetoothDeviceUtils.isKnownProductName(deviceName)) {

                        // For known names, the version name already stored by GattManager is shown
                        // instead of parsing the hex value.
                        firmwareVersionView.setText(GattManager.versionName);

                    } else {
                        // Major only, e.g. version "0A" parses to 10 and shows "10.0"; a non-hex
                        // string makes parseInt throw NumberFormatException.
                        String userVer = Integer.parseInt(version, 16) + ".0";
                        firmwareVersionView.setText(userVer);
                    }

                } else {

                    // e.g. version "2" and softVersion "1F" give "2.31"; both must be valid hex,
                    // or parseInt throws.
                    String userVer = Integer.parseInt(version, 16) + "." + Integer.parseInt(softVersion, 16);
                    firmwareVersionView.setText(userVer);
                }
            }
            // 连接方式
            connectTypeView.setText("已连接");

        } else {
            // 未连接
            String lastDevice = DefaultPrefs.getInstance().getString("last_connect_device", "");

            if(!TextUtils.isEmpty(lastDevice)) {
                gamepadTypeView.setText(ControllerNames.toDisplayName(lastDevice));
            }

            connectTypeView.setText("未连接");
            firmwareVersionView.setText("未连接");
            gamepadMacView.setText("未连接");
        }

        // 插件版本
        if(SocketClient.isConnect) {
            injectVersionView.setText("V" + SocketClient.injectVersionName);
        } else {
            injectVersionView.setText("映射未激活");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Code 4196 opens the log upload screen.
        if(id == R.id.btn_upload_log){
            // 日志上传
            FragmentLauncher.startFragment(getContext(), 4196);
        }
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_my_device;
    }
}
