package com.dortabex.center.business.network.request.callback;

import android.content.Context;
import android.text.TextUtils;

import com.dortabex.center.application.AppUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * HttpRequester.RequestBuilder under the names its other callers use: url/setUrl for the request
 * URL, the key names (requestKey, path, setKey...) for the cancel tag, cacheKey/setHash for the
 * cache key, the cache switches, which turn both the cache read (GET) and the cache write on or
 * off, the refresh switches for forceNetwork, the cache times, the POST switches and the form
 * parameters. A request built without a URL goes to the backend's pub.php. B is the subclass, so
 * the older request names (the aliases in the network packages) keep their own type along a
 * chain.
 */
@SuppressWarnings("unchecked")
public class RequestBuilder<B extends RequestBuilder<B>> extends HttpRequester.RequestBuilder {

    protected B self() {
        return (B) this;
    }

    @Override
    public B setRequestUrl(String url) {
        super.setRequestUrl(url);
        return self();
    }

    @Override
    public B setCacheKey(String url) {
        super.setCacheKey(url);
        return self();
    }

    @Override
    public B setHeaders(HashMap<String, String> headers) {
        super.setHeaders(headers);
        return self();
    }

    @Override
    public B setTag(String requestTag) {
        super.setTag(requestTag);
        return self();
    }

    @Override
    public B setMethod(int method) {
        super.setMethod(method);
        return self();
    }

    @Override
    public B setForceNetwork(boolean forceNetwork) {
        super.setForceNetwork(forceNetwork);
        return self();
    }

    @Override
    public B setUseCache(boolean useCache) {
        super.setUseCache(useCache);
        return self();
    }

    @Override
    public B setCacheDurationSeconds(int seconds) {
        super.setCacheDurationSeconds(seconds);
        return self();
    }

    public B setUrl(String url) {
        return setRequestUrl(url);
    }

    public B url(String url) {
        return setRequestUrl(url);
    }

    /**
     * A context in place of the URL means the backend's pub.php.
     */
    public B url(Context context) {
        return setRequestUrl(AppUrls.getPubUrl());
    }

    public B requestType(String tag) {
        return setTag(tag);
    }

    public B requestKey(String tag) {
        return setTag(tag);
    }

    public B setRequestKey(String tag) {
        return setTag(tag);
    }

    public B path(String tag) {
        return setTag(tag);
    }

    public B setKey(String tag) {
        return setTag(tag);
    }

    public B tag(String tag) {
        return setTag(tag);
    }

    public B setRequestName(String tag) {
        return setTag(tag);
    }

    public B cacheKey(String key) {
        return setCacheKey(key);
    }

    public B setHash(String key) {
        return setCacheKey(key);
    }

    public B setCache(boolean useCache) {
        return setUseCache(useCache);
    }

    public B useCache(boolean useCache) {
        return setUseCache(useCache);
    }

    public B cache(boolean useCache) {
        return setUseCache(useCache);
    }

    public B setCacheEnabled(boolean useCache) {
        return setUseCache(useCache);
    }

    public B setReadCache(boolean useCache) {
        return setUseCache(useCache);
    }

    public B setWriteCache(boolean useCache) {
        return setUseCache(useCache);
    }

    public B readCache(boolean useCache) {
        return setUseCache(useCache);
    }

    public B writeCache(boolean useCache) {
        return setUseCache(useCache);
    }

    public B setCacheable(boolean useCache) {
        return setUseCache(useCache);
    }

    public B setSaveCache(boolean useCache) {
        return setUseCache(useCache);
    }

    public B setCacheFirst(boolean useCache) {
        return setUseCache(useCache);
    }

    public B forceRefresh(boolean forceNetwork) {
        return setForceNetwork(forceNetwork);
    }

    public B setRefresh(boolean forceNetwork) {
        return setForceNetwork(forceNetwork);
    }

    public B method(int method) {
        return setMethod(method);
    }

    public B setRequestType(int method) {
        return setMethod(method);
    }

    public B setPost(boolean post) {
        return setMethod(post ? 1 : 0);
    }

    public B setPostMethod(boolean post) {
        return setMethod(post ? 1 : 0);
    }

    public B setUsePost(boolean post) {
        return setMethod(post ? 1 : 0);
    }

    @Override
    public B setCacheDuration(int millis) {
        super.setCacheDuration(millis);
        return self();
    }

    public B setCacheTime(int millis) {
        this.cacheDuration = millis;
        return self();
    }

    public B cacheTime(int millis) {
        this.cacheDuration = millis;
        return self();
    }

    /**
     * The signed parameter map that a POST sends as its form.
     */
    public B params(Map<String, String> params) {
        return setHeaders(params == null ? null : new HashMap<>(params));
    }

    public B setParams(Map<String, String> params) {
        return params(params);
    }

    public B setHeader(String key) {
        return setCacheKey(key);
    }

    /**
     * A signed request URL handed over as the request's parameters.
     */
    public B setParams(String url) {
        return setRequestUrl(url);
    }

    /**
     * Whether the response body is encrypted and so decrypted before parsing (the default).
     */
    public B encrypted(boolean encrypted) {
        this.decrypt = encrypted;
        return self();
    }

    public B encrypt(boolean encrypted) {
        return encrypted(encrypted);
    }

    public B setRequestMethod(int method) {
        return setMethod(method);
    }

    public B setDescription(String tag) {
        return setTag(tag);
    }

    /**
     * The layer takes the application context itself.
     */
    public B context(Context context) {
        return self();
    }

    public B setContext(Context context) {
        return context(context);
    }

    /**
     * Requests always run asynchronously, with their callbacks on the main thread, and the layer
     * shows no loading or error UI of its own: the screens do that in their callbacks. These
     * switches are taken for the calls that name them and change nothing.
     */
    public B setAsync(boolean async) {
        return self();
    }

    public B async(boolean async) {
        return self();
    }

    public B setShowLoading(boolean show) {
        return self();
    }

    public B showLoading(boolean show) {
        return self();
    }

    public B setShowDialog(boolean show) {
        return self();
    }

    public B setShowError(boolean show) {
        return self();
    }

    /**
     * The layer does not retry: a failure goes to the callback once.
     */
    public B setRetryEnabled(boolean retry) {
        return self();
    }

    /**
     * The page travels in the positional parameters, so the request itself needs nothing more.
     */
    public B setPage(int page) {
        return self();
    }

    public B setSilent(boolean silent) {
        return self();
    }

    /**
     * The URL decides between http and https, and pub.php is the only endpoint.
     */
    public B setSecure(boolean secure) {
        return self();
    }

    public B setUseEndpoint(boolean useEndpoint) {
        return self();
    }

    public B cacheable(boolean useCache) {
        return setUseCache(useCache);
    }

    public B setQuery(String url) {
        return setRequestUrl(url);
    }

    @Override
    public HttpRequester build() {
        if (TextUtils.isEmpty(requestUrl)) {
            setRequestUrl(AppUrls.getPubUrl());
        }
        // A request given no cache key is cached under its URL (with none, the cache's own folder
        // counted as a fresh entry and the request was never sent).
        if (cacheKey == null) {
            setCacheKey(requestUrl);
        }
        return super.build();
    }

    public HttpRequester create() {
        return build();
    }

    public HttpRequester prepare() {
        return build();
    }
}
