package com.dortabex.center.business.network.request.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * HttpRequester.RequestBuilder under the names its newer callers use: url/setUrl for the request
 * URL, requestKey/setRequestKey for the cancel tag, cacheKey/setHash for the cache key, and the
 * cache switches, which turn both the cache read (GET) and the cache write on or off.
 */
public class RequestBuilder extends HttpRequester.RequestBuilder {

    @Override
    public RequestBuilder setRequestUrl(String url) {
        super.setRequestUrl(url);
        return this;
    }

    @Override
    public RequestBuilder setCacheKey(String url) {
        super.setCacheKey(url);
        return this;
    }

    @Override
    public RequestBuilder setHeaders(HashMap<String, String> headers) {
        super.setHeaders(headers);
        return this;
    }

    @Override
    public RequestBuilder setTag(String requestTag) {
        super.setTag(requestTag);
        return this;
    }

    @Override
    public RequestBuilder setMethod(int method) {
        super.setMethod(method);
        return this;
    }

    @Override
    public RequestBuilder setForceNetwork(boolean forceNetwork) {
        super.setForceNetwork(forceNetwork);
        return this;
    }

    @Override
    public RequestBuilder setUseCache(boolean useCache) {
        super.setUseCache(useCache);
        return this;
    }

    @Override
    public RequestBuilder setCacheDurationSeconds(int seconds) {
        super.setCacheDurationSeconds(seconds);
        return this;
    }

    public RequestBuilder setCacheDuration(int millis) {
        this.cacheDuration = millis;
        return this;
    }

    public RequestBuilder setUrl(String url) {
        return setRequestUrl(url);
    }

    public RequestBuilder url(String url) {
        return setRequestUrl(url);
    }

    public RequestBuilder requestKey(String tag) {
        return setTag(tag);
    }

    public RequestBuilder setRequestKey(String tag) {
        return setTag(tag);
    }

    public RequestBuilder cacheKey(String key) {
        return setCacheKey(key);
    }

    public RequestBuilder setHash(String key) {
        return setCacheKey(key);
    }

    public RequestBuilder setCache(boolean useCache) {
        return setUseCache(useCache);
    }

    public RequestBuilder useCache(boolean useCache) {
        return setUseCache(useCache);
    }

    public RequestBuilder cache(boolean useCache) {
        return setUseCache(useCache);
    }

    public RequestBuilder setCacheEnabled(boolean useCache) {
        return setUseCache(useCache);
    }

    public RequestBuilder setReadCache(boolean useCache) {
        return setUseCache(useCache);
    }

    public RequestBuilder setWriteCache(boolean useCache) {
        return setUseCache(useCache);
    }

    public RequestBuilder method(int method) {
        return setMethod(method);
    }

    public RequestBuilder setRequestType(int method) {
        return setMethod(method);
    }

    /**
     * true sends a POST (method 1), false a GET (method 0).
     */
    public RequestBuilder setPost(boolean post) {
        return setMethod(post ? 1 : 0);
    }

    /**
     * The signed parameter map that a POST sends as its form.
     */
    public RequestBuilder params(Map<String, String> params) {
        return setHeaders(params == null ? null : new HashMap<>(params));
    }

    public RequestBuilder setParams(Map<String, String> params) {
        return params(params);
    }
}
