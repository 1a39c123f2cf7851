// A plain stand-in for the Weibo 4.x share SDK: it shares nothing; Weibo counts as not installed, so every share fails.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;
    private boolean failurePending;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** There is no Weibo app to register with. */
    public boolean registerApp() {
        return false;
    }

    /**
     * The failure goes at once to an activity that is itself the callback; any other caller gets it
     * from its next doResultIntent.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (activity instanceof WbShareCallback) {
            ((WbShareCallback) activity).onWbShareFail();
        } else {
            failurePending = true;
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (failurePending && callback != null) {
            failurePending = false;
            callback.onWbShareFail();
        }
    }
}
