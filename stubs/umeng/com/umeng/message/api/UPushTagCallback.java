// A plain stand-in for the Umeng push service: the tag callback.
package com.umeng.message.api;

public interface UPushTagCallback<T> {
    void onMessage(boolean isSuccess, T result);
}
