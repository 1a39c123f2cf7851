/*
 * Runs the firmware upgrade page for a connected game controller. After the title animation ends,
 * it asks FirmwareManager whether newer firmware exists for the model derived from the handle
 * name. It then makes sure Bluetooth and location are on, downloads the file and sends it by one
 * of four routes: OtaManager for G2/G3 devices, FirmwareUpdater over GattManager for several named
 * models, or a BLE scan for a bootloader-mode device followed by either Nordic DFU or
 * E2OtaUpgrader. Success is confirmed either directly or by an Otto BleINFChangeEvent once the
 * controller reconnects, and failures show a retry path.
 */
package com.dortabex.center.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.e2ota.E2OtaUpgrader;
import com.squareup.otto.Subscribe;
import com.telink.ota.fundation.StatusCode;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.devicemodel.DeviceModel;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.business.firmware.ble.OtaCallback;
import com.dortabex.center.business.firmware.ble.OtaManager;
import com.dortabex.center.business.manager.FirmwareManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.GattResultEvent;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.service.DfuService;
import com.dortabex.center.ui.widget.CommonTipsView;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.FirmwareUpdater;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PopupPositioner;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.TimeUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuForkSettings;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Fragment state is shared between asynchronous callbacks (download, scan, DFU listener, OTA
 * listeners, Otto events) that all run back into the same fields, so most fields are written in
 * one callback and read in a later one.
 */
public class DfuAllFragment extends BaseFragment {
    /**
     * Static flag that is true from onPreCreate until onDestroy, readable by other code without a
     * fragment reference.
     */
    public static boolean sActive;
    /**
     * Guards showNoUpdate so its toast and delayed finish are scheduled at most once, even though
     * several failure paths call it.
     */
    private boolean noUpdateShown;
    private View updateLayout;
    private E2OtaUpgrader e2Upgrader;
    private FirmwareUpdater otaHelper;
    private View skipLayout;
    private TextView skipTopButton;
    private View locationLayout;
    private TextView updateDesView;
    private TextView retryButton;
    private ProgressBar progressBar;
    private TextView succeedButton;
    private ImageView closeButton;
    private BluetoothDevice device;
    /**
     * Controller firmware version parsed as hex in onPreCreate, e.g. "0C" gives 12. It stays 0 for
     * AX1 / 2585N2 handle names, which skip the parse.
     */
    private int handleValue;
    /**
     * Uptime of the last accepted skip-top click, used for the 500 ms debounce in
     * onSkipTopClicked.
     */
    private long lastClickTime;
    /**
     * True between startScan and stopScan. It keeps startFirmwareUpgrade from starting a second
     * scan and tells the 10 s scan timeout whether it still has work to do.
     */
    private boolean scanning;
    /**
     * 0 or 1 from the arguments. With 1 the page shows the "2/3" step indicator, a skip option on
     * error and finishUpgrade on completion. With 0 the page indicator is hidden and the activity
     * simply finishes.
     */
    private int connectType;
    /**
     * Main-thread handler for all delayed work. onDestroy clears every callback and token on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String expectedName;
    private CommonTipsView timeoutView;
    /**
     * Set by each success callback. refreshDeviceInfoChange ignores reconnect events until it is
     * true.
     */
    private boolean upgradeDone;
    /**
     * Display name from DeviceModel, matched against advertised names while scanning for the
     * bootloader-mode device.
     */
    private String deviceNameFilter;
    private String handleName;
    private String handlerType;
    /**
     * Firmware name from DeviceModel, sent as a field in reportUpgradeStat.
     */
    private String firmwareVersion;

  private  GattManager  gattManager;
  /**
   * Set by checkFirmwareFile and handed to the Nordic DFU initiator as the zip source.
   */
  private  Uri  firmwareUri ;
  private  File  firmwareFile;
    /**
     * Arguments must be set by the caller before the fragment starts, because onPreCreate reads
     * "handleName" and "connectType" from them.
     */
    public static DfuAllFragment newInstance() {
        return new DfuAllFragment();
    }


    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        ((SubActivity) getActivity()).setTitle("DfuAllFragment");
        sActive = true;
        // Bundle must carry "handleName"; connectType defaults to 0 when absent.
        Bundle bundle = getArguments();
        handleName = bundle.getString("handleName");
        connectType = bundle.getInt("connectType", 0);
        if (handleName.contains("AX1") || handleName.contains("BETOP 2585N2 ")) {

        } else {
            // Other controllers need a non-empty hex firmware version from GattManager. Without it
            // the activity is closed before any views are built, and the return skips the rest of
            // setup.
            String fwVer = GattManager.firmwareVersion;
            if (!TextUtils.isEmpty(fwVer)) {
                handleValue = Integer.parseInt(fwVer, 16);
            } else {
                getActivity().finish();
                return;
            }
        }
    }

    /**
     * Wires click listeners on the update, retry, success, location, skip and close buttons, and
     * prepares the reconnect-timeout tips view that timeoutRunnable later shows.
     */
    @Override
    public void initViews(View root) {
        updateLayout = findViewById(R.id.layout_update);
        updateDesView = (TextView) findViewById(R.id.tv_update_des);
        retryButton = (TextView) findViewWithListener(R.id.btn_retry_again);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        succeedButton = (TextView) findViewWithListener(R.id.btn_update_succeed);

        locationLayout = findViewById(R.id.layout_location);
        findViewWithListener(R.id.btn_location);
        skipTopButton = (TextView) findViewWithListener(R.id.btn_skip_top);
        skipLayout = findViewById(R.id.layout_skip);
        findViewWithListener(R.id.btn_skip);
        findViewWithListener(R.id.btn_cancel_skip);
        closeButton = (ImageView) findViewWithListener(R.id.btn_close);
        timeoutView = (CommonTipsView) findViewById(R.id.connect_timeout_view);
        timeoutView.setTipsText(R.string.dfu_reconnect_timeout_tip).setOkText(R.string.back).hideCloseIcon()
                .setClickCallback(new CommonTipsView.TipsClickCallback() {
                    @Override
                    public void onOkClick() {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Result code handed back to the launching activity when the user
                            // leaves from the reconnect-timeout view.
                            activity.setResult(8210);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onCloseClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
        // This only builds the title and page animation, whose end triggers
        // startFirmwareCheck and so the firmware check.
        setupTitleAnimation();
    }

    /**
     * Animates the title, and for connectType 1 the page indicator, from the centre of the parent
     * into their layout positions. The title animation's end starts the firmware check, so nothing
     * network- or Bluetooth-related happens before it ends.
     */
    private void setupTitleAnimation() {
        View titleLayout = findViewById(R.id.layout_title);
        View titleView = findViewById(R.id.tv_title);
        TextView pageView = (TextView) findViewById(R.id.tv_page);
        // Builds the "2/3" step label with the first digit coloured through Html.fromHtml.
        String page = "<font color=\"#E6002D\">2</font>/3";
        pageView.setText(Html.fromHtml(page));
        if (connectType == 0) {
            pageView.setVisibility(View.GONE);
        }
        // A pre-draw listener is used because view widths and positions are only known after
        // layout. It removes itself so the offsets are computed once.
        titleLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                titleLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                View target = (View) titleLayout.getParent();
                int space = getResources().getDimensionPixelSize(R.dimen.px20);
                // Offset that places the title's centre at the parent's centre. For example,
                // parent 1080, title 400 and left 40 gives (1080-400)/2-40 = 300 px.
                int nSpaceX = (target.getWidth() - titleView.getWidth()) / 2 - titleView.getLeft();
                int nSpaceY = target.getHeight() / 2;
                titleView.setTranslationX(nSpaceX);
                titleView.setTranslationY(nSpaceY);
                ObjectAnimator animatorA = ObjectAnimator.ofFloat(titleView, "alpha", 0f, 1f);
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(titleView, "translationX", nSpaceX, 0f);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(titleView, "translationY", nSpaceY, 0f);
                animatorA.setDuration(1000);
                animatorX.setDuration(500);
                animatorY.setDuration(500);
                AnimatorSet animatorSet = new AnimatorSet();
                // Alpha runs first for 1000 ms, then the X and Y moves run together for 500 ms, so
                // the listener fires after about 1.5 s.
                animatorSet.play(animatorA).before(animatorX);
                animatorSet.play(animatorA).before(animatorY);
                animatorSet.start();
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        updateLayout.setVisibility(View.VISIBLE);
                        startFirmwareCheck();
                    }
                });

                if (connectType != 0) {
                    int nSpaceX2 = (target.getWidth() - pageView.getWidth()) / 2 - pageView.getLeft();
                    // Starts the page label one title height plus the px20 spacing below the
                    // title's start point, so both slide up together.
                    int nSpaceY2 = nSpaceY+titleView.getHeight()+space;
                    pageView.setTranslationX(nSpaceX2);
                    pageView.setTranslationY(nSpaceY2);
                    ObjectAnimator animatorA2 = ObjectAnimator.ofFloat(pageView, "alpha", 0f, 1f);
                    ObjectAnimator animatorX2 = ObjectAnimator.ofFloat(pageView, "translationX", nSpaceX2, 0f);
                    ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(pageView, "translationY", nSpaceY2, 0f);
                    animatorA2.setDuration(1000);
                    animatorX2.setDuration(500);
                    animatorY2.setDuration(500);
                    AnimatorSet animatorSet2 = new AnimatorSet();
                    animatorSet2.play(animatorA2).before(animatorX2);
                    animatorSet2.play(animatorA2).before(animatorY2);
                    animatorSet2.start();
                }
                // Returning false cancels this first draw so the frame is redrawn with the
                // translations already applied, avoiding a flash at the final position.
                return false;
            }
        });
    }

    /**
     * Called only from the title animation's end. It shows the pulsing progress bar, then fetches
     * the GattManager singleton that checkFirmware needs.
     */
    private void startFirmwareCheck() {
        playProgressAnimation();
       gattManager = GattManager.getInstance();
        checkFirmware();

    }

    /**
     * Uses a full bar with a fade in/out animation as a busy indicator while the version check
     * runs. It falls back to the application context when the fragment is already detached.
     */
    private void playProgressAnimation() {
        progressBar.setProgress(100);
        Context context;
        if (getContext() == null) {
            context = ZApplication.getAppContext();
        } else {
            context = getContext();
        }
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.alpha_0_1_0);
        progressBar.startAnimation(anim);
    }

    /**
     * Resolves the model from handleName through DeviceModel, then asks FirmwareManager for an
     * update. An empty firmware version or an empty model code goes straight to the no-update
     * path.
     */
    private void checkFirmware() {


        String firmwareVerser = gattManager.getFirmwareVersion();

        if (TextUtils.isEmpty(firmwareVerser)) {
            showNoUpdate();
        } else {
            // The four DeviceModel values feed different later steps: the model code selects the
            // upgrade route, the display name filters scan results, the product name confirms
            // reconnection, and the firmware name goes into reportUpgradeStat.
            DeviceModel deviceModel = new DeviceModel(handleName);
            handlerType = deviceModel.getModelCode();
            firmwareVersion = deviceModel.getBfmName();
            deviceNameFilter = deviceModel.getDisplayName();
            expectedName = deviceModel.getProductName();
            Log.d("G2TL-log", handlerType+"");//手柄类型编号
            if (TextUtils.isEmpty(handlerType)) {
                showNoUpdate();
            } else {
                // The second argument is true only for connectType 0.
                FirmwareManager.checkFirmwareVersion(handlerType, connectType == 0, new FirmwareManager.FirmwareCallback() {
                    @Override
                    public void onUpdateAvailable(final FirmwareBean firmwareBean) {
                        // Stops the busy pulse and resets the bar so it can show real upload
                        // progress.
                        progressBar.setProgress(0);
                        progressBar.clearAnimation();
                        // G2/G3 devices report progress through OtaManager's listener, so only the
                        // other routes register the Nordic DFU progress listener.
                        if (!BluetoothDeviceUtils.isBtpG2OrG3()) {
                            registerDfuListener();
                        } else {
                            Log.d("G2TL-log", "isG2tl");
                        }

                        // Models that need the user to press a key first are unpaired here and
                        // wait for the retry button, which needsPressKeyOta relabels as "update".
                        // The others start immediately.
                        if (needsPressKeyOta()) {
                            BluetoothDeviceUtils.unpairBetopDevices();
                        } else {
                            checkBluetoothAndStart();
                        }
                    }

                    @Override
                    public void onNoUpdate() {
                        showNoUpdate();
                    }
                });
            }
        }
    }

    /**
     * Entered from several places: an empty firmware version, an empty model code, no update on
     * the server, no firmware file, or a download error.
     */
    private void showNoUpdate() {
        Log.d("G2TL-log", "noDfu" );
        if (!noUpdateShown) {
            noUpdateShown = true;
            updateDesView.setText(R.string.dfu_no_update_tip);
            // After 1 s, with the fragment still attached, the in-flow case (connectType 1) moves
            // on through finishUpgrade; both cases show the same tip as a toast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        if (connectType == 1) {
                            finishUpgrade();
                        }
                        ToastUtils.showReplacingToastRes(R.string.dfu_no_update_tip);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Shows the tips view over a blurred copy of the window decor. Its OK button finishes the
     * activity with result 8210.
     */
    private void showTimeout() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        timeoutView.setVisibility(View.VISIBLE);
        timeoutView.setBlurBg(activity.getWindow().getDecorView());
    }

    /**
     * Wording depends on whether AppState.userIdText is empty.
     */
    private void showUpgradeSuccess() {
        if (TextUtils.isEmpty(AppState.userIdText)) {
            updateDesView.setText("升级完成，请等待设备回连...");
        } else {
            updateDesView.setText("升级完成!");
        }
        succeedButton.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enables the retry button, which reruns checkBluetoothAndStart. It offers skip
     * (connectType 1) or close (otherwise), and for non-G2/G3 devices stops DfuService so a retry
     * starts a fresh service.
     */
    private void showUpgradeError() {
        updateDesView.setText(R.string.dfu_err_tips);
        retryButton.setText(R.string.retry);
        retryButton.setEnabled(true);
        retryButton.setVisibility(View.VISIBLE);

        if (connectType == 1) {
            skipTopButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        if (!BluetoothDeviceUtils.isBtpG2OrG3()) {
            Context context = getContext();
            if (context != null) {
                context.stopService(new Intent(context, DfuService.class));
            }
        }
    }

    private void showLocationPage() {
        updateLayout.setVisibility(View.GONE);
        locationLayout.setVisibility(View.VISIBLE);
    }

    private void showUpdatePage() {
        updateLayout.setVisibility(View.VISIBLE);
        locationLayout.setVisibility(View.GONE);
    }

    /**
     * Condition groups as ((2585N2S and version below 13) or newbdn3) and Android 10 or later. For
     * example, version "0C" (12) on Android 10 qualifies, while "0D" (13) does not. When it
     * qualifies, it also shows the press-key tip and turns the retry button into an "update"
     * button.
     */
    private boolean needsPressKeyOta() {
        if ((handlerType.equals("2585N2S") && handleValue < 13 || handlerType.equals("newbdn3")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((TextView) findViewById(R.id.tv_press_key_ota)).setVisibility(View.VISIBLE);
            retryButton.setText(R.string.update);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setEnabled(true);
            return true;
        }
        return false;
    }

    /**
     * Gate that is re-entered from the retry button, onActivityResult and onResume. It asks for
     * Bluetooth first, then location, and only then starts downloading. G2/G3 devices skip both
     * checks.
     */
    private void checkBluetoothAndStart() {
        skipTopButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        if (!BluetoothDeviceUtils.isBtpG2OrG3()){
            BluetoothScanner bluetoothScanner = BluetoothScanner.getInstance();
            if (!bluetoothScanner.isBluetoothEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 0 is matched in onActivityResult, which resumes here once Bluetooth
                // is on.
                startActivityForResult(enableIntent, 0);
            } else if (getContext() != null && !SystemUtils.isLocationEnabled(getContext())) {
                // Shows the location page instead of starting. onResume resumes here once location
                // is enabled and that page is still visible.
                showLocationPage();
            } else if (handlerType.equals("2585N2S") && handleValue < 13 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The low-version 2585N2S on Android 10+ goes through resumeDownload, which does
                // not send the direct keyboard command that startDfu sends.
                resumeDownload();
            } else {
                startDfu();
            }
        }else {
            startDfu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires the location page to be visible, so a normal resume during an upgrade does not
        // restart it.
        if (SystemUtils.isLocationEnabled(getContext()) && locationLayout.getVisibility() == View.VISIBLE&&!BluetoothDeviceUtils.isBtpG2OrG3()) {
            checkBluetoothAndStart();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && BluetoothScanner.getInstance().isBluetoothEnabled()) {
            checkBluetoothAndStart();
        }
    }

    /**
     * For non-G2/G3 devices it first sends the keyboard-direct command through GattManager, then
     * downloads only if DfuService is not already running, so returning to a page with an upload
     * in progress does not start a second one.
     */
    private void startDfu() {
        showUpdatePage();
        if (!BluetoothDeviceUtils.isBtpG2OrG3()){
            GattManager.getInstance().sendKeyboardDirect();
            if (!isDfuServiceRunning()) {
                downloadFirmware();
            }
        }else {
            Log.d("G2TL-log", "isG2tl-downFirmwareInfo" );
            downloadFirmware();
        }

    }

    private void resumeDownload() {
        showUpdatePage();
        if (!isDfuServiceRunning()) {
            downloadFirmware();
        }
    }

    /**
     * Looks for DfuService among the running services by class name, and is also used by
     * shouldReload.
     */
    private boolean isDfuServiceRunning() {
        ActivityManager manager = (ActivityManager) ZApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Hides and disables retry for the whole download so it cannot be started twice. The
     * fresh-download callback and the ready-file callback both lead to the same report and
     * upgrade. A missing firmware file or a download error ends on the no-update path.
     */
    public void downloadFirmware() {
        retryButton.setEnabled(false);
        retryButton.setVisibility(View.INVISIBLE);
        Log.d("G2TL-log", "handlerType:" + handlerType);
        FirmwareManager.getInstance().prepareFirmware("", handlerType, new FirmwareManager.DownloadCallback() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onNoFirmware() {
                showNoUpdate();
            }

            @Override
            public void onDownloadComplete(File file) {
                Log.d("G2TL-log", "isG2tl-onDownloadFinish");
                reportUpdateGrade();
                startFirmwareUpgrade(file);
            }

            @Override
            public void onFileReady(File file) {
                Log.d("G2TL-log", "isG2tl-onSucceed");
                reportUpdateGrade();
                startFirmwareUpgrade(file);
            }

            @Override
            public void onError() {
                showNoUpdate();
            }
        });
    }

    /**
     * Chooses the upgrade route. G2/G3 devices use OtaManager with the file as is. A1N2, A1N3,
     * 2650NS and Bd3sn read the file into memory for FirmwareUpdater. All others validate the file
     * and then scan for the device in bootloader mode.
     */
    public void startFirmwareUpgrade(File file) {
        if (BluetoothDeviceUtils.isBtpG2OrG3()) {
            if (file.exists()) {
                Log.d("G2TL-log", "isG2tl-startG2TLDfu" );
                startG2tlDfu(file);
            }
            else {
                showUpgradeError();
            }
        }else {
            if (BluetoothDeviceUtils.isA1N2() || BluetoothDeviceUtils.isA1N3() || BluetoothDeviceUtils.is2650NS() || BluetoothDeviceUtils.isBd3sn()) {
                byte[] firmwareData = FileUtils.readBytes(getContext(), file);
                if (firmwareData != null) {
                    // "7312" is the key startHandleUpgrade requires before it runs the upgrade; a
                    // null byte read ends on the error page instead.
                    startHandleUpgrade("7312", firmwareData);
                } else {
                    showUpgradeError();
                }
            } else {
                if (checkFirmwareFile(file)) {
                    if (!scanning) {
                        startScan();
                    }
                } else {
                    showUpgradeError();
                }
            }
        }

    }

    /**
     * Accepts a file whose extension matches "zip" in any case, e.g. "fw.ZIP". It also accepts any
     * file when handlerType is contained in the string "e2". On acceptance it stores both the Uri
     * and the File for the later DFU or E2 start. A rejected extension deletes the file and shows
     * a format toast; a null or missing file shows a network toast.
     */
    public boolean checkFirmwareFile(File file) {
        if (file != null && file.exists()) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            if (extension.matches("(?i)ZIP") || "e2".contains(handlerType)) {
                firmwareUri = Uri.fromFile(file);
                firmwareFile = file;
                return true;
            } else {
                FileUtils.deleteFile(file.getPath());
                ToastUtils.showReplacingToastRes(R.string.dfu_fomat_error);
            }
        } else {
            ToastUtils.showReplacingToastRes(R.string.no_dfu_check_net);
        }
        return false;
    }
    /**
     * Initialises FirmwareManager with the application context, then attaches progressListener to
     * Nordic DFU broadcasts. onDestroy unregisters it with the same context.
     */
    private void registerDfuListener() {
        FirmwareManager.getInstance().init(ZApplication.getAppContext());
        DfuServiceListenerHelper.registerProgressListener(ZApplication.getAppContext(), progressListener);
    }

    private void stopDfuService() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            getActivity().stopService(new Intent(activity, DfuService.class));
        }
    }

    /**
     * Clears every pending handler task first, including the no-update finish, the scan timeout,
     * the reconnect timeout and the delayed service stop, so none runs on a destroyed fragment.
     * Then it stops the service and scan and detaches listeners.
     */
    @Override
    public void onDestroy() {
        sActive = false;
        handler.removeCallbacksAndMessages(null);
        stopDfuService();
        stopScan();
        DfuServiceListenerHelper.unregisterProgressListener(ZApplication.getAppContext(), progressListener);
        if (otaHelper != null) {
            otaHelper.cancel();
        }
        super.onDestroy();
    }

    /**
     * Stopping is skipped unless a scan is active, so repeated calls are harmless.
     */
    private void stopScan() {
        if (scanning) {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            scanning = false;
        }
    }

    /**
     * Starts a low-latency BLE scan whose results arrive in batches once per second, which is why
     * only onBatchScanResults does work. A 10 s timeout ends the scan with the error page if no
     * matching device was found.
     */
    private void startScan() {
        updateDesView.setText(R.string.begin_scan);
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000)
                .setUseHardwareBatchingIfSupported(false);
        List<ScanFilter> filters = new ArrayList<>();
        // A filter with a null service UUID places no UUID restriction, so every advertiser is
        // reported and matching is done by name in the callback.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(null).build();
        filters.add(filter);
        scanner.startScan(filters, builder.build(), scanCallback);
        scanning = true;
        // scanCallback is used as the token so an earlier pending timeout from a previous scan is
        // removed before the new one is queued.
        handler.removeCallbacksAndMessages(scanCallback);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    stopScan();
                    showUpgradeError();
                }
            }
        }, scanCallback, SystemClock.uptimeMillis() + 1_0000);
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                ScanRecord scanRecord = result.getScanRecord();
                if (scanRecord == null) {
                    continue;
                }
                String name = scanRecord.getDeviceName();
                LogUtils2.logInfo("DfuAllFragment onBatchScanResults "+name);
                if (!TextUtils.isEmpty(name)) {
                    if (name.contains(deviceNameFilter)&&(name.contains("BOOT")||name.contains("OT"))) {
                        BluetoothDevice device = result.getDevice();
                        if (device != null) {
                            onDeviceFound(device, name);
                        }
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    };

    /**
     * Stores the device for startNordicDfu and stops scanning so the 10 s timeout sees scanning
     * false and does nothing. Then it routes by handlerType: models whose code is contained in
     * "e2", "a1n2" or "a1n3" use E2OtaUpgrader, and all others use Nordic DFU.
     */
    public void onDeviceFound(BluetoothDevice device, String deviceName) {
        this.device = device;
        if (scanning) {
            stopScan();
        }

        if ("e2".contains(handlerType)) {
            startE2Upgrade(this.device.getAddress(), firmwareFile);
        } else if ("a1n2".contains(handlerType) || "a1n3".contains(handlerType)) {
            startE2Upgrade(this.device.getAddress(), firmwareFile);
        } else {
            startNordicDfu();
        }
    }

    /**
     * Builds the Nordic DFU request from shared preferences and the device found by the scan, then
     * starts DfuService with the zip stored by checkFirmwareFile. Progress and outcome come back
     * through progressListener.
     */
    private void startNordicDfu() {
        updateDesView.setText(R.string.dfu_nor_tip);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ZApplication.getAppContext());
        final boolean keepBond = preferences.getBoolean("settings_keep_bond", false);
        final boolean assumeDfuMode = preferences.getBoolean("settings_assume_dfu_mode", false);
        // Packet receipt notifications default to on only below Android 6.0 unless the preference
        // says otherwise.
        final boolean packetReceiptNotificationsEnabled = preferences.getBoolean("settings_packet_receipt_notification_enabled", Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        String value = preferences.getString("settings_number_of_packets", String.valueOf(12));
        // Default of 12 packets, also used when the stored string is not a number.
        int numberOfPackets = 12;
        try {
            numberOfPackets = Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            // an unreadable setting keeps the default packet count
        }
        final DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                .setDeviceName(device.getName())
                .setKeepBond(keepBond)
                .setForceDfu(assumeDfuMode)
                .setPacketsReceiptNotificationsEnabled("newbdn3".equals(handlerType) ? true : packetReceiptNotificationsEnabled)
                .setPacketsReceiptNotificationsValue("newbdn3".equals(handlerType) ? 0x06 : numberOfPackets)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // DfuForkSettings.readVersionErr is static, and every branch assigns it before start. That
        // way a value set for one model never carries over to the next upgrade.
        if ("newbdn3".equals(handlerType)) {
            if ("BETOP BD3IN OTA".equals(device.getName())) {
                DfuForkSettings.readVersionErr = 3;
            } else {
                DfuForkSettings.readVersionErr = 2;
            }
        } else if ("bd3s".equals(handlerType)) {
            DfuForkSettings.readVersionErr = 2;
        } else {
            DfuForkSettings.readVersionErr = 0;
        }
        starter.setZip(firmwareUri, null);
        starter.start(ZApplication.getAppContext(), DfuService.class);
    }

    /**
     * Sets the OtaManager listener before the target, firmware and connect calls, so no early
     * event is missed. The listener handles error, progress and completion for G2/G3 devices.
     */
    private void startG2tlDfu(File file) {
        updateDesView.setText(R.string.dfu_nor_tip);
        Log.d("G2TL-log", "isG2tl-startG2TLDfu2" );
        OtaManager.getInstance(getContext()).setListener(new OtaCallback() {
            @Override
            public void onError(StatusCode code) {
                Log.d("G2TL-log", "status："+code.getCode()+"statusdDsc:"+code.getDesc());
                // Stores "dfu" as 1 after a failure; every success path stores 0.
                DefaultPrefs.getInstance().putInt("dfu", 1);
                reportUpgradeStat("2");
                showUpgradeError();
            }

            @Override
            public void onProgress(int i) {
                // Progress is held at 99 until onComplete sets 100, so a full bar means the device
                // confirmed completion rather than only that all data was sent.
                if (i >= 100) {
                    progressBar.setProgress(99);
                } else {
                    progressBar.setProgress(i);
                }
            }

            @Override
            public void onStatus(StatusCode blockSize) {
            }

            @Override
            public void onStage(int stage) {
            }

            @Override
            public void onComplete() {
                LogUtils2.logInfo("DfuAllFragment onDfuCompleted");
                // Clears the stored user id text and token. refreshDeviceInfoChange later checks
                // that text against expectedName once the controller reconnects.
                if (!TextUtils.isEmpty(AppState.userIdText)) {
                    AppState.userIdText = "";
                    AppState.userToken = "";
                }
                progressBar.setProgress(100);
                reportUpgradeStat("1");
                upgradeDone = true;
                DefaultPrefs.getInstance().putInt("dfu", 0);
            }
        });
        OtaManager.getInstance(getContext()).setTarget(device, handleName);
        // Outside production, the file size, name and time are appended to a local log for
        // diagnosis.
        if (!AppUrls.isProduction() && file != null) {
            LogUtils2.appendResLog("file-size : " + file.length() + " ### file-name : " + file.getName() + "\n"
                    + TimeUtils.formatDuration(System.currentTimeMillis()), "g2tl_dfu_file_size");
        }

        // The file is read fully into memory and handed to OtaManager before connect starts the
        // transfer.
        byte[] firmwareData = FileUtils.readBytes(getContext(), file);
        OtaManager.getInstance(getContext()).setFirmware(firmwareData);
        OtaManager.getInstance(getContext()).connect();
    }

    /**
     * Sends the stored "handlegradid" value (0 if never stored) with a constant 2 to
     * "updateGradNum". The network is forced and both results are ignored, so a failure never
     * affects the upgrade.
     */
    public void reportUpdateGrade() {
        int score =  DefaultPrefs.getInstance().getInt("handlegradid",0);

        String publicHead = AppUrls.getPubUrl();
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addIntParam(score)
                .addIntParam(2);
        String url = ApiUrlBuilder.buildUrl(publicHead, "updateGradNum", paramBuilder);

        RequestBuilder builder = new RequestBuilder();
        builder.setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("updateGradNum", ""))
                .setRequestUrl(url)
                .build()
                .execute(new ResponseCallback<ResultItem>() {
            @Override
            public void onSuccess(ResultItem resultItem, boolean isCache) {

            }

            @Override
            public void onFailed(ResultItem resultItem) {

            }
        });
    }

    /**
     * Reports an upgrade outcome: call sites pass "1" after success and "2" after failure. Nothing
     * is sent unless GattManager has both a serial number and a last firmware version.
     */
    private void reportUpgradeStat(String upgradeState) {
        if (TextUtils.isEmpty(GattManager.serialNumber) || TextUtils.isEmpty(GattManager.lastFirmwareVersion)) {
            return;
        }
        String publicHead = AppUrls.getPubUrl();
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(GattManager.serialNumber)
                .addAppInfo()
                .addParam(DeviceInfo2.getModel())
                .addParam(DeviceInfo2.getVersionCode(ZApplication.getAppContext()))
                .addParam(DeviceInfo2.getReleaseVersion())
                .addIntParam(Integer.parseInt(GattManager.lastFirmwareVersion, 16))
                .addParam(AppState.batteryLevel)
                .addParam(upgradeState)
                .addParam("")
                .addParam(firmwareVersion)
                .addParam(DeviceInfo2.getBluetoothName());
        String url = ApiUrlBuilder.buildUrl(publicHead, "handleUpgradeStat", paramBuilder);

        RequestBuilder builder = new RequestBuilder();
        // Caching is turned off, and the "handleUpgradeStat" tag is passed with the request.
        builder.setRequestUrl(url)
                .setCacheKey(ApiUrlBuilder.hashParams("handleUpgradeStat", url))
                .setUseCache(false).setRequestUrl(url).build()
                .executeWithTag(new ResponseCallback<ResultItem>() {
            @Override
            public void onSuccess(ResultItem resultItem, boolean isCache) {

            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onFailed(ResultItem resultItem) {

            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
            }
        }, "handleUpgradeStat");
    }

    /**
     * Routes buttons. Retry reruns the Bluetooth/location gate. Success, skip and close leave the
     * page through finishUpgrade or result 8196 depending on connectType. Skip-top only opens the
     * confirm layout.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_retry_again:
                checkBluetoothAndStart();
                break;
            case R.id.btn_update_succeed:
                if (connectType == 1) {
                    finishUpgrade();
                } else {
                    getActivity().setResult(8196);
                    getActivity().finish();
                }
                break;
            case R.id.btn_location:
                // Request code 103 is not handled in onActivityResult; onResume restarts the flow
                // instead.
                SystemUtils.openLocationSettings(getActivity(), 103);
                break;
            case R.id.btn_skip:
                finishUpgrade();
                break;
            case R.id.btn_skip_top:
                onSkipTopClicked();
                break;
            case R.id.btn_cancel_skip:
                skipLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_close: {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.setResult(8196);
                    activity.finish();
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * Posted 30 s after Nordic DFU completes and removed by refreshDeviceInfoChange when the
     * controller reconnects. If it runs, the reconnect is treated as missed and the timeout view
     * is shown.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setProgress(100);
            device = null;
            showTimeout();
        }
    };

    /**
     * Bridges FirmwareUpdater to the controller. Outgoing commands go through GattManager, and
     * replies come back through gattResult into onPacketReceived. Progress is posted to the main
     * thread because the upgrade runs on the worker thread started in startHandleUpgrade.
     */
    private FirmwareUpdater.UpdateListener otaCallback = new FirmwareUpdater.UpdateListener() {
        @Override
        public void onSend(String cmd, byte[] data) {
            GattManager.getInstance().sendFirmwareData(cmd, data);
        }

        @Override
        public void onProgress(final int progress) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
        }
    };
    /**
     * Receives Nordic DFU events for the upload started in startNordicDfu. Most events are only
     * logged; progress, completion, abort and error drive the UI and the reports.
     */
    private DfuProgressListener progressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            LogUtils2.logInfo("DfuAllFragment onDeviceConnecting");
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            LogUtils2.logInfo("DfuAllFragment onDeviceConnected");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            LogUtils2.logInfo("DfuAllFragment onDfuProcessStarting");
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            LogUtils2.logInfo("DfuAllFragment onDfuProcessStarted");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            LogUtils2.logInfo("DfuAllFragment onEnablingDfuMode");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // Held at 99 for the same reason as the G2/G3 progress: only onDfuCompleted shows 100.
            if (percent >= 100) {
                progressBar.setProgress(99);
            } else {
                progressBar.setProgress(percent);
            }
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            LogUtils2.logInfo("DfuAllFragment onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            LogUtils2.logInfo("DfuAllFragment onDeviceDisconnecting");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            LogUtils2.logInfo("DfuAllFragment onDeviceDisconnected");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            LogUtils2.logInfo("DfuAllFragment onDfuCompleted");

            progressBar.setProgress(100);
            reportUpgradeStat("1");
            upgradeDone = true;
            DefaultPrefs.getInstance().putInt("dfu", 0);
            // Waits 30 s (3_0000 ms) for the controller to reconnect, and stops DfuService after
            // 5.6 s (5_600 ms).
            handler.postDelayed(timeoutRunnable, 3_0000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopDfuService();
                }
            }, 5_600);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            LogUtils2.logInfo("DfuAllFragment onDfuAborted");
            DefaultPrefs.getInstance().putInt("dfu", 1);
            reportUpgradeStat("2");
            showUpgradeError();

        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            LogUtils2.logInfo("DfuAllFragment onError " + message + ", type=" + errorType + ", errorCode=" + error + ", address=" + deviceAddress);
            DefaultPrefs.getInstance().putInt("dfu", 1);
            reportUpgradeStat("2");
            showUpgradeError();
            // After 200 ms, cancels the notification with id 283.
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) ZApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(283);
                }
            }, 200);
            LogUtils2.logInfo("DfuAllFragment onError");
        }
    };
    /**
     * Ignores the click if the fragment is detached or if the last accepted click was within 500
     * ms. Otherwise it fades the skip layout in over 200 ms and positions it with PopupPositioner
     * once it has been laid out.
     */
    private void onSkipTopClicked() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastClickTime <= 500) {
            return;
        }
        lastClickTime = currentTime;
        skipLayout.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(skipLayout, "alpha", 0, 1);
        alphaAnimator.setDuration(200);
        alphaAnimator.start();
        skipLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                skipLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                PopupPositioner.position(getContext(), activity.getWindow().getDecorView(), skipLayout);
                return false;
            }
        });
    }

    /**
     * Otto event fired when device info changes. Before an upgrade has finished it is ignored.
     * Afterwards, a user id text containing the model's product name counts as the upgraded
     * controller coming back.
     */
    @Subscribe
    public void refreshDeviceInfoChange(BleINFChangeEvent event) {
        final FragmentActivity activity = getActivity();
        Log.d("G2TL-log", "BleINFChangeEvent#1" );


        if (activity != null && upgradeDone) {
            boolean isSameDevice = AppState.userIdText.contains(expectedName);
            Log.d("G2TL-log", "BleINFChangeEvent#2"+isSameDevice);
            if (isSameDevice) {
                // Cancels the 30 s reconnect timeout before reporting success, so the timeout view
                // cannot appear afterwards.
                handler.removeCallbacks(timeoutRunnable);
                updateDesView.setText(R.string.connect_succ);
                succeedButton.setVisibility(View.VISIBLE);
                ToastUtils.showReplacingToastRes(R.string.update_success_1);
                Log.d("G2TL-log", "BleINFChangeEvent#3" + (connectType == 1));
                if (connectType == 1) {

                    finishUpgrade();
                } else {
                    activity.setResult(8196);
                    activity.finish();
                }
            }

        }
    }

    /**
     * Used when the page is part of a flow (connectType 1): opens the next page through
     * FragmentLauncher.openFragment4184, then finishes with result 8196.
     */
    private void finishUpgrade() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentLauncher.openFragment4184(activity);
            activity.setResult(8196);
            activity.finish();
        }
    }

    /**
     * Returns true while DfuService is still running.
     */
    @Override
    public boolean shouldReload() {
        if (isDfuServiceRunning()) {
            return true;
        }
        return false;
    }

    /**
     * Creates and initialises the E2 upgrader once, under the "e2_upgrade_state" name, and reuses
     * it for later attempts. Success only marks the upgrade done and reports it; the page still
     * waits for the reconnect event to show success.
     */
    private void startE2Upgrade(String address, File firmwareFile) {
        if (e2Upgrader == null) {
            e2Upgrader = new E2OtaUpgrader();
            e2Upgrader.init(getActivity().getApplication(), "e2_upgrade_state");
        }
        e2Upgrader.startUpgrade(address, firmwareFile, new E2OtaUpgrader.UpgradeListener() {
            @Override
            public void onStart() {
                updateDesView.setText(R.string.dfu_nor_tip);
            }

            @Override
            public void onProgress(final int progress, int max) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onSuccess() {
                if (!TextUtils.isEmpty(AppState.userIdText)) {
                    AppState.userIdText = "";
                    AppState.userToken = "";
                }
                ToastUtils.showReplacingToast("E2 OTA 升级成功");
                reportUpgradeStat("1");
                upgradeDone = true;
                DefaultPrefs.getInstance().putInt("dfu", 0);
            }

            @Override
            public void onFailure(String message, int errorCode) {
                ToastUtils.showReplacingToast("升级失败：" + message);
                showUpgradeError();
                // Overwrites the generic error text that showUpgradeError just set with the
                // upgrader's own message.
                updateDesView.setText("升级失败：" + message);
            }
        });
    }

    /**
     * Does nothing for an empty key or empty data. It creates FirmwareUpdater once with
     * otaCallback, and only a key containing "7312" starts the upgrade.
     */
    public void startHandleUpgrade(String key, final byte[] data) {
        if (TextUtils.isEmpty(key) || data == null || data.length <= 0) {
            return;
        }
        if (otaHelper == null) {
            otaHelper = new FirmwareUpdater();
            otaHelper.setListener(otaCallback);
        }

        if (key.contains("7312")) {
            updateDesView.setText(R.string.dfu_nor_tip);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The upgrade call returns its result directly, so it runs on a new thread;
                    // Bd3sn uses the retrying variant. The outcome is posted back to the main
                    // thread because it updates views.
                    final boolean success = BluetoothDeviceUtils.isBd3sn() ? otaHelper.runUpgradeRetry(data) : otaHelper.runUpgrade(data);
                    ZApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                ToastUtils.showReplacingToast("手柄升级成功");
                                reportUpgradeStat("1");
                                upgradeDone = true;
                                // This route shows success at once, without waiting for a
                                // reconnect event.
                                showUpgradeSuccess();
                                DefaultPrefs.getInstance().putInt("dfu", 0);
                            } else {
                                ToastUtils.showReplacingToast("升级失败");
                                showUpgradeError();
                                updateDesView.setText("升级失败");
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Forwards every non-empty GATT reply to the FirmwareUpdater, which needs these replies to
     * move through its upgrade. Replies received before otaHelper exists are dropped.
     */
    @Subscribe
    public void gattResult(GattResultEvent event) {
        byte[] data = event.getData();
        if (data != null && data.length > 0) {
            if (otaHelper != null) {
                otaHelper.onPacketReceived(data);
            }
        }
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_dfu_all;
    }
}
