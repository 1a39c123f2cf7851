/*
 * Works out a firmware model type from a device name and asks the "handleupgrade" backend for
 * firmware. It also decides whether an update is due and downloads the firmware package into an
 * app-private directory. checkFirmwareVersion reads the version fields held in GattManager and
 * sends them to the backend. It remembers the last valid single-row answer in static fields
 * guarded by LOCK and reports through FirmwareCallback. prepareFirmware queries by model type and
 * derives a local file name from the download path. It reuses a file already saved under that
 * name, and otherwise hands off to downloadFile, which reports through DownloadCallback. init
 * should run before downloadFile, because downloadFile writes into firmwareDir directly while only
 * init and getFirmwareFile set that directory.
 */
package com.dortabex.center.business.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.HashUtils;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.TimeUtils;

import java.io.File;

import okhttp3.Call;

public class FirmwareManager {

    private static final String TAG = "com.dortabex.center.business.d.m";

    /**
     * Returns the backend model type for a Bluetooth device name by substring match, or "" when
     * nothing matches. The first matching branch wins, so order matters: "BD3SN" is tested before
     * "BD3S" because every name containing "BD3SN" also contains "BD3S". Some types also depend on
     * live GattManager state, for example a "BD3NH" name with chip number "01" gives "newp1", and
     * any other chip gives "p1".
     */
    public String getModelType(String deviceName) {
        String e1 = "";
        if(deviceName.contains("W1")) {
            // The same "W1" name maps to two types depending on the firmware flag reported by
            // BluetoothDeviceUtils.
            if (BluetoothDeviceUtils.isFirmware0B()) {
                e1 = "lowpowerw1";
            } else {
                e1 = "w1";
            }
        }else if(deviceName.contains("BD3NH")) {
            e1 = "01".equals(GattManager.getInstance().getChipNumber()) ? "newp1" : "p1";
        }else if(deviceName.contains("BD3IN")) {
            // Chip "02" gives "newbdn3", chip "01" gives "oldtwobdn3", and any other value,
            // including null, falls through to "bdn3".
            if ("02".equals(GattManager.getInstance().getChipNumber())) {
                e1 = "newbdn3";
            } else if ("01".equals(GattManager.getInstance().getChipNumber())) {
                e1 = "oldtwobdn3";
            } else {
                e1 = "bdn3";
            }
        }else if(deviceName.contains("G1")) {
            e1 = "g1";
        } else if (deviceName.contains("H1")) {
            e1 = "h1";
        } else if (deviceName.contains("K1")) {
            e1 = "k1";
        }else if(deviceName.contains("E1")){
            e1 = "e1";
        }else if(deviceName.contains("EA")){
            e1 = "ea";
        }else if(deviceName.contains("E2")){
            e1 = "e2";
        }else if (deviceName.contains("2585N2")) {
            // Within the "2585N2" family the longer prefixed names are checked first. The "BTP
            // 2585N2S" form leaves the result as "", so callers treat it the same as an unknown
            // device.
            if (deviceName.contains("BETOP 2585N2S")) {
                e1 = "2585N2S";
            } else if (deviceName.contains("BTP 2585N2S")) {
                // 该型号不返回类型
            } else {
                e1 = "2585N2";
            }
        } else if (deviceName.contains("BTP-H2")) {
            e1 = "h2";
        } else if (deviceName.contains("A1N2")) {
            e1 = "a1n2";
        } else if (deviceName.contains("A1N3")) {
            e1 = "a1n3";
        } else if (deviceName.contains("2650NS")) {
            e1 = "2650ns";
        } else if(deviceName.contains("BTP-G2")) {
            e1 = "g2";
        } else if(deviceName.contains("BTP-G3")) {
            e1 = "g3";
        } else if(deviceName.contains("BTP-T1")) {
            e1 = "t1";
        } else if (deviceName.contains("BD3SN")) {
            e1 = "bd3sn";
        } else if (deviceName.contains("BD3S")) {
            e1 = "bd3s";
        } else if (deviceName.contains("BAT3S")) {
            e1 = "bat3s";
        }
        return e1;
    }

    /**
     * Mapping used for USB-connected devices. It does not consult chip numbers, so it can differ
     * from getModelType for the same name, for example "BD3S" and "BAT3S" both become "newbdn3"
     * here. As in getModelType, the first substring that matches decides, and "" means no known
     * type.
     */
    public String getUsbModelType(String deviceName) {
        String e1 = "";
        if(deviceName.contains("W1")) {
            e1 = "w1";
        } else if (deviceName.contains("2585N2S")) {
            e1 = "2585N2S";
        } else if (deviceName.contains("A1N2")) {
            e1 = "a1n2";
        } else if (deviceName.contains("A1N3")) {
            e1 = "a1n3";
        } else if (deviceName.contains("2650NS")) {
            e1 = "2650ns";
        }  else if(deviceName.contains("BD3S")){
            e1 = "newbdn3";
        } else if(deviceName.contains("BAT3S")){
            e1 = "newbdn3";
        } else if(deviceName.contains("G1")){
            e1 = "g1";
        } else if(deviceName.contains("G2")){
            e1 = "g2";
        } else if(deviceName.contains("G3")){
            e1 = "g3";
        } else if(deviceName.contains("H1")){
            e1 = "h1";
        } else if(deviceName.contains("H2")){
            e1 = "h2";
        } else if(deviceName.contains("T1")){
            e1 = "t1";
        } else if(deviceName.contains("K1")){
            e1 = "k1";
        } else if(deviceName.contains("E1")){
            e1 = "e1";
        } else if(deviceName.contains("EA")){
            e1 = "ea";
        } else if(deviceName.contains("E2")){
            e1 = "e2";
        }
        return e1;
    }

    /**
     * checkFirmwareVersion reports through this interface: onUpdateAvailable carries the backend
     * row chosen as the firmware, and onNoUpdate covers a missing local version, an empty result,
     * a not-newer version and request failures.
     */
    public interface FirmwareCallback {
        void onUpdateAvailable(FirmwareBean newFirmware);
        void onNoUpdate();
    }

    /**
     * Sequence seen by prepareFirmware callers: onPrepare comes first. After it comes either
     * onFileReady for a cached file, or onDownloadStart followed by onDownloadComplete or onError,
     * or onNoFirmware when the backend has no download path.
     */
    public interface DownloadCallback {
        void onPrepare();
        void onDownloadStart();
        void onDownloadComplete(File firmwareFile);
        void onError();
        void onNoFirmware();
        /**
         * 固件文件已存在，无需下载
         */
        void onFileReady(File firmwareFile);
    }

    /**
     * Result of the last single-row version check whose row had both a download path and a
     * firmware number. It is read by getCachedFirmware only while lastType still matches.
     */
    private static FirmwareBean lastFirmware;
    private static String lastType;
    /**
     * Guards lastType and lastFirmware together, because the network callback writes them while
     * other callers may be reading them.
     */
    private static final Object LOCK = new Object();
    /**
     * Absolute directory path ending in a separator. It stays null until init or getFirmwareFile
     * runs initDirectory.
     */
    private String firmwareDir;
    /**
     * Application-wide context kept by the singleton; when it is null, initDirectory falls back to
     * ZApplication's context.
     */
    private Context appContext;
    private static final FirmwareManager INSTANCE = new FirmwareManager();

    private FirmwareManager() {

    }



    public static FirmwareManager getInstance() {
        return INSTANCE;
    }

    /**
     * 根据文件名获取固件文件
     */
    public File getFirmwareFile(String fileName) {
        // Sets up the directory lazily, so a call made before init still resolves to a real
        // folder.
        if (TextUtils.isEmpty(firmwareDir)) {
            initDirectory();
        }
        return new File(firmwareDir, fileName);
    }

    public void init(Context context) {
        if (context != null) {
            // Keeps the application context instead of the caller's context, so the long-lived
            // singleton does not hold on to the caller's context.
            appContext = context.getApplicationContext();
        }
        initDirectory();
    }

    /**
     * Returns the cached row only when type equals the type of the last successful single-row
     * check. It returns null if no such check has happened or the type differs.
     */
    public static FirmwareBean getCachedFirmware(String type) {
        synchronized (LOCK) {
            if (TextUtils.isEmpty(lastType) || !lastType.equals(type)) {
                return null;
            }
            return lastFirmware;
        }
    }

    private void initDirectory() {
        // Directory base, in order of preference: the stored context's files directory, then
        // ZApplication's, and external storage only when neither context exists. The result is
        // "<base>/dortabex/firmware/".
        Context context = appContext != null ? appContext : ZApplication.getAppContext();
        String baseDir = context != null ? context.getFilesDir().getAbsolutePath()
                : Environment.getExternalStorageDirectory().getAbsolutePath();
        firmwareDir = baseDir + File.separator + "dortabex/firmware/";
        File dir = new File(firmwareDir);
        // The result of mkdirs is not checked, so a failure here only shows up later when a file
        // is written.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }


    /**
     * Builds the upgrade query from version fields already read from the connected device into
     * GattManager. force reports an update even when the backend version is not newer.
     */
    public static void checkFirmwareVersion(String type, boolean force, FirmwareCallback callback) {

        Log.d("G2TL-log", "firmwareNumber:" + GattManager.firmwareVersion);
        Log.d("G2TL-log", "chipNumber:" + GattManager.chipNumber);
        Log.d("G2TL-log", "activatorNumber:" + GattManager.subNumber);

        // Without a device firmware version there is nothing to compare, so the check ends at once
        // with onNoUpdate and sends no request.
        if (TextUtils.isEmpty(GattManager.firmwareVersion)) {
            if (callback != null)
                callback.onNoUpdate();
            return;
        }
        ParamBuilder builder;

        // 16进制转10进制
        if (!TextUtils.isEmpty(GattManager.boardNumber) &&
                (type.equals("k1") || type.equals("e1") || type.equals("ea") || type.equals("e2"))) {
            // Keyboard-style types (k1, e1, ea, e2) with a known board number send the type twice
            // and the board number converted from hex. For example, board "0C" is sent as "12" and
            // firmware "1A" as "26".
            builder = new ParamBuilder()
                    .start()
                    .add(GattManager.hardwareNumber)
                    .add(GattManager.chipNumber)
                    .add(GattManager.projectNumber)
                    .add(Integer.valueOf(GattManager.firmwareVersion, 16).toString())
                    .add(type)
                    .add(type)
                    .add(Integer.valueOf(GattManager.boardNumber, 16).toString())
                    .add("")
                    .build();
        } else {
            String firmwareNum = GattManager.firmwareVersion;
            // For "g3-a" on a G3 device, the sub number replaces the main firmware version as the
            // value compared on the backend.
            if ("g3-a".equals(type)) {
                if (BluetoothDeviceUtils.isBtpG3() && !TextUtils.isEmpty(GattManager.subNumber)) {
                    firmwareNum = GattManager.subNumber;
                }
            }

            builder = new ParamBuilder()
                    .start()
                    .add(GattManager.hardwareNumber)
                    .add(GattManager.chipNumber)
                    .add(GattManager.projectNumber)
                    .add(Integer.valueOf(firmwareNum,16).toString())
                    .add(type)
                    .add("")
                    .add("")
                    .add("")
                    .build();
        }

        String url = ApiUrlBuilder.build(AppUrls.getBaseUrl(), "handleupgrade", builder);
        new RequestBuilder().url(url).setCache(false).build().execute(new ResponseCallback<PageItem<FirmwareBean>>() {
            @Override
            public void onSuccess(PageItem<FirmwareBean> response, boolean isCache) {

                Log.d(TAG, "checkFirmwareVersion Response:" + response.getData().toString());
                // One-row and two-row results are handled separately; an empty or null row list
                // reports onNoUpdate.
                if (response.getData().getRows() != null && response.getData().getRows().size() > 0) {
                    if (response.getData().getRows().size() == 1) {

                        FirmwareBean item = response.getData().getRows().get(0);
                        if (item != null && !TextUtils.isEmpty(item.getDownPath()) && !TextUtils.isEmpty(item.getFirmwareNum())) {
                            // The cache is written before the version comparison, so
                            // getCachedFirmware returns this row even if the comparison below
                            // decides there is no update.
                            synchronized (LOCK) {
                                lastType = type;
                                lastFirmware = item;
                            }
                            AppState.batteryLevel = item.getFirmwareNum();
                            AppState.userNickname = GattManager.boardNumber;
                            // 保存 gradId 到本地
                            DefaultPrefs.getInstance().put("handlegradid", item.getGradId());
                            //上传固件版本号必须以十六进制的形式传给后台，后台返回的值默认为十进制形式，因此两者在比较版本号的时候必须同为十六进制或者同为十进制比较才有意义，否则比较值无效
                            try {
                                String firmwareNum = item.getFirmwareNum();
                                if (TextUtils.isEmpty(firmwareNum)) {
                                    firmwareNum = "0";
                                }
                                // The device version is hex and the backend version decimal, so
                                // only the device side is parsed with radix 16. For example,
                                // device "1A" is 26 and backend "27" is 27, so 27 > 26 reports an
                                // update, while backend "26" would report onNoUpdate unless force
                                // is set.
                                if (!TextUtils.isEmpty(item.getFirmwareNum()) && !TextUtils.isEmpty(GattManager.firmwareVersion)
                                        && ((Integer.valueOf(firmwareNum) > Integer.valueOf(GattManager.firmwareVersion, 16)) || force)) {
                                    if (callback != null) {
                                        callback.onUpdateAvailable(item);
                                    }
                                } else if (callback != null) {
                                    callback.onNoUpdate();
                                }
                            } catch (NumberFormatException e) {
                                // 版本号格式错误时不回调
                            }
                        } else if (callback != null) {
                            callback.onNoUpdate();
                        }
                    } else if (response.getData().getRows().size() == 2) {
                        // Row 0 is the firmware entry and row 1 the USB entry. In this case the
                        // cache is not updated and no version comparison is made.
                        FirmwareBean item = response.getData().getRows().get(0);
                        //第一个值是固件版本
                        if (item != null && !TextUtils.isEmpty(item.getDownPath()) && !TextUtils.isEmpty(item.getFirmwareNum())) {
                            AppState.batteryLevel = item.getFirmwareNum();
                            DefaultPrefs.getInstance().put("handlegradid", item.getGradId());
                        }
                        //第二个值是usb升级版本
                        item = response.getData().getRows().get(1);
                        if (item != null) {
                            // Unlike the single-row case, userNickname here gets the USB firmware
                            // number from row 1 instead of GattManager.boardNumber.
                            AppState.userNickname = item.getUsbFirmwareNum();
                        }
                        if (callback != null) {
                            // Row 0 is passed on even if it failed the path and number check
                            // above.
                            callback.onUpdateAvailable(response.getData().getRows().get(0));
                        }
                    }
                } else if (callback != null) {
                    callback.onNoUpdate();
                }
            }

            @Override
            public void onFailed(PageItem<FirmwareBean> errorMsg) {
                if (errorMsg != null && errorMsg.getData() != null){
                    Log.d(TAG, "Response:" + errorMsg.getData().toString());
                }
                if (callback != null) {
                    callback.onNoUpdate();
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                Log.d(TAG, "Response:" + errorCode);
                super.onErrorCode(errorCode);
                if (callback != null) {
                    callback.onNoUpdate();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
            }
        });
    }

    /**
     * 准备：查询固件信息并下载，不执行刷机动作
     */
    public void prepareFirmware(String usbFirmwareNum, String deviceName, DownloadCallback callback){
        prepareFirmware(usbFirmwareNum, deviceName, callback, false);
    }

    /**
     * deviceName is compared below against the type strings that getModelType returns, so callers
     * pass a model type here, not a raw device name. A null callback returns before any request.
     */
    public void prepareFirmware(String usbFirmwareNum, String deviceName, DownloadCallback callback,
                                boolean isManualUpdate) {

        if (callback == null) return;
        callback.onPrepare();


        // On G2 devices with the 01 variant, the chip number is sent as the upgrade type and
        // defaults to "01" when empty. Other devices send "".
        String upgradeType = BluetoothDeviceUtils.isBtpG2With01() ?
                (!TextUtils.isEmpty(GattManager.chipNumber)  ? GattManager.chipNumber : "01")
                : "";
        // 手动升级时类型固定为 01
        if (isManualUpdate) {
            upgradeType = "01";
        }
        // Only the second slot (upgrade type) and the fifth slot (model type) carry values in this
        // query.
        ParamBuilder builder = new ParamBuilder()
                .start()
                .add("")
                .add(upgradeType)
                .add("")
                .add("")
                .add(deviceName)
                .add("")
                .add("")
                .add("")
                .build();

        String url = ApiUrlBuilder.build(AppUrls.getBaseUrl(), "handleupgrade", builder);
        new RequestBuilder().url(url).setCache(false).build().execute(new ResponseCallback<PageItem<FirmwareBean>>() {
                    @Override
                    public void onSuccess(PageItem<FirmwareBean> response, boolean isCache) {

                        try {
                            if (response != null && response.getData() != null) {
                                // An empty row list throws here inside the try, and the catch
                                // turns that into onError.
                                FirmwareBean newFirmware = response.getData().getRows().get(0);
                                String filePath = newFirmware.getDownPath();
                                AppState.batteryLevel = newFirmware.getFirmwareNum();

                                if (!TextUtils.isEmpty(filePath)) {

                                    // The file name is a hash of the model type plus the download
                                    // path. A new path on the server therefore gives a new name
                                    // and a fresh download, while the same path reuses the file
                                    // already saved.
                                    String binName;
                                    if ("e1".equals(deviceName) || "ea".equals(deviceName) || "h1".equals(deviceName)
                                            || "g1".equals(deviceName) || "lowpowerw1".equals(deviceName)
                                            || "w1".equals(deviceName) || "newbdn3".equals(deviceName)
                                            || "2585N2S".equals(deviceName) || "t1".equals(deviceName)) {
                                        binName = HashUtils.hash(deviceName + filePath) + ".zip";

                                    } else if("e2".equals(deviceName)){
                                        binName = HashUtils.hash(deviceName + filePath) + ".hex";
                                    } else if ("newp1".equals(deviceName) || "p1".equals(deviceName) || "bdn3".equals(deviceName) || "oldtwobdn3".equals(deviceName)) {
                                        binName = HashUtils.hash(deviceName + filePath) + ".cyacd";
                                    } else if ("k1".equals(deviceName)) {
                                        // A k1 whose USB firmware number is "05" or "5" uses the
                                        // fixed name "keyboard_dfu.zip". Any file already saved
                                        // under that name is reused whatever the download path.
                                        if (!TextUtils.isEmpty(usbFirmwareNum) && (usbFirmwareNum.equals("05") || usbFirmwareNum.equals("5"))) {
                                            binName = "keyboard_dfu.zip";
                                        } else {
                                            binName = HashUtils.hash(deviceName + filePath) + ".zip";
                                        }

                                    } else {
                                        // G2 01-variant devices, manual updates and the a1n2/a1n3
                                        // types hash with an extra "g2tl" and use ".bin". Their
                                        // name therefore never collides with the ".zip" name the
                                        // same type and path would otherwise get.
                                        if (BluetoothDeviceUtils.isBtpG2With01() || isManualUpdate || "a1n2".equals(deviceName) || "a1n3".equals(deviceName)) {
                                            Log.d("G2TL-log", "downloadFirmwareFile: G2TL");
                                            binName = HashUtils.hash(deviceName + "g2tl" + filePath) + ".bin";
                                        } else {
                                            binName = HashUtils.hash(deviceName + filePath) + ".zip";
                                        }

                                    }
                                    File file = FirmwareManager.this.getFirmwareFile(binName);
                                    // An existing file skips the network entirely and goes
                                    // straight to onFileReady; downloadFile is reached only when
                                    // the file is absent.
                                    if(file.exists()){
                                        callback.onFileReady(file);
                                    }else{
                                        FirmwareManager.this.downloadFile(filePath, binName, callback, isManualUpdate);
                                    }
                                } else {
                                    callback.onNoFirmware();
                                }
                            }
                        } catch (Exception e) {
                            callback.onError();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(PageItem<FirmwareBean> errorMsg) {
                        // A backend failure reads as "no firmware", while an HTTP error code reads
                        // as an error.
                        callback.onNoFirmware();
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                        callback.onError();
                    }
                },"handleupgrade");
    }

    /**
     * osa is the final file name inside firmwareDir. The body is first written as osa + ".tmp" and
     * renamed only after success, so the exists() check in prepareFirmware never treats a partial
     * download as ready.
     */
    public void downloadFile(String downloadPath, String osa, DownloadCallback downCallback, boolean isManualUpdate) {
        if (TextUtils.isEmpty(downloadPath)) {
            downCallback.onNoFirmware();
            return;
        }

        // 判断是否是 G2 设备或手动升级
        boolean isG2Device = BluetoothDeviceUtils.isBtpG2With01() || isManualUpdate;

        // G2 01-variant devices and manual updates accept only URLs containing ".bin". Any other
        // URL ends in onError without downloading, and outside production the URL is first
        // appended to a local log.
        if (isG2Device) {
            // G2 设备：检查固件包格式（应该是 .bin 文件，不是 .zip）
            if (!downloadPath.contains(".bin")) {
                if (!AppUrls.isProduction()) {
                    LogUtils2.appendResLog(downloadPath + "\n" + TimeUtils.formatDuration(System.currentTimeMillis()), "g2tl_path");
                }

                if (downCallback != null) {
                    downCallback.onError();
                }
                return;
            } else {
                if (!AppUrls.isProduction()) {
                    LogUtils2.appendResLog(downloadPath + "\n" + TimeUtils.formatDuration(System.currentTimeMillis()), "g2tl_path1");
                }
            }
        }



        LogUtils2.logDebug("downFile:  url = " + downloadPath );

        if (downCallback != null) {
            // onDownloadStart is sent before the request is queued, so it fires even if the
            // request fails at once.
            downCallback.onDownloadStart();
        }
        OkHttpUtils.get()
                .url(downloadPath)
                .build()
                .execute(new FileCallBack(firmwareDir, osa + ".tmp") {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        Log.d(TAG, "downFile:  url = " + progress);
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error leaves no final file, so the next prepareFirmware call
                        // downloads again.
                        downCallback.onError();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        File firmwareFile = getFirmwareFile(osa);
                        // The rename turns the temporary file into the cached name. If the
                        // response is null or the rename fails, onError is reported and the
                        // firmware file is not created.
                        if (response != null && response.renameTo(firmwareFile)) {
                            downCallback.onDownloadComplete(firmwareFile);
                        } else {
                            downCallback.onError();
                        }
                    }
                });
    }

    // The firmware calls under the names other callers use.

    public String getProductName(String deviceName) {
        // Same result as getModelType.
        return getModelType(deviceName);
    }

    /**
     * Unlike the three-argument prepareFirmware, this form passes the manual-update flag on to the
     * caller's choice.
     */
    public void checkFirmware(String usbFirmwareNum, String deviceName, DownloadCallback callback, boolean isManualUpdate) {
        prepareFirmware(usbFirmwareNum, deviceName, callback, isManualUpdate);
    }
}
