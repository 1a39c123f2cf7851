/*
 * Fills a device-info screen once, when the views are set up, with the phone's maker, model and
 * Android release, the app version name, and gamepad details read from static state in AppConfig,
 * DeviceUtils, GattManager and SocketClient. A gamepad counts as connected only when
 * AppConfig.userIdText is non-empty. Otherwise the name saved under "last_connect_device" in
 * preferences is shown, and the connection, firmware and MAC texts read "未连接". The firmware text
 * is built by parsing hex strings held in GattManager. Nothing here refreshes the texts later, so
 * they show the state at setup time.
 */
package com.dortabex.center.ui.fragment;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.BetopDeviceInfo;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.VersionUtils;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.KeyNameUtils2;

/**
 * 手柄信息
 */
public class DeviceInfoFragment extends BaseFragment {

    private TextView androidVersionText;
    private TextView appVersionText;
    private TextView gamepadTypeText;
    private TextView gamepadMacText;
    private TextView modelText;
    private TextView firmwareText;
    private TextView injectVersionText;
    private TextView connectTypeText;

    public static DeviceInfoFragment newInstance() {
        return new DeviceInfoFragment();
    }

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.my_device);
        // The upload-log button is handled in onClick by checking its id.
        findClickableView(R.id.btn_upload_log);
        modelText = (TextView) findView(R.id.tv_device_model);
        androidVersionText = (TextView) findView(R.id.tv_version_android);
        appVersionText = (TextView) findView(R.id.tv_version_app);
        gamepadTypeText = (TextView) findView(R.id.tv_gamepad_type);
        gamepadMacText = (TextView) findView(R.id.tv_gamepad_mac);
        firmwareText = (TextView) findView(R.id.tv_gamepad_firmware_version);
        injectVersionText = (TextView) findView(R.id.tv_inject_version);
        connectTypeText = (TextView) findView(R.id.tv_connect_type);

        // Runs after every TextView field has been looked up. Calling it earlier would dereference
        // null fields.
        showDeviceInfo();
    }

    private void showDeviceInfo() {
        String deviceName = AppConfig.userIdText;
        /**
         * android.app 设备型号
         Build.MANUFACTURER 设备厂商名称
         Build.MODEL 设备型号
         Build.VERSION.RELEASE 安卓系统版本
         */
        modelText.setText(Build.MANUFACTURER+" "+Build.MODEL);
        androidVersionText.setText(Build.VERSION.RELEASE);
        appVersionText.setText(VersionUtils.getVersionName(getActivity()));
        // A non-empty AppConfig.userIdText is treated as a connected gamepad; otherwise the "未连接"
        // texts are shown.
        if (!TextUtils.isEmpty(deviceName)) {
            // Known device names get a display name from KeyNameUtils2. Any other name is shown
            // exactly as stored.
            if (DeviceUtils.isKnownDevice(deviceName)) {
                gamepadTypeText.setText(KeyNameUtils2.getDisplayName(deviceName));
            } else {
                gamepadTypeText.setText(deviceName);
            }

            // When no connected device is returned, the MAC text keeps whatever the layout gave
            // it.
            BetopDeviceInfo betopDeviceInfo = DeviceUtils.getConnectedDevice();
            if (betopDeviceInfo != null) {
                gamepadMacText.setText(betopDeviceInfo.getAddress());
            }

            //显示手柄固件版本
            String firmwareNumber = GattManager.firmwareVersion;
            String secondaryFirmwareNumber= GattManager.subNumber;
            // With no firmware version from GATT, a name containing "2585N2" but not "2585N2S"
            // shows "1.0". A name such as "...2585N2S..." shows "未知".
            if(TextUtils.isEmpty(firmwareNumber)){
                if (deviceName.contains("2585N2") && ! deviceName.contains("2585N2S")) {
                    firmwareText.setText("1.0");
                } else {
                    firmwareText.setText("未知");
                }
            } else{ //判断secondaryFirmwareNumber 有无值
                if(TextUtils.isEmpty(secondaryFirmwareNumber)){
                    // For these devices the firmware string is shown as received, without hex
                    // parsing.
                    if (DeviceUtils.usesFirmwareVersionName(deviceName)){
                        firmwareText.setText(GattManager.firmwareVersion);
                    } else{
                        // firmwareNumber must be a hexadecimal string. For example, "0A" is shown
                        // as "10.0".
                        firmwareText.setText(Integer.parseInt(firmwareNumber,16)+".0");
                    }
                } else{
                    // Both parts are parsed as hex and are not zero-padded. For example, "0A" and
                    // "1F" give "10.31", and "0A" and "01" give "10.1".
                    firmwareText.setText(Integer.parseInt(firmwareNumber,16)+"."+Integer.parseInt(secondaryFirmwareNumber,16));
                }
            }

            connectTypeText.setText("已连接");

        }else{

            // With the empty default, the gamepad type text stays as the layout set it when
            // nothing was saved.
            String last_connect_device = PreferenceManager.getInstance().getString("last_connect_device", "");
            if(!TextUtils.isEmpty(last_connect_device)){
                gamepadTypeText.setText(KeyNameUtils2.getDisplayName(last_connect_device));
            }
            connectTypeText.setText("未连接");
            firmwareText.setText("未连接");
            gamepadMacText.setText("未连接");
        }

        // The mapping status comes only from SocketClient, whatever the gamepad state is.
        if(SocketClient.isConnect){
            injectVersionText.setText("V"+SocketClient.injectVersionName);
        }else{
            injectVersionText.setText("映射未激活");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_upload_log) {
            // Other view ids only reach the base-class handling above.
            SubPageLauncher.openSubFragment(getContext(), 4196);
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
