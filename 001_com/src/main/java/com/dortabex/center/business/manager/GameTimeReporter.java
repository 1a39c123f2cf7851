/*
 * Reports game play sessions to a server. Entering a game posts a start request whose response
 * supplies a log id, a reporting interval and a finish flag. A self-rescheduling runnable on the
 * application handler then posts periodic updates with that id until the flag becomes 1 or the
 * session ends. Leaving a game cancels the pending runnable, posts an end request carrying the log
 * id and clears it. A session serial, bumped on every state change, lets late start responses and
 * retries see that they belong to a superseded session, while reportGameChange sends template
 * changes against the current id.
 */
package com.dortabex.center.business.manager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.LogId;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.utils.LogUtils;

public class GameTimeReporter {
    private static GameTimeReporter instance;
    private Runnable uploadRunnable;
    private String logId;
    /**
     * Seconds between periodic uploads; the server may change it, but values outside 300 to 3600
     * are replaced by 300 before anything is scheduled.
     */
    private int intervalTime = 300;
    /**
     * Copied from the server's finish flag; a value of 1 stops the periodic upload chain at its
     * next run.
     */
    private int allFinish = 0;
    /**
     * Attempt counters, reset on each state change: start requests retry on error while the count
     * is at most 3 (four attempts in all), end requests while it is at most 2 (three attempts).
     */
    private int inGameRetries = 0;
    private int disGameRetries = 0;
    /**
     * Milliseconds of the last call that got past the throttle; both enter and exit calls set it.
     */
    private long lastReportTime = 0;
    /**
     * Captured by start requests and their retries, then compared on completion to tell whether
     * the game state changed meanwhile.
     */
    private int sessionSerial = 0;

    private GameTimeReporter() {
    }

    public static GameTimeReporter getInstance() {
        // The second null check inside the lock keeps two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (GameTimeReporter.class) {
                if (instance == null) {
                    instance = new GameTimeReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Only enter calls are throttled, but exit calls also refresh lastReportTime, so an enter call
     * arriving within two seconds after an exit is dropped as well.
     */
    public void reportGameState(String packageName, boolean inGame, String tag) {
        //忽略两秒内的重复调用
        if (inGame && (System.currentTimeMillis() - lastReportTime) < 1000 * 2) {
            return;
        }
        lastReportTime = System.currentTimeMillis();

        LogUtils.log("statisticsGameTime", "isInGame:" + inGame + " --tag-= " + tag + " --mLogId-= " + logId);
        // Cancels the old session's pending periodic upload before the new state is reported, so
        // two chains never run for one reporter.
        if (uploadRunnable != null) {
            ZApplication.removeCallback(uploadRunnable);
            uploadRunnable = null;
        }
        inGameRetries = 0;
        disGameRetries = 0;
        // Responses and retries started before this state change see a different value.
        sessionSerial++;
        if (inGame) {
            postInGameTime(packageName);
        } else {
            // The end request gets the current id before it is cleared; if the start response has
            // not arrived yet the id is empty and nothing is sent, and the late response closes
            // its own id instead.
            postDisGameTime(packageName, logId);
            logId = "";
        }
    }

    /**
     * 启动游戏时，先上传一次游戏时间，后续的时间定时上传
     *
     * @param packageName 游戏包名
     */
    private void postInGameTime(String packageName) {
        // Clearing the id keeps periodic uploads and template reports off until the server returns
        // a new one; each retry clears it again.
        logId = "";
        inGameRetries++;
        final int serial = sessionSerial;
        postGameRequest(new ResponseCallback<BaseDataResult<LogId>>() {
            @Override
            public void onSuccess(BaseDataResult<LogId> dataBaseDataResult, boolean fromCache) {
                LogUtils.log("statisticsGameTime", " --postInGameTime-= " + new Gson().toJson(dataBaseDataResult));
                if (dataBaseDataResult != null && dataBaseDataResult.getData() != null) {
                    // The game state changed while this request was in flight, so the returned id
                    // is closed at once with an end request instead of starting a periodic chain.
                    if (serial != sessionSerial) {
                        postDisGameTime(packageName, dataBaseDataResult.getData().getLogId());
                        return;
                    }
                    logId = dataBaseDataResult.getData().getLogId();
                    intervalTime = dataBaseDataResult.getData().getIntervalTime();
                    allFinish = dataBaseDataResult.getData().getIsAllFinish();
                    uploadRunnable = new Runnable() {
                        @Override
                        public void run() {
                            scheduleUpload(packageName);
                        }
                    };
                    // Example: a server interval of 120 or 7200 becomes 300, so the first periodic
                    // upload runs 300000 ms later; 600 stays 600. The clamp also keeps
                    // intervalTime * 1000 at most 3600000, well inside int range.
                    if (intervalTime < 300 || intervalTime > 3600) {
                        intervalTime = 300;
                    }
                    LogUtils.log("statisticsGameTime", " --intervalToUpload intervalTime -= " + intervalTime);
                    ZApplication.postDelayed(uploadRunnable, intervalTime * 1000);
                }
            }

            @Override
            public void onFailure(BaseDataResult<LogId> dataBaseDataResult) {
                LogUtils.log("statisticsGameTime", " --postInGameTime onFailed-= " + new Gson().toJson(dataBaseDataResult));

            }

            @Override
            public void onError(int errorCode) {
                super.onError(errorCode);
                LogUtils.log("statisticsGameTime", " --postInGameTime errorCode-= " + errorCode);
                // Retries wait 1.5 seconds and share the counter incremented in postInGameTime, so
                // the fourth failed attempt is the last.
                if (inGameRetries <= 3) {
                    ZApplication.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The retry is dropped if another state change happened during the
                            // wait.
                            if (serial == sessionSerial) {
                                postInGameTime(packageName);
                            }
                        }
                    }, 1500);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(String json, int errorCode) {
                super.onResponse(json, errorCode);
                // In debug builds the raw response is decoded and written to a file tagged
                // gameTime before it is logged.
                if (LogUtils.debug) {
                    json = StringUtils.decode(json);
                    LogUtils.writeFile(json, "gameTime");
                }
                LogUtils.log("statisticsGameTime-log1", "response:" + json);
            }
        }, "", packageName);
    }

    /**
     * The id comes in as a parameter rather than being read from the field, so it survives the
     * field being cleared right after the call; retries reuse that same id and do not check the
     * session serial.
     */
    private void postDisGameTime(String packageName, String logId) {
        disGameRetries++;
        ResponseCallback responseCallback = new ResponseCallback<BaseDataResult<LogId>>() {
            @Override
            public void onSuccess(BaseDataResult<LogId> dataBaseDataResult, boolean fromCache) {
                LogUtils.log("statisticsGameTime-log", " --postDisGameTime-= " + new Gson().toJson(dataBaseDataResult));
                // The end response updates the shared interval and finish flag but schedules
                // nothing.
                if (dataBaseDataResult != null && dataBaseDataResult.getData() != null) {
                    intervalTime = dataBaseDataResult.getData().getIntervalTime();
                    allFinish = dataBaseDataResult.getData().getIsAllFinish();
                }
            }

            @Override
            public void onFailure(BaseDataResult<LogId> dataBaseDataResult) {
                LogUtils.log("statisticsGameTime", "" + new Gson().toJson(dataBaseDataResult));
            }

            @Override
            public void onError(int errorCode) {
                super.onError(errorCode);
                LogUtils.log("statisticsGameTime", " --errorCode-= " + errorCode);
                if (disGameRetries <= 2) {
                    ZApplication.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postDisGameTime(packageName, logId);
                        }
                    }, 1500);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(String json, int errorCode) {
                super.onResponse(json, errorCode);
                if (LogUtils.debug) {
                    json = StringUtils.decode(json);
                    LogUtils.writeFile(json, "gameTime");
                }
                LogUtils.log("statisticsGameTime-log5", "response:" + json);
            }
        };
        // The attempt counter is already incremented even when an empty id means no request is
        // sent.
        if (!TextUtils.isEmpty(logId)) {
            postGameRequest(responseCallback, logId, packageName);
        }
    }

    /**
     * 动态刷新时间
     *
     * @param packageName 游戏包名
     */
    private void scheduleUpload(String packageName) {
        // Ends the chain when no id is held or the server flagged the session finished; nothing is
        // rescheduled on this path.
        if (TextUtils.isEmpty(logId) || allFinish == 1) {
            LogUtils.log("statisticsGameTime", " --intervalToUpload mLogId-= " + logId + " --isAllFinish-= " + allFinish);
            return;
        }
        postGameRequest(new ResponseCallback<BaseDataResult<LogId>>() {
                            @Override
                            public void onSuccess(BaseDataResult<LogId> dataBaseDataResult, boolean fromCache) {
                                LogUtils.log("statisticsGameTime", " --intervalToUpload-= " + new Gson().toJson(dataBaseDataResult));
                                if (dataBaseDataResult != null && dataBaseDataResult.getData() != null) {
                                    intervalTime = dataBaseDataResult.getData().getIntervalTime();
                                    allFinish = dataBaseDataResult.getData().getIsAllFinish();
                                }
                            }

                            @Override
                            public void onFailure(BaseDataResult<LogId> dataBaseDataResult) {

                            }
                        }
                , logId, packageName);
        // The next run is scheduled right after sending, not on the response, so it uses the
        // interval from earlier responses; a new value from this request only affects the run
        // after next.
        uploadRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleUpload(packageName);
            }
        };

        if (intervalTime < 300 || intervalTime > 3600) {
            intervalTime = 300;
        }
        LogUtils.log("statisticsGameTime", " --intervalToUpload intervalTime -= " + intervalTime);
        ZApplication.postDelayed(uploadRunnable, intervalTime * 1000);
    }

    /**
     * Builds and sends the shared gameTime POST with parameters in fixed order: common params,
     * account name, package, log id, app label, channel; start requests pass an empty log id.
     */
    private void postGameRequest(ResponseCallback<BaseDataResult<LogId>> responseCallback, String logId, String packageName) {
        String appName = "";
        // If the package is not installed the exception is printed, the label stays empty and the
        // request still goes out.
        try {
            PackageManager packageManager = ZApplication.getContext().getPackageManager();
            ApplicationInfo applicationinfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(applicationinfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The stored account name is passed through StringUtils.decode before use; a missing key
        // falls back to an empty string before decoding.
        String accountName = StringUtils.decode(PreferenceManager.getStore().getString("key_account_name", ""));

        LogUtils.log("statisticsGameTime", " --post-= " + logId);
        RequestBuilder requestBuilder = new RequestBuilder().addCommonParams().add(accountName)
                .add(packageName)
                .add(logId)
                .add(appName)
                .add(AppConfig.CHANNEL);
        String url = UrlBuilder.buildUrl(AppContext.getContext(), "gameTime", requestBuilder);
        // Cache use is off, so every report reaches the network.
        new RequestExecutor()
                .setTag("gameTime")
                .setUseCache(false)
                .setPostMethod(true)
                .setCacheKey(UrlBuilder.buildCacheKey("gameTime", ""))
                .setUrl(url)
                .build()
                .execute(responseCallback);
    }

    /**
     * Reports a template change within the current session. It is skipped when the id is empty,
     * null or "-1".
     */
    public void reportGameChange(String templateId, String templateName) {
        // Skips template reports outside an active session, meaning while no log id is held or the
        // id is "-1".
        if (TextUtils.isEmpty(logId) || logId.equals("-1")) {
            LogUtils.log("statisticsGameTime", " -- statisticsGameTemplate mLogId -= " + logId);
            return;
        }
        // At least one of the template id or name must be non-empty.
        if (TextUtils.isEmpty(templateId) && TextUtils.isEmpty(templateName)) {
            LogUtils.log("statisticsGameTime", " -- statisticsGameTemplate id and name is null -= ");
            return;
        }
        String accountName = StringUtils.decode(PreferenceManager.getStore().getString("key_account_name", ""));
        RequestBuilder requestBuilder = new RequestBuilder().addCommonParams().add(accountName)
                .add(logId)
                .add(templateId)
                .add(templateName);

        String url = UrlBuilder.buildUrl(AppContext.getContext(), "gameChangeKey", requestBuilder);
        new RequestExecutor()
                .setTag("gameTime")
                .setUseCache(false)
                .setPostMethod(true)
                .setUrl(url)
                .build()
                .execute(new ResponseCallback<BaseDataResult<String>>() {
                    @Override
                    public void onSuccess(BaseDataResult<String> stringBaseDataResult, boolean fromCache) {
                        LogUtils.log("statisticsGameTime", " --statisticsGameTemplate onSuccess -= " + stringBaseDataResult.getData());

                    }

                    @Override
                    public void onFailure(BaseDataResult<String> stringBaseDataResult) {
                        LogUtils.log("statisticsGameTime", " --statisticsGameTemplate onFailed -= " + stringBaseDataResult.getData());
                    }
                });
    }
}
