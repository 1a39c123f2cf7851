/*
 * Runs a firmware update for a USB-attached device in a dialog that cannot be cancelled. It moves
 * through its stages by swapping which sets of views are shown. It fetches firmware info for the
 * handle type passed in the arguments. After the update button, it calls
 * GattManager.sendUpdateInOut(1), then waits for an Otto ActivatorCheckDeviceEvent or a USB attach
 * broadcast before it downloads the firmware and flashes it through UsbActivatorManager. Two
 * timers end an attempt that stalls, and progress and results from other threads reach the views
 * through a main-looper Handler. The updating and updateResult flags stop a second transfer from
 * starting while one runs or after one has succeeded.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.manager.BinFlasher;
import com.dortabex.center.business.manager.FirmwareManager;
import com.dortabex.center.business.manager.GrayscaleManager;
import com.dortabex.center.business.manager.UsbActivatorManager;
import com.dortabex.center.business.otto.ActivatorCheckDeviceEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DeviceDisconnectEvent;
import com.dortabex.center.business.otto.RefreshDeviceViewUIEvent;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.utils.ImageLoaderUtils;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：手柄固件升级窗体
 */
public class ActivatorUpdateDialog extends DialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView checkingUpdateView;
    private TextView pleaseConnectView;
    private TextView noNeedUpdateView;
    private TextView updateInfoView;
    private TextView updateHintView;
    private TextView updateCompleteView;
    private TextView updateFailTitleView;
    private TextView updateFailContentView;

    private ImageView typeImageView;
    private ImageView downloadFinishImageView;
    private Button closeButton;
    private Button closeButton2;
    private Button notUpdateButton;
    private Button updateNowButton;
    private Button backButton;
    private Button retryButton;
    private Button failBackButton;

    private View updateButtonLayout;
    private View failButtonLayout;
    /**
     * Views shown by the last showViews call; the next call hides exactly these before it shows
     * its own set, so each screen state is one array.
     */
    private View[] visibleViews;
    private ProgressBar downloadProgressBar;

    /**
     * Read from the "handle_type_key" argument and empty when that is absent; an empty value skips
     * the firmware lookup and shows the no-update screen.
     */
    private String handleType;
    /**
     * Repeating 15 s timer from startTimeoutTimer; it is replaced on each start and cancelled on a
     * result, a disconnect or teardown.
     */
    private Timer updateTimeoutTimer;
    /**
     * One-shot 5 s timer from startUpdate; checkDevice cancels it early once its event arrives.
     */
    private Timer deviceCheckTimer;
    private UsbActivatorManager usbManager;
    /**
     * True from startTransfer until a result or a failure screen; while set, the timeout timer
     * stays quiet and the attach receiver does not start another transfer.
     */
    private boolean updating;
    /**
     * Holds the last flash result; once it is true, a later USB attach no longer starts a
     * transfer.
     */
    private boolean updateResult;


    /**
     * Registers with the Otto bus here, paired with the unregister in onDestroyView, and binds
     * every view before onCreateView, which already shows views. With setCancelable(false), the
     * back key and outside taps do not close the dialog, so only its buttons or code do.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null) {
            dismiss();
        }

        BusProvider.register(this);

        Dialog dialog = new Dialog(getActivity(), R.style.dimDialog);
        View dialogView = View.inflate(getActivity(), R.layout.dialog_activator_update, null);
        bindViews(dialogView);
        dialog.setContentView(dialogView);
        setCancelable(false);
        return dialog;
    }

    /**
     * Returns the Fragment default view, which is null, so the dialog keeps the content view set
     * in onCreateDialog. It starts the flow in this order: USB receiver, the checking screen, then
     * the asynchronous firmware lookup.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            handleType = args.getString("handle_type_key", "");
        }

        registerUsbReceiver();
        showViews(new View[]{titleView, checkingUpdateView});
        usbManager = UsbActivatorManager.getInstance(getActivity());
        loadFirmwareInfo();
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Applies grayscale to the whole layout first when GrayscaleManager marks it. The buttons are
     * looked up with this fragment passed in, and their ids are the ones onClick handles.
     */
    private void bindViews(View dialogView) {
        if (GrayscaleManager.getInstance().isGrayMarked()) {
            GrayscaleManager.getInstance().setGrayscale(dialogView);
        }

        titleView = ViewFinder.findView(dialogView, R.id.tv_title_type);
        checkingUpdateView = ViewFinder.findView(dialogView, R.id.tv_checking_update);
        pleaseConnectView = ViewFinder.findView(dialogView, R.id.tv_please_connect);
        noNeedUpdateView = ViewFinder.findView(dialogView, R.id.tv_no_need_update);
        updateInfoView = ViewFinder.findView(dialogView, R.id.tv_update_info);
        updateHintView = ViewFinder.findView(dialogView, R.id.tv_update_hint);
        updateCompleteView = ViewFinder.findView(dialogView, R.id.tv_update_complete);
        updateFailTitleView = ViewFinder.findView(dialogView, R.id.tv_update_fail_title);
        updateFailContentView = ViewFinder.findView(dialogView, R.id.tv_update_fail_content);
        typeImageView = ViewFinder.findView(dialogView, R.id.iv_type);
        downloadFinishImageView = ViewFinder.findView(dialogView, R.id.iv_download_finish);
        updateButtonLayout = ViewFinder.findView(dialogView, R.id.layout_update_button);
        failButtonLayout = ViewFinder.findView(dialogView, R.id.layout_fail_button);
        downloadProgressBar = ViewFinder.findView(dialogView, R.id.pb_downloading);
        closeButton = ViewFinder.findView(dialogView, R.id.btn_close, this);
        closeButton2 = ViewFinder.findView(dialogView, R.id.btn_close2, this);
        notUpdateButton = ViewFinder.findView(dialogView, R.id.btn_not_update, this);
        updateNowButton = ViewFinder.findView(dialogView, R.id.btn_update_now, this);
        backButton = ViewFinder.findView(dialogView, R.id.btn_back, this);
        retryButton = ViewFinder.findView(dialogView, R.id.btn_retry, this);
        failBackButton = ViewFinder.findView(dialogView, R.id.btn_fail_back, this);
    }


    /**
     * 15秒未检测到要升级时发送退出升级命令
     */
    private void startTimeoutTimer() {
        // Checks first after 15 s, then every 15 s. It only fires while the device is ready and no
        // transfer is running. When it fires it sends the exit command 2, reports failure and
        // cancels itself.
        if (updateTimeoutTimer != null) {
            // Cancelling any earlier timer keeps a retry from leaving two repeating checks running
            // at once.
            updateTimeoutTimer.cancel();
        }
        updateTimeoutTimer = new Timer();
        updateTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (AppConfig.deviceReady && !updating) {
                    ToastUtils.showToastReplacing("长时间未检测到操作,请重试");
                    GattManager.getInstance().sendUpdateInOut(2);
                    sendResult(false);
                    if (updateTimeoutTimer != null) {
                        updateTimeoutTimer.cancel();
                    }
                }
            }
        }, 15000, 15000);
    }


    /**
     * With no handle type it goes straight to the no-update screen. Otherwise FirmwareManager
     * reports a found firmware or an error, and an error also shows the no-update screen.
     */
    private void loadFirmwareInfo() {
        if (TextUtils.isEmpty(handleType)) {
            showNoUpdate();
        } else {
            FirmwareManager.fetchFirmware(handleType, true, new FirmwareManager.FirmwareCallback() {
                @Override
                public void onSuccess(FirmwareBean firmwareBean) {
                    showViews(new View[]{titleView, updateInfoView, updateButtonLayout});
                    // getResources needs the fragment attached, so the text is set only while
                    // added, though the views above are shown either way. The current version is
                    // parsed as hexadecimal: "1A" becomes 26 and is shown as "26.0", so
                    // AppConfig.currentVersion must hold hex digits.
                    if (isAdded()) {
                        updateInfoView.setText(String.format(getResources().getString(R.string.activator_find_update),
                                firmwareBean.getFirmwareNum() + ".0", Integer.parseInt(AppConfig.currentVersion, 16) + ".0"));
                    }
                }

                @Override
                public void onError() {
                    showNoUpdate();
                }
            });
        }
    }


    private void showNoUpdate() {
        showViews(new View[]{titleView, noNeedUpdateView, closeButton2});
    }

    /**
     * Hides the previous set before showing the new one, so a view in both sets, such as
     * titleView, ends up visible. Example: going from {title, checking} to {title, info, buttons},
     * the checking text goes GONE and the three new views become VISIBLE.
     */
    private void showViews(View[] views) {
        if (visibleViews != null && visibleViews.length != 0) {
            for (View v : visibleViews) {
                v.setVisibility(View.GONE);
            }
        }

        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
        visibleViews = views;
    }


    @Override
    public void onClick(View v) {
        // Five buttons only close the dialog, and onDestroyView then does the cleanup. Update now
        // and retry both restart the whole sequence from startUpdate.
        switch (v.getId()) {
            case R.id.btn_close:
            case R.id.btn_close2:
            case R.id.btn_not_update:
            case R.id.btn_back:
            case R.id.btn_fail_back:
                dismiss();
                break;
            case R.id.btn_update_now:
            case R.id.btn_retry:
                startUpdate();
                break;
            default:
                break;
        }
    }


    //开启检测并计时
    private void startUpdate() {
        // Order: command 1 first, then the 15 s timeout, then the progress screen, then a 5 s
        // check that AppConfig.deviceReady has turned true.
        GattManager.getInstance().sendUpdateInOut(1);
        startTimeoutTimer();
        showViews(new View[]{updateHintView, downloadProgressBar});

        // A new one-shot timer is made on each start. If the device is still not ready at 5 s, the
        // attempt fails; if it is ready, the task does nothing.
        deviceCheckTimer = new Timer();
        deviceCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!AppConfig.deviceReady) {
                    ToastUtils.showToastReplacing("设备未能接收到abl命令,请打开激活器");
                    sendResult(false);
                    if (deviceCheckTimer != null) {
                        deviceCheckTimer.cancel();
                    }
                }
            }
        }, 5000);
    }


    /**
     * Runs when an ActivatorCheckDeviceEvent is posted on the bus. It stops the 5 s check, then
     * starts the transfer at once if the USB device with these ids is attached. Otherwise it shows
     * the connect prompt and leaves the start to the attach broadcast.
     */
    @Subscribe
    public void checkDevice(ActivatorCheckDeviceEvent event) {
        if (deviceCheckTimer != null) {
            deviceCheckTimer.cancel();
        }

        if (usbManager.findDevice(17224, 21984) == null) {
            showViews(new View[]{titleView, typeImageView, pleaseConnectView, closeButton});
            // The picture is set only when a user id and a handle list exist; otherwise the image
            // keeps what it had. It uses the first HandleInfo and the first child whose
            // identification is a substring of AppConfig.userIdText, passing 20 to the loader.
            // With no match it falls back to the other_device image.
            if (!TextUtils.isEmpty(AppConfig.userIdText) && AppConfig.handleInfoList != null && !AppConfig.handleInfoList.isEmpty()) {
                HandleInfo handleInfo = AppConfig.handleInfoList.get(0);
                if (handleInfo != null) {
                    for (SecrowsBean secrowsBean : handleInfo.getChildrenList()) {
                        String identification = secrowsBean.getIdentification();
                        if (!TextUtils.isEmpty(identification) && AppConfig.userIdText.contains(identification)) {
                            ImageLoaderUtils.loadRoundedImageNoPlaceholder(typeImageView, secrowsBean.getPic(), 20);
                            return;
                        }
                    }
                }

                if (isAdded()) {
                    typeImageView.setImageDrawable(getResources().getDrawable(R.mipmap.other_device));
                }
            }
        } else {
            startTransfer();
        }
    }


    /**
     * Runs on a DeviceDisconnectEvent: it queues the failure screen through the handler, stops the
     * 5 s check and the timeout, and sends command 2.
     */
    @Subscribe
    public void sendDeviceDisconnect(DeviceDisconnectEvent event) {
        sendResult(false);

        if (deviceCheckTimer != null) {
            deviceCheckTimer.cancel();
        }

        GattManager.getInstance().sendUpdateInOut(2);

        if (updateTimeoutTimer != null) {
            updateTimeoutTimer.cancel();
        }
    }


    /**
     * Sets updating before anything else so the timeout timer and the attach receiver stay quiet
     * during the download and the flash. The device is looked up once here and reused for the
     * flash. A cached file and a fresh download both lead to transferFirmware, while an error or a
     * timeout shows failure directly.
     */
    private void startTransfer() {
        updating = true;
        final UsbDevice device = usbManager.findDevice(17224, 21984);
        showViews(new View[]{updateHintView, downloadProgressBar});

        FirmwareManager.getInstance().download("", handleType, new FirmwareManager.FirmwareDownloadCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onCached(File file) {
                transferFirmware(usbManager, file, device);
            }

            @Override
            public void onDownloaded(File file) {
                transferFirmware(usbManager, file, device);
            }

            @Override
            public void onError() {
                showFailure();
            }

            @Override
            public void onTimeout() {
                showFailure();
            }
        });
    }


    /**
     * Flash callbacks post to the main-looper handler instead of touching views, so they can run
     * on any thread.
     */
    private void transferFirmware(final UsbActivatorManager usbActivatorManager, final File firmwareFile, UsbDevice device) {
        usbActivatorManager.connectDevice(firmwareFile, device, new BinFlasher.FlashCallback() {
            @Override
            public void onProgress(int code, int value) {
                LogUtils.debug("ActivatorUpdateDialog", "传输命令:" + code + ",传输进度:" + value);
                Message m = Message.obtain();
                m.what = 291;
                m.arg1 = code;
                m.arg2 = value;
                handler.sendMessage(m);
            }

            @Override
            public void onResult(boolean result, String message) {
                LogUtils.debug("ActivatorUpdateDialog", "传输结果:" + result + ",原因:" + message);
                // Result order: clear updating, record the result, queue the result screen, send 0
                // on success or 2 on failure, stop the timeout, ask other views to refresh, then
                // delete the firmware file, whether it came from the cache or a new download.
                updating = false;
                updateResult = result;
                sendResult(result);
                GattManager.getInstance().sendUpdateInOut(result ? 0 : 2);

                if (updateTimeoutTimer != null) {
                    updateTimeoutTimer.cancel();
                    updateTimeoutTimer = null;
                }

                BusProvider.post(new RefreshDeviceViewUIEvent());
                if (firmwareFile.exists()) {
                    firmwareFile.delete();
                }
            }
        });
    }


    /**
     * Both end screens clear updating, so after a failure a retry or a later attach can start a
     * new transfer.
     */
    private void showFailure() {
        showViews(new View[]{updateFailTitleView, updateFailContentView, failButtonLayout});
        updating = false;
    }


    private void showSuccess() {
        showViews(new View[]{downloadFinishImageView, updateCompleteView, backButton});
        updating = false;
    }


    /**
     * Result message 292 carries 0 for success and 1 for failure in arg1. Going through the
     * handler lets timer threads and flash callbacks reach the views on the main thread.
     */
    private void sendResult(boolean result) {
        Message m = Message.obtain();
        m.what = 292;
        m.arg1 = result ? 0 : 1;
        handler.sendMessage(m);
    }


    /**
     * Message 291 carries flash progress, with the code in arg1 and the progress value in arg2.
     * When the code is 130, the screen changes to the updating text and keeps the bar. Message 292
     * picks the success or failure screen from arg1.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 291) {
                downloadProgressBar.setProgress(msg.arg2);
                if (msg.arg1 == 130) {
                    showViews(new View[]{titleView, updateHintView, downloadProgressBar});
                    if (isAdded()) {
                        updateHintView.setText(getResources().getString(R.string.activator_updating));
                    }
                }
            } else if (msg.what == 292) {
                if (msg.arg1 == 0) {
                    showSuccess();
                } else {
                    showFailure();
                }
            }
        }
    };


    /**
     * Listens only for USB attach. It is registered on the host activity here and unregistered in
     * onDestroyView.
     */
    private void registerUsbReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        if (getActivity() != null) {
            getActivity().registerReceiver(usbStateReceiver, filter);
        }
    }


    private final BroadcastReceiver usbStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.info("ActivatorUpdateDialog","mUsbStateChangeReceiver onReceive: " + intent.getAction());
            // On attach with the device ready, a transfer starts only when none is running and
            // none has yet succeeded, so reattaching after a failure retries. If the device is not
            // ready, it shows a toast and the failure screen.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                if (AppConfig.deviceReady) {
                    if (!updating && !updateResult) {
                        startTransfer();
                    }
                } else {
                    ToastUtils.showToastReplacing("设备未能接收到abl命令,请打开激活器");
                    showFailure();
                }
            }
        }
    };

    /**
     * Teardown mirrors setup: it unregisters from the bus, cancels and nulls both timers, removes
     * the receiver, and sends command 2 only when AppConfig.deviceReady is true.
     */
    @Override
    public void onDestroyView() {
        BusProvider.unregister(this);
        if (updateTimeoutTimer != null) {
            updateTimeoutTimer.cancel();
            updateTimeoutTimer = null;
        }
        if (deviceCheckTimer != null) {
            deviceCheckTimer.cancel();
            deviceCheckTimer = null;
        }

        if (getActivity() != null) {
            getActivity().unregisterReceiver(usbStateReceiver);
        }

        if (AppConfig.deviceReady) {
            GattManager.getInstance().sendUpdateInOut(2);
        }
        updating = false;
        super.onDestroyView();
    }

}
