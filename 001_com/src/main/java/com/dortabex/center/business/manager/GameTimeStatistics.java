/*
 * Reports play sessions of an installed app to a server: a start request returns a record id,
 * interval requests repeat on a timer while play goes on, and a leave request closes the record.
 * reportGameState is the public entry for these; it cancels any scheduled interval upload, resets
 * both retry counters and then picks start or leave. Start, leave and interval all go through
 * sendRequest to the same endpoint and differ only in the record id passed, which is empty for
 * start. The request callbacks, the delayed retries and the repeating task all share the
 * singleton's fields, above all logId, inGame and uploadTask. Because of this, a leave that
 * arrives before the start reply is finished by the start callback itself. reportGameTemplate
 * attaches template data to the current record id.
 */
package com.dortabex.center.business.manager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.LogId;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.utils.LogUtils2;

public class GameTimeStatistics {
    /**
     * Created lazily by getInstance; the private constructor keeps this the only instance.
     */
    private static GameTimeStatistics instance;

    /**
     * Seconds between interval uploads, taken from server replies; before each scheduling, any
     * value below 300 or above 3600 is replaced with 300.
     */
    private int intervalSeconds = 300;
    private int allFinish = 0;    //是否所有计时要素达标，达标则不再更新
    private Runnable uploadTask;
    /**
     * Server record id of the current session. It is cleared when a start is sent and on leave,
     * set from the start reply, and read by interval uploads and reportGameTemplate.
     */
    private String logId;
    /**
     * Last state accepted by reportGameState; callbacks and retries read it to see whether play
     * ended while a request was in flight.
     */
    private boolean inGame;
    private int inGameRetries = 0;    //游戏内上报错误重试次数
    private int disGameRetries = 0;    //离开游戏上报错误重试次数
    /**
     * Time in milliseconds of the last accepted state call, used for the 2 second filter on
     * in-game calls.
     */
    private long lastReportTime = 0;

    private GameTimeStatistics() {
    }

    public static GameTimeStatistics getInstance() {
        if (instance == null) {
            synchronized (GameTimeStatistics.class) {
                if (instance == null) {
                    instance = new GameTimeStatistics();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point for state changes. An in-game call arriving within 2 seconds of the last accepted
     * one is dropped; a leave call is always taken.
     */
    public void reportGameState(String packageName, boolean isInGame, String tag) {
        // For example, two in-game calls 1500 ms apart send only one start request, while a leave
        // 100 ms after a start still goes through.
        if (isInGame && System.currentTimeMillis() - lastReportTime < 2000) {
            return;
        }
        lastReportTime = System.currentTimeMillis();
        inGame = isInGame;
        LogUtils2.logDebug("statisticsGameTime", "isInGame:" + isInGame + " --tag-= " + tag + " --mLogId-= " + logId);
        LogUtils2.saveLogFile("statisticsGameTime " + "isInGame:" + isInGame + " --tag-= " + tag + " --mLogId-= " + logId, "gameTimeXX.txt");
        // Stops the pending interval upload so it does not fire against the record that is being
        // closed or replaced.
        if (uploadTask != null) {
            ZApplication.cancelRunnable(uploadTask);
            uploadTask = null;
        }
        // Each new state gets a fresh retry budget, which the callbacks count against: up to four
        // start attempts and three leave attempts.
        inGameRetries = 0;
        disGameRetries = 0;
        if (isInGame) {
            postInGameTime(packageName);
        } else {
            // logId is passed before it is cleared. If it is still empty because the start reply
            // has not come, nothing is sent here; when that reply arrives later, its callback
            // closes the record.
            postDisGameTime(packageName, logId);
            logId = "";
        }
    }

    /**
     * 上传游戏内时长(开始游戏)
     */
    private void postInGameTime(final String packageName) {
        // Cleared so that interval uploads and template reports stop until this start's reply
        // supplies a new id; error retries come back through here and clear it again.
        logId = "";
        inGameRetries++;
        ResponseCallback<BaseDataResult<LogId>> callback = new ResponseCallback<BaseDataResult<LogId>>() {
            @Override
            public void onSuccess(BaseDataResult<LogId> response, boolean justCheck) {
                LogUtils2.logDebug("statisticsGameTime", " --postInGameTime-= " + new Gson().toJson(response));
                LogUtils2.saveLogFile("postInGameTime onSuccess --postInGameTime-= " + new Gson().toJson(response), "gameTimeXX.txt");
                if (response != null && response.getData() != null) {
                    // The state changed to leave while this start was in flight, so the returned
                    // id is closed at once instead of being kept and scheduled.
                    if (!inGame) {
                        postDisGameTime(packageName, response.getData().getLogId());
                        return;
                    }
                    logId = response.getData().getLogId();
                    intervalSeconds = response.getData().getIntervalTime();
                    allFinish = response.getData().getIsAllFinish();

                    uploadTask = new Runnable() {
                        @Override
                        public void run() {
                            uploadInterval(packageName);
                        }
                    };
                    // Out-of-range values fall back to 5 minutes: 120 becomes 300, 1800 stays,
                    // 7200 becomes 300.
                    if (intervalSeconds < 5 * 60 || intervalSeconds > 60 * 60)
                        intervalSeconds = 5 * 60;
                    LogUtils2.logDebug("statisticsGameTime", " --intervalToUpload intervalTime -= " + intervalSeconds);
                    LogUtils2.saveLogFile("postInGameTime onSuccess --intervalToUpload intervalTime -= " + intervalSeconds, "gameTimeXX.txt");
                    // runDelayed takes milliseconds; after the clamp the delay lies between 300000
                    // and 3600000.
                    ZApplication.runDelayed(uploadTask, intervalSeconds * 1000);
                }
            }

            @Override
            public void onFailed(BaseDataResult<LogId> response) {
                LogUtils2.logDebug("statisticsGameTime", " --postInGameTime onFailed-= " + new Gson().toJson(response));
                LogUtils2.saveLogFile("postInGameTime onFailed --postInGameTime onFailed-= " + new Gson().toJson(response), "gameTimeXX.txt");
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                LogUtils2.logDebug("statisticsGameTime", " --postInGameTime errorCode-= " + code);
                LogUtils2.saveLogFile("postInGameTime onError --postInGameTime errorCode-= " + code, "gameTimeXX.txt");
                // Counter trace: the first call sets it to 1, and retries at 2, 3 and 4 follow
                // errors at 1, 2 and 3, so there are at most four start requests; onFailed does
                // not retry.
                if (inGameRetries <= 3) {
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A retry is dropped when a leave has been accepted in the meantime.
                            if (inGame) {
                                postInGameTime(packageName);
                            }
                        }
                    }, 1500);
                }
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onResponse(String string, int errorCode) {
                super.onResponse(string, errorCode);
                if (LogUtils2.logEnabled) {
                    string = StringUtils.normalize(string);
                    LogUtils2.writeResLog(string, "gameTime");
                }
                LogUtils2.logDebug("statisticsGameTime-log1", "response:" + string);
                LogUtils2.saveLogFile("postInGameTime onResponse response:" + string, "gameTimeXX.txt");
            }
        };
        LogUtils2.saveLogFile("postInGameTime sss : account " + StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", "")) + " deviceId " + DefaultPrefs.getInstance().getString("key_device_id", "") + " packName " + packageName, "gameTimeXX.txt");
        // Start requests pass an empty record id; leave and interval requests pass the stored id.
        sendRequest(callback, "", packageName);
    }

    /**
     * 上传游戏内时长(离开游戏)
     */
    private void postDisGameTime(final String packageName, final String recordId) {
        // Counted even when recordId is empty and nothing is sent.
        disGameRetries++;
        ResponseCallback<BaseDataResult<LogId>> callback = new ResponseCallback<BaseDataResult<LogId>>() {
            @Override
            public void onSuccess(BaseDataResult<LogId> response, boolean justCheck) {
                LogUtils2.logDebug("statisticsGameTime-log", " --postDisGameTime-= " + new Gson().toJson(response));
                LogUtils2.saveLogFile("postDisGameTime onSuccess --postDisGameTime-= " + new Gson().toJson(response), "gameTimeXX.txt");
                if (response != null && response.getData() != null) {
                    intervalSeconds = response.getData().getIntervalTime();
                    allFinish = response.getData().getIsAllFinish();
                }
            }

            @Override
            public void onFailed(BaseDataResult<LogId> response) {
                LogUtils2.logDebug("statisticsGameTime", "" + new Gson().toJson(response));
                LogUtils2.saveLogFile("postDisGameTime onFailed " + new Gson().toJson(response), "gameTimeXX.txt");
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                LogUtils2.logDebug("statisticsGameTime", " --errorCode-= " + code);
                LogUtils2.saveLogFile("postDisGameTime onError --errorCode-= " + code, "gameTimeXX.txt");
                // The first call sets the count to 1, and errors allow retries at 2 and 3, so
                // there are at most three leave requests; unlike start retries, these do not check
                // inGame.
                if (disGameRetries <= 2) {
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postDisGameTime(packageName, recordId);
                        }
                    }, 1500);
                }
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                LogUtils2.saveLogFile("postDisGameTime onEmpty", "gameTimeXX.txt");
            }

            @Override
            public void onResponse(String string, int errorCode) {
                super.onResponse(string, errorCode);
                string = StringUtils.normalize(string);
                if (LogUtils2.logEnabled) {
                    LogUtils2.writeResLog(string, "gameTime");
                }
                LogUtils2.logDebug("statisticsGameTime-log5", "response:" + string);
                LogUtils2.saveLogFile("postDisGameTime onResponse response:" + string, "gameTimeXX.txt");
            }
        };
        // An empty id means no start reply has arrived yet; if one comes later, postInGameTime's
        // success callback closes that record instead.
        if (!TextUtils.isEmpty(recordId)) {
            sendRequest(callback, recordId, packageName);
        }
    }

    /**
     * 上传游戏内间隔时长
     */
    private void uploadInterval(final String packageName) {
        // The chain ends when a leave or a new start clears logId, or when a reply sets allFinish
        // to 1; the else branch only logs and schedules nothing.
        if (!TextUtils.isEmpty(logId) && allFinish != 1) {
            ResponseCallback<BaseDataResult<LogId>> callback = new ResponseCallback<BaseDataResult<LogId>>() {
                @Override
                public void onSuccess(BaseDataResult<LogId> response, boolean justCheck) {
                    LogUtils2.logDebug("statisticsGameTime", " --intervalToUpload-= " + new Gson().toJson(response));
                    LogUtils2.saveLogFile("intervalToUpload onSuccess --intervalToUpload-= " + new Gson().toJson(response), "gameTimeXX.txt");
                    if (response != null && response.getData() != null) {
                        intervalSeconds = response.getData().getIntervalTime();
                        allFinish = response.getData().getIsAllFinish();
                    }
                }

                @Override
                public void onFailed(BaseDataResult<LogId> response) {
                }

                @Override
                public void onResponse(String string, int errorCode) {
                    super.onResponse(string, errorCode);
                    LogUtils2.saveLogFile("intervalToUpload --onResponse " + StringUtils.normalize(string), "gameTimeXX.txt");
                }
            };
            // The next task is scheduled right after sending, using the interval known before this
            // reply. A new interval from the reply therefore applies one round later, unless the
            // reply lands first.
            sendRequest(callback, logId, packageName);

            // A fresh task replaces uploadTask so that reportGameState can cancel the one now
            // pending.
            uploadTask = new Runnable() {
                @Override
                public void run() {
                    uploadInterval(packageName);
                }
            };
            if (intervalSeconds < 5 * 60 || intervalSeconds > 60 * 60)
                intervalSeconds = 5 * 60;
            LogUtils2.logDebug("statisticsGameTime", " --intervalToUpload intervalTime -= " + intervalSeconds);
            LogUtils2.saveLogFile("intervalToUpload --intervalToUpload intervalTime -= " + intervalSeconds, "gameTimeXX.txt");
            ZApplication.runDelayed(uploadTask, intervalSeconds * 1000);
        } else {
            LogUtils2.logDebug("statisticsGameTime", " --intervalToUpload mLogId-= " + logId + " --isAllFinish-= " + allFinish);
            LogUtils2.saveLogFile("intervalToUpload --intervalToUpload mLogId-= " + logId + " --isAllFinish-= " + allFinish, "gameTimeXX.txt");
        }
    }

    private void sendRequest(ResponseCallback<BaseDataResult<LogId>> callback, String recordId, String packageName) {
        String appName = "";
        // The app label is looked up for the package; if the package is not found, the name stays
        // empty and the request is still sent.
        try {
            PackageManager packageManager = ZApplication.getAppContext().getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String accountName = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        LogUtils2.logDebug("statisticsGameTime", " --post-= " + recordId);
        LogUtils2.saveLogFile("statisticsGameTime --post-= " + recordId, "gameTimeXX.txt");
        // Parameter order is the same for start, interval and leave; only recordId differs.
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(accountName)
                .addParam(packageName)
                .addParam(recordId)
                .addParam(appName)
                .addParam(AppState.userIdText);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "gameTime", builder);
        // The cache is disabled and the network forced, so each report goes out as a real request
        // rather than being answered from a stored reply.
        HttpRequester.RequestBuilder rqBuilder = new HttpRequester.RequestBuilder()
                .setTag("gameTime")
                .setUseCache(false)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("gameTime", ""))
                .setRequestUrl(url);
        rqBuilder.build().execute(callback);
    }

    /**
     * 上传游戏模板ID和名称
     *
     * @param templateId   模板ID
     * @param templateName 模板名称
     */
    public void reportGameTemplate(String templateId, String templateName) {
        // Needs the record id of the current session; empty, null or "-1" stops here.
        if (TextUtils.isEmpty(logId) || logId.equals("-1")) {
            LogUtils2.logDebug("statisticsGameTime", " -- statisticsGameTemplate mLogId -= " + logId);
            return;
        }
        // At least one of id or name is needed; a single empty field is still sent.
        if (TextUtils.isEmpty(templateId) && TextUtils.isEmpty(templateName)) {
            LogUtils2.logDebug("statisticsGameTime", " -- statisticsGameTemplate id and name is null -= ");
            return;
        }
        String accountName = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(accountName)
                .addParam(logId)
                .addParam(templateId)
                .addParam(templateName);
        // Uses a different endpoint from the timing reports; the reply is only logged.
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "gameChangeKey", builder);
        HttpRequester.RequestBuilder rqBuilder = new HttpRequester.RequestBuilder()
                .setTag("gameTime")
                .setUseCache(false)
                .setForceNetwork(true)
                .setRequestUrl(url);
        rqBuilder.build().execute(new ResponseCallback<BaseDataResult<String>>() {
            @Override
            public void onSuccess(BaseDataResult<String> response, boolean justCheck) {
                LogUtils2.logDebug("statisticsGameTime", " --statisticsGameTemplate onSuccess -= " + response.getData());
            }

            @Override
            public void onFailed(BaseDataResult<String> response) {
                LogUtils2.logDebug("statisticsGameTime", " --statisticsGameTemplate onFailed -= " + response.getData());
            }
        });
    }
}
