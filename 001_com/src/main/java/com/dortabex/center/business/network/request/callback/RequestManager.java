/*
 * Single entry point for calls to the TcApiClient backend. Each request builds a new TcApiClient
 * from values read from preferences at call time, so a login or logout shows up in the next
 * request with no extra state kept here. The cache-enabled variants set the request tag as the
 * callback's cache key and deliver any cached value first, then always post to the network. The
 * variants without a body send a bare Object, which Gson writes as {}.
 */
package com.dortabex.center.business.network.request.callback;

import android.text.TextUtils;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.TcBaseStatisticsParam;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.network.cache.ResponseCache;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;

public class RequestManager {
    private static RequestManager instance;

    private RequestManager() {
    }

    // 获取单例实例的方法
    public static RequestManager getInstance() {
        // The second null check, made inside the lock, stops two threads that both saw null from
        // each creating an instance.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * requestTag serves as both the API method added to the server URL and the cache key.
     * readCache is called with its decrypt flag set to false.
     */
    public <T, R> void request(String requestTag, T body, TcDataCallback<R> callBack, boolean useCache) {
        callBack.setCacheEnabled(useCache);
        callBack.setCacheKey(requestTag);

        // Cached data goes out first with fromCache = true. The network request always follows,
        // so onSuccess can run twice.
        if (useCache) {
            ResponseCache responseCache = ResponseCache.getInstance();
            Object cachedData = responseCache.readCache(requestTag, callBack.getResponseType(), false);
            if (cachedData != null) {
                callBack.onSuccess((R) cachedData, true);
            }
        }
        TcApiClient tcApiClient = createClient();
        tcApiClient.postJson(requestTag, body, callBack);
    }

    /**
     * This variant neither reads the cache nor sets up caching on the callback.
     */
    public <T, R> void request(String requestTag, T body, TcDataCallback<R> callBack) {
        TcApiClient tcApiClient = createClient();
        tcApiClient.postJson(requestTag, body, callBack);
    }

    /**
     * Same cache-first flow as the cached request method, but with an empty JSON object as the
     * payload.
     */
    public <R> void requestNoBodyWithCache(String requestTag, TcDataCallback<R> callBack, boolean useCache) {
        callBack.setCacheEnabled(useCache);
        callBack.setCacheKey(requestTag);

        if (useCache) {
            ResponseCache responseCache = ResponseCache.getInstance();
            Object cachedData = responseCache.readCache(requestTag, callBack.getResponseType(), false);
            if (cachedData != null) {
                callBack.onSuccess((R) cachedData, true);
            }
        }
        TcApiClient tcApiClient = createClient();
        tcApiClient.postJson(requestTag, new Object(), callBack);
    }

    public <R> void requestNoBody(String requestTag, TcDataCallback<R> callBack) {
        TcApiClient tcApiClient = createClient();
        tcApiClient.postJson(requestTag, new Object(), callBack);
    }

    /**
     * TcApiClient.postForm treats requestTag as the full URL, not as a method name added to the
     * server address.
     */
    public void postForm(String requestTag, TcBaseStatisticsParam tcBaseStatisticsParam, okhttp3.Callback callBack) {
        TcApiClient tcApiClient = createClient();
        tcApiClient.postForm(requestTag, tcBaseStatisticsParam, callBack);
    }

    /**
     * The user id is stored encrypted and is decrypted here, while the device id and token are
     * read as stored. The token is sent only when isLoggedIn returns true; otherwise an empty
     * string is sent. Both appVersion and channel are filled from the version name.
     */
    private TcApiClient createClient() {
        String id = StringUtils.decrypt(DefaultPrefs.getInstance().getString("key_user_id", ""));
        String token = DefaultPrefs.getInstance().getString("user_token", "");
        String deviceId = DefaultPrefs.getInstance().getString("key_device_id", "");
        LogUtils2.saveLogFile("isLogin ：" + isLoggedIn(),"testLog");

        return new TcApiClient.ClientBuilder()
                .setDeviceId(deviceId)
                .setAppVersion(DeviceInfo2.getVersionName(ZApplication.getAppContext()))
                .setUserId(id)
                .setBrand("示例品牌")
                .setToken(isLoggedIn() ? token : "")
                .setVersionCode(String.valueOf(DeviceInfo2.getVersionCode(ZApplication.getAppContext())))
                .setChannel(DeviceInfo2.getVersionName(ZApplication.getAppContext()))
                .build();
    }

    /**
     * Login is judged only by whether the decrypted account name is non-empty; the stored token is
     * not checked.
     */
    private boolean isLoggedIn() {
        String accountName = StringUtils.decrypt(DefaultPrefs.getInstance().getString("key_account_name", ""));

        return !TextUtils.isEmpty(accountName);
    }
}
