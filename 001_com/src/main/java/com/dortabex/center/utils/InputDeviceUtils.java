/*
 * Keeps the global AppState and DeviceInfo fields in step with the Bluetooth controller the app
 * treats as active. refreshInputDevice reads the active device and applies a switch only when its
 * name or address changed, connectInputDevice applies a given device unconditionally, and
 * refreshInputDeviceClose clears everything. Each path resets weapons, effects, the selected tag
 * and the floating windows. It then runs the disconnected steps (socket notice, keep-alive stop)
 * when the name is empty, or the connected steps (support keys, GATT, notifier, firmware check,
 * chat robot record) otherwise. setDeviceMode must run before updateSupportKeys, because the
 * latter reads the level the former stores.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BetopDeviceInfo;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.manager.FirmwareManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.HandleStateChangedEvent;
import com.dortabex.center.business.otto.HandlerDfuEvent;
import com.dortabex.center.business.otto.SubClassChangeEvent;
import com.dortabex.center.common.connection.ConnectionNotifier;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.keepalive.service.AlivePlayService;
import com.dortabex.center.ui.gatt.BleGattManager;
import com.dortabex.center.ui.gatt.BleScanner;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.weapons.WeaponsMgr;

import java.util.List;

public class InputDeviceUtils {
	/**
	 * 当按键设备断开或连接的时候，更新数据
	 */
	public static void refreshInputDevice(Context context){
		// Exceptions are logged and swallowed, and HandleStateChangedEvent after the catch is
		// still posted. The KP20 early return inside the try skips both events, leaving them to
		// the delayed rerun.
		try {
			String name = "";
			String token = "";
			// With no active device, name and token stay "". If userIdText is already empty, the
			// call takes the equal-name branch, and with an empty token it changes nothing before
			// the events are posted.
			BetopDeviceInfo deviceInfo = BluetoothDeviceUtils.getActiveDeviceInfo();
			if (deviceInfo != null) {
				name = deviceInfo.getDeviceName();
				token = deviceInfo.getAddress();
				InputDeviceUtils.setDeviceMode(deviceInfo.getOtherDeviceClass());
			}

			// When the name is the same as before, the switch below runs only if the address
			// differs; otherwise nothing is reset.
			if (name.equals(AppState.userIdText)) {
				// For KP20EW or KP20EB with the same name and address, the device is cleared and
				// this method runs again after 1500 ms. userIdText is then "", so if the device is
				// still active the rerun takes the name-changed branch. Example: name "X" with
				// token "A" seen twice in a row gives a close, a wait, then a full connect of
				// "X"/"A".
				if (BluetoothDeviceUtils.isKP20EW() || BluetoothDeviceUtils.isKP20EB()) {
					if(!TextUtils.isEmpty(token)) {
						if(token.equals(AppState.userToken)) {
							InputDeviceUtils.refreshInputDeviceClose(ZApplication.getAppContext());
							ZApplication.runDelayed(new Runnable() {
								@Override
								public void run() {
									InputDeviceUtils.refreshInputDevice(ZApplication.getAppContext());
								}
							},1500);
							return;
						}
					}
				}

				if(!TextUtils.isEmpty(token)) {
					if(!token.equals(AppState.userToken)) {
						LogUtils2.logInfo("InputDeviceUtils old handleName=" + AppState.userIdText + ", new handleName=" + name);
						LogUtils2.writeMappingLog("dev change, old=" + AppState.userIdText + ", new=" + name);
						AppState.userIdText = name;
						AppState.userToken = token;
						AppState.isSyncDone = false;
						WeaponsMgr.getInstance().setEnabled(false);
						AppState.isEffectPlaying = false;
						AppState.selectedTag = "";
						FloatWindowManager.getInstance().resetAllWindows();

						if (TextUtils.isEmpty(AppState.userIdText)) {
							AppState.hourCode = "00";
							DeviceInfo.subClass = 0;
							if(AppState.keepAliveRegisterFailed) {
								stopAlivePlayService(context);
							}
							boolean isVirtual = DefaultPrefs.getInstance().getBoolean("virtual_toggle", true);
							if (isVirtual) {
								SocketClient.getInstance().notifyJavaVirtualConnected();
							}else {
								SocketClient.getInstance().notifyJavaDeviceDisconnect();
							}
						} else {// 手柄已连接
							InputDeviceUtils.updateSupportKeys();
                            if (BluetoothDeviceUtils.isNewGattConnect()) {
								FwTouchBleManager.getInstance().requestConnect(token);
                            } else if (!BluetoothDeviceUtils.isAx1OrN2Bfm()){
                                GattManager.getInstance().checkDeviceName(token);
							}
							ConnectionNotifier.notifyConnected(context);
							DefaultPrefs.getInstance().putString("lastDeviceName",
									AppState.userIdText);
							SocketClient.getInstance().notifyJavaDeviceConnected();
							checkFirmwareUpdate(AppState.userIdText);
							if(AppState.keepAliveRegisterFailed) {
								startAlivePlayService(context);
							}
							saveChatRobotDevice(AppState.userIdText);
						}
					}
				}
			} else {
				// When the name changed, including to or from "", the switch is applied without
				// checking the address.
				LogUtils2.logInfo("InputDeviceUtils old handleName=" + AppState.userIdText + ", new handleName=" + name);
				LogUtils2.writeMappingLog("dev change, old=" + AppState.userIdText + ", new=" + name);
				AppState.userIdText = name;
				AppState.userToken = token;
				AppState.isSyncDone = false;

				WeaponsMgr.getInstance().setEnabled(false);
				AppState.isEffectPlaying = false;
				AppState.selectedTag = "";
				FloatWindowManager.getInstance().resetAllWindows();

				// An empty name means there is no active controller. hourCode goes back to "00"
				// and subClass to 0, and the keep-alive service is stopped only when its
				// registration failed earlier.
				if (TextUtils.isEmpty(AppState.userIdText)) {
					AppState.hourCode = "00";
					DeviceInfo.subClass = 0;
					if (AppState.keepAliveRegisterFailed) {
						stopAlivePlayService(context);
					}
					boolean isVirtual = DefaultPrefs.getInstance().getBoolean("virtual_toggle", true);
					if (isVirtual) {
						SocketClient.getInstance().notifyJavaVirtualConnected();
					}else {
						SocketClient.getInstance().notifyJavaDeviceDisconnect();
					}
				} else {// 手柄已连接
					InputDeviceUtils.updateSupportKeys();
					if (BluetoothDeviceUtils.isNewGattConnect()) {
						FwTouchBleManager.getInstance().requestConnect(token);
					} else if (!BluetoothDeviceUtils.isAx1OrN2Bfm()){
						GattManager.getInstance().checkDeviceName(token);
					}
					ConnectionNotifier.notifyConnected(context);
					DefaultPrefs.getInstance().putString("lastDeviceName",
							AppState.userIdText);
					SocketClient.getInstance().notifyJavaDeviceConnected();
					checkFirmwareUpdate(AppState.userIdText);
					if (AppState.keepAliveRegisterFailed) {
						startAlivePlayService(context);
					}
					saveChatRobotDevice(AppState.userIdText);
				}
			}
			// Posted only after the steps above complete; an exception skips both this event and
			// the scanner notice.
			BusProvider.post(new DeviceChangeEvent());
			BleScanner.getInstance().notifyInputDeviceChange(AppState.userIdText);
		}catch (Exception e){
			LogUtils2.logError("InputDeviceUtils refreshInputDevice err = "+e);
		}
		BusProvider.post(new HandleStateChangedEvent());
    }

	/**
	 * 清空当前设备并重置状态
	 */
	public static void refreshInputDeviceClose(Context context){
		// Unlike the other two entry points, this posts neither DeviceChangeEvent nor
		// HandleStateChangedEvent and writes no mapping log. It ends by telling BleScanner the
		// name is now "".
		try {
			LogUtils2.logInfo("refreshInputDeviceClose old handleName=" + AppState.userIdText);
			AppState.userIdText = "";
			AppState.userToken = "";
			AppState.isSyncDone = false;

			WeaponsMgr.getInstance().setEnabled(false);
			AppState.isEffectPlaying = false;
			AppState.selectedTag = "";
			FloatWindowManager.getInstance().resetAllWindows();

			AppState.hourCode = "00";
			DeviceInfo.subClass = 0;
			if (AppState.keepAliveRegisterFailed) {
				stopAlivePlayService(context);
			}
			// "virtual_toggle" defaults to true, so without a stored value the socket is told a
			// virtual device connected, not that the device disconnected.
			boolean isVirtual = DefaultPrefs.getInstance().getBoolean("virtual_toggle", true);
			if (isVirtual) {
				SocketClient.getInstance().notifyJavaVirtualConnected();
			}else {
				SocketClient.getInstance().notifyJavaDeviceDisconnect();
			}

			BleScanner.getInstance().notifyInputDeviceChange(AppState.userIdText);
		}catch (Exception e){
			LogUtils2.logError("InputDeviceUtils refreshInputDevice err = "+e);
		}
	}

	/**
	 * 如果为耳机设备,同步蓝牙连接
	 */
	public static void connectEarpieceIfMatch(Context context, String keyName){
		if(BluetoothDeviceUtils.isQ1Name(keyName)){
			connectEarpieceDevice(context);
		}
	}

	/**
	 * The Q1 lookup decides the outcome: a present Q1 gets a GATT connection by its HID address,
	 * and otherwise disconnectGatt() is called.
	 */
	public static void connectEarpieceDevice(Context context){
		BetopDeviceInfo deviceInfo = BluetoothDeviceUtils.getQ1DeviceInfo();
		LogUtils2.logInfo(BleGattManager.class.getName(), "connectEarpieceDevice = " +deviceInfo);
		if(deviceInfo != null){
			BleGattManager.getInstance().connectGattByHid(deviceInfo.getAddress());
		}else{
			BleGattManager.getInstance().disconnectGatt();
		}
	}

	public static void disconnectEarpieceDevice(String deviceAddr){
		LogUtils2.logInfo(BleGattManager.class.getName(), " disconnectEarpieceDevice = " + deviceAddr);
		BleGattManager.getInstance().disconnectDevice(deviceAddr);
	}

	/**
	 * 切换当前输入设备
	 */
	public static void connectInputDevice(BetopDeviceInfo deviceInfo, Context context) {
		// A null deviceInfo acts as a disconnect: name and token become "", and the disconnected
		// steps run.
		try {
			String name = "";
			String token = "";
			if (deviceInfo != null) {
				name = deviceInfo.getDeviceName();
				token = deviceInfo.getAddress();
				InputDeviceUtils.setDeviceMode(deviceInfo.getOtherDeviceClass());
			}
			LogUtils2.logInfo("connectInputDevice old handleName=" + AppState.userIdText + ", new handleName=" + name + " new address" + token);
			LogUtils2.writeMappingLog("dev change, old=" + AppState.userIdText + ", new=" + name);
			AppState.userIdText = name;
			AppState.userToken = token;
			AppState.isSyncDone = false;
			// DeviceChangeEvent is posted here, before the resets, whereas refreshInputDevice
			// posts it after all of its steps.
			BusProvider.post(new DeviceChangeEvent());

			WeaponsMgr.getInstance().setEnabled(false);
			AppState.isEffectPlaying = false;
			AppState.selectedTag = "";
			FloatWindowManager.getInstance().resetAllWindows();

			if (TextUtils.isEmpty(AppState.userIdText)) {
				AppState.hourCode = "00";
				DeviceInfo.subClass = 0;
				if (AppState.keepAliveRegisterFailed) {
					stopAlivePlayService(context);
				}
				boolean isVirtual = DefaultPrefs.getInstance().getBoolean("virtual_toggle", true);
				if (isVirtual) {
					SocketClient.getInstance().notifyJavaVirtualConnected();
				}else {
					SocketClient.getInstance().notifyJavaDeviceDisconnect();
				}
			} else {// 手柄已连接
				InputDeviceUtils.updateSupportKeys();
                // Devices for which isNewGattConnect is true connect through FwTouchBleManager
                // with their address. Other devices call GattManager.checkDeviceName, except when
                // isAx1OrN2Bfm is true, in which case neither runs.
                if (BluetoothDeviceUtils.isNewGattConnect()) {
                    FwTouchBleManager.getInstance().requestConnect(token);
                } else if (!BluetoothDeviceUtils.isAx1OrN2Bfm()){
                    GattManager.getInstance().checkDeviceName(token);
				}
				ConnectionNotifier.notifyConnected(context);
				DefaultPrefs.getInstance().putString("lastDeviceName",
						AppState.userIdText);
				SocketClient.getInstance().notifyJavaDeviceConnected();
				checkFirmwareUpdate(AppState.userIdText);
				// The keep-alive service is started here only when its registration failed
				// earlier, matching the stop in the disconnected branch.
				if(AppState.keepAliveRegisterFailed) {
					startAlivePlayService(context);
				}
				saveChatRobotDevice(AppState.userIdText);
			}
			BleScanner.getInstance().notifyInputDeviceChange(AppState.userIdText);
		}catch (Exception e){
			LogUtils2.logError("InputDeviceUtils refreshInputDevice err = "+e);
		}
		BusProvider.post(new HandleStateChangedEvent());
	}

	/**
	 * After a 1200 ms delay, maps the device name to a model type and asks FirmwareManager for a
	 * newer version. An empty model type ends the check, and only onUpdateAvailable posts a
	 * HandlerDfuEvent carrying that model type and true. deviceName is fixed at call time, so a
	 * later device switch does not change which model is checked.
	 */
	public static void checkFirmwareUpdate(final String deviceName) {
		ZApplication.runDelayed(new Runnable() {
			@Override
			public void run() {
				String substring = FirmwareManager.getInstance().getModelType(deviceName);
				if (TextUtils.isEmpty(substring)) {
					return;
				} else {
					FirmwareManager.checkFirmwareVersion(substring, false,
							new FirmwareManager.FirmwareCallback() {
								@Override
								public void onUpdateAvailable(FirmwareBean firmwareBean) {
									BusProvider.post(new HandlerDfuEvent(substring, true));
								}

								@Override
								public void onNoUpdate() {
								}
							});
				}
			}
		}, 1200);
	}

	public static void setDeviceMode(int mode) {
		AppState.selectedLevel = mode;
	}

	/**
	 * subClass is reset to 0 first and then chosen: selectedLevel 3 keeps 0 with its own mask,
	 * names containing G1 or H1 give 1, and every other controller gives 11. Each case writes its
	 * supportKeys mask as given. Example: selectedLevel 2 with a name containing neither G1 nor H1
	 * gives subClass 11.
	 */
	public static void updateSupportKeys() {
		DeviceInfo.subClass = 0;
		if (AppState.selectedLevel == 3) {
			DeviceInfo.supportKeys = 0b111111011111111111;
		} else if (BluetoothDeviceUtils.isNameContainsG1() || BluetoothDeviceUtils.isNameContainsH1()) {
			DeviceInfo.subClass = 1;
			DeviceInfo.supportKeys = 0b1011000011110000;
		} else {
			DeviceInfo.subClass = 11;
			DeviceInfo.supportKeys = 0b111111111111111111;
		}
		System.out.println("--------- supportKeys 2 --"+DeviceInfo.supportKeys + " ---- " + AppState.selectedLevel);
	}

    /**
     * Does nothing while no controller name is set or when subClass is unchanged, so repeated
     * reports of the same value post no SubClassChangeEvent. Otherwise it stores both values and
     * posts the event. Unless isPcHandleDir() is true, it then resets the windows and re-announces
     * the connection, clearing effect state and refreshCount only when no pendingToken is waiting.
     */
    public static void updateSubClass(int subClass, int supportKeys) {
        if(!TextUtils.isEmpty(AppState.userIdText)){
            if(DeviceInfo.subClass != subClass) {
                DeviceInfo.subClass = subClass;
                DeviceInfo.supportKeys = supportKeys;
                System.out.println("--------- supportKeys 1 --"+supportKeys);
                BusProvider.post(new SubClassChangeEvent());
					if(BluetoothDeviceUtils.isPcHandleDir()) {
					}else{
						if (TextUtils.isEmpty(AppState.pendingToken)) {
							AppState.isEffectPlaying = false;
							AppState.refreshCount = 0;
						}
						FloatWindowManager.getInstance().resetAllWindows();
						SocketClient.getInstance().notifyJavaDeviceConnected();
					}
            }
        }
    }

	private static void stopAlivePlayService(Context context){
		Intent intentService = new Intent(context, AlivePlayService.class);
		context.stopService(intentService);
	}

	/**
	 * From API 26 the service is started with startForegroundService, which Android requires for
	 * starting a service from the background. The service must then call startForeground promptly.
	 */
	private static void startAlivePlayService(Context context){
		Intent intentService = new Intent(context, AlivePlayService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intentService);
		}else {
			context.startService(intentService);
		}
	}

	/**
	 * Looks only at the first HandleInfo's children and picks the item whose identification is the
	 * longest substring of handleName; on a tie, the earlier item is kept. Example: for "G1 Pro
	 * Max" with identifications "G1" and "G1 Pro", "G1 Pro" wins. The stored value is the
	 * identification, followed by "|" and the item's handle name when that is non-empty. With no
	 * match, the stored value is left as it was.
	 */
	public static void saveChatRobotDevice(String handleName) {
		List<HandleInfo> handleInfoList = AppState.handleInfoList;
		if (null == handleInfoList || handleInfoList.size() <= 0) return;
		HandleInfo handleInfo = handleInfoList.get(0);
		if (null == handleInfo) return;
		List<SecrowsBean> list = handleInfo.getChildrenList();
		if (null == list) return;
		SecrowsBean chatRobotDevice = null;
		for (SecrowsBean item : list) {
			String identification = item.getIdentification();
			if (TextUtils.isEmpty(identification) || !handleName.contains(identification)) continue;
			if (null != chatRobotDevice) {
				String deviceIdentification = chatRobotDevice.getIdentification();
				if (identification.length() <= deviceIdentification.length()) continue;
			}
			chatRobotDevice = item;
		}
		if (null != chatRobotDevice) {
			String handleName2 = chatRobotDevice.getHandleName();
			String ram = TextUtils.isEmpty(handleName2) ? chatRobotDevice.getIdentification() : chatRobotDevice.getIdentification() + "|" + handleName2;
			DefaultPrefs.getInstance().putString("chat_robot_last_dev", ram);
		}
	}

    /**
     * Checks the named controller's firmware once the handle list is known.
     */
    public static void refreshDevice(String deviceName) {
        checkFirmwareUpdate(deviceName);
    }
}
