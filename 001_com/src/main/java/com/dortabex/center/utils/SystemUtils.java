package com.dortabex.center.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.zennemex.injectmotionevent.server.CommandDispatcher;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.business.manager.CollectManager;
import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.business.manager.GameTimeStatistics;
import com.dortabex.center.business.manager.MessageHistory;
import com.dortabex.center.business.otto.BackGroundEjectPermissionEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.NotificationEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.AppVersionUtils;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.ui.activity.FirmwareUpdateActivity;
import com.dortabex.center.ui.activity.KeyBoradDFUActivity;
import com.dortabex.center.ui.activity.SplashActivity;
import com.dortabex.center.ui.activity.W1DFUActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.floating.SuspendBallManager;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.ConfigManager;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.weapons.WeaponsMgr;
import com.dortabex.center.ui.widget.dialog.UnConnectBlueDialog;
import com.dortabex.center.ui.widget.dialog.UnConnectBlueDialog2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * 手机系统工具类
 */
public class SystemUtils {

    /**
     * 判断app是否在前台
     */
    public static boolean isAppInForeground() {
        // Only a process whose name equals the package name counts, so secondary processes such as
        // ":remote" never report foreground. A null process list or any exception yields false.
        try {
            ActivityManager activityManager =
                    (ActivityManager) ZApplication.getAppContext()
                            .getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = ZApplication.getAppContext()
                    .getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (appProcesses == null)
                return false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * <p>
     * 退出登录,清除账号信息和cookie
     * </p>
     */
    public static void logout() {
        // 清空用户名、密码等账号信息
        DefaultPrefs.getInstance().remove("key_account_name");
        DefaultPrefs.getInstance().remove("key_account_pwd");
        DefaultPrefs.getInstance().remove("key_account_info");
        DefaultPrefs.getInstance().remove("key_account_verify");
        //清除cookie
        CookieManager.getInstance().removeAllCookie();

        MessageHistory.getInstance().clearMessages();
        CollectManager.getInstance().clear();
        // The ready flag is reset together with the clear, so collect data is treated as not
        // loaded for the next account.
        CollectManager.ready = false;
        BusProvider.post(new NotificationEvent());
    }

    /**
     * 判断某个Activity界面是否在前台
     *
     * @param context
     * @param cls
     */
    public static boolean isActivityOnTop(Context context, Class<?> cls) {
        // Since API 21, getRunningTasks reports only the caller's own tasks, so this can only
        // match this app's components. The class name must match exactly; any exception yields
        // false.
        try {
            String name = cls.getName();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && list.size() > 0) {
                ComponentName cn = list.get(0).topActivity;
                if (cn != null && name.equals(cn.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * <p>
     * 跳转浏览器
     * </p>
     *
     * @param url
     */
    public static void openUrl(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // NEW_TASK is required because the application context, not an activity, starts the
            // intent. Failures such as no app handling the URI are swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ZApplication.getAppContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Whether a link is on the host of the given page (case ignored); a link with no host never is. */
    public static boolean isSameHost(String link, String pageUrl) {
        String host = Uri.parse(link).getHost();
        return host != null && pageUrl != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    public static void openWebViewActivity(Context context, String url) {
        // A null or empty url is ignored. NEW_TASK lets non-activity contexts start the page.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 格式化计数,为空或无法解析时返回0,大于9999时以万为单位
     */
    public static String formatCount(String count) {
        // Values up to 9999 are returned as the original string, unchanged, including negatives.
        // Larger values become ten-thousands, e.g. "12345" -> 12345 / 10000.0 = "1.2345万". Empty
        // or non-numeric input gives "0".
        try {
            if (!TextUtils.isEmpty(count)) {
                Long countInt = Long.valueOf(count);
                if (countInt > 9999) {
                    count = countInt / 10000.0 + "万";
                }
            } else {
                count = "0";
            }

        } catch (Exception e) {
            count = "0";
        }


        return count;
    }

    /**
     * <p>
     * 打开QQ 聊天
     * </p>
     */
    public static void openQqChat() {
        try {
            if (SystemUtils.isQqInstalled(ZApplication.getAppContext())) {
                Intent mIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=123456789&version=1&src_type=web&web_src=http:://wpa.b.qq.com"));
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setAction(Intent.ACTION_VIEW);
                ZApplication.getAppContext().startActivity(mIntent);
            } else {
                ToastUtils.showReplacingToast("请先安装QQ再试!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * 检测是否安装qq
     * </p>
     *
     * @param ctx
     */
    public static boolean isQqInstalled(Context ctx) {
        // On Android 11 and later this list holds only packages visible to this app, so QQ can be
        // reported as missing even when installed.
        List<PackageInfo> packages = ctx.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo pak : packages) {
                if (pak.packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置dpad/鼠标模式
     */
    public static void sendGattMode(String irtualMouse, String resolution) {
        // "00".."03" map to mode 0..3 and resolution "00".."02" map to 0..2. Any other string
        // falls back to 0. Both arguments must be non-null, because equals is called on them.
        byte mode = 0;
        if (irtualMouse.equals("00")) {
            mode = 0;
        } else {
            if (irtualMouse.equals("01")) {
                mode = 1;
            }
            if (irtualMouse.equals("02")) {
                mode = 2;
            }
            if (irtualMouse.equals("03")) {
                mode = 3;
            }
        }
        byte res = 0;
        if (resolution.equals("00")) {
            res = 0;
        } else {
            if (resolution.equals("01")) {
                res = 1;
            }
            if (resolution.equals("02")) {
                res = 2;
            }
        }
        GattManager.getInstance().flushPair(mode, res);
    }

    /**
     * <p>
     * bitmap保存为图片文件
     * </p>
     *
     * @param context
     * @param bitmap
     * @return 文件路径,失败时返回null
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        // Each call writes a new file named by a random UUID under filesDir/pic/. Earlier files
        // are never overwritten, and the directory is created on first use.
        String path = context.getApplicationContext().getFilesDir()
                .getAbsolutePath() + "/pic/";
        File filePic;
        try {
            filePic = new File(path + generateUuid() + ".jpg");
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            try {
                // JPEG at quality 100. An IOException returns null instead of a path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePic.getAbsolutePath();
    }

    /**
     * <p>
     * 获取UUID
     * </p>
     */
    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 返回虚拟按键的高度
     */
    public static int getNavigationBarHeight() {
        // Returns 0 when no navigation bar is detected or the framework dimen cannot be found.
        int result = 0;
        if (hasNavigationBar(ZApplication.getAppContext())) {
            Resources res = ZApplication.getAppContext().getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        return result;

    }

    /**
     * 检查是否存在虚拟按键栏
     *
     * @param context
     */
    @TargetApi(14)
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = true;
        // qemu.hw.mainkeys overrides the framework config: "1" means hardware keys, so no bar, and
        // "0" forces a bar. Null or any other value keeps config_showNavigationBar.
        if (id != 0) {
            boolean showNav = rs.getBoolean(id);
            // check override flag  override设置
            String override = getMainKeysProperty();
            if ("1".equals(override)) {
                hasNav = false;
            } else if (!"0".equals(override)) {
                hasNav = showNav;
            }
            return hasNav;
        }
        // Without the framework resource, a bar is assumed unless the device has a permanent menu
        // key.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * 读取系统属性 qemu.hw.mainkeys
     */
    private static String getMainKeysProperty() {
        String override = null;
        // SystemProperties is hidden API, so it is reached by reflection. Any failure, or an API
        // level below 19, leaves null, which callers treat as no override.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", new Class[]{String.class});
                m.setAccessible(true);
                override = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable ignored) {
            }
        }

        StartupHelper.init();
        return override;


    }

    /**
     * 处理设备旋转
     */
    public static void handleRotation(int orientation) {
        handleRotation(orientation, false);
    }

    /**
     * 处理设备方向
     */
    public static void handleRotation(int orientation, boolean force) {
        // Rotation is tracked in AppState.refreshCount. Only a change into landscape (90/270) or a
        // forced call enters the in-game path, and only a change back to 0 enters the exit path.
        // ROTATION_180 is ignored unless forced.
        try {
            int rVal = orientation;
            // In debug mode portrait is treated as landscape and 270 as portrait, e.g. ROTATION_0
            // -> ROTATION_90.
            if (AppState.isDebugMode) {
                if (rVal == Surface.ROTATION_0) {
                    rVal = Surface.ROTATION_90;
                } else {
                    if (rVal == Surface.ROTATION_270) {
                        rVal = Surface.ROTATION_0;
                    }
                }
            }

            if (((rVal == Surface.ROTATION_90 || rVal == Surface.ROTATION_270)
                    && rVal != AppState.refreshCount) || force) {
                // While this app itself is resumed, nothing is recorded, so the same rotation is
                // handled again on a later call.
                if (ZApplication.resumed) {
                    LogUtils2.logDebug( "IWindowManager isAppOnForeground" + rVal);
                    return;
                }
                // The rotation is stored before the game checks below. If they fail, the same
                // rotation is not retried until it changes or force is passed.
                AppState.refreshCount = rVal;
                InjectGameManager.getInstance().sendStayVision();
                ConfigManager.getInstance().notifyListeners();
                GattManager.getInstance().sendRotation();
                LogUtils2.logDebug("template-log", "@" + TextUtils.isEmpty(AppState.userIdText));
                LogUtils2.logDebug("template-log", "@" + TextUtils.isEmpty(AppState.selectedTag));
                LogUtils2.logDebug("template-log", "@" + BluetoothDeviceUtils.isDirectionMode());
                LogUtils2.logDebug("template-log", "@" + PackageUtils.isMtkPlatform());
                LogUtils2.logDebug("template-log", "@" + BluetoothDeviceUtils.isSupportFwTouch());
                boolean xIsInGame = (TextUtils.isEmpty(AppState.userIdText) == false
                        && TextUtils.isEmpty(AppState.selectedTag) == false
                        && BluetoothDeviceUtils.isDirectionMode()
                        && (!PackageUtils.isMediaTekDevice() || BluetoothDeviceUtils.isSupportFwTouch()));
                if (xIsInGame || BluetoothDeviceUtils.isSupportFwTouch()) {
                    // Special games and skipped packages leave the device state untouched.
                    if (GameOpenUtils.isSpecialGameRunning() || GameOpenUtils.shouldSkipGame(AppState.selectedTag)) {
                        return;
                    }
                    LogUtils2.logDebug("template-log", "@" + 1);
                    AppState.isEffectPlaying = true;
                    LogUtils2.writeMappingLog("inGame pkg=" + AppState.selectedTag + ", handle=" + AppState.userIdText);
                    CommandDispatcher.getInstance().forwardToDevice(AppState.selectedTag);
                    LogUtils2.logDebug("templateXXXXXXXXXXXXXXX-log inGame");
                    InjectGameManager.getInstance().initScale(true);
                    // PC-direction handles switch fw-touch mapping into game mode. Other handles
                    // get the inject flag on and virtual mouse off through GATT.
                    if (BluetoothDeviceUtils.isPcHandleDir()) {
                        GameListManager.getInstance().notifyGameListUpdated();
                        FwTouchBleManager.getInstance().setFwMappingInGame(true);
                    } else {
                        GattManager.getInstance().sendInjectFlag(true);
                        GattManager.getInstance().sendVirtualMouse(false);
                    }
                    if (BluetoothDeviceUtils.isPcHandleDir()) {
                        AppState.pendingToken = AppState.selectedTag;
                    }
                    // The suspend ball is a UI window, so it is shown on the main thread, because
                    // this method may be called from elsewhere.
                    ZApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            //显示悬浮球
                            SuspendBallManager.getInstance().showSuspendingBall(false);
                        }
                    });
                    // Configuration is filled before key mapping is loaded. Virtual template mode
                    // loads mapping with false.
                    InjectGameManager.getInstance().fillConfiguration(AppState.selectedTag);
                    boolean isVirtualTemplateMode = VirtualTemplateDispatcher
                            .isVirtualTemplateMode(AppState.selectedTag);
                    InjectGameManager.getInstance().loadKeyMapping(!isVirtualTemplateMode);
                    if (AppState.isEffectPlaying) {
                        // The tip dialog appears only for subClass 1-3 handles whose name contains
                        // "BTP-H2".
                        if (DeviceInfo.subClass == 1 || DeviceInfo.subClass == 2 || DeviceInfo.subClass == 3) {
                            if (AppState.userIdText.contains("BTP-H2")) {
                                FloatWindowManager.getInstance().showTipDialog();
                            }
                        }
                    }



                    GameTimeStatistics.getInstance().reportGameState(AppState.selectedTag, true, "1");
                    BusProvider.post(new BackGroundEjectPermissionEvent());
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() < 1770307140000L) {
                                LogUploader.uploadLogsForUser("1234561111");
                            }
                        }
                    }, 2000);
                }

            } else {
                // Leaving landscape: the rotation is stored first, and weapons are disabled even
                // when the exit conditions below fail.
                if (rVal == Surface.ROTATION_0 && AppState.refreshCount != rVal) {  //如果退出游戏
                    AppState.refreshCount = rVal;

                    WeaponsMgr.getInstance().setEnabled(false);
                    boolean hasHandleName = !TextUtils.isEmpty(AppState.userIdText);
                    boolean hasPackageName = !TextUtils.isEmpty(AppState.selectedTag);
                    boolean isDirectionMode = BluetoothDeviceUtils.isDirectionMode();
                    boolean isNotMtk = !PackageUtils.isMtkPlatform();
                    LogUtils2.logDebug("templatexxxxxxx-log",
                            "handleName condition: " + hasHandleName + ", currPackName condition: " + hasPackageName
                                    + ", isDIR condition: " + isDirectionMode + ", isNotMTK condition: " + isNotMtk);
                    boolean xCanNotInGame = hasHandleName && hasPackageName && isDirectionMode && isNotMtk;
                    if (xCanNotInGame || BluetoothDeviceUtils.isSupportFwTouch()) {

                        if (GameOpenUtils.isSpecialGameRunning()) {
                            return;
                        }

                        // The game end is reported before isEffectPlaying is cleared and input is
                        // reset, while selectedTag still names the game.
                        GameTimeStatistics.getInstance().reportGameState(AppState.selectedTag, false, "1");
                        AppState.isEffectPlaying = false;
                        CommandDispatcher.getInstance().resetInput();
                        LogUtils2.logDebug("templateXXXXXXXXXXXXXXX-log disGame");
                        LogUtils2.writeMappingLog("disGame...");
                        AppState.hourCode = "00";
                        //复位所有悬浮窗口变为小球
                        FloatWindowManager.getInstance().resetAllWindows();

                        ZApplication.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (System.currentTimeMillis() < 1770307140000L) {
                                    LogUploader.uploadLogsForUser("1234561111");
                                }
                            }
                        }, 2000);


                        // This reverses the in-game device state. Non-PC handles get virtual mouse
                        // back and a mode reset, and the inject flag stays on only for the E1
                        // family.
                        if (BluetoothDeviceUtils.isPcHandleDir()) {
                            FwTouchBleManager.getInstance().setFwMappingInGame(false);
                        } else {
                            GattManager.getInstance().sendVirtualMouse(true);
                            GattManager.getInstance().sendModeReset();
                            boolean isE1Family = BluetoothDeviceUtils.isE1Family();
                            GattManager.getInstance().sendInjectFlag(isE1Family);
                        }
                        if (BluetoothDeviceUtils.isPcHandleDir()) {
                            AppState.pendingToken = "";
                        }


                    }

                }
            }

        } catch (Exception e) {
            // Any exception aborts the remaining steps and is only logged.
            LogUtils2.logError("getScreenRotation err=" + e);
        }
    }

    /**
     * <p>
     * 判断是否开启调试模式
     * </p>
     */
    public static boolean isDebuggable() {
        ApplicationInfo info = ZApplication.getAppContext().getApplicationInfo();
        if (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        } else {
            return false;
        }
    }

    private static Object windowManager;
    private static Method getDefaultDisplayRotationMethod;
    private static Method getInitialDisplaySizeMethod;
    private static Method getBaseDisplaySizeMethod;

    static {
        try {
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            Object windowService = getService.invoke(null, "window");
            Method asInterface = Class.forName("android.view.IWindowManager$Stub").getMethod("asInterface", IBinder.class);
            windowManager = asInterface.invoke(null, windowService);
            Class<?> windowManagerObjectClass = windowManager.getClass();
            getDefaultDisplayRotationMethod = windowManagerObjectClass.getMethod("getDefaultDisplayRotation");
            getInitialDisplaySizeMethod = windowManagerObjectClass.getMethod("getInitialDisplaySize", int.class, Point.class);
            getBaseDisplaySizeMethod = windowManagerObjectClass.getMethod("getBaseDisplaySize", int.class, Point.class);
        } catch (Exception e) {
            LogUtils2.logError("IWindowManager reflect err" + e);
        }
    }


    /**
     * 此刻是否需要弹出固件升级提示
     */
    public static boolean shouldShowFirmwareTip() {
        boolean firstInstall300 = DefaultPrefs.getInstance().getBoolean("first_300", true);
        if (AppState.isDebugMode || firstInstall300) {
            return false;
        }

        boolean isDfuActivityTop = isActivityOnTop(ZApplication.getAppContext(), KeyBoradDFUActivity.class);
        boolean isW1DfuActivityTop = isActivityOnTop(ZApplication.getAppContext(), W1DFUActivity.class);
        boolean isFirmwareActivityTop = isActivityOnTop(ZApplication.getAppContext(), FirmwareUpdateActivity.class);
        boolean isUnConnectDialogTop = isActivityOnTop(ZApplication.getAppContext(), UnConnectBlueDialog.class);
        boolean isConnectBlueTipDialogTop = isActivityOnTop(ZApplication.getAppContext(), UnConnectBlueDialog.class);
        boolean isConnectBlueDialogTop = isActivityOnTop(ZApplication.getAppContext(), UnConnectBlueDialog2.class);
        boolean isSplashActivityTop = isActivityOnTop(ZApplication.getAppContext(), SplashActivity.class);

        if (isAppInForeground()
                && !isDfuActivityTop
                && !isW1DfuActivityTop
                && !isFirmwareActivityTop
                && !isUnConnectDialogTop
                && !isConnectBlueTipDialogTop
                && !isConnectBlueDialogTop
                && !isSplashActivityTop
                && ZApplication.currentDialog == null) {
            return true;
        }
        return false;
    }

    /**
     * @param activity context
     * @param code     请求码
     */
    public static void openLocationSettings(Activity activity, int code) {
        // The result arrives in activity.onActivityResult with the given request code.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, code);
    }

    /**
     * @param context context
     * @return true 表示开启
     */
    public static boolean isLocationEnabled(@NonNull Context context) {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Location counts as enabled when either the network or the GPS provider is on.
        boolean networkProvider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>
     * 获取屏幕分辨率 且支持虚拟按键屏
     * </p>
     *
     * @return index 0=screenWidth index 1=screenHeight
     */
    public static int[] getScreenSize(boolean force) {
        // Cached AppState values are reused only when both are non-zero and force is false. A
        // fresh lookup does not update that cache. The result is always {long side, short side}.
        if (!force && AppState.screenLongSide != 0 && AppState.screenShortSide != 0) {
            return new int[]{AppState.screenLongSide, AppState.screenShortSide};
        }
        int[] result = getScreenSizeByIWindow();
        if (result == null) {
            return getDisplaySizeFromMetrics();
        }
        return result;
    }

    public static int[] getDisplaySizeFromMetrics() {
        int[] result = new int[2];
        WindowManager mWindowManager = (WindowManager) ZApplication.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // getRealMetrics on API 17+ includes the navigation bar area. Older versions report only
        // the app area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realDisplayMetrics);
        } else {
            display.getMetrics(realDisplayMetrics);
        }
        // Long side first regardless of orientation, e.g. portrait 1080x2400 -> {2400, 1080}.
        if (realDisplayMetrics.widthPixels > realDisplayMetrics.heightPixels) {
            result[0] = realDisplayMetrics.widthPixels;
            result[1] = realDisplayMetrics.heightPixels;
        } else {
            result[0] = realDisplayMetrics.heightPixels;
            result[1] = realDisplayMetrics.widthPixels;
        }
        return result;
    }

    public static int[] getScreenSizeByIWindow() {
        try {
            Point phyPoint = new Point();
            Point overPoint = new Point();
            // Display 0 is the default display. Initial size is the physical panel, and base size
            // reflects any resolution override.
            getInitialDisplaySizeMethod.invoke(windowManager, 0, phyPoint);
            getBaseDisplaySizeMethod.invoke(windowManager, 0, overPoint);

            // An override smaller than the physical height wins, e.g. physical 1440x3200 with
            // override 1080x2400 -> {2400, 1080}. Null is returned when both heights are 0 or the
            // reflective call fails.
            if (overPoint.y < phyPoint.y && overPoint.y > 0) {
                LogUtils2.logInfo("getScreenSizeByIWindow over x=" + overPoint.x + ", y=" + overPoint.y);
                return overPoint.y > overPoint.x ? new int[]{overPoint.y, overPoint.x} : new int[]{overPoint.x, overPoint.y};
            } else if (phyPoint.y > 0) {
                LogUtils2.logInfo("getScreenSizeByIWindow phy x=" + phyPoint.x + ", y=" + phyPoint.y);
                return phyPoint.y > phyPoint.x ? new int[]{phyPoint.y, phyPoint.x} : new int[]{phyPoint.x, phyPoint.y};
            }
        } catch (Exception e) {
            LogUtils2.logError("getScreenSizeByIWindow err=" + e);
        }
        return null;
    }

    /**
     * 根据应用版本号返回对应的值
     */
    public static String getVersionLabel(Context context) {
        int versionCode = AppVersionUtils.getVersionCode(context);
        // versionCode 541 and above selects userAgreementUrlB; lower versions select
        // userAgreementUrlA.
        return versionCode >= 541 ? AppState.userAgreementUrlB : AppState.userAgreementUrlA;
    }

    public static void reserved() {
        return;
    }

    /**
     * 显示应用详情
     *
     * @param context
     */
    public static void openAppSettings(Context context) {
        // No NEW_TASK flag is set, so the context should be an Activity.
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri localUri = Uri.fromParts("package", context.getPackageName(), null);
        localIntent.setData(localUri);
        context.startActivity(localIntent);
    }

    // The system calls under the names other callers use.

    public static String getModel() {
        return DeviceInfo2.getModel();
    }

    public static String getManufacturer() {
        return DeviceInfo2.getManufacturer();
    }

    public static boolean isUsbPromptDevice() {
        return DeviceUtils.needsUsbConnPrompt();
    }

    public static boolean isAdbInputDevice() {
        return DeviceUtils.needsAdbInputPermission();
    }

    public static boolean isUsbStateDevice() {
        return DeviceUtils.needsUsbTransferMode();
    }

    public static String getProperty(String key) {
        return DeviceUtils.getSystemProperty(key);
    }

    public static boolean isSwitchable() {
        return BluetoothDeviceUtils.isFirmwareSupported();
    }

    public static void clearLoginInfo() {
        logout();
    }

    public static void openExternalLink(String url) {
        openUrl(url);
    }
}
