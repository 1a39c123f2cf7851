/*
 * Sets up the Umeng push and analytics SDK once per process. init configures the SDK, registers
 * the device, routes notification clicks to PushMessageReceiver and, in the main process only,
 * registers the vendor push channel. preInit is a separate lighter entry that only calls
 * UMConfigure.preInit and does not touch the once flag.
 */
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
import com.dortabex.center.receiver.PushMessageReceiver;
import com.dortabex.center.utils.LogUtils;

import org.android.agoo.huawei.HuaWeiRegister;

/**
 * 这里做三件事:
 * 1.初始化U-Push 主SDK
 * 2.注册需要的第三方厂商推送通道(华为)
 * 3.保证不重复执行初始化流程
 */
public class PushHelper {

    /**
     * Set before any SDK call, so a call that throws still counts as done, and later init calls
     * return without retrying.
     */
    private static volatile boolean initialized;

    /**
     * 初始化推送
     */
    public static void init(Context context, final String channel) {
        if (initialized) {
            return;
        }
        initialized = true;

        try {
            UMConfigure.init(context, "YOUR_UMENG_APPKEY", channel, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
            PushAgent mPushAgent = PushAgent.getInstance(context);
            // The registration result is only logged; the device token is not stored.
            mPushAgent.register(new UPushRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    LogUtils.info("PushUmeng", "注册成功：deviceToken：-------->  " + deviceToken);
                }

                @Override
                public void onFailure(String s, String s1) {
                    LogUtils.error("PushUmeng", "注册失败：-------->  s:" + s + ",s1:" + s1);
                }
            });
            // Both a custom action and an app launch forward the message to PushMessageReceiver;
            // launchApp runs the default launch behaviour first.
            mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {

                @Override
                public void dealWithCustomAction(Context context, UMessage msg) {
                    LogUtils.info("PushUmeng custom", new Gson().toJson(msg));
                    PushMessageReceiver.getInstance().handleMessage(msg);
                }

                @Override
                public void launchApp(Context context, UMessage msg) {
                    super.launchApp(context, msg);
                    LogUtils.info("PushUmeng launch", new Gson().toJson(msg));
                    PushMessageReceiver.getInstance().handleMessage(msg);
                }
            });
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
            mPushAgent.onAppStart();
            mPushAgent.setDisplayNotificationNumber(10);
            // The vendor channel is registered only in the app's main process, not in its other
            // processes.
            if (UMUtils.isMainProgress(context)) {
                registerHuawei(context);
            }
        } catch (Exception e) {
            // Any SDK failure is only printed, and the flag stays set.
            e.printStackTrace();
        }
    }

    public static void preInit(Context context, String channel) {
        UMConfigure.preInit(context, "YOUR_UMENG_APPKEY", channel);
    }

    private static void registerHuawei(Context context) {
        HuaWeiRegister.register((Application) context.getApplicationContext());
    }
}
