/*
 * Counts user steps in counters held in one WifiActivateStatistics object, which is loaded from
 * DefaultPrefs when the singleton is built and written back as JSON after every change. Each
 * on-method adds one to a single counter. The developer, USB and notice pairs also set an
 * in-memory flag on the open step and clear it on the success step. onSuccess also uploads the
 * stored counts, Base64-encoded; once the server accepts, the sent amounts are taken off the live
 * counters.
 */
package com.dortabex.center.business.manager;

import android.util.Base64;

import com.google.gson.Gson;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.WifiActivateStatistics;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

/**
 * WiFi激活统计单例管理器
 */
public class WifiActivateTracker {

    private static WifiActivateTracker instance;
    /**
     * Live counters for this process. They are persisted after each change but read back from
     * storage only in the constructor.
     */
    private WifiActivateStatistics statistics;

    /**
     * These three flags are not persisted. They start false in each process and mark that an open
     * step was counted while its success step has not been yet.
     */
    private boolean developerOpened;
    private boolean usbOpened;
    private boolean noticeOpened;

    private WifiActivateTracker() {
        // With no stored value, the empty string makes Gson return null, so a new statistics
        // object is used.
        statistics = new Gson().fromJson(DefaultPrefs.getInstance().getString("wifiactivatestat", ""), WifiActivateStatistics.class);
        if (statistics == null) {
            statistics = new WifiActivateStatistics();
        }
    }

    public static WifiActivateTracker getInstance() {
        if (instance == null) {
            synchronized (WifiActivateTracker.class) {
                if (instance == null) {
                    instance = new WifiActivateTracker();
                }
            }
        }
        return instance;
    }

    public boolean isDeveloperOpened() {
        return developerOpened;
    }

    /**
     * Only changes the flag; no counter moves and nothing is stored.
     */
    public void setDeveloperOpened(boolean b) {
        developerOpened = b;
    }

    public void onOpenDeveloper() {
        statistics.setOpenDeveloperNum(statistics.getOpenDeveloperNum() + 1);
        // The flag is set after the count and cleared by onOpenDeveloperSuccess, so
        // isDeveloperOpened reads true between those two calls.
        setDeveloperOpened(true);

        String json = new Gson().toJson(statistics);
        DefaultPrefs.getInstance().putString("wifiactivatestat", json);
    }

    public void onOpenDeveloperSuccess() {
        statistics.setOpenDeveloperSuccessNum(statistics.getOpenDeveloperSuccessNum() + 1);
        setDeveloperOpened(false);

        String json = new Gson().toJson(statistics);
        DefaultPrefs.getInstance().putString("wifiactivatestat", json);
    }

    /**
     * Tutorial counts, here and for the other steps, touch no flag.
     */
    public void onOpenDeveloperTutorial() {
        statistics.setOpenDeveloperTutorialNum(statistics.getOpenDeveloperTutorialNum() + 1);

        String json = new Gson().toJson(statistics);
        DefaultPrefs.getInstance().putString("wifiactivatestat", json);
    }



    public boolean isUsbOpened() {
        return usbOpened;
    }

    public void setUsbOpened(boolean b) {
        usbOpened = b;
    }

    //点击“点击开启USB调试”弹窗的次数，
    public void onOpenUsb() {
        statistics.setOpenUsbNum(statistics.getOpenUsbNum() + 1);
        setUsbOpened(true);

        String json = new Gson().toJson(statistics);
        DefaultPrefs.getInstance().putString("wifiactivatestat", json);
    }

    //用户成功开启“USB调试”的次数
    public void onOpenUsbSuccess() {
        statistics.setOpenUsbSuccessNum(statistics.getOpenUsbSuccessNum() + 1);
        setUsbOpened(false);

        String json = new Gson().toJson(statistics);
        DefaultPrefs.getInstance().putString("wifiactivatestat", json);
    }

    //点击“了解如何开启USB调试”的次数
    public void onOpenUsbTutorial() {
        statistics.setOpenUsbTutorialNum(statistics.getOpenUsbTutorialNum() + 1);

        String json = new Gson().toJson(statistics);
        DefaultPrefs.getInstance().putString("wifiactivatestat", json);
    }


    public boolean isNoticeOpened() {
        return noticeOpened;
    }

    public void setNoticeOpened(boolean b) {
        noticeOpened = b;
    }

    //点击“手机通知栏”弹窗的次数
    public void onOpenNotice() {
        statistics.setOpenNoticeNum(statistics.getOpenNoticeNum() + 1);
        setNoticeOpened(true);

        String json = new Gson().toJson(statistics);
        DefaultPrefs.getInstance().putString("wifiactivatestat", json);

    }

    //用户成功开启“手机通知栏”
    public void onOpenNoticeSuccess() {
        statistics.setOpenNoticeSuccessNum(statistics.getOpenNoticeSuccessNum() + 1);
        setNoticeOpened(false);

        String json = new Gson().toJson(statistics);
        DefaultPrefs.getInstance().putString("wifiactivatestat", json);
    }

    //点击“ 了解如何开启手机通知栏”弹窗的次数
    public void onOpenNoticeTutorial() {
        statistics.setOpenNoticeTutorialNum(statistics.getOpenNoticeTutorialNum() + 1);

        String json = new Gson().toJson(statistics);
        DefaultPrefs.getInstance().putString("wifiactivatestat", json);
    }

    /**
     * Counts a wireless open. Unlike the developer, USB and notice steps, no flag is kept for it.
     */
    public void onOpenWireless() {
        LogUtils2.logDebug("setSuccessNum", "setOpenWirelessNumsetOpenWirelessNumsetOpenWirelessNum");
        statistics.setOpenWirelessNum(statistics.getOpenWirelessNum() + 1);

        String json = new Gson().toJson(statistics);
        DefaultPrefs.getInstance().putString("wifiactivatestat", json);
    }

    //点击无线连接弹窗“了解如何开启无线连接”的次数
    public void onOpenWirelessTutorial() {
        statistics.setOpenWirelessTutorialNum(statistics.getOpenWirelessTutorialNum() + 1);

        String json = new Gson().toJson(statistics);
        DefaultPrefs.getInstance().putString("wifiactivatestat", json);
    }

    //连接成功
    public void onSuccess() {
        statistics.setSuccessNum(statistics.getSuccessNum() + 1);

        String json = new Gson().toJson(statistics);
        LogUtils2.logDebug("setSuccessNum", "s ： " + json);

        DefaultPrefs.getInstance().putString("wifiactivatestat", json);

        // Each connection success triggers an upload right after the count is stored, so the
        // upload includes this success.
        uploadStatistics();
    }



    public void uploadStatistics() {
        // Without loaded activation tutorial rows there is no brand id and nothing is sent. The
        // counts stay stored for a later upload.
        if (AppState.activationTutorialRows == null || AppState.activationTutorialRows.getRows() == null) {
            return;
        }
        String brandId = AppState.activationTutorialRows.getRows().getBrandId();

        String json = DefaultPrefs.getInstance().getString("wifiactivatestat", "");
        // The upload works from a snapshot parsed from storage, not from the live object, so
        // counts added while the request is out are not in it. The snapshot is final so the
        // callback can subtract exactly what was sent.
        final WifiActivateStatistics wifiActivateStatistics = new Gson().fromJson(json, WifiActivateStatistics.class);

        String statisticsJson = new Gson().toJson(wifiActivateStatistics);
        // Base64.DEFAULT inserts line breaks into longer output. This encoded string is what the
        // server receives.
        String result = Base64.encodeToString(statisticsJson.getBytes(), Base64.DEFAULT);

        // The plain JSON is also written to a local file and to the debug log before sending.
        LogUtils2.writeToFile(statisticsJson, "test1.txt");

        LogUtils2.logDebug("updateStatistics-log", statisticsJson);


        ApiClient.getInstance().uploadWifiActivateStatistics(brandId, result, new ResponseCallback<BaseDataResult<List>>() {
            @Override
            public void onSuccess(BaseDataResult<List> response, boolean isCache) {
                LogUtils2.logDebug("setSuccessNum", "setSuccessNum : " + response.getCode() + " msg : " + response.getMsg());

                // After a successful upload the uploaded counts are taken off and the rest is
                // stored, so the next upload carries only what was counted after this one.
                if (statistics == null){
                    statistics = new WifiActivateStatistics();
                }

                // For example, if the snapshot had successNum 4 and one more success was counted
                // during the request, live 5 minus 4 leaves 1.
                keepUnsent(statistics, wifiActivateStatistics);

                String json = new Gson().toJson(statistics);
                DefaultPrefs.getInstance().putString("wifiactivatestat", json);
            }

            @Override
            public void onResponse(String response, int code) {
                super.onResponse(response, code);
                LogUtils2.logDebug("setSuccessNum", "response : " + response);
            }

            @Override
            public void onFailed(BaseDataResult<List> response) {

            }
        });
    }

    /**
     * Subtracts each of the twelve counters of sent from current, in place. A null snapshot is
     * replaced by a newly built object so the same arithmetic still runs.
     */
    private static void keepUnsent(WifiActivateStatistics current, WifiActivateStatistics sent) {
        WifiActivateStatistics base = sent != null ? sent : new WifiActivateStatistics();
        current.setOpenDeveloperNum(current.getOpenDeveloperNum() - base.getOpenDeveloperNum());
        current.setOpenDeveloperSuccessNum(current.getOpenDeveloperSuccessNum() - base.getOpenDeveloperSuccessNum());
        current.setOpenDeveloperTutorialNum(current.getOpenDeveloperTutorialNum() - base.getOpenDeveloperTutorialNum());
        current.setOpenUsbNum(current.getOpenUsbNum() - base.getOpenUsbNum());
        current.setOpenUsbSuccessNum(current.getOpenUsbSuccessNum() - base.getOpenUsbSuccessNum());
        current.setOpenUsbTutorialNum(current.getOpenUsbTutorialNum() - base.getOpenUsbTutorialNum());
        current.setOpenNoticeNum(current.getOpenNoticeNum() - base.getOpenNoticeNum());
        current.setOpenNoticeSuccessNum(current.getOpenNoticeSuccessNum() - base.getOpenNoticeSuccessNum());
        current.setOpenNoticeTutorialNum(current.getOpenNoticeTutorialNum() - base.getOpenNoticeTutorialNum());
        current.setOpenWirelessNum(current.getOpenWirelessNum() - base.getOpenWirelessNum());
        current.setOpenWirelessTutorialNum(current.getOpenWirelessTutorialNum() - base.getOpenWirelessTutorialNum());
        current.setSuccessNum(current.getSuccessNum() - base.getSuccessNum());
    }

    /**
     * Reads the stored JSON afresh and returns its isUpdate value, or false when nothing is
     * stored. The live object is not consulted.
     */
    public boolean hasPendingUpdate() {
        String json = DefaultPrefs.getInstance().getString("wifiactivatestat", "");
        WifiActivateStatistics wifiActivateStatistics = new Gson().fromJson(json, WifiActivateStatistics.class);

        if (wifiActivateStatistics == null) {
            return false;
        }
        return wifiActivateStatistics.isUpdate();
    }

}
