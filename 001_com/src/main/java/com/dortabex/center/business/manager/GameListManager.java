/*
 * Keeps two network-refreshed lists: installed games known to the server, and those of them with
 * updates. init stores the Context, sets a one-hour cache lifetime and a ten-minute update
 * interval, and forces a first load. A load sends every non-system package with its signature flag
 * to the "gamePack" call. Returned rows that are installed with a matching signature go into
 * installedGames, and a main-thread update check ("gameupdate1") follows, whose rows become
 * updateGames and are posted on the event bus. After each load, LoadGamesTask merges injected
 * local games with the filtered rows in the background and publishes the result as gameList.
 */
package com.dortabex.center.business.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.BaseRowsListResult;
import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.bean.InstalledDownLoadGameEntity;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SendInstallGameData;
import com.dortabex.center.bean.SendMineGameData;
import com.dortabex.center.bean.SendUpdateData;
import com.dortabex.center.bean.SendUpdateJson;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.HttpRequester.ParamBuilder;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GameUpdateTipsEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.AppVersionUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameListManager {

    /**
     * Single shared instance; init must be called with a Context before any method that lists
     * packages.
     */
    private static final GameListManager instance = new GameListManager();

    private GameListManager() {
    }

    /**
     * Posts a forced update check to the main thread. It runs after each successful load, so
     * updateGames is rebuilt from the fresh installedGames.
     */
    private void reloadAsync() {
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                getGameList(true, null);
            }
        });
    }

    public static GameListManager getInstance() {
        return instance;
    }

    /**
     * Set by init; package queries, signature checks and version lookups use it.
     */
    private Context context;
    /**
     * Server rows from the last load whose package is installed with a matching signature;
     * findGame and the update checks read it.
     */
    private List<GameInfoList> installedGames = new ArrayList<>();// 包名加版本号

    /**
     * Time of the last load; isCacheExpired measures from it.
     */
    private long lastLoadTime;
    /**
     * Time of the last update check; isUpdateDue measures from it.
     */
    private long lastUpdateTime;

    private long cacheExpireMs;// 本地缓存过期时间
    private long updateIntervalMs;// 升级检查频率

    /**
     * Merged list shown to the user, filled by LoadGamesTask. It stays null until the first task
     * finishes, and after that the same list object is reused with its contents replaced.
     */
    public List<GameInfoList> gameList;

    /**
     * Both timestamps start at now. A non-forced refresh therefore does nothing for an hour, and a
     * non-forced update check answers from cache for ten minutes. The first load is forced here
     * regardless.
     */
    public void init(Context context) {
        this.context = context;
        lastLoadTime = TimeUtils.currentMillis();
        lastUpdateTime = TimeUtils.currentMillis();

        setCacheExpire(1, TimeUtils.TimeUnit.HOUR);
        setUpdateInterval(10, TimeUtils.TimeUnit.MIN);
        refreshMineGames();
    }

    private boolean hasUpdates;

    private void refreshMineGames() {
        refreshGameList(true, null);
    }

    /**
     * Stored in milliseconds; for example 3600 seconds becomes 3,600,000 ms.
     */
    public void setCacheExpireSeconds(long seconds) {
        cacheExpireMs = seconds * 1000;
    }

    public void setUpdateIntervalSeconds(long seconds) {
        updateIntervalMs = seconds * 1000;
    }

    /**
     * Converts val to seconds by unit, and the default branch treats val as seconds. Example: 1
     * HOUR gives 3600 s, stored as 3,600,000 ms.
     */
    public void setCacheExpire(long val, TimeUtils.TimeUnit unit) {
        switch (unit) {
            case SEC:
                setCacheExpireSeconds(val);
                break;
            case MIN:
                setCacheExpireSeconds(val * 60);
                break;
            case HOUR:
                setCacheExpireSeconds(val * 3600);
                break;
            case DAY:
                setCacheExpireSeconds(val * 24 * 3600);
                break;
            default:
                setCacheExpireSeconds(val);
                break;
        }
    }

    /**
     * Same conversion for the update interval; 10 MIN gives 600 s, stored as 600,000 ms.
     */
    public void setUpdateInterval(long val, TimeUtils.TimeUnit unit) {
        switch (unit) {
            case SEC:
                setUpdateIntervalSeconds(val);
                break;
            case MIN:
                setUpdateIntervalSeconds(val * 60);
                break;
            case HOUR:
                setUpdateIntervalSeconds(val * 3600);
                break;
            case DAY:
                setUpdateIntervalSeconds(val * 24 * 3600);
                break;
            default:
                setUpdateIntervalSeconds(val);
                break;
        }
    }

    /**
     * Sends all non-system packages with their signature flags through ApiClient. The result goes
     * straight to callback and leaves this manager's state unchanged.
     */
    public void loadInstalledGameList(ResponseCallback<BaseRowsListResult<InstalledDownLoadGameEntity>> callback) {
        String sendData = buildInstallGameJson();
        ApiClient.getInstance().updateLocalGame(sendData, callback);
    }

    /**
     * Without forceReload, a cache younger than cacheExpireMs makes this return at once, and
     * callback is never called.
     */
    public void refreshGameList(boolean forceReload, GameListCallback callback) {
        if (!forceReload) {
            if (!isCacheExpired()) {
                return;
            }
        }
        loadMineGameList(callback);
    }

    /**
     * Re-matches installedGames against the packages installed now, so games removed since the
     * last load drop out, then asks the server for updates of the rest.
     */
    public void postDownloadGames(ResponseCallback<BaseRowsListResult<DownLoadGameEntity>> callback) {
        List<GameInfoList> idleInstalled = matchInstalledGames(installedGames, listUserPackages());
        if (idleInstalled != null) {
            String sendData = buildUpdateJson(idleInstalled);
            ApiClient.getInstance().checkUserGameUpdate(sendData, callback);
        }
    }

    public void getGameList(boolean forceReload, GameListCallback callback) {
        if (!forceReload) {
            // While the last check is newer than updateIntervalMs, the answer comes synchronously
            // from updateGames, with no request.
            if (!isUpdateDue()) {
                // 最近一次检查比较新, 不需重新检查
                if (callback != null) {
                    if (updateGames != null && updateGames.size() != 0)
                        callback.onLoaded(updateGames);
                    else
                        callback.onEmpty();
                }
                return;
            }
        }

        List<PackageInfo> packageInfos = listUserPackages();
        // Re-matching drops games uninstalled since the last load before their versions are sent.
        List<GameInfoList> idleInstalled = matchInstalledGames(installedGames, packageInfos);

        checkGameUpdates(callback, idleInstalled);
    }

    private void loadMineGameList(final GameListCallback callback) {
        final String sendData = buildMineGameJson();
        // The JSON is parsed back only to count user packages. With fewer than two, no request is
        // made and onNotEnoughApps is reported.
        List<SendMineGameData> data = new Gson().fromJson(sendData, new TypeToken<List<SendMineGameData>>() {
        }.getType());
        // 列表数量小于2时不获取列表
        if (data.size() < 2) {
            if (callback != null) {
                callback.onNotEnoughApps(); // 应用数量少于2
            }
            return;
        }
        LogUtils2.logDebug("MineGameManager loadMineGameList " + sendData);

        // The stored account name, passed through StringUtils.encodeString, is sent alongside the
        // package list.
        final String keyData = StringUtils.encodeString(DefaultPrefs.getInstance().getString("key_account_name", ""));

        ParamBuilder parames = new ParamBuilder()
                .addDeviceId()
                .addAppInfo()
                .addParam(sendData)
                .addParam(keyData);
        // Parameters travel as headers built for "gamePack" rather than in the URL, and the
        // request always goes to the network.
        HashMap<String, String> headParames = ApiUrlBuilder.buildParams("gamePack", parames);

        HttpRequester httpRequester = new HttpRequester.RequestBuilder()
                .setRequestUrl(AppUrls.getPubUrl())
                .setTag(ApiUrlBuilder.getNetworkTypeCode("gamePack"))
                .setCacheKey(ApiUrlBuilder.getNetworkTypeCode("gamePack"))
                .setMethod(1)
                .setHeaders(headParames)
                .setForceNetwork(true)
                .build();

        ResponseCallback<PageItem<GameInfoList>> responseCallback = new ResponseCallback<PageItem<GameInfoList>>() {
            @Override
            public void onSuccess(PageItem<GameInfoList> pageItem, boolean fromCache) {

                List<GameInfoList> userList = pageItem.getData().getRows();
                LogUtils2.logLong("MineGameManager-1", new Gson().toJson(pageItem), 700);
                // A null row list is treated as empty, which leaves installedGames empty rather
                // than null.
                installedGames = matchInstalledGames(userList != null ? userList : new ArrayList<GameInfoList>(), listUserPackages());  //获取设备已安装的游戏信息，包括游戏包名、版本号、等信息
                // Refreshing lastLoadTime restarts the cache lifetime.
                lastLoadTime = TimeUtils.currentMillis();
                reloadAsync();

                if (null != callback && null != userList) {
                    // The callback may receive onLoaded twice: once here with installedGames, and
                    // again with the merged gameList when the task finishes.
                    callback.onLoaded(installedGames);
                }
                new LoadGamesTask(installedGames, callback).execute(new String[0]);
            }

            @Override
            public void onFailed(PageItem<GameInfoList> pageItem) {

                // On failure installedGames and lastLoadTime keep their previous values, and the
                // task rebuilds gameList from them.
                if (callback != null) {
                    callback.onFailed(pageItem);
                }
                //添加本地游戏
                new LoadGamesTask(installedGames, callback).execute(new String[0]);

            }

            @Override
            public void onEmptyData() {

                lastLoadTime = TimeUtils.currentMillis();

                if (null != installedGames) {
                    installedGames.clear();
                }
                if (callback != null) {
                    callback.onEmpty();
                }
                // With no server rows, only injected local games are published.
                new LoadGamesTask(null, callback).execute(new String[0]);

            }

            @Override
            public void onErrorCode(int code) {

                if (null != callback) {
                    callback.onErrorCode(code);
                }

                // Falls back to the list cached under "MineAllGame". When it has entries, they are
                // matched and handled like a successful load, including the update check.
                List<GameInfoList> gameList = GameInfoListCache.getInstance().getGameInfoList("MineAllGame");
                if (gameList != null && gameList.size() > 0) {
                    installedGames = matchInstalledGames(gameList, listUserPackages());
                    lastLoadTime = TimeUtils.currentMillis();
                    reloadAsync();
                    if (null != callback) {
                        callback.onLoaded(installedGames);
                    }
                }
                new LoadGamesTask(installedGames, callback).execute(new String[0]);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                // The converted body is only logged and written to the data log; it is not parsed
                // here.
                String decodeResponse = StringUtils.encodeString(response);
                Log.d("MineGameManager-10", "" + decodeResponse);
                LogUtils2.writeDataLog(decodeResponse);

            }
        };
        httpRequester.executeWithTag(responseCallback, "gamePack");
    }

    /**
     * Nothing is sent to InjectGameManager before the first LoadGamesTask has filled gameList.
     */
    public void notifyGameListUpdated() {
        LogUtils2.logLong("MineGameManager#", new Gson().toJson(gameList), 700);
        if (gameList != null) {
            Log.d("MineGameManager#-2", "11111111111");
            InjectGameManager.getInstance().sendGameList(gameList);
        }
    }

    //筛选符合条件的游戏
    private boolean shouldShowGame(GameInfoList info) {

        // Decides by signature flag. "1" requires the installed package to have the official
        // signature; null or any other value requires it not to. Example: flag "1" with an
        // officially signed install gives true, while flag "0" with the same install gives false.
        if (null == info.getSignature()) {
            if (!PackageUtils.hasOfficialSignature(ZApplication.getAppContext(), info.getPackname())) {
                return true;
            }
        } else {
            if (info.getSignature().equals("1")) {
                if (PackageUtils.hasOfficialSignature(ZApplication.getAppContext(), info.getPackname())) {
                    return true;
                }
            } else {
                if (!PackageUtils.hasOfficialSignature(ZApplication.getAppContext(), info.getPackname())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True once more than cacheExpireMs has passed since the last load; at exactly the limit the
     * cache still counts as fresh.
     */
    public boolean isCacheExpired() {
        return (TimeUtils.currentMillis() - lastLoadTime > cacheExpireMs);
    }

    /**
     * Games with an available update from the last successful check; getGameList returns this list
     * while the check is recent.
     */
    private List<GameInfoList> updateGames = new ArrayList<>();

    private void checkGameUpdates(final GameListCallback callback, List<GameInfoList> localGames) {
        // Without installed games no request is made and lastUpdateTime stays unchanged, so the
        // next call checks again.
        if (localGames == null || localGames.size() == 0) {
            Log.d("MineGameManager###", "!!!!!");
            if (callback != null) {
                callback.onEmpty();
            }
            return;
        }
        Log.d("MineGameManager###", "111!!!!!");
        String sendData = buildUpdateRequest(localGames);
        Log.d("MineGameManager###", "" + sendData);

        // Parameters are positional for "gameupdate1", with the JSON of game ids and version codes
        // last.
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addIntParam(1)
                .addAppInfo()
                .addParam(sendData);
        String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "gameupdate1", builder);

        HttpRequester httpRequester = new HttpRequester.RequestBuilder()
                .setTag(ApiUrlBuilder.getNetworkTypeCode("gameupdate1"))
                .setRequestUrl(requestUrl)
                .setUseCache(false)
                .setForceNetwork(true)
                .build();

        ResponseCallback<PageItem<GameInfoList>> responseCallback = new ResponseCallback<PageItem<GameInfoList>>() {
            @Override
            public void onSuccess(PageItem<GameInfoList> pageItem, boolean fromCache) {
                List<GameInfoList> userList = pageItem.getData().getRows();
                if (userList == null) userList = new ArrayList<>();
                Log.d("MineGameManager###", new Gson().toJson(userList));
                // Every outcome below sets lastUpdateTime, so even after an error the next
                // non-forced check waits the full interval.
                updateGames = userList;
                lastUpdateTime = TimeUtils.currentMillis();
                // Subscribers receive the number of games with updates.
                BusProvider.post(new GameUpdateTipsEvent(userList.size()));
                hasUpdates = true;
                if (callback != null) {
                    callback.onLoaded(updateGames);
                }
            }

            @Override
            public void onFailed(PageItem<GameInfoList> pageItem) {

                lastUpdateTime = TimeUtils.currentMillis();
                if (callback != null) {
                    callback.onFailed(pageItem);
                }
            }

            @Override
            public void onErrorCode(int code) {

                lastUpdateTime = TimeUtils.currentMillis();
                if (callback != null) {
                    callback.onErrorCode(code);
                }
            }

            @Override
            public void onEmptyData() {

                lastUpdateTime = TimeUtils.currentMillis();
                // An empty reply posts a count of zero and leaves updateGames as it was.
                BusProvider.post(new GameUpdateTipsEvent(0));
                hasUpdates = false;
                if (callback != null) {
                    callback.onEmpty();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.d("MineGameManager###", "" + response);
            }
        };
        httpRequester.executeWithTag(responseCallback, "gameupdate1");
    }

    /**
     * Returns installed packages without FLAG_SYSTEM. Any exception, such as a null context before
     * init, is caught and an empty or partial list is returned.
     */
    private List<PackageInfo> listUserPackages() {
        List<PackageInfo> smsPackageInfos = new ArrayList<PackageInfo>();
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) == 0)// 非系统应用
                {
                    smsPackageInfos.add(packageInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smsPackageInfos;
    }

    //签名相同的游戏
    private List<GameInfoList> matchInstalledGames(List<GameInfoList> list, List<PackageInfo> packageInfoList) {
        // A null input list returns null. Otherwise a server entry is kept only if its package is
        // installed and its official-signature state equals its flag. "1" means signed, while null
        // and other values mean unsigned, the same rule as shouldShowGame.
        if (list == null) {
            return null;
        }

        List<GameInfoList> result = new ArrayList<>();
        for (GameInfoList info : list) {
            for (PackageInfo packageInfo : packageInfoList) {

                if (packageInfo.packageName.equals(info.getPackname())) {


                    if (PackageUtils.hasOfficialSignature(context, packageInfo.packageName) == isFlagOne(info.getSignature())) {
                        String appVersion = packageInfo.versionName;
                        // The size is that of the APK at sourceDir, formatted for display. Version
                        // name and size are written into the server's entry objects in place.
                        long Size = new File(packageInfo.applicationInfo.sourceDir).length();

                        info.setVersionname(appVersion);
                        info.setSize(Formatter.formatFileSize(context, Size));
                        info.setIsShowChangeBtn(info.getIsShowChangeBtn());
                        result.add(info);
                        // A package name occurs once among installed packages, so the inner loop
                        // stops at the first match.
                        break;
                    }
                }

            }
        }
        return result;
    }

    private boolean isFlagOne(String value) {
        return "1".equals(value);
    }

    /**
     * Builds a JSON array pairing each game id with the installed version code as text.
     */
    private String buildUpdateRequest(List<GameInfoList> list) {
        List<SendUpdateData> sendList = new ArrayList<>();
        for (GameInfoList info : list) {
            sendList.add(new SendUpdateData(info.getGameid(), "" + AppVersionUtils.getVersionCode(context, info.getPackname())));
        }
        return new Gson().toJson(sendList);
    }

    /**
     * Same pairs as buildUpdateRequest but in SendUpdateJson objects; postDownloadGames sends it.
     */
    private String buildUpdateJson(List<GameInfoList> list) {
        List<SendUpdateJson> sendList = new ArrayList<>();
        for (GameInfoList info : list) {
            sendList.add(new SendUpdateJson(info.getGameid(), "" + AppVersionUtils.getVersionCode(context, info.getPackname())));
        }
        return new Gson().toJson(sendList);
    }

    /**
     * True once more than updateIntervalMs has passed since the last check.
     */
    private boolean isUpdateDue() {
        return TimeUtils.currentMillis() - lastUpdateTime > updateIntervalMs;
    }

    /**
     * Serializes every non-system package with "1" for an official signature and "0" otherwise.
     * loadMineGameList counts its entries and sends it.
     */
    public String buildMineGameJson() {

        List<PackageInfo> list = listUserPackages();
        LogUtils2.logDebug("MineGameManager#getInstallGameList : ", list.toString());
        List<SendMineGameData> sendList = new ArrayList<>();
        for (PackageInfo info : list) {
            String intSignature;
            if (PackageUtils.hasOfficialSignature(context, info.packageName)) {//签名验证
                intSignature = "1";
            } else {
                intSignature = "0";
            }
            sendList.add(new SendMineGameData(info.packageName, intSignature));
        }
        return new Gson().toJson(sendList);
    }

    /**
     * Same content as buildMineGameJson but in SendInstallGameData objects, sent by
     * loadInstalledGameList.
     */
    public String buildInstallGameJson() {

        List<PackageInfo> list = listUserPackages();
        List<SendInstallGameData> sendList = new ArrayList<>();
        for (PackageInfo info : list) {
            String intSignature;
            if (PackageUtils.hasOfficialSignature(context, info.packageName)) {//签名验证
                intSignature = "1";
            } else {
                intSignature = "0";
            }
            sendList.add(new SendInstallGameData(info.packageName, intSignature));
        }
        return new Gson().toJson(sendList);
    }

    // 从缓存本地游戏列表中获取本地游戏游戏包，不需要联网
    public GameInfoList findGame(String pkg) {
        // Searches only installedGames from the last load, without network; pkg must not be null.
        for (GameInfoList game : installedGames) {
            if (game != null && pkg.equals(game.getPackname())) {
                return game;
            }
        }
        return null;
    }

    /**
     * Inner class, so it can write the outer gameList. loadGames runs on a background thread and
     * onPostExecute on the main thread. onNotEnoughApps, when fired here, therefore comes from the
     * background thread.
     */
    public class LoadGamesTask extends AsyncTask {
        private GameListCallback callback;
        private List<GameInfoList> pendingGames = new ArrayList<>();

        public LoadGamesTask(List<GameInfoList> gameInfoList, GameListCallback callback) {
            // A null list means only injected local games are produced.
            pendingGames = gameInfoList;
            this.callback = callback;
        }

        protected List<GameInfoList> loadGames(String... params) {

            List<GameInfoList> list = new ArrayList<GameInfoList>();
            try {
                PackageManager pm = ZApplication.getAppContext().getPackageManager();
                List<PackageInfo> smsPackageInfos = new ArrayList<PackageInfo>();
                List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

                // This counts all installed packages, system ones included.
                if (packageInfos.size() < 2) {
                    if (null != callback) {
                        callback.onNotEnoughApps();
                    }
                    return list;
                }


                for (PackageInfo packageInfo : packageInfos) {
                    if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) == 0)// 非系统应用
                    {
                        smsPackageInfos.add(packageInfo);
                    }
                }

                List<GameInfoList> gameInfoLists = new ArrayList<GameInfoList>();
                if (pendingGames != null) {
                    for (GameInfoList gameInfoList : pendingGames) {
                        for (PackageInfo packageInfo : smsPackageInfos) {
                            if (packageInfo.packageName.equals(gameInfoList.getPackname())) {
                                // Entries are kept only when installed and passing the signature
                                // rule. Their version name and first install time are written into
                                // the server entry.
                                if (shouldShowGame(gameInfoList)) {
                                    String appVersion = packageInfo.versionName;
                                    long Size = packageInfo.firstInstallTime;
                                    gameInfoList.setVersionname(appVersion);
                                    gameInfoList.setInstanllTime(Size);
                                    gameInfoLists.add(gameInfoList);
                                }
                            }
                        }
                    }
                }

                // Injected games from InjectGameManager come first in the result, each marked
                // local with inject mode 1. Entries whose package has no launcher activity are
                // skipped.
                final Map<String, ApplicationInfo> infos = InjectGameManager.getInstance()
                        .getMineGame().getInfos();
                for (Map.Entry<String, ApplicationInfo> entry : infos.entrySet()) {
                    GameInfoList gameInfoList = new GameInfoList();
                    gameInfoList.setLocalGame(true);
                    gameInfoList.setInjectmode(1);
                    gameInfoList.setPackname(entry.getValue().packageName);
                    if (!PackageUtils.hasLauncherActivity(ZApplication.getAppContext(), entry.getKey())) {
                        continue;
                    }
                    // Install time stays unset when the package is not among the installed
                    // packages.
                    for (PackageInfo packageInfo : packageInfos) {
                        if (packageInfo.packageName.equals(entry.getValue().packageName)) {
                            gameInfoList.setInstanllTime(packageInfo.firstInstallTime);
                            break;
                        }
                    }
                    list.add(gameInfoList);
                }
                list.addAll(gameInfoLists);


                for (GameInfoList i : list) {
                    Log.i("log_d###", "" + i.getInstanllTime());
                }


            } catch (Exception e) {
                // On any exception the list as built so far is returned.
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread with the list returned by loadGames.
            publishGameList((List<GameInfoList>) result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            publishProgress((Integer[]) values);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadGames((String[]) params);
        }

        /**
         * Replaces gameList's contents in place, then notifies callback and InjectGameManager.
         */
        protected void publishGameList(List<GameInfoList> list) {
            super.onPostExecute(list);
            if (gameList == null) {
                gameList = new ArrayList<>();
            }
            gameList.clear();
            gameList.addAll(list);
            if (null != callback) {
                callback.onLoaded(gameList);
            }
            notifyGameListUpdated();
            Log.i("onPostExecute====", gameList.size() + "");
        }

        protected void publishProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Results of game list loads. One request can lead to several calls, for example onLoaded from
     * the reply and again from LoadGamesTask.
     */
    public interface GameListCallback {
        void onLoaded(List<GameInfoList> list);

        void onEmpty();

        void onNotEnoughApps(); //应用数量小于2

        void onErrorCode(int code);

        void onFailed(BaseResult pageItem);
    }
}
