/*
 * Skips parsing and decryption: any non-null body goes straight to onSuccess as T.
 */
package com.dortabex.center.business.network.request.callback;

public abstract class StringResponseCallback<T> extends ResponseCallback<T> {


    @Override
    protected void dispatchResponse(String msg) {
        if (msg == null) {
            handleError(new Exception("null response"));
        } else {
            onSuccess((T) msg, false);
        }
    }
}
