// A plain stand-in for the QQ open SDK (sign-in and share): the result listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
