/*
 * Asks Huawei's vendor classes, found by reflection, whether the screen has a notch and how large
 * it is, and adds a vendor layout flag to window parameters when there is one. On devices without
 * those classes, each lookup fails inside its own catch. The result is then false, a {0, 0} size,
 * or parameters left unchanged.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.view.WindowManager;

import com.dortabex.center.application.ZApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 华为刘海屏工具
 *
 */

public class HuaweiNotchUtils {

    public static void addHuaweiNotchFlag(WindowManager.LayoutParams lp) {
        // The manufacturer match is case-sensitive on "HUAWEI", and the notch check runs only
        // after it, so other vendors never reach the reflection. hasHuaweiNotch may itself call
        // StartupHelper.init() before the call made here.
        if (DeviceInfo2.getManufacturer().contains("HUAWEI") &&
                hasHuaweiNotch(ZApplication.getAppContext())) {
            try {
                Class<?> klass = Class.forName("com.huawei.android.view.LayoutParamsEx");
                // LayoutParamsEx is constructed around the caller's lp, and addHwFlags is invoked
                // on that wrapper with the flag value as written.
                Constructor con = klass.getConstructor(WindowManager.LayoutParams.class);
                Object layoutParamsEx = con.newInstance(lp);
                Method method = klass.getMethod("addHwFlags", new Class[]{int.class});
                // Reflection failures are printed and swallowed; StartupHelper.init() still
                // runs once the guard has passed.
                method.invoke(layoutParamsEx, 65536);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            StartupHelper.init();
        }
    }

    /**
     * 华为是否是刘海屏
     */
    public static boolean hasHuaweiNotch(Context context) {
        // Any Throwable yields false; StartupHelper.init() is reached only when the vendor
        // call succeeds.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
            StartupHelper.init();
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 返回华为刘海尺寸
     */
    public static int[] getHuaweiNotchSize() {
        // Starts as {0, 0} so that a failed lookup still returns a two-element array.
        // StartupHelper.init() runs after the try whether or not the lookup failed.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = ZApplication.getAppContext().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            LogUtils2.logError("test", "getCutoutSizeHwApi meet exception");
        }
        StartupHelper.init();
        return ret;
    }
}
