package com.dortabex.center.business.network.http.api;

import com.dortabex.center.business.network.request.callback.JsonResponseCallback;

import java.lang.reflect.Type;

/**
 * JsonResponseCallback for String: onSuccess gets the decrypted JSON text; a failing code goes to
 * onFailed(String) and on to onResultError and onFailed().
 */
public abstract class StringCallback extends JsonResponseCallback<String> {

    /** Its subclasses name no type argument of their own: what they get is the text. */
    @Override
    public Type resolveType() {
        return String.class;
    }

    @Override
    public void onFailed(String json) {
        onResultError(json);
        onFailed();
    }

    public void onResultError(String json) {
    }

    public void onFailed() {
    }

    @Override
    public void onErrorCode(int errorCode) {
        onError(errorCode);
    }

    public void onError(int errorCode) {
    }

    @Override
    public void onEmptyData() {
        onEmpty();
    }

    public void onEmpty() {
    }
}
