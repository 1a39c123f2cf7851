package com.dortabex.center.ui.push;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;
import com.dortabex.center.receiver.UmengPushDispatcher;
import com.dortabex.center.utils.LogUtils2;

import org.android.agoo.huawei.HuaWeiRegister;

/**
 * Sets up analytics and push once per process; any exception from the SDK setup is caught and only
 * printed.
 */
public class UmengPushHelper {
    private static volatile boolean sInitialized = false;

    public static void init(Context context, String channel) {
        if (sInitialized) {
            return;
        }
        // Set before any SDK call, so a call that throws below still counts as done and later
        // calls return at once without retrying.
        sInitialized = true;
        try {
            // 友盟初始化
            UMConfigure.init(context, "YOUR_UMENG_APPKEY", channel, UMConfigure.DEVICE_TYPE_PHONE,
                    "YOUR_UMENG_MESSAGE_SECRET");
            PushAgent pushAgent = PushAgent.getInstance(context);

            //友盟推送
            pushAgent.register(new UPushRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    //注册成功会返回device token
                    LogUtils2.logInfo("PushUmeng","注册成功：deviceToken：-------->  " + deviceToken);
                }

                @Override
                public void onFailure(String s, String s1) {
                    LogUtils2.logError("PushUmeng","注册失败：-------->  " + "s:" + s + ",s1:" + s1);
                }
            });

            //自定义通知行为处理
            pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
                @Override
                public void dealWithCustomAction(Context context, UMessage uMessage) {
                    LogUtils2.logInfo("PushUmeng custom", new Gson().toJson(uMessage));
                    UmengPushDispatcher.getInstance().handleUmengMessage(uMessage);
                }

                @Override
                public void launchApp(Context context, UMessage uMessage) {
                    // The base handler opens the app first; the message is then passed to the same
                    // dispatcher as custom actions.
                    super.launchApp(context, uMessage);
                    LogUtils2.logInfo("PushUmeng launch", new Gson().toJson(uMessage));
                    UmengPushDispatcher.getInstance().handleUmengMessage(uMessage);
                }
            });
            // 设置页面统计采集模式
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
            //应用启动数据统计
            pushAgent.onAppStart();
            pushAgent.setDisplayNotificationNumber(10);


            // Only the main process registers the vendor channel; other processes get every
            // earlier step.
            if (UMUtils.isMainProgress(context)) {
                // 仅在主进程中注册厂商通道
                //华为通道
                registerHuawei(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lighter than init: no push registration, click handler or vendor channel is set up here.
     */
    public static void preInit(Context context, String channel) {
        //友盟预初始化
        UMConfigure.preInit(context, "YOUR_UMENG_APPKEY", channel);
    }

    private static void registerHuawei(Context context) {
        // The vendor register call needs an Application, so the application context is cast to
        // one.
        Application application = (Application) context.getApplicationContext();
        // 华为通道
        HuaWeiRegister.register(application);
    }
}
