/*
 * Queues analytics events in a local LitePal table and uploads them in size-limited batches. Each
 * report method turns its event builder into form data, and saveEvent stores it under a key made
 * of the event name, a separator and the current time in milliseconds. After startReporting, a
 * main-looper Handler reads every stored row about once a minute. It groups the rows so each batch
 * body stays within 2048 characters and posts each batch. Rows are deleted only when their batch's
 * callback reports success, so rows from a failed batch stay for a later pass, and database access
 * is serialized on the manager instance.
 */
package com.dortabex.center.business.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.bean.TcGameStatisticsBean;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StatisticsParams;
import com.dortabex.center.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class GameStatisticsManager {
    private static volatile GameStatisticsManager instance;

    /**
     * Time in milliseconds of the last show event accepted by reportShowThrottled; it is 0 until
     * then, so the first call passes.
     */
    private long lastReportTime;

    /**
     * Delay in milliseconds between upload passes, one minute.
     */
    private int reportInterval = 60000;

    private GameStatisticsManager() {
    }

    public static GameStatisticsManager getInstance() {
        if (instance == null) {
            synchronized (GameStatisticsManager.class) {
                if (instance == null) {
                    instance = new GameStatisticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Message 1 runs one upload pass and then schedules the next one reportInterval later, so a
     * single start keeps the loop going on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                reportPendingEvents();
                handler.sendEmptyMessageDelayed(1, reportInterval);
            }
        }
    };

    public void startReporting() {
        handler.sendEmptyMessage(1);
    }

    public void reportAppLaunch(TcEventA13Value eventA13Value) {
        saveEvent("app_launcher", eventA13Value.build());
    }

    public void reportClick(TcEventA13Value eventA13Value) {
        saveEvent("click", eventA13Value.build());
    }

    public void reportShow(TcEventA13Value eventA13Value) {
        saveEvent("show", eventA13Value.build());
    }

    /**
     * One timer is shared by all throttled calls whatever their content; with limitMs 1000, calls
     * at 0, 400 and 1200 ms store the first and the third.
     */
    public void reportShowThrottled(TcEventA13Value eventA13Value, int limitMs) {
        long currentTimeMillis = System.currentTimeMillis() - lastReportTime;
        if (currentTimeMillis < limitMs) {
            return;
        }
        lastReportTime = System.currentTimeMillis();
        saveEvent("show", eventA13Value.build());
    }

    public void reportDownload(TcEventA13Value eventA13Value) {
        saveEvent("download", eventA13Value.build());
    }

    public void reportInstall(TcEventA13Value eventA13Value) {
        saveEvent("install", eventA13Value.build());
    }

    public void reportRemove(TcEventA13Value eventA13Value) {
        saveEvent("remove", eventA13Value.build());
    }

    public void reportSearch(TcEventA13Value eventA13Value) {
        saveEvent("search", eventA13Value.build());
    }

    public void reportUpdate(TcEventA13Value eventA13Value) {
        saveEvent("update", eventA13Value.build());
    }

    public void reportStartGame(TcEventA13Value eventA13Value) {
        saveEvent("start_game", eventA13Value.build());
    }

    public void reportBookGame(TcEventA13Value eventA13Value) {
        saveEvent("book_game", eventA13Value.build());
    }

    public void reportCancelBook(TcEventA13Value eventA13Value) {
        saveEvent("cancel_book", eventA13Value.build());
    }

    public void reportFollowGame(TcEventA13Value eventA13Value) {
        saveEvent("follow_game", eventA13Value.build());
    }

    public void reportCancelFollow(TcEventA13Value eventA13Value) {
        saveEvent("cancel_follow", eventA13Value.build());
    }

    /**
     * Any exception while building or saving is caught here, so callers never see a failure and
     * the event is just not stored.
     */
    private void saveEvent(String eventName, String formData) {
        try {
            synchronized (this) {
                TcGameStatisticsBean statisticsBean = new TcGameStatisticsBean();
                statisticsBean.setKey(eventName + SEP + System.currentTimeMillis());
                statisticsBean.setValue(formData);
                statisticsBean.save();
            }
        } catch (Exception e) {

        }
    }

    public List<TcGameStatisticsBean> loadEvents() {
        synchronized (this) {
            return LitePal.findAll(TcGameStatisticsBean.class);
        }
    }

    /**
     * Deletion matches by key, so the copies built in reportPendingEvents still remove the stored
     * rows, and every row sharing a listed key goes with them.
     */
    public void deleteEvents(List<TcGameStatisticsBean> events) {
        if (!events.isEmpty()) {
            synchronized (this) {
                for (TcGameStatisticsBean event : events) {
                    LitePal.deleteAll(TcGameStatisticsBean.class, "key=? ", event.getKey());
                }
            }
        }
    }

    private static final String SEP = "###";

    /**
     * One query line per event is joined with newlines, and all lines carry the same formatted
     * send time; null or empty input yields an empty string.
     */
    public String buildReportBody(List<TcGameStatisticsBean> allEvents) {
        String bodyStr = "";
        if (null == allEvents || allEvents.size() == 0) {
            return bodyStr;
        }
        long currentTimeMillis = System.currentTimeMillis();
        String currentTime = TimeUtils.formatDateTime(currentTimeMillis);
        for (int i = 0; i < allEvents.size(); i++) {
            TcGameStatisticsBean event = allEvents.get(i);
            if (i == 0) {
                bodyStr = StatisticsParams.buildStatisticsQuery(getEventName(event.getKey()), event.getValue(), currentTime);
            } else {
                bodyStr += "\n" + StatisticsParams.buildStatisticsQuery(getEventName(event.getKey()), event.getValue(), currentTime);
            }
        }
        return bodyStr;
    }

    /**
     * For key click###123 the split gives click and 123, so click is returned; a key without the
     * separator, or with nothing after it such as click###, gives an empty name.
     */
    private String getEventName(String key) {
        if (!TextUtils.isEmpty(key) && key.contains(SEP)) {
            String[] split = key.split(SEP);
            if (split.length > 1) {
                return split[0];
            }
        }
        return "";
    }

    /**
     * A row joins the current batch unless the batch is non-empty and the row would push the body
     * past the limit, in which case the batch is sent first. A row over 2048 characters on its own
     * still goes out alone, because the check is skipped for an empty batch. Example: three rows
     * of 900 characters each give 1801 characters for two rows and 2702 for three, so rows one and
     * two are sent together and row three alone.
     */
    private void reportPendingEvents() {
        List<TcGameStatisticsBean> allEvents = loadEvents();
        if (null != allEvents && allEvents.size() > 0) {
            List<TcGameStatisticsBean> events = new ArrayList<>();
            for (TcGameStatisticsBean event : allEvents) {
                if (!events.isEmpty() && exceedsSizeLimit(events, event.getKey(), event.getValue())) {
                    reportBatch(events);
                    events = new ArrayList<>();
                }
                events.add(new TcGameStatisticsBean(event.getKey(), event.getValue()));
            }
            if (!events.isEmpty()) {
                reportBatch(events);
            }
        }
    }

    /**
     * Builds the whole body the batch would have with the candidate row added and compares its
     * character count, not its byte count, with 2 * 1024.
     */
    private boolean exceedsSizeLimit(List<TcGameStatisticsBean> events, String key, String value) {
        List<TcGameStatisticsBean> reportEvents = new ArrayList<>();
        reportEvents.addAll(events);
        reportEvents.add(new TcGameStatisticsBean(key, value));
        String bodyStr = buildReportBody(reportEvents);
        if (bodyStr.length() > 2 * 1024) {
            return true;
        }
        return false;
    }

    /**
     * The callback captures this exact list, so on success only these rows are deleted, and on
     * error nothing is deleted and the rows wait for a later pass.
     */
    private void reportBatch(List<TcGameStatisticsBean> events) {
        if (null == events) {
            return;
        }
        final int size = events.size();
        final String bodyStr = buildReportBody(events);
        LogUtils2.logDebugChecked("TencentGameStatisticsManager dataReporting---newBodyStr", bodyStr);
        LogUtils2.logDebugChecked("TencentGameStatisticsManager dataReporting---length", bodyStr.length() + "");
        LogUtils2.logDebugChecked("TencentGameStatisticsManager dataReporting---size", size + "");
        TcDataCallback<Object> callback = new TcDataCallback<Object>() {
            @Override
            public void onSuccess(Object response, boolean needProxy) {
                LogUtils2.logDebugChecked("TencentGameStatisticsManager dataReporting---onSuccess", "" + response.toString());
                deleteEvents(events);
            }

            @Override
            public void onRawResponse(String response) {
                LogUtils2.logDebugChecked("TencentGameStatisticsManager dataReporting---onResponse", "" + response);
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.logDebugChecked("TencentGameStatisticsManager dataReporting---onFailure", "" + e.getMessage());
            }
        };
        callback.setValidateResponse(false);
        OpenApiClient.getInstance().postForm(bodyStr, size, callback);
    }

    /**
     * These last methods are aliases that store the same event names as the methods they delegate
     * to.
     */
    public void reportCancelFollowGame(TcEventA13Value eventA13Value) {
        reportCancelFollow(eventA13Value);
    }

    public void reportCancelBookGame(TcEventA13Value eventA13Value) {
        reportCancelBook(eventA13Value);
    }

    public void reportDetailShow(TcEventA13Value eventA13Value) {
        reportShow(eventA13Value);
    }

    public void reportStoreClick(TcEventA13Value eventA13Value) {
        reportClick(eventA13Value);
    }
}
