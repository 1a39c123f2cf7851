/*
 * Reports whether an Activity's screen has a notch and how tall it is, using a different check for
 * each vendor ROM. The checks are vivo's FtFeature, an OPPO system feature, a MIUI system property
 * and Huawei's HwNotchSizeUtil, reached by reflection or through PackageManager. hasNotch and
 * getNotchHeight test the vendors in the same order (vivo, OPPO, MIUI, Huawei), and the first
 * match decides. Any reflection failure yields false or a {0, 0} size.
 */
package com.dortabex.center.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchUtils {
    /**
     * 判断是否FtFeature
     */
    private static boolean isFeatureSupportedFt(Activity activity) {
        boolean bFtFeature = false;
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", new Class[]{int.class});
            // The feature id is passed as written; a missing FtFeature class or method is printed
            // and reported as false.
            bFtFeature = (boolean) method.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFtFeature;
    }

    /**
     * 判断oppo是否有刘海
     */
    private static boolean hasOppoNotch(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * miui
     */
    private static boolean hasMiuiNotch(Activity activity) {
        boolean bMiuiDevice = false;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads the "ro.miui.notch" property with 0 as the default, so only a stored value of
            // 1 counts as a notch.
            Object ret = method.invoke(SystemProperties, "ro.miui.notch", 0);

            bMiuiDevice = (int) ret == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bMiuiDevice;
    }

    /**
     * 判断华为是否有刘海
     */
    private static boolean hasHuaweiNotch(Activity activity) {
        boolean bHuaweiDevice = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Makes the same vendor call as HuaweiNotchUtils.hasHuaweiNotch, but through the
            // Activity's class loader and with no follow-up call. Failures leave the result false.
            bHuaweiDevice = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {

        }
        return bHuaweiDevice;
    }

    /**
     * 是否有刘海
     */
    public static boolean hasNotch(Activity activity) {
        if (DeviceUtils.isVivo()) {
            return isFeatureSupportedFt(activity);
        }
        if (DeviceUtils.isOppo()) {
            return hasOppoNotch(activity);
        }
        if (DeviceUtils.isMiui()) {
            return hasMiuiNotch(activity);
        }
        if (DeviceUtils.isHuawei()) {
            return hasHuaweiNotch(activity);
        }
        // Devices matching no vendor check are reported as not notched, matching getNotchHeight
        // giving them 0.
        return false;
    }

    public static int getNotchHeight(Activity activity) {
        if (DeviceUtils.isVivo()) {
            // The heights come from different sources: vivo converts 27 dp to pixels, OPPO returns
            // a fixed 80, MIUI uses the status bar height, and Huawei uses the second element of
            // the vendor's size array.
            return ScreenUtils2.dipToPx(activity, 27f);
        }
        if (DeviceUtils.isOppo()) {
            return 80;
        }
        if (DeviceUtils.isMiui()) {
            return getStatusBarHeight(activity);
        }
        if (DeviceUtils.isHuawei()) {
            // If the vendor lookup fails, the array stays {0, 0}, so this returns 0.
            return NotchUtils.getHuaweiNotchSize(activity)[1];
        }
        return 0;
    }


    /**
     * Each Exception type logs its own message under the tag "Notch". Throwables that are not
     * Exceptions are caught silently, and the result stays {0, 0}.
     */
    public static int[] getHuaweiNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "getNotchSizeAtHuawei Exception");
        } catch (Throwable e) {
        }
        return ret;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; a missing resource gives id
        // 0 and a result of 0.
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
