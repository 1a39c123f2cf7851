/*
 * Wraps JPush setup and alias handling using the application context from ZApplication. initPush
 * turns on debug mode, grants consent and initializes the SDK. registerAlias and bindAlias set the
 * channel and alias on the main thread, and clearAlias deletes the alias.
 */
package com.dortabex.center.utils;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.dortabex.center.application.ZApplication;

public class PushUtils {
    /**
     * Sequence number passed to JPush alias calls, which report it back with their results.
     * registerAlias increments it after each use, so clearAlias sends the next unused value.
     */
    private static int aliasSeq=1;
    /**
     * 初始化推送
     */
    public static void initPush() {
        try {
            JPushInterface.setDebugMode(true);
            // setAuth runs before init, so the SDK starts with consent already granted.
            JCollectionAuth.setAuth(ZApplication.getAppContext(), true);
            JPushInterface.init(ZApplication.getAppContext());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 注册极光推送渠道和别名
     * @param alias
     */
    public static void registerAlias(final String alias) {
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The same string serves as both the channel and the alias.
                JPushInterface.setChannel(ZApplication.getAppContext(), alias);
                JPushInterface.setAlias(ZApplication.getAppContext(), aliasSeq++, alias);
            }
        });
    }
    /**
     * 清除别名
     */
    public static void clearAlias() {
        JPushInterface.deleteAlias(ZApplication.getAppContext(),aliasSeq);
    }

    public static void bindAlias(String alias) {
        registerAlias(alias);
    }
}
