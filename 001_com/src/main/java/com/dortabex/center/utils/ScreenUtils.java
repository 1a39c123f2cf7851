/*
 * Answers screen-geometry questions for the app: whether the device has a cutout or an unusually
 * tall screen, how tall the status bar is, and the screen's pixel size. Cutout checks use
 * reflection on platform or vendor classes. Each check catches its own failures and answers false,
 * and getStatusBarHeight picks one vendor branch from RomUtils before calling them. Tall-screen
 * and real-size answers are computed once and kept in static fields for the life of the process.
 * Two LitePal tables drive device-specific corrections. One decides whether coordinates need
 * fixing for this brand, model and system version. The other adds per-package, per-model offsets
 * to a mouse x coordinate.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.CoordinateDatabaseBean;
import com.dortabex.center.bean.MouseOffsetDatabaseBean;
import com.dortabex.center.ui.inject.SocketClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.litepal.LitePal;

public class ScreenUtils {
    /**
     * Set by isTallScreen on its first call, so later calls return the cached hasNotch without
     * measuring the display again.
     */
    private static volatile boolean notchChecked = false;

    /**
     * Lets a window draw into the cutout area. On API 28 and later it reads the
     * LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES constant and writes it into the params'
     * layoutInDisplayCutoutMode field by reflection, logging any lookup failure. Below API 28 the
     * vendor path is chosen by a case-sensitive substring match on the manufacturer. A flag is
     * added only when that vendor's own check reports a notch, and other manufacturers get no
     * change.
     */
    public static void applyNotchLayout(android.view.WindowManager.LayoutParams paramLayoutParams){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.P){
            try {
                Class<?> layoutParamsCls = Class.forName("android.view.WindowManager$LayoutParams");
                Field layoutInDisplayCutoutModeSHORT_EDGES = layoutParamsCls.getField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
                Object obj = layoutInDisplayCutoutModeSHORT_EDGES.get(null);
                Field layoutInDisplayCutoutModeField = layoutParamsCls.getField("layoutInDisplayCutoutMode");
                // The static field comes back boxed as an Integer, so the cast unboxes it before
                // setInt.
                layoutInDisplayCutoutModeField.setInt(paramLayoutParams, (int) obj);

            } catch (ClassNotFoundException e) {
                LogUtils.printException(e);
            } catch (NoSuchFieldException e) {
                LogUtils.printException(e);
            } catch (IllegalAccessException e) {
                LogUtils.printException(e);
            }
        } else if (DeviceInfo2.getManufacturer().contains("HUAWEI")){
            if (HuaweiNotchUtils.hasHuaweiNotch(ZApplication.getAppContext())) {
                HuaweiNotchUtils.addHuaweiNotchFlag(paramLayoutParams);
            }
        } else if(DeviceInfo2.getManufacturer().contains("Xiaomi")){
            if(isXiaomiNotch()){
                addXiaomiExtraFlags(paramLayoutParams);
            }
        }

    }

    /**
     * Looks up the LayoutParams copy constructor and an addExtraFlags method by reflection, then
     * invokes it with 0x700 on a LayoutParams built from the given one. Each reflection failure is
     * printed and swallowed, and StartupHelper.init runs afterwards either way.
     */
    private static void addXiaomiExtraFlags( WindowManager.LayoutParams paramLayoutParams){
        try {
            Class<?> layoutParamsCls = Class.forName("android.view.WindowManager$LayoutParams");
            Constructor<?> layoutParamsCon = layoutParamsCls.getConstructor(new Class[] {android.view.WindowManager.LayoutParams.class});
            Object newInstance = layoutParamsCon.newInstance(paramLayoutParams);
            Method method = layoutParamsCls.getMethod("addExtraFlags ", new Class[] {int.class});
            method.invoke(newInstance, new Object[] { Integer.valueOf(0x700) });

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


    /**
     * Reads the ro.miui.notch system property through the hidden
     * android.os.SystemProperties.getInt with a default of 0, so only a value of exactly 1 counts
     * as a notch. Where that class or method is absent, the exception is printed and the result
     * stays false.
     */
    public  static boolean isXiaomiNotch() {
        boolean ret = false;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getInt", String.class, int.class);
            ret = (int)method.invoke(SystemProperties,"ro.miui.notch", 0)==1;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        StartupHelper.init();

        return ret;
    }

    /**
     * True when the package manager reports the vendor system feature named below; no reflection
     * is involved.
     */
    public static boolean isOppoNotch(){
        return ZApplication.getAppContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Calls the static FtFeature.isFeatureSupport with flag 0x20 by reflection, passing null as
     * the receiver because the method is static. Devices without the class land in the catch and
     * return false.
     */
    public static boolean isVivoNotch(){
        boolean ret = false;
        Class<?> ftFeature = null;
        try {
            ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport",int.class);
            ret = (boolean)method.invoke(null,0x00000020);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        StartupHelper.init();

        return ret;
    }

    /**
     * Exact, case-sensitive match against three Build.MODEL strings.
     */
    public static boolean isOnePlus6(){
       return "ONEPLUS A6000".equals(Build.MODEL) || "ONEPLUS A6010".equals(Build.MODEL) || "A6010".equals(Build.MODEL);
    }

    /**
     * Written by getStatusBarHeight just before it returns, but never read back, so every call
     * recomputes the height.
     */
    private static int statusBarHeight;

    /**
     * Only the branch for the first ROM family that RomUtils reports runs, and it yields a height
     * only when that vendor's notch check passes; otherwise the result is 0. Huawei uses the
     * second entry of the reported notch size. MIUI and the OnePlus 6 models on ColorOS use the
     * system status_bar_height dimension. The OnePlus ROM gets a fixed 80 px after the Oppo
     * feature check, and Vivo gets 24 dp converted to pixels.
     */
    public static int getStatusBarHeight(){
        Context context = ZApplication.getAppContext();
        if (RomUtils.isHuaweiRom()) {
            if (HuaweiNotchUtils.hasHuaweiNotch(context)) {
                int[] size = HuaweiNotchUtils.getHuaweiNotchSize();
                if (null != size) {
                    return size[1];
                }
            }
        } else if(RomUtils.isMiuiRom()){
            if(isXiaomiNotch()){
                int resourceId = context.getResources().getIdentifier("status_bar_height","dimen","android");
                // getIdentifier returns 0 when the dimension does not exist, which falls through
                // to the final return of 0.
                if(resourceId>0){
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                    return statusBarHeight;
                }
            }
        } else  if(RomUtils.isOnePlusRom()){
            if(isOppoNotch()){
                statusBarHeight = 80;
                return statusBarHeight;
            }
        } else if(RomUtils.isVivoRom()){
            if(isVivoNotch()){
                statusBarHeight = dpToPx(24);
                return statusBarHeight;
            }
        }else if(RomUtils.isColorOsRom()){
            if(isOnePlus6()){
                int resourceId = context.getResources().getIdentifier("status_bar_height","dimen","android");
                if(resourceId>0){
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                    return statusBarHeight;
                }
            }
        }

        return 0;
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(float dp) {
        Resources r = ZApplication.getAppContext().getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Reads the boolean android.notch_support entry from the named package's manifest meta-data.
     * Bundle.getBoolean yields false when the key is absent. Any exception, such as the package
     * not being installed, is logged and also yields false.
     */
    public static boolean checkPackageNotchSupport(String packgeName){
        try {
            PackageManager packageManager = ZApplication.getAppContext().getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packgeName, PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                boolean isSupport = metaData.getBoolean("android.notch_support");
                LogUtils.logInfo("packageName:"+packgeName+",isSupport result:"+isSupport);
                return isSupport;
            }else{
                LogUtils.logInfo("packageName:"+packgeName+",metaData is null");
                return false;
            }
        } catch (Exception e) {
            LogUtils.logError("get android.notch_support data error");
            return false;
        }
    }

    /**
     * Scans every CoordinateDatabaseBean row and stops at the first row whose brand equals the
     * manufacturer (ignoring case) or appears inside it, and whose model appears inside
     * Build.MODEL. That row's maxVersion is compared with the leading number of the system
     * version: "12.5.1" gives 12, so a maxVersion of "13" returns true. With "12" the loop moves
     * on to later rows. An empty version on either side or an unparsable number also returns true;
     * no qualifying row returns false.
     */
    public static  boolean needsCoordinateFix(){
        List<CoordinateDatabaseBean> listCoordinate = LitePal.findAll(CoordinateDatabaseBean.class);
        if(listCoordinate != null && !listCoordinate.isEmpty()){
            for(CoordinateDatabaseBean bean:listCoordinate){
                if((Build.MANUFACTURER.equalsIgnoreCase(bean.getBrand())||Build.MANUFACTURER.contains(bean.getBrand())) &&
                        Build.MODEL.contains(bean.getModel())){

                    String systemVersion = DeviceUtils.getSystemVersion();
                    if(!TextUtils.isEmpty(systemVersion)&&!TextUtils.isEmpty(bean.getMaxVersion())){
                        try {
                            // Only the part before the first dot is parsed, so minor and patch
                            // numbers never affect the comparison.
                            int version = Integer.parseInt(systemVersion.split("\\.")[0]);
                            if(version<Integer.parseInt(bean.getMaxVersion())){
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                    }else{
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns x unchanged while SocketClient.isConnect is set. Otherwise it adds the offsetValue
     * of every row whose package name equals AppState.selectedTag and whose model equals
     * DeviceInfo2.getModel(). Several matching rows accumulate: x = 500 with offsets "12" and "-4"
     * gives 508. A row whose offset does not parse, or whose getters throw, is skipped after its
     * stack trace is printed.
     */
    public static int applyMouseOffset(int x){
        List<MouseOffsetDatabaseBean> listMouseOffset = LitePal.findAll(MouseOffsetDatabaseBean.class);
        if (SocketClient.isConnect) {
            return x;
        }

        if(listMouseOffset != null && !listMouseOffset.isEmpty()){
            for(MouseOffsetDatabaseBean bean:listMouseOffset){
                try {
                    if(bean.getPackName().equals(AppState.selectedTag)&&bean.getModel().equals(DeviceInfo2.getModel())){
                        x = x + Integer.parseInt(bean.getOffsetValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return x;
    }

    /**
     * Tall screens report the real display height from getRealScreenHeight, which counts areas
     * such as system bars that DisplayMetrics.heightPixels may exclude; other screens use the
     * metrics height.
     */
    public static int getScreenHeightForOrientation(Context context) {
        if(!isTallScreen())
            return getScreenHeight(context);
        else
            return getRealScreenHeight(context);

    }

    // Index 0 holds the portrait size, index 1 the landscape size
    private static volatile Point [] cachedRealSizes=new Point[2];
    /**
     * The real display size is fetched once per orientation and cached. Any orientation other than
     * portrait shares slot 1, and later calls return the cached y even if the display changes. A
     * null context falls back to the application context. If the window service is missing, the
     * fallback getScreenHeight(context) returns 0 when context was null.
     */
    public static int getRealScreenHeight(Context context) {
        int orientation = context != null ? context.getResources().getConfiguration().orientation : ZApplication.getAppContext().getResources().getConfiguration().orientation;
        if (cachedRealSizes[(orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1)] == null) {
            WindowManager wm = (WindowManager) (context != null ? context : ZApplication.getAppContext()).getSystemService(Context.WINDOW_SERVICE);
            if(wm==null){
                return getScreenHeight(context);
            }
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            cachedRealSizes[(orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1)] = size;
        }
        return cachedRealSizes[(orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1)].y;
    }
    /**
     * Width in pixels from the context's resources, or 0 for a null context.
     */
    public static int getScreenWidth(Context context) {
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return dm.widthPixels;
        }else{
            return 0;
        }
    }
    /**
     * Height in pixels from the context's resources, or 0 for a null context.
     */
    public static int getScreenHeight(Context context) {
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return dm.heightPixels;
        }else{
            return 0;
        }
    }

    /**
     * Type 0 gives the width and any other value the height, both from the default display's
     * metrics; c must not be null.
     */
    public static int getDisplaySize(Context c, int type) {
        WindowManager wm = (WindowManager) c
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        if (type == 0) {
            return dm.widthPixels;
        } else {
            return dm.heightPixels;
        }
    }

    /**
     * Cached answer of isTallScreen, meaningful once notchChecked has been set.
     */
    private static volatile boolean hasNotch=false;
    // A long-to-short side ratio of 1.97 or more counts as a tall screen
    public static boolean isTallScreen(){
        // notchChecked is set before any measuring, so the pre-Lollipop early return and a missing
        // window service both leave false cached for good.
        if(notchChecked){
            return hasNotch;
        }
        notchChecked=true;
        hasNotch=false;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            return false;
        }
        WindowManager windowManager = (WindowManager) ZApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point realPoint = new Point();
            display.getRealSize(realPoint);
            float ww;
            float hh;
            // The shorter side is treated as the width whatever the rotation, so portrait and
            // landscape give the same ratio. 1080 x 2340 gives 2340 / 1080 ≈ 2.17 and counts as
            // tall; 1080 x 1920 gives about 1.78 and does not.
            if (realPoint.x < realPoint.y) {
                ww = realPoint.x;
                hh = realPoint.y;
            } else {
                ww = realPoint.y;
                hh = realPoint.x;
            }
            if ((hh / ww) >= 1.97f) {
                hasNotch=true;
            }
        }
        return hasNotch;
    }

    /**
     * Same answer as needsCoordinateFix; each call queries the table again.
     */
    public static boolean isScreenNeedFix() {
        return needsCoordinateFix();
    }
}
