package com.dortabex.center.ui.callback;

/**
 * Outcome of an upload to the user's account: done, refused by the server, or answered with no
 * data.
 */
public interface ResultCallback {

    void onSuccess();

    void onFailed();

    void onEmpty();
}
