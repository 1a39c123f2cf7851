package com.zennemex.injectmotionevent.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zennemex.injectmotionevent.bean.ImgTrain;
import com.zennemex.injectmotionevent.bean.WeaponsDepot;
import com.zennemex.injectmotionevent.bean.ZFpsConfig;
import com.zennemex.injectmotionevent.bean.ZFpsSwitchHelper;
import com.zennemex.injectmotionevent.bean.ZFpsTips;
import com.zennemex.injectmotionevent.server.InjectServer;
import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;
import com.zennemex.injectmotionevent.util.FileUtils;
import com.zennemex.injectmotionevent.util.LogBuffer;
import com.zennemex.injectmotionevent.util.RomUtils;
import com.zennemex.injectmotionevent.util.ScreenshotUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * 枪械、瞄具与姿态的截图识别
 */
public class WeaponsManager {

    private Handler workHandler;
    private float scale = 1;
    private WeaponsDepot weaponsDepot;
    private File sightDir;
    private int screenHeight;
    public ZFpsSwitchHelper switchHelper;
    private String sizeDir;
    private static String weaponsPath;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            weaponsPath = "dortabex/weaponsX2/com.tencent.tmgp.pubgmh";
        } else {
            weaponsPath = "Android/data/com.dortabex.center/files/weapons/com.tencent.tmgp.pubgmhd";
        }
    }

    private File weaponIconDir = new File(FileUtils.getExternalStoragePath(), weaponsPath + "/1080x2312");
    private File configFile = new File(FileUtils.getExternalStoragePath(), weaponsPath + "/config.json");
    private ZFpsConfig config;
    private int sightScale;
    private int timesMirrorSize;
    private PatternSearcher sightPattern;
    private PatternSearcher ambushPattern;
    private PatternSearcher squatPattern;
    private BagMatcher[] bagMatchers = new BagMatcher[8];
    private TemplateMatcher[] sightMatchers = new TemplateMatcher[8];
    private TemplateMatcher[] mirrorMatchers = new TemplateMatcher[9];
    private SparseArray<Integer>[] sightPixelMaps = new SparseArray[16];
    private SampleBucket[] sampleBuckets = new SampleBucket[16];
    private int sampleCount;
    private int samplingCount;
    private int screenType = 0; //全面屏幕显示1、传统：0
    private int lastSightFirst;//第一把枪瞄具
    private int lastSightSecond;//第二把枪瞄具
    private int sightConvertFirst = 0;//第一把枪瞄具放大倍数
    private int sightConvertSecond = 0;//第二把枪瞄具放大倍数
    private boolean firstWeapon;//第一把枪是不是主枪 1:第一把 0:第二把
    private boolean running;
    private Rect previewRect = new Rect(1298, 592, 1394, 640);
    private Rect trainRegion = new Rect(1866, 136, 1966, 184);
    private float heightScale;//武器匹配高度缩放比例
    private float widthScale;//武器匹配宽度缩放比例
    private int[] lastSample;
    public int matchWeaponId = -1;
    private int weaponSlot = 0; //主枪位、副枪位
    private int weaponIndex = 0;
    private boolean trainingActive;
    private SampleBucket[] trainBuckets = new SampleBucket[9];
    private SparseArray<Integer>[] trainPixelMaps = new SparseArray[9];
    private ImgTrain trainConfig;

    public static class SampleBucket {
        int[] pixels;//抠图之后像素信息
        int width;
        int height;
    }

    private WeaponsManager() {
        //以较低优先级启动线程
        HandlerThread runner = new HandlerThread("z_fps");
        runner.setPriority(2);
        runner.start();
        workHandler = new Handler(runner.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_WEAPONS_RECOGNIZE && Config.recognizeEnabled) {
                    recognizeWeapons();
                }
            }
        };
    }

    private Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                captureSamples();
                workHandler.postDelayed(this, 300);
            }
        }
    };

    private Runnable weaponSampleTask = new Runnable() {
        @Override
        public void run() {
            if (trainingActive) {
                sampleWeapon(trainConfig);
                workHandler.postDelayed(this, 300);
            }
        }
    };

    private static class InstanceHolder {
        private static WeaponsManager instance = new WeaponsManager();
    }

    public static WeaponsManager getInstance() {
        return InstanceHolder.instance;
    }

    public ZFpsConfig getConfig() {
        return config;
    }

    public void loadDepot() {
        try {
            weaponsDepot = new WeaponsDepot();
            WeaponsDepot load = KeyMapManager.weaponsDepot;
            if (load == null) {
                switchHelper = new ZFpsSwitchHelper(weaponsDepot);
                return;
            }
            weaponsDepot.bagsConvert = new WeaponsDepot.BagInfo[2];
            WeaponsDepot.BagInfo bagsEmulator = new WeaponsDepot.BagInfo();
            WeaponsDepot.BagInfo bags = new WeaponsDepot.BagInfo();
            weaponsDepot.bagsConvert[0] = bagsEmulator;
            weaponsDepot.bagsConvert[1] = bags;

            float wh = (float) Config.screenHeight / (float) Config.screenWidth;
            float widthPscale = (float) Config.screenHeight / 1080f;
            //判断是全面屏还是刘海屏
            if (wh >= (9f / 16f)) {
                screenType = 1; //全面屏和瀑布屏
            } else {
                screenType = 0;//传统屏幕
            }
            //加载图片地址路径
            selectSizeDir();
            loadScaleConfig();
            loadSightImages();

            if (load.bags != null) {
                bagsEmulator.first = scaleRect(load.bags.first);
                bagsEmulator.second = scaleRect(load.bags.second);
                bagsEmulator.squat = scaleRect(load.bags.squat);
                bagsEmulator.ambush = scaleRect(load.bags.ambush);
                bagsEmulator.sightStatus = scaleRect(load.bags.sightStatus);
                bagsEmulator.timesMirror = scaleRect(load.bags.timesMirror);

                if (wh > (9f / 16f)) {
                    float whScale;
                    if (Config.screenHeight <= 960) {
                        //宽屏缩放 水滴屏幕
                        whScale = (float) (2f / 3f);
                    } else if (Config.screenHeight >= 1440 && Config.screenHeight < 1750) {
                        //平板缩放
                        whScale = (float) 4f / 3f;
                    } else if (Config.screenHeight >= 1750) {
                        whScale = (float) 8f / 5.4f;
                    } else {
                        //手机缩放
                        whScale = 1.0f;
                    }
                    int bagLt = (int) (Config.screenWidth - 630 * whScale);
                    // 特殊分辨率机型额外偏移
                    if (isSpecialResolution()) {
                        bagLt -= 50;
                    }
                    int bagRb1 = (int) (117 * whScale);
                    int bagRb2 = (int) (bagLt + (117 + 32) * whScale);
                    int bagRb3 = (int) (48 * whScale);
                    bagsEmulator.sightFirst = makeRect(bagLt, bagRb1, bagRb2, (bagRb1 + bagRb3));
                    bagRb1 = (int) (600 * whScale);
                    bagsEmulator.sightSecond = makeRect(bagLt, bagRb1, bagRb2, (bagRb1 + bagRb3));
                } else {
                    int bagLt = (int) (Config.screenWidth - (635 + (wh == (9f / 16f) ? 0 : 80)) * widthPscale);
                    int bagRb1 = (int) ((Config.screenWidth + "x" + Config.screenHeight).equals("2772x1344") || ((Config.screenWidth + "x" + Config.screenHeight).equals("2400x1176") && RomUtils.isEmui()) ? 135 * widthPscale : 120 * widthPscale);
                    int bagRb2 = (int) (bagLt + (105 + (wh == (9f / 16f) ? 0 : 80)) * widthPscale);
                    int bagRb3 = (int) (48 * widthPscale);

                    bagsEmulator.sightFirst = makeRect(bagLt, bagRb1, bagRb2, (bagRb1 + bagRb3));
                    bagRb1 = (int) (540 * widthPscale);
                    bagsEmulator.sightSecond = makeRect(bagLt, bagRb1, bagRb2, (bagRb1 + bagRb3));
                }

                float scale = 32f / (float) bagsEmulator.sightFirst.height();
                //根据抠图比例算出sight跟mirror需要缩放的宽度
                sightScale = (int) (bagsEmulator.sightFirst.width() * scale);
                timesMirrorSize = (int) (bagsEmulator.timesMirror.width() * scale);
                FileLogger.logInfo("bag sight scale w=" + sightScale + " h=" + 32 + ", whPercent=" + wh);
                FileLogger.logInfo("bag sight first=" + bagsEmulator.sightFirst + " second=" + bagsEmulator.sightSecond);

                sightPattern = new PatternSearcher(3, bagsEmulator.first,
                        new PatternPoint(89, 26, false), new PatternPoint(51, 27, false), new PatternPoint(71, 28, true), new PatternPoint(53, 33, true), new PatternPoint(92, 35, true),
                        new PatternPoint(40, 45, true), new PatternPoint(33, 47, false), new PatternPoint(71, 47, false), new PatternPoint(103, 48, true), new PatternPoint(109, 48, false),
                        new PatternPoint(56, 52, false), new PatternPoint(82, 54, false), new PatternPoint(35, 63, true), new PatternPoint(106, 63, true), new PatternPoint(53, 64, false),
                        new PatternPoint(70, 64, true), new PatternPoint(88, 64, false), new PatternPoint(83, 75, false), new PatternPoint(59, 76, false), new PatternPoint(33, 78, false),
                        new PatternPoint(71, 79, false), new PatternPoint(102, 80, true), new PatternPoint(108, 80, false), new PatternPoint(40, 82, true), new PatternPoint(89, 94, true),
                        new PatternPoint(54, 95, true), new PatternPoint(51, 99, false), new PatternPoint(71, 99, true), new PatternPoint(91, 99, false));
                if (isHonorDevice()) {
                    sightPattern.tolerance = 8;
                }
                ambushPattern = new PatternSearcher(3, bagsEmulator.first,
                        new PatternPoint(64, 46, false), new PatternPoint(64, 51, true), new PatternPoint(56, 53, false), new PatternPoint(42, 55, false),
                        new PatternPoint(60, 55, true), new PatternPoint(67, 55, true), new PatternPoint(72, 55, false), new PatternPoint(105, 57, false),
                        new PatternPoint(21, 59, false), new PatternPoint(36, 59, true), new PatternPoint(52, 59, true), new PatternPoint(75, 59, true),
                        new PatternPoint(101, 59, true), new PatternPoint(87, 61, false), new PatternPoint(62, 62, true), new PatternPoint(42, 64, false),
                        new PatternPoint(89, 65, true), new PatternPoint(118, 65, false), new PatternPoint(97, 66, false), new PatternPoint(112, 66, true),
                        new PatternPoint(74, 67, true), new PatternPoint(46, 68, true), new PatternPoint(43, 71, false), new PatternPoint(53, 71, false),
                        new PatternPoint(111, 72, false), new PatternPoint(81, 73, true), new PatternPoint(98, 73, true), new PatternPoint(62, 74, true),
                        new PatternPoint(62, 78, false), new PatternPoint(81, 78, false), new PatternPoint(96, 78, false));
                squatPattern = new PatternSearcher(3, bagsEmulator.first,
                        new PatternPoint(75, 28, false), new PatternPoint(76, 33, true), new PatternPoint(66, 36, false), new PatternPoint(71, 36, true),
                        new PatternPoint(79, 38, true), new PatternPoint(84, 39, false), new PatternPoint(62, 40, true), new PatternPoint(56, 42, false),
                        new PatternPoint(55, 47, true), new PatternPoint(73, 48, true), new PatternPoint(90, 48, true), new PatternPoint(97, 49, false),
                        new PatternPoint(51, 50, false), new PatternPoint(85, 55, true), new PatternPoint(65, 56, true), new PatternPoint(60, 59, false),
                        new PatternPoint(77, 60, true), new PatternPoint(96, 60, true), new PatternPoint(71, 63, false), new PatternPoint(100, 63, false),
                        new PatternPoint(69, 69, true), new PatternPoint(92, 72, true), new PatternPoint(85, 74, true), new PatternPoint(73, 76, true),
                        new PatternPoint(79, 76, false), new PatternPoint(95, 77, false), new PatternPoint(64, 78, false), new PatternPoint(99, 81, true),
                        new PatternPoint(105, 84, false), new PatternPoint(96, 89, false), new PatternPoint(100, 89, true), new PatternPoint(84, 90, true),
                        new PatternPoint(62, 91, true), new PatternPoint(73, 91, true), new PatternPoint(81, 94, false), new PatternPoint(67, 95, false));
            }

            if (load.sights != null) {
                weaponsDepot.sights = new WeaponsDepot.AccessoryInfo[6];
                for (WeaponsDepot.AccessoryInfo sight : load.sights) {
                    if (sight.id >= 0 && sight.id < weaponsDepot.sights.length) {
                        weaponsDepot.sights[sight.id] = new WeaponsDepot.AccessoryInfo(sight);
                    }
                }
            }

            if (load.body != null) {
                weaponsDepot.body = new WeaponsDepot.AccessoryInfo[load.body.length];
                for (int i = 0; i < load.body.length; ++i) {
                    weaponsDepot.body[i] = new WeaponsDepot.AccessoryInfo(load.body[i]);
                }
            }

            WeaponsDepot.WeaponInfo weaponKnife = null;
            weaponsDepot.weapons = null;
            screenHeight = Config.screenHeight;
            if (load.weapons != null) {
                weaponsDepot.weapons = new WeaponsDepot.WeaponInfo[load.weapons.length];
                int i = 0;
                for (WeaponsDepot.WeaponInfo weapon : load.weapons) {
                    weapon = loadWeaponIcon(weapon);
                    if (weapon != null) {
                        //id为13的武器放到最后
                        if (weapon.id == 13) {
                            weaponKnife = weapon;
                            continue;
                        }
                        weaponsDepot.weapons[i] = weapon;
                        weapon.bufIndex = i;
                        i++;
                    }
                }
                if (weaponKnife != null) {
                    weaponsDepot.weapons[i] = weaponKnife;
                    weaponKnife.bufIndex = i;
                }
            }
            switchHelper = new ZFpsSwitchHelper(weaponsDepot);
        } catch (Exception e) {
            Log.e("WeaponsMgr ", "", e);
        }
    }

    private Rect scaleRect(Rect in) {
        return clampRect(in.left, in.top, in.right, in.bottom, Config.screenWidth, Config.screenHeight);
    }

    private Rect scaleRectTo(Rect in, int maxWidth, int maxHeight) {
        return clampRect(in.left, in.top, in.right, in.bottom, maxWidth, maxHeight);
    }

    private Rect makeRect(int left, int top, int right, int bottom) {
        return clampRect(left, top, right, bottom, Config.screenWidth, Config.screenHeight);
    }

    private Rect clampRect(int left, int top, int right, int bottom, int maxWidth, int maxHeight) {
        int outLeft;
        int outTop;
        int width = right - left;
        int height = bottom - top;
        if (left < 0) {
            outLeft = 0;
        } else {
            outLeft = left;
            int maxLeft = maxWidth - width;
            if (outLeft > maxLeft) {
                outLeft = maxLeft;
            }
        }

        if (top < 0) {
            outTop = 0;
        } else {
            outTop = top;
            int maxTop = maxHeight - height;
            if (outTop > maxTop) {
                outTop = maxTop;
            }
        }

        return new Rect(outLeft, outTop, outLeft + width, outTop + height);
    }

    /**
     * 生成一个Path地址
     */
    private File tmpDir = new File(FileUtils.getExternalStoragePath(), weaponsPath + "/tmp");

    public void selectSizeDir() {
        sightDir = null;
        sizeDir = null;
        File weaponsPath = new File(FileUtils.getExternalStoragePath(), WeaponsManager.weaponsPath);
        if (weaponsPath.exists()) {
            String[] fileList = weaponsPath.list();
            if (fileList == null) {
                return;
            }

            int targetSmall = 1080;
            int targetBig = 1920;
            int selectWidth = 0;
            int selectHeight = 0;
            String selectPathStr = null;
            if (Config.screenHeight <= 960) {
                //宽屏缩放 水滴屏幕
                targetSmall = (int) (Config.screenHeight * (1.5f));
                targetBig = (int) (Config.screenWidth * (1.5f));
            } else if (Config.screenHeight >= 1440) {
                //平板缩放
                targetSmall = (int) (Config.screenHeight * (0.75f));
                targetBig = (int) (Config.screenWidth * (0.75f));
            } else {
                targetSmall = Config.screenHeight;
                targetBig = Config.screenWidth;
            }

            for (String pathStr : fileList) {
                String[] split = pathStr.split("x");
                try {
                    if (split.length == 2) {
                        int width = Integer.parseInt(split[0]);
                        int height = Integer.parseInt(split[1]);
                        if (width > height) {
                            int temp = width;
                            width = height;
                            height = temp;
                        }
                        if (height == targetBig && height == 1920 && width == targetSmall && width == 1080) {
                            selectPathStr = pathStr;
                            selectWidth = width;
                            selectHeight = height;
                            break;
                        } else if (targetSmall == 1080) {
                            if (width == 1080) {
                                int spacing = Math.abs(targetBig - height);
                                if (spacing < Math.abs(targetBig - selectHeight)) {
                                    selectPathStr = pathStr;
                                    selectWidth = width;
                                    selectHeight = height;
                                }
                            }
                        } else {
                            int spacing = (Math.abs(targetSmall - width)) + (Math.abs(targetBig - height));
                            if (spacing < (Math.abs(targetSmall - selectWidth)) + (Math.abs(targetBig - selectHeight))) {
                                selectPathStr = pathStr;
                                selectWidth = width;
                                selectHeight = height;
                            }
                        }
                    }
                } catch (Exception e) {
                    FileLogger.logError(e.toString());
                }

            }
            if ("JAD-AL50".equals(Build.MODEL)) {
                selectPathStr = "1200x1920";
            }
            FileLogger.logInfo("readSightsConfigurationSizeDir selectWidth=" + selectHeight + ", selectHeight=" + selectWidth + ", sizeDir=" + selectPathStr);
            if (!TextUtils.isEmpty(selectPathStr)) {
                sizeDir = selectPathStr;
                sightDir = new File(weaponsPath, selectPathStr);
                FileLogger.logInfo("sights path=" + sightDir.getAbsolutePath());
            }
        }
    }

    private void loadScaleConfig() {
        try {
            widthScale = 0;
            heightScale = 0;
            String json = FileUtils.readFileToString(configFile.getAbsolutePath());
            Gson gson = new Gson();
            config = gson.fromJson(json, ZFpsConfig.class);
            float factor = 1;
            if (Config.screenHeight <= 960) {
                //宽屏缩放 水滴屏幕
                factor = 1.5f;
            } else if (Config.screenHeight >= 1440 && Config.screenHeight < 1750) {
                //平板缩放
                factor = 0.75f;
            }

            int targetSmall = (int) (Config.screenHeight * factor);
            int targetBig = (int) (Config.screenWidth * factor);
            int selectWidth = 0;
            int selectHeight = 0;
            if (config.scaleMap != null) {
                Set<Map.Entry<String, Float>> entries = config.scaleMap.entrySet();
                for (Map.Entry<String, Float> entry : entries) {
                    String[] split = entry.getKey().split("x");
                    if (split.length != 2) {
                        continue;
                    }

                    Float weaponScale = entry.getValue();
                    int width = Integer.parseInt(split[0]);
                    int height = Integer.parseInt(split[1]);
                    if (targetSmall == 1080) {
                        if (width == 1080) {
                            int spacing = Math.abs(targetBig - height);
                            if (spacing < Math.abs(targetBig - selectHeight)) {
                                config.scale = 0.25f / weaponScale;
                                heightScale = widthScale = weaponScale * factor;
                                selectWidth = width;
                                selectHeight = height;
                            }
                        }
                    } else {
                        int spacing = (Math.abs(targetSmall - width)) + (Math.abs(targetBig - height));
                        if (spacing < (Math.abs(targetSmall - selectWidth)) + (Math.abs(targetBig - selectHeight))) {
                            config.scale = 0.25f / weaponScale;
                            heightScale = widthScale = weaponScale * factor;
                            selectWidth = width;
                            selectHeight = height;
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logError(e.toString());
        }
        FileLogger.logInfo("weaponHScale=" + heightScale + ", weaponWScale=" + widthScale);
    }

    public void loadSightImages() {
        if (sightDir == null || config == null) {
            return;
        }

        if (config.sights != null && config.sights.length > 0) {
            int sightIndex = 0;
            int mirrorIndex = 0;
            for (ZFpsConfig.Sight sight : config.sights) {
                if (sight == null) {
                    continue;
                }
                File sightTemplate = new File(sightDir, "sight" + sight.id + ".png");
                if (sightTemplate.exists() && sightTemplate.isFile()) {
                    if (sightIndex < sightMatchers.length) {
                        Bitmap bitmap = BitmapFactory.decodeFile(sightTemplate.getAbsolutePath());
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int[] sightTemplatePixels = new int[width * height];
                        bitmap.getPixels(sightTemplatePixels, 0, width, 0, 0, width, height);
                        Float errScale;
                        if (sizeDir != null && sight.errs != null) {
                            errScale = sight.errs.get(sizeDir);
                        } else {
                            errScale = null;
                        }
                        if (errScale == null) {
                            errScale = 0.94f;
                        }
                        sightMatchers[sightIndex] = new TemplateMatcher(sightTemplatePixels, width, height, errScale, sight.sight, sight.name);
                        sightIndex++;
                        bitmap.recycle();
                    }
                }

                File mirrorTemplate = new File(sightDir, "mirror" + sight.id + ".png");
                if (mirrorTemplate.exists() && mirrorTemplate.isFile()) {
                    if (mirrorIndex < mirrorMatchers.length) {
                        Bitmap bitmap = BitmapFactory.decodeFile(mirrorTemplate.getAbsolutePath());
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int[] mirrorTemplatePixels = new int[width * height];
                        bitmap.getPixels(mirrorTemplatePixels, 0, width, 0, 0, width, height);
                        Float errScale = null;
                        if (sizeDir != null && sight.errs != null) {
                            errScale = sight.errs.get(sizeDir);
                        }
                        if (errScale == null) {
                            errScale = 0.94f;
                        }
                        mirrorMatchers[mirrorIndex] = new TemplateMatcher(mirrorTemplatePixels, width, height, errScale, sight.sight, sight.name);
                        mirrorIndex++;
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    private WeaponsDepot.WeaponInfo loadWeaponIcon(WeaponsDepot.WeaponInfo weapon) {
        if (config == null || weaponIconDir == null || weapon == null) {
            return null;
        }
        try {
            File weaponIconFile = new File(weaponIconDir, weapon.id + ".png");
            if (weaponIconFile.exists() && weaponIconFile.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(weaponIconFile.getAbsolutePath());
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] diffWeaponXPixels = new int[width * height];
                bitmap.getPixels(diffWeaponXPixels, 0, width, 0, 0, width, height);
                WeaponsDepot.WeaponInfo newWeapon = new WeaponsDepot.WeaponInfo(weapon);
                float threshold = 0.95f;
                if (config.weaponsMatch != null && weapon.id < config.weaponsMatch.length) {
                    threshold = config.weaponsMatch[weapon.id];

                }
                newWeapon.diffWeaponX = new Template(diffWeaponXPixels, width, height, threshold, weapon.name);
                bitmap.recycle();
                return newWeapon;
            }

        } catch (Exception e) {
            FileLogger.logError("WeaponsMgr " + e.toString());
        }
        return null;
    }

    public void recognizeWeapons() {
        Bitmap sub = null;
        try {
            if (weaponsDepot == null || weaponsDepot.weapons == null) {
                FileLogger.logInfo("WeaponsMgr weaponsDepot null");
                return;
            }

            long start = SystemClock.uptimeMillis();

            Rect whole = new Rect(0, 0, Config.screenWidth, Config.screenHeight);
            sub = ScreenshotUtils.screenshot(whole);
            adjustBagOffset(sub);
            ScreenshotUtils.saveBitmapNoop(sub, 100, tmpDir + "/fullScreen.png");

            Rect sightFirstRect = new Rect(weaponsDepot.bagsConvert[0].sightFirst);
            Rect sightSecondRect = new Rect(weaponsDepot.bagsConvert[0].sightSecond);
            int[] sightPixels1 = cropBagSight(sub, sightFirstRect, tmpDir + "/bagSight1.png");
            int[] sightPixels2 = cropBagSight(sub, sightSecondRect, tmpDir + "/bagSight2.png");

            BagResult bagSight1Result = matchBag(bagMatchers, sightPixels1, sightScale, 32, "bagSight1_1.png", true);
            BagResult bagSight2Result = matchBag(bagMatchers, sightPixels2, sightScale, 32, "bagSight2_1.png", false);

            if (bagSight1Result == null && bagSight2Result == null) {
                LogBuffer.append("WeaponsMgr ");
                ZFpsTips tips = new ZFpsTips();
                int[] firstSize = new int[2];
                int[] secondSize = new int[2];
                if (weaponSlot == 0) {
                    WeaponsDepot.WeaponInfo weapon1Info = null;
                    //从第一把枪开始判断
                    int[] firstPixels = extractWeaponPixels(sub, new Rect(weaponsDepot.bagsConvert[0].first), firstSize, tmpDir + "/first.png");
                    weapon1Info = matchWeapon(firstPixels, firstSize[0], firstSize[1], true);
                    if (weapon1Info != null) {
                        LogBuffer.append("first ");
                        tips.id = weapon1Info.id;
                        tips.name = weapon1Info.name;
                        ZFpsTips.bufIndex = weapon1Info.bufIndex;
                        tips.isFirstWeapon = true;
                    } else {
                        int[] secondPixels = extractWeaponPixels(sub, new Rect(weaponsDepot.bagsConvert[0].second), secondSize, tmpDir + "/second.png");
                        WeaponsDepot.WeaponInfo weapon2Info = matchWeapon(secondPixels, secondSize[0], secondSize[1], false);
                        if (weapon2Info != null) {
                            LogBuffer.append("second");
                            //匹配到第二把枪放在副枪位
                            weaponSlot = 1;
                            tips.id = weapon2Info.id;
                            tips.name = weapon2Info.name;
                            ZFpsTips.bufIndex = weapon2Info.bufIndex;
                            tips.isFirstWeapon = false;
                        }
                    }
                } else {
                    // 从第二把枪开始判断
                    int[] secondPixels = extractWeaponPixels(sub, new Rect(weaponsDepot.bagsConvert[0].second), secondSize, tmpDir + "/second.png");
                    WeaponsDepot.WeaponInfo weapon2Info = matchWeapon(secondPixels, secondSize[0], secondSize[1], false);
                    if (weapon2Info != null) {
                        LogBuffer.append("second");
                        tips.id = weapon2Info.id;
                        tips.name = weapon2Info.name;
                        ZFpsTips.bufIndex = weapon2Info.bufIndex;
                        tips.isFirstWeapon = false;
                    } else {
                        int[] firstPixels = extractWeaponPixels(sub, new Rect(weaponsDepot.bagsConvert[0].first), firstSize, tmpDir + "/first.png");
                        WeaponsDepot.WeaponInfo weapon1Info = matchWeapon(firstPixels, firstSize[0], firstSize[1], true);
                        if (weapon1Info != null) {
                            LogBuffer.append("first");
                            weaponSlot = 0;
                            tips.id = weapon1Info.id;
                            tips.name = weapon1Info.name;
                            ZFpsTips.bufIndex = weapon1Info.bufIndex;
                            tips.isFirstWeapon = true;
                        }
                    }
                }

                //匹配枪械
                if (!TextUtils.isEmpty(tips.name)) {
                    Rect rectIn = new Rect(weaponsDepot.bagsConvert[0].sightStatus);
                    int[] imgRgbPixels = cropRegion(sub, rectIn, tmpDir + "/sight.png");
                    int sight = matchSight(imgRgbPixels, rectIn.width(), rectIn.height(), 33, 60, 0.366f, 0.7f, 0.7f, 1.0f, sightPattern, "sight");

                    if (sight == 1) {
                        //开镜状态位
                        tips.sight |= 0x40000000;
                    }

                    rectIn = new Rect(weaponsDepot.bagsConvert[0].squat);
                    imgRgbPixels = cropRegion(sub, rectIn, tmpDir + "/squat.png");
                    int state = matchSight(imgRgbPixels, rectIn.width(), rectIn.height(), 45, 60, 0.129f, 0.67f, 0.7f, 1.0f, squatPattern, "");
                    if (state == 1) {
                        tips.body = 1; //蹲
                    } else {
                        rectIn = new Rect(weaponsDepot.bagsConvert[0].ambush);
                        imgRgbPixels = cropRegion(sub, rectIn, tmpDir + "/ambush.png");
                        state = matchSight(imgRgbPixels, rectIn.width(), rectIn.height(), 19, 60, 0.129f, 0.67f, 0.7f, 1.0f, ambushPattern, "");
                        if (state == 1) {
                            tips.body = 2; //趴
                        } else {
                            tips.body = 0; //站
                        }
                    }

                    rectIn = new Rect(weaponsDepot.bagsConvert[0].timesMirror);
                    imgRgbPixels = cropTimesMirror(sub, rectIn, tmpDir + "/timesMirror.png");
                    BagResult result = matchBody(imgRgbPixels, timesMirrorSize);
                    if (result != null) {
                        if (tips.isFirstWeapon) {
                            if (result.level >= 6) {
                                if (sightConvertFirst == 0 || result.level != lastSightFirst) {
                                    sightConvertFirst = result.level;
                                }
                            }
                            lastSightFirst = result.level;
                        } else {
                            if (result.level >= 6) {
                                if (sightConvertSecond == 0 || result.level != lastSightSecond) {
                                    sightConvertSecond = result.level;
                                }
                            }
                            lastSightSecond = result.level;
                        }
                    }
                    tips.sight |= weaponSlot == 0 ? lastSightFirst : lastSightSecond;
                }
                tips.sightConvert = tips.isFirstWeapon ? sightConvertFirst : sightConvertSecond;
                LogBuffer.append(tips.toString());
                LogBuffer.append(" time: " + (SystemClock.uptimeMillis() - start));
                LogBuffer.flush();
                switchHelper.switchWeaponsFps(tips);
            } else {
                if (bagSight1Result == null) {
                    lastSightFirst = 0;
                } else {
                    if (bagSight1Result.level >= 6) {
                        if (sightConvertFirst == 0 || bagSight1Result.level != lastSightFirst) {
                            sightConvertFirst = bagSight1Result.level;
                        }
                    }
                    lastSightFirst = bagSight1Result.level;
                }
                if (bagSight2Result == null) {
                    lastSightSecond = 0;
                } else {
                    if (bagSight2Result.level >= 6) {
                        if (sightConvertSecond == 0 || bagSight2Result.level != lastSightSecond) {
                            sightConvertSecond = bagSight2Result.level;
                        }
                    }
                    lastSightSecond = bagSight2Result.level;
                }

                ZFpsTips tipsNull = new ZFpsTips();
                switchHelper.switchWeaponsFps(tipsNull);
            }
            sub.recycle();
        } catch (Exception e) {
            Log.e("knife_server_java", "WeaponsMgr", e);
            if (sub != null) {
                sub.recycle();
            }
            LogBuffer.flush();
        }
        scheduleRecognize(10);
    }

    /**
     * 调整bag图标截图偏移量：制作bag偏移量调整适应不同比例的全面屏
     */
    public void adjustBagOffset(Bitmap bigPic) {
        if (bigPic == null) {
            return;
        }
        int screenHNew = bigPic.getHeight();
        if (screenHNew <= 0 || screenHNew >= screenHeight) {
            return;
        }

        int width = bigPic.getWidth();
        int bagOffsetY = (screenHeight - screenHNew) / 2;
        weaponsDepot.bagsConvert[0].first.offset(0, -bagOffsetY);
        weaponsDepot.bagsConvert[0].second.offset(0, -bagOffsetY);
        weaponsDepot.bagsConvert[0].squat.offset(0, -bagOffsetY);
        weaponsDepot.bagsConvert[0].ambush.offset(0, -bagOffsetY);
        weaponsDepot.bagsConvert[0].sightStatus.offset(0, -bagOffsetY);
        weaponsDepot.bagsConvert[0].timesMirror.offset(0, -bagOffsetY);
        weaponsDepot.bagsConvert[0].first = scaleRectTo(weaponsDepot.bagsConvert[0].first, width, screenHNew);
        weaponsDepot.bagsConvert[0].second = scaleRectTo(weaponsDepot.bagsConvert[0].second, width, screenHNew);
        weaponsDepot.bagsConvert[0].squat = scaleRectTo(weaponsDepot.bagsConvert[0].squat, width, screenHNew);
        weaponsDepot.bagsConvert[0].ambush = scaleRectTo(weaponsDepot.bagsConvert[0].ambush, width, screenHNew);
        weaponsDepot.bagsConvert[0].sightStatus = scaleRectTo(weaponsDepot.bagsConvert[0].sightStatus, width, screenHNew);
        weaponsDepot.bagsConvert[0].timesMirror = scaleRectTo(weaponsDepot.bagsConvert[0].timesMirror, width, screenHNew);
        screenHeight = screenHNew;

        float wh = (float) Config.screenHeight / (float) Config.screenWidth;
        float whScale = (float) screenHeight / 1080f;
        int bagLt = (int) (Config.screenWidth - (625 + (wh == (9f / 16f) ? 0 : 80)) * whScale);
        int bagRb1 = (int) (115 * whScale);
        float bagRb2 = bagLt + (100 + (wh == (9f / 16f) ? 0 : 80)) * whScale;
        float bagRb3 = 48 * whScale;
        weaponsDepot.bagsConvert[0].sightFirst = makeRect(bagLt, bagRb1, (int) bagRb2, (int) (bagRb1 + bagRb3));
        int bagRb4 = (int) (535 * whScale);
        weaponsDepot.bagsConvert[0].sightSecond = makeRect(bagLt, bagRb4, (int) bagRb2, (int) (bagRb4 + bagRb3));

        float scale = 32f / (float) weaponsDepot.bagsConvert[0].sightFirst.height();
        //根据抠图比例算出sight跟mirror需要缩放的宽度
        sightScale = (int) (weaponsDepot.bagsConvert[0].sightFirst.width() * scale);
        FileLogger.logInfo("bag sight scale w=" + sightScale + " h=" + 32);
    }

    /**
     * 开启或停止枪械识别
     */
    public void setRunning(boolean running) {
        workHandler.removeMessages(MSG_WEAPONS_RECOGNIZE);
        if (running) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                scheduleRecognize(0);
            }
        } else {
            Config.recognizeActive = false;
        }
    }

    public static final int MSG_WEAPONS_RECOGNIZE = 0x28;

    public void scheduleRecognize(long delayMillis) {
        boolean support = ("com.tencent.tmgp.pubgmhd".equals(GameController.currentGamePackage) && (Config.controllerType == 1 ||
                Config.deviceName.contains("BETOP E1") || Config.deviceName.contains("BETOP EA") || Config.deviceName.contains("BETOP E2")));
        if (Config.recognizeActive && support) {
            workHandler.removeMessages(MSG_WEAPONS_RECOGNIZE);
            workHandler.sendEmptyMessageDelayed(MSG_WEAPONS_RECOGNIZE, delayMillis);
        }
    }

    private int[] cropBagSight(Bitmap bigPic, Rect rect, String filePath) {
        Bitmap sub1 = Bitmap.createBitmap(bigPic, rect.left, rect.top, rect.width(), rect.height());
        sub1 = ScreenshotUtils.scaleBitmap(sub1, sightScale, 32);
        int[] imgRgbPixels = new int[sub1.getWidth() * sub1.getHeight()];
        sub1.getPixels(imgRgbPixels, 0, sub1.getWidth(), 0, 0, sub1.getWidth(), sub1.getHeight());
        ScreenshotUtils.saveBitmapNoop(sub1, 100, filePath);
        sub1.recycle();
        return imgRgbPixels;
    }

    private int[] cropTimesMirror(Bitmap bigPic, Rect rect, String filePath) {
        Bitmap sub1 = Bitmap.createBitmap(bigPic, rect.left, rect.top, rect.width(), rect.height());
        sub1 = ScreenshotUtils.scaleBitmap(sub1, timesMirrorSize, timesMirrorSize);
        int[] imgRgbPixels = new int[sub1.getWidth() * sub1.getHeight()];
        sub1.getPixels(imgRgbPixels, 0, sub1.getWidth(), 0, 0, sub1.getWidth(), sub1.getHeight());
        ScreenshotUtils.saveBitmapNoop(sub1, 100, filePath);
        sub1.recycle();
        return imgRgbPixels;
    }

    private int[] cropRegion(Bitmap bigPic, Rect rectIn, String filePath) {
        try {
            int width = rectIn.width();
            int height = rectIn.height();
            int[] imgRgbPixels = new int[width * height];
            Bitmap sub1 = Bitmap.createBitmap(bigPic, rectIn.left, rectIn.top, width, height);
            sub1.getPixels(imgRgbPixels, 0, width, 0, 0, width, height);
            //先保存下图片
            ScreenshotUtils.saveBitmapNoop(sub1, 100, filePath);
            sub1.recycle();
            return imgRgbPixels;
        } catch (Exception e) {
            FileLogger.logError("path=" + filePath + "rect=" + rectIn + ", sw=" + bigPic.getWidth() + ", sh=" + bigPic.getHeight() + "    " + e.toString());
            throw e;
        }
    }

    private int[] extractWeaponPixels(Bitmap bigPic, Rect rectIn, int[] weaponImgRgbSize, String filePath) {
        int w = rectIn.width();
        int h = rectIn.height();
        Bitmap sub0 = Bitmap.createBitmap(bigPic, rectIn.left, rectIn.top, w, h);
        int targetWidth = (int) (w * widthScale);
        int targetHeight = (int) (h * heightScale);
        weaponImgRgbSize[0] = targetWidth;
        weaponImgRgbSize[1] = targetHeight;
        sub0 = ScreenshotUtils.scaleBitmap(sub0, targetWidth, targetHeight);
        int[] imgRgbPixels = new int[targetWidth * targetHeight];
        sub0.getPixels(imgRgbPixels, 0, targetWidth, 0, 0, targetWidth, targetHeight);

        float whiteCount = 0;
        for (int i = 0; i < imgRgbPixels.length; ++i) {
            int argb = imgRgbPixels[i];
            float[] hsl = new float[3];
            int notGrey = 0;
            Color.colorToHSV(argb, hsl);
            if (hsl[2] < 0.900f || hsl[1] > 0.1171875f || hsl[0] > 22f) {
                notGrey = 1;
            }
            whiteCount += notGrey == 1 ? 0 : 1;
            float lum = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Color.luminance(argb) : (float) toLuminance(argb);
            if (lum > 0.25f) {
                imgRgbPixels[i] = 0xffffffff;
            } else {
                imgRgbPixels[i] = 0xff000000;
            }
        }

        float scf = whiteCount / imgRgbPixels.length;
        sub0.recycle();
        if (scf < 0.01f || scf > 0.25) {
            return null;
        }
        return imgRgbPixels;
    }

    private static final ThreadLocal<double[]> xyzBuffer = new ThreadLocal<>();

    private double toLuminance(int color) {
        double[] outXyz = xyzBuffer.get();
        if (outXyz == null) {
            outXyz = new double[3];
            xyzBuffer.set(outXyz);
        }
        // Convert sRGB to CIE XYZ and return Y scaled to the range 0-1
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        if (outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }
        double r = red / 255.0;
        r = r < 0.04045 ? r / 12.92 : Math.pow((r + 0.055) / 1.055, 2.4);
        double g = green / 255.0;
        g = g < 0.04045 ? g / 12.92 : Math.pow((g + 0.055) / 1.055, 2.4);
        double b = blue / 255.0;
        b = b < 0.04045 ? b / 12.92 : Math.pow((b + 0.055) / 1.055, 2.4);

        outXyz[0] = 100 * (b * 0.1805 + g * 0.3576 + r * 0.4124);
        outXyz[1] = 100 * (b * 0.0722 + g * 0.7152 + r * 0.2126);
        outXyz[2] = 100 * (b * 0.9505 + g * 0.1192 + r * 0.0193);
        return outXyz[1] / 100;
    }

    public WeaponsDepot.WeaponInfo matchWeapon(int[] imgRgbPixels, int width, int height, boolean first) {
        WeaponsDepot.WeaponInfo weapon = null;
        if (imgRgbPixels != null) {
            float maxScore = 0;
            for (WeaponsDepot.WeaponInfo info : weaponsDepot.weapons) {
                if (info == null || info.diffWeaponX == null) {
                    continue;
                }
                float score = info.diffWeaponX.matchScore(imgRgbPixels, width, height);
                if (trainConfig != null && info.id == matchWeaponId && (weaponIndex == 0) == first) {
                    Gson gson = new Gson();
                    ImgTrain trans = new ImgTrain();
                    trans.setMatchId(matchWeaponId + 100);
                    trans.setMatch(score);
                    InjectServer.sendMessage("train#" + gson.toJson(trans));
                }
                if (score > maxScore && score >= info.diffWeaponX.threshold) {
                    weapon = info;
                    maxScore = score;
                }
            }
        }
        return weapon;
    }

    public int matchSight(int[] imgRgbPixels, int width, int height, int min, int max, float sMin, float sMax, float vMin, float vMax, PatternSearcher searcher1, String SearcherName) {
        int sizeCount = 0;
        for (int i = 0; i < imgRgbPixels.length; ++i) {
            int argb = imgRgbPixels[i];
            int grey = (int) (((float) ((argb & 0xff0000) >> 16)) * 0.299 + ((float) ((argb & 0xff00) >> 8)) * 0.587 + ((float) (argb & 0x0000ff)) * 0.114);
            float[] hsl = new float[3];
            int notGrey = 0;
            if (grey > 0x8c && grey <= 0xfa) {
                Color.colorToHSV(argb, hsl);
                if (hsl[0] >= min && hsl[0] <= max && hsl[1] >= sMin && hsl[1] <= sMax && hsl[2] >= vMin && hsl[2] <= vMax) {
                    notGrey = 1;
                }
            }

            sizeCount += notGrey != 1 ? 0 : 1;
            if (notGrey == 0) {
                imgRgbPixels[i] = 0;
            }
        }
        int i = searcher1.findMatch(imgRgbPixels, width, height);
        if ("sight".equals(SearcherName) && sizeCount > 900) {
            if (isHonorDevice() && i == 1) {
                return 1;
            }
        }
        return i;
    }

    private BagResult matchBag(BagMatcher[] matchers, int[] imgRgbPixels, int width, int height, String writeName, boolean first) {
        float whiteCount = 0;
        float total = imgRgbPixels.length;
        int i;
        int[] imgRgbPixels2 = new int[imgRgbPixels.length];
        for (i = 0; i < imgRgbPixels.length; ++i) {
            int argb = imgRgbPixels[i];
            float[] hsl = new float[3];
            Color.colorToHSV(argb, hsl);
            imgRgbPixels[i] = hsl[0] > 300 || hsl[2] < 0.5 ? 0xff000000 : 0xffffffff;
            whiteCount += hsl[0] > 300 || hsl[1] > 0.25 || hsl[2] < 0.25 ? 0 : 1;
            imgRgbPixels2[i] = hsl[0] > 300 || hsl[1] > 0.25 || hsl[2] < 0.25 ? 0xff000000 : 0xffffffff;
        }

        float rate = whiteCount / total;
        BagResult bestResult = null;
        if (rate < 0.11f || rate > 0.38) {
            return null;
        }
        float asDouble = 0;
        for (i = 0; i < 7; i++) {
            if (sightMatchers[i] == null) {
                continue;
            }
            float score = sightMatchers[i].matchScore(imgRgbPixels, width, height);
            if (score > asDouble && score >= sightMatchers[i].score) {
                bestResult = sightMatchers[i];
                asDouble = score;
            }
        }
        if (sightMatchers[7] != null) {
            float sight = sightMatchers[7].matchScore(imgRgbPixels2, width, height);
            if (sight > asDouble && sight >= sightMatchers[7].score) {
                bestResult = sightMatchers[7];
            }
        }
        return bestResult;
    }

    private BagResult matchBody(int[] imgRgbPixels, int size) {
        //镜内亮度占比
        float maxLumWhiteness = 0;
        //镜内白色占比
        float insightWhiteness = 0;
        double sightLum = 0;
        int i;
        BagResult bestResult = null;
        for (i = 0; i < imgRgbPixels.length; ++i) {
            double lum = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Color.luminance(imgRgbPixels[i]) : (float) toLuminance(imgRgbPixels[i]);

            if (lum > 0.25) {
                int argb = imgRgbPixels[i];
                int red = Color.red(argb);
                int green = Color.green(argb);
                int blue = Color.blue(argb);
                if (red > 0x8c && green > 0x8c && blue > 0x8c) {
                    float[] hsl = new float[3];
                    Color.colorToHSV(imgRgbPixels[i], hsl);
                    maxLumWhiteness += hsl[2] >= 0.75f && hsl[1] <= 0.1f && hsl[0] <= 240f ? 1.0f : 0f;
                    ++insightWhiteness;
                }
            }
            sightLum += lum;
        }

        maxLumWhiteness = maxLumWhiteness / imgRgbPixels.length;
        insightWhiteness = insightWhiteness / imgRgbPixels.length;
        double lv = sightLum / imgRgbPixels.length;
        float value = 0.74f;
        if (lv < 0.49) {
            if (lv > 0.4) {
                value = 0.72f;
            } else if (lv > 0.3) {
                value = 0.68f;
            } else if (lv > 0.15) {
                value = 0.63f;
            } else {
                value = 0.5f;
            }
        }

        for (i = 0; i < imgRgbPixels.length; ++i) {
            boolean isWhite = true;
            float lum = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Color.luminance(imgRgbPixels[i]) : (float) toLuminance(imgRgbPixels[i]);
            if (lum > 0.25f) {
                int argb = imgRgbPixels[i];
                int r = Color.red(argb);
                int g = Color.green(argb);
                int b = Color.blue(argb);
                if (r > 0x8c && g > 0x8c && b > 0x8c) {
                    if (maxLumWhiteness > 0.0193 && lv > 0.2 || insightWhiteness > 0.12) {
                        float[] hsl = new float[3];
                        Color.colorToHSV(imgRgbPixels[i], hsl);
                        isWhite = hsl[2] >= value && hsl[1] <= 0.15f;
                        imgRgbPixels[i] = isWhite ? 0xffffffff : 0xff000000;
                    } else {
                        imgRgbPixels[i] = 0xffffffff;
                    }
                } else {
                    imgRgbPixels[i] = 0xff000000;
                }
            } else {
                imgRgbPixels[i] = 0xff000000;
            }
        }
        float asDouble = 0;
        for (i = 0; i < mirrorMatchers.length; i++) {
            if (mirrorMatchers[i] == null) {
                continue;
            }
            float score = mirrorMatchers[i].matchScore(imgRgbPixels, size, size);
            if (score > asDouble && score >= mirrorMatchers[i].score) {
                bestResult = mirrorMatchers[i];
                asDouble = score;
            }
        }
        return bestResult;
    }

    public void resetCounters() {
        lastSightFirst = lastSightSecond = 0;
    }

    public void onTrainCommand(final String train) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                FileLogger.logInfo("WeaponsMgr train " + train);
                Gson gson = new Gson();
                ImgTrain trans = gson.fromJson(train, ImgTrain.class);
                switch (trans.getStatus()) {
                    case 0: initTraining(trans); break;
                    case 1: captureSamples(); break;
                    case 2: startTraining(trans); break;
                    case 3: stopSampling(); break;
                    case 4: saveTrainedSight(trans); break;
                    case 5: clearSamples(); break;
                    case 6: 
                        matchWeaponId = trans.getMatchId();
                        weaponIndex = trans.getWeaponIndex(); 
                        break;
                }
            }
        });
    }

    public void startTraining(ImgTrain trans) {
        firstWeapon = trans.getWeaponIndex() == 0;
        stopSampling();
        captureSamples();
        running = true;
        workHandler.postDelayed(sampleTask, 300);
    }

    private void stopSampling() {
        if (running) {
            running = false;
            workHandler.removeCallbacks(sampleTask);
        }
    }

    private int[] lastIcon;

    private void initTraining(ImgTrain trans) {
        trainConfig = trans;
        for (int i = 0; i < trainPixelMaps.length; ++i) {
            trainPixelMaps[i] = new SparseArray<>();
        }
        for (int i = 0; i < trainBuckets.length; ++i) {
            trainBuckets[i] = new SampleBucket();
            trainBuckets[i].height = 32;
            trainBuckets[i].width = (int) ((float) 32 / trainRegion.height() * trainRegion.width());
            trainBuckets[i].pixels = new int[trainBuckets[i].width * trainBuckets[i].height];
        }
    }

    private void captureSamples() {
        try {
            Bitmap bigPic = ScreenshotUtils.screenshot(new Rect(0, 0, Config.screenWidth, Config.screenHeight));
            if (bigPic == null) {
                return;
            }

            int offsetStart = 0;
            int dstWidth = trainBuckets[0].width;
            int dstHeight = trainBuckets[0].height;
            int subCount = (int) Math.sqrt(trainBuckets.length);
            for (int x = 0; x < 1; ++x) {
                Rect rect = trainRegion;

                for (int i = 0; i < subCount; ++i) {
                    for (int j = 0; j < subCount; ++j) {
                        int offsetEnd = offsetStart + i * subCount + j;
                        Bitmap sub0 = Bitmap.createBitmap(bigPic, rect.left - j, rect.top - i, rect.width(), rect.height());
                        int[] pixels = new int[dstWidth * dstHeight];
                        Bitmap scaled = ScreenshotUtils.scaleBitmap(sub0, dstWidth, dstHeight);
                        scaled.getPixels(pixels, 0, dstWidth, 0, 0, dstWidth, dstHeight);
                        scaled.recycle();
                        sub0.recycle();

                        for (int k = 0; k < pixels.length; ++k) {
                            float[] hsl = new float[3];
                            boolean notGrey = true;
                            Color.colorToHSV(pixels[k], hsl);
                            if (hsl[0] > 300 || hsl[1] > 0.25 || hsl[2] < 0.25) {
                                notGrey = false;
                            }
                            pixels[k] = notGrey ? 0xffffffff : 0xff000000;
                            if (notGrey) {
                                ++trainBuckets[offsetEnd].pixels[k];
                            }

                            //当前像素点和参照像素点值不相等时，表示动态图标，不作处理
                            Integer px = trainPixelMaps[offsetEnd].get(k);
                            if (px == null) {
                                trainPixelMaps[offsetEnd].put(k, pixels[k]);
                            } else {
                                if (px != pixels[k]) {
                                    //将此点置为透明
                                    pixels[k] = 0;
                                    trainPixelMaps[offsetEnd].put(k, pixels[k]);
                                }
                            }

                        }
                        if (j == 0 && x == 0 && i == 0) {
                            File file = new File(FileUtils.getExternalStoragePath(), weaponsPath + "/train/Sampling_sight.png");
                            ScreenshotUtils.saveArgbPixels(pixels, dstWidth, dstHeight, 100, file.getAbsolutePath());
                            ImgTrain trans = new ImgTrain();
                            trans.setName(file.getAbsolutePath());
                            InjectServer.sendMessage("train#" + new Gson().toJson(trans));
                        }
                    }
                }
            }
            bigPic.recycle();
            ++sampleCount;
        } catch (Exception e) {
            FileLogger.logError(e.toString());
        }
    }

    private void saveTrainedSight(ImgTrain trans) {
        if (trainConfig == null) {
            return;
        }
        ImgTrain msg = new ImgTrain();
        float threshold = 1.0f - trainConfig.getBlack();
        float minWhiteness = trainConfig.getWhite();
        if (threshold < 0 || threshold > 1 || minWhiteness < 0 || minWhiteness > 1) {
            return;
        }

        if (trainConfig.getCropPos() == null || trainConfig.getCropPos().length <= 0) {
            return;
        }

        int cropLeft = trainConfig.getCropPos()[0][0];
        int cropTop = trainConfig.getCropPos()[0][1];
        int cropRight = trainConfig.getCropPos()[1][0];
        int cropBottom = trainConfig.getCropPos()[2][1];
        Rect rect = new Rect(cropLeft, cropTop, cropRight, cropBottom);
        int[] imgPixelR1 = null;
        for (int i = 0; i < trainBuckets.length; ++i) {
            int[] pixels = new int[trainBuckets[i].pixels.length];
            File file;
            for (int k = 0; k < pixels.length; ++k) {
                float scf = (float) trainBuckets[i].pixels[k] / sampleCount;
                if (scf < threshold) {
                    pixels[k] = 0xff000000;
                } else if (scf > minWhiteness) {
                    pixels[k] = 0xffffffff;
                } else {
                    pixels[k] = 0;
                }
            }
            file = new File(FileUtils.getExternalStoragePath(), weaponsPath + "/train/sight_tmp_" + i + ".png");
            ScreenshotUtils.saveArgbPixels(pixels, trainBuckets[i].width, trainBuckets[i].height, 100, file.getAbsolutePath());
            if (i == 0) {
                Bitmap bitmap = Bitmap.createBitmap(pixels, cropTop * trainBuckets[i].width + cropLeft, trainBuckets[i].width, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                pixels = new int[rect.width() * rect.height()];
                bitmap.getPixels(pixels, 0, rect.width(), 0, 0, rect.width(), rect.height());
                file = new File(FileUtils.getExternalStoragePath(), weaponsPath + "/train/sight_tmp_x.png");
                ScreenshotUtils.saveArgbPixels(pixels, rect.width(), rect.height(), 100, file.getAbsolutePath());
                imgPixelR1 = pixels;
                continue;
            }
            int smallW = trainBuckets[i].width;
            int smallH = trainBuckets[i].height;
            int imgW = rect.width();
            int imgH = rect.height();
            int xCount = smallW - rect.width();
            int yCount = smallH - rect.height();
            int minX = 0;
            int minY = 0;
            int offsetX = rect.left;
            int offsetY = rect.top;
            int minDiff = Integer.MAX_VALUE;
            for (int x = offsetY; x < yCount; ++x) {
                for (int y = offsetX; y < xCount; ++y) {
                    int diffCount = 0;
                    for (int yy = 0; yy < imgH; ++yy) {
                        for (int xx = 0; xx < imgW; ++xx) {
                            int color1 = imgPixelR1[yy * imgW + xx];
                            if (color1 == 0) {
                                continue;
                            }
                            int color2 = pixels[(x + yy) * smallW + y + xx];
                            if (color1 != color2) {
                                ++diffCount;
                            }
                        }
                    }
                    if (diffCount < minDiff) {
                        minDiff = diffCount;
                        minX = y;
                        minY = x;
                    }
                }
            }
            FileLogger.logInfo("imgSightSave index " + i + ", smallX " + minX + ", smallY " + minY);
            minX = minX - rect.left;
            minY = minY - rect.top;
            int offset1 = minY * smallW + minX;
            for (int y = 0; y < smallH - minY; ++y) {
                for (int x = 0; x < smallW - minX; ++x) {
                    trainBuckets[0].pixels[y * smallW + x] += trainBuckets[i].pixels[y * smallW + offset1 + x];
                }
            }
        }

        int[] pixels = new int[trainBuckets[0].pixels.length];
        float totalSamples = sampleCount * trainBuckets.length;
        for (int k = 0; k < pixels.length; ++k) {
            float scf = (float) trainBuckets[0].pixels[k] / totalSamples;
            if (scf < threshold) {
                pixels[k] = 0xff000000;
            } else if (scf > minWhiteness) {
                pixels[k] = 0xffffffff;
            } else {
                pixels[k] = 0;
            }
        }
        FileLogger.logInfo("imgSightSave save start");
        int offset = rect.top * trainBuckets[0].width + rect.left;
        Bitmap bitmap = Bitmap.createBitmap(pixels, offset, trainBuckets[0].width, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        File trainDir = new File(FileUtils.getExternalStoragePath(), weaponsPath + "/train");
        File file = new File(trainDir, "sight_" + trans.getName() + ".png");
        if (!isInsideDir(trainDir, file)) {
            FileLogger.logError("imgSightSave invalid name " + trans.getName());
            return;
        }
        ScreenshotUtils.saveBitmap(bitmap, 100, file.getAbsolutePath());
        msg.setStatus(0);
        InjectServer.sendMessage("train#" + new Gson().toJson(msg));
        FileLogger.logInfo("imgSightSave save end");
    }

    private void clearSamples() {
        ImgTrain trans = new ImgTrain();
        for (SparseArray<Integer> sparseArray : trainPixelMaps) {
            if (sparseArray.size() > 0) {
                sparseArray.clear();
                trans.setStatus(0);
            } else {
                trans.setStatus(1);
            }
            trans.setName("");
            InjectServer.sendMessage("train#" + new Gson().toJson(trans));
        }
        sampleCount = 0;
        for (SampleBucket trainBucket : trainBuckets) {
            if (trainBucket != null) {
                Arrays.fill(trainBucket.pixels, 0);
            }
        }
    }

    private void sampleWeapon(ImgTrain trans) {
        if (trainConfig == null) {
            return;
        }
        int weaponIndex = trans.getWeaponIndex();
        trainConfig.setWeaponIndex(weaponIndex);
        ImgTrain.IRect rectIn = weaponIndex == 0 ? trainConfig.getWeapon1Rect() : trainConfig.getWeapon2Rect();
        Bitmap bigPic = ScreenshotUtils.screenshot(new Rect(0, 0, Config.screenWidth, Config.screenHeight));
        if (bigPic == null) {
            return;
        }
        FileLogger.logInfo("WeaponsMgr imgSampling x" + rectIn.getX() + ", y" + rectIn.getY() + ", w" + rectIn.getW() + ", h" + rectIn.getH() + ", lu" + trainConfig.getLuminance());
        int targetHeight = (int) (rectIn.getH() * trainConfig.getScale());
        int targetWidth = (int) (rectIn.getW() * trainConfig.getScale());
        int xCount = 4;
        int yCount = 4;
        int[] icon = new int[targetWidth * targetHeight];

        for (int y = 0; y < yCount; ++y) {
            for (int x = 0; x < xCount; ++x) {
                Bitmap sub0 = Bitmap.createBitmap(bigPic, rectIn.getX() - x, rectIn.getY() - y, rectIn.getW(), rectIn.getH());
                sub0 = ScreenshotUtils.scaleBitmap(sub0, targetWidth, targetHeight);
                sub0.getPixels(icon, 0, targetWidth, 0, 0, targetWidth, targetHeight);
                sub0.recycle();

                if (y == 0 && x == 0) {
                    if (lastIcon != null) {
                        boolean same = true;
                        for (int k = 0; k < icon.length; ++k) {
                            if (icon[k] != lastIcon[k]) {
                                same = false;
                                break;
                            }
                        }
                        if (same) {
                            return;
                        }
                    }
                    lastIcon = icon;
                }

                int bg = 0;
                for (int k = 0; k < icon.length; ++k) {
                    boolean black = true;
                    float lum = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Color.luminance(icon[k])
                            : (float) toLuminance(icon[k]);
                    if (lum > trainConfig.getLuminance()) {
                        black = false;
                    }
                    icon[k] = black ? 0xff000000 : 0xffffffff;
                    bg += black ? 1 : 0;
                }
                float scf = (float) bg / icon.length;
                if (scf > 0.975f) {
                    return;
                }
                int offsetEnd = x + y * xCount;
                SampleBucket info = sampleBuckets[offsetEnd];
                for (int k = 0; k < icon.length; ++k) {
                    //当前像素点和参照像素点值不相等时，表示动态图标，不做处理
                    Integer px = sightPixelMaps[offsetEnd].get(k);
                    if (px == null) {
                        sightPixelMaps[offsetEnd].put(k, icon[k]);
                    } else {
                        if (px != icon[k]) {
                            icon[k] = 0;
                            sightPixelMaps[offsetEnd].put(k, icon[k]);
                        }
                    }
                    info.pixels[k] += icon[k] == 0xffffffff ? 1 : 0;
                }

                File file = new File(FileUtils.getExternalStoragePath(), weaponsPath + "/train/Sampling" + offsetEnd + ".png");
                ScreenshotUtils.saveArgbPixels(icon, targetWidth, targetHeight, 100, file.getAbsolutePath());

                if (offsetEnd == 0) {
                    ImgTrain trans2 = new ImgTrain();
                    trans2.setName(file.getAbsolutePath());
                    InjectServer.sendMessage("train#" + new Gson().toJson(trans2));
                }
            }
        }
        ++samplingCount;
        bigPic.recycle();
    }

    private boolean isHonorDevice() {
        return "HONOR".equals(Build.MANUFACTURER) && "KJR-W09".equals(Build.MODEL);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 需特殊处理的设备型号
     *
     * @return bool
     */
    private boolean isSpecialResolution() {
        return (Config.screenWidth == 2560 && Config.screenHeight == 1600 &&
                !("MRR-W29".equals(Build.MODEL) || "DBY-W09".equals(Build.MODEL) || "MRR-W09".equals(Build.MODEL) || "VRD-W09".equals(Build.MODEL) || "SCM-W09".equals(Build.MODEL))) ||
                (Config.screenWidth == 2000 && Config.screenHeight == 1200 && "KJR-W09".equals(Build.MODEL)) ||
                (Config.screenWidth == 1920 && Config.screenHeight == 1200 && "JDN2-W09".equals(Build.MODEL));
    }

    /**
     * 获取枪械瞄镜倍率
     *
     * @param isMainGunMirror 是否为主枪、副枪配件
     */
    public int nextSightLevel(boolean isMainGunMirror) {
        if (isMainGunMirror) { //主枪配件
            if (lastSightFirst == 8) {
                if (sightConvertFirst == 8) {
                    sightConvertFirst = 6;
                } else if (sightConvertFirst == 6) {
                    sightConvertFirst = 4;
                } else {
                    sightConvertFirst = 8;
                }
            }
            if (lastSightFirst == 6) {
                if (sightConvertFirst == 6) {
                    sightConvertFirst = 4;
                } else if (sightConvertFirst == 4) {
                    sightConvertFirst = 3;
                } else {
                    sightConvertFirst = 6;
                }
            }
            return sightConvertFirst;
        } else { //副枪配件
            if (lastSightSecond == 8) {
                if (sightConvertSecond == 8) {
                    sightConvertSecond = 6;
                } else if (sightConvertSecond == 6) {
                    sightConvertSecond = 4;
                } else {
                    sightConvertSecond = 8;
                }
            }
            if (lastSightSecond == 6) {
                if (sightConvertSecond == 6) {
                    sightConvertSecond = 4;
                } else if (sightConvertSecond == 4) {
                    sightConvertSecond = 3;
                } else {
                    sightConvertSecond = 6;
                }
            }
            return sightConvertSecond;
        }
    }

}
