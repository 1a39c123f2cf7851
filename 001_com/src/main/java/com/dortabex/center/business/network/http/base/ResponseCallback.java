package com.dortabex.center.business.network.http.base;

import android.support.v4.app.Fragment;

/**
 * The request layer's callback, with the hook names of http.api.ResponseCallback.
 */
public abstract class ResponseCallback<T> extends com.dortabex.center.business.network.http.api.ResponseCallback<T> {

    public ResponseCallback() {
    }

    public ResponseCallback(Fragment target) {
        super(target);
    }
}
