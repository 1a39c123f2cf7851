package com.dortabex.center.business.network.http.api;

import android.support.v4.app.Fragment;

/**
 * The request layer's ResponseCallback under the hook names that newer callers override. Each
 * hook of the layer hands on to its synonyms, which do nothing unless overridden:
 * a failed result (onFailed) to onFailure, onResultFailed, onResultFail, onResultError, onResult,
 * onError(T) and onFailed(); an error code (onErrorCode) to onError, onNetError, onHttpError,
 * onFailure(int), onStatus and onError(); an empty page (onEmptyData) to onEmpty, onFinish and
 * onComplete; a transport failure to onStart, onFail, onError(String, int) and
 * onFailure(String, int); the raw body to onMessage and onRawResponse. A success that the
 * subclass does not take in onSuccess(T, boolean) goes to onResponse(T, boolean) and onSuccess(T).
 * The other callback packages' ResponseCallback classes extend this one.
 */
public abstract class ResponseCallback<T> extends com.dortabex.center.business.network.request.callback.ResponseCallback<T> {

    public ResponseCallback() {
    }

    public ResponseCallback(Fragment target) {
        super(target);
    }

    @Override
    public void onSuccess(T response, boolean fromCache) {
        onResponse(response, fromCache);
        onSuccess(response);
    }

    public void onResponse(T response, boolean fromCache) {
    }

    public void onSuccess(T response) {
    }

    @Override
    public void onFailed(T result) {
        onFailure(result);
        onResultFailed(result);
        onResultFail(result);
        onResultError(result);
        onResult(result);
        onResult(result, false);
        onError(result);
        onFailed();
    }

    public void onFailure(T result) {
    }

    public void onResultFailed(T result) {
    }

    public void onResultFail(T result) {
    }

    public void onResultError(T result) {
    }

    public void onResult(T result) {
    }

    public void onResult(T result, boolean isSuccess) {
    }

    public void onError(T result) {
    }

    public void onFailed() {
    }

    @Override
    public void onErrorCode(int errorCode) {
        onError(errorCode);
        onNetError(errorCode);
        onHttpError(errorCode);
        onFailure(errorCode);
        onStatus(errorCode);
        onError();
        // -9996: no network at all
        if (errorCode == -9996) {
            onNetworkError();
        }
    }

    public void onError(int errorCode) {
    }

    public void onNetError(int errorCode) {
    }

    public void onHttpError(int errorCode) {
    }

    public void onFailure(int errorCode) {
    }

    public void onStatus(int errorCode) {
    }

    public void onError() {
    }

    public void onNetworkError() {
    }

    @Override
    public void onEmptyData() {
        onEmpty();
        onFinish();
        onComplete();
    }

    public void onEmpty() {
    }

    public void onFinish() {
    }

    public void onComplete() {
    }

    @Override
    public void onError(okhttp3.Call call, Exception e, int id) {
        super.onError(call, e, id);
        String message = e == null ? null : e.getMessage();
        onStart();
        onFail(message, id);
        onError(message, id);
        onFailure(message, id);
    }

    public void onStart() {
    }

    public void onFail(String error, int id) {
    }

    public void onError(String error, int id) {
    }

    public void onFailure(String error, int id) {
    }

    @Override
    public void onResponse(String msg, int id) {
        onMessage(msg, id);
        onRawResponse(msg, id);
        super.onResponse(msg, id);
    }

    public void onMessage(String msg, int id) {
    }

    public void onRawResponse(String msg, int id) {
    }

    @Override
    public void inProgress(float progress, long total, int id) {
        super.inProgress(progress, total, id);
        onProgress(progress, total, id);
        onProgress((int) (progress * 100));
    }

    public void onProgress(float progress, long total, int id) {
    }

    public void onProgress(int percent) {
    }
}
