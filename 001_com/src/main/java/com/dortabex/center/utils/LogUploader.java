/*
 * Zips the log folder on a background thread and posts the archive to the public upload URL,
 * together with device, version and user parameters. uploadLogsForUser first checks on the calling
 * thread that the folder exists and is not empty. It then zips into a fixed archive path on a
 * worker thread, and only after zipping switches to the main thread to build and start the
 * multipart request. The request callback logs success and responses but ignores failures and
 * error codes, so callers get no result back.
 */
package com.dortabex.center.utils;

import android.text.TextUtils;

import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.network.request.callback.JsonResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.inject.SocketClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志上传器
 * 负责将日志文件压缩并上传到服务器
 */
public class LogUploader {

    /**
     * 上传日志（使用默认userId）
     */
    public static void uploadLogs() {
        // Passing null makes the request use the fixed default user id.
        uploadLogsForUser(null);
    }

    /**
     * 上传日志到服务器
     * @param targetUserId 目标用户ID（为空则使用默认值）
     */
    public static void uploadLogsForUser(final String targetUserId) {
        try {
            File logDir = new File("/sdcard/dortabex/Log");
            // A null from list() (not a directory, or an I/O error) or an empty folder returns
            // before any thread is started.
            if (!logDir.exists() || logDir.list() == null || logDir.list().length <= 0) {
                return;
            }
            // Zipping runs off the caller's thread; exceptions inside it are only printed, and the
            // upload step is then never posted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String srcPath = "/sdcard/dortabex/Log";
                        FileUtils.zipFolder(srcPath, "/sdcard/dortabex/Log.zip");
                        // The request is built on the main thread only after the zip call returns,
                        // so the archive is written before postFiles reads it.
                        ZApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // 构建请求参数
                                HashMap<String, String> headers = ApiUrlBuilder.buildParams(
                                        "logUpload",
                                        new ParamBuilder()
                                                .addDeviceId()
                                                .addParam(DeviceInfo2.getReleaseVersion())
                                                .addIntParam(SocketClient.injectVersion)
                                                .addParam(DeviceInfo2.getModel())
                                                .addParam(TextUtils.isEmpty(targetUserId) ? "1234567890" : targetUserId)
                                                .addParam("1"));
                                // 上传文件
                                Map<String, File> files = new HashMap<>();
                                // The archive is sent under the form field name "file".
                                files.put("file", new File("/sdcard/dortabex/Log.zip"));
                                // Uses method 1 with caching off; the same "logUpload" tag names
                                // both the parameter set and the upload call.
                                new RequestBuilder()
                                        .setRequestUrl(AppUrls.getPubUrl())
                                        .setMethod(1)
                                        .setHeaders(headers)
                                        .setUseCache(false)
                                        .build()
                                        .postFiles(new JsonResponseCallback<String>() {
                                            @Override
                                            public void onSuccess(String t, boolean isAES) {
                                                LogUtils2.logDebug("onSuccess");
                                            }

                                            @Override
                                            public void onEmptyData() {
                                                super.onEmptyData();
                                            }

                                            @Override
                                            public void inProgress(float progress, long total, int id) {
                                                super.inProgress(progress, total, id);
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                super.onResponse(response, id);
                                                // Logs the response after decoding it with
                                                // StringUtils.decode.
                                                LogUtils2.logDebug("onResponse : " + StringUtils.decode(response));
                                            }

                                            @Override
                                            public void onFailed(String message) {
                                            }

                                            @Override
                                            public void onErrorCode(int code) {
                                            }
                                        }, files, "logUpload");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            // Catches only errors from the folder check and the thread start on the calling
            // thread.
            e.printStackTrace();
        }
    }
}
