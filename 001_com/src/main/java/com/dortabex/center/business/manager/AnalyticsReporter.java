/*
 * Collects app analytics in three ways: short click-log entries kept in a shared static buffer and
 * mirrored to a statistics file, events and page timings passed to MobclickAgent, and one-off
 * reports (download click, download finish, device jump, controller connection) whose device and
 * app parameters are built into a URL on the public address. appendLog fills the buffer and
 * flushLog writes it to the file. A timer calls uploadClickLog, which sends the file text in a
 * cinfo header and, on success, deletes the file and trims what was sent from the buffer.
 * recordHandler keeps a per-name time file so that a controller connection is not reported again
 * within a day.
 */
package com.dortabex.center.business.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.BrowseTimeData;
import com.dortabex.center.bean.HandlerRecord;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.storage.StorageDirs;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.ImageCompareView;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.TimeUtils;
import com.dortabex.center.utils.TimedTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnalyticsReporter {
    /**
     * Set by getInstance on first use.
     */
    public static AnalyticsReporter instance = null;
    /**
     * Static click-log buffer shared by appendLog, flushLog and uploadClickLog, and null until the
     * first appendLog. Each entry ends with "_", so appendLog("a") then appendLog("b") leaves
     * "a_b_".
     */
    public static StringBuffer logBuffer;
    /**
     * Guards onPageStart and onPageEnd, which do nothing while it is false. It starts true.
     */
    private boolean enabled = true;

    /**
     * Double-checked creation: the unlocked test skips the lock once the instance exists. The
     * re-check inside the lock stops two threads that both saw null from each building one.
     */
    public static AnalyticsReporter getInstance() {
        if (instance == null) {
            synchronized (AnalyticsReporter.class) {
                if (instance == null) {
                    instance = new AnalyticsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the buffer on first use, appends the entry plus a "_" separator, then schedules a
     * write of the whole buffer. A null entry adds nothing but still triggers the write.
     */
    public void appendLog(String log) {
        if (logBuffer == null) {
            logBuffer = new StringBuffer();
        }
        if (log != null) {
            // StringBuffer.append returns the same object, so this assignment keeps the buffer
            // identity that uploadClickLog compares against.
            logBuffer = logBuffer.append(log + "_");
        }
        flushLog();
    }

    /**
     * Runs on ZApplication's low-priority runner, so the caller never waits on file I/O. Each call
     * writes the complete buffer text to the statistics directory path, not just the latest entry.
     */
    private void flushLog() {
        // The buffer is read when the task runs, not when it is scheduled. If it is null by then,
        // the exception is caught and nothing is written.
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.saveText(StorageDirs.getStatisticsDir().getAbsolutePath(), logBuffer.toString(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers a TimedTaskManager callback that calls uploadClickLog each time it fires. The
     * values 10000, 60000 and true are passed straight to schedule.
     */
    public static void startUploadTimer() {
        TimedTaskManager.schedule(10000, new TimedTaskManager.TaskCallback() {
            @Override
            public void onTimeout() {
                uploadClickLog();
            }
        }, 60000, true);
    }

    /**
     * Puts the action name and the device and app parameters into a header map and reads the
     * statistics file. A request to the public URL is made only when the file has text, so an
     * empty or missing file sends nothing.
     */
    public static void uploadClickLog() {
        String action = "click";
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addAppInfo();
        HashMap<String, String> headers = ApiUrlBuilder.buildParams(action, builder);
        // Snapshot of the buffer object and its length taken before the send. onSuccess uses both
        // to remove exactly the characters present at this point and to keep anything appended
        // while the request is in flight.
        final StringBuffer sentBuffer = logBuffer;
        final int sentLength = sentBuffer == null ? 0 : sentBuffer.length();
        // Reads the file that the flush tasks wrote, not the in-memory buffer. Entries flushed in
        // an earlier process are therefore sent as well, even though the static buffer starts
        // empty there.
        String cinfo = FileUtils.readFileText(StorageDirs.getStatisticsDir());
        if (!TextUtils.isEmpty(cinfo)) {
            // The file text goes into the cinfo header with its last two characters cut off.
            headers.put("cinfo", cinfo.substring(0, cinfo.length() - 2));
            new HttpRequester.RequestBuilder()
                    .setMethod(1)
                    .setRequestUrl(AppUrls.getPubUrl())
                    .setHeaders(headers)
                    .setUseCache(false)
                    .build()
                    .execute(new ResponseCallback<BaseResult>() {
                        @Override
                        public void onSuccess(BaseResult response, boolean isCache) {
                            // Clearing the file and the sent part of the buffer makes the next
                            // batch hold only newer entries. On failure both are kept, so the same
                            // data is sent again on the next run.
                            FileUtils.deletePath(StorageDirs.getStatisticsDir().getAbsolutePath());
                            // Read again here because appendLog may have created or extended the
                            // buffer after the send began. Example: sentLength is 4 for "a_b_" and
                            // then "c_" is appended; deleting 0..4 leaves "c_", which is flushed
                            // so the recreated file holds only that entry.
                            StringBuffer current = logBuffer;
                            if (current != null) {
                                // Trims only when the buffer is the object captured at send time.
                                // If the buffer was null then, everything in it now is newer and
                                // is kept. Math.min keeps the delete range within the buffer's
                                // current length.
                                if (current == sentBuffer) {
                                    current.delete(0, Math.min(sentLength, current.length()));
                                }
                                // The file was just deleted, so any remaining entries are written
                                // again. With an empty buffer no file is recreated.
                                if (current.length() > 0) {
                                    getInstance().flushLog();
                                }
                            }
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                        }

                        @Override
                        public void onFailed(BaseResult baseResult) {

                        }
                    });
        }


    }

    /**
     * Forwards a named event with one string value to MobclickAgent, using the application
     * context.
     */
    public static void reportEvent(String name, String params) {
        MobclickAgent.onEvent(ZApplication.getAppContext(), name, params);
    }

    /**
     * Wraps a single pair in a map, so (name, "k", "v") is sent as {k=v} through reportEventMap.
     */
    public static void reportEventValue(String name, String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        reportEventMap(name, map);
    }

    public static void reportEventMap(String name, Map<String, String> params) {
        MobclickAgent.onEvent(ZApplication.getAppContext(), name, params);
    }

    /**
     * Stamps the start time in seconds on the page data and tells MobclickAgent that the page
     * began. A null data or a disabled reporter does nothing. A blank page name keeps the time but
     * skips the page call. Any exception is printed and dropped, so tracking cannot break the
     * caller.
     */
    public void onPageStart(Context context, BrowseTimeData data) {
        try {
            if (!enabled) return;
            if (data == null) return;
            data.setStartTime(TimeUtils.currentSeconds());
            if (!TextUtils.isEmpty(data.getPageName())) {
                MobclickAgent.onPageStart(data.getPageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the end time, closes the MobclickAgent page and sends a browse_time_stat event. The
     * event key is the page name and its value is data.getTotalTime() formatted by
     * TimeUtils.formatDuration. A page with a blank name gets only the end time, and exceptions
     * are printed and dropped.
     */
    public void onPageEnd(Context context, BrowseTimeData data) {
        try {
            if (!enabled) return;
            if (data == null) return;
            data.setEndTime(TimeUtils.currentSeconds());
            if (!TextUtils.isEmpty(data.getPageName())) {
                MobclickAgent.onPageEnd(data.getPageName());
                reportEventValue("browse_time_stat", data.getPageName(), TimeUtils.formatDuration(data.getTotalTime()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCompareEvent(ImageCompareView.CompareResult result) {
    }

    /**
     * Reports a download click for a non-empty game id; an empty or null id sends nothing. The URL
     * parameters go in this order: device id, game id, version code, app info, model, system
     * version, and the stored user id (normalized, empty if none).
     */
    public static void reportDownClick(String gameId) {
        if (!TextUtils.isEmpty(gameId)) {
            String action = "downClick";
            String userId = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_user_id", ""));
            HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                    .addDeviceId()
                    .addParam(gameId)
                    .addIntParam(PackageUtils.getVersionCode(ZApplication.getAppContext()))
                    .addAppInfo()
                    .addParam(DeviceInfo2.getModel())
                    .addParam(DeviceInfo2.getSystemVersion())
                    .addParam(userId);
            String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), action, builder);
            new HttpRequester.RequestBuilder()
                    .setTag("downClick" + "  gameId=" + gameId)
                    .setRequestUrl(requestUrl)
                    .setUseCache(false)
                    .setForceNetwork(true)
                    .build()
                    .executeWithTag(new ResponseCallback<BaseResult>() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            if (LogUtils2.logEnabled) {
                                LogUtils2.writeResLog(StringUtils.normalize(response), action);
                            }
                        }

                        @Override
                        public void onSuccess(BaseResult response, boolean isCache) {

                        }

                        @Override
                        public void onFailed(BaseResult resultItem) {
                        }
                    }, "downClick");
        }
    }

    /**
     * Reports a finished download for a non-empty game id. The parameters are the device id, the
     * game id, the constant 1, then 1 if the game was installed or 0 if not.
     */
    public static void reportDownFinish(String gameId, boolean isInstall) {
        if (!TextUtils.isEmpty(gameId)) {
            String action = "downFinish";
            HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                    .addDeviceId()
                    .addParam(gameId)
                    .addIntParam(1)
                    .addIntParam(isInstall ? 1 : 0);
            String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), action, builder);
            new HttpRequester.RequestBuilder()
                    .setTag("downFinish" + "  gameId=" + gameId + "  isInstall=" + isInstall)
                    .setRequestUrl(requestUrl)
                    .setUseCache(false)
                    .setForceNetwork(true)
                    .build()
                    .executeWithTag(new ResponseCallback<BaseResult>() {
                        @Override
                        public void onSuccess(BaseResult response, boolean isCache) {

                        }

                        @Override
                        public void onFailed(BaseResult resultItem) {
                        }
                    }, "downFinish");
        }
    }

    /**
     * Reports a device jump with the device id, version code, app info, model and system version.
     * There is no game id and no guard, so each call sends one request.
     */
    public static void reportDeviceJump() {
        String action = "deviceJump";
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addIntParam(PackageUtils.getVersionCode(ZApplication.getAppContext()))
                .addAppInfo()
                .addParam(DeviceInfo2.getModel())
                .addParam(DeviceInfo2.getSystemVersion());
        String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), action, builder);
        new HttpRequester.RequestBuilder()
                .setTag(action)
                .setRequestUrl(requestUrl)
                .setUseCache(false)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult response, boolean isCache) {

                    }

                    @Override
                    public void onFailed(BaseResult resultItem) {
                    }
                }, action);
    }

    /**
     * Reports a controller connection at most once per name within the age window below. Last
     * report times are kept as a JSON list in files/dortabex/data/handlerRecord.txt.
     */
    public static void recordHandler(String name) {
        try {
            File file = ZApplication.getAppContext().getFilesDir();
            File dortabex = new File(file, "dortabex");
            // Builds the filesDir/dortabex/data path and creates any missing folders before the
            // file is read or written.
            File f = new File(dortabex, "data");
            if (!f.exists()) {
                f.mkdirs();
            }
            String path = f.getPath() + "/handlerRecord.txt";
            String data = FileUtils.readPathText(path);
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(data)) {
                // Malformed JSON makes Gson throw. The Throwable catch below then ends the call,
                // so nothing is reported or rewritten.
                List<HandlerRecord> records = gson.fromJson(data, new TypeToken<List<HandlerRecord>>() {
                }.getType());
                // Gson returns null for a file holding just "null". In that case the file is also
                // left as it is and no report is sent.
                if (records != null) {
                    boolean saved = false;
                    Iterator<HandlerRecord> it = records.iterator();
                    while (it.hasNext()) {
                        HandlerRecord r = it.next();
                        // Each entry with this name is checked on its own, so duplicate entries
                        // older than a day each trigger a report. Example: an entry stamped 25
                        // hours ago differs by 90,000,000 ms, which is over 86,400,000, so it is
                        // refreshed and reported.
                        if (name.equals(r.getName())) {
                            saved = true;
                            // 24 * 60 * 60 * 1000 ms is one day. An entry for this name older than
                            // that gets a fresh time and is reported again; a newer one is left as
                            // is.
                            if (System.currentTimeMillis() - r.getTime() > 24 * 60 * 60 * 1000) {
                                r.setTime(System.currentTimeMillis());
                                reportHandleConn(name);
                            }
                            continue;
                        }
                        // Entries for other names that are older than a day are pruned. Names that
                        // do connect are kept, because their times are refreshed above.
                        if (System.currentTimeMillis() - r.getTime() > 24 * 60 * 60 * 1000) {
                            it.remove();
                        }
                    }
                    // No entry carries this name, so a new one stamped now is added and the
                    // connection is reported.
                    if (!saved) {
                        HandlerRecord r = new HandlerRecord();
                        r.setName(name);
                        r.setTime(System.currentTimeMillis());
                        records.add(r);
                        reportHandleConn(name);
                    }
                    // The whole updated list, with refreshed times and pruned entries, is written
                    // back as JSON.
                    FileUtils.writeText(gson.toJson(records), true, path, false);
                }
            } else {
                // The file is empty or missing, so this is the first recorded connection: report
                // it and start a one-entry list.
                reportHandleConn(name);
                List<HandlerRecord> records = new ArrayList<HandlerRecord>();
                HandlerRecord r = new HandlerRecord();
                r.setName(name);
                r.setTime(System.currentTimeMillis());
                records.add(r);
                FileUtils.writeText(gson.toJson(records), true, path, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the handleConn report with the device id, version code, app info, the controller name,
     * DeviceInfo2's device id, the current GattManager.serialNumber and the stored account name
     * (normalized, empty if none). The result is not read.
     */
    private static void reportHandleConn(String name) {
        String action = "handleConn";
        String accountName = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addIntParam(PackageUtils.getVersionCode(ZApplication.getAppContext()))
                .addAppInfo()
                .addParam(name)
                .addParam(DeviceInfo2.getDeviceId(ZApplication.getAppContext()))
                .addParam(GattManager.serialNumber)
                .addParam(accountName);
        String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), action, builder);
        new HttpRequester.RequestBuilder()
                .setTag(action)
                .setRequestUrl(requestUrl)
                .setUseCache(false)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult response, boolean isCache) {

                    }

                    @Override
                    public void onFailed(BaseResult resultItem) {
                    }
                }, action);
    }

    public void report(String log) {
        appendLog(log);
    }

    public static void reportDownload(String gameId) {
        reportDownClick(gameId);
    }
}
