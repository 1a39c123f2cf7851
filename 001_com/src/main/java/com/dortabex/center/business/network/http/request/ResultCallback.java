package com.dortabex.center.business.network.http.request;

import android.support.v4.app.Fragment;

/**
 * The request layer's callback, with the hook names of http.api.ResponseCallback.
 */
public abstract class ResultCallback<T> extends com.dortabex.center.business.network.http.api.ResponseCallback<T> {

    public ResultCallback() {
    }

    public ResultCallback(Fragment target) {
        super(target);
    }
}
