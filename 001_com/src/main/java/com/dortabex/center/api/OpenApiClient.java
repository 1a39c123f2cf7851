/*
 * Maps each server operation to a fixed "/open/v1/..." path and hands it to RequestManager, which
 * sends the request and reports to the caller's TcDataCallback. Operations with inputs put them
 * into a fresh HashMap under the field names the endpoint expects. Operations without inputs use
 * the no-body request, and only the two recommend calls pass a refresh flag. postForm is the
 * exception: it posts trace data as a form to AppUrls.traceUrl and takes an okhttp3 callback
 * instead.
 */
package com.dortabex.center.api;

import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BTAppUpdateInfoItem;
import com.dortabex.center.bean.BTInstalledApp;
import com.dortabex.center.bean.OpenGameCategoryInfo;
import com.dortabex.center.bean.TencentStatisticsParams;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.network.request.callback.RequestManager;
import com.dortabex.center.utils.LogUtils2;

import java.util.HashMap;
import java.util.List;

/**
 * Open API 调用类
 * 使用方式: OpenApiClient.getInstance().getRecommendPage(callback, false);
 */
public class OpenApiClient {

    /**
     * Created once through the double-checked lock in getInstance; the client keeps no other
     * state.
     */
    private static OpenApiClient instance;

    private OpenApiClient() {
    }

    /**
     * 获取单例实例
     */
    public static OpenApiClient getInstance() {
        if (instance == null) {
            synchronized (OpenApiClient.class) {
                if (instance == null) {
                    instance = new OpenApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * 创建参数Map
     */
    private static HashMap<Object, Object> createParams() {
        // A new map per call keeps parameters of one request out of the next.
        return new HashMap<>();
    }

    // ==================== 首页相关接口 ====================

    /**
     * 获取首页配置信息
     *
     * @param callback  请求回调
     * @param isRefresh 是否刷新缓存
     */
    public void getRecommendPage(TcDataCallback callback, boolean isRefresh) {
        // Takes no parameters; isRefresh tells RequestManager's cached request whether to refresh.
        RequestManager.getInstance().requestNoBodyWithCache(
                "/open/v1/openGetRecommendPage", callback, isRefresh);
    }

    /**
     * 获取首页推荐列表
     *
     * @param pageSize        每页大小
     * @param context         上下文，用于翻页
     * @param isPersonalize   是否个性化推荐
     * @param callback        请求回调
     * @param isRefresh       是否刷新缓存
     */
    public void getRecommendList(int pageSize, String context, boolean isPersonalize,
                               TcDataCallback callback, boolean isRefresh) {
        // The int and boolean values are stored boxed; how they are encoded in the body is left to
        // RequestManager.
        HashMap<Object, Object> params = createParams();
        params.put("context", context);
        params.put("pageSize", pageSize);
        params.put("isPersonalize", isPersonalize);
        RequestManager.getInstance().request(
                "/open/v1/openGetRecommendList", params, callback, isRefresh);
    }

    // ==================== 游戏分类相关接口 ====================

    /**
     * 获取游戏分类列表
     *
     * @param callback 请求回调
     */
    public void getGameCategories(TcDataCallback callback) {
        // Unlike the recommend page, this request has no cache variant or refresh flag.
        RequestManager.getInstance().requestNoBody(
                "/open/v1/openGetGameCategory", callback);
    }

    /**
     * 根据分类获取游戏列表
     *
     * @param context   上下文，用于翻页
     * @param pageSize  每页大小
     * @param category  游戏分类
     * @param callback  请求回调
     */
    public void getGameListByCategory(String context, int pageSize,
                                      OpenGameCategoryInfo category,
                                      TcDataCallback callback) {
        HashMap<Object, Object> params = createParams();
        params.put("context", context);
        params.put("pageSize", pageSize);
        // The category object is stored as it is, and its serialization is left to RequestManager.
        params.put("category", category);
        RequestManager.getInstance().request(
                "/open/v1/openGetGameListByCategory", params, callback);
    }

    // ==================== 搜索相关接口 ====================

    /**
     * 搜索提示
     *
     * @param searchKey 搜索关键字
     * @param callback  请求回调
     */
    public void searchSuggest(String searchKey, TcDataCallback callback) {
        HashMap<Object, Object> params = createParams();
        // The argument is sent under "keyword", the same key searchGame uses.
        params.put("keyword", searchKey);
        RequestManager.getInstance().request(
                "/open/v1/openSearchSuggest", params, callback);
    }

    /**
     * 搜索游戏
     *
     * @param context   上下文，用于翻页
     * @param pageSize  每页大小
     * @param keyword   搜索关键字
     * @param callback  请求回调
     */
    public void searchGame(String context, int pageSize, String keyword,
                          TcDataCallback callback) {
        HashMap<Object, Object> params = createParams();
        params.put("context", context);
        params.put("pageSize", pageSize);
        params.put("keyword", keyword);
        RequestManager.getInstance().request(
                "/open/v1/openSearchGame", params, callback);
    }

    // ==================== 游戏详情相关接口 ====================

    /**
     * 获取游戏详情
     *
     * @param pkgName  游戏包名
     * @param callback 请求回调
     */
    public void getGameDetail(String pkgName, TcDataCallback callback) {
        HashMap<Object, Object> params = createParams();
        // "pkgName" is the single key used by the detail, booking and follow calls.
        params.put("pkgName", pkgName);
        RequestManager.getInstance().request(
                "/open/v1/openGetGameDetail", params, callback);
    }

    /**
     * 预约游戏
     *
     * @param pkgName  游戏包名
     * @param callback 请求回调
     */
    public void bookGame(String pkgName, TcDataCallback callback) {
        HashMap<Object, Object> params = createParams();
        params.put("pkgName", pkgName);
        // Booking and cancelling differ only in path; the parameters are identical.
        RequestManager.getInstance().request(
                "/open/v1/openBookGame", params, callback);
    }

    /**
     * 取消预约游戏
     *
     * @param pkgName  游戏包名
     * @param callback 请求回调
     */
    public void cancelBookGame(String pkgName, TcDataCallback callback) {
        HashMap<Object, Object> params = createParams();
        params.put("pkgName", pkgName);
        RequestManager.getInstance().request(
                "/open/v1/openCancelBookGame", params, callback);
    }

    /**
     * 获取预约列表
     *
     * @param callback 请求回调
     */
    public void getBookGameList(TcDataCallback callback) {
        RequestManager.getInstance().requestNoBody(
                "/open/v1/openGetBookGameList", callback);
    }

    // ==================== 关注游戏相关接口 ====================

    /**
     * 关注游戏
     *
     * @param pkgName  游戏包名
     * @param callback 请求回调
     */
    public void followGame(String pkgName, TcDataCallback callback) {
        HashMap<Object, Object> params = createParams();
        // Follow and cancel-follow also differ only in path.
        params.put("pkgName", pkgName);
        RequestManager.getInstance().request(
                "/open/v1/openFollowGame", params, callback);
    }

    /**
     * 取消关注游戏
     *
     * @param pkgName  游戏包名
     * @param callback 请求回调
     */
    public void cancelFollowGame(String pkgName, TcDataCallback callback) {
        HashMap<Object, Object> params = createParams();
        params.put("pkgName", pkgName);
        RequestManager.getInstance().request(
                "/open/v1/openCancelFollowGame", params, callback);
    }

    /**
     * 获取关注游戏列表
     *
     * @param callback 请求回调
     */
    public void getFollowGameList(TcDataCallback callback) {
        RequestManager.getInstance().requestNoBody(
                "/open/v1/openGetFollowGameList", callback);
    }

    // ==================== 应用安装相关接口 ====================

    /**
     * 查询应用类型
     *
     * @param callback 请求回调
     * @param pkgNames 包名数组
     */
    public void getAppTypes(TcDataCallback callback, String... pkgNames) {
        HashMap<Object, Object> params = createParams();
        // The varargs array is stored directly, so a call with no names sends an empty array.
        params.put("pkgNames", pkgNames);
        RequestManager.getInstance().request(
                "/open/v1/openGetAppType", params, callback);
    }

    /**
     * 上报已安装应用列表
     *
     * @param callback 请求回调
     * @param info     未使用
     * @param apps     已安装应用
     */
    public void reportInstalledApps(TcDataCallback callback, List<String> info, List<BTInstalledApp> apps) {
        HashMap<Object, Object> params = createParams();
        // Only apps reaches the request.
        params.put("apps", apps);
        RequestManager.getInstance().request(
                "/open/v1/openReportInstalledApp", params, callback);
    }

    // ==================== 更新告知相关接口 ====================

    /**
     * 上报游戏更新信息
     *
     * @param callback        请求回调
     * @param appUpdateInfos  更新列表
     */
    public void reportGameUpdates(TcDataCallback callback, List<BTAppUpdateInfoItem> appUpdateInfos) {
        HashMap<Object, Object> params = createParams();
        // The update list is sent as-is under "appUpdateInfos".
        params.put("appUpdateInfos", appUpdateInfos);
        RequestManager.getInstance().request(
                "/open/v1/openGameUpdateList", params, callback);
    }

    // ==================== 通用表单数据推送 ====================

    public void postForm(String traceData, int traceType, okhttp3.Callback callback) {
        // Logs the raw trace data, then wraps it with two fixed identifiers and the trace type as
        // text.
        LogUtils2.logDebugChecked("TcNetworkRequestManager-postForm-URLEncoder原始数据", traceData);
        TencentStatisticsParams tcParams = new TencentStatisticsParams(
                "ID_PLACEHOLDER_1","ID_PLACEHOLDER_2",
                String.valueOf(traceType), traceData);
        // Posts to AppUrls.traceUrl rather than an /open/v1 path, so the caller's okhttp3 callback
        // handles the raw HTTP response.
        RequestManager.getInstance().postForm(AppUrls.traceUrl,tcParams,callback);
    }
}
