package com.dortabex.center.receiver;

import com.umeng.message.entity.UMessage;

/**
 * Hands a tapped push message to UmengPushDispatcher.
 */
public class PushMessageReceiver {

    private static final PushMessageReceiver instance = new PushMessageReceiver();

    public static PushMessageReceiver getInstance() {
        return instance;
    }

    public void handleMessage(UMessage message) {
        UmengPushDispatcher.getInstance().handleUmengMessage(message);
    }
}
