/*
 * Holds process-wide mutable state as public static fields that other classes read and assign
 * directly. There are no methods, accessors or locking, so each value lasts as long as the loaded
 * class and any thread sees whatever was last written. Most fields start at a literal default, and
 * two are computed once when the class loads: one from the target SDK level and one from the
 * external storage path. Fields without an initializer take Java's defaults, so object references
 * such as the bean lists and event slots are null until some caller assigns them.
 */
package com.dortabex.center.application;

import android.os.Build;
import android.os.Environment;

import com.dortabex.center.bean.ActivationTutorialNewRowsBean;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.PhoneCourseBean;
import com.dortabex.center.bean.ZFpsTip;
import com.dortabex.center.business.otto.DistinguishChangeEvent;
import com.dortabex.center.utils.DeviceInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局状态与配置存储容器
 */
public class AppState {

    /**
     * These flags start false and the counters start at 0 until another class changes them.
     * Nothing in this class resets them, so they keep their values for the whole process.
     */
    public static boolean isConfigLoaded = false;
    public static boolean isSyncDone = false;
    public static boolean isEffectPlaying = false;
    public static boolean isInitialized;
    public static int retryIndex = 0;
    public static int retryLimit = 2;

    /**
     * Time parts are kept as two-digit text starting at "00" rather than as numbers. The signal
     * and battery levels are likewise text starting at "0".
     */
    public static String hourCode = "00";
    public static String minuteCode = "00";
    public static String secondCode = "00";
    public static String signalLevel = "0";
    public static String batteryLevel = "0";
    public static String userNickname = "";
    public static String userIdText = "";
    public static String userToken = "";

    public static int lastErrorCode;
    public static float scaleFactor = 0.22f;
    public static int defaultLevel = 2;

    public static boolean isFirstLaunch = true;
    public static String startHourText = "00";
    public static String startMinuteText = "00";
    public static String startSecondText = "00";
    public static boolean featureEnabled = true;
    public static boolean isVibrationOn = false;
    public static int screenLongSide = 0;
    public static int screenShortSide = 0;
    public static PhoneCourseBean phoneCourse;

    /**
     * Computed once at class load from the app's target SDK, not the device's running version, and
     * compared with API 26 (Oreo). It is not recomputed afterwards.
     */
    public static boolean isAndroidOreoOrLater = DeviceInfo2.getTargetSdk() >= Build.VERSION_CODES.O;
    public static int cacheMode = 2;

    public static int sortOrder = 0;
    public static boolean keepAliveRegisterFailed = false;
    public static float alphaValue = 0.8f;
    public static boolean isCompressed = false;

    public static String deviceCode = "";
    public static String deviceTag = "";
    public static String channelName = "";
    public static boolean isOfflineMode = false;
    public static boolean isNotificationOn = true;
    /**
     * handleInfoList starts null, unlike collimators further down, which starts as an empty list,
     * so check it for null before iterating.
     */
    public static List<HandleInfo> handleInfoList;
    public static boolean isHandleEnabled = false;

    public static int pageIndex = 0;
    public static int pageSize = 0;
    public static boolean isRefreshing = false;
    public static int counter = 0;
    public static boolean isLoadingMore = false;
    public static boolean isTouchEnabled = true;
    public static boolean isSwipeEnabled = false;
    public static boolean isDialogShowing = false;
    public static boolean isGuideShown = false;
    public static boolean isLocked = false;
    public static boolean isVideoFullscreen = false;
    public static boolean isPaused = false;
    public static boolean isMuted = false;

    public static String lastPageName = "";
    /**
     * Starts with a fixed model name instead of one read from the device, and reports that name
     * until some caller overwrites it.
     */
    public static String deviceModel = "Lenovo TB-J706F";

    public static boolean isVisible;
    public static DistinguishChangeEvent distinguishChangeEvent;
    public static DistinguishChangeEvent pendingDistinguishChangeEvent;
    public static boolean isDebugMode = false;

    public static boolean isAccessibilityOn = false;

    public static ZFpsTip fpsTip;

    public static boolean isAutoTutorial = false;
    public static ActivationTutorialNewRowsBean activationTutorialRows;
    public static boolean isActivationShown = false;

    public static boolean isLowPower = false;
    public static boolean isNightMode = false;

    public static boolean isAutoStart = false;

    public static boolean isSoundEnabled = false;

    /**
     * selectedTag, lastVersionName, lastVolume and signAgreementUrl have no initializer. The
     * strings start null and lastVolume starts at 0.
     */
    public static String selectedTag;
    public static String lastVersionName;

    public static int lastVolume;

    public static String signAgreementUrl;

    /**
     * 用户协议A版本
     */
    public static String userAgreementUrlA = "https://www.controllerweb.example/userAgreementA.html?version=4";

    /**
     * 用户协议B版本
     */
    public static String userAgreementUrlB = "https://www.controllerweb.example/userAgreementB.html?version=4";

    /**
     * 隐私政策
     */
    public static String privacyPolicyUrl = "https://www.controllerweb.example/privacyPolicy.html";

    /** Where the image picker and the camera save pictures. */
    public static final String PICTURE_DIR = Environment.getExternalStorageDirectory().getPath() + "/dortabex/picture";
    /** The manifest meta-data key that names the channel. */
    public static final String CHANNEL_KEY = "zy_channel";
    /**
     * CHANNEL and channelId start null. CHANNEL_KEY only names the meta-data entry and this class
     * never reads it, so both stay null until assigned elsewhere.
     */
    public static String CHANNEL;
    public static String channelId;
    public static String appName;
    public static String cacheKeyTag;
    public static String feedbackExtra;
    public static String inputDeviceName;
    /**
     * pendingToken starts as an empty string while the other strings in this group start null, so
     * an emptiness check alone does not cover the others.
     */
    public static String pendingToken = "";
    public static String shopDetailId;
    /**
     * The only collection created here; it is one shared mutable ArrayList, so additions by any
     * caller are seen by all.
     */
    public static List<String> collimators = new ArrayList<>();
    public static int refreshCount;
    public static int selectedLevel;
    public static int gameMode;
    public static int gameType;
    public static int startMode;
    public static int teamMode;
    public static int wxAuthType;
    public static boolean checkPaused;
    public static boolean disableInput;
    public static boolean forceSensUpdate;
    public static boolean fpsScanRunning;
    public static boolean hideLogin;
    public static boolean isCompactLayout;
    public static boolean isCursorMode;
    public static boolean isFlagEnabled;
    public static boolean isKeyAdapterMode;
    public static boolean isSmallScreen;
    public static boolean mappingSynced;
    public static boolean overlayMode;
    public static boolean startModeChosen;
    public static boolean supportZfps;
    public static boolean syncSuccess;
    public static boolean trackInputDeviceName;
    public static boolean uploadSuccess;
    public static boolean useKeyAdapterView;
    public static boolean useOverlayType;
    public static boolean useOverlayWindow;
    public static boolean videoFullscreen;
    public static boolean weaponsMapReady;
}
