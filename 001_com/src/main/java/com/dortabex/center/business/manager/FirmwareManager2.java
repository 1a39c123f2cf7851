/*
 * Static helpers that ask the update server, through the "handleupgrade" call, whether a
 * C2Device's firmware is outdated, and that fetch the newest firmware file into app-private
 * storage. checkFirmwareVersion reads the device's hex firmware number. It sends that number with
 * the chip number and the device type from buildDeviceInfo, and answers through
 * FirmwareCheckCallback. downloadFirmware queries the same call by device type and derives a cache
 * file name from the download URL. It then either hands back a file already on disk or starts
 * downloadFile. getFirmwareFile lazily sets the shared static firmwareDir, which downloadFile uses
 * as its target folder, so it has to run first.
 */
package com.dortabex.center.business.manager;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.DeviceUpdateBean;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.HttpRequester.ParamBuilder;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.util.HashUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.c2.C2Device;
import com.dortabex.center.utils.LogUtils2;

import java.io.File;

import okhttp3.Call;

/**
 * Holds no instances; its only state is the static firmwareDir path.
 */
public class FirmwareManager2 {

    /**
     * Reports through callback whether the server offers newer firmware than the device runs. A
     * null device returns without any callback. An empty firmware number reports onLatest at once,
     * with no request.
     */
    public static void checkFirmwareVersion(C2Device device, final FirmwareCheckCallback callback) {

        LogUtils2.logDebug("checkFirmwareVersion-c2", "firmwareNumber");

        if (device == null) {
            return;
        }
        // The device reports its firmware number as hexadecimal text. It must parse as hex, or
        // Integer.valueOf throws before any request is sent.
        final String firmwareNumber = device.getFirmwareNumber();
        DeviceUpdateBean bean = buildDeviceInfo(device.getDeviceName());
        LogUtils2.logDebug("checkFirmwareVersion-c2", "firmwareNumber : " + firmwareNumber);

        String chipNumber = device.getChipNumber();
        LogUtils2.logDebug("checkFirmwareVersion-c2", "chipNumber : " + chipNumber);

        if (!TextUtils.isEmpty(firmwareNumber)) {
            // The server reads these parameters by position, so the empty strings hold unused
            // slots and must not be dropped or reordered. The firmware number is sent in decimal:
            // a device value of "1A" goes out as "26".
            ParamBuilder builder = new ParamBuilder()
                    .addDeviceId()
                    .addParam("")
                    .addParam(chipNumber)
                    .addParam("")
                    .addParam("" + Integer.valueOf(firmwareNumber, 16))
                    .addParam(bean.getDeviceType())
                    .addParam(bean.getDeviceType())
                    .addParam("")
                    .addParam("")
                    .addVersionCode();

            String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleupgrade", builder);
            System.out.println("RequestUrl = " + requestUrl);

            HttpRequester httpRequester = new HttpRequester.RequestBuilder()
                    .setRequestUrl(requestUrl)
                    .setUseCache(false)
                    .build();

            // Every failure path below reports onLatest, so a caller cannot tell a network error
            // from an up-to-date device.
            httpRequester.execute(new ResponseCallback<PageItem<FirmwareBean>>() {
                @Override
                public void onSuccess(PageItem<FirmwareBean> pageItem, boolean fromCache) {
                    LogUtils2.logDebug("checkFirmwareVersion-c2 Response:" + pageItem.getData().toString());
                    // A missing or empty row list means no update is offered.
                    if (pageItem.getData().getRows() != null && pageItem.getData().getRows().size() > 0) {
                        if (pageItem.getData().getRows().size() == 1) {
                            FirmwareBean bean = pageItem.getData().getRows().get(0);
                            // A single row counts only when it carries both a download path and a
                            // firmware number; otherwise the device is treated as current.
                            if (bean != null && !TextUtils.isEmpty(bean.getDownPath()) && !TextUtils.isEmpty(bean.getFirmwareNum())) {
                                //判断版本号
                                    if (!TextUtils.isEmpty(bean.getFirmwareNum()) && !TextUtils.isEmpty(firmwareNumber) && Integer.valueOf(bean.getFirmwareNum()) > Integer.valueOf(firmwareNumber, 16)) {
                                        if (callback != null) {
                                            callback.onUpdateAvailable(bean);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onLatest();
                                        }
                                    }

                            } else {
                                if (callback != null) {
                                    callback.onLatest();
                                }
                            }
                        } else if (pageItem.getData().getRows().size() == 2) {
                            // With two rows the first one is offered as an update without
                            // comparing versions.
                            FirmwareBean bean = pageItem.getData().getRows().get(0);
                            if (callback != null) {
                                callback.onUpdateAvailable(bean);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onLatest();
                        }
                    }
                }

                @Override
                public void onFailed(PageItem<FirmwareBean> pageItem) {
                    if (pageItem != null && pageItem.getData() != null) {
                        LogUtils2.logDebug("checkFirmwareVersion-c2", "Response:" + pageItem.getData().toString());
                    }
                    if (callback != null) {
                        callback.onLatest();
                    }
                }

                @Override
                public void onErrorCode(int code) {
                    super.onErrorCode(code);
                    LogUtils2.logDebug("checkFirmwareVersion-c2", "Response:" + code);
                    if (callback != null) {
                        callback.onLatest();
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    // The converted body is used only for the log line; the parsed result passed
                    // to the other callbacks is not touched here.
                    response = StringUtils.encodeString(response);
                    LogUtils2.logDebug("checkFirmwareVersion-c2", "onResponse : " + response);
                }
            });
        } else {
            if (callback != null) {
                callback.onLatest();
            }
        }
    }

    /**
     * Absolute path of the firmware folder, ending in a separator. It stays null until
     * getFirmwareFile first runs, and downloadFile writes into it.
     */
    private static String firmwareDir; // 固件存放位置

    /**
     * Returns a File for fileName inside the firmware folder without creating the file. On first
     * use it builds the path as filesDir + "/dortabex/firmware/" and creates the folder. Later
     * calls reuse the cached path, so the folder is not created again if it is removed afterwards.
     */
    public static File getFirmwareFile(String fileName) {
        if (TextUtils.isEmpty(firmwareDir)) {
            StringBuilder sb = new StringBuilder();
            sb.append(ZApplication.getAppContext().getFilesDir().getAbsolutePath());
            String directory = File.separator + "dortabex/firmware/";
            sb.append(directory);
            firmwareDir = sb.toString();

            File dir = new File(firmwareDir);
            if (!dir.exists())
                dir.mkdirs();
        }

        return new File(firmwareDir, fileName);
    }

    /**
     * Download outcome callbacks. onStart comes first. It is followed by onFileReady when a cached
     * file exists, onNoFile when the server gives no file, onError when the request fails, or
     * onDownloading followed by onComplete or onError.
     */
    public interface FirmwareDownloadCallback {
        void onStart();        // 开始查询固件文件

        void onComplete(File firmwareFile);   // 固件下载完成

        void onError();        // 获取或下载固件失败

        void onNoFile();    //没有固件文件

        void onDownloading();

        void onFileReady(File file); // 文件已存在
    }

    /**
     * Asks the server for the newest firmware of deviceType and resolves it to a local file. A
     * null callback returns at once and no request is made.
     */
    public static void downloadFirmware(final String deviceType, final FirmwareDownloadCallback callback) {

        if (callback == null)
            return;

        callback.onStart();

        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addParam("")
                .addParam("")
                .addParam("")
                .addParam("")
                .addParam(deviceType)
                .addParam("")
                .addParam("")
                .addParam("")
                .addVersionCode();// 版本号


        String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleupgrade", builder);

        HttpRequester httpRequester = new HttpRequester.RequestBuilder()
                .setRequestUrl(requestUrl)
                .setUseCache(false)
                .build();

        com.dortabex.center.business.network.request.callback.ResponseCallback<PageItem<FirmwareBean>> responseCallback = new com.dortabex.center.business.network.request.callback.ResponseCallback<PageItem<FirmwareBean>>() {
            @Override
            public void onSuccess(PageItem<FirmwareBean> pageItem, boolean fromCache) {

                try {
                    if (pageItem != null && pageItem.getData() != null) {
                        // Only the first row is used. An empty or null row list makes this line
                        // throw, and the catch below turns that into onError.
                        FirmwareBean bean = pageItem.getData().getRows().get(0);
                        String firmwareUrl = bean.getDownPath();
                        AppState.batteryLevel = bean.getFirmwareNum();
                        if (!TextUtils.isEmpty(firmwareUrl)) {
                            String newFileName = null;
                            if ("c2".equals(deviceType)) {
                                // The name hashes device type plus URL, so a new download URL
                                // yields a new file, while the same URL reuses the file already on
                                // disk. A name is derived only for "c2".
                                newFileName = HashUtils.hashString(deviceType + firmwareUrl) + ".hex";
                            }
                            // This call also sets firmwareDir, which downloadFile needs as its
                            // target folder.
                            File file = getFirmwareFile(newFileName);
                            if (file.exists()) {
                                callback.onFileReady(file);
                            } else {
                                // A file under the final name is taken as complete, because
                                // downloads are written under a temporary name first.
                                downloadFile(firmwareUrl, newFileName, callback);
                            }
                        } else {
                            callback.onNoFile();
                        }
                    } else {
                        callback.onNoFile();
                    }
                } catch (Exception e) {
                    callback.onError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(PageItem<FirmwareBean> pageItem) {
                callback.onNoFile();
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                callback.onError();
            }
        };
        httpRequester.executeWithTag(responseCallback, "handleupgrade");
    }

    /**
     * Downloads fullUrl into firmwareDir as fileName + ".tmp" and renames it to fileName once
     * complete. This way a half-written file never carries the final name that downloadFirmware
     * checks for. firmwareDir must already be set by getFirmwareFile. An empty URL reports
     * onNoFile without a request.
     */
    public static void downloadFile(String fullUrl, final String fileName, final FirmwareDownloadCallback callback) {

        if (TextUtils.isEmpty(fullUrl)) {
            callback.onNoFile();
            return;
        }

        LogUtils2.logDebug("downFile:  url = " + fullUrl);

        if (callback != null) {
            callback.onDownloading();
        }

        OkHttpUtils
                .get()
                .url(fullUrl)
                .build()
                .execute(new FileCallBack(firmwareDir, fileName + ".tmp") {
                    @Override
                    public void onResponse(File response, int id) {
                        File target = getFirmwareFile(fileName);
                        // If the rename fails, the temporary file stays where it is and onError is
                        // reported.
                        if (response != null && response.renameTo(target)) {
                            callback.onComplete(target);
                        } else {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError();
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        LogUtils2.logDebug("downFile:  url = " + progress);
                    }
                });
    }

    // 生成设备信息
    public static DeviceUpdateBean buildDeviceInfo(String deviceName) {
        // Only a name containing upper-case "C2" fills in the type and match strings. Any other
        // name, or an empty one, leaves them at the bean's defaults.
        DeviceUpdateBean bean = new DeviceUpdateBean();

        bean.setDeviceName(deviceName);
        if (!TextUtils.isEmpty(deviceName)) {
            if (deviceName.contains("C2")) {
                bean.setDeviceType("c2");
                bean.setOtaScanMatch("C2");
                bean.setReconnectMatch("C2");
                bean.setUploadMatch("BETOP C2");
            }
        }
        return bean;
    }

    /**
     * Result of a version check: onUpdateAvailable receives the server's firmware row, and
     * onLatest covers both up-to-date devices and failed checks.
     */
    public interface FirmwareCheckCallback {
        void onUpdateAvailable(FirmwareBean bean);//固件版本过低，需要更新

        void onLatest();
    }

    public static void checkFirmware(C2Device device, FirmwareCheckCallback callback) {
        checkFirmwareVersion(device, callback);
    }
}
