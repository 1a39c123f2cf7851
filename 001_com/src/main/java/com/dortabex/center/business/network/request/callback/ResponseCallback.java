/*
 * Base callback that turns OkHttpUtils string responses into typed results. onResponse and onError
 * first check that the optional attached Fragment is still added to an activity, then hand the
 * result to dispatchResponse or handleError. The default dispatchResponse parses the body with
 * Gson into the subclass's type argument. It then sorts BaseResult codes into the success, empty
 * page, user status, bad request and failure hooks, and writes successful bodies to ResponseCache.
 * HttpRequester sets decrypt, cacheResponse, cacheKey and url before it starts the request.
 */
package com.dortabex.center.business.network.request.callback;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.business.manager.LogTagManager;
import com.dortabex.center.business.network.NetWorkCode;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.cache.ResponseCache;
import com.dortabex.center.business.network.exception.ParseDataException;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.utils.LogUtils2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ResponseCallback<T> extends com.zhy.http.okhttp.callback.StringCallback {

    /**
     * When true, bodies go through StringUtils.decrypt before they are parsed.
     */
    protected boolean decrypt;
    protected boolean cacheResponse;
    /**
     * onResponse uses this to check with LogTagManager whether to log the response. The cache
     * itself is written under url.
     */
    protected String cacheKey;
    protected String url;
    /**
     * Held through a WeakReference so that a pending request does not keep the fragment reachable.
     * Once the fragment is cleared or detached, results are dropped.
     */
    protected WeakReference<Fragment> fragment;



    public ResponseCallback() {
    }

    public ResponseCallback(Fragment target) {
        if (target != null) {
            fragment = new WeakReference(target);
        }
    }


    /**
     * When logging is selected, msg is decrypted for the log even if decrypt is false. A
     * decryption failure only logs the exception with the raw body and does not stop dispatch.
     */
    @Override
    public void onResponse(String msg, int id) {
        Log.d("HttpCallback-response", msg);
        if (!TextUtils.isEmpty(cacheKey) && LogTagManager.getInstance().isSelected(cacheKey)) {
            try {
                String result = StringUtils.decrypt(msg);
                LogUtils2.writeResLog(result, cacheKey);
                LogUtils2.logDebug(cacheKey + "#", result);
            } catch (Exception e) {
                LogUtils2.writeResLog(e.toString() + "\n ###分割线### \n" + msg, cacheKey);
                LogUtils2.logDebug(cacheKey + "#", e.toString() + "\n ###分割线### \n" + msg);
            }
        }
        // A result that arrives after the fragment is gone reaches no hook at all.
        if (isFragmentAlive()) {
            dispatchResponse(msg);
        }
    }

    @Override
    public void onError(okhttp3.Call call, Exception e, int id) {
        Log.d("HttpCallback@@@", e.getMessage() + "");
        if (isFragmentAlive()) {
            handleError(e);
        }
    }

    /**
     * If parsing fails, handleError has already reported a code and result is null. Since null is
     * not a BaseResult, onErrorCode is then called again with -9999.
     */
    protected void dispatchResponse(String msg) {
        final T result = parseResponse(msg);
        Log.d("HttpCallback###1", "result:" + result);
        if (result instanceof BaseResult) {
            BaseResult baseResult = (BaseResult) result;
            if (baseResult != null) {
                if (baseResult.getCode().equals(NetWorkCode.SUCCESS_CODE.getReturnCode())) {
                    // For paged results, missing data, missing rows or an empty rows list counts
                    // as empty. Both empty hooks run, and nothing is cached or passed to
                    // onSuccess.
                    if (result instanceof PageItem) {
                        PageItem itemBean = (PageItem) result;
                        PageItemData pageData = itemBean.getData();
                        if (pageData == null || pageData.getRows() == null || pageData.getRows().size() == 0) {
                            onEmptyData();
                            onEmptyResult(result);
                            return;
                        }
                    }

                    if (cacheResponse) {
                        hasCache(msg);
                    }
                    onSuccess(result, false);
                } else if (baseResult.getCode().equals(NetWorkCode.USER_STATUS.getReturnCode())) {
                    onUserStatus(baseResult.getMsg());
                }else if (baseResult.getCode().equals("400")) {
                    onBadRequest(result);
                } else {
                    onFailed(result);
                }
            }
        } else {
            onErrorCode(-9999);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ResponseCallback<T> setDecrypt(boolean decrypt){
        this.decrypt = decrypt;

        return this;
    }

    public ResponseCallback<T> setCacheResponse(boolean cacheResponse){
        this.cacheResponse = cacheResponse;

        return this;
    }

    // Stores the raw response in the cache under the current url
    protected boolean hasCache(String msg) {
        return ResponseCache.getInstance().writeCache(msg, url);
    }

    /**
     * Returns null for a null body or on any parse error, after reporting through handleError.
     * Gson takes its target type from resolveType.
     */
    protected T parseResponse(String msg) {
        T result = null;
        Type type = resolveType();
        if (msg == null) {
            handleError(new Exception("null response"));
        } else {
            try {
                String json = msg;
                if (decrypt) {
                    json = StringUtils.decrypt(msg);
                }
                LogUtils2.logInfo(json);
                Gson gson = new Gson();
                result = gson.fromJson(json, type);
            } catch (Exception e) {
                handleError(e);
                LogUtils2.logError("parseResponse", e.getMessage() + "");
            }
        }
        return (T) result;
    }

    /**
     * Reads T from the declared type arguments of the concrete subclass. It tries the first
     * generic interface first; if the class has none, the array access or the cast throws, and the
     * catch uses the generic superclass instead. For an anonymous class created as new
     * JsonResponseCallback<String>() {...}, the superclass is JsonResponseCallback<String>, which
     * gives String. Subclasses must therefore name T concretely where they extend this class.
     */
    public Type resolveType() {
        Class c = getClass();
        Type type = c;

        try {
            Type[] genericInterfaces = c.getGenericInterfaces();
            ParameterizedType pt = (ParameterizedType) genericInterfaces[0];
            Type[] acts = pt.getActualTypeArguments();
            type = acts[0];
        } catch (Throwable e) {
            Type superClass = c.getGenericSuperclass();
            ParameterizedType pt = (ParameterizedType) superClass;
            Type[] acts = pt.getActualTypeArguments();
            type = acts[0];
        }
        return type;
    }

    /**
     * Maps the exception to a code: IOException gives -9997, ParseDataException gives -9998, and
     * anything else gives -9999. When the device is offline, -9996 replaces whichever code was
     * chosen. Example: a socket timeout, which is an IOException, reported while offline gives
     * -9996.
     */
    protected void handleError(Exception e) {
        int code = -9999;
        if (e instanceof IOException) {
            Log.d("HttpCallback###", e.getMessage() + "");
            code = -9997;
        } else if (e instanceof ParseDataException){
            code = -9998;
        }
        if (!NetworkUtils2.isNetworkAvailable()) {
            code = -9996;
        }
        onErrorCode(code);
        LogUtils2.writeMappingLog("request err, err code=" + code + ", msg=" + e.toString() + ", url=" + url);
    }

    /**
     * Returns true when no fragment was given. When one was given, it must still exist, have an
     * activity and be added.
     */
    private boolean isFragmentAlive() {
        if (fragment != null) {
            Fragment f = fragment.get();
            return f != null && f.getActivity() != null && f.isAdded();
        }
        return true;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * These hooks do nothing by default, so subclasses override only the ones they need; only
     * onFailed and onSuccess must be implemented.
     */
    public void onErrorCode(int errorCode) {
    }

    public void onEmptyData() {
    }

    public abstract void onFailed(T baseResult);

    public abstract void onSuccess(T response, boolean fromCache);

    public void onBadRequest(T baseResult) {
    }

    public void onEmptyResult(T baseResult) {
    }

    public void onUserStatus(String msg) {
    }

    /**
     * Upload and download progress from the HTTP layer.
     */
    @Override
    public void inProgress(float progress, long total, int id) {
        onProgress(progress, total, id);
    }

    public void onProgress(float progress, long total, int id) {
    }
}
