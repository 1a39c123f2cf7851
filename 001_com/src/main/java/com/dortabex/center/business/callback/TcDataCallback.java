/*
 * Base OkHttp callback that turns an HTTP reply into a typed model R and delivers every outcome on
 * the main thread. onResponse runs off the UI thread: it reads a successful body as text and then
 * posts onRawResponse followed by dispatchResponse. dispatchResponse parses the text with Gson
 * into the type argument that getResponseType finds, optionally stores the raw text in
 * ResponseCache, and calls onSuccess. Failures go through notifyFailure, which turns the exception
 * kind into a negative code for onErrorCode, and through onError. The cache key, caching flag and
 * validation flag are read only when a reply is dispatched, so they must be set before the request
 * completes.
 */
package com.dortabex.center.business.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.cache.ResponseCache;
import com.dortabex.center.business.network.exception.ParseDataException;
import com.dortabex.center.utils.LogUtils2;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class TcDataCallback<R> implements Callback {

    /**
     * <p> R -- RESPONSE
     */

    // for HTTP response caching
    private String cacheKey;
    /**
     * False by default, so nothing reaches ResponseCache unless setCacheEnabled(true) is called;
     * cacheKey then picks the cache file.
     */
    private boolean cacheEnabled;

    /**
     * True by default: only a parsed result that is a TcBaseDataResponse reaches onSuccess, and
     * any other result, including null, produces onErrorCode(-9999) instead.
     */
    private boolean validateResponse = true;

    @Override
    public void onFailure(Call call, final IOException e) {
        // notifyFailure runs first, so the subclass gets the code (-9997 for an IOException, or
        // -9996 when offline) before onError.
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyFailure(e);
                onError(e);
            }
        });
        LogUtils2.logDebug("TcDataCallback-log-onFailure", e.getMessage());
        LogUtils2.saveLogFile(" 请求响应数据 onFailure-err  : " + e.getMessage(), "testLog");
    }

    /**
     * This processes in a background thread, so we won't block the UI thread.
     * There will be a dispatch processing at the end to dispatch the user response on UI.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // For a non-2xx status the body is only logged, and neither onSuccess nor onError is
            // invoked.
            if (response.isSuccessful()) {
                ResponseBody bodyResponse = response.body();
                if (bodyResponse != null) {
                    // string() reads the whole body here on the background thread, so the
                    // main-thread runnable only captures the finished text.
                    final String responseText = bodyResponse.string();
                    bodyResponse.close();
                    LogUtils2.logDebug("TcDataCallback-GlobalLog-log-onResponse", " 请求响应数据 : " + responseText);
                    LogUtils2.saveLogFile(" 请求响应数据 onResponse  : " + responseText, "testLog");
                    // dispatching user action continuations.
                    ZApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onRawResponse(responseText);
                            dispatchResponse(responseText);
                        }
                    });
                }
            } else {
                ResponseBody bodyResponse = response.body();
                if (bodyResponse != null) {
                    final String responseText = bodyResponse.string();
                    bodyResponse.close();
                    LogUtils2.logDebug("TcDataCallback-GlobalLog-log-onResponse-err", responseText);
                    LogUtils2.saveLogFile(" 请求响应数据 onResponse-err  : " + responseText, "testLog");
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            LogUtils2.logDebug("TcDataCallback-GlobalLog-log-Exception-err", ex.getMessage());
            LogUtils2.saveLogFile(" 请求响应数据 Exception-err  : " + ex.getMessage(), "testLog");
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onError(ex);
                }
            });
        } finally {
            // Closing in finally releases the connection on every path, including the error-status
            // and exception branches.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * <p> Parse the String into user defined data(Data Model).
     */
    @SuppressWarnings("unchecked")
    protected R parseResponse(String contentStr) {
        Type type = getResponseType();
        R data;
        Gson gson = new Gson();
        // A null body text reports a code through notifyFailure but does not call onError.
        if (contentStr == null) {
            notifyFailure(new Exception("null response"));
            return null;
        } else {
            try {
                data = gson.fromJson(contentStr, type);
                return data;
            } catch (Exception e) {
                notifyFailure(e);
                LogUtils2.logError("TcparseTcResponse", e.getMessage() + "");
                LogUtils2.saveLogFile(" 请求响应数据 TcparseTcResponse-err  : " + e.getMessage(), "testLog");
                onError(e);
            }
        }
        return null;
    }

    /**
     * <p> Note: this method will be invoked at UI thread.
     */
    @SuppressWarnings("unchecked")
    protected void dispatchResponse(String cb) {
        // With validation on, a null from a failed parse also fails the instanceof check, so
        // onErrorCode(-9999) follows the error already reported; with validation off, onSuccess
        // receives null.
        R data = parseResponse(cb);
        Log.d("TcDataCallback", "result:" + data);
        if (validateResponse) {
            if (data instanceof TcBaseDataResponse) {
                if (cacheEnabled) {
                    ResponseCache.getInstance().writeCache(cb, cacheKey);
                }
                onSuccess(data, false);
            } else {
                onErrorCode(-9999);
            }
        } else {
            onSuccess(data, false);
        }
    }

    /**
     * No-op by default; subclasses override it to receive the negative codes produced here and in
     * notifyFailure.
     */
    public void onErrorCode(int errorCode) {
    }

    ;

    /**
     * This processing happens at UI thread.
     */
    public abstract void onError(Exception e);

    ;

    /**
     * <p> This processing happens at UI thread.
     */
    public abstract void onSuccess(R response, boolean is304);

    ;

    /**
     * <p> This processing happens at UI thread.
     */
    public abstract void onRawResponse(String rawResponse);

    /**
     * <p> 获取泛型的实际类型
     */
    public Type getResponseType() {
        // Works on the runtime class; for an anonymous new TcDataCallback<Foo>(){} the class
        // declares no interfaces, so indexing [0] throws and the fallback reads Foo from the
        // parameterized superclass.
        Type type = getClass();
        try {
            type = ((ParameterizedType) ((Class<?>) type).getGenericInterfaces()[0])
                    .getActualTypeArguments()[0];
        } catch (Throwable e) {
            type = ((ParameterizedType) ((Class<?>) type).getGenericSuperclass())
                    .getActualTypeArguments()[0];
        }
        return type;
    }

    protected void notifyFailure(final Exception e) {
        // The code is chosen from the exception class: IOException gives -9997, ParseDataException
        // gives -9998, and anything else gives -9999.
        int code = -9999;
        if (e instanceof IOException) {
            code = -9997;
        } else if (e instanceof ParseDataException) {
            code = -9998;
        } else {
            code = -9999;
        }
        // no network overrides any other error code
        if (!NetworkUtils2.isNetworkAvailable()) {
            // For example, a socket timeout would give -9997, but if the device reports no network
            // the code becomes -9996 instead.
            code = -9996;
        }
        onErrorCode(code);
    }

    /**
     * <p> If set false, the response data validating will be skipped.
     */
    public void setValidateResponse(boolean validateResponse) {
        this.validateResponse = validateResponse;
    }

    /**
     * <p> set HTTP response cache key
     */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * <p> enable HTTP response caching.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

}
