package com.dortabex.center.ui.inject;

/**
 * Result of a change to the user's templates on the server (rename, delete). onComplete and
 * onFinish follow either outcome; onDataError is the server's refusal of the data.
 */
public interface TemplateCallback {

    void onSuccess();

    void onFailure();

    default void onDataError() {
        onFailure();
    }

    default void onComplete() {
    }

    default void onFinish() {
    }
}
