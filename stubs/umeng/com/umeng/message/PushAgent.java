// A plain stand-in for the Umeng push service: there is no push channel, so registration, aliases and tags all fail.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;

public class PushAgent {

    static final String UNAVAILABLE = "Umeng push is not available";

    private static PushAgent instance;

    private final ITagManager tagManager = new ITagManager() {
        @Override
        public void addTags(UPushTagCallback<Result> callback, String... tags) {
            callback.onMessage(false, new Result());
        }

        @Override
        public void deleteTags(UPushTagCallback<Result> callback, String... tags) {
            callback.onMessage(false, new Result());
        }
    };

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(UPushRegisterCallback callback) {
        callback.onFailure("-1", UNAVAILABLE);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    public void onAppStart() {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        callback.onMessage(false, UNAVAILABLE);
    }

    public ITagManager getTagManager() {
        return tagManager;
    }
}
