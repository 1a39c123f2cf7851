/*
 * Keeps the list of server-known games installed on this device and checks them for updates.
 * fetchMineGamesFromServer uploads installed package names with a signature flag to "gamePack" and
 * matches the returned rows against installed packages into cachedMineGames. It then schedules a
 * forced update check and runs LoadInstalledGamesTask, which merges those games with local
 * CalibrationManager entries into mineGames and hands them to CalibrationManager. queryMineGames
 * sends the matched games' ids and version codes to "gameupdate1" and stores the answer in
 * updateGames. Both flows are rate-limited by timestamps and intervals that init sets, and init
 * also supplies the Context for package queries, so it must run first.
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
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SendMineGameData;
import com.dortabex.center.bean.SendUpdateData;
import com.dortabex.center.business.network.http.request.ApiRequest;
import com.dortabex.center.business.network.http.request.ResponseCallback;
import com.dortabex.center.business.network.util.UrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GameUpdateTipsEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.VersionUtils;
import com.dortabex.center.ui.inject.CalibrationManager;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏列表管理器：负责从服务器加载"我的游戏"，合并本地已安装应用信息，
 * 并按配置周期触发对游戏版本的更新检查。对外提供查询、刷新与刷新结果回调。
 */
public class MineGameManager {
    /**
     * Created eagerly, and the constructor is private, so every caller shares one set of caches
     * and timestamps.
     */
    private static final MineGameManager sInstance = new MineGameManager();
    
    /**
     * Time of the last "gamePack" result that refreshed the cache, in milliseconds derived from
     * whole seconds. init sets it to now, so non-forced fetches wait a full interval after
     * start-up.
     */
    private long lastMineFetchMs;
    /**
     * Minimum gap between non-forced fetches; init sets one hour, which is 3,600,000 ms.
     */
    private long mineIntervalMs;

    // 版本更新相关
    private long lastUpdateFetchMs;
    /**
     * Minimum gap between non-forced update checks; init sets ten minutes, which is 600,000 ms.
     */
    private long updateIntervalMs;
    /**
     * Set true on any successful update response, even one with zero rows, and set false only by
     * onEmpty.
     */
    private boolean hasGameUpdates;

    /**
     * Server games matched to installed packages. Replaced on each successful fetch and cleared on
     * an empty one; it is the input for update checks and findMineGameByPackage.
     */
    private List<GameInfoList> cachedMineGames = new ArrayList<>();
    /**
     * Result of the last update check, returned by queryMineGames while no new check is due.
     */
    private List<GameInfoList> updateGames = new ArrayList<>();

    /**
     * Context for package and signature queries. It is null until init; in that case
     * getInstalledThirdPartyPackages catches the resulting exception and returns an empty list.
     */
    private Context appContext;
    /**
     * Merged list built by LoadInstalledGamesTask, with local CalibrationManager entries first and
     * then eligible server games. The same list object is cleared and refilled on each run.
     */
    public List<GameInfoList> mineGames;

    private MineGameManager() {

    }
    /**
     * Posts a forced update check with no listener through ZApplication.post. Its results
     * therefore only change updateGames, the timer and the posted tips event.
     */
    private void reloadGamesAsync(){
        ZApplication.post(new Runnable() {
            @Override
            public void run() {
                queryMineGames(true, null);
            }
        });
    }
    public static MineGameManager getInstance() {
        return sInstance;
    }

    /**
     * Must run before the other calls. It stores the context, marks both timers as just run, sets
     * the default intervals, and then forces a first fetch regardless of those timers.
     */
    public void init(Context ctx) {
        this.appContext = ctx;
        // Times are whole seconds scaled to milliseconds, so every due check has one-second
        // resolution.
        this.lastMineFetchMs = TimeUtils.getCurrentSeconds() * 1000L;
        this.lastUpdateFetchMs = TimeUtils.getCurrentSeconds() * 1000L;
        setMineInterval(1, TimeUtils.TimeUnit.HOUR);
        setUpdateInterval(10, TimeUtils.TimeUnit.MIN);

        startInitialFetch();
    }

    private void startInitialFetch() {
        fetchMineGames(true, null);
    }

    public void setMineIntervalSeconds(long seconds) {
        this.mineIntervalMs = seconds * 1000L;
    }

    public void setUpdateIntervalSeconds(long seconds) {
        this.updateIntervalMs = seconds * 1000L;
    }

    /**
     * Converts to seconds before scaling to milliseconds, so 2 MIN becomes 120 seconds and then
     * 120,000 ms. Any unit not listed treats interval as seconds.
     */
    public void setMineInterval(long interval,TimeUtils.TimeUnit unit){
        switch (unit){
            case SEC:
                setMineIntervalSeconds(interval);
                break;
            case MIN:
                setMineIntervalSeconds(interval*60);
                break;
            case HOUR:
                setMineIntervalSeconds(interval*60*60);
                break;
            case DAY:
                setMineIntervalSeconds(interval*60*60*24);
                break;
            default:
                setMineIntervalSeconds(interval);
                break;
        }
    }
    /**
     * Same conversion as setMineInterval, applied to the update-check interval; for example, 10
     * MIN becomes 600 seconds.
     */
    public void setUpdateInterval(long interval,TimeUtils.TimeUnit unit){
        switch (unit){
            case SEC:
                setUpdateIntervalSeconds(interval);
                break;
            case MIN:
                setUpdateIntervalSeconds(interval*60);
                break;
            case HOUR:
                setUpdateIntervalSeconds(interval*60*60);
                break;
            case DAY:
                setUpdateIntervalSeconds(interval*60*60*24);
                break;
            default:
                setUpdateIntervalSeconds(interval);
                break;
        }
    }

    /**
     * 拉取“我的游戏”列表；当 forceRefresh 为 true 或距离上次拉取超过配置间隔时才请求服务器。
     * @param forceRefresh 是否强制刷新
     * @param listener 刷新结果回调（可空）
     */
    public void fetchMineGames(boolean forceRefresh, final GameListCallback listener) {
        // Unless forced, nothing is requested and the listener is never called until more than
        // mineIntervalMs has passed since the last recorded fetch.
        if (!forceRefresh && !isMineFetchDue()) {
            return;
        }
        fetchMineGamesFromServer(listener);
    }

    /**
     * 强制刷新或到了更新检查时间时，查询已安装游戏的版本更新信息；
     * 否则直接回调缓存的更新列表
     * @param forceRefresh 是否强制刷新
     * @param listener 查询结果回调（可空）
     */
    public void queryMineGames(boolean forceRefresh, final GameListCallback listener) {
        // When no check is due, the listener is answered from updateGames without a request:
        // onEmpty for an empty list, otherwise onLoaded with the stored list.
        if (!forceRefresh && !isUpdateCheckDue()) {
            if (listener != null && (updateGames == null || updateGames.size() == 0)) {
                listener.onEmpty();
            }else if (listener != null) {
                listener.onLoaded(updateGames);
            }
        } else {
            // A due check rematches cachedMineGames against the packages installed now, so games
            // removed since the last fetch are left out of the request.
            List<PackageInfo> installedGames = getInstalledThirdPartyPackages();
            List<GameInfoList> matchedGames = matchInstalledGames(cachedMineGames, installedGames);
            checkGameUpdates(listener, matchedGames);
        }
    }

    /**
     * 从服务器拉取“我的游戏”，解析并合并到本地安装信息，更新缓存与时间戳，并回调结果。
     */
    private void fetchMineGamesFromServer(final GameListCallback listener) {
        // Every installed non-system package is sent, not only known games, and each is tagged "1"
        // or "0" by platform signature.
        String packagesJson = buildInstalledPackagesJson();

        Log.d("MineGameManager",""+packagesJson);

        // The stored account name is decoded with StringUtils.decode and sent after the package
        // list.
        String infomodel = PreferenceManager.getInstance().getString("key_account_name", "");
        String userId = StringUtils.decode(infomodel);

        HashMap<String, String> params = UrlBuilder.buildParams("gamePack",
                new ApiRequest.RequestBuilder().start().addCommon().add(packagesJson).add(userId));

        // The request is cached under the "gamePack" path key.
        new ApiRequest.RequestExecutor().url(AppContext.get())
                .cacheKey(UrlBuilder.getPath("gamePack"))
                .requestType(UrlBuilder.getPath("gamePack"))
                .method(1).params(params).cacheable(true).build()
                .enqueue(new ResponseCallback<PageItem<GameInfoList>>() {
                    @Override
                    public void onSuccess(PageItem<GameInfoList> response, boolean cached) {
                        List<GameInfoList> rows = response.getData().getRows();
                        LogUtils.longLog("MineGameManager-1",new Gson().toJson(response),700);

                        // Null rows are treated as an empty list, which leaves cachedMineGames
                        // empty but non-null.
                        cachedMineGames = matchInstalledGames(rows != null ? rows : new ArrayList<GameInfoList>(),getInstalledThirdPartyPackages());
                        lastMineFetchMs = TimeUtils.getCurrentSeconds() * 1000L;
                        // The update check is scheduled after cachedMineGames is replaced, so it
                        // works from the new matches.
                        reloadGamesAsync();

                        // The listener can get onLoaded twice per fetch: here with the matched
                        // server games, and again from LoadInstalledGamesTask with the merged
                        // list.
                        if (listener != null && rows != null) {
                            listener.onLoaded(cachedMineGames);
                        }

                        LoadInstalledGamesTask task = new LoadInstalledGamesTask(cachedMineGames,listener);
                        task.execute();
                    }

                    @Override
                    public void onFailure(PageItem<GameInfoList> item) {

                        // lastMineFetchMs is left unchanged on failure, so the next non-forced
                        // fetch is still due. The task still runs with the previous cache, so
                        // mineGames is rebuilt.
                        if (listener != null) {
                            listener.onFailure(item);
                        }

                        LoadInstalledGamesTask task = new LoadInstalledGamesTask(cachedMineGames,listener);
                        task.execute();
                    }

                    @Override
                    public void onEmpty() {
                        // An empty response counts as a completed fetch. The timer resets, the
                        // cache is cleared, and the task gets null, so mineGames ends up holding
                        // only local CalibrationManager entries.
                        lastMineFetchMs = TimeUtils.getCurrentSeconds() * 1000L;
                        if (cachedMineGames != null) cachedMineGames.clear();
                        if (listener != null) listener.onEmpty();

                        LoadInstalledGamesTask task = new LoadInstalledGamesTask(null,listener);
                        task.execute();
                    }
                    @Override
                    public void onError(int errorCode) {
                        if (listener != null) {
                            listener.onError(errorCode);
                        }

                        // On a transport error, the list stored in GameCache under "MineAllGame"
                        // is used in place of the server rows when it has entries. Otherwise the
                        // previous cache and timer are kept.
                        List<GameInfoList> localGames = GameCache.getInstance().getGames("MineAllGame");
                        if (localGames != null && localGames.size() > 0) {
                            cachedMineGames = matchInstalledGames(localGames, getInstalledThirdPartyPackages());
                            lastMineFetchMs = TimeUtils.getCurrentSeconds() * 1000L;
                            reloadGamesAsync();
                            if (listener != null) {
                                listener.onLoaded(cachedMineGames);
                            }
                        }

                        // The task runs with whichever cache resulted, either the GameCache
                        // fallback or the previous one.
                        LoadInstalledGamesTask task = new LoadInstalledGamesTask(cachedMineGames,listener);
                        task.execute();

                    }
                    @Override
                    public void onResponse(String response,int errorCode){
                        super.onResponse(response,errorCode);
                        // Only logs and records the decoded raw response; results reach the
                        // listener through the other callbacks.
                        response = StringUtils.decode(response);
                        Log.d("MineGameManager-10",""+response);
                        LogUtils.record(response);
                    }

                }, "gamePack");
    }

    /**
     * 将当前的游戏列表同步给注入模块
     */
    public void syncInjectedGames() {
        LogUtils.longLog("MineGameManager#",new Gson().toJson(mineGames),700);
        // mineGames is null until the first LoadInstalledGamesTask finishes, so before then
        // nothing is sent to CalibrationManager.
        if (mineGames != null) {
            Log.d("MineGameManager#-2","11111111111");
            CalibrationManager.getInstance().setGames(mineGames);
        }
    }

    //过滤已安装应用程序
    private boolean isEligibleGame(GameInfoList info) {
        //签名标志为 "1" 时要求已安装应用带平台签名，否则要求不带
        if (info.getSignature()!=null &&info.getSignature().equals("1")) {
            // matchInstalledGames applies the same rule through isSignatureFlagSet, so both
            // matching paths accept the same games.
            return PackageUtils.hasPlatformSignature(ZApplication.getContext(), info.getPackname());
        } else {
            return !PackageUtils.hasPlatformSignature(ZApplication.getContext(), info.getPackname());
        }
    }
    /**
     * 查询已安装游戏的版本更新信息，结果通过回调返回。
     * @param listener 查询结果回调（可空）
     * @param installedGames 已安装游戏列表
     */
    private void checkGameUpdates(final GameListCallback listener, List<GameInfoList> installedGames) {
        // A null or empty match list sends no request and reports onEmpty. It leaves updateGames
        // and lastUpdateFetchMs unchanged, so the next non-forced query is still due.
        if(installedGames!=null&&installedGames.size()!=0){
            String gameData = buildGameIdJson(installedGames);
            Log.d("MineGameManager###","111!!!!!");

            Log.d("MineGameManager###",""+gameData);

            int pageSize = 1;

            ApiRequest.RequestBuilder requestBuilder = new ApiRequest.RequestBuilder()
                    .start()
                    .addInt(pageSize)
                    .addCommon()
                    .add(gameData);
            // Parameters go into the URL unencrypted, and the response is cached under the
            // "gameupdate1" path key.
            String requestUrl = UrlBuilder.buildUrl(AppContext.get(), "gameupdate1", requestBuilder);

            new ApiRequest.RequestExecutor()
                    .cacheKey(UrlBuilder.getPath("gameupdate1"))
                    .url(requestUrl)
                    .encrypted(false)
                    .cacheable(true)
                    .build()
                    .enqueue(new ResponseCallback<PageItem<GameInfoList>>() {
                        @Override
                        public void onSuccess(PageItem<GameInfoList> response, boolean cached) {
                            List<GameInfoList> rows = response.getData().getRows();
                            // Null rows become an empty list, so after a success updateGames is
                            // never null and the posted count is 0.
                            if (rows == null) rows = new ArrayList<>();

                            Log.d("MineGameManager###",new Gson().toJson(rows));

                            MineGameManager.this.updateGames = rows;
                            MineGameManager.this.lastUpdateFetchMs = TimeUtils.getCurrentSeconds() * 1000L;
                            //通知更新提示数量
                            BusProvider.post(new GameUpdateTipsEvent(rows.size()));
                            MineGameManager.this.hasGameUpdates = true;

                            if (listener != null) {
                                listener.onLoaded(updateGames);
                            }
                        }

                        @Override
                        public void onFailure(PageItem<GameInfoList> response) {
                            // Failures and transport errors still reset the timer, so non-forced
                            // queries do not retry until the interval passes; updateGames keeps
                            // its previous rows.
                            MineGameManager.this.lastUpdateFetchMs = TimeUtils.getCurrentSeconds() * 1000L;
                            if (listener != null) {
                                listener.onFailure(response);
                            }
                        }

                        @Override
                        public void onEmpty() {
                            // An empty response posts a count of 0 but leaves updateGames holding
                            // its previous rows, which a non-forced query will still return.
                            MineGameManager.this.lastUpdateFetchMs = TimeUtils.getCurrentSeconds() * 1000L;
                            //更新提示数量改为0
                            BusProvider.post(new GameUpdateTipsEvent(0));
                            MineGameManager.this.hasGameUpdates = false;
                            if (listener != null) {
                                listener.onEmpty();
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            MineGameManager.this.lastUpdateFetchMs = TimeUtils.getCurrentSeconds() * 1000L;
                            if (listener != null) {
                                listener.onError(errorCode);
                            }
                        }

                        @Override
                        public void onResponse(String response,int errorCode){
                            super.onResponse(response,errorCode);
                            Log.d("MineGameManager###",""+response);
                        }

                    }, "gameupdate1");
        }else{
            Log.d("MineGameManager###","!!!!!");
            if (listener != null) {
                listener.onEmpty();
            }
        }
    }

    /**
     * 遍历本机已安装的第三方应用（排除系统应用），返回包信息列表。
     * @return 已安装第三方应用列表
     */
    private List<PackageInfo> getInstalledThirdPartyPackages() {
        // Keeps only packages without FLAG_SYSTEM. Any exception is caught, including one from a
        // null appContext before init, and the packages gathered so far are returned.
        List<PackageInfo> result = new ArrayList<>();
        try {
            PackageManager pm = appContext.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo pi : packages) {
                boolean isSystemApp = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!isSystemApp) result.add(pi);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将服务端返回的游戏列表与当前设备上已安装的第三方应用进行匹配，补全版本名与对应 APK 的大小信息。
     * 同时校验签名标志位，避免不一致导致的误匹配。
     * @param serverList 服务端返回的游戏列表
     * @param installed 已安装第三方应用列表
     * @return 已匹配到的本地已安装游戏
     */
    private List<GameInfoList> matchInstalledGames(List<GameInfoList> serverList, List<PackageInfo> installed) {
        // Returns null only for a null serverList. Each server entry is kept at most once, on the
        // first installed package with the same name and a matching signature state. The server
        // objects themselves are updated in place and returned.
        if (serverList == null) return null;
        List<GameInfoList> updated = new ArrayList<>();
        for (GameInfoList server : serverList) {
            for (PackageInfo pkg : installed) {
                if (pkg.packageName.equals(server.getPackname()) && PackageUtils.hasPlatformSignature(appContext, pkg.packageName) == isSignatureFlagSet(server.getSignature())) {
                    String versionName = pkg.versionName;
                    // Size is the byte length of the installed APK at sourceDir, formatted by
                    // Formatter.formatFileSize into a readable string such as "12 MB".
                    long size = new File(pkg.applicationInfo.sourceDir).length();
                    server.setVersionname(versionName);
                    server.setSize(Formatter.formatFileSize(appContext, size));
                    server.setIsShowChangeBtn(server.getIsShowChangeBtn());
                    updated.add(server);
                    break;
                }
            }
        }
        return updated;
    }

    /**
     * Only the exact string "1" counts as set; null and every other value do not.
     */
    private boolean isSignatureFlagSet(String signature) {
        return "1".equals(signature);
    }

    /**
     * 构造用于“游戏更新校验”的 JSON 数据（游戏 ID + 版本号）。
     * @param games 游戏列表
     * @return JSON 字符串
     */
    private String buildGameIdJson(List<GameInfoList> games) {
        List<SendUpdateData> list = new ArrayList<>();
        for (GameInfoList g : games) {
            // Each entry pairs the game id with the version code of the installed package, sent as
            // text.
            list.add(new SendUpdateData(g.getGameid(), "" + VersionUtils.getVersionCode(appContext,g.getPackname())));
        }
        return new Gson().toJson(list);
    }

    /**
     * 判定是否需要拉取“我的游戏”：根据上次拉取时间与配置间隔。
     * @return 是否需要拉取
     */
    public boolean isMineFetchDue() {
        // Uses strictly greater than. With the 3,600,000 ms default, 30 minutes after the last
        // fetch gives 1,800,000, which is not due, and exactly one hour is not due either.
        return (TimeUtils.getCurrentSeconds() * 1000L - lastMineFetchMs) > mineIntervalMs;
    }

    /**
     * 判定是否需要执行“游戏版本更新查询”。
     * @return 是否需要查询更新
     */
    private boolean isUpdateCheckDue() {
        // Same rule for update checks. With the 600,000 ms default, 11 minutes since the last
        // check gives 660,000 ms, which is due.
        return (TimeUtils.getCurrentSeconds() * 1000L - lastUpdateFetchMs) > updateIntervalMs;
    }

    /**
     * 构造用于上传到服务端的“已安装应用包名与签名”列表（JSON）。
     * @return JSON 字符串
     */
    public String buildInstalledPackagesJson() {
        List<PackageInfo> apps = getInstalledThirdPartyPackages();
        List<SendMineGameData> gameDataList = new ArrayList<>();
        for (PackageInfo packageInfo:apps){
            // Each package defaults to "0" and becomes "1" only when it has the platform
            // signature, the same encoding isSignatureFlagSet reads on server rows.
            String signature = "0";
            if(PackageUtils.hasPlatformSignature(appContext,packageInfo.packageName)){
                signature = "1";
            }
            gameDataList.add(new SendMineGameData(packageInfo.packageName,signature));
        }
        return new Gson().toJson(gameDataList);
    }

    /**
     * 根据包名在当前缓存的“我的游戏”列表中查找对应的游戏对象。
     * @param packageName 软件包名
     */
    public GameInfoList findMineGameByPackage(String packageName) {
        // Searches only cachedMineGames, which holds server or GameCache games, not the local
        // entries added to mineGames. packageName must be non-null because equals is called on it.
        for (GameInfoList g : cachedMineGames) {
            if (g == null) continue;
            if (packageName.equals(g.getPackname())) {
                return g;
            }
        }
        return null;
    }

    /**
     * 游戏列表结果回调接口，定义加载成功、失败、为空与错误等事件。
     */
    /**
     * The update query (queryMineGames) under the name the update page uses.
     */
    public void queryUpdateGames(boolean forceRefresh, GameListCallback listener) {
        // Same timing and cached-answer behaviour as queryMineGames.
        queryMineGames(forceRefresh, listener);
    }

    /**
     * Implementations can receive onLoaded more than once for one fetch, and onFailure may be
     * followed by onLoaded from the rebuild task.
     */
    public interface GameListCallback {
        void onLoaded(List<GameInfoList> list);
        void onFailure(BaseResult res);
        void onEmpty();
        void onError(int errorCode);
    }

    /**
     * An inner class rather than a static one because onPostExecute writes the manager's
     * mineGames. Per AsyncTask, doInBackground runs on a background thread and onPostExecute on
     * the main thread.
     */
    public class LoadInstalledGamesTask extends AsyncTask<String,Integer,List<GameInfoList>> {

        private List<GameInfoList> games = new ArrayList<>();
        private GameListCallback callback;

        public LoadInstalledGamesTask(List<GameInfoList> games,GameListCallback callback){
            this.games = games;
            this.callback = callback;
        }

        //该方法在子线程中执行，用于运行后台耗时任务
        @Override
        protected List<GameInfoList> doInBackground(String... params) {
            return loadInstalledGames(params);
        }

        /**
         * 获取已安装游戏信息
         */
        protected List<GameInfoList> loadInstalledGames(String... params) {
            // Never returns null: any exception is caught and the entries built so far are
            // returned.
            List<GameInfoList> finalList = new ArrayList<>();
            try {
                PackageManager pm = ZApplication.getContext().getPackageManager();
                List<PackageInfo> installPackages = new ArrayList<>();
                List<PackageInfo> localList = pm.getInstalledPackages(0);
                for (PackageInfo packageInfo : localList) {
                    // Packages are listed through ZApplication's context rather than appContext,
                    // again excluding system apps.
                    if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) == 0) {
                        installPackages.add(packageInfo);
                    }
                }

                List<GameInfoList> tempGames = new ArrayList<>();
                if (games != null) {
                    for (GameInfoList mAllGame : games) {
                        for (PackageInfo info : installPackages) {
                            if (info.packageName.equals(mAllGame.getPackname())) {
                                // A game is kept when its package is installed and passes
                                // isEligibleGame; it then gets the installed version name and the
                                // first install time.
                                if (isEligibleGame(mAllGame)) {
                                    String versionname = info.versionName;
                                    long mInstanllTime = info.firstInstallTime;
                                    mAllGame.setVersionname(versionname);
                                    mAllGame.setInstanllTime(mInstanllTime);
                                    tempGames.add(mAllGame);
                                }
                            }
                        }

                    }
                }

                //本地游戏信息添加
                for (Map.Entry<String, ApplicationInfo> item : CalibrationManager.getInstance().getAppInfos().getInfos().entrySet()) {
                    //记录游戏安装时间
                    GameInfoList localInfo = new GameInfoList();
                    // Each CalibrationManager entry becomes a local game with injectmode 1, named
                    // by the ApplicationInfo's package. Entries whose map key is not installed are
                    // skipped after the object is created.
                    localInfo.setLocalGame(true);
                    localInfo.setInjectmode(1);
                    localInfo.setPackname(item.getValue().packageName);
                    if (!PackageUtils.isInstalled(ZApplication.getContext(),item.getKey())) {
                        continue;
                    }
                    // The install time comes from the full package list, system apps included, so
                    // local entries for system packages still get a time.
                    for (PackageInfo pf : localList) {
                        if (pf.packageName.equals(item.getValue().packageName)) {
                            localInfo.setInstanllTime(pf.firstInstallTime);
                            break;
                        }
                    }

                    finalList.add(localInfo);
                }

                // Local entries come first, followed by the matched server games.
                finalList.addAll(tempGames);
                for (GameInfoList info : finalList) {
                    Log.i("log_d###",""+info.getInstanllTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return finalList;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        /**
         * 处理后台任务的执行结果。
         * @param result 这个是后台任务执行完毕之后返回的结果
         */
        @Override
        protected void onPostExecute(List<GameInfoList> result) {
            super.onPostExecute(result);

            // The list is created once and then refilled in place. The callback therefore gets the
            // same shared object each time, and its contents change on the next run.
            if(mineGames ==null){
                mineGames = new ArrayList<>();
            }
            mineGames.clear();
            mineGames.addAll(result);
            if(callback!=null){
                callback.onLoaded(mineGames);
            }
            // Injection data is synced only after the listener has seen the new list.
            syncInjectedGames();
            Log.i("onPostExecute====",""+ mineGames.size());

        }

        @Override
        protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);
        }
    }
}
