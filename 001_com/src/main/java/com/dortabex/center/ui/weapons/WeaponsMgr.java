package com.dortabex.center.ui.weapons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.WeaponsDepot;
import com.dortabex.center.bean.ZFpsConfig;
import com.dortabex.center.bean.ZFpsTip;
import com.dortabex.center.ui.weapon.DiffPoint;
import com.dortabex.center.ui.weapon.FpsLogger;
import com.dortabex.center.ui.weapon.FpsScanArea;
import com.dortabex.center.ui.weapon.ImagePattern;
import com.dortabex.center.ui.weapon.ImageUtils;
import com.dortabex.center.ui.weapon.MatchBase;
import com.dortabex.center.ui.weapon.PatternMatcher;
import com.dortabex.center.ui.weapon.TemplateMatcher;
import com.dortabex.center.ui.weapon.WeaponSensCalculator;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.ui.inject.ScreenshotManager;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.LogUtils2;

import java.io.File;
import java.util.Map;

public class WeaponsMgr {
    private static String storagePath;
    private WeaponsDepot depot;
    private File weaponsDir;
    private File sightDir;
    private File templateDir;
    private File configFile;
    private ZFpsConfig zfpsConfig;
    private String sightSizeName;
    private int weaponSlot;
    private float weaponWScale;
    private float weaponHScale;
    private int screenHeight;
    private int bagSightWidth;
    private int timesMirrorWidth;
    private ImagePattern[] sightTemplates = new ImagePattern[8];
    private ImagePattern[] mirrorTemplates = new ImagePattern[9];
    private PatternMatcher bagSightMatcher;
    private PatternMatcher squatMatcher;
    private PatternMatcher ambushMatcher;
    private FpsScanArea[] bagTemplates = new FpsScanArea[8];
    private int firstSightLevel;
    private int secondSightLevel;
    private int firstSightConvert;
    private int secondSightConvert;
    private WeaponsDepot.WeaponInfo diffWeaponFirst = null;
    private WeaponsDepot.WeaponInfo diffWeaponSecond = null;
    private float firstMatchScore = 0;
    private float secondMatchScore = 0;
    private Handler handler;
    public WeaponSensCalculator tipReporter;
    private boolean sightFlag = false;
    private int bagLayout = 0;
    private static final ThreadLocal<double[]> xyzBuffer = new ThreadLocal<>();

    static {
        // All data files, including the dir, template folder and config.json, resolve under this
        // path, and the path changes at SDK level 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            storagePath = "dortabex/weaponsX2/com.tencent.tmgp.pubgmh";
        } else {
            storagePath = "Android/data/com.dortabex.center/files/weapons/com.tencent.tmgp.pubgmhd";
        }
    }

    private WeaponsMgr() {
        weaponsDir = new File(Environment.getExternalStorageDirectory(), storagePath + "/dir");
        templateDir = new File(Environment.getExternalStorageDirectory(), storagePath + "/1080x2312");
        configFile = new File(Environment.getExternalStorageDirectory(), storagePath + "/config.json");
        // All scanning runs on this thread. Message 40 runs scanFrame only while
        // AppState.isVisible is true.
        HandlerThread handlerThread = new HandlerThread("z_fps");
        handlerThread.setPriority(2);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 40 && AppState.isVisible) {
                    scanFrame();
                }
            }
        };
        if (!weaponsDir.exists() && !weaponsDir.mkdirs()) {
            LogUtils2.logError("mkDir err, weapons " + weaponsDir);
        }
    }

    /**
     * The instance is created on the first getInstance call, and class loading makes that creation
     * thread-safe.
     */
    private static class SingletonHolder {
        private static WeaponsMgr instance = new WeaponsMgr();
    }

    public static WeaponsMgr getInstance() {
        return WeaponsMgr.SingletonHolder.instance;
    }

    public ZFpsConfig getZFpsConfig() {
        return zfpsConfig;
    }

    /**
     * Any exception is logged and ends the method, leaving this.depot partly built and tipReporter
     * unchanged. With a null argument, the depot is left empty, and scanFrame returns early
     * because it has no weapons.
     */
    public void initDepot(WeaponsDepot depot) {
        try {
            this.depot = new WeaponsDepot();
            if (depot != null) {
                this.depot.bagsConvert = new WeaponsDepot.BagInfo[2];
                WeaponsDepot.BagInfo bagFirst = new WeaponsDepot.BagInfo();
                WeaponsDepot.BagInfo bagSecond = new WeaponsDepot.BagInfo();
                this.depot.bagsConvert[0] = bagFirst;
                this.depot.bagsConvert[1] = bagSecond;
                // sizeCale is AppState.screenShortSide over AppState.screenLongSide. These are the
                // same two values that makeRect passes as the height and width bounds. At 0.5625
                // (9/16) or more, bagLayout is 1. For example, 1600/2560 = 0.625 gives layout 1,
                // and 1080/2400 = 0.45 gives layout 0.
                float sizeCale = ((float) AppState.screenShortSide / (float) AppState.screenLongSide);
                float scaleRatio = (float) AppState.screenShortSide / 1080f;
                bagLayout = sizeCale >= 0.5625 ? 1 : 0;
                pickSightSizeDir();
                loadConfig();
                loadSightTemplates();
                if (depot.bags != null) {
                    bagFirst.first = clampRectToScreen(depot.bags.first);
                    bagFirst.second = clampRectToScreen(depot.bags.second);
                    bagFirst.squat = clampRectToScreen(depot.bags.squat);
                    bagFirst.ambush = clampRectToScreen(depot.bags.ambush);
                    bagFirst.sightStatus = clampRectToScreen(depot.bags.sightStatus);
                    bagFirst.timesMirror = clampRectToScreen(depot.bags.timesMirror);
                    // Strictly greater than 9/16 takes the scaled-constant branch. Exactly 9/16
                    // (1080/1920 divides to exactly 0.5625 in float) falls to the else branch,
                    // where offsetX becomes 0.
                    if (sizeCale > 0.5625) {
                        // The scale steps with AppState.screenShortSide: up to 960 gives 2/3,
                        // 1440–1749 gives 4/3, 1750 and up gives 1600/1080, and anything else
                        // stays 1. At 2560x1600 (factor 1.4815) the first rect is left 1626, top
                        // 173, right 1846, bottom 244, before any offset from needsSightOffset.
                        float sightScale = 1.0f;
                        if (AppState.screenShortSide <= 960) {
                            sightScale = 0.6666667f;
                        } else if (AppState.screenShortSide >= 1440 && AppState.screenShortSide < 1750) {
                            sightScale = 1.3333334f;
                        } else if (AppState.screenShortSide >= 1750) {
                            sightScale = 1.4814814f;
                        }
                        int left = (int) (AppState.screenLongSide - sightScale * (630f));
                        if (needsSightOffset()) {
                            left -= 50;
                        }
                        int top = (int) (sightScale * (117f));
                        int right = (int) (left + sightScale * (149));
                        int bottom = (int) (top + sightScale * (48));
                        bagFirst.sightFirst = makeRect(left, top, right, bottom);
                        top = (int) (sightScale * (600f));
                        bottom = (int) (top + sightScale * (48));
                        bagFirst.sightSecond = makeRect(left, top, right, bottom);
                    } else {
                        // Phone branch with an example at 2400 wide and 1080 high: scaleRatio is
                        // 1.0 and offsetX is 80. That makes left 2400 - 715 = 1685 and right 1685
                        // + 185 = 1870. sightFirst is then (1685, 120, 1870, 168), and sightSecond
                        // starts at y 540.
                        int offsetX = sizeCale == 0.5625 ? 0 : 80;
                        int left = (int) (AppState.screenLongSide - scaleRatio * (offsetX + 635));
                        String logName = AppState.screenLongSide + "x" + AppState.screenShortSide;
                        int top = 0;
                        // Despite its name, bottom holds the top edge of sightSecond. Each rect is
                        // then made 48 * scaleRatio tall.
                        int bottom;
                        if (DeviceUtils.isSpecialScreen() && (logName.equals("2400x1176") || logName.equals("1600x784") || logName.equals("2772x1344"))) {
                            top = (int) (scaleRatio * (139f));
                            bottom = (int) (scaleRatio * (535f));
                        } else {
                            top = (int) (scaleRatio * (120f));
                            bottom = (int) (scaleRatio * (540f));
                        }

                        int right = (int) (left + scaleRatio * (105 + offsetX));
                        int fixedBottom = (int) (top + scaleRatio * (48));
                        bagFirst.sightFirst = makeRect(left, top, right, fixedBottom);
                        int fixedBottom2 = (int) (bottom + scaleRatio * (48));
                        bagFirst.sightSecond = makeRect(left, bottom, right, fixedBottom2);
                    }
                    // Captures are normalized to a height of 32, and the same factor is applied to
                    // the width and the timesMirror width. Example: a 185x48 sightFirst gives
                    // factor 0.667, so bagSightWidth is 123.
                    float sightScale = 32f / bagFirst.sightFirst.height();
                    bagSightWidth = (int) (sightScale * bagFirst.sightFirst.width());
                    timesMirrorWidth = (int) (sightScale * bagFirst.timesMirror.width());
                    LogUtils2.logInfo("bag sight scale bagSightWidth=" + bagSightWidth + " bagSightHeight=32, whPercent=" + sizeCale);
                    LogUtils2.logInfo("bag sight timesMirrorSightSize=" + timesMirrorWidth + ",sightScale=" + sightScale);
                    bagSightMatcher = new PatternMatcher(4, bagFirst.first,//背包视镜
                            new DiffPoint(89, 26, false),
                            new DiffPoint(51, 27, false),
                            new DiffPoint(71, 28, true),
                            new DiffPoint(53, 33, true),
                            new DiffPoint(92, 35, true),
                            new DiffPoint(40, 45, true),
                            new DiffPoint(33, 47, false),
                            new DiffPoint(71, 47, false),
                            new DiffPoint(103, 48, true),
                            new DiffPoint(109, 48, false),
                            new DiffPoint(56, 52, false),
                            new DiffPoint(82, 54, false),
                            new DiffPoint(35, 63, true),
                            new DiffPoint(106, 63, true),
                            new DiffPoint(53, 64, false),
                            new DiffPoint(70, 64, true),
                            new DiffPoint(88, 64, false),
                            new DiffPoint(83, 75, false),
                            new DiffPoint(59, 76, false),
                            new DiffPoint(33, 78, false),
                            new DiffPoint(71, 79, false),
                            new DiffPoint(102, 80, true),
                            new DiffPoint(108, 80, false),
                            new DiffPoint(40, 82, true),
                            new DiffPoint(89, 94, true),
                            new DiffPoint(54, 95, true),
                            new DiffPoint(51, 99, false),
                            new DiffPoint(71, 99, true),
                            new DiffPoint(91, 99, false)
                    );
                    // On the one device isSpecialDevice matches, this matcher uses a threshold of
                    // 8.
                    if (isSpecialDevice()) {
                        bagSightMatcher.tolerance = 8;
                    }
                    ambushMatcher = new PatternMatcher(3, bagFirst.first,
                            new DiffPoint(64, 46, false),
                            new DiffPoint(64, 51, true),
                            new DiffPoint(56, 53, false),
                            new DiffPoint(42, 55, false),
                            new DiffPoint(60, 55, true),
                            new DiffPoint(67, 55, true),
                            new DiffPoint(72, 55, false),
                            new DiffPoint(105, 57, false),
                            new DiffPoint(21, 59, false),
                            new DiffPoint(36, 59, true),
                            new DiffPoint(52, 59, true),
                            new DiffPoint(75, 59, true),
                            new DiffPoint(101, 59, true),
                            new DiffPoint(87, 61, false),
                            new DiffPoint(62, 62, true),
                            new DiffPoint(42, 64, false),
                            new DiffPoint(89, 65, true),
                            new DiffPoint(118, 65, false),
                            new DiffPoint(97, 66, false),
                            new DiffPoint(112, 66, true),
                            new DiffPoint(74, 67, true),
                            new DiffPoint(46, 68, true),
                            new DiffPoint(43, 71, false),
                            new DiffPoint(53, 71, false),
                            new DiffPoint(111, 72, false),
                            new DiffPoint(81, 73, true),
                            new DiffPoint(98, 73, true),
                            new DiffPoint(62, 74, true),
                            new DiffPoint(62, 78, false),
                            new DiffPoint(81, 78, false),
                            new DiffPoint(96, 78, false)
                    );
                    squatMatcher = new PatternMatcher(3, bagFirst.first,//蹲
                            new DiffPoint(75, 28, false),
                            new DiffPoint(76, 33, true),
                            new DiffPoint(66, 36, false),
                            new DiffPoint(71, 36, true),
                            new DiffPoint(79, 38, true),
                            new DiffPoint(84, 39, false),
                            new DiffPoint(62, 40, true),
                            new DiffPoint(56, 42, false),
                            new DiffPoint(55, 47, true),
                            new DiffPoint(73, 48, true),
                            new DiffPoint(90, 48, true),
                            new DiffPoint(97, 49, false),
                            new DiffPoint(51, 50, false),
                            new DiffPoint(85, 55, true),
                            new DiffPoint(65, 56, true),
                            new DiffPoint(60, 59, false),
                            new DiffPoint(77, 60, true),
                            new DiffPoint(96, 60, true),
                            new DiffPoint(71, 63, false),
                            new DiffPoint(100, 63, false),
                            new DiffPoint(69, 69, true),
                            new DiffPoint(92, 72, true),
                            new DiffPoint(85, 74, true),
                            new DiffPoint(73, 76, true),
                            new DiffPoint(79, 76, false),
                            new DiffPoint(95, 77, false),
                            new DiffPoint(64, 78, false),
                            new DiffPoint(99, 81, true),
                            new DiffPoint(105, 84, false),
                            new DiffPoint(96, 89, false),
                            new DiffPoint(100, 89, true),
                            new DiffPoint(84, 90, true),
                            new DiffPoint(62, 91, true),
                            new DiffPoint(73, 91, true),
                            new DiffPoint(81, 94, false),
                            new DiffPoint(67, 95, false)
                    );
                }
                if (depot.sights != null) {
                    // Sights are stored by id in 6 slots. An id outside 0–5 is dropped, a repeated
                    // id keeps the later entry, and ids that are never given leave null slots.
                    this.depot.sights = new WeaponsDepot.AccessoryInfo[6];
                    for (WeaponsDepot.AccessoryInfo accessoryInfo : depot.sights) {
                        if (accessoryInfo.id >= 0 && accessoryInfo.id < this.depot.sights.length) {
                            this.depot.sights[accessoryInfo.id] = new WeaponsDepot.AccessoryInfo(accessoryInfo);
                        }
                    }
                }
                if (depot.body != null) {
                    this.depot.body = new WeaponsDepot.AccessoryInfo[depot.body.length];
                    for (int i = 0; i < depot.body.length; ++i) {
                        this.depot.body[i] = new WeaponsDepot.AccessoryInfo(depot.body[i]);
                    }
                }
                // This stays null when no weapon list is given, which is what scanFrame checks.
                this.depot.weapons = null;
                // This is the height the rects above were built for. adjustForHeight compares each
                // capture against it.
                screenHeight = AppState.screenShortSide;
                // The output array is sized to the input length. Weapons whose template fails to
                // load leave null slots at the end, and matchWeapon skips those.
                if (depot.weapons != null) {
                    this.depot.weapons = new WeaponsDepot.WeaponInfo[depot.weapons.length];
                    int position = 0;
                    WeaponsDepot.WeaponInfo weaponInfo = null;
                    for (WeaponsDepot.WeaponInfo w : depot.weapons) {
                        WeaponsDepot.WeaponInfo weaponInfo2 = loadWeaponTemplate(w);
                        if (weaponInfo2 != null) {
                            // The weapon with id 13 is held back and stored after all the others.
                            // matchWeapon keeps the first of equal scores, so this entry loses
                            // ties. If several entries have id 13, only the last one is kept.
                            if (weaponInfo2.id == 13) {
                                weaponInfo = weaponInfo2;
                            } else {
                                this.depot.weapons[position] = weaponInfo2;
                                // bufIndex is the final array position, and it is published
                                // through ZFpsTip.bufIndex when a weapon is matched.
                                weaponInfo2.bufIndex = position;
                                ++position;
                            }
                        }
                    }
                    if (weaponInfo != null) {
                        this.depot.weapons[position] = weaponInfo;
                        weaponInfo.bufIndex = position;
                    }
                }
            }
            tipReporter = new WeaponSensCalculator(this.depot);
        } catch (Exception e) {
            Log.e("WeaponsMgr ", "", e);
        }
    }

    public void scanFrame() {
        Bitmap screenshot = null;
        try {
            if (depot == null || depot.weapons == null) {
                LogUtils2.logInfo("WeaponsMgr weaponsDepot null");
                return;
            }
            long startTime = SystemClock.uptimeMillis();
            screenshot = ScreenshotManager.getInstance().captureBitmap();
            // This must run before any crop. It moves the stored rects, in place, into a shorter
            // capture. It also lowers screenHeight, so the shift happens once per height change
            // and not on every frame.
            adjustForHeight(screenshot);
            ImageUtils.saveBitmap(screenshot, 100, weaponsDir + "/fullScreen.png");

            Rect region1 = new Rect(depot.bagsConvert[0].sightFirst);
            Rect region2 = new Rect(depot.bagsConvert[0].sightSecond);
            int[] buf1 = saveScaledRegion(screenshot, region1, weaponsDir + "/bagSight1.png");
            int[] buf2 = saveScaledRegion(screenshot, region2, weaponsDir + "/bagSight2.png");
            MatchBase result1 = findBagSight(bagTemplates, buf1, bagSightWidth, 32, "bagSight1_1.png", true);
            MatchBase result2 = findBagSight(bagTemplates, buf2, bagSightWidth, 32, "bagSight2_1.png", false);
            // If either bag slot shows a sight, the frame is handled as a bag screen. Weapon,
            // stance and mirror detection are skipped. The tip passed on has only its default
            // fields, while the detected levels are kept for later frames.
            if (result1 != null || result2 != null) {
                if (result1 == null) {
                    firstSightLevel = 0;
                } else {
                    // A level of 6 or more seeds the convert value only when none is set yet or
                    // when the level has changed. Otherwise the value chosen through
                    // cycleSightConvert survives repeated frames. A level below 6 leaves the
                    // convert value untouched.
                    if (result1.tolerance >= 6) {
                        if (firstSightConvert == 0 || result1.tolerance != firstSightLevel) {
                            firstSightConvert = result1.tolerance;
                        }
                    }
                    firstSightLevel = result1.tolerance;
                }
                if (result2 == null) {
                    secondSightLevel = 0;
                } else {
                    if (result2.tolerance >= 6) {
                        if (secondSightConvert == 0 || result2.tolerance != secondSightLevel) {
                            secondSightConvert = result2.tolerance;
                        }
                    }
                    secondSightLevel = result2.tolerance;
                }
                ZFpsTip tip = new ZFpsTip();
                tipReporter.applySensitivity(tip, sightFlag);
            } else {
                FpsLogger.append("WeaponsMgr ");
                ZFpsTip tip = new ZFpsTip();
                int[] buf3 = new int[2];
                // The slot that matched last time is tried first. weaponSlot switches only when
                // the other slot matches instead. buf3 receives the scaled width and height from
                // extractBinaryRegion.
                if (weaponSlot == 0) {
                                Rect firstRect = new Rect(depot.bagsConvert[0].first);
                                int[] firstPixels = extractBinaryRegion(screenshot, firstRect, buf3, LogUtils2.discernLogPath + "/first.png");
                        WeaponsDepot.WeaponInfo weaponInfo = matchWeapon(firstPixels, buf3[0], buf3[1], true);
                    if (weaponInfo != null) {
                        FpsLogger.append("first ");
                        tip.id = weaponInfo.id;
                        tip.name = weaponInfo.name;
                        // bufIndex is assigned through the class, not the tip. When no weapon
                        // matches, it keeps the value from the last match.
                        ZFpsTip.bufIndex = weaponInfo.bufIndex;
                        tip.isFirstWeapon = true;
                    } else {
                                        Rect secondRect = new Rect(depot.bagsConvert[0].second);
                                        int[] secondPixels = extractBinaryRegion(screenshot, secondRect, buf3, LogUtils2.discernLogPath + "/second.png");
                                WeaponsDepot.WeaponInfo weaponInfo2 = matchWeapon(secondPixels, buf3[0], buf3[1], false);
                        if (weaponInfo2 != null) {
                            FpsLogger.append("second");
                            weaponSlot = 1;
                            tip.id = weaponInfo2.id;
                            tip.name = weaponInfo2.name;
                            ZFpsTip.bufIndex = weaponInfo2.bufIndex;
                            tip.isFirstWeapon = false;
                        }
                    }
                } else {
                            Rect secondRect = new Rect(depot.bagsConvert[0].second);
                            int[] secondPixels = extractBinaryRegion(screenshot, secondRect, buf3, LogUtils2.discernLogPath + "/second.png");
                    WeaponsDepot.WeaponInfo weaponInfo = matchWeapon(secondPixels, buf3[0], buf3[1], false);
                    if (weaponInfo != null) {
                        FpsLogger.append("second");
                        tip.id = weaponInfo.id;
                        tip.name = weaponInfo.name;
                        ZFpsTip.bufIndex = weaponInfo.bufIndex;
                        tip.isFirstWeapon = false;
                    } else {
                                    Rect firstRect = new Rect(depot.bagsConvert[0].first);
                                    int[] firstPixels = extractBinaryRegion(screenshot, firstRect, buf3, LogUtils2.discernLogPath + "/first.png");
                        WeaponsDepot.WeaponInfo weaponInfo2 = matchWeapon(firstPixels, buf3[0], buf3[1], true);
                        if (weaponInfo2 != null) {
                            FpsLogger.append("first");
                            weaponSlot = 0;
                            tip.id = weaponInfo2.id;
                            tip.name = weaponInfo2.name;
                            ZFpsTip.bufIndex = weaponInfo2.bufIndex;
                            tip.isFirstWeapon = true;
                        }
                    }
                }

                        Rect sightRect = new Rect(depot.bagsConvert[0].sightStatus);
                        int[] sightPixels = saveRegionPixels(screenshot, sightRect, weaponsDir + "/sight.png");
                if (matchTemplate(sightPixels, sightRect.width(), sightRect.height(), 33, 60, 0.366f, 0.7f, 0.7f, 1f,
                        bagSightMatcher, "sight") == 1) {
                    // Bit 30 marks the sight status. The sight level is ORed into the low bits
                    // further down, and levels stay far below bit 30, so the two never overlap.
                    tip.sight |= 1 << 30;
                }

                        Rect squatRect = new Rect(depot.bagsConvert[0].squat);
                        int[] squatPixels = saveRegionPixels(screenshot, squatRect, weaponsDir + "/squat.png");
                // Ambush is tested only when squat fails. body is 1 for squat, 2 for ambush and 0
                // for neither.
                if (matchTemplate(squatPixels, squatRect.width(), squatRect.height(), 45, 60, 0.129f, 0.67f, 0.7f, 1f,
                        squatMatcher, "squat") == 1) {
                    tip.body = 1;
                } else {
                            Rect ambushRect = new Rect(depot.bagsConvert[0].ambush);
                            int[] ambushPixels = saveRegionPixels(screenshot, ambushRect, weaponsDir + "/ambush.png");
                    if (matchTemplate(ambushPixels, ambushRect.width(), ambushRect.height(), 19, 60, 0.129f, 0.67f, 0.7f, 1f,
                            ambushMatcher, "ambush") == 1) {
                        tip.body = 2;
                    } else {
                        tip.body = 0;
                    }
                }
                // The mirror crop is read only when a weapon was named. Its level updates the slot
                // that weapon was found in.
                if (!TextUtils.isEmpty(tip.name)) {
                    Rect mirrorRect = new Rect(depot.bagsConvert[0].timesMirror);
                    int[] mirrorPixels = saveScaledMirror(screenshot, mirrorRect, weaponsDir + "/timesMirror.png");
                    MatchBase mirrorResult = findMirrorMatch(mirrorPixels, timesMirrorWidth);
                    LogUtils2.logDebug("diff timesMirrorSightSize:" + timesMirrorWidth);
                    if (mirrorResult != null) {
                        if (tip.isFirstWeapon) {
                            if (mirrorResult.tolerance >= 6) {
                                if (firstSightConvert == 0 || mirrorResult.tolerance != firstSightLevel) {
                                    firstSightConvert = mirrorResult.tolerance;
                                }
                            }
                            firstSightLevel = mirrorResult.tolerance;
                        } else {
                            if (mirrorResult.tolerance >= 6) {
                                if (secondSightConvert == 0 || mirrorResult.tolerance != secondSightLevel) {
                                    secondSightConvert = mirrorResult.tolerance;
                                }
                            }
                            secondSightLevel = mirrorResult.tolerance;
                        }
                    }
                }
                // The level is chosen by weaponSlot, while the convert value is chosen by
                // tip.isFirstWeapon.
                tip.sight |= weaponSlot == 0 ? firstSightLevel : secondSightLevel;
                tip.sightConvert = tip.isFirstWeapon ? firstSightConvert : secondSightConvert;
                FpsLogger.append(tip.toString());
                FpsLogger.append(" time: " + (SystemClock.uptimeMillis() - startTime));
                FpsLogger.flush();
                tipReporter.applySensitivity(tip, sightFlag);
            }
            screenshot.recycle();
        } catch (Exception e) {
            LogUtils2.logError(e.toString());
            if (screenshot != null) {
                screenshot.recycle();
            }
        }
        // This sits outside the try block, so a failed frame still schedules the next scan. The
        // loop ends only when scheduleScan sees AppState.isVisible as false.
        scheduleScan(10);
    }

    public void pickSightSizeDir() {
        sightDir = null;
        sightSizeName = null;
        File dir = new File(Environment.getExternalStorageDirectory(), storagePath);
        if (dir.exists()) {
            String sizeDir = null;
            String[] fileList = dir.list();
            if (fileList == null) {
                return;
            }
            // Starting the best match at 0x0 means the first parsable folder almost always becomes
            // the candidate. Comparisons are strict, so the earlier entry in dir.list() wins a
            // tie.
            int betterWidth = 0;
            int betterHeight = 0;
            int targetWidth;
            int targetHeight;
            // The target is scaled before comparing. Up to 960 it is multiplied by 1.5, and from
            // 1440 up by 0.75 with no upper step. loadConfig scales by 0.75 only below 1750, so a
            // height of 1600 is treated as 1200 here but stays 1600 there.
            if (AppState.screenShortSide <= 960) {
                targetWidth = (int) (1.5f * AppState.screenShortSide);
                targetHeight = (int) (1.5f * AppState.screenLongSide);
            } else {
                if (AppState.screenShortSide >= 1440) {
                    targetWidth = (int) (0.75f * AppState.screenShortSide);
                    targetHeight = (int) (0.75f * AppState.screenLongSide);
                } else {
                    targetWidth = AppState.screenShortSide;
                    targetHeight = AppState.screenLongSide;
                }
            }
            for (String item : fileList) {
                // Folder names are "AxB" in either order. The smaller number is compared with the
                // target built from screenShortSide. A name that does not parse is logged and skipped
                // on its own, without ending the loop.
                String[] split = item.split("x");
                try {
                    if (split.length == 2) {
                        int low = Integer.parseInt(split[0]);
                        int high = Integer.parseInt(split[1]);
                        int width;
                        int height;
                        if (low > high) {
                            width = high;
                            height = low;
                        } else {
                            width = low;
                            height = high;
                        }
                        // An exact 1080x1920 folder ends the search at once.
                        if (height == targetHeight && height == 1920 && width == targetWidth && width == 1080) {
                            sizeDir = item;
                            break;
                        }
                        // When the target is 1080, only folders 1080 wide are considered, picked
                        // by the nearest height. Other targets use the sum of both differences.
                        if (targetWidth == 1080) {
                            if (width == 1080 && Math.abs(targetHeight - height) < Math.abs(targetHeight - betterHeight)) {
                                betterWidth = width;
                                betterHeight = height;
                                sizeDir = item;
                            }
                        } else {
                            int newDiff = Math.abs(targetWidth - width) + Math.abs(targetHeight - height);
                            int oldDiff = Math.abs(targetWidth - betterWidth) + Math.abs(targetHeight - betterHeight);
                            if (newDiff < oldDiff) {
                                betterWidth = width;
                                betterHeight = height;
                                sizeDir = item;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils2.logError(e.toString());
                }
            }
            LogUtils2.logInfo("readSightsConfigurationSizeDir sizeDir=" + sizeDir);
            if (!TextUtils.isEmpty(sizeDir)) {
                sightSizeName = sizeDir;
                sightDir = new File(dir, sizeDir);
                LogUtils2.logInfo("sights path=" + sightDir.getAbsolutePath());
            }
        }
    }

    private void loadConfig() {
        try {
            // Both scales are reset first, so they stay 0 unless some scaleMap entry is chosen.
            // extractBinaryRegion multiplies crop sizes by them.
            weaponWScale = 0f;
            weaponHScale = 0f;
            String json = FileUtils.readString(configFile.getAbsolutePath());
            Gson gson = new Gson();
            zfpsConfig = gson.fromJson(json, ZFpsConfig.class);
            float targetScale = 1.0f;
            if (AppState.screenShortSide <= 960) {
                targetScale = 1.5f;
            } else {
                if (AppState.screenShortSide >= 1440 && AppState.screenShortSide < 1750) {
                    targetScale = 0.75f;
                }
            }
            int targetWidth = (int) (AppState.screenShortSide * targetScale);
            int targetHeight = (int) (AppState.screenLongSide * targetScale);
            if (zfpsConfig.scaleMap != null) {
                int betterWidth = 0;
                int betterHeight = 0;
                for (Map.Entry<String, Float> entry : zfpsConfig.scaleMap.entrySet()) {
                    // Unlike folder names, keys here are read width first, without reordering. A
                    // key that does not parse jumps to the outer catch, and the remaining entries
                    // are not examined.
                    String[] sizeArr = entry.getKey().split("x");
                    if (sizeArr.length == 2) {
                        Float scale = entry.getValue();
                        int width = Integer.parseInt(sizeArr[0]);
                        int height = Integer.parseInt(sizeArr[1]);
                        if (targetWidth == 1080) {
                            if (width == 1080) {
                                if (Math.abs(targetHeight - height) < Math.abs(targetHeight - betterHeight)) {
                                    betterWidth = width;
                                    betterHeight = height;
                                    // Example: targetScale 1.5 with an entry scale of 0.8 gives
                                    // zfpsConfig.scale 0.3125 and weapon scales of 1.2.
                                    zfpsConfig.scale = 0.25f / scale;
                                    weaponWScale = weaponHScale = targetScale * scale;
                                }
                            }
                        } else {
                            if (Math.abs(targetWidth - width) + Math.abs(targetHeight - height) < Math.abs(targetWidth - betterWidth) + Math.abs(targetHeight - betterHeight)) {
                                betterWidth = width;
                                betterHeight = height;
                                zfpsConfig.scale = 0.25f / scale;
                                weaponWScale = weaponHScale = targetScale * scale;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.logError(e.toString());
        }
        LogUtils2.logInfo("weaponHScale=" + weaponHScale + ", weaponWScale=" + weaponWScale);
    }

    public void loadSightTemplates() {
        if (sightDir != null && zfpsConfig != null) {
            if (zfpsConfig.sights == null || zfpsConfig.sights.length <= 0) {
                return;
            }
            int mirrorIndex = 0;
            int sightIndex = 0;
            // Sight and mirror slots fill independently in config order, up to 8 and 9 entries.
            // Extra entries are dropped. Order matters: the 8th sight loaded lands in slot 7,
            // which findBagSight matches against its second mask.
            for (ZFpsConfig.Sight sight : zfpsConfig.sights) {
                if (sight == null) continue;
                File sightFile = new File(sightDir, "sight" + (sight.id) + ".png");
                if (sightFile.exists()) {
                    if (sightFile.isFile() && sightIndex < sightTemplates.length) {
                        Bitmap deBitmap = BitmapFactory.decodeFile(sightFile.getAbsolutePath());
                        int width = deBitmap.getWidth();
                        int height = deBitmap.getHeight();
                        int[] pixels = new int[width * height];
                        deBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        Float cropScale = null;
                        // The per-size value is looked up under the chosen folder name, with 0.94
                        // used when it is absent. The sight and mirror images of one entry share
                        // this value.
                        if (sightSizeName != null && sight.errs != null) {
                            cropScale = sight.errs.get(sightSizeName);
                        }
                        if (cropScale == null) {
                            cropScale = 0.94f;
                        }
                        sightTemplates[sightIndex++] = new ImagePattern(pixels, width, height, cropScale, sight.sight, sight.name);
                        deBitmap.recycle();
                    }
                }
                File mirrorFile = new File(sightDir, "mirror" + sight.id + ".png");
                if (mirrorFile.exists()) {
                    if (mirrorFile.isFile() && mirrorIndex < mirrorTemplates.length) {
                        Bitmap mirrorBitmap = BitmapFactory.decodeFile(mirrorFile.getAbsolutePath());
                        int width = mirrorBitmap.getWidth();
                        int height = mirrorBitmap.getHeight();
                        int[] pixels = new int[width * height];
                        mirrorBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        Float scale = null;
                        if (sightSizeName != null && sight.errs != null) {
                            scale = sight.errs.get(sightSizeName);
                        }
                        if (scale == null) {
                            scale = 0.94f;
                        }
                        mirrorTemplates[mirrorIndex++] = new ImagePattern(pixels, width, height, scale, sight.sight, sight.name);
                        mirrorBitmap.recycle();
                    }
                }
            }
        }
    }

    private WeaponsDepot.WeaponInfo loadWeaponTemplate(WeaponsDepot.WeaponInfo info) {
        if (zfpsConfig == null || templateDir == null) {
            return null;
        }
        if (info == null) {
            return null;
        }
        try {
            // Weapon images always come from the fixed 1080x2312 folder, whatever folder
            // pickSightSizeDir chose.
            File file = new File(templateDir, info.id + ".png");
            if (file.exists() && file.isFile()) {
                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                int[] pixels = new int[width * height];
                bmp.getPixels(pixels, 0, width, 0, 0, width, height);
                WeaponsDepot.WeaponInfo copy = new WeaponsDepot.WeaponInfo(info);
                LogUtils2.logInfo(copy.toString());
                float value = 0.95f;
                // An id at or beyond the end of weaponsMatch uses 0.95.
                if (zfpsConfig.weaponsMatch != null && info.id < zfpsConfig.weaponsMatch.length) {
                    value = zfpsConfig.weaponsMatch[info.id];
                }
                copy.diffWeaponX = new TemplateMatcher(pixels, width, height, value, info.name);
                bmp.recycle();
                return copy;
            }
        } catch (Exception e) {
            LogUtils2.logError("WeaponsMgr " + e.toString());
        }
        return null;
    }

    public void setEnabled(boolean enabled) {
        setEnabledFlagged(enabled, false);
    }

    /**
     * Pending scans are removed before the state changes, so toggling never leaves two scan loops
     * running.
     */
    public void setEnabledFlagged(boolean enabled, boolean flag) {
        sightFlag = flag;
        handler.removeMessages(40);
        if (enabled) {
            // The flag must be set before scheduleScan, because scheduleScan does nothing while it
            // is false.
            AppState.isVisible = true;
            // Mirror start and stop run on the same handler thread as scanFrame, so they are
            // ordered with the scans.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ScreenshotManager.getInstance().startMirror();
                }
            });
            scheduleScan(0);
        } else {
            AppState.isVisible = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ScreenshotManager.getInstance().stopMirror();
                }
            });
        }
    }

    public void scheduleScan(long delay) {
        if (AppState.isVisible) {
            // Removing before sending keeps at most one pending scan message.
            handler.removeMessages(40);
            handler.sendEmptyMessageDelayed(40, delay);
        }
    }

    /**
     * The rect must lie inside the bitmap, or createBitmap throws. This is why every stored rect
     * is clamped.
     */
    private int[] saveRegionPixels(Bitmap full, Rect rect, String filePath) {
        final int width = rect.width();
        final int height = rect.height();
        final int[] buffer = new int[width * height];
                Bitmap part = Bitmap.createBitmap(full, rect.left, rect.top, width, height);
        part.getPixels(buffer, 0, width, 0, 0, width, height);
        ImageUtils.saveBitmap(part, 100, filePath);
        part.recycle();
        return buffer;
    }

    private int[] saveScaledRegion(Bitmap full, Rect rect, String filePath) {
        Bitmap part = Bitmap.createBitmap(full, rect.left, rect.top, rect.width(), rect.height());
        // This scales to the same bagSightWidth x 32 size that the sight templates are matched at.
        Bitmap scaled = ImageUtils.scaleBitmap(part, bagSightWidth, 32);
        int width = scaled.getWidth();
        int height = scaled.getHeight();
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        ImageUtils.saveBitmap(scaled, 100, filePath);
        scaled.recycle();
        return pixels;
    }

    private int[] saveScaledMirror(Bitmap full, Rect rect, String filePath) {
        Bitmap part = Bitmap.createBitmap(full, rect.left, rect.top, rect.width(), rect.height());
        // The mirror crop is scaled to a square, because mirror templates are matched at width x
        // width.
        Bitmap scaled = ImageUtils.scaleBitmap(part, timesMirrorWidth, timesMirrorWidth);
        int width = scaled.getWidth();
        int height = scaled.getHeight();
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        ImageUtils.saveBitmap(scaled, 100, filePath);
        scaled.recycle();
        return pixels;
    }

    private int[] extractBinaryRegion(Bitmap full, Rect rect, final int[] outSize, String filePath) {
        int width = rect.width();
        int height = rect.height();
        Bitmap part = Bitmap.createBitmap(full, rect.left, rect.top, width, height);
        // With scales still 0, both sizes are 0.
        int scaledWidth = (int) (weaponWScale * width);
        int scaledHeight = (int) (weaponHScale * height);
        outSize[0] = scaledWidth;
        outSize[1] = scaledHeight;
        Bitmap scaled = ImageUtils.scaleBitmap(part, scaledWidth, scaledHeight);
        ImageUtils.saveBitmap(scaled, 100, filePath);
        int[] pixels = new int[scaledWidth * scaledHeight];
        scaled.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
        float weaponMatch = 0;
        // Each pixel is tested for near-white on its original colour before it is overwritten with
        // the black/white result.
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            float[] hsv = new float[3];
            Color.colorToHSV(pixel, hsv);
            // A pixel counts as near-white when its value is at least 0.9, saturation at most
            // 0.117 and hue at most 22°.
            if (!(hsv[2] < 0.9f) && !(hsv[1] > 0.1171875f) && !(hsv[0] > 22f)) {
                ++weaponMatch;
            }
            float luminance = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                luminance = Color.luminance(pixel);
            } else {
                luminance = (float) toLuminance(pixel);
            }
            if (luminance > 0.25f) {
                pixels[i] = 0xFFFFFFFF;
            } else {
                pixels[i] = 0xFF000000;
            }
        }
        weaponMatch /= pixels.length;
        ImageUtils.logPixels(pixels, scaledWidth, scaledHeight, 100, filePath.replace(".png", "_white.png"));
        scaled.recycle();
        // If the near-white share is under 1% or over 25%, the crop is taken as holding no weapon
        // icon and null is returned. outSize has already been filled. Example: a 100x40 crop needs
        // 40 to 1000 such pixels.
        if (weaponMatch < 0.01f || weaponMatch > 0.25) {
            return null;
        }
        return pixels;
    }

    /**
     * The pixels are changed in place: anything failing the tests becomes transparent. Hue bounds
     * are in degrees, and saturation and value bounds run from 0 to 1.
     */
    public int matchTemplate(int[] pixels, int width, int height, int hueLow, int hueHigh, float satMin, float satMax, float vMin, float vMax,
                             PatternMatcher acc, String tag) {
        int weight = 0;
        for (int i = 0; i < pixels.length; ++i) {
            int color = pixels[i];
            float[] hsv = new float[3];
            // This is a weighted brightness on a 0–255 scale. Only pixels in the range 141–250 go
            // on to the HSV test.
            int luminance = (int) ((float) (((color & 0xff0000) >> 16)) * 0.299 + (float) (((color & 0x00ff00) >> 8)) * 0.587 + (float) (color & 0x0000ff) * 0.114);
            if (luminance > 140 && luminance <= 250) {
                Color.colorToHSV(color, hsv);
                if (hsv[0] < hueLow || hsv[0] > hueHigh || hsv[1] < satMin || hsv[1] > satMax || hsv[2] < vMin || hsv[2] > vMax) {
                    pixels[i] = 0x00000000;
                } else {
                    ++weight;
                }
            } else {
                pixels[i] = 0x00000000;
            }
        }
        int result = acc.matchShot(pixels, width, height);
        if ("sight".equals(tag) && weight > 900 && isSpecialDevice() && result == 1) {
            result = 1;
        }
        return result;
    }

    /**
     * Two masks are built from the same crop. pixels keeps bright, non-magenta areas, and extended
     * also requires low saturation. pixels is overwritten in place.
     */
    private MatchBase findBagSight(FpsScanArea[] templates, int[] pixels, int width, int height, String debugFile, boolean first) {
        int[] extended = new int[pixels.length];
        int opaque = 0;
        for (int i = 0; i < pixels.length; ++i) {
            float[] hsv = new float[3];
            Color.colorToHSV(pixels[i], hsv);
            if (hsv[0] > 300.0f || hsv[2] < 0.5) {
                pixels[i] = 0xFF000000;
            } else {
                pixels[i] = 0xFFFFFFFF;
            }
            // second mask keeps only bright, low-saturation pixels
            if (hsv[0] > 300.0f || hsv[1] > 0.25 || hsv[2] < 0.25) {
                extended[i] = 0xFF000000;
            } else {
                extended[i] = 0xFFFFFFFF;
                ++opaque;
            }
        }
        float coverage = (float) opaque / extended.length;
        MatchBase best = null;
        // This gate runs before any template. If the low-saturation mask covers less than 10% or
        // more than 38% of the crop, no sight is reported. For example, at 123x32 that is 394 to
        // 1495 pixels.
        if (!(coverage >= 0.1f && coverage <= 0.38f)) {
            return null;
        }
        float topScore = 0.0f;
        // Slots 0–6 are matched against the first mask. A template must beat the best score so far
        // and reach its own threshold.
        for (int i = 0; i < 7; i++) {
            if (sightTemplates[i] != null) {
                float similarity = sightTemplates[i].similarity(pixels, width, height);
                LogUtils2.logInfo("diff sight=" + sightTemplates[i].name + " match " + similarity);
                if (similarity > topScore && similarity >= sightTemplates[i].threshold) {
                    topScore = similarity;
                    best = sightTemplates[i];
                }
            }
        }
        // Slot 7 alone is matched against the stricter mask, and it can replace a result from
        // slots 0–6.
        if (sightTemplates[7] != null) {
            float similarity = sightTemplates[7].similarity(extended, width, height);
            LogUtils2.logInfo("diff sight=" + sightTemplates[7].name + " match " + similarity);
            if (similarity > topScore && similarity >= sightTemplates[7].threshold) {
                best = sightTemplates[7];
            }
        }
        return best;
    }

    private MatchBase findMirrorMatch(int[] pixels, int width) {
        long startTime = System.currentTimeMillis();
        // First pass, statistics only. mirrorCount is the share of bright near-grey pixels, hc is
        // the share with all channels above 140, and the average luminance is also collected.
        float mirrorCount = 0;
        double brightness = 0;
        float hc = 0;
        for (int i = 0; i < pixels.length; i++) {
            double luminance = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                luminance = Color.luminance(pixels[i]);
            } else {
                luminance = (float) toLuminance(pixels[i]);
            }
            if (luminance > 0.25f) {
                int pixel = pixels[i];
                // All three channels are tested against the same bound, so the order in which they
                // are read does not affect the result.
                int b = Color.red(pixel);
                int g = Color.green(pixel);
                int r = Color.blue(pixel);
                if (b > 140 && g > 140 && r > 140) {
                    float[] hsv = new float[3];
                    Color.colorToHSV(pixels[i], hsv);
                    if (hsv[2] >= 0.75f && !(hsv[1] > 0.1f)
                            && !(hsv[0] > 240.0f)
                    ) {
                        ++mirrorCount;
                    }
                    ++hc;
                }
            }
            brightness += luminance;
        }
        mirrorCount = mirrorCount / pixels.length;
        hc /= pixels.length;
        double averageBrightness = brightness / pixels.length;
        float Uf = 0.74f;
        // Darker crops lower the value a pixel needs to count as white, from 0.74 down to 0.5
        // below an average of 0.15.
        if (averageBrightness < 0.49) {
            if (averageBrightness > 0.4) {
                Uf = 0.72f;
            } else if (averageBrightness > 0.3) {
                Uf = 0.68f;
            } else if (averageBrightness > 0.15) {
                Uf = 0.63f;
            } else {
                Uf = 0.5f;
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            float luminance = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                luminance = Color.luminance(pixels[i]);
            } else {
                luminance = (float) toLuminance(pixels[i]);
            }
            if (luminance > 0.25f) {
                int pixel = pixels[i];
                int b = Color.red(pixel);
                int g = Color.green(pixel);
                int r = Color.blue(pixel);
                if (b > 140 && g > 140 && r > 140) {
                    // With enough near-grey evidence, a bright pixel must also pass the value and
                    // saturation test. Otherwise every pixel with all channels above 140 becomes
                    // white.
                    if ((mirrorCount > 0.0193 && averageBrightness > 0.2) || hc > 0.12) {
                        float[] hsv = new float[3];
                        Color.colorToHSV(pixels[i], hsv);
                        if (hsv[2] >= Uf && hsv[1] <= 0.15f) {
                            pixels[i] = 0xFFFFFFFF;
                        } else {
                            pixels[i] = 0xFF000000;
                        }
                    } else {
                        pixels[i] = 0xFFFFFFFF;
                    }
                } else {
                    pixels[i] = 0xFF000000;
                }
            } else {
                pixels[i] = 0xFF000000;
            }
        }
        long endTime = System.currentTimeMillis();
        MatchBase result = null;
        float probability = 0;

        for (int i = 0; i < mirrorTemplates.length; i++) {
            if (mirrorTemplates[i] == null) continue;
            float match = mirrorTemplates[i].similarity(pixels, width, width);
            if (match > probability && match >= mirrorTemplates[i].threshold) {
                probability = match;
                result = mirrorTemplates[i];
            }
        }
        return result;
    }

    public WeaponsDepot.WeaponInfo matchWeapon(int[] pixels, int width, int height, boolean first) {
        if (pixels == null) {
            return null;
        }
        WeaponsDepot.WeaponInfo bestWeapon = null;
        float bestMatch = 0.0f;
        // The last weapon matched for this slot is tried first. It is kept, without scanning the
        // others, while it reaches its threshold and scores no more than 0.01 below its earlier
        // winning score. Example: 0.90 earlier, 0.895 now means it is kept.
        if (first && diffWeaponFirst != null) {
            float match = diffWeaponFirst.diffWeaponX.matchTemplate(pixels, width, height, first);
            LogUtils2.logInfo("\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026first\u2026\u2026 diff weapon=" + diffWeaponFirst.name + " id= " + diffWeaponFirst.id + " match: " + match);
            if (match >= diffWeaponFirst.diffWeaponX.threshold && match >= firstMatchScore - 0.01) {
                return diffWeaponFirst;
            } else {
                // The cached weapon is not cleared here, but it loses its selected flag until a
                // full scan picks it again.
                diffWeaponFirst.diffWeaponX.trackingFirst = false;
            }
        } else if (!first && diffWeaponSecond != null) {
            float match = diffWeaponSecond.diffWeaponX.matchTemplate(pixels, width, height, first);
            LogUtils2.logInfo("\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026second\u2026\u2026 diff weapon=" + diffWeaponSecond.name + " id= " + diffWeaponSecond.id + " match: " + match);
            if (match >= diffWeaponSecond.diffWeaponX.threshold && match >= secondMatchScore - 0.01) {
                return diffWeaponSecond;
            } else {
                diffWeaponSecond.diffWeaponX.trackingSecond = false;
            }
        }
        for (WeaponsDepot.WeaponInfo weaponInfo : depot.weapons) {
            if (weaponInfo == null || weaponInfo.diffWeaponX == null) continue;
            float match = weaponInfo.diffWeaponX.matchTemplate(pixels, width, height, first);
            LogUtils2.logInfo("------------ diff weapon=" + weaponInfo.name + " id= " + weaponInfo.id + " match " + match);
            // Strict comparison means the earlier array entry wins equal scores.
            if (match > bestMatch && match >= weaponInfo.diffWeaponX.threshold) {
                bestMatch = match;
                bestWeapon = weaponInfo;
            }
        }
        if (bestWeapon != null) {
            if (first) {
                bestWeapon.diffWeaponX.trackingFirst = true;
                // The score stored here is only updated by a full scan. Frames that reuse the
                // cached weapon do not change it.
                firstMatchScore = bestMatch;
                diffWeaponFirst = bestWeapon;
            } else {
                bestWeapon.diffWeaponX.trackingSecond = true;
                secondMatchScore = bestMatch;
                diffWeaponSecond = bestWeapon;
            }
        }
        return bestWeapon;
    }

    private Rect clampRectToScreen(Rect rect) {
        return makeClampedRect(rect.left, rect.top, rect.right, rect.bottom, AppState.screenLongSide, AppState.screenShortSide);
    }

    private Rect clampRectTo(Rect rect, int maxWidth, int maxHeight) {
        return makeClampedRect(rect.left, rect.top, rect.right, rect.bottom, maxWidth, maxHeight);
    }

    private Rect makeRect(int left, int top, int right, int bottom) {
        return makeClampedRect(left, top, right, bottom, AppState.screenLongSide, AppState.screenShortSide);
    }

    /**
     * Size is kept and only the origin moves into the bounds. Example: left 2450, width 185 and
     * maxWidth 2400 give left 2215.
     */
    private Rect makeClampedRect(int left, int top, int right, int bottom, int maxWidth, int maxHeight) {
        int width = right - left;
        int height = bottom - top;
        if (left < 0) {
            left = 0;
        } else if (left > maxWidth - width) {
            left = maxWidth - width;
        }
        if (top < 0) {
            top = 0;
        } else if (top > maxHeight - height) {
            top = maxHeight - height;
        }
        return new Rect(left, top, left + width, top + height);
    }

    public void adjustForHeight(Bitmap screenshot) {
        if (screenshot == null) {
            return;
        }
        int photoheight = screenshot.getHeight();
        // This runs only when the capture is shorter than screenHeight. Rects are moved up by half
        // the difference, so a 1080 screen with a 1000 capture shifts them by 40.
        if (photoheight > 0 && photoheight < screenHeight) {
            int photoWidth = screenshot.getWidth();
            int offset = (screenHeight - photoheight) / 2;
            this.depot.bagsConvert[0].first.offset(0, -offset);
            this.depot.bagsConvert[0].second.offset(0, -offset);
            this.depot.bagsConvert[0].squat.offset(0, -offset);
            this.depot.bagsConvert[0].ambush.offset(0, -offset);
            this.depot.bagsConvert[0].sightStatus.offset(0, -offset);
            this.depot.bagsConvert[0].timesMirror.offset(0, -offset);

            this.depot.bagsConvert[0].first = clampRectTo(this.depot.bagsConvert[0].first, photoWidth, photoheight);
            this.depot.bagsConvert[0].second = clampRectTo(this.depot.bagsConvert[0].second, photoWidth, photoheight);
            this.depot.bagsConvert[0].squat = clampRectTo(this.depot.bagsConvert[0].squat, photoWidth, photoheight);
            this.depot.bagsConvert[0].ambush = clampRectTo(this.depot.bagsConvert[0].ambush, photoWidth, photoheight);
            this.depot.bagsConvert[0].sightStatus = clampRectTo(this.depot.bagsConvert[0].sightStatus, photoWidth, photoheight);
            this.depot.bagsConvert[0].timesMirror = clampRectTo(this.depot.bagsConvert[0].timesMirror, photoWidth, photoheight);

            // screenHeight takes the capture height, so a later capture of the same height leaves
            // the rects alone.
            screenHeight = photoheight;
            float sizeCale = ((float) screenHeight / (float) AppState.screenLongSide);
            float scaleRatio = (float) screenHeight / 1080f;
            int offsetX;
            // Sight rects are rebuilt from the capture height with constants slightly smaller than
            // in initDepot. In this layout, any height from 1440 up uses 4/3.
            if (bagLayout == 1) {
                float sightScale = 1f;
                if (AppState.screenShortSide <= 960) {
                    sightScale = 0.6666667f;
                } else if (AppState.screenShortSide >= 1440) {
                    sightScale = 1.3333334f;
                }
                offsetX = (int) (AppState.screenLongSide - sightScale * (622f));
                int t2 = (int) (sightScale * (114f));
                int r2 = (int) (offsetX + sightScale * (144));
                int b2 = (int) (t2 + sightScale * (46));
                this.depot.bagsConvert[0].sightFirst = makeRect(offsetX, t2, r2, b2);
                t2 = (int) (sightScale * (593f));
                b2 = (int) (t2 + sightScale * (46));
                this.depot.bagsConvert[0].sightSecond = makeRect(offsetX, t2, r2, b2);
            } else {
                int gap = sizeCale == 0.5625 ? 0 : 80;
                offsetX = (int) (AppState.screenLongSide - scaleRatio * (gap + 625));
                int top = (int) (scaleRatio * (114f));
                int bottom = (int) (top + scaleRatio * (48));
                int right = (int) (offsetX + scaleRatio * (100 + gap));
                this.depot.bagsConvert[0].sightFirst = makeRect(offsetX, top, right, bottom);
                top = (int) (scaleRatio * (535f));
                bottom = (int) (top + scaleRatio * (48));
                this.depot.bagsConvert[0].sightSecond = makeRect(offsetX, top, right, bottom);
            }
            float sightScale = 32f / this.depot.bagsConvert[0].sightFirst.height();
            bagSightWidth = (int) (sightScale * this.depot.bagsConvert[0].sightFirst.width());
            timesMirrorWidth = (int) (sightScale * this.depot.bagsConvert[0].timesMirror.width());
            LogUtils2.logInfo("bagX sight sightScale w=" + bagSightWidth + " h=32, whPercent=" + sizeCale);
            LogUtils2.logInfo("bagX sight timesMirrorSightSize=" + timesMirrorWidth);
            LogUtils2.logInfo("bagX sight first=" + this.depot.bagsConvert[0].sightFirst + " second=" + this.depot.bagsConvert[0].sightSecond);
            LogUtils2.logInfo("bagX sight timesMirror=" + this.depot.bagsConvert[0].timesMirror);
        }
    }

    /**
     * This is the sRGB-to-linear conversion followed by the Y row of the XYZ matrix, the same
     * quantity Color.luminance returns on API 24 and later. The thread-local buffer avoids an
     * allocation per pixel.
     */
    private double toLuminance(int color) {
        double[] outXyz = xyzBuffer.get();
        if (outXyz == null) {
            outXyz = new double[3];
            xyzBuffer.set(outXyz);
        }
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        if (outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }
        double sR = (double) r / 255.0;
        sR = (sR < 0.04045) ? sR / 12.92 : Math.pow((sR + 0.055) / 1.055, 2.4);
        double sG = (double) g / 255.0;
        sG = (sG < 0.04045) ? sG / 12.92 : Math.pow((sG + 0.055) / 1.055, 2.4);
        double sB = (double) b / 255.0;
        sB = (sB < 0.04045) ? sB / 12.92 : Math.pow((sB + 0.055) / 1.055, 2.4);
        outXyz[0] = 100.0 * (0.4124 * sR + 0.3576 * sG + 0.1805 * sB);
        outXyz[1] = 100.0 * (0.2126 * sR + 0.7152 * sG + 0.0722 * sB);
        outXyz[2] = 100.0 * (0.0193 * sR + 0.1192 * sG + 0.9505 * sB);
        return outXyz[1] / 100.0;
    }

    /**
     * This is true for exactly one manufacturer and model pair.
     */
    private boolean isSpecialDevice() {
        return "HONOR".equals(Build.MANUFACTURER) && "KJR-W09".equals(Build.MODEL);
    }

    /**
     * This returns true only for the listed resolution and model combinations, which move the
     * sight rects 50 pixels left in initDepot.
     */
    private boolean needsSightOffset() {
        return (AppState.screenLongSide == 2560 && AppState.screenShortSide == 1600 && !"MRR-W29".equals(Build.MODEL) && !"DBY-W09".equals(Build.MODEL) && !Build.MODEL.contains("TB-J716F") && !"MRR-W09".equals(Build.MODEL) && !"VRD-W09".equals(Build.MODEL) && !"SCM-W09".equals(Build.MODEL)) ||
                (AppState.screenLongSide == 2000 && AppState.screenShortSide == 1200 && "KJR-W09".equals(Build.MODEL)) ||
                (AppState.screenLongSide == 1920 && AppState.screenShortSide == 1200 && "JDN2-W09".equals(Build.MODEL));
    }

    /**
     * At level 8 the convert value cycles 8, 6, 4, back to 8. At level 6 it cycles 6, 4, 3, back
     * to 6. Any other level returns the value unchanged. The level-6 check tests the level, not
     * the new convert value, so one call advances one step.
     */
    public int cycleSightConvert(boolean first) {
        if (first) {
            if (firstSightLevel == 8) {
                if (firstSightConvert == 8) {
                    firstSightConvert = 6;
                } else if (firstSightConvert == 6) {
                    firstSightConvert = 4;
                } else {
                    firstSightConvert = 8;
                }
            }
            if (firstSightLevel == 6) {
                if (firstSightConvert == 6) {
                    firstSightConvert = 4;
                } else if (firstSightConvert == 4) {
                    firstSightConvert = 3;
                } else {
                    firstSightConvert = 6;
                }
            }
            return firstSightConvert;
        }
        if (secondSightLevel == 8) {
            if (secondSightConvert == 8) {
                secondSightConvert = 6;
            } else if (secondSightConvert == 6) {
                secondSightConvert = 4;
            } else {
                secondSightConvert = 8;
            }
        }
        if (secondSightLevel == 6) {
            if (secondSightConvert == 6) {
                secondSightConvert = 4;
            } else if (secondSightConvert == 4) {
                secondSightConvert = 3;
            } else {
                secondSightConvert = 6;
            }
        }
        return secondSightConvert;
    }
}
