/*
 * Decides whether a chosen game can be launched now, or whether the user must first switch the
 * peripheral mode or restart Bluetooth. The decision uses the device family, the current mode, the
 * SocketClient connection and the platform. refreshState makes every decision. It runs on resume,
 * from several Otto @Subscribe handlers, and from a delayed handler message after a Bluetooth
 * state broadcast. It ends in launchGame, in the float-permission check that leads to
 * chooseLaunchMode, in the mapping activation page, or in showSwitchHint. The reset button
 * switches mode through FwTouchBleManager or GattManager and, on some devices, cycles Bluetooth
 * off and on with a broadcast receiver and an enable request.
 */
package com.dortabex.center.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.business.OnCompleteListener;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.DeviceModeEvent;
import com.dortabex.center.business.otto.DeviceModeSwitchEvent;
import com.dortabex.center.business.otto.GameStartEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.OpenFloatEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.ui.widget.dialog.BaseDialogFragment;
import com.dortabex.center.ui.widget.dialog.ConnectFailDialog;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.GameOpenUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;

/**
 * 检测并提示开始游戏
 */
public class CheckGameOpenDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Comes from the showDialog arguments and is read back in handleArguments. It is passed to the
     * launcher and to the gameStart report, and the gameStart handler ignores events while it is
     * empty.
     */
    private String gamePackageName;
    private TextView modeHitText;
    private LinearLayout dialogLayout;
    private ProgressBar progressBar;
    /**
     * True from restartBluetooth until a DeviceModeEvent arrives. While it is set, onResume skips
     * refreshState, so the dialog does not decide again while Bluetooth is cycling.
     */
    private boolean bleRestarting;
    /**
     * Holds the argument of the last showSwitchHint call. The GATT branch of the reset button
     * turns it into switchMode argument 5 when true and 4 when false.
     */
    private boolean nativeMode;

    /**
     * Only the first float-permission denial opens OpenFloatDialogActivity and keeps the dialog
     * up; any later denial dismisses it.
     */
    private boolean firstFloatPrompt = true;
    /**
     * Set when the receiver is created. Both unregister paths reset it to null, so a later
     * restartBluetooth can register a fresh one.
     */
    private BluetoothStateBroadcastReceive bluetoothReceiver;

    private TextView resetBleButton;


    // re-checks the state some time after a Bluetooth state change
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // 272 is the only message handled. It is queued 12 seconds after a STATE_OFF or
            // STATE_ON broadcast and removed in onDestroy. The handler uses the main looper, so
            // refreshState updates views on the UI thread.
            if (msg.what == 272) {
                LogUtils2.logDebug("FwMp-log ", "handleMessage");
                refreshState();
            }
        }

    };

    /**
     * The context must be a FragmentActivity, otherwise the cast throws ClassCastException. The
     * package name reaches the fragment only through its arguments, under the key handleArguments
     * reads.
     */
    public static void showDialog(Context context, String gamePackageName) {
        CheckGameOpenDialog dialogFragment = new CheckGameOpenDialog();
        Bundle args = new Bundle();
        args.putString("packageName", gamePackageName);
        dialogFragment.setArguments(args);
        dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "CheckGameOpenActivity");
    }

    @Override
    protected void initView2(View containView) {
        super.initView2(containView);
        dialogLayout = (LinearLayout) ViewFinder.findView(containView, R.id.dialog_layout);
        progressBar = ViewFinder.findView(containView, R.id.progress);
        modeHitText = ViewFinder.findView(containView, R.id.mode_hit_text);
        // The close and reset buttons both route to onClick; the reset button is kept so
        // showSwitchHint can change its label.
        ViewFinder.findViewWithListener(containView, R.id.btn_close, this);
        resetBleButton = ViewFinder.findViewWithListener(containView, R.id.btn_reset_ble, this);

    }

    @Override
    protected void handleArguments(Bundle bundle) {
        gamePackageName = bundle.getString("packageName");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_check_game_open;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_reset_ble:
                // The hint is hidden and the progress bar shown while the switch runs; the next
                // refreshState or showSwitchHint hides the progress bar again.
                progressBar.setVisibility(View.VISIBLE);
                dialogLayout.setVisibility(View.GONE);
                if (BluetoothDeviceUtils.isSupportFwTouch()) {
                    // Clearing checkPending stops an onResume during the switch from running
                    // refreshState. timeoutCount is a one-element array so the anonymous listener
                    // can change a captured local. It is created on each press, so the dialog
                    // shows 1, 2, 3 for successive completions of one switch request.
                    checkPending = false;
                    final int[] timeoutCount = {0};
                    FwTouchBleManager.getInstance().switchDeviceMode(new OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            checkPending = false;
                            timeoutCount[0]++;
                            LogUtils2.logDebug("FwMp-log ", "onBlueTimeout " + timeoutCount[0]);
                            ConnectFailDialog.show(getContext(), String.valueOf(timeoutCount[0]));
                        }
                    });
                } else {
                    LogUtils2.logDebug("FwMp-log ", "receiverRestartBle");
                    // On non-FwTouch devices GattManager switches mode with argument 1000. Devices
                    // that DeviceUtils reports as supported stop there; all others also cycle
                    // Bluetooth through restartBluetooth.
                    GattManager.getInstance().switchMode(nativeMode ? 5 : 4, 1000);
                    if (DeviceUtils.isSupportedDevice()) {
                        return;
                    }
                    restartBluetooth();
                }
                break;
        }
    }

    /**
     * Starts true so the first onResume runs the check. The FwTouch switch clears it, and
     * requestFloatPermission sets it again, so coming back from the permission screen checks
     * again.
     */
    private boolean checkPending = true;

    @Override
    public void onResume() {
        super.onResume();
        if (!bleRestarting && checkPending) {
            LogUtils2.logDebug("FwMp-log ", "CheckGameOpenActivity onResume check");
            refreshState();
        }
        LogUtils2.logDebug("FwMp-log ", "onResume");
    }


    /**
     * Always hides the progress bar first, whichever branch then shows the hint, launches or
     * dismisses.
     */
    private void refreshState() {
        progressBar.setVisibility(View.GONE);
        // With retryIndex 2 the game launches directly, without the float-permission step.
        // Example: a non-E1 FwTouch device that is not in mode 21 launches with mode 2, while one
        // in mode 21 gets the hint.
        if (AppState.retryIndex == 2) {
            if (BluetoothDeviceUtils.isE1Family()) {
                launchGame(4);
            } else {
                if (BluetoothDeviceUtils.isSupportFwTouch()) {
                    if (FwTouchBleManager.getInstance().isMode21()) {
                        showSwitchHint(true);
                    } else {
                        launchGame(2);
                    }
                } else if ((BluetoothDeviceUtils.isDIIMode() || BluetoothDeviceUtils.isDirectionMode()) && BluetoothDeviceUtils.isFirmwareSupported()) {
                    showSwitchHint(true);
                } else {
                    launchGame(4);
                }
            }
        } else {
            // E1 devices go to the permission step, except on MediaTek without a socket
            // connection, which opens the activation page and closes the dialog.
            if (BluetoothDeviceUtils.isE1Family()) {
                if (!PackageUtils.isMediaTekDevice() || SocketClient.isConnect) {
                    requestFloatPermission();
                } else {
                    ActivateMappingPageActivity.start(getActivity());
                    dismiss();
                }
            } else {
                // With a socket connection, FwTouch devices must already be in mode 21 to
                // continue. Special games need DII or direction mode. Other games get the hint in
                // those modes when the firmware is supported.
                if (SocketClient.isConnect) {
                    if (BluetoothDeviceUtils.isSupportFwTouch()) {
                        if (!FwTouchBleManager.getInstance().isMode21()) {
                            showSwitchHint(true);
                        } else {
                            requestFloatPermission();
                        }
                    } else if (GameOpenUtils.isSpecialGame(gamePackageName)) {
                        if (BluetoothDeviceUtils.isDIIMode() || BluetoothDeviceUtils.isDirectionMode()) {
                            requestFloatPermission();
                        } else {
                            showSwitchHint(false);
                        }
                    } else {
                        if ((BluetoothDeviceUtils.isDIIMode() || BluetoothDeviceUtils.isDirectionMode()) && BluetoothDeviceUtils.isFirmwareSupported()) {
                            showSwitchHint(true);
                        } else {
                            requestFloatPermission();
                        }
                    }
                } else {
                    // Without a socket connection, the FwTouch rule matches the connected case.
                    // MediaTek returns early after the hint or the activation page, so the
                    // subClass rules below apply only on other platforms.
                    if (BluetoothDeviceUtils.isSupportFwTouch()) {
                        if (!FwTouchBleManager.getInstance().isMode21()) {
                            showSwitchHint(true);
                        } else {
                            requestFloatPermission();
                        }
                    } else {
                        if (PackageUtils.isMediaTekDevice()) {
                            if (BluetoothDeviceUtils.isDIIMode() || BluetoothDeviceUtils.isDirectionMode()) {
                                showSwitchHint(true);
                            } else {
                                ActivateMappingPageActivity.start(getActivity());
                                dismiss();
                            }
                            return;
                        }
                        // For subClass 1 to 3, special games go to the activation page in DII or
                        // direction mode and otherwise get the non-native hint. Other games get
                        // the native hint in those modes and otherwise go to the activation page.
                        if (DeviceInfo.subClass == 1
                                || DeviceInfo.subClass == 2
                                || DeviceInfo.subClass == 3) {
                            if (GameOpenUtils.isSpecialGame(gamePackageName)) {
                                if (BluetoothDeviceUtils.isDIIMode() || BluetoothDeviceUtils.isDirectionMode()) {
                                    ActivateMappingPageActivity.start(getActivity());
                                    dismiss();
                                } else {
                                    showSwitchHint(false);
                                }
                            } else {
                                if (BluetoothDeviceUtils.isDIIMode() || BluetoothDeviceUtils.isDirectionMode()) {
                                    showSwitchHint(true);
                                } else {
                                    ActivateMappingPageActivity.start(getActivity());
                                    dismiss();
                                }
                            }
                        } else {
                            // Any other subClass: in DII mode, supported firmware gets the
                            // non-native hint and unsupported firmware goes to the permission
                            // step. Direction mode always goes to the permission step. Otherwise
                            // supported firmware gets the non-native hint and the rest go to the
                            // activation page.
                            if (BluetoothDeviceUtils.isDIIMode()) {
                                if (BluetoothDeviceUtils.isFirmwareSupported()) {
                                    showSwitchHint(false);
                                } else {
                                    requestFloatPermission();
                                }
                            } else if (BluetoothDeviceUtils.isDirectionMode()) {
                                requestFloatPermission();
                            } else if (BluetoothDeviceUtils.isFirmwareSupported()) {
                                showSwitchHint(false);
                            } else {
                                ActivateMappingPageActivity.start(getActivity());
                                dismiss();
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * For FwTouch devices the mode named in the text depends on retryIndex, not on native1.
     * native1 takes effect only through nativeMode in the GATT reset branch.
     */
    private void showSwitchHint(boolean native1) {
        nativeMode = native1;
        if (BluetoothDeviceUtils.isSupportFwTouch()) {
            String modeText = (AppState.retryIndex == 2) ? "原生" : "映射";
            modeHitText.setText("启动这个游戏，您需要切换到" + modeText + "模式");
            resetBleButton.setText("切换");
        } else {
            modeHitText.setText("启动这个游戏，您需要重新启动蓝牙以切换外设模式");
            resetBleButton.setText("重启蓝牙");
        }
        dialogLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Checked in order: an empty userIdText launches with 3, then direction mode with 2, then a
     * socket connection with 1. If none holds, nothing launches and the dialog stays open.
     */
    private void chooseLaunchMode() {
        if (TextUtils.isEmpty(AppState.userIdText)) {
            launchGame(3);
        } else if (BluetoothDeviceUtils.isDirectionMode()) {
            launchGame(2);
        } else if (SocketClient.isConnect) {
            launchGame(1);
        }
    }

    /**
     * Does nothing when detached. Otherwise it launches the package, sends both server reports,
     * posts CommonEvent 19 and dismisses, in that order.
     */
    private void launchGame(int mode) {
        if (getActivity() != null) {
            PackageUtils.launchGame(getActivity(), gamePackageName);
            LogUtils2.logDebug("FwMp-log ", "start Game");
            reportOpenGame();
            reportGameStart(getActivity(), mode, gamePackageName);
            BusProvider.post(new CommonEvent(19));
            dismiss();
        }
    }

    private void requestFloatPermission() {
        if (getActivity() != null) {
            // Set before the check so that a resume after the permission screen runs refreshState
            // again.
            checkPending = true;
            PermissionHelper.checkFloatPermission(getActivity(), new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    chooseLaunchMode();
                }

                @Override
                public void onDenied() {
                    // After the first denial the dialog stays up, so a later resume, or the
                    // OpenFloatEvent from the prompt, can retry.
                    if (firstFloatPrompt) {
                        if (getActivity() != null) {
                            OpenFloatDialogActivity.start(getActivity());
                        }
                        firstFloatPrompt = false;
                        return;
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }

    @Subscribe
    public void gameStart(GameStartEvent gameStartEvent) {
        // A null event or a missing package name means there is nothing to decide about, so the
        // state is not refreshed.
        if (gameStartEvent == null || TextUtils.isEmpty(gamePackageName)) {
            return;
        }
        LogUtils2.logDebug("FwMp-log ", "gameStart");
        refreshState();
    }

    @Subscribe
    public void openFloat(OpenFloatEvent openFloatEvent) {
        if (getActivity() != null) {
            // Passes a null callback, so nothing here reacts to the outcome; onResume or a later
            // event runs refreshState.
            PermissionHelper.requestFloatPermission(getActivity(), null);
        }
    }

    @Subscribe
    public void receiverInjectStatusChange(InjectStatusEvent event) {
        LogUtils2.logDebug("FwMp-log ", "receiverInjectStatusChange");
        refreshState();
    }

    @Subscribe
    public void receiverModeChange(DeviceModeEvent event) {
        LogUtils2.logDebug("FwMp-log ", "receiverModeChange");
        // A mode event ends the Bluetooth restart wait, so later resumes can refresh again.
        bleRestarting = false;
        refreshState();
    }

    @Subscribe
    public void modeChange(DeviceModeSwitchEvent event) {
        LogUtils2.logDebug("FwMp-log ", "modeChange");
        refreshState();
    }

    public void restartBluetooth() {
        // The flag is set right away so an onResume in the next 200 ms does not refresh. The
        // receiver is registered before the toggle, so it sees the STATE_OFF broadcast that
        // turning Bluetooth off produces.
        bleRestarting = true;
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                registerBluetoothReceiver();
                enableBluetooth();
            }
        }, 200);


    }


    private void registerBluetoothReceiver() {
        // The null check keeps the receiver from being registered twice. It is unregistered in
        // onActivityResult once Bluetooth is back on, or in onDestroy.
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothStateBroadcastReceive();
            IntentFilter filter = new IntentFilter();
            // The two extra action strings are only listened for. onReceive acts on
            // ACTION_STATE_CHANGED alone.
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
            if (getActivity() != null) {
                getActivity().registerReceiver(bluetoothReceiver, filter);
            }
        }
    }

    // turns Bluetooth off when it is on, otherwise asks the user to enable it
    private void enableBluetooth() {
        BluetoothScanner bluetoothScanner = BluetoothScanner.getInstance();
        if (bluetoothScanner.isBluetoothEnabled()) {
            bluetoothScanner.setEnabled(false);
        } else {
            Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // When Bluetooth starts off there is no off step. The request result comes back to
            // onActivityResult under code 4112.
            startActivityForResult(enable, 4112);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4112:
                if (BluetoothScanner.getInstance().isBluetoothEnabled() && bluetoothReceiver != null) {
                    if (getActivity() != null) {
                        getActivity().unregisterReceiver(bluetoothReceiver);
                    }
                    bluetoothReceiver = null;
                }
                break;
        }
    }

    /**
     * Inner, not static, so it can call the fragment's startActivityForResult and reach its
     * handler.
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        public BluetoothStateBroadcastReceive() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Reads the new state with 0 as the default; any state other than STATE_OFF or
                // STATE_ON returns without scheduling a refresh.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    // Off is the middle step of the restart cycle: it asks the user to turn
                    // Bluetooth back on, which closes the cycle started in enableBluetooth.
                    case BluetoothAdapter.STATE_OFF:
                        Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        if (getActivity() != null) {
                            // This request is started from the fragment, so its result goes to
                            // this dialog's onActivityResult.
                            startActivityForResult(enable, 4112);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        break;
                    default:
                        return;
                }
                // Both OFF and ON queue message 272, so a full cycle queues two refreshes, each 12
                // seconds after its broadcast.
                handler.sendEmptyMessageDelayed(272, 12000);

            }
        }
    }


    private void reportOpenGame() {
        // Sends the stored account name, normalized and defaulting to an empty string, with the
        // device id and the int 3. Both callbacks are empty, so the result is ignored.
        final String username = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(username)
                .addIntParam(3);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "openGame", builder);
        new HttpRequester.RequestBuilder()
                .setTag("openGame")
                .setRequestUrl(url)
                .build()
                .execute(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onFailed(BaseResult result) {
                    }

                    @Override
                    public void onSuccess(BaseResult result, boolean fromCacheData) {
                    }
                });
    }

    private static void reportGameStart(final Context context, final int mod, final String packageName) {
        // Static, so it takes its context as a parameter. mod is the mode that launchGame
        // received. The user id is read from preferences, while chooseLaunchMode checks
        // AppState.userIdText.
        String userId = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_user_id", ""));
        // Parameters are added in a fixed order: device id, app version code, Wi-Fi IP, mode, user
        // id, package name.
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addIntParam(PackageUtils.getCurrentVersionCode(context))
                .addParam(DeviceInfo2.getWifiIp(ZApplication.getAppContext()))
                .addIntParam(mod)
                .addParam(userId)
                .addParam(packageName);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "gameStart", builder);
        // Fire-and-forget like reportOpenGame; a failure does not stop the launch or the dismiss
        // that follow.
        new HttpRequester.RequestBuilder()
                .setTag("gameStart")
                .setRequestUrl(url)
                .build()
                .execute(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onFailed(BaseResult result) {
                    }

                    @Override
                    public void onSuccess(BaseResult result, boolean fromCacheData) {
                    }
                });
    }


    @Override
    public void onDestroy() {
        // Dropping the pending message keeps refreshState from touching views after the fragment
        // is destroyed. Any receiver still registered is removed here.
        handler.removeMessages(272);
        if (bluetoothReceiver != null) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(bluetoothReceiver);
            }
            bluetoothReceiver = null;
        }
        super.onDestroy();
    }


}
