/*
 * Checks whether a C2 controller needs new firmware and fetches the firmware file.
 * checkFirmwareVersion sends the device's chip number and hex firmware number to the
 * "handleupgrade" endpoint and reports the outcome through FirmwareCheckListener.
 * fetchAndDownloadFirmware asks the same endpoint by device type alone. It then reuses a file
 * already cached in the firmware directory or passes the download URL to downloadFile, and reports
 * each stage through FirmwareDownloadListener. getFirmwareFile sets the shared static
 * firmwareDirPath, which downloadFile uses as its target directory, so getFirmwareFile must run
 * before any download.
 */
package com.dortabex.center.business.manager;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.DeviceUpdateBean;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.http.request.ApiRequest;
import com.dortabex.center.business.network.http.request.ResponseCallback;
import com.dortabex.center.business.network.util.UrlBuilder;
import com.dortabex.center.common.util.AppInfoUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.c2.C2Device;
import com.dortabex.center.utils.LogUtils;

import java.io.File;

import okhttp3.Call;

/**
 * 固件升级类：用于检查手柄版本更新，下载固件文件，并提供下载回调。
 */
public class FirmwareUpgrader {
    /**
     * Absolute path of the firmware cache directory. getFirmwareFile builds it lazily and
     * downloadFile reads it directly; it stays null until getFirmwareFile has run once.
     */
    private static String firmwareDirPath;

    /**
     * 检查手柄版本 更新
     *
     * @param c2Device        需要检查固件版本的 C2 设备对象
     * @param checkListener 固件检查回调
     */
    public static void checkFirmwareVersion(final C2Device c2Device, final FirmwareCheckListener checkListener) {
        // When c2Device is null the method returns before any callback, so the listener hears
        // nothing. Otherwise each branch of the response callbacks below ends in one call to
        // either onNoUpdate or onUpdateAvailable.
        LogUtils.log("checkFirmwareVersion-c2", "firmwareNumber");

        if (c2Device == null) {
            return;
        }

        String firmwareNumber = c2Device.getFirmwareNumber();
        // Only device names containing "C2" get device type "c2" from buildDeviceUpdateBean; for
        // other names the type is left unset, and that value is sent twice in the request.
        DeviceUpdateBean deviceUpdateBean = buildDeviceUpdateBean(c2Device.getDeviceName());
        LogUtils.log("checkFirmwareVersion-c2", "firmwareNumber : " + firmwareNumber);

        String chipNumber = c2Device.getChipNumber();
        LogUtils.log("checkFirmwareVersion-c2", "chipNumber : " + chipNumber);

        // An empty firmware number cannot be compared, so it is treated as up to date without
        // asking the server.
        if (TextUtils.isEmpty(firmwareNumber)) {
            if (checkListener != null) {
                checkListener.onNoUpdate();
            }
            return;
        }

        final String finalFirmwareNumber = firmwareNumber;
        // The device reports its firmware number in hex and it is sent in decimal, so "1A" is sent
        // as "26". A string that is not valid hex makes Integer.valueOf throw
        // NumberFormatException here, before any request is made.
        ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder()
                .start()
                .add("")
                .add(chipNumber)
                .add("")
                .add("" + Integer.valueOf(finalFirmwareNumber, 16))  //固件版本号
                .add(deviceUpdateBean.getDeviceType())
                .add(deviceUpdateBean.getDeviceType())
                .add("")
                .add("")
                .finish();
        String requestUrl = UrlBuilder.buildUrl(AppContext.get(), "handleupgrade", builder);
        System.out.println("RequestUrl = " + requestUrl);
        new ApiRequest.RequestExecutor()
                .url(requestUrl)
                .encrypted(false)
                .build()
                .execute(new ResponseCallback<PageItem<FirmwareBean>>() {
                    @Override
                    public void onSuccess(PageItem<FirmwareBean> response, boolean cached) {
                        LogUtils.print("checkFirmwareVersion-c2 Response:" + response.getData().toString());
                        // The row count decides the outcome. No rows, or more than two, means no
                        // update. One row is compared against the device version. Two rows report
                        // the first row as an update without any version comparison.
                        if (response.getData().getRows() != null && response.getData().getRows().size() > 0) {
                            if (response.getData().getRows().size() == 1) {
                                FirmwareBean firmwareBean = response.getData().getRows().get(0);
                                if (firmwareBean != null &&
                                        !TextUtils.isEmpty(firmwareBean.getDownPath()) &&
                                        !TextUtils.isEmpty(firmwareBean.getFirmwareNum())) {
                                    // The server number is parsed as decimal and the device number
                                    // as hex, then the two integers are compared. Device "0A" is
                                    // 10 and server "12" is 12, so an update is reported. Server
                                    // "10" would not be reported, because the test is strictly
                                    // greater.
                                    if (!TextUtils.isEmpty(firmwareBean.getFirmwareNum()) &&
                                            !TextUtils.isEmpty(finalFirmwareNumber) &&
                                            Integer.valueOf(firmwareBean.getFirmwareNum()) > Integer.valueOf(finalFirmwareNumber, 16)) {
                                        // 需要更新版本
                                        if (checkListener != null) {
                                            checkListener.onUpdateAvailable(firmwareBean);
                                        }
                                    } else {
                                        // 使用当前版本
                                        if (checkListener != null) {
                                            checkListener.onNoUpdate();
                                        }
                                    }
                                } else {
                                    // 使用当前版本
                                    if (checkListener != null) {
                                        checkListener.onNoUpdate();
                                    }
                                }
                            } else if (response.getData().getRows().size() == 2) {
                                FirmwareBean firmwareBean = response.getData().getRows().get(0);
                                if (checkListener != null) {
                                    checkListener.onUpdateAvailable(firmwareBean);
                                }

                            } else {
                                // 使用当前版本
                                if (checkListener != null) {
                                    checkListener.onNoUpdate();
                                }
                            }
                        } else {
                            // 使用当前版本
                            if (checkListener != null) {
                                checkListener.onNoUpdate();
                            }
                        }
                    }

                    @Override
                    public void onFailure(PageItem<FirmwareBean> response) {
                        // Failures and transport errors also end in onNoUpdate, so a caller cannot
                        // tell a network problem from an up-to-date device.
                        if (response != null && response.getData() != null) {
                            LogUtils.log("checkFirmwareVersion-c2", "Response:" + response.getData().toString());
                        }
                        // 使用当前版本
                        if (checkListener != null) {
                            checkListener.onNoUpdate();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        super.onError(errorCode);
                        LogUtils.log("checkFirmwareVersion-c2", "Response:" + errorCode);
                        // 使用当前版本
                        if (checkListener != null) {
                            checkListener.onNoUpdate();
                        }
                    }

                    @Override
                    public void onResponse(String response, int errorCode) {
                        super.onResponse(response, errorCode);
                        // Only logs the decoded raw body; the check result reaches the listener
                        // through the other callbacks.
                        LogUtils.log("checkFirmwareVersion-c2", "onResponse : " + StringUtils.decode(response));
                    }

                });
    }

    /**
     * Builds the directory path once under the app's internal files directory, creates that
     * directory if it is missing, and caches the path in firmwareDirPath. Later calls only join
     * the cached path with firmwareName, and building the File does not create the file on disk.
     */
    public static File getFirmwareFile(String firmwareName) {
        if (TextUtils.isEmpty(firmwareDirPath)) {
            firmwareDirPath = AppContext.get().getFilesDir().getAbsolutePath() + File.separator + "gamecenter/firmware/";
            File file = new File(firmwareDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return new File(firmwareDirPath, firmwareName);
    }

    /**
     * A null listener makes this return before any request, because every outcome is delivered
     * only through the listener. Typical sequences are: onStart then onFileReady; or onStart,
     * onDownloading, then onDownloaded or onError; or onStart then onNoFirmwarePath when the
     * server returns no row or no path.
     */
    public static void fetchAndDownloadFirmware(final String deviceType, final FirmwareDownloadListener downloadListener) {
        if (downloadListener == null) {
            return;
        }

        downloadListener.onStart();

        ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder()
                .start()
                .add("")
                .add("")
                .add("")
                .add("")
                .add(deviceType)
                .add("")
                .add("")
                .add("")
                .finish();

        String requestUrl = UrlBuilder.buildUrl(AppContext.get(), "handleupgrade", builder);

        new ApiRequest.RequestExecutor()
                .url(requestUrl)
                .encrypted(false)
                .build()
                .enqueue(new ResponseCallback<PageItem<FirmwareBean>>() {
                    @Override
                    public void onSuccess(PageItem<FirmwareBean> response, boolean cached) {
                        try {
                            if (response != null && response.getData() != null
                                    && response.getData().getRows() != null && !response.getData().getRows().isEmpty()) {
                                FirmwareBean updateBean = response.getData().getRows().get(0);
                                String downPath = updateBean.getDownPath();
                                // As a side effect, the first row's firmware number is stored in
                                // AppConfig.batteryLevel.
                                AppConfig.batteryLevel = updateBean.getFirmwareNum(); //固件升级版本号
                                String name = null;
                                if (!TextUtils.isEmpty(downPath)) {
                                    if ("c2".equals(deviceType)) {
                                        // The cache name is derived from the device type plus the
                                        // download URL, and the exists check below uses it to skip
                                        // the download when that file is already on disk.
                                        name = AppInfoUtils.hash(deviceType + downPath) + ".hex";
                                    }
                                    // Calling getFirmwareFile here also initialises
                                    // firmwareDirPath, which downloadFile needs as its target
                                    // directory.
                                    File firmwareFile = getFirmwareFile(name);
                                    if (firmwareFile.exists()) {
                                        downloadListener.onFileReady(firmwareFile);
                                    } else {
                                        downloadFile(downPath, name, downloadListener);
                                    }
                                } else {
                                    downloadListener.onNoFirmwarePath();
                                }
                            } else {
                                downloadListener.onNoFirmwarePath();
                            }
                        } catch (Exception e) {
                            // Any exception while handling the response, including file access, is
                            // reported to the listener as onError.
                            downloadListener.onError();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(PageItem<FirmwareBean> response) {
                        // A failed response is reported as no firmware path, while a transport
                        // error goes to onError instead.
                        downloadListener.onNoFirmwarePath();
                    }

                    @Override
                    public void onError(int errorCode) {
                        super.onError(errorCode);
                        downloadListener.onError();
                    }
                }, "handleupgrade");
    }

    /**
     * Fetches url with OkHttpUtils into firmwareDirPath under name. The listener gets
     * onDownloading before the request, then onDownloaded with the written file or onError. The
     * file callback takes firmwareDirPath as it stands, so getFirmwareFile must already have set
     * it.
     */
    public static void downloadFile(String url, final String name, final FirmwareDownloadListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onNoFirmwarePath();
            return;
        }

        LogUtils.print("downFile:  url = " + url);

        if (listener != null) {
            listener.onDownloading();
        }
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(firmwareDirPath, name) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // Progress is only logged; the listener receives no progress callback.
                        LogUtils.print("downFile:  url = " + progress);

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Deletes whatever was written so far, so a later fetchAndDownloadFirmware
                        // does not find a partial file and report it through onFileReady.
                        getFirmwareFile(name).delete();
                        listener.onError();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        listener.onDownloaded(response);
                    }
                });
    }

    /**
     * The match strings are filled only when the name contains "C2", case-sensitive. "BETOP C2"
     * gets type "c2", while "betop c2" or a null name gets only its name set.
     */
    public static DeviceUpdateBean buildDeviceUpdateBean(String deviceName) {
        DeviceUpdateBean deviceUpdateBean = new DeviceUpdateBean();
        deviceUpdateBean.setDeviceName(deviceName);
        if (!TextUtils.isEmpty(deviceName) && deviceName.contains("C2")) {
            deviceUpdateBean.setDeviceType("c2");
            deviceUpdateBean.setOtaScanMatch("C2");
            deviceUpdateBean.setReconnectMatch("C2");
            deviceUpdateBean.setUploadMatch("BETOP C2");
        }
        return deviceUpdateBean;
    }

    /**
     * 固件检查回调接口：定义版本检查结果事件。
     */
    public interface FirmwareCheckListener {

        /**
         * 无可用更新
         */
        void onNoUpdate();

        /**
         * 有可用更新
         */
        void onUpdateAvailable(FirmwareBean firmwareBean);
    }

    /**
     * 固件下载回调接口：定义下载的各阶段回调。
     */
    public interface FirmwareDownloadListener {

        /**
         * 开始查询
         */
        void onStart();

        /**
         * 下载完成
         *
         * @param file 固件文件
         */
        void onDownloaded(File file);

        /**
         * 正在下载
         */
        void onDownloading();

        /**
         * 固件文件已存在
         */
        void onFileReady(File file);

        /**
         * 下载固件出错
         */
        void onError();

        /**
         * 没有固件路径
         */
        void onNoFirmwarePath();
    }
}
