package com.dortabex.center.ui.weapon;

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
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.WeaponsDepot;
import com.dortabex.center.bean.ZFpsConfig;
import com.dortabex.center.bean.ZFpsTip;
import com.dortabex.center.common.util.FileUtil;
import com.dortabex.center.ui.inject.InjectManager2;
import com.dortabex.center.utils.AccountUtils2;
import com.dortabex.center.utils.LogUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Singleton that, on its own handler thread, repeatedly captures the screen, finds the weapon in
 * the active slot, the sight, stance and scope, and passes the result to
 * reporter.applySensitivity. Geometry is fixed once in loadDepot and may be shifted later by
 * adjustForHeight.
 */
public class WeaponsMgr {
    private static String dataPath;
    public WeaponSensCalculator reporter;
    private Handler handler;
    private WeaponsDepot depot;//武器库
    private ZFpsConfig config;
    /**
     * dataPath is static and set in the static block below. That block has already run here,
     * because the only instance is built through getInstance, which first initializes this class.
     */
    private File weaponsDir = new File(Environment.getExternalStorageDirectory(), dataPath + "/dir");
    private File sightsDir;//准心所在目录
    private File weaponIconDir= new File(Environment.getExternalStorageDirectory(), dataPath + "/" + "1080x2312");//武器图标所在目录
    private File configFile= new File(Environment.getExternalStorageDirectory(), dataPath+"/config.json");//配置文件

    //For sight:
    private ImagePattern[] sightMatchers = new ImagePattern[8];
    private PatternMatcher sightTable;//准心状态
    private PatternMatcher ambushTable;//匍匐
    private PatternMatcher squatTable;//下蹲

    //For bag:
    private FpsScanArea[] bagMatchers = new FpsScanArea[8];
    private int currentBag;//当前武器格
    private int bagSightWidth;
    private int timesMirrorSize;
    private String sizeDirName;

    //For times
    private ImagePattern[] mirrorMatchers = new ImagePattern[9];
    private int firstSightScale;
    private int secondSightScale;
    private int firstSightConvert;
    private int secondSightConvert;

    /**
     * whPercent is height / width. For example 1080 / 1920 = 0.5625 gives 1, and 1080 / 2340 ≈
     * 0.46 gives 0.
     */
    private int aspectFlag = 0;//1表示高宽比不小于9:16，0表示更宽的屏幕
    private int screenHeight;//屏幕当前高度
    /**
     * The last matched weapon per slot is tried first on the next frame, and its score at
     * selection time is stored alongside.
     */
    private WeaponsDepot.WeaponInfo lastFirstWeapon,lastSecondWeapon;

    private float firstMatchScore;
    private float secondMatchScore;

    private float weaponHScale;
    private float weaponWScale;

    private boolean fastMode;

    private WeaponsMgr() {
        // All recognition and capture start/stop run on this single thread. Message 40 and the
        // posted capture runnables are therefore serialized.
        HandlerThread WeaponsMgr = new HandlerThread("z_fps");
        // Java thread priority 2, just above Thread.MIN_PRIORITY.
        WeaponsMgr.setPriority(2);
        WeaponsMgr.start();
        lastFirstWeapon = null;
        lastSecondWeapon = null;
        firstMatchScore = 0;
        secondMatchScore = 0;
        firstSightConvert = 0;
        secondSightConvert = 0;
        firstSightScale = 0;
        secondSightScale = 0;
        fastMode = false;
        handler = new Handler(WeaponsMgr.getLooper()){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 40:
                        // The flag is checked again because it may be cleared from another thread
                        // after the message was queued.
                        if (AppConfig.fpsScanRunning) {
                            recognize();
                        }
                        break;
                }
            }
        };
        // Debug crops and full screenshots are written here on every frame, so the directory must
        // exist.
        if (!weaponsDir.exists()) {
            if (!weaponsDir.mkdirs()) {
                LogUtils.error("mkDir err, weapons " + weaponsDir);
            }
        }
    }

    private static class InstanceHolder {
        private static WeaponsMgr instance = new WeaponsMgr();
    }

    public static WeaponsMgr getInstance() {
        return InstanceHolder.instance;
    }

    public ZFpsConfig getConfig() {
        return config;
    }

    static {
        // API 30 and later read the assets from a different external-storage path than older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dataPath = "dortabex/weaponsX2/com.tencent.tmgp.pubgmh";
        } else {
            dataPath = "Android/data/com.dortabex.center/files/weapons/com.tencent.tmgp.pubgmhd";
        }
    }

    /**
     * Rebuilds the working depot from the given template. A null template leaves an empty depot
     * with no weapons, so recognize returns at once. Any exception is only logged, and reporter is
     * not replaced in that case.
     */
    public void loadDepot(WeaponsDepot depot) {
        try {
            this.depot = new WeaponsDepot();
            if (depot != null) {
                this.depot.bagsConvert = new WeaponsDepot.BagInfo[2];
                WeaponsDepot.BagInfo bag0 = new WeaponsDepot.BagInfo();
                WeaponsDepot.BagInfo bag1 = new WeaponsDepot.BagInfo();
                this.depot.bagsConvert[0] = bag0;
                this.depot.bagsConvert[1] = bag1;
                float whPercent = (float) AppConfig.screenShortSide / AppConfig.screenLongSide;
                float resolutionScale = (float) AppConfig.screenShortSide / 1080;
                aspectFlag = whPercent >= 0.5625 ? 1 : 0;
                // Order matters: loadWeaponConfig sets config, which loadSightImages needs;
                // selectSizeDir sets sightsDir/sizeDirName, which loadSightImages needs. Weapon
                // icons further down also need config.
                selectSizeDir();//准心配置目录-选择
                loadWeaponConfig();//武器配置数据-加载
                loadSightImages();//准心配置数据-加载

                //one time init
                if (depot.bags != null) {
                    bag0.first = scaleRectToScreen(depot.bags.first);
                    bag0.second = scaleRectToScreen(depot.bags.second);
                    bag0.squat = scaleRectToScreen(depot.bags.squat);
                    bag0.ambush = scaleRectToScreen(depot.bags.ambush);
                    bag0.sightStatus = scaleRectToScreen(depot.bags.sightStatus);
                    bag0.timesMirror = scaleRectToScreen(depot.bags.timesMirror);
                    // Taller-than-16:9 screens place the two slot sight boxes using a height step
                    // factor. Example at 2560x1600: realScale = 4/3, left1X = 2560 - 840 = 1720,
                    // top = 156, box about 198x64.
                    if (whPercent > 0.5625) {
                        float realScale = 1.0f;
                        if (AppConfig.screenShortSide <= 960) {
                            realScale = 2.0f / 3.0f;
                        } else if (AppConfig.screenShortSide >= 1440) {
                            if (AppConfig.screenShortSide >= 1750) {
                                realScale = 4.0f / 2.7f;
                            } else {
                                realScale = 4.0f / 3.0f;
                            }
                        }
                        // Both sight boxes share the same x range and differ only in y.
                        int left1X = (int) (AppConfig.screenLongSide - 630 * realScale);
                        //特定设备左移50像素
                        if (isSpecialResolution()) {
                            left1X = left1X - 50;
                        }
                        int left1Y = (int) (117 * realScale);
                        float right = 149 * realScale;
                        float height = 48 * realScale;
                        bag0.sightFirst = makeRect(left1X, left1Y, (int) (left1X + right), (int) (left1Y + height));
                        int left2y = (int) (600 * realScale);
                        bag0.sightSecond = makeRect(left1X, left2y, (int) (left1X + right), (int) (left2y + height));

                    } else {
                        // Example at 2340x1080 (scale 1, offsetX 80): left1X = 2340 - 715 = 1625,
                        // right = 1625 + 185 = 1810, height 48. An exact 16:9 screen drops the 80
                        // offset.
                        int offsetX = 80;
                        if (whPercent == 0.5625) {
                            offsetX = 0;
                        }
                        int left1X = (int) (AppConfig.screenLongSide - (offsetX + 635) * resolutionScale);

                        String resolution = AppConfig.screenLongSide + "x" + AppConfig.screenShortSide;
                        int left1Y;
                        int left2y;
                        if (AccountUtils2.isEnabled() && (resolution.equals("2400x1176") || resolution.equals("1600x784") || resolution.equals("2772x1344"))) {
                            left1Y = (int) (139 * resolutionScale);
                            left2y = (int) (535 * resolutionScale);
                        } else {
                            left1Y = (int) (120 * resolutionScale);
                            left2y = (int) (540 * resolutionScale);
                        }
                        offsetX += 105;
                        int right = (int) (left1X + offsetX * resolutionScale);
                        float height = resolutionScale * 48;
                        bag0.sightFirst = makeRect(left1X, left1Y, right, (int) (left1Y + height));
                        bag0.sightSecond = makeRect(left1X, left2y, right, (int) (left2y + height));
                    }

                    //开镜32像素高
                    float sightScale = 32f / bag0.sightFirst.height();
                    bagSightWidth = (int) (bag0.sightFirst.width() * sightScale);

                    timesMirrorSize = (int) (bag0.timesMirror.width() * sightScale);

                    LogUtils.info("bag sight scale bagSightWidth=" + bagSightWidth + " bagSightHeight=" + 32 + ", whPercent=" + whPercent);
                    LogUtils.info("bag sight timesMirrorSightSize=" + timesMirrorSize + ",sightScale=" + sightScale);

                    sightTable = new PatternMatcher(4, bag0.first,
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

                            new DiffPoint(91, 99, false));

                    // Only on the device matched by isHonorDevice.
                    if (isHonorDevice()) {
                        sightTable.tolerance = 8;//该设备阈值改为8
                    }
                    ambushTable = new PatternMatcher(3, bag0.first,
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
                            new DiffPoint(96, 78, false));

                    squatTable = new PatternMatcher(3, bag0.first,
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
                            new DiffPoint(67, 95, false));
                }

                //one time init, 准心
                if (depot.sights != null) {
                    // Sight slots are indexed by id. Ids outside 0..5 are dropped, and a later
                    // entry with the same id overwrites an earlier one.
                    this.depot.sights = new WeaponsDepot.AccessoryInfo[6];
                    for (WeaponsDepot.AccessoryInfo s : depot.sights) {
                        if (s.id >= 0 && s.id < this.depot.sights.length) {
                            this.depot.sights[s.id] = new WeaponsDepot.AccessoryInfo(s);
                        }
                    }
                }
                if (depot.body != null) {
                    this.depot.body = new WeaponsDepot.AccessoryInfo[depot.body.length];
                    for (int i = 0; i < depot.body.length; ++i) {
                        this.depot.body[i] = new WeaponsDepot.AccessoryInfo(depot.body[i]);
                    }
                }
                this.depot.weapons = null;
                screenHeight = AppConfig.screenShortSide;
                if (depot.weapons != null) {
                    // Sized to the template, so weapons whose icon fails to load leave null
                    // entries at the end. matchWeapon skips them.
                    this.depot.weapons = new WeaponsDepot.WeaponInfo[depot.weapons.length];
                    WeaponsDepot.WeaponInfo deferredWeapon = null;
                    int bufIndex = 0;

                    //遍历加载所有的武器图标，id为13的武器放在最后
                    for (WeaponsDepot.WeaponInfo w : depot.weapons) {
                        WeaponsDepot.WeaponInfo w2 = loadWeaponIcon(w);
                        if (w2 != null) {
                            // Id 13 goes last so that any other weapon with an equal score wins
                            // the strict '>' comparison in matchWeapon.
                            if (w2.id == 13) {
                                deferredWeapon = w2;
                            } else {
                                this.depot.weapons[bufIndex] = w2;
                                // bufIndex is the weapon's position in this array and is later
                                // published through ZFpsTip.bufIndex.
                                w2.bufIndex = bufIndex;
                                bufIndex++;
                            }
                        }
                    }
                    if (deferredWeapon != null) {
                        this.depot.weapons[bufIndex] = deferredWeapon;
                        deferredWeapon.bufIndex = bufIndex;
                    }
                }
            }
            reporter = new WeaponSensCalculator(this.depot);
        } catch (Exception e) {
            Log.e("WeaponsMgr ", "", e);
        }
    }

    /**
     * One frame of recognition. It always reschedules itself 10 ms later, even after an exception,
     * for as long as fpsScanRunning stays true.
     */
    public void recognize() {
        Bitmap fullScreen = null;
        try {
            if (depot == null || depot.weapons == null) {
                LogUtils.info("WeaponsMgr weaponsDepot null");
                return;
            }
            long st = SystemClock.uptimeMillis();

            fullScreen = InjectManager2.getInstance().captureScreen();//获取全屏截图
            // This may move the region rects, so it must run before any rect below is copied.
            adjustForHeight(fullScreen);
            ImageUtils.saveBitmap(fullScreen, 100, weaponsDir + "/fullScreen.png");//保存全屏图片

            // Rects are copied because some calls shift Rect objects in place, and the depot rects
            // must stay untouched.
            Rect r1 = new Rect(depot.bagsConvert[0].sightFirst);
            Rect r2 = new Rect(depot.bagsConvert[0].sightSecond);
            int[] sightImg1 = cropSightAndSave(fullScreen, r1, weaponsDir + "/bagSight1.png");//准心图1
            int[] sightImg2 = cropSightAndSave(fullScreen, r2, weaponsDir + "/bagSight2.png");//准心图2

            MatchBase diff1 = matchBagSight(bagMatchers, sightImg1, bagSightWidth, 32, "bagSight1_1.png", true);//图1匹配
            MatchBase diff2 = matchBagSight(bagMatchers, sightImg2, bagSightWidth, 32, "bagSight2_1.png", false);//图2匹配
            // When neither slot's sight box is recognized, weapon, stance and scope are read.
            // Otherwise only the slot scopes are updated and an empty tip is sent.
            if (diff1 == null && diff2 == null) {
                FpsLogger.append("WeaponsMgr ");
                int[] wh = new int[2];
                ZFpsTip zTip = new ZFpsTip();
                WeaponsDepot.WeaponInfo wi;
                // The slot that matched last time is tried first. currentBag only switches when
                // the other slot is the one that matches.
                if (currentBag == 0) {
                    //从第一格武器开始
                    Rect rc1 = new Rect(depot.bagsConvert[0].first);
                    int[] img = cropWhiteMask(fullScreen, rc1, wh, LogUtils.debugDir + "/first.png");//第一格武器
                    wi = matchWeapon(img, wh[0], wh[1], true);
                    if (wi != null) {
                        FpsLogger.append("first ");
                        zTip.id = wi.id;
                        zTip.name = wi.name;
                        ZFpsTip.bufIndex = wi.bufIndex;
                        zTip.isFirstWeapon = true;
                    } else {
                        Rect rc2 = new Rect(depot.bagsConvert[0].second);
                        img = cropWhiteMask(fullScreen, rc2, wh, LogUtils.debugDir + "/second.png");//第二格武器
                        wi = matchWeapon(img, wh[0], wh[1], false);
                        if (wi != null) {
                            FpsLogger.append("second");
                            currentBag = 1;//更新当前武器为第二格
                            zTip.id = wi.id;
                            zTip.name = wi.name;
                            ZFpsTip.bufIndex = wi.bufIndex;
                            zTip.isFirstWeapon = false;
                        }
                    }
                } else {
                    //从第二格武器开始
                    Rect rc2 = new Rect(depot.bagsConvert[0].second);
                    int[] img = cropWhiteMask(fullScreen, rc2, wh, LogUtils.debugDir + "/second.png");
                    wi = matchWeapon(img, wh[0], wh[1], false);
                    if (wi != null) {
                        FpsLogger.append("second");
                        zTip.id = wi.id;
                        zTip.name = wi.name;
                        ZFpsTip.bufIndex = wi.bufIndex;
                        zTip.isFirstWeapon = false;
                    } else {
                        Rect rc1 = new Rect(depot.bagsConvert[0].first);
                        img = cropWhiteMask(fullScreen, rc1, wh, LogUtils.debugDir + "/first.png");
                        wi = matchWeapon(img, wh[0], wh[1], true);
                        if (wi != null) {
                            FpsLogger.append("first");
                            currentBag = 0;//第一格武器
                            zTip.id = wi.id;
                            zTip.name = wi.name;
                            ZFpsTip.bufIndex = wi.bufIndex;
                            zTip.isFirstWeapon = true;
                        }
                    }
                }

                //-------------------------------- 以下是识别准星
                Rect s_rc_3x = new Rect(depot.bagsConvert[0].sightStatus);
                int[] img = cropAndSave(fullScreen, s_rc_3x, weaponsDir + "/sight.png");//准心状态
                int sightState;
                sightState = matchSight(img, s_rc_3x.width(), s_rc_3x.height(), 33, 60, 0.366f, 0.7f, 0.7f, 1.0f, sightTable, "sight");
                if (sightState == 1) {
                    // The high flag bit marks the sight-state match. The scope scale is OR-ed into
                    // the low bits below.
                    zTip.sight |= 0x40000000;
                }

                //下蹲
                Rect squat_rc = new Rect(depot.bagsConvert[0].squat);
                img = cropAndSave(fullScreen, squat_rc, weaponsDir + "/squat.png");
                sightState = matchSight(img, squat_rc.width(), squat_rc.height(), 45, 60, 0.129f, 0.67f, 0.7f, 1.0f, squatTable, "squat");
                // Squat is checked first. Ambush is only tested when squat does not match, and
                // body ends up 0, 1 or 2.
                if (sightState == 1) {
                    zTip.body = 1;
                } else {
                    //匍匐
                    Rect ambushrc = new Rect(depot.bagsConvert[0].ambush);
                    img = cropAndSave(fullScreen, ambushrc, weaponsDir + "/ambush.png");
                    sightState = matchSight(img, ambushrc.width(), ambushrc.height(), 19, 60, 0.129f, 0.67f, 0.7f, 1.0f, ambushTable, "ambush");
                    if (sightState == 1) {
                        zTip.body = 2;
                    } else {
                        zTip.body = 0;
                    }
                }

                //倍镜识别
                MatchBase diff3=null;
                // The scope is read only when a weapon was identified in this frame.
                if(!TextUtils.isEmpty(zTip.name)){
                    Rect timesRc = new Rect(depot.bagsConvert[0].timesMirror);

                    //开镜图
                    img = cropTimesMirror(fullScreen, timesRc, weaponsDir + "/timesMirror.png");


                    diff3 = matchMirrorSight(img,timesMirrorSize);
                    LogUtils.verbose("diff timesMirrorSightSize:" + timesMirrorSize);
                    if (diff3 != null) {
                        if (zTip.isFirstWeapon) {
                            // A scale of 6 or more resets the slot's convert value only when none
                            // is set yet or the scale changed. So a value picked through
                            // cycleSightConvert survives while the same scope stays. Example: 8
                            // detected → convert 8; user cycles to 6; 8 detected again → stays 6.
                            if(diff3.tolerance>=6){
                                if(firstSightConvert==0 || diff3.tolerance!=firstSightScale){
                                    firstSightConvert = diff3.tolerance;
                                }

                            }
                            firstSightScale = diff3.tolerance;
                        } else {
                            if(diff3.tolerance>=6){
                                if(secondSightConvert==0 || diff3.tolerance!=secondSightScale){
                                    secondSightConvert = diff3.tolerance;
                                }
                            }

                            secondSightScale = diff3.tolerance;
                        }
                    }
                }

                // The scale comes from currentBag, while sightConvert below follows which slot the
                // weapon matched in.
                if(currentBag==0){
                    zTip.sight|=firstSightScale;
                }else{
                    zTip.sight|=secondSightScale;
                }
                zTip.sightConvert = zTip.isFirstWeapon?firstSightConvert:secondSightConvert;

                FpsLogger.append(zTip.toString());
                FpsLogger.append(" time: "+(SystemClock.uptimeMillis() - st));
                FpsLogger.flush();

                reporter.applySensitivity(zTip, fastMode);

            } else {
                // A slot whose sight is not recognized has its scale reset to 0, but its convert
                // value is kept.
                if(diff1==null){
                    firstSightScale = 0;
                }else{
                    if(diff1.tolerance>=6){
                        if(firstSightConvert==0 || diff1.tolerance!=firstSightScale){
                            firstSightConvert = diff1.tolerance;
                        }
                    }
                    firstSightScale = diff1.tolerance;
                }
                if(diff2==null){
                    secondSightScale = 0;
                }else{
                    if(diff2.tolerance>=6){
                        if(secondSightConvert==0 || diff2.tolerance!=secondSightScale){
                            secondSightConvert = diff2.tolerance;
                        }
                    }
                    secondSightScale = diff2.tolerance;
                }
                ZFpsTip tip = new ZFpsTip();
                reporter.applySensitivity(tip, fastMode);

            }
            fullScreen.recycle();

        } catch (Exception e) {
            LogUtils.error(e.toString());
            if (fullScreen != null) {
                fullScreen.recycle();
            }
        }
        scheduleRecognize(10L);
    }

    /**
     * Picks the asset directory named "AxB" closest to the normalized screen size. It leaves
     * sightsDir null when nothing fits.
     */
    public void selectSizeDir() {
        sightsDir = null;
        sizeDirName = null;
        File file = new File(Environment.getExternalStorageDirectory(), dataPath);
        if (file.exists()) {
            //config目录下的文件夹
            String[] configFileList = file.list();
            if (configFileList == null) {
                return;
            }
            int temp1 = 0;
            String selectedSizeDir = null;
            // w1 is the short side and h1 the long side. Small and large screens are mapped to the
            // 1080 class: 720x1440 becomes 1080x2160, and 1440x3200 becomes 1080x2400. The int *=
            // float truncates.
            int w1 = AppConfig.screenShortSide;
            int h1 = AppConfig.screenLongSide;
            if (AppConfig.screenShortSide <= 960) {
                w1 *= 1.5f;
                h1 *= 1.5f;
            } else if (AppConfig.screenShortSide >= 1440) {
                w1 *= 0.75f;
                h1 *= 0.75f;
            }
            int temp2 = 0;
            for(String fileNameTemp:configFileList){
                String[] wh = fileNameTemp.split("x");
                try{
                    if (wh.length == 2) {
                        int w2 = Integer.parseInt(wh[0]);
                        int h2 = Integer.parseInt(wh[1]);
                        // Directory names are accepted in either orientation, and the short side
                        // is compared with w1.
                        if (w2 > h2) {
                            int temp = w2;
                            w2 = h2;
                            h2 = temp;
                        }
                        // An exact 1080x1920 directory wins immediately when the screen normalizes
                        // to 1080x1920.
                        if (h2 == h1 && h2 == 1920 && w2 == w1 && w2 == 1080) {
                            selectedSizeDir = fileNameTemp;
                            break;
                        }
                        // For a 1080 short side, only 1080 directories count, and the nearest long
                        // side wins. Any other size uses the sum of both side differences.
                        // temp1/temp2 start at 0, so the first valid name is always taken as a
                        // baseline.
                        if (w1 == 1080) {
                            if (w2 == 1080 && Math.abs(h1 - h2) < Math.abs(h1 - temp1)) {
                                temp2 = w2;
                                temp1 = h2;
                                selectedSizeDir = fileNameTemp;
                            }
                        } else if (Math.abs(w1 - temp2) + Math.abs(h1 - temp1) > Math.abs(w1 - w2) + Math.abs(h1 - h2)) {
                            temp2 = w2;
                            temp1 = h2;
                            selectedSizeDir = fileNameTemp;
                        }
                    }
                }catch (Exception e){
                    LogUtils.error(e.toString());
                }
            }
            LogUtils.info("readSightsConfigurationSizeDir sizeDir=" + selectedSizeDir);
            if (!TextUtils.isEmpty(selectedSizeDir)) {
                sizeDirName = selectedSizeDir;
                sightsDir = new File(file, selectedSizeDir);
                LogUtils.info("sights path=" + sightsDir.getAbsolutePath());
            }
        }
    }

    /**
     * Loads config.json and picks the scaleMap entry closest to the screen, using the same rule as
     * selectSizeDir. If loading fails, the scales stay 0 and the error is only logged.
     */
    private void loadWeaponConfig() {
        try{
            weaponHScale = 0.0f;
            weaponWScale = 0.0f;
            String json = FileUtil.readFile(configFile.getAbsolutePath());
            Gson gson = new Gson();
            config = gson.fromJson(json, ZFpsConfig.class);

            // Unlike selectSizeDir, heights of 1750 and above keep scale 1 here.
            float realScale = 1f;
            if (AppConfig.screenShortSide <= 960) {
                realScale = 1.5f;
            } else if (AppConfig.screenShortSide >= 1440 && AppConfig.screenShortSide < 1750) {
                realScale = 0.75f;
            }
            int h1,w1;
            w1 = (int) (AppConfig.screenShortSide * realScale);
            h1 = (int) (AppConfig.screenLongSide * realScale);
            // Keys are read as short x long and are not swapped, unlike directory names.
            if (config.scaleMap != null) {
                Iterator<Map.Entry<String, Float>> it = config.scaleMap.entrySet().iterator();
                int ttW =0;
                int tth = 0;
                while (it.hasNext()) {
                    Map.Entry<String, Float> entry = it.next();
                    String s2 = entry.getKey();
                    String[] wh = s2.split("x");
                    if (wh.length == 2) {
                        Float val = entry.getValue();
                        int w2 = Integer.parseInt(wh[0]);
                        int h2 = Integer.parseInt(wh[1]);

                        if(w1==1080){
                            if (w2 == 1080 && Math.abs(h1 - h2)<Math.abs(h1-tth)) {
                                ttW = w2;
                                tth = h2;
                                // Example: val 0.8 at a 720 px high screen gives config.scale =
                                // 0.3125 and weapon crop scale 0.8 × 1.5 = 1.2.
                                config.scale = 0.25f / val;
                                weaponWScale =  val * realScale;
                                weaponHScale =  val * realScale;
                            }
                        }else{
                            if(Math.abs(w1-w2)+Math.abs(h1-h2)<Math.abs(w1-ttW)+Math.abs(h1-tth)){
                                ttW = w2;
                                tth = h2;
                                config.scale = 0.25f / val;
                                weaponWScale =  val * realScale;
                                weaponHScale =  val * realScale;
                            }

                        }
                    }
                }
            }
        }catch (Exception e){
            LogUtils.error(e.toString());
        }
        LogUtils.info("weaponHScale=" + weaponHScale+", weaponWScale="+weaponWScale);
    }

    /**
     * Loads up to 8 "sightN.png" and 9 "mirrorN.png" patterns from the chosen size directory. The
     * threshold is the per-directory entry in errs, or 0.94 if none.
     */
    public void loadSightImages() {
        if (sightsDir != null && config != null) {
            if (config.sights != null && config.sights.length > 0) {
                int ix = 0;
                int iy = 0;
                for (ZFpsConfig.Sight s : config.sights) {
                    if (s == null) {
                        continue;
                    }
                    File f = new File(sightsDir, "sight" + s.id + ".png");
                    // Files past the array capacity are ignored. ix and iy advance independently.
                    if (f.exists() && f.isFile() && ix < sightMatchers.length) {
                        Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
                        int w = bm.getWidth();
                        int h = bm.getHeight();
                        int[] img = new int[w * h];
                        bm.getPixels(img, 0, w, 0, 0, w, h);
                        Float scale = null;
                        if (sizeDirName != null && s.errs != null) {
                            scale = s.errs.get(sizeDirName);
                        }
                        if (scale == null) {
                            scale = 0.94f;
                        }
                        sightMatchers[ix++] = new ImagePattern(img, w, h, scale, s.sight, s.name);
                        bm.recycle();
                    }
                    f = new File(sightsDir, "mirror" + s.id + ".png");
                    if (f.exists() && f.isFile() && iy < mirrorMatchers.length) {
                        Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
                        int w = bm.getWidth();
                        int h = bm.getHeight();
                        int[] img = new int[w * h];
                        bm.getPixels(img, 0, w, 0, 0, w, h);
                        Float scale = null;
                        if (sizeDirName != null && s.errs != null) {
                            scale = s.errs.get(sizeDirName);
                        }
                        if (scale == null) {
                            scale = 0.94f;
                        }

                        mirrorMatchers[iy++] = new ImagePattern(img, w, h, scale, s.sight, s.name);
                        bm.recycle();
                    }
                }
            }
        }
    }

    //加载武器图标
    private WeaponsDepot.WeaponInfo loadWeaponIcon(WeaponsDepot.WeaponInfo w) {
        // Returns null, and the weapon is left out, when there is no config, no icon file, or
        // loading fails.
        if (config == null || weaponIconDir == null || w == null) {
            return null;
        }

        try {
            File f = new File(weaponIconDir, w.id + ".png");
            if (f.exists() && f.isFile()) {
                Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
                int w2 = bm.getWidth();
                int h2 = bm.getHeight();
                int[] img = new int[w2 * h2];
                bm.getPixels(img, 0, w2, 0, 0, w2, h2);
                WeaponsDepot.WeaponInfo w2ws = new WeaponsDepot.WeaponInfo(w);
                LogUtils.info(w2ws.toString());
                float scale;
                // The per-id threshold comes from config.weaponsMatch indexed by id, defaulting to
                // 0.95.
                if (config.weaponsMatch != null && w.id < config.weaponsMatch.length) {
                    scale = config.weaponsMatch[w.id];
                } else {
                    scale = 0.95f;
                }
                w2ws.diffWeaponX = new TemplateMatcher(img, w2, h2, scale, w.name);
                bm.recycle();
                return w2ws;
            }
        } catch (Exception e) {
            LogUtils.error("WeaponsMgr " + e.toString());
        }
        return null;
    }

    public void setRunning(boolean running) {
        startOrStop(running,false);
    }

    /**
     * Setting fpsScanRunning comes before scheduleRecognize, which ignores calls while it is
     * false. startCapture is queued before message 40 with no delay, so it runs first on the
     * handler thread.
     */
    public void startOrStop(boolean running,boolean fast) {
        fastMode = fast;
        // Any pending frame is dropped, so stopping takes effect before the next recognize.
        handler.removeMessages(40);
        if (running) {
            AppConfig.fpsScanRunning = true;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    InjectManager2.getInstance().startCapture();
                }
            });
            scheduleRecognize(0L);
        } else {
            AppConfig.fpsScanRunning = false;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    InjectManager2.getInstance().stopCapture();
                }
            });
        }
    }

    /**
     * Keeps at most one pending frame: an earlier request is replaced, not added to.
     */
    public void scheduleRecognize(long delay) {
        if(AppConfig.fpsScanRunning ){
            handler.removeMessages(40);
            handler.sendEmptyMessageDelayed(40, delay);
        }
    }

    /**
     * Returns the rc region as ARGB pixels in row-major order, width rc.width(). It also writes
     * the crop to name.
     */
    private int[] cropAndSave(Bitmap input, Rect rc, String name) {

        int w = rc.width();
        int h = rc.height();
        int[] img = new int[w * h];
        Bitmap bm = Bitmap.createBitmap(input, rc.left, rc.top, w, h);
        bm.getPixels(img, 0, w, 0, 0, w, h);
        ImageUtils.saveBitmap(bm, 100, name);
        bm.recycle();
        return img;
    }

    /**
     * Scales the crop to bagSightWidth x 32, the size the sight patterns are compared at.
     */
    private int[] cropSightAndSave(Bitmap input, Rect rc, String name) {
        Bitmap bm = Bitmap.createBitmap(input, rc.left, rc.top, rc.width(), rc.height());
        bm = ImageUtils.scaleBitmap(bm, bagSightWidth, 32);
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] img = new int[w * h];
        bm.getPixels(img, 0, w, 0, 0, w, h);
        ImageUtils.saveBitmap(bm, 100, name);
        bm.recycle();
        return img;
    }
    /**
     * Scales the crop to a timesMirrorSize square, the size matchMirrorSight compares at.
     */
    private int[] cropTimesMirror(Bitmap input, Rect rc, String name) {
        Bitmap bm = Bitmap.createBitmap(input, rc.left, rc.top, rc.width(), rc.height());
        bm = ImageUtils.scaleBitmap(bm, this.timesMirrorSize, this.timesMirrorSize);
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] img = new int[w * h];
        bm.getPixels(img, 0, w, 0, 0, w, h);
        ImageUtils.saveBitmap(bm, 100, name);
        bm.recycle();
        return img;
    }

    /**
     * Scales the weapon slot by weaponWScale/weaponHScale, reports the new size in wh, and turns
     * it black/white at luminance 0.25. It returns null when the share of bright, low-saturation,
     * low-hue pixels is under 1% or over 25%; for a 100x40 crop that means fewer than 40 or more
     * than 1000 pixels.
     */
    private int[] cropWhiteMask(Bitmap input, Rect rc, int[] wh, String name) {
        int w = rc.width();
        int h = rc.height();
        Bitmap bm = Bitmap.createBitmap(input, rc.left, rc.top, w, h);

        int w2 = (int) (w * weaponWScale);
        int h2 = (int) (h * weaponHScale);
        wh[0] = w2;
        wh[1] = h2;

        bm = ImageUtils.scaleBitmap(bm, w2, h2);
        ImageUtils.saveBitmap(bm, 100, name);
        int[] img = new int[w2 * h2];
        bm.getPixels(img, 0, w2, 0, 0, w2, h2);

        float comp = 0f;
        for (int i = 0; i < img.length; ++i) {
            //圖片像素点遍历
            float[] hsv = new float[3];
            // HSV must be read before the pixel is overwritten by the binarized value below.
            Color.colorToHSV(img[i], hsv);
            if (hsv[2] < 0.9f) {
                //亮度不足
            } else if (hsv[1] > 0.1171875f) {
                //饱和度过高
            } else if (hsv[0] > 22) {
                //色相超出范围
            } else {
                //明亮且低饱和的像素计数
                comp += 1f;
            }
            float luminance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Color.luminance(img[i]) : (float) relativeLuminance(img[i]);
            if (luminance > 0.25f) {
                img[i] = 0xFFFFFFFF;
            } else {
                img[i] = 0xFF000000;
            }

        }

        //明亮低饱和像素占比
        float ratio = comp / img.length;
        ImageUtils.logPixels(img, w2, h2, 100, name.replace(".png", "_white.png"));
        bm.recycle();
        if (ratio < 0.01f) {
            return null;
        } else if (ratio > 0.25f) {
            return null;
        }
        return img;
    }

    /**
     * Zeroes every pixel outside the given BT.601 luma window (140, 250] and the
     * hue/saturation/value ranges. The rest keep their colour, and the table decides the state; 1
     * means matched.
     */
    public int matchSight(int[] img, int w, int h, int minH, int maxH,
                          float minS, float maxS, float minV, float maxV,
                          PatternMatcher table, String name) {
        int brightPoint = 0;
        for (int i = 0; i < img.length; ++i) {
            int color = img[i];
            float hsv[] = new float[3];
            int r = (int) ((float) ((color & 0x00ff0000) >> 16) * 0.299 + (float) ((color & 0x0000ff00) >> 8) * 0.587 + (float) (color & 0x000000ff) * 0.114);
            if (r > 140 && r <= 250) {
                Color.colorToHSV(color, hsv);
                if (!(hsv[0] < (float) minH)) {
                    if (!(hsv[0] > (float) maxH)) {
                        if (!(hsv[1] < minS)) {
                            if (!(hsv[1] > maxS)) {
                                if (!(hsv[2] < minV)) {
                                    if (!(hsv[2] > maxV)) {
                                        ++brightPoint;
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            img[i] = 0;
        }
        int state = table.matchShot(img, w, h);
        if ("sight".equals(name) && brightPoint > 900) {
            if (isHonorDevice() && state == 1) {
                state = 1;
            }
        }
        return state;
    }


    /**
     * Binarizes the sight crop two ways. Slots 0..6 are compared on the hue/value mask, and slot 7
     * on a stricter mask that also limits saturation. It returns null when that stricter mask
     * covers less than 10% or more than 38% of the crop.
     */
    private MatchBase matchBagSight(FpsScanArea[] areas, int[] img, int w, int h, String name, boolean tolerance) {
        int[] img2 = new int[img.length];
        int compPixels = 0;
        //白点像素统计
        for (int i = 0; i < img.length; ++i) {
            float hsv[] = new float[3];
            Color.colorToHSV(img[i], hsv);

            if (hsv[0] > 300 || hsv[2] < 0.5) {
                img[i] = 0xff000000;
            } else {
                img[i] = 0xffffffff;
            }

            if (hsv[0] > 300 || hsv[1] > 0.25 || hsv[2] < 0.25) {
                img2[i] = 0xff000000;
            } else {
                img2[i] = 0xffffffff;
                compPixels++;
            }
        }
        float comp = (float) compPixels / img2.length;
        if (comp < 0.10f || comp > 0.38f) {
            return null;
        }
        float diff = 0f;
        ImagePattern diffMatch = null;
        for (int i = 0; i < 7; ++i) {
            if (sightMatchers[i] == null) {
                continue;
            }
            float diff2 = sightMatchers[i].similarity(img, w, h);
            LogUtils.info("diff sight=" + sightMatchers[i].name + " match " + diff2);
            if (diff2 > diff && diff2 >= sightMatchers[i].threshold) {
                diff = diff2;
                diffMatch = sightMatchers[i];
            }

        }
        if (sightMatchers[7] != null) {
            float diff2 = sightMatchers[7].similarity(img2, w, h);
            LogUtils.info("diff sight=" + sightMatchers[7].name + " match " + diff2);
            if (diff2 > diff && diff2 >= sightMatchers[7].threshold) {
                diffMatch = sightMatchers[7];
            }

        }
        return diffMatch;
    }

    /**
     * Two passes. The first measures average luminance and the share of bright grey pixels. The
     * second binarizes using a value threshold picked from that average, then the best pattern at
     * or above its own threshold wins.
     */
    private MatchBase matchMirrorSight(int[] img,int targetSize) {
        long st1 = System.currentTimeMillis();
        double lumSum = 0;
        float compPixels = 0;
        float comp = 0f;
        for (int i = 0; i < img.length; ++i) {
            double r;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                r = Color.luminance(img[i]);
            } else {
                r = (float) relativeLuminance(img[i]);
            }
            if (r > 0.25) {
                int c = img[i];
                int red = Color.red(c);
                int grean = Color.green(c);
                int blue = Color.blue(c);
                if (red > 140 && grean > 140 && blue > 140) {
                    float[] hsv = new float[3];
                    Color.colorToHSV(img[i], hsv);
                    if (hsv[2] >= 0.75f&& hsv[1] <= 0.1f && hsv[0] <=240.0f) {
                        compPixels++;
                    }
                    comp++;
                }
            }
            lumSum += r;
        }
        compPixels /= img.length;
        comp /= img.length;
        double avgLum = lumSum / img.length;
        //按平均亮度选择阈值
        float compThreshold = 0.74f;
        // avgLum ≥ 0.49 keeps 0.74; (0.4, 0.49) → 0.72; (0.3, 0.4] → 0.68; (0.15, 0.3] → 0.63;
        // otherwise 0.50.
        if(avgLum<0.49){
            if(avgLum>0.4){
                compThreshold = 0.72f;
            }else if(avgLum>0.3){
                compThreshold = 0.68f;
            }else if(avgLum>0.15){
                compThreshold = 0.63f;
            }else {
                compThreshold = 0.50f;
            }
        }
        for (int i = 0; i < img.length; ++i) {

            float luminance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Color.luminance(img[i]) : (float) relativeLuminance(img[i]);
            if (luminance > 0.25f) {
                int c = img[i];
                int red = Color.red(c);
                int grean = Color.green(c);
                int blue = Color.blue(c);
                if(!(red > 140 && grean > 140 && blue > 140)){
                    img[i] = 0xff000000;
                }else if(compPixels>0.0193 && avgLum>0.2||comp>0.12){
                    float[] hsv = new float[3];
                    Color.colorToHSV(img[i], hsv);
                    if (hsv[2] >= compThreshold&& hsv[1] <= 0.15f) {
                        img[i] = 0xffffffff;
                    }else{
                        img[i] = 0xff000000;
                    }

                }else{
                    img[i] = 0xffffffff;
                }
            } else {
                img[i] = 0xff000000;
            }
        }

        long st1_end = System.currentTimeMillis();



        ImagePattern diffMatch = null;
        float diff = 0f;
        for (int i = 0; i < mirrorMatchers.length; ++i) {
            if (mirrorMatchers[i] == null) {
                continue;
            }
            float diff2 = mirrorMatchers[i].similarity(img, targetSize, targetSize);
            if (diff2 > diff && diff2 >= mirrorMatchers[i].threshold) {
                diff = diff2;
                diffMatch = mirrorMatchers[i];
            }
        }
        return diffMatch;
    }

    //匹配第一格武器和第二格武器
    public WeaponsDepot.WeaponInfo matchWeapon(int[] img, int w, int h, boolean tolerance) {
        WeaponsDepot.WeaponInfo ret = null;

        if(img!=null){
            if(tolerance ){
                if(lastFirstWeapon!=null){
                    float diff = lastFirstWeapon.diffWeaponX.matchTemplate(img, w, h, tolerance);
                    LogUtils.info("\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026first\u2026\u2026 diff weapon="+lastFirstWeapon.name+" id= "+lastFirstWeapon.id+" match: " + diff);
                    // The tracked weapon is kept if it passes its threshold and scores at most
                    // 0.01 below its selection score; for example, 0.97 at selection needs 0.96
                    // now. The stored score is only renewed by a full scan.
                    if (diff >= lastFirstWeapon.diffWeaponX.threshold && diff >= firstMatchScore-0.01) {
                        return lastFirstWeapon;
                    }else{
                        lastFirstWeapon.diffWeaponX.trackingFirst = false;
                    }
                }
            }else{
                if(lastSecondWeapon!=null){
                    float diff = lastSecondWeapon.diffWeaponX.matchTemplate(img, w, h, tolerance);
                    LogUtils.info("\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026second\u2026\u2026 diff weapon="+lastSecondWeapon.name+" id= "+lastSecondWeapon.id+" match: " + diff);
                    if (diff >= lastSecondWeapon.diffWeaponX.threshold && diff >= secondMatchScore-0.01) {
                        return lastSecondWeapon;
                    }else{
                        lastSecondWeapon.diffWeaponX.trackingSecond = false;
                    }
                }
            }
            float maxF = 0;//最高匹配度
            for (WeaponsDepot.WeaponInfo w1 : depot.weapons) {
                if (w1 == null || w1.diffWeaponX == null) {
                    continue;
                }
                float diff = w1.diffWeaponX.matchTemplate(img, w, h, tolerance);
                LogUtils.info("------------ diff weapon="+w1.name+" id= "+w1.id+" match " + diff);
                // Strict '>' keeps the earlier weapon on ties.
                if (diff > maxF && diff >= w1.diffWeaponX.threshold) {
                    maxF = diff;
                    ret = w1;
                }
            }
            if(ret!=null){
                if(tolerance ){
                    ret.diffWeaponX.trackingFirst = true;
                    firstMatchScore = maxF;
                    lastFirstWeapon = ret;
                }else{
                    ret.diffWeaponX.trackingSecond = true;
                    secondMatchScore = maxF;
                    lastSecondWeapon = ret;
                }

            }
        }
        return ret;
    }




    private static final ThreadLocal<double[]> xyzCache = new ThreadLocal<>();
    private Rect scaleRectToScreen(Rect rc) {
        return makeClampedRect(rc.left, rc.top, rc.right, rc.bottom, AppConfig.screenLongSide, AppConfig.screenShortSide);
    }



    //裁切偏移Rect
    private Rect scaleRect(Rect rc, int w, int h) {
        return makeClampedRect(rc.left, rc.top, rc.right, rc.bottom, w, h);
    }

    private Rect makeRect(int x, int y, int right, int bottom) {
        return makeClampedRect(x, y, right, bottom, AppConfig.screenLongSide, AppConfig.screenShortSide);
    }

    /**
     * Moves the rect inside 0..w and 0..h without changing its size. For example, x = 1900, width
     * 200, w = 2000 gives x = 1800.
     */
    private Rect makeClampedRect(int x, int y, int right, int bottom, int w, int h) {
        int rw = right - x;
        int rh = bottom - y;
        {
            if (x < 0) {
                x = 0;
            } else {
                int maxX = w - rw;
                if (x > maxX) {
                    x = maxX;
                }
            }

            if (y < 0) {
                y = 0;
            } else {
                int maxY = h - rh;
                if (y > maxY) {
                    y = maxY;
                }
            }

            return new Rect(x, y, x + rw, y + rh);
        }
    }
    //实时屏幕检查
    public void adjustForHeight(Bitmap input) {
        if (input == null) {
            return;
        }
        int h = input.getHeight();

        if (h > 0 && h < screenHeight) {
            int w = input.getWidth();
            int offset = (screenHeight - h) / 2;

            // Rect.offset changes these rects in place, which is why recognize works on copies.
            depot.bagsConvert[0].first.offset(0, -offset);
            depot.bagsConvert[0].second.offset(0, -offset);
            depot.bagsConvert[0].squat.offset(0, -offset);
            depot.bagsConvert[0].ambush.offset(0, -offset);
            depot.bagsConvert[0].sightStatus.offset(0, -offset);
            depot.bagsConvert[0].timesMirror.offset(0,-offset);

            depot.bagsConvert[0].first = scaleRect(depot.bagsConvert[0].first, w, h);
            depot.bagsConvert[0].second = scaleRect(depot.bagsConvert[0].second, w, h);
            depot.bagsConvert[0].squat = scaleRect(depot.bagsConvert[0].squat, w, h);
            depot.bagsConvert[0].ambush = scaleRect(depot.bagsConvert[0].ambush, w, h);
            depot.bagsConvert[0].sightStatus = scaleRect(depot.bagsConvert[0].sightStatus, w, h);
            depot.bagsConvert[0].timesMirror = scaleRect(depot.bagsConvert[0].timesMirror, w, h);


            screenHeight = h;
            float whPercent = (float) screenHeight / AppConfig.screenLongSide;
            float resolutionScale = (float) screenHeight / 1080;
            if (aspectFlag == 1) {
                float realScale = 1.0f;
                if (AppConfig.screenShortSide <= 960) {
                    realScale = 2.0f / 3.0f;
                } else if (AppConfig.screenShortSide >= 1440) {
                    realScale = 4.0f / 3.0f;
                }
                int left1X = (int) (AppConfig.screenLongSide - 622 * realScale);
                int left1Y = (int) (114 * realScale);
                float right = 144 * realScale;
                float height = 46 * realScale;
                depot.bagsConvert[0].sightFirst = makeRect(left1X, left1Y, (int) (left1X + right), (int) (left1Y + height));
                int left2y = (int) (593 * realScale);
                depot.bagsConvert[0].sightSecond = makeRect(left1X, left2y, (int) (left1X + right), (int) (left2y + height));

            } else {
                int offsetX = 80;
                if (whPercent == 0.5625) {
                    offsetX = 0;
                }
                int left1X = (int) (AppConfig.screenLongSide - (offsetX + 625) * resolutionScale);
                int left1Y = (int) (114 * resolutionScale);
                offsetX += 100;
                int right = (int) (left1X + offsetX * resolutionScale);
                float height = 48 * resolutionScale;
                depot.bagsConvert[0].sightFirst = makeRect(left1X, left1Y, right, (int) (left1Y + height));
                int left2y = (int) (resolutionScale * 535);
                depot.bagsConvert[0].sightSecond = makeRect(left1X, left2y, right, (int) (left2y + height));
            }

            float sightScale = 32f / depot.bagsConvert[0].sightFirst.height();
            bagSightWidth = (int) (depot.bagsConvert[0].sightFirst.width() * sightScale);
            timesMirrorSize = (int) (depot.bagsConvert[0].timesMirror.width() * sightScale);

            LogUtils.info("bagX sight sightScale w=" + bagSightWidth + " h=" + 32 + ", whPercent=" + whPercent);
            LogUtils.info("bagX sight timesMirrorSightSize="+timesMirrorSize);
            LogUtils.info("bagX sight first=" + depot.bagsConvert[0].sightFirst + " second=" + depot.bagsConvert[0].sightSecond);
            LogUtils.info("bagX sight timesMirror=" + depot.bagsConvert[0].timesMirror);

        }
    }

    /**
     * sRGB-to-linear conversion followed by the CIE Y row, scaled back to 0..1. This is used where
     * Color.luminance is not available (before API 24). The buffer is per thread.
     */
    private double relativeLuminance(int color) {
        double[] outXyz = xyzCache.get();
        if (outXyz == null) {
            outXyz = new double[3];
            xyzCache.set(outXyz);
        }

        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);

        if (outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }

        double sr = r / 255.0;
        sr = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
        double sg = g / 255.0;
        sg = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
        double sb = b / 255.0;
        sb = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);

        // Y must be scaled to 100 because in the CIE XYZ color space Y represents luminance with
        // a value of 0 to 100.
        outXyz[0] = 100 * ((0.4124 * sr) + (0.3576 * sg) + (0.1805 * sb));
        outXyz[1] = 100 * ((0.2126 * sr) + (0.7152 * sg) + (0.0722 * sb));
        outXyz[2] = 100 * ((0.0193 * sr) + (0.1192 * sg) + (0.9505 * sb));

        return outXyz[1] / 100;
    }

    private boolean isHonorDevice() {
        if ("HONOR".equals(Build.MANUFACTURER) && "KJR-W09".equals(Build.MODEL)) {
            return true;
        }
        return false;
    }

    /**
     * True for 2560x1600 except the listed models, and for two single-model resolutions. loadDepot
     * then moves the sight boxes 50 px left.
     */
    private boolean isSpecialResolution() {

        if (AppConfig.screenLongSide == 2560 && AppConfig.screenShortSide == 1600) {
            if ("MRR-W29".equals(Build.MODEL)) {
                return false;
            }

            if ("DBY-W09".equals(Build.MODEL)) {
                return false;
            }

            if (Build.MODEL.contains("TB-J716F")) {
                return false;
            }

            if ("MRR-W09".equals(Build.MODEL)) {
                return false;
            }

            if ("VRD-W09".equals(Build.MODEL)) {
                return false;
            }

            if ("SCM-W09".equals(Build.MODEL)) {
                return false;
            }
            return true;

        } else if (AppConfig.screenLongSide == 2000 && AppConfig.screenShortSide == 1200) {
            if ("KJR-W09".equals(Build.MODEL)) {
                return true;
            }
        } else if (AppConfig.screenLongSide == 1920 && AppConfig.screenShortSide == 1200) {
            if ("JDN2-W09".equals(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Steps the slot's convert value: under scale 8 it goes 8 → 6 → 4 → 8, and under scale 6 it
     * goes 6 → 4 → 3 → 6. Any other scale leaves it unchanged. The new value is returned and
     * survives recognition while the scale stays the same.
     */
    public int cycleSightConvert(boolean first) {
        if(first){
            if(firstSightScale==8){
                if(firstSightConvert==8){
                    firstSightConvert = 6;
                }else if(firstSightConvert==6){
                    firstSightConvert = 4;
                }else{
                    firstSightConvert = 8;
                }
            }
            if(firstSightScale==6){
                if(firstSightConvert==6){
                    firstSightConvert = 4;
                }else if(firstSightConvert==4){
                    firstSightConvert = 3;
                }else{
                    firstSightConvert = 6;
                }
            }
            return firstSightConvert;
        }else{
            if(secondSightScale==8){
                if(secondSightConvert==8){
                    secondSightConvert = 6;
                }else if(secondSightConvert==6){
                    secondSightConvert = 4;
                }else{
                    secondSightConvert = 8;
                }
            }
            if(secondSightScale==6){
                if(secondSightConvert==6){
                    secondSightConvert = 4;
                }else if(secondSightConvert==4){
                    secondSightConvert = 3;
                }else{
                    secondSightConvert = 6;
                }
            }
            return secondSightConvert;
        }
    }
}
