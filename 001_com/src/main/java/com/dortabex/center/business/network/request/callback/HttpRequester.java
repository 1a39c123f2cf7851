/*
 * Builds and sends requests through the OkHttpUtils library, using settings collected in a
 * RequestBuilder. A caller fills a RequestBuilder, calls build(), then calls one of the
 * execute-style methods. Each of these first copies the decrypt flag, the cache flag and the key
 * onto the ResponseCallback, then picks GET for method 0 or POST for method 1. A GET may answer
 * from ResponseCache first, and it skips the network while the cached entry is younger than
 * cacheDuration. A POST always goes to the network, and the multipart upload methods run only when
 * the method is POST. ParamBuilder separately collects an ordered list of string values, some read
 * from preferences and device info.
 */
package com.dortabex.center.business.network.request.callback;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.cache.ResponseCache;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequester {

    /**
     * The constructor stores a reference to the builder, not a copy, so later setter calls on that
     * builder change how this requester behaves.
     */
    private RequestBuilder config;

    protected HttpRequester(RequestBuilder config) {
        this.config = config;
    }

    /**
     * The decrypt flag controls whether the body is decrypted before parsing, and cacheResponse
     * controls whether a successful body is written to the cache. The callback's url receives
     * cacheKey, which is the key that hasCache writes under. A method value other than 0 or 1
     * matches no case, so nothing is sent and the callback is never called.
     */
    public <T> void execute(ResponseCallback<T> mCallback) {
        mCallback.setDecrypt(config.decrypt);
        mCallback.setCacheResponse(config.useCache);
        mCallback.setUrl(config.cacheKey);

        switch (config.method) {
            case 0:
                doGet(mCallback);
                break;
            case 1:
                doPost(mCallback);
                break;
        }
    }

    /**
     * Works like execute, but also sets the callback's cacheKey to tag, which onResponse uses only
     * to decide whether to log the response. The tag is not given to OkHttp here; doGet tags its
     * calls with config.tag instead.
     */
    public <T> void executeWithTag(ResponseCallback<T> mCallback, String tag) {
        mCallback.setDecrypt(config.decrypt);
        mCallback.setCacheResponse(config.useCache);
        mCallback.setUrl(config.cacheKey);
        mCallback.setCacheKey(tag);

        switch (config.method) {
            case 0:
                doGet(mCallback);
                break;
            case 1:
                doPost(mCallback);
                break;
        }
    }

    /**
     * enqueue, submit, request and the two-argument execute are aliases that route to the same two
     * dispatch methods.
     */
    public <T> void enqueue(ResponseCallback<T> mCallback) {
        execute(mCallback);
    }

    public <T> void enqueue(ResponseCallback<T> mCallback, String tag) {
        executeWithTag(mCallback, tag);
    }

    public <T> void submit(ResponseCallback<T> mCallback) {
        execute(mCallback);
    }

    public <T> void request(ResponseCallback<T> mCallback) {
        execute(mCallback);
    }

    public <T> void execute(ResponseCallback<T> mCallback, String tag) {
        executeWithTag(mCallback, tag);
    }

    /**
     * A null or empty tag is ignored. Of the requests built here, only doGet attaches a tag
     * (config.tag), so only GET calls can be matched by this method.
     */
    public static void cancel(String tag) {
        if (TextUtils.isEmpty(tag))
            return;
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    /**
     * Sends each map entry as a file part named by its key, using the file's own name as the
     * filename. The method returns without calling the callback unless the method is 1.
     * config.headers is sent as form params, not as HTTP headers. No cache is read here, so the
     * cache settings only affect what the callback writes on success.
     */
    public <T> void postFiles(ResponseCallback<T> mCallback, Map<String, File> params, String tag) {
        if (config.method != 1)
            return;
        mCallback.setDecrypt(config.decrypt);
        mCallback.setCacheResponse(config.useCache);
        mCallback.setUrl(config.cacheKey);
        mCallback.setCacheKey(tag);


        LogUtils2.logDebug("OkHttpEnginePost", config.requestUrl);
        PostFormBuilder request = OkHttpUtils.post();

        for (Map.Entry<String, File> entry : params.entrySet()) {
            File file = entry.getValue();
            request.addFile(entry.getKey(), file.getName(), file);
        }
        request
                .addHeader("Content-Type", "application/x-zip-compressed;")
                .addHeader("version", String.valueOf(PackageUtils.getCurrentVersionCode(ZApplication.getAppContext())))
                .url(config.requestUrl)
                .params(config.headers)
                .build()
                .execute(mCallback);
    }


    /**
     * Works like postFiles, but the Content-Type header comes from type, and the server is asked
     * to close the connection after the exchange. The value of size becomes the request id, which
     * OkHttpUtils passes back to onResponse, onError and inProgress. The connect, read and write
     * timeouts are each 30 000 ms for this call only.
     */
    public <T> void postFilesWithType(ResponseCallback<T> mCallback, Map<String, File> params, String type, int size,  String tag) {
        if (config.method != 1)
            return;
        mCallback.setDecrypt(config.decrypt);
        mCallback.setCacheResponse(config.useCache);
        mCallback.setUrl(config.cacheKey);
        mCallback.setCacheKey(tag);


        LogUtils2.logDebug("OkHttpEnginePost", config.requestUrl);
        PostFormBuilder request = OkHttpUtils.post();

        for (Map.Entry<String, File> entry : params.entrySet()) {
            File file = entry.getValue();
            request.addFile(entry.getKey(), file.getName(), file);
        }
        request
                .addHeader("Content-Type", type)
                .addHeader("Connection", "close")
                .addHeader("version", String.valueOf(PackageUtils.getCurrentVersionCode(ZApplication.getAppContext())))
                .url(config.requestUrl)
                .id(size)
                .params(config.headers)
                .build()
                .connTimeOut(30 * 1000L)
                .readTimeOut(30 * 1000L)
                .writeTimeOut(30 * 1000L)
                .execute(mCallback);
    }

    public <T> void executeMultipart(ResponseCallback<T> mCallback, Map<String, File> params, String type, int size, String tag) {
        postFilesWithType(mCallback, params, type, size, tag);
    }

    /**
     * Returns true while the entry is younger than cacheDuration. Example: with the default of 3
     * 600 000 ms, an entry saved 1 200 000 ms (20 minutes) ago is valid, and one saved 3 660 000
     * ms ago is not.
     */
    public boolean isCacheValid(String nameUrl) {
        long lastModified = ResponseCache.getInstance().getCacheLastModified(nameUrl);
        return System.currentTimeMillis() - lastModified < config.cacheDuration;
    }

    /**
     * This is a cache-first GET. When useCache is set, any cached value is delivered at once with
     * fromCache set to true.
     */
    private <T> void doGet(ResponseCallback<T> mCallback) {
        if (config.useCache) {
            Object result = ResponseCache.getInstance().readCache(config.cacheKey
                    , mCallback.resolveType(), config.decrypt);
            if (result != null) {
                mCallback.onSuccess((T) result, true);
            }
            // A fresh entry ends the request here unless forceNetwork is set. Otherwise the
            // callback can get onSuccess twice, first from the cache and then from the network.
            if (isCacheValid(config.cacheKey) && !config.forceNetwork) {
                return;
            }
        }
        // With no network, the callback gets -9996 and the request stops, even if cached data was
        // already delivered above.
        if (!NetworkUtils2.isNetworkAvailable()) {
            mCallback.onErrorCode(-9996);
            return;
        }
        LogUtils2.logDebug("OkHttpEngine url :" + config.requestUrl);
        OkHttpUtils.get()
                .url(config.requestUrl)
                .addHeader("version", String.valueOf(PackageUtils.getCurrentVersionCode(ZApplication.getAppContext())))
                .tag(config.tag)
                .build()
                .execute(mCallback);
    }

    /**
     * The form params come from config.headers, and the app version code goes in a "version"
     * header. Nothing is read from the cache, but the callback may still write to it on success.
     */
    private <T> void doPost(ResponseCallback<T> mCallback) {
        LogUtils2.logDebug("OkHttpEnginePost", config.requestUrl);
        OkHttpUtils.post()
                .url(config.requestUrl)
                .addHeader("version", String.valueOf(PackageUtils.getCurrentVersionCode(ZApplication.getAppContext())))
                .params(config.headers)
                .build()
                .execute(mCallback);
    }

    /**
     * Collects positional string values in call order. Nothing in this class sends them, so the
     * caller decides how the list is used.
     */
    public static class ParamBuilder {

        public List<String> params = new ArrayList<>();//参数列表

        public ParamBuilder addParam(String param) {
            params.add(param);
            return this;
        }

        public ParamBuilder addIntParam(int param) {
            params.add(String.valueOf(param));
            return this;
        }

        /**
         * If no device id has been saved, an empty string is added in its place, so each call
         * still adds exactly one entry.
         */
        public ParamBuilder addDeviceId() {
            String deviceId = DefaultPrefs.getInstance().getString("key_device_id", "");
            params.add(deviceId);
            return this;
        }

        /**
         * Adds the value that DeviceInfo2.getWifiIp returns for the application context.
         */
        public ParamBuilder addAppInfo() {
            String appInfo = DeviceInfo2.getWifiIp(ZApplication.getAppContext());
            params.add(appInfo);
            return this;
        }

        /**
         * The account name is stored encrypted in preferences and is decrypted before it is added.
         */
        public ParamBuilder addAccountName() {
            String accountName = StringUtils.decrypt(DefaultPrefs.getInstance().getString("key_account_name", ""));
            params.add(accountName);
            return this;
        }

        public ParamBuilder addVersionCode() {
            String versionCode = String.valueOf(PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
            params.add(versionCode);
            return this;
        }
    }

    /**
     * The defaults are GET, no cache, decryption on, and a cache lifetime of one hour.
     */
    public static class RequestBuilder {

        String requestUrl;
        String cacheKey;
        String tag;
        /**
         * 0 selects GET and 1 selects POST. Any other value makes execute and executeWithTag do
         * nothing.
         */
        int method = 0;
        boolean useCache = false;
        boolean decrypt = true;
        /**
         * The value is in milliseconds: 60 * 60 * 1000 = 3 600 000, which is one hour.
         */
        int cacheDuration = 60 * 60 * 1000;
        /**
         * When true, doGet still delivers any cached value but then always goes to the network.
         */
        boolean forceNetwork;
        //请求头
        HashMap<String, String> headers = new HashMap<>();

        public RequestBuilder setRequestUrl(String url) {
            this.requestUrl = url;
            return this;
        }

        /**
         * This key is used both to read the cache in doGet and as the callback's url, which
         * hasCache writes under, so reads and writes use the same key.
         */
        public RequestBuilder setCacheKey(String url) {
            this.cacheKey = url;
            return this;
        }

        /**
         * A null argument keeps the current map. Otherwise the caller's map is stored by
         * reference, and its entries are sent as form params.
         */
        public RequestBuilder setHeaders(HashMap<String, String> headers) {
            if (headers == null)
                return this;
            this.headers = headers;
            return this;
        }

        public RequestBuilder setTag(String requestTag) {
            this.tag = requestTag;
            return this;
        }

        public RequestBuilder setMethod(int method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setForceNetwork(boolean forceNetwork) {
            this.forceNetwork = forceNetwork;
            return this;
        }

        public RequestBuilder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        /**
         * Converts seconds to milliseconds; for example, 300 seconds becomes 300 000 ms.
         */
        public RequestBuilder setCacheDurationSeconds(int seconds) {
            this.cacheDuration = seconds * 1000;
            return this;
        }

        public RequestBuilder setCacheDuration(int millis) {
            this.cacheDuration = millis;
            return this;
        }

        /**
         * Alias of setUseCache.
         */
        public RequestBuilder setCacheResponse(boolean useCache) {
            return setUseCache(useCache);
        }

        public HttpRequester build() {
            return new HttpRequester(this);
        }
    }
}
