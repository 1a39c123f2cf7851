/*
 * Collects usage statistics and sends them out through several channels. appendLog gathers
 * click-log text in a shared buffer and writes it to the log directory on a background thread.
 * scheduleUpload registers uploadLog with RepeatTaskManager; uploadLog posts the file contents and
 * clears both the file and the buffer on success. Page timing and custom events go to
 * MobclickAgent and, for pages, also to Tencent StatService. Download, device and handler events
 * are built into URLs by UrlBuilder and enqueued asynchronously with empty callbacks.
 * checkHandlerRecord keeps a JSON file of handler names with timestamps, so a handler is reported
 * again only once its record is more than a day old.
 */
package com.dortabex.center.business.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.BrowseTimeData;
import com.dortabex.center.bean.HandlerRecord;
import com.dortabex.center.business.network.http.core.ApiRequest;
import com.dortabex.center.business.network.http.core.ResponseCallback;
import com.dortabex.center.business.network.util.UrlBuilder;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.storage.PathManager;
import com.dortabex.center.common.util.FileUtil;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.ImageCompareView;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.RepeatTaskManager;
import com.dortabex.center.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StatsReporter {
    /**
     * Gates startPageTiming and endPageTiming only; it starts out true.
     */
    private boolean enabled = true;
    /**
     * Created on the first getInstance call, under a lock on the class.
     */
    public static StatsReporter instance;

    public static StatsReporter getInstance() {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Shared across calls and threads: appendLog grows it, flushLog writes its whole content, and
     * a successful upload sets it back to null.
     */
    public static StringBuffer pendingLog;

    public void appendLog(String logStr) {
        if (pendingLog == null) {
            pendingLog = new StringBuffer();
        }
        if (logStr != null) {
            // Each entry is followed by an underscore, so "a" then "b" gives "a_b_"; a null entry
            // appends nothing but still triggers a write.
            pendingLog = pendingLog.append(logStr + "_");
        }
        flushLog();
    }

    private void flushLog() {
        ZApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes the whole accumulated buffer, not just the newest entry; errors are
                    // printed and otherwise dropped.
                    FileUtil.appendText(PathManager.getLogDir().getAbsolutePath(), pendingLog.toString(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void scheduleUpload() {
        // Hands RepeatTaskManager the values 10000 and 60 * 1000 together with a callback that
        // runs uploadLog on each tick.
        RepeatTaskManager.schedule(10000, new RepeatTaskManager.TickCallback() {
            @Override
            public void onTick() {
                uploadLog();
            }
        }, 60 * 1000, true);
    }

    public static void uploadLog() {
        // Parameters for the "click" action carry the default and platform fields; the log text is
        // added below as cinfo.
        HashMap<String, String> params = UrlBuilder.buildParams("click", new ApiRequest.RequestBuilder().withDefaults().setPlatform());
        String logStr = FileUtil.readDirText(PathManager.getLogDir());
        // An empty or missing log sends no request at all.
        if (!TextUtils.isEmpty(logStr)) {
            //默认拼接_ 截取最后一个
            logStr = logStr.substring(0, logStr.length() - 2);
            params.put("cinfo", logStr);
            new ApiRequest.RequestExecutor().setRequestMethod(1).setUrl(AppContext.getBaseUrl()).setParams(params)
                    .setSilent(false).build().enqueue(new ResponseCallback<BaseResult>() {
                @Override
                public void onResult(BaseResult result) {

                }

                @Override
                public void onStatus(int status) {
                    super.onStatus(status);
                }

                @Override
                public void onSuccess(BaseResult result, boolean canWrite) {
                    // The log directory is deleted and the buffer reset only on success, so after
                    // a failed upload the text stays on disk for a later tick.
                    FileUtil.deleteFile(PathManager.getLogDir().getAbsolutePath());
                    pendingLog = null;
                }
            });
        }
    }

    public static void reportEvent(String key, String value) {
        MobclickAgent.onEvent(ZApplication.getContext(), key, value);
    }

    public static void reportEventValue(String key, String val, String val2) {
        Map<String, String> map = new HashMap<>();
        // Builds a one-entry map with val as the key and val2 as the value, for example a page
        // name mapped to its formatted duration.
        map.put(val, val2);
        reportEventMap(key, map);
    }

    public static void reportEventMap(String key, Map<String, String> map) {
        MobclickAgent.onEvent(ZApplication.getContext(), key, map);
    }

    public void startPageTiming(Context context, BrowseTimeData timeData) {
        try {
            // The start time in seconds is recorded even for an unnamed page; only named pages
            // reach the two analytics services. Exceptions are printed and not rethrown.
            if (!enabled || timeData == null) return;
            timeData.setStartTime(TimeUtils.currentSeconds());
            if (!TextUtils.isEmpty(timeData.getPageName())) {
                com.tencent.stat.StatService.trackBeginPage(context, timeData.getPageName());
                MobclickAgent.onPageStart(timeData.getPageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endPageTiming(Context context, BrowseTimeData timeData) {
        try {
            if (!enabled || timeData == null) return;
            timeData.setEndTime(TimeUtils.currentSeconds());
            if (!TextUtils.isEmpty(timeData.getPageName())) {
                com.tencent.stat.StatService.trackEndPage(context, timeData.getPageName());
                MobclickAgent.onPageEnd(timeData.getPageName());
                // getTotalTime on the data object supplies the duration, which TimeUtils formats;
                // it is sent as a browse_time_stat event keyed by the page name.
                String duration = TimeUtils.formatDuration(timeData.getTotalTime());
                String key = "browse_time_stat";
                String val = timeData.getPageName();
                String val2 = duration;
                reportEventValue(key, val, val2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing for an empty id. Otherwise the parameters, in builder order, are: game id,
     * version name, platform, device model, OS version and the encoded stored user id.
     */
    public static void reportDownloadClick(String gameId) {
        if (TextUtils.isEmpty(gameId)) return;
        String tUserId = StringUtils.encode(PreferenceManager.getInstance().getString("key_user_id", ""));
        ApiRequest.RequestBuilder args = new ApiRequest.RequestBuilder().withDefaults()
                .addParam(gameId)
                .addParam(PackageUtils.getVersionName(ZApplication.getContext()))
                .setPlatform()
                .addParam(DeviceInfo2.getDeviceModel())
                .addParam(DeviceInfo2.getOsVersion())
                .addParam(tUserId);
        String url = UrlBuilder.buildUrl(AppContext.getBaseUrl(), "downClick", args);
        new ApiRequest.RequestExecutor().setDescription("downClick  gameId=" + gameId)
                .setUrl(url).setSilent(false)
                .setAsync(true)
                .build().enqueue(new ResponseCallback<BaseResult>() {

            @Override
            public void onResult(BaseResult result) {

            }

            @Override
            public void onFailure(String msg, int code) {
                super.onFailure(msg, code);
                if (LogUtils.enabled) {
                    LogUtils.debug(StringUtils.encode(msg), "downClick");
                }
            }

            @Override
            public void onSuccess(BaseResult data, boolean canWrite) {

            }
        }, "downClick");
    }

    /**
     * Sends the game id, a constant 1, and 1 or 0 for isInstall; an empty id sends nothing.
     */
    public static void reportDownloadFinish(String gameId, boolean isInstall) {
        if (TextUtils.isEmpty(gameId)) return;
        ApiRequest.RequestBuilder args = new ApiRequest.RequestBuilder().withDefaults()
                .addParam(gameId)
                .addIntParam(1)
                .addIntParam(isInstall ? 1 : 0);
        String url = UrlBuilder.buildUrl(AppContext.getBaseUrl(), "downFinish", args);
        new ApiRequest.RequestExecutor().setDescription("downFinish  gameId=" + gameId + "  isInstall=" + isInstall)
                .setUrl(url).setSilent(false)
                .setAsync(true)
                .build().enqueue(new ResponseCallback<BaseResult>() {

            @Override
            public void onResult(BaseResult result) {

            }

            @Override
            public void onSuccess(BaseResult data, boolean canWrite) {

            }
        }, "downFinish");
    }

    /**
     * Sends the same version, platform and device fields as a download click, without a game id or
     * user id.
     */
    public static void reportDeviceJump() {
        ApiRequest.RequestBuilder args = new ApiRequest.RequestBuilder().withDefaults()
                .addParam(PackageUtils.getVersionName(ZApplication.getContext()))
                .setPlatform()
                .addParam(DeviceInfo2.getDeviceModel())
                .addParam(DeviceInfo2.getOsVersion());
        String url = UrlBuilder.buildUrl(AppContext.getBaseUrl(), "deviceJump", args);
        new ApiRequest.RequestExecutor().setDescription("deviceJump")
                .setUrl(url).setSilent(false)
                .setAsync(true)
                .build().enqueue(new ResponseCallback<BaseResult>() {

            @Override
            public void onResult(BaseResult result) {

            }

            @Override
            public void onSuccess(BaseResult data, boolean canWrite) {

            }
        }, "deviceJump");
    }

    /**
     * Reads handlerRecord.txt under files/gamehub/data as a JSON list of name and time records,
     * creating the directory first if needed.
     */
    public static void checkHandlerRecord(String handlerName) {
        try {
            File dataDir = new File(new File(ZApplication.getContext().getFilesDir(), "gamehub"), "data");
            if (!dataDir.exists()) dataDir.mkdirs();
            String recordPath = dataDir.getPath() + "/handlerRecord.txt";

            String recordContent = FileUtil.readTextFile(recordPath);
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(recordContent)) {
                List<HandlerRecord> recordList = gson.fromJson(recordContent, new TypeToken<List<HandlerRecord>>() {
                }.getType());

                // A JSON literal null yields a null list, and the method returns without reporting
                // or writing.
                if (recordList == null) return;
                boolean locked = false;

                Iterator<HandlerRecord> iter = recordList.iterator();
                while (iter.hasNext()) {
                    HandlerRecord record = iter.next();
                    // A matching name marks the handler as known whether or not it was reported
                    // again.
                    if (handlerName.equals(record.getName())) {
                        // The window is 24 * 60 * 60 * 1000 ms, which is one day. A matching
                        // record older than that gets a fresh time and a new report.
                        if (System.currentTimeMillis() - record.getTime() > 24 * 60 * 60 * 1000) {
                            record.setTime(System.currentTimeMillis());
                            reportHandleConn(handlerName);
                        }
                        locked = true;
                    } else {
                        // Records of other handlers older than a day are pruned, so stale entries
                        // do not pile up in the file.
                        if (System.currentTimeMillis() - record.getTime() > 24 * 60 * 60 * 1000) {
                            iter.remove();
                        }
                    }
                }
                // A name not yet in the list is appended with the current time and reported.
                if (!locked) {
                    HandlerRecord record = new HandlerRecord();
                    record.setName(handlerName);
                    record.setTime(System.currentTimeMillis());
                    recordList.add(record);
                    reportHandleConn(handlerName);
                }

                // Rewrites the whole list. Example: with A two days old and B one hour old, a call
                // for B drops A and leaves B unchanged and unreported.
                FileUtil.writeText(gson.toJson(recordList), true, recordPath, false);
            } else {
                reportHandleConn(handlerName);

                List<HandlerRecord> recordList = new ArrayList<>();
                HandlerRecord record = new HandlerRecord();
                record.setName(handlerName);
                record.setTime(System.currentTimeMillis());
                recordList.add(record);

                FileUtil.writeText(gson.toJson(recordList), true, recordPath, false);
            }

        } catch (Throwable throwable) {
            // Any failure, including a parse error on a corrupt file, ends here with the file left
            // as it was; in the empty-file branch the report has already been sent.
            throwable.printStackTrace();
        }
    }

    /**
     * Parameters in builder order: version name, platform, handler name, device MAC address and
     * GattManager.serialNumber.
     */
    private static void reportHandleConn(String handlerName) {
        ApiRequest.RequestBuilder args = new ApiRequest.RequestBuilder().withDefaults()
                .addParam(PackageUtils.getVersionName(ZApplication.getContext()))
                .setPlatform()
                .addParam(handlerName)
                .addParam(DeviceInfo2.getMacAddress(ZApplication.getContext()))
                .addParam(GattManager.serialNumber);
        String url = UrlBuilder.buildUrl(AppContext.getBaseUrl(), "handleConn", args);
        new ApiRequest.RequestExecutor().setDescription("handleConn")
                .setUrl(url).setSilent(false)
                .setAsync(true)
                .build().enqueue(new ResponseCallback<BaseResult>() {

            @Override
            public void onResult(BaseResult result) {

            }

            @Override
            public void onSuccess(BaseResult data, boolean canWrite) {

            }
        }, "handleConn");
    }

    public void onImageCompare(ImageCompareView.CompareResult compareResult) {

    }
}
