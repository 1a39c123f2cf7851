/*
 * Reaches notch APIs that exist only on some Huawei firmware, using reflection so the class still
 * loads on devices without them. applyNotchFlags checks the manufacturer string and
 * hasHuaweiNotch, then wraps the given LayoutParams in the vendor LayoutParamsEx class and adds a
 * flag through it. getHuaweiNotchSize asks the vendor utility for the notch size. Where a lookup
 * fails, the methods fall back to no change, false, or {0, 0}. Each method calls
 * StartupHelper.init on some of its paths.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.view.WindowManager;

import com.dortabex.center.application.ZApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HuaweiNotchHelper {


    public static void applyNotchFlags(WindowManager.LayoutParams layoutParams) {
        // The && skips the reflective probe entirely on other manufacturers.
        boolean isT = DeviceInfo2.getManufacturer().contains("HUAWEI") && hasHuaweiNotch(ZApplication.getContext());
        if (!isT) { //非华为刘海屏直接返回
            return;
        }
        try {
            Class<?> layoutParamsExCls = Class
                    .forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);

            // Nothing is returned from this method, so any effect of addHwFlags reaches the caller
            // only through the wrapped layoutParams object.
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags",
                    int.class);
            method.invoke(layoutParamsExObj, 0x00010000);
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

    public static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        // Throwable is caught, so any failure yields false. StartupHelper.init runs only after a successful
        // lookup.
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The result is unboxed to boolean, so a null or non-Boolean result throws, is caught,
            // and leaves ret false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);

            StartupHelper.init();
        } catch (Throwable e) {
        }
        return ret;
    }

    public static int[] getHuaweiNotchSize() {
        // This default is returned unchanged when the vendor class or method is missing.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = ZApplication.getContext().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            LogUtils.error("test", "getCutoutSizeHwApi meet exception");
        }
        // Unlike hasHuaweiNotch, init runs here even after the lookup failed.
        StartupHelper.init();
        return ret;
    }


}
