package com.zennemex.injectmotionevent.pattern;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zennemex.injectmotionevent.bean.WeaponsDepot;
import com.zennemex.injectmotionevent.bean.WeaponsDepot.AccessoryInfo;
import com.zennemex.injectmotionevent.bean.WeaponsDepot.BagInfo;
import com.zennemex.injectmotionevent.bean.WeaponsDepot.WeaponInfo;
import com.zennemex.injectmotionevent.bean.ZFpsSwitchHelper;
import com.zennemex.injectmotionevent.bean.ZFpsTips;
import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.DebugLogger;
import com.zennemex.injectmotionevent.util.ImageUtil;
import com.zennemex.injectmotionevent.util.TipLogger;

import java.io.File;

public class WeaponRecognizer {
    //Directory for debug image dumps
    private File imageDir = new File(Environment.getExternalStorageDirectory(),
            "dortabex/weapons/com.tencent.tmgp.pubgmhd/1080x2312");

    private Handler handler;
    private SightPattern[] templates = new SightPattern[8];
    private TolerantPattern sightMatcher;
    private TolerantPattern ambushMatcher;
    private TolerantPattern squatMatcher;
    public ZFpsSwitchHelper switchHelper;

    private int bagIndex; //default bag1
    private int firstSightBits;
    private int secondSightBits;

    private float sightRatio;
    private WeaponInfo currentWeapon;
    private WeaponsDepot weaponsDepot;
    private boolean isSpecialPhone = true;

    private WeaponRecognizer() {
        HandlerThread thread = new HandlerThread("z_fps");
        thread.setPriority(Thread.NORM_PRIORITY / 2);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 40:
                        if (Config.running) {
                            detectWeapons();
                        }
                        break;
                }
            }
        };
    }


    public static WeaponRecognizer getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Turns the fps weapon check on or off.
     *
     * @param enabled @true Start the check @false Stop the check
     */
    public void setEnabled(boolean enabled) {
        handler.removeMessages(40);
        if (enabled) {
            Config.zFpsEnabled = true;
            scheduleCheck(0);
        } else {
            Config.zFpsEnabled = false;
        }
    }

    public void scheduleCheck(long delay) {
        if (!Config.zFpsEnabled) {
            return;
        }
        if (!"com.tencent.tmgp.pubgmhd".equals(GameInfo.packageName) ||
                Config.zFpsMode != 1) {
            return;
        }
        handler.removeMessages(40);
        handler.sendEmptyMessageDelayed(40, delay);
    }

    public void initDepot() {
        try {
            weaponsDepot = new WeaponsDepot();
            WeaponsDepot rawDepot = GameData.rawDepot;
            if (rawDepot == null) {
                switchHelper = new ZFpsSwitchHelper(weaponsDepot);
                return;
            }

            //Generate bag info
            weaponsDepot.bagsConvert = new BagInfo[2];
            BagInfo bagInfo = new BagInfo();
            BagInfo bagInfo2 = new BagInfo();
            weaponsDepot.bagsConvert[0] = bagInfo;
            weaponsDepot.bagsConvert[1] = bagInfo2;
            if (rawDepot.bags != null) {
                if (isSpecialPhone) {
                    DebugLogger.log("Especial phone!");
                    bagInfo.first = new Rect(rawDepot.bags.first);
                    bagInfo.second = new Rect(rawDepot.bags.second);
                    bagInfo.squat = new Rect(rawDepot.bags.squat);
                    bagInfo.ambush = new Rect(rawDepot.bags.ambush);
                    bagInfo.sightStatus = new Rect(rawDepot.bags.sightStatus);

                    float rate = (float) Config.screenHeight / Config.screenWidth;
                    float scaleRatio = Config.screenHeight / 1080.0f;
                    int offset = 80;
                    //16:9 screens need no extra offset
                    if (rate == 0.5625) {
                        offset = 0;
                    }
                    int left = (int) (Config.screenWidth - (625 + offset) * scaleRatio);
                    int top = (int) (115 * scaleRatio);
                    int right = (int) ((115 + offset) * scaleRatio + left);
                    int bottom = (int) (top + 60 * scaleRatio);
                    bagInfo.sightFirst = new Rect(left, top, right, bottom);
                    top = (int) (535 * scaleRatio);
                    bottom = (int) (top + 60 * scaleRatio);
                    bagInfo.sightSecond = new Rect(left, top, right, bottom);
                } else {
                    bagInfo.first = new Rect(rawDepot.bags.first.left, Config.screenHeight - rawDepot.bags.first.bottom,
                            rawDepot.bags.first.right, Config.screenHeight - rawDepot.bags.first.top);
                    bagInfo.second = new Rect(rawDepot.bags.second.left, Config.screenHeight - rawDepot.bags.second.bottom,
                            rawDepot.bags.second.right, Config.screenHeight - rawDepot.bags.second.top);
                    bagInfo.squat = new Rect(rawDepot.bags.squat.left, Config.screenHeight - rawDepot.bags.squat.bottom,
                            rawDepot.bags.squat.right, Config.screenHeight - rawDepot.bags.squat.top);
                    bagInfo.ambush = new Rect(rawDepot.bags.ambush.left, Config.screenHeight - rawDepot.bags.ambush.bottom,
                            rawDepot.bags.ambush.right, Config.screenHeight - rawDepot.bags.ambush.top);
                    bagInfo.sightStatus = new Rect(rawDepot.bags.sightStatus.left,
                            Config.screenHeight - rawDepot.bags.sightStatus.bottom,
                            rawDepot.bags.sightStatus.right, Config.screenHeight - rawDepot.bags.sightStatus.top);

                    bagInfo2.first = new Rect(Config.screenWidth - rawDepot.bags.first.right, rawDepot.bags.first.top,
                            Config.screenWidth - rawDepot.bags.first.left, rawDepot.bags.first.bottom);
                    bagInfo2.second = new Rect(Config.screenWidth - rawDepot.bags.second.right, rawDepot.bags.second.top,
                            Config.screenWidth - rawDepot.bags.second.left, rawDepot.bags.second.bottom);
                    bagInfo2.squat = new Rect(Config.screenWidth - rawDepot.bags.squat.right, rawDepot.bags.squat.top,
                            Config.screenWidth - rawDepot.bags.squat.left, rawDepot.bags.squat.bottom);
                    bagInfo2.ambush = new Rect(Config.screenWidth - rawDepot.bags.ambush.right, rawDepot.bags.ambush.top,
                            Config.screenWidth - rawDepot.bags.ambush.left, rawDepot.bags.ambush.bottom);
                    bagInfo2.sightStatus = new Rect(Config.screenWidth - rawDepot.bags.sightStatus.right, rawDepot.bags.sightStatus.top,
                            Config.screenWidth - rawDepot.bags.sightStatus.left, rawDepot.bags.sightStatus.bottom);


                    float rate = (float) Config.screenHeight / Config.screenWidth;
                    float scaleRatio = Config.screenHeight / 1080.0f;
                    int offset = 80;
                    //16:9 screens need no extra offset
                    if (rate == 0.5625) {
                        offset = 0;
                    }
                    int left = (int) (Config.screenWidth - (625 + offset) * scaleRatio);
                    int top = (int) (115 * scaleRatio);
                    int right = (int) ((115 + offset) * scaleRatio + left);
                    int bottom = (int) (top + 60 * scaleRatio);
                    bagInfo.sightFirst = new Rect(left, Config.screenHeight - bottom, right, Config.screenHeight - top);
                    bagInfo2.sightFirst = new Rect(Config.screenWidth - right, top, Config.screenWidth - left, bottom);
                    top = (int) (535 * scaleRatio);
                    bottom = (int) (top + 60 * scaleRatio);
                    bagInfo.sightSecond = new Rect(left, Config.screenHeight - bottom, right, Config.screenHeight - top);
                    bagInfo2.sightSecond = new Rect(Config.screenWidth - right, top, Config.screenWidth - left, bottom);
                }

                templates[0] = new SightPattern(2, 8, bagInfo.first,
                        new PixelOffset(28, 20, true),
                        new PixelOffset(29, 20, true),
                        new PixelOffset(30, 20, true),
                        new PixelOffset(43, 20, true),
                        new PixelOffset(49, 20, true),

                        new PixelOffset(22, 21, false),
                        new PixelOffset(26, 21, true),
                        new PixelOffset(31, 21, true),

                        new PixelOffset(29, 22, true),
                        new PixelOffset(30, 22, true),
                        new PixelOffset(31, 22, true),
                        new PixelOffset(32, 22, true),
                        new PixelOffset(33, 22, true),

                        new PixelOffset(25, 23, true),
                        new PixelOffset(26, 23, true),
                        new PixelOffset(29, 23, true),
                        new PixelOffset(30, 23, true),
                        new PixelOffset(31, 23, true),
                        new PixelOffset(32, 23, true),
                        new PixelOffset(33, 23, true),

                        new PixelOffset(25, 24, true),
                        new PixelOffset(26, 24, true),
                        new PixelOffset(27, 24, true),
                        new PixelOffset(37, 24, true),
                        new PixelOffset(43, 24, true),
                        new PixelOffset(49, 24, true),

                        new PixelOffset(26, 25, true),
                        new PixelOffset(27, 25, true),
                        new PixelOffset(29, 25, true),
                        new PixelOffset(31, 25, true),

                        new PixelOffset(23, 26, false),
                        new PixelOffset(26, 26, true),
                        new PixelOffset(27, 26, true),

                        new PixelOffset(25, 27, true),
                        new PixelOffset(26, 27, true),
                        new PixelOffset(32, 27, true),

                        new PixelOffset(25, 28, true),
                        new PixelOffset(26, 28, true),

                        new PixelOffset(32, 29, true),
                        new PixelOffset(36, 29, false),
                        new PixelOffset(41, 29, true),
                        new PixelOffset(50, 29, true),

                        new PixelOffset(53, 29, false),
                        new PixelOffset(26, 30, true),

                        new PixelOffset(26, 31, true),
                        new PixelOffset(32, 31, true),
                        new PixelOffset(38, 31, true),

                        new PixelOffset(28, 32, true),
                        new PixelOffset(30, 32, true),
                        new PixelOffset(36, 32, false),

                        new PixelOffset(53, 32, false),
                        new PixelOffset(23, 33, false),
                        new PixelOffset(41, 33, true),
                        new PixelOffset(50, 33, true),

                        new PixelOffset(34, 34, false),
                        new PixelOffset(46, 34, true),

                        new PixelOffset(29, 35, false),

                        new PixelOffset(52, 36, false),

                        new PixelOffset(42, 37, false),
                        new PixelOffset(48, 37, false));

                templates[1] = new SightPattern(2, 6, bagInfo.first,
                        new PixelOffset(81, 18, false),

                        new PixelOffset(74, 20, true),
                        new PixelOffset(63, 21, true),

                        new PixelOffset(25, 22, false),

                        new PixelOffset(32, 22, true),
                        new PixelOffset(34, 22, true),
                        new PixelOffset(47, 22, true),
                        new PixelOffset(53, 22, true),

                        new PixelOffset(30, 23, true),
                        new PixelOffset(37, 23, false),

                        new PixelOffset(28, 24, true),
                        new PixelOffset(37, 24, false),

                        new PixelOffset(36, 25, false),
                        new PixelOffset(37, 25, false),

                        new PixelOffset(27, 26, true),
                        new PixelOffset(40, 26, true),
                        new PixelOffset(47, 26, true),
                        new PixelOffset(53, 26, true),

                        new PixelOffset(23, 27, false),

                        new PixelOffset(27, 28, true),
                        new PixelOffset(29, 28, true),
                        new PixelOffset(32, 28, true),
                        new PixelOffset(34, 28, true),
                        new PixelOffset(35, 29, true),
                        new PixelOffset(78, 29, true),

                        new PixelOffset(27, 30, true),
                        new PixelOffset(81, 30, false),

                        new PixelOffset(35, 31, true),
                        new PixelOffset(39, 31, false),

                        new PixelOffset(27, 32, true),
                        new PixelOffset(45, 32, true),
                        new PixelOffset(54, 32, true),

                        new PixelOffset(24, 33, false),
                        new PixelOffset(28, 33, true),
                        new PixelOffset(29, 33, true),
                        new PixelOffset(35, 33, true),
                        new PixelOffset(41, 33, true),
                        new PixelOffset(58, 33, false),

                        new PixelOffset(29, 34, true),
                        new PixelOffset(30, 34, true),
                        new PixelOffset(33, 34, true),
                        new PixelOffset(39, 34, false),

                        new PixelOffset(31, 35, true),
                        new PixelOffset(62, 35, false),
                        new PixelOffset(65, 35, true),

                        new PixelOffset(37, 36, false),
                        new PixelOffset(45, 36, true),
                        new PixelOffset(54, 36, true),
                        new PixelOffset(58, 36, false),

                        new PixelOffset(50, 37, true),
                        new PixelOffset(77, 37, true),

                        new PixelOffset(31, 38, false),

                        new PixelOffset(65, 39, false),

                        new PixelOffset(45, 40, false),
                        new PixelOffset(53, 40, false),
                        new PixelOffset(77, 40, false));

                templates[2] = new SightPattern(2, 3, bagInfo.first,
                        new PixelOffset(81, 18, false),

                        new PixelOffset(74, 20, true),
                        new PixelOffset(63, 21, true),

                        new PixelOffset(30, 22, true),
                        new PixelOffset(32, 22, true),
                        new PixelOffset(47, 22, true),
                        new PixelOffset(53, 22, true),

                        new PixelOffset(28, 23, true),
                        new PixelOffset(34, 23, true),

                        new PixelOffset(24, 24, false),
                        new PixelOffset(28, 24, true),
                        new PixelOffset(35, 24, true),

                        new PixelOffset(35, 25, true),
                        new PixelOffset(36, 25, true),

                        new PixelOffset(35, 26, true),
                        new PixelOffset(36, 26, true),
                        new PixelOffset(40, 26, true),
                        new PixelOffset(47, 26, true),
                        new PixelOffset(48, 26, true),
                        new PixelOffset(53, 26, true),

                        new PixelOffset(26, 27, false),
                        new PixelOffset(27, 27, false),

                        new PixelOffset(26, 28, false),
                        new PixelOffset(27, 28, false),
                        new PixelOffset(30, 28, true),
                        new PixelOffset(32, 28, true),
                        new PixelOffset(34, 28, true),

                        new PixelOffset(26, 29, false),
                        new PixelOffset(27, 29, false),
                        new PixelOffset(34, 29, true),
                        new PixelOffset(35, 29, true),
                        new PixelOffset(78, 29, true),

                        new PixelOffset(34, 30, true),
                        new PixelOffset(35, 30, true),
                        new PixelOffset(81, 30, false),

                        new PixelOffset(34, 31, true),
                        new PixelOffset(35, 31, true),
                        new PixelOffset(36, 31, true),

                        new PixelOffset(34, 32, true),
                        new PixelOffset(35, 32, true),
                        new PixelOffset(36, 32, true),
                        new PixelOffset(45, 32, true),
                        new PixelOffset(54, 32, true),

                        new PixelOffset(28, 33, true),
                        new PixelOffset(34, 33, true),
                        new PixelOffset(35, 33, true),
                        new PixelOffset(36, 33, true),
                        new PixelOffset(39, 33, false),
                        new PixelOffset(41, 33, true),

                        new PixelOffset(24, 34, false),
                        new PixelOffset(29, 34, true),
                        new PixelOffset(34, 34, true),

                        new PixelOffset(30, 35, true),
                        new PixelOffset(32, 35, true),
                        new PixelOffset(58, 35, false),
                        new PixelOffset(62, 35, false),
                        new PixelOffset(65, 35, true),

                        new PixelOffset(45, 36, true),
                        new PixelOffset(54, 36, true),
                        new PixelOffset(58, 36, false),

                        new PixelOffset(37, 37, false),
                        new PixelOffset(50, 37, true),
                        new PixelOffset(77, 37, true),

                        new PixelOffset(28, 38, false),
                        new PixelOffset(33, 38, false),

                        new PixelOffset(65, 39, false),

                        new PixelOffset(46, 40, false),
                        new PixelOffset(52, 40, false),
                        new PixelOffset(77, 40, false));

                templates[3] = new SightPattern(2, 2, bagInfo.first,
                        new PixelOffset(77, 17, false),

                        new PixelOffset(74, 20, true),
                        new PixelOffset(50, 21, true),

                        new PixelOffset(31, 22, true),
                        new PixelOffset(32, 22, true),
                        new PixelOffset(47, 22, true),
                        new PixelOffset(53, 22, true),
                        new PixelOffset(64, 22, true),

                        new PixelOffset(29, 23, true),
                        new PixelOffset(34, 23, true),

                        new PixelOffset(28, 24, true),

                        new PixelOffset(24, 25, false),
                        new PixelOffset(27, 25, true),
                        new PixelOffset(35, 25, true),

                        new PixelOffset(40, 26, true),
                        new PixelOffset(47, 26, true),
                        new PixelOffset(53, 26, true),

                        new PixelOffset(34, 27, true),

                        new PixelOffset(28, 28, false),

                        new PixelOffset(32, 29, true),
                        new PixelOffset(78, 29, true),
                        new PixelOffset(81, 30, false),

                        new PixelOffset(26, 31, false),
                        new PixelOffset(31, 31, true),

                        new PixelOffset(39, 32, false),
                        new PixelOffset(41, 32, true),
                        new PixelOffset(45, 32, true),
                        new PixelOffset(54, 32, true),

                        new PixelOffset(29, 33, true),

                        new PixelOffset(58, 34, false),
                        new PixelOffset(62, 34, false),

                        new PixelOffset(28, 35, true),
                        new PixelOffset(31, 35, true),
                        new PixelOffset(34, 35, true),
                        new PixelOffset(35, 35, true),
                        new PixelOffset(65, 35, true),

                        new PixelOffset(24, 36, false),
                        new PixelOffset(45, 36, true),
                        new PixelOffset(54, 36, true),

                        new PixelOffset(50, 37, true),
                        new PixelOffset(77, 37, true),

                        new PixelOffset(29, 38, false),
                        new PixelOffset(34, 38, false),
                        new PixelOffset(38, 38, false),

                        new PixelOffset(57, 39, false),
                        new PixelOffset(66, 39, false),

                        new PixelOffset(44, 40, false),
                        new PixelOffset(52, 40, false),
                        new PixelOffset(77, 40, false));

                templates[4] = new SightPattern(2, 4, bagInfo.first,
                        new PixelOffset(81, 18, false),

                        new PixelOffset(74, 20, true),

                        new PixelOffset(29, 22, false),

                        new PixelOffset(34, 22, true),
                        new PixelOffset(47, 22, true),
                        new PixelOffset(53, 22, true),
                        new PixelOffset(63, 22, true),

                        new PixelOffset(32, 23, true),
                        new PixelOffset(34, 24, true),

                        new PixelOffset(27, 25, false),

                        new PixelOffset(30, 26, true),
                        new PixelOffset(40, 26, true),
                        new PixelOffset(47, 26, true),
                        new PixelOffset(53, 26, true),

                        new PixelOffset(34, 27, true),

                        new PixelOffset(24, 29, false),
                        new PixelOffset(28, 29, true),
                        new PixelOffset(78, 29, true),

                        new PixelOffset(34, 30, true),
                        new PixelOffset(81, 30, false),

                        new PixelOffset(27, 31, true),
                        new PixelOffset(29, 31, true),
                        new PixelOffset(32, 31, true),

                        new PixelOffset(34, 32, true),
                        new PixelOffset(36, 32, true),
                        new PixelOffset(45, 32, true),
                        new PixelOffset(54, 32, true),

                        new PixelOffset(34, 33, true),
                        new PixelOffset(39, 33, false),
                        new PixelOffset(41, 33, true),

                        new PixelOffset(58, 34, false),

                        new PixelOffset(26, 35, false),
                        new PixelOffset(30, 35, false),
                        new PixelOffset(34, 35, true),
                        new PixelOffset(38, 35, false),
                        new PixelOffset(62, 35, false),
                        new PixelOffset(65, 35, true),

                        new PixelOffset(45, 36, true),
                        new PixelOffset(54, 36, true),

                        new PixelOffset(50, 37, true),
                        new PixelOffset(58, 37, false),
                        new PixelOffset(77, 37, true),

                        new PixelOffset(33, 38, false),

                        new PixelOffset(65, 39, false),

                        new PixelOffset(46, 40, false),
                        new PixelOffset(53, 40, false),
                        new PixelOffset(77, 40, false));

                templates[5] = new SightPattern(2, 1, bagInfo.first,
                        new PixelOffset(39, 18, false),

                        new PixelOffset(72, 18, false),
                        new PixelOffset(65, 19, true),

                        new PixelOffset(43, 20, true),
                        new PixelOffset(46, 20, true),
                        new PixelOffset(49, 20, true),

                        new PixelOffset(32, 21, false),
                        new PixelOffset(35, 22, true),
                        new PixelOffset(65, 22, true),
                        new PixelOffset(70, 22, true),
                        new PixelOffset(76, 24, false),

                        new PixelOffset(34, 25, true),
                        new PixelOffset(36, 25, true),
                        new PixelOffset(41, 25, false),
                        new PixelOffset(59, 25, true),
                        new PixelOffset(71, 25, true),

                        new PixelOffset(45, 26, true),
                        new PixelOffset(49, 27, false),
                        new PixelOffset(62, 28, false),
                        new PixelOffset(65, 28, false),

                        new PixelOffset(30, 29, false),
                        new PixelOffset(34, 30, true),
                        new PixelOffset(54, 30, false),
                        new PixelOffset(76, 30, false),

                        new PixelOffset(45, 32, true),
                        new PixelOffset(49, 32, false),
                        new PixelOffset(59, 32, true),
                        new PixelOffset(65, 32, true),
                        new PixelOffset(71, 32, true),

                        new PixelOffset(42, 33, false),
                        new PixelOffset(34, 35, true),
                        new PixelOffset(57, 36, true),
                        new PixelOffset(62, 36, true),
                        new PixelOffset(73, 36, true),

                        new PixelOffset(42, 37, true),
                        new PixelOffset(45, 37, true),
                        new PixelOffset(49, 37, true),
                        new PixelOffset(68, 37, true),

                        new PixelOffset(36, 39, false),
                        new PixelOffset(53, 39, false),
                        new PixelOffset(45, 40, false),
                        new PixelOffset(62, 41, false),
                        new PixelOffset(71, 41, false));

                templates[6] = new SightPattern(2, 1, bagInfo.first,
                        new PixelOffset(66, 16, false),
                        new PixelOffset(74, 17, false),

                        new PixelOffset(54, 19, false),
                        new PixelOffset(63, 19, true),

                        new PixelOffset(42, 20, true),
                        new PixelOffset(58, 20, true),
                        new PixelOffset(71, 20, true),

                        new PixelOffset(39, 22, true),

                        new PixelOffset(45, 23, true),
                        new PixelOffset(64, 23, true),
                        new PixelOffset(71, 23, true),

                        new PixelOffset(54, 24, false),
                        new PixelOffset(75, 24, false),

                        new PixelOffset(35, 26, true),
                        new PixelOffset(48, 26, true),
                        new PixelOffset(58, 26, true),

                        new PixelOffset(42, 27, true),

                        new PixelOffset(58, 29, true),
                        new PixelOffset(71, 29, true),
                        new PixelOffset(75, 29, false),

                        new PixelOffset(54, 30, false),
                        new PixelOffset(64, 30, true),

                        new PixelOffset(36, 32, true),
                        new PixelOffset(42, 32, true),
                        new PixelOffset(47, 32, true),

                        new PixelOffset(51, 34, false),
                        new PixelOffset(60, 34, true),
                        new PixelOffset(72, 34, true),

                        new PixelOffset(31, 35, false),
                        new PixelOffset(56, 35, true),

                        new PixelOffset(35, 37, true),
                        new PixelOffset(42, 37, true),
                        new PixelOffset(47, 37, true),
                        new PixelOffset(63, 37, true),
                        new PixelOffset(66, 37, true),

                        new PixelOffset(58, 38, false),

                        new PixelOffset(37, 40, false),
                        new PixelOffset(45, 40, false),
                        new PixelOffset(66, 40, false));

                templates[7] = new SightPattern(2, 0, bagInfo.first,
                        new PixelOffset(31, 15, false),
                        new PixelOffset(54, 16, false),

                        new PixelOffset(42, 17, false),

                        new PixelOffset(23, 20, true),
                        new PixelOffset(48, 20, false),
                        new PixelOffset(62, 20, false),

                        new PixelOffset(19, 21, false),

                        new PixelOffset(30, 22, true),
                        new PixelOffset(36, 22, true),
                        new PixelOffset(45, 22, true),

                        new PixelOffset(51, 23, true),
                        new PixelOffset(54, 23, true),
                        new PixelOffset(58, 23, true),

                        new PixelOffset(50, 24, true),

                        new PixelOffset(23, 25, true),
                        new PixelOffset(41, 25, false),

                        new PixelOffset(57, 26, true),

                        new PixelOffset(29, 27, true),
                        new PixelOffset(33, 27, true),
                        new PixelOffset(38, 27, true),
                        new PixelOffset(45, 27, false),

                        new PixelOffset(41, 28, false),
                        new PixelOffset(63, 28, false),

                        new PixelOffset(19, 29, false),

                        new PixelOffset(23, 30, true),
                        new PixelOffset(51, 31, true),

                        new PixelOffset(29, 32, true),
                        new PixelOffset(33, 32, true),
                        new PixelOffset(38, 32, true),
                        new PixelOffset(41, 32, false),
                        new PixelOffset(57, 32, true),

                        new PixelOffset(23, 34, true),
                        new PixelOffset(45, 34, true),
                        new PixelOffset(64, 34, false),

                        new PixelOffset(29, 35, true),
                        new PixelOffset(33, 35, true),
                        new PixelOffset(38, 35, true),
                        new PixelOffset(52, 35, true),
                        new PixelOffset(57, 35, true),

                        new PixelOffset(19, 38, false),

                        new PixelOffset(41, 38, false),

                        new PixelOffset(29, 39, false),
                        new PixelOffset(55, 39, false));

                sightMatcher = new TolerantPattern(3, bagInfo.first,
                        new PixelOffset(89, 26, false),
                        new PixelOffset(51, 27, false),
                        new PixelOffset(71, 28, true),
                        new PixelOffset(53, 33, true),
                        new PixelOffset(92, 35, true),
                        new PixelOffset(40, 45, true),
                        new PixelOffset(33, 47, false),
                        new PixelOffset(71, 47, false),
                        new PixelOffset(103, 48, true),
                        new PixelOffset(109, 48, false),
                        new PixelOffset(56, 52, false),
                        new PixelOffset(82, 54, false),
                        new PixelOffset(35, 63, true),
                        new PixelOffset(106, 63, true),
                        new PixelOffset(53, 64, false),
                        new PixelOffset(70, 64, true),
                        new PixelOffset(88, 64, false),
                        new PixelOffset(83, 75, false),
                        new PixelOffset(59, 76, false),
                        new PixelOffset(33, 78, false),
                        new PixelOffset(71, 79, false),
                        new PixelOffset(102, 80, true),
                        new PixelOffset(108, 80, false),
                        new PixelOffset(40, 82, true),
                        new PixelOffset(89, 94, true),
                        new PixelOffset(54, 95, true),
                        new PixelOffset(51, 99, false),
                        new PixelOffset(71, 99, true),
                        new PixelOffset(91, 99, false));

                ambushMatcher = new TolerantPattern(3, bagInfo.first,
                        new PixelOffset(64, 46, false),
                        new PixelOffset(64, 51, true),
                        new PixelOffset(56, 53, false),
                        new PixelOffset(42, 55, false),
                        new PixelOffset(60, 55, true),
                        new PixelOffset(67, 55, true),
                        new PixelOffset(72, 55, false),
                        new PixelOffset(105, 57, false),
                        new PixelOffset(21, 59, false),
                        new PixelOffset(36, 59, true),
                        new PixelOffset(52, 59, true),
                        new PixelOffset(75, 59, true),
                        new PixelOffset(101, 59, true),
                        new PixelOffset(87, 61, false),
                        new PixelOffset(62, 62, true),
                        new PixelOffset(42, 64, false),
                        new PixelOffset(89, 65, true),
                        new PixelOffset(118, 65, false),
                        new PixelOffset(97, 66, false),
                        new PixelOffset(112, 66, true),
                        new PixelOffset(74, 67, true),
                        new PixelOffset(46, 68, true),
                        new PixelOffset(43, 71, false),
                        new PixelOffset(53, 71, false),
                        new PixelOffset(111, 72, false),
                        new PixelOffset(81, 73, true),
                        new PixelOffset(98, 73, true),
                        new PixelOffset(62, 74, true),
                        new PixelOffset(62, 78, false),
                        new PixelOffset(81, 78, false),
                        new PixelOffset(96, 78, false));

                squatMatcher = new TolerantPattern(3, bagInfo.first,
                        new PixelOffset(75, 28, false),
                        new PixelOffset(76, 33, true),
                        new PixelOffset(66, 36, false),
                        new PixelOffset(71, 36, true),
                        new PixelOffset(79, 38, true),
                        new PixelOffset(84, 39, false),
                        new PixelOffset(62, 40, true),
                        new PixelOffset(56, 42, false),
                        new PixelOffset(55, 47, true),
                        new PixelOffset(73, 48, true),
                        new PixelOffset(90, 48, true),
                        new PixelOffset(97, 49, false),
                        new PixelOffset(51, 50, false),
                        new PixelOffset(85, 55, true),
                        new PixelOffset(65, 56, true),
                        new PixelOffset(60, 59, false),
                        new PixelOffset(77, 60, true),
                        new PixelOffset(96, 60, true),
                        new PixelOffset(71, 63, false),
                        new PixelOffset(100, 63, false),
                        new PixelOffset(69, 69, true),
                        new PixelOffset(92, 72, true),
                        new PixelOffset(85, 74, true),
                        new PixelOffset(73, 76, true),
                        new PixelOffset(79, 76, false),
                        new PixelOffset(95, 77, false),
                        new PixelOffset(64, 78, false),
                        new PixelOffset(99, 81, true),
                        new PixelOffset(105, 84, false),
                        new PixelOffset(96, 89, false),
                        new PixelOffset(100, 89, true),
                        new PixelOffset(84, 90, true),
                        new PixelOffset(62, 91, true),
                        new PixelOffset(73, 91, true),
                        new PixelOffset(81, 94, false),
                        new PixelOffset(67, 95, false));
            }

            if (rawDepot.sights != null) {
                //Generate sight info
                weaponsDepot.sights = new AccessoryInfo[6];
                for (AccessoryInfo rawAccessoryInfo : rawDepot.sights) {
                    if (rawAccessoryInfo.id >= 0 && rawAccessoryInfo.id < weaponsDepot.sights.length) {
                        weaponsDepot.sights[rawAccessoryInfo.id] = new AccessoryInfo(rawAccessoryInfo);
                    }
                }
            }

            //Generate body info
            if (rawDepot.body != null) {
                weaponsDepot.body = new AccessoryInfo[2];
                for (int i = 0; i < rawDepot.body.length; i++) {
                    weaponsDepot.body[i] = new AccessoryInfo(rawDepot.body[i]);
                }
            }
            //Generate weapon info
            weaponsDepot.weapons = new WeaponInfo[33];
            if (rawDepot.weapons != null) {
                for (WeaponInfo rawWeaponInfo : rawDepot.weapons) {
                    if (rawWeaponInfo.id >= 0 && rawWeaponInfo.id < 33) {
                        WeaponInfo weaponInfo = new WeaponInfo(rawWeaponInfo);
                        weaponsDepot.weapons[rawWeaponInfo.id] = weaponInfo;
                            switch (rawWeaponInfo.id) {
                                case 0:
                                    weaponsDepot.weapons[0].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(170, 29, false),
                                            new PixelOffset(56, 30, false),
                                            new PixelOffset(87, 30, false),
                                            new PixelOffset(194, 30, false),
                                            new PixelOffset(124, 31, false),
                                            new PixelOffset(129, 31, false),
                                            new PixelOffset(129, 33, true),
                                            new PixelOffset(170, 33, true),
                                            new PixelOffset(194, 33, true),
                                            new PixelOffset(203, 33, false),
                                            new PixelOffset(254, 33, false),
                                            new PixelOffset(49, 34, false),
                                            new PixelOffset(56, 34, true),
                                            new PixelOffset(87, 34, true),
                                            new PixelOffset(124, 34, true),
                                            new PixelOffset(87, 37, false),
                                            new PixelOffset(124, 37, false),
                                            new PixelOffset(254, 37, true),
                                            new PixelOffset(258, 37, false),
                                            new PixelOffset(56, 39, false),
                                            new PixelOffset(210, 40, true),
                                            new PixelOffset(129, 41, true),
                                            new PixelOffset(129, 44, false),
                                            new PixelOffset(205, 44, true),
                                            new PixelOffset(210, 44, false),
                                            new PixelOffset(217, 47, false),
                                            new PixelOffset(221, 47, true),
                                            new PixelOffset(173, 50, false),
                                            new PixelOffset(177, 50, true),
                                            new PixelOffset(185, 50, true),
                                            new PixelOffset(190, 50, false),
                                            new PixelOffset(211, 50, false),
                                            new PixelOffset(208, 52, true),
                                            new PixelOffset(177, 53, false),
                                            new PixelOffset(185, 53, false),
                                            new PixelOffset(211, 55, true),
                                            new PixelOffset(254, 55, true),
                                            new PixelOffset(259, 55, false),
                                            new PixelOffset(240, 56, true),
                                            new PixelOffset(206, 57, true),
                                            new PixelOffset(203, 58, false),
                                            new PixelOffset(254, 59, false),
                                            new PixelOffset(208, 60, false),
                                            new PixelOffset(240, 60, false));
                                    break;
                                case 1:
                                    weaponsDepot.weapons[1].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(176, 16, false),
                                            new PixelOffset(96, 18, false),

                                            new PixelOffset(177, 21, true),

                                            new PixelOffset(140, 22, true),

                                            new PixelOffset(95, 23, true),

                                            new PixelOffset(92, 28, true),

                                            new PixelOffset(196, 30, false),

                                            new PixelOffset(230, 31, true),

                                            new PixelOffset(42, 32, false),
                                            new PixelOffset(59, 32, true),
                                            new PixelOffset(96, 32, true),

                                            new PixelOffset(139, 36, true),
                                            new PixelOffset(148, 36, true),
                                            new PixelOffset(193, 36, true),

                                            new PixelOffset(235, 37, false),

                                            new PixelOffset(95, 40, false),
                                            new PixelOffset(134, 40, false),

                                            new PixelOffset(181, 42, false),

                                            new PixelOffset(221, 44, false),

                                            new PixelOffset(217, 47, true),

                                            new PixelOffset(235, 49, false),
                                            new PixelOffset(211, 50, false),

                                            new PixelOffset(138, 54, true),
                                            new PixelOffset(230, 54, true),

                                            new PixelOffset(176, 56, true),
                                            new PixelOffset(182, 57, true),

                                            new PixelOffset(146, 59, false),

                                            new PixelOffset(124, 65, true),
                                            new PixelOffset(129, 71, true),

                                            new PixelOffset(121, 72, false));

                                    break;
                                case 2:
                                    weaponsDepot.weapons[2].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(100, 20, false),

                                            new PixelOffset(134, 23, false),
                                            new PixelOffset(158, 23, false),

                                            new PixelOffset(99, 24, true),
                                            new PixelOffset(100, 24, true),

                                            new PixelOffset(126, 25, false),
                                            new PixelOffset(163, 25, true),

                                            new PixelOffset(134, 27, true),
                                            new PixelOffset(156, 27, true),
                                            new PixelOffset(178, 28, false),

                                            new PixelOffset(126, 29, true),
                                            new PixelOffset(174, 30, true),
                                            new PixelOffset(212, 30, false),

                                            new PixelOffset(215, 35, true),
                                            new PixelOffset(218, 35, false),
                                            new PixelOffset(180, 37, true),

                                            new PixelOffset(94, 38, false),
                                            new PixelOffset(98, 38, true),
                                            new PixelOffset(99, 38, true),
                                            new PixelOffset(128, 38, true),

                                            new PixelOffset(182, 41, false),
                                            new PixelOffset(124, 42, false),
                                            new PixelOffset(164, 43, false),

                                            new PixelOffset(98, 44, false),

                                            new PixelOffset(138, 45, true),
                                            new PixelOffset(158, 45, true),
                                            new PixelOffset(142, 46, false),

                                            new PixelOffset(215, 49, true),
                                            new PixelOffset(167, 50, false),
                                            new PixelOffset(124, 51, false),

                                            new PixelOffset(128, 51, true),
                                            new PixelOffset(162, 52, true),
                                            new PixelOffset(211, 52, false),

                                            new PixelOffset(156, 54, false),

                                            new PixelOffset(133, 56, false),
                                            new PixelOffset(164, 58, true),

                                            new PixelOffset(166, 62, false),
                                            new PixelOffset(121, 63, false),
                                            new PixelOffset(125, 63, true),

                                            new PixelOffset(130, 69, false),
                                            new PixelOffset(122, 75, true),
                                            new PixelOffset(120, 79, false));
                                    break;
                                case 3:
                                    weaponsDepot.weapons[3].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(36, 25, false),
                                            new PixelOffset(118, 26, false),

                                            new PixelOffset(36, 29, true),
                                            new PixelOffset(179, 29, false),

                                            new PixelOffset(115, 30, true),
                                            new PixelOffset(121, 30, true),

                                            new PixelOffset(41, 31, false),
                                            new PixelOffset(45, 31, false),
                                            new PixelOffset(49, 31, false),
                                            new PixelOffset(56, 31, false),
                                            new PixelOffset(62, 31, false),
                                            new PixelOffset(118, 31, true),

                                            new PixelOffset(179, 33, true),
                                            new PixelOffset(183, 33, false),

                                            new PixelOffset(34, 34, false),

                                            new PixelOffset(37, 37, false),
                                            new PixelOffset(40, 37, false),

                                            new PixelOffset(42, 38, false),
                                            new PixelOffset(45, 38, false),
                                            new PixelOffset(48, 38, false),

                                            new PixelOffset(244, 40, false),
                                            new PixelOffset(244, 44, true),
                                            new PixelOffset(249, 44, false),

                                            new PixelOffset(191, 49, false),
                                            new PixelOffset(197, 49, true),
                                            new PixelOffset(199, 50, true),

                                            new PixelOffset(197, 53, false),

                                            new PixelOffset(242, 63, true),
                                            new PixelOffset(246, 64, false),

                                            new PixelOffset(239, 66, false));
                                    break;
                                case 4:
                                    weaponsDepot.weapons[4].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(200, 32, false),
                                            new PixelOffset(138, 33, false),

                                            new PixelOffset(106, 36, true),
                                            new PixelOffset(153, 37, true),
                                            new PixelOffset(211, 37, true),

                                            new PixelOffset(100, 38, false),
                                            new PixelOffset(232, 40, false),

                                            new PixelOffset(46, 42, false),
                                            new PixelOffset(64, 42, true),
                                            new PixelOffset(105, 42, true),

                                            new PixelOffset(153, 43, true),
                                            new PixelOffset(247, 45, true),
                                            new PixelOffset(187, 47, true),

                                            new PixelOffset(161, 48, false),

                                            new PixelOffset(207, 50, false),

                                            new PixelOffset(188, 52, false),
                                            new PixelOffset(224, 52, false),
                                            new PixelOffset(246, 55, true),

                                            new PixelOffset(167, 57, true),
                                            new PixelOffset(176, 58, true),

                                            new PixelOffset(169, 62, false),
                                            new PixelOffset(177, 63, false),

                                            new PixelOffset(209, 64, true),
                                            new PixelOffset(207, 65, true),
                                            new PixelOffset(210, 69, false));
                                    break;
                                case 5:
                                    weaponsDepot.weapons[5].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(60, 25, false),
                                            new PixelOffset(103, 28, false),
                                            new PixelOffset(140, 28, false),
                                            new PixelOffset(171, 29, false),

                                            new PixelOffset(60, 30, true),
                                            new PixelOffset(103, 32, true),
                                            new PixelOffset(140, 32, true),
                                            new PixelOffset(171, 33, true),
                                            new PixelOffset(189, 33, false),

                                            new PixelOffset(37, 34, false),
                                            new PixelOffset(80, 34, false),

                                            new PixelOffset(193, 36, false),

                                            new PixelOffset(80, 37, true),
                                            new PixelOffset(189, 37, true),
                                            new PixelOffset(210, 37, false),

                                            new PixelOffset(34, 38, false),
                                            new PixelOffset(37, 38, true),
                                            new PixelOffset(55, 38, true),

                                            new PixelOffset(248, 38, false),
                                            new PixelOffset(37, 42, false),
                                            new PixelOffset(140, 42, true),
                                            new PixelOffset(178, 42, true),
                                            new PixelOffset(210, 42, true),
                                            new PixelOffset(249, 42, true),
                                            new PixelOffset(252, 42, false),

                                            new PixelOffset(59, 43, true),
                                            new PixelOffset(75, 43, true),
                                            new PixelOffset(191, 44, true),

                                            new PixelOffset(59, 46, false),
                                            new PixelOffset(178, 46, false),

                                            new PixelOffset(75, 47, false),
                                            new PixelOffset(140, 47, false),
                                            new PixelOffset(191, 48, false),

                                            new PixelOffset(204, 50, true),
                                            new PixelOffset(222, 52, true),

                                            new PixelOffset(204, 54, false),
                                            new PixelOffset(219, 56, false),

                                            new PixelOffset(249, 59, true),
                                            new PixelOffset(252, 59, false),

                                            new PixelOffset(236, 65, true),
                                            new PixelOffset(236, 68, false));
                                    break;
                                case 6:
                                    weaponsDepot.weapons[6].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(144, 30, false),

                                            new PixelOffset(63, 32, false),
                                            new PixelOffset(68, 32, true),

                                            new PixelOffset(194, 34, true),
                                            new PixelOffset(200, 34, false),

                                            new PixelOffset(121, 38, true),
                                            new PixelOffset(55, 39, false),
                                            new PixelOffset(240, 39, true),

                                            new PixelOffset(62, 40, true),
                                            new PixelOffset(68, 42, true),

                                            new PixelOffset(156, 44, true),
                                            new PixelOffset(63, 45, false),
                                            new PixelOffset(207, 45, true),

                                            new PixelOffset(235, 47, false),
                                            new PixelOffset(225, 48, false),

                                            new PixelOffset(168, 49, true),
                                            new PixelOffset(192, 49, true),
                                            new PixelOffset(247, 49, false),

                                            new PixelOffset(151, 50, false),
                                            new PixelOffset(197, 52, false),
                                            new PixelOffset(185, 54, true),
                                            new PixelOffset(234, 54, false),
                                            new PixelOffset(240, 60, true),
                                            new PixelOffset(234, 64, false),
                                            new PixelOffset(166, 66, false),
                                            new PixelOffset(200, 67, true),
                                            new PixelOffset(146, 68, true),
                                            new PixelOffset(195, 69, true),
                                            new PixelOffset(200, 72, false),
                                            new PixelOffset(143, 74, false),
                                            new PixelOffset(153, 75, true),
                                            new PixelOffset(152, 82, false));
                                    break;
                                case 7:
                                    weaponsDepot.weapons[7].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(188, 25, false),
                                            new PixelOffset(48, 27, false),
                                            new PixelOffset(91, 28, false),

                                            new PixelOffset(193, 29, false),

                                            new PixelOffset(188, 30, true),
                                            new PixelOffset(91, 31, true),
                                            new PixelOffset(95, 31, false),

                                            new PixelOffset(44, 32, false),
                                            new PixelOffset(48, 32, true),
                                            new PixelOffset(118, 32, false),

                                            new PixelOffset(199, 34, false),
                                            new PixelOffset(219, 34, false),
                                            new PixelOffset(118, 36, true),

                                            new PixelOffset(198, 38, true),
                                            new PixelOffset(219, 38, true),
                                            new PixelOffset(224, 38, false),

                                            new PixelOffset(44, 39, false),
                                            new PixelOffset(48, 39, true),
                                            new PixelOffset(184, 40, true),
                                            new PixelOffset(104, 41, true),

                                            new PixelOffset(48, 42, false),
                                            new PixelOffset(85, 43, true),
                                            new PixelOffset(184, 44, false),
                                            new PixelOffset(196, 44, true),
                                            new PixelOffset(231, 44, false),

                                            new PixelOffset(85, 45, false),
                                            new PixelOffset(102, 45, false),
                                            new PixelOffset(173, 46, true),
                                            new PixelOffset(179, 46, false),
                                            new PixelOffset(166, 47, false),
                                            new PixelOffset(193, 47, false),

                                            new PixelOffset(112, 48, true),
                                            new PixelOffset(146, 48, true),
                                            new PixelOffset(230, 48, true),
                                            new PixelOffset(234, 48, false),
                                            new PixelOffset(151, 49, false),

                                            new PixelOffset(112, 51, false),
                                            new PixelOffset(146, 51, false),

                                            new PixelOffset(184, 53, false),
                                            new PixelOffset(193, 53, false),

                                            new PixelOffset(198, 54, true),
                                            new PixelOffset(181, 55, true),

                                            new PixelOffset(206, 57, true),
                                            new PixelOffset(184, 60, true),

                                            new PixelOffset(178, 62, true),
                                            new PixelOffset(205, 62, false),
                                            new PixelOffset(174, 63, false),
                                            new PixelOffset(186, 63, false),
                                            new PixelOffset(178, 66, false),

                                            new PixelOffset(229, 68, true),
                                            new PixelOffset(234, 68, false),
                                            new PixelOffset(229, 72, false));
                                    break;
                                case 8:
                                    weaponsDepot.weapons[8].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(140, 27, false),
                                            new PixelOffset(104, 28, false),

                                            new PixelOffset(62, 31, false),
                                            new PixelOffset(126, 32, true),
                                            new PixelOffset(168, 33, true),

                                            new PixelOffset(78, 34, true),

                                            new PixelOffset(37, 36, false),
                                            new PixelOffset(44, 36, true),
                                            new PixelOffset(185, 37, false),
                                            new PixelOffset(228, 38, false),

                                            new PixelOffset(46, 41, false),
                                            new PixelOffset(58, 41, true),
                                            new PixelOffset(236, 41, true),

                                            new PixelOffset(192, 42, true),
                                            new PixelOffset(143, 43, true),
                                            new PixelOffset(223, 43, true),

                                            new PixelOffset(79, 45, true),
                                            new PixelOffset(155, 45, true),

                                            new PixelOffset(91, 48, false),
                                            new PixelOffset(138, 48, false),
                                            new PixelOffset(221, 48, false),

                                            new PixelOffset(242, 50, false),
                                            new PixelOffset(143, 58, true),
                                            new PixelOffset(153, 58, true),
                                            new PixelOffset(229, 61, false),

                                            new PixelOffset(237, 61, true),
                                            new PixelOffset(145, 63, false),
                                            new PixelOffset(151, 63, false),
                                            new PixelOffset(192, 65, true),
                                            new PixelOffset(192, 70, false));
                                    break;
                                case 9:
                                    weaponsDepot.weapons[9].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(161, 28, false),
                                            new PixelOffset(188, 28, false),

                                            new PixelOffset(101, 30, false),

                                            new PixelOffset(50, 31, false),
                                            new PixelOffset(161, 31, true),
                                            new PixelOffset(188, 31, true),

                                            new PixelOffset(48, 34, false),
                                            new PixelOffset(51, 34, true),
                                            new PixelOffset(101, 34, true),
                                            new PixelOffset(218, 35, false),
                                            new PixelOffset(248, 35, false),

                                            new PixelOffset(50, 37, false),
                                            new PixelOffset(209, 37, false),
                                            new PixelOffset(254, 38, false),

                                            new PixelOffset(102, 39, true),
                                            new PixelOffset(161, 40, true),
                                            new PixelOffset(218, 40, true),
                                            new PixelOffset(249, 40, true),

                                            new PixelOffset(209, 41, true),
                                            new PixelOffset(188, 42, true),
                                            new PixelOffset(102, 43, false),
                                            new PixelOffset(161, 44, false),
                                            new PixelOffset(209, 45, true),
                                            new PixelOffset(188, 47, false),
                                            new PixelOffset(205, 48, false),

                                            new PixelOffset(213, 50, true),
                                            new PixelOffset(248, 56, true),
                                            new PixelOffset(213, 57, false),
                                            new PixelOffset(252, 57, false),
                                            new PixelOffset(245, 59, false),
                                            new PixelOffset(264, 59, true),
                                            new PixelOffset(264, 63, false));
                                    break;
                                case 10:
                                    weaponsDepot.weapons[10].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(109, 19, false),

                                            new PixelOffset(109, 24, true),
                                            new PixelOffset(138, 24, true),

                                            new PixelOffset(111, 29, false),
                                            new PixelOffset(157, 29, false),
                                            new PixelOffset(191, 29, false),

                                            new PixelOffset(151, 34, true),
                                            new PixelOffset(186, 34, true),

                                            new PixelOffset(92, 36, false),
                                            new PixelOffset(109, 36, true),

                                            new PixelOffset(92, 40, true),

                                            new PixelOffset(78, 41, false),
                                            new PixelOffset(83, 41, true),
                                            new PixelOffset(109, 42, true),
                                            new PixelOffset(202, 42, false),

                                            new PixelOffset(122, 44, true),
                                            new PixelOffset(129, 44, true),
                                            new PixelOffset(165, 46, true),

                                            new PixelOffset(172, 49, false),
                                            new PixelOffset(186, 51, false),
                                            new PixelOffset(191, 52, true),
                                            new PixelOffset(197, 52, true),

                                            new PixelOffset(92, 57, true),

                                            new PixelOffset(194, 59, false),
                                            new PixelOffset(92, 62, false),
                                            new PixelOffset(133, 64, true),
                                            new PixelOffset(139, 64, false),
                                            new PixelOffset(130, 66, true),
                                            new PixelOffset(154, 67, true),
                                            new PixelOffset(144, 68, true),
                                            new PixelOffset(134, 71, false),
                                            new PixelOffset(147, 73, false));
                                    break;
                                case 11:
                                    weaponsDepot.weapons[11].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(105, 25, false),
                                            new PixelOffset(170, 25, false),

                                            new PixelOffset(114, 31, true),
                                            new PixelOffset(95, 32, true),
                                            new PixelOffset(203, 32, true),
                                            new PixelOffset(210, 33, false),

                                            new PixelOffset(46, 34, false),
                                            new PixelOffset(53, 34, true),

                                            new PixelOffset(108, 38, false),
                                            new PixelOffset(122, 39, true),
                                            new PixelOffset(220, 41, true),

                                            new PixelOffset(237, 45, true),

                                            new PixelOffset(156, 46, false),
                                            new PixelOffset(176, 49, false),
                                            new PixelOffset(216, 49, false),

                                            new PixelOffset(201, 52, false),
                                            new PixelOffset(153, 60, true),
                                            new PixelOffset(217, 63, true),
                                            new PixelOffset(212, 64, true),
                                            new PixelOffset(150, 65, false),
                                            new PixelOffset(160, 65, true),

                                            new PixelOffset(217, 69, false),

                                            new PixelOffset(160, 71, false));
                                    break;
                                case 12:
                                    weaponsDepot.weapons[12].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(115, 21, false),
                                            new PixelOffset(164, 21, false),

                                            new PixelOffset(162, 25, true),
                                            new PixelOffset(188, 25, true),

                                            new PixelOffset(85, 26, false),
                                            new PixelOffset(108, 26, true),

                                            new PixelOffset(199, 28, false),
                                            new PixelOffset(140, 29, true),

                                            new PixelOffset(65, 32, true),
                                            new PixelOffset(54, 33, false),
                                            new PixelOffset(109, 33, true),

                                            new PixelOffset(229, 34, true),
                                            new PixelOffset(152, 35, true),

                                            new PixelOffset(65, 38, false),
                                            new PixelOffset(115, 39, false),
                                            new PixelOffset(148, 40, false),
                                            new PixelOffset(190, 40, true),
                                            new PixelOffset(196, 42, false),
                                            new PixelOffset(229, 42, true),

                                            new PixelOffset(165, 53, false),

                                            new PixelOffset(194, 57, true),
                                            new PixelOffset(195, 62, false),

                                            new PixelOffset(143, 65, true),
                                            new PixelOffset(140, 67, true),
                                            new PixelOffset(142, 70, true),
                                            new PixelOffset(147, 70, true),
                                            new PixelOffset(135, 72, false),
                                            new PixelOffset(144, 73, true),
                                            new PixelOffset(143, 80, false));
                                    break;
                                case 13:
                                    weaponsDepot.weapons[13].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(146, 23, true),
                                            new PixelOffset(136, 26, true),
                                            new PixelOffset(144, 30, false),

                                            new PixelOffset(158, 34, true),
                                            new PixelOffset(194, 34, true),
                                            new PixelOffset(117, 37, true),

                                            new PixelOffset(60, 40, false),
                                            new PixelOffset(66, 40, true),
                                            new PixelOffset(100, 40, true),
                                            new PixelOffset(218, 40, false),
                                            new PixelOffset(242, 40, true),

                                            new PixelOffset(107, 46, true),
                                            new PixelOffset(223, 46, true),
                                            new PixelOffset(246, 49, false),
                                            new PixelOffset(148, 51, true),
                                            new PixelOffset(184, 52, true),

                                            new PixelOffset(190, 55, false),

                                            new PixelOffset(150, 57, false),
                                            new PixelOffset(225, 57, true),
                                            new PixelOffset(240, 57, true),
                                            new PixelOffset(233, 62, false),
                                            new PixelOffset(167, 63, false),
                                            new PixelOffset(188, 67, true),

                                            new PixelOffset(162, 71, true),
                                            new PixelOffset(155, 72, true),
                                            new PixelOffset(188, 73, false),

                                            new PixelOffset(158, 76, false));
                                    break;
                                case 14:
                                    weaponsDepot.weapons[14].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(119, 25, false),
                                            new PixelOffset(152, 28, true),
                                            new PixelOffset(170, 28, false),
                                            new PixelOffset(205, 28, false),

                                            new PixelOffset(93, 30, false),
                                            new PixelOffset(114, 30, true),

                                            new PixelOffset(170, 33, true),
                                            new PixelOffset(208, 33, true),

                                            new PixelOffset(93, 35, true),

                                            new PixelOffset(86, 37, false),
                                            new PixelOffset(93, 38, true),
                                            new PixelOffset(216, 39, false),

                                            new PixelOffset(128, 41, true),
                                            new PixelOffset(167, 42, true),
                                            new PixelOffset(93, 44, false),
                                            new PixelOffset(119, 44, false),
                                            new PixelOffset(154, 44, false),
                                            new PixelOffset(181, 44, true),

                                            new PixelOffset(137, 47, false),
                                            new PixelOffset(147, 47, true),

                                            new PixelOffset(213, 51, false),

                                            new PixelOffset(191, 56, false),
                                            new PixelOffset(199, 57, true),
                                            new PixelOffset(206, 57, true),

                                            new PixelOffset(152, 58, true),
                                            new PixelOffset(166, 63, true),
                                            new PixelOffset(203, 63, false),
                                            new PixelOffset(172, 65, true));
                                    break;
                                case 15:
                                    weaponsDepot.weapons[15].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(104, 12, false),
                                            new PixelOffset(104, 18, true),
                                            new PixelOffset(182, 18, true),

                                            new PixelOffset(206, 24, false),
                                            new PixelOffset(177, 25, false),

                                            new PixelOffset(242, 28, true),
                                            new PixelOffset(98, 30, false),
                                            new PixelOffset(205, 30, true),
                                            new PixelOffset(248, 32, false),

                                            new PixelOffset(58, 36, false),
                                            new PixelOffset(69, 36, true),
                                            new PixelOffset(103, 37, true),

                                            new PixelOffset(149, 39, true),
                                            new PixelOffset(212, 39, true),
                                            new PixelOffset(103, 43, false),
                                            new PixelOffset(194, 43, true),
                                            new PixelOffset(168, 45, false),
                                            new PixelOffset(248, 45, false),

                                            new PixelOffset(243, 49, true),
                                            new PixelOffset(209, 51, false),

                                            new PixelOffset(168, 62, true),
                                            new PixelOffset(164, 63, true),

                                            new PixelOffset(168, 67, false),
                                            new PixelOffset(182, 71, true),
                                            new PixelOffset(179, 77, false),
                                            new PixelOffset(190, 79, true),

                                            new PixelOffset(185, 82, false));
                                    break;
                                case 16:
                                    weaponsDepot.weapons[16].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(71, 21, false),
                                            new PixelOffset(106, 24, false),
                                            new PixelOffset(158, 26, false),
                                            new PixelOffset(173, 27, true),

                                            new PixelOffset(71, 28, true),
                                            new PixelOffset(91, 29, true),
                                            new PixelOffset(46, 30, false),
                                            new PixelOffset(51, 30, true),
                                            new PixelOffset(131, 30, true),

                                            new PixelOffset(71, 33, true),
                                            new PixelOffset(77, 33, false),

                                            new PixelOffset(197, 36, true),

                                            new PixelOffset(92, 37, true),
                                            new PixelOffset(71, 38, false),

                                            new PixelOffset(150, 39, true),
                                            new PixelOffset(224, 39, true),

                                            new PixelOffset(163, 41, true),
                                            new PixelOffset(105, 42, false),
                                            new PixelOffset(146, 43, false),
                                            new PixelOffset(224, 43, false),

                                            new PixelOffset(200, 44, false),

                                            new PixelOffset(146, 56, false),
                                            new PixelOffset(190, 58, false),

                                            new PixelOffset(201, 59, true),
                                            new PixelOffset(197, 61, true),
                                            new PixelOffset(164, 66, false),
                                            new PixelOffset(201, 66, false),
                                            new PixelOffset(147, 71, true),
                                            new PixelOffset(157, 71, true),
                                            new PixelOffset(153, 76, false));
                                    break;
                                case 17:
                                    weaponsDepot.weapons[17].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(145, 27, false),
                                            new PixelOffset(215, 28, false),

                                            new PixelOffset(102, 32, true),
                                            new PixelOffset(88, 33, false),
                                            new PixelOffset(164, 33, true),
                                            new PixelOffset(241, 34, true),

                                            new PixelOffset(92, 37, true),
                                            new PixelOffset(202, 39, true),
                                            new PixelOffset(102, 40, true),
                                            new PixelOffset(142, 40, true),

                                            new PixelOffset(88, 42, false),
                                            new PixelOffset(246, 44, false),

                                            new PixelOffset(132, 45, false),
                                            new PixelOffset(220, 46, true),

                                            new PixelOffset(33, 47, false),
                                            new PixelOffset(43, 47, true),
                                            new PixelOffset(92, 47, true),

                                            new PixelOffset(193, 48, false),

                                            new PixelOffset(235, 54, true),
                                            new PixelOffset(241, 54, true),
                                            new PixelOffset(211, 55, false),
                                            new PixelOffset(198, 57, true),
                                            new PixelOffset(206, 58, true),
                                            new PixelOffset(239, 58, false),
                                            new PixelOffset(179, 62, true),

                                            new PixelOffset(186, 65, false),
                                            new PixelOffset(180, 68, false));
                                    break;
                                case 18:
                                    weaponsDepot.weapons[18].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(101, 25, false),
                                            new PixelOffset(154, 26, false),

                                            new PixelOffset(101, 29, true),
                                            new PixelOffset(137, 29, false),
                                            new PixelOffset(153, 30, true),

                                            new PixelOffset(136, 33, true),
                                            new PixelOffset(96, 34, false),
                                            new PixelOffset(163, 34, false),

                                            new PixelOffset(103, 35, false),
                                            new PixelOffset(128, 35, false),
                                            new PixelOffset(83, 36, false),
                                            new PixelOffset(97, 37, true),
                                            new PixelOffset(83, 39, true),

                                            new PixelOffset(111, 39, true),
                                            new PixelOffset(74, 40, false),
                                            new PixelOffset(208, 42, true),
                                            new PixelOffset(200, 43, false),
                                            new PixelOffset(70, 44, false),
                                            new PixelOffset(76, 44, true),
                                            new PixelOffset(173, 45, false),

                                            new PixelOffset(76, 47, false),
                                            new PixelOffset(97, 47, true),
                                            new PixelOffset(121, 48, true),
                                            new PixelOffset(147, 48, true),
                                            new PixelOffset(159, 48, true),

                                            new PixelOffset(101, 49, false),
                                            new PixelOffset(80, 51, true),

                                            new PixelOffset(119, 51, false),
                                            new PixelOffset(197, 51, false),

                                            new PixelOffset(138, 52, true),
                                            new PixelOffset(161, 52, false),
                                            new PixelOffset(143, 54, false),
                                            new PixelOffset(82, 55, false),
                                            new PixelOffset(152, 55, true),
                                            new PixelOffset(200, 55, true),

                                            new PixelOffset(127, 59, true),
                                            new PixelOffset(123, 61, false),
                                            new PixelOffset(156, 63, true),
                                            new PixelOffset(162, 63, true),
                                            new PixelOffset(205, 64, true),
                                            new PixelOffset(208, 64, true),

                                            new PixelOffset(134, 66, true),
                                            new PixelOffset(154, 67, false),
                                            new PixelOffset(158, 68, true),

                                            new PixelOffset(137, 69, false),
                                            new PixelOffset(164, 69, false),

                                            new PixelOffset(124, 74, true),
                                            new PixelOffset(132, 76, true),
                                            new PixelOffset(125, 78, false));

                                    break;
                                case 19:
                                    weaponsDepot.weapons[19].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(169, 24, false),
                                            new PixelOffset(176, 24, true),

                                            new PixelOffset(110, 25, false),
                                            new PixelOffset(104, 27, true),

                                            new PixelOffset(222, 29, false),
                                            new PixelOffset(139, 30, true),
                                            new PixelOffset(196, 30, false),

                                            new PixelOffset(239, 33, true),
                                            new PixelOffset(59, 34, false),
                                            new PixelOffset(66, 34, true),
                                            new PixelOffset(205, 34, true),
                                            new PixelOffset(196, 35, true),
                                            new PixelOffset(246, 36, false),

                                            new PixelOffset(103, 38, true),
                                            new PixelOffset(196, 40, false),
                                            new PixelOffset(153, 41, true),
                                            new PixelOffset(214, 42, true),
                                            new PixelOffset(103, 43, false),
                                            new PixelOffset(147, 43, false),
                                            new PixelOffset(181, 43, true),
                                            new PixelOffset(167, 48, false),
                                            new PixelOffset(246, 50, false),
                                            new PixelOffset(232, 53, true),
                                            new PixelOffset(239, 53, true),
                                            new PixelOffset(236, 59, false),

                                            new PixelOffset(146, 63, false),
                                            new PixelOffset(184, 65, true),
                                            new PixelOffset(189, 65, true),

                                            new PixelOffset(163, 69, false),
                                            new PixelOffset(149, 70, true),
                                            new PixelOffset(155, 74, true),
                                            new PixelOffset(151, 78, false));
                                    break;
                                case 20:
                                    weaponsDepot.weapons[20].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(85, 23, true),
                                            new PixelOffset(92, 27, false),
                                            new PixelOffset(154, 27, false),
                                            new PixelOffset(91, 33, true),
                                            new PixelOffset(170, 33, true),

                                            new PixelOffset(212, 35, false),
                                            new PixelOffset(123, 38, true),
                                            new PixelOffset(231, 40, true),
                                            new PixelOffset(41, 41, false),
                                            new PixelOffset(47, 41, true),
                                            new PixelOffset(85, 41, true),

                                            new PixelOffset(85, 45, false),
                                            new PixelOffset(91, 45, true),
                                            new PixelOffset(235, 45, false),

                                            new PixelOffset(154, 49, true),
                                            new PixelOffset(129, 50, false),
                                            new PixelOffset(215, 51, false),

                                            new PixelOffset(171, 52, false),
                                            new PixelOffset(236, 60, false),
                                            new PixelOffset(148, 61, false),
                                            new PixelOffset(231, 62, true),
                                            new PixelOffset(171, 70, true),
                                            new PixelOffset(134, 71, true),
                                            new PixelOffset(139, 72, true),
                                            new PixelOffset(174, 75, false),
                                            new PixelOffset(136, 78, false));
                                    break;
                                case 21:
                                    weaponsDepot.weapons[21].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(191, 23, true),
                                            new PixelOffset(195, 23, true),
                                            new PixelOffset(200, 24, false),

                                            new PixelOffset(159, 30, false),
                                            new PixelOffset(109, 31, false),
                                            new PixelOffset(237, 32, false),

                                            new PixelOffset(200, 33, true),

                                            new PixelOffset(159, 35, true),
                                            new PixelOffset(109, 36, true),
                                            new PixelOffset(56, 37, false),
                                            new PixelOffset(63, 37, true),
                                            new PixelOffset(92, 37, true),
                                            new PixelOffset(245, 37, true),

                                            new PixelOffset(109, 40, true),
                                            new PixelOffset(159, 40, true),
                                            new PixelOffset(196, 44, true),

                                            new PixelOffset(109, 45, false),
                                            new PixelOffset(159, 45, false),
                                            new PixelOffset(179, 46, true),
                                            new PixelOffset(201, 46, false),

                                            new PixelOffset(249, 48, false),
                                            new PixelOffset(184, 49, false),
                                            new PixelOffset(242, 54, true),
                                            new PixelOffset(234, 57, false),

                                            new PixelOffset(203, 60, true),
                                            new PixelOffset(164, 63, false),
                                            new PixelOffset(181, 66, false),
                                            new PixelOffset(168, 69, true),
                                            new PixelOffset(174, 71, true),
                                            new PixelOffset(169, 76, false));
                                    break;
                                case 22:
                                    weaponsDepot.weapons[22].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(20, 28, false),
                                            new PixelOffset(133, 28, false),

                                            new PixelOffset(78, 30, false),
                                            new PixelOffset(73, 32, true),
                                            new PixelOffset(170, 33, false),

                                            new PixelOffset(11, 37, false),
                                            new PixelOffset(20, 37, true),
                                            new PixelOffset(29, 37, false),
                                            new PixelOffset(40, 37, true),
                                            new PixelOffset(49, 37, false),
                                            new PixelOffset(170, 37, true),

                                            new PixelOffset(216, 40, true),
                                            new PixelOffset(134, 42, true),

                                            new PixelOffset(19, 46, false),
                                            new PixelOffset(69, 46, true),
                                            new PixelOffset(101, 47, true),
                                            new PixelOffset(223, 47, false),

                                            new PixelOffset(117, 52, false),
                                            new PixelOffset(80, 54, false),
                                            new PixelOffset(131, 54, true),
                                            new PixelOffset(221, 59, false),

                                            new PixelOffset(158, 60, false),
                                            new PixelOffset(213, 62, true),
                                            new PixelOffset(91, 74, true),
                                            new PixelOffset(155, 74, true),
                                            new PixelOffset(147, 75, true),
                                            new PixelOffset(93, 79, false),
                                            new PixelOffset(154, 80, false));
                                    break;
                                case 23:
                                    weaponsDepot.weapons[23].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(171, 23, false),
                                            new PixelOffset(123, 25, false),
                                            new PixelOffset(94, 29, false),
                                            new PixelOffset(100, 29, true),
                                            new PixelOffset(146, 29, true),
                                            new PixelOffset(190, 29, true),
                                            new PixelOffset(199, 29, false),
                                            new PixelOffset(227, 31, false),

                                            new PixelOffset(55, 34, false),
                                            new PixelOffset(61, 34, true),
                                            new PixelOffset(93, 34, true),
                                            new PixelOffset(162, 34, true),

                                            new PixelOffset(100, 36, true),
                                            new PixelOffset(246, 36, true),
                                            new PixelOffset(93, 38, false),
                                            new PixelOffset(208, 39, true),
                                            new PixelOffset(251, 39, false),

                                            new PixelOffset(146, 43, false),

                                            new PixelOffset(180, 46, false),
                                            new PixelOffset(227, 50, false),

                                            new PixelOffset(252, 52, false),
                                            new PixelOffset(246, 53, true),
                                            new PixelOffset(162, 61, false),
                                            new PixelOffset(194, 61, true),
                                            new PixelOffset(144, 64, true),

                                            new PixelOffset(196, 67, false),
                                            new PixelOffset(140, 68, false),
                                            new PixelOffset(155, 68, true),

                                            new PixelOffset(147, 71, false));
                                    break;
                                case 24:
                                    weaponsDepot.weapons[24].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(64, 29, false),

                                            new PixelOffset(102, 29, false),
                                            new PixelOffset(159, 29, false),

                                            new PixelOffset(94, 33, true),

                                            new PixelOffset(47, 34, false),
                                            new PixelOffset(54, 34, true),
                                            new PixelOffset(133, 34, true),

                                            new PixelOffset(189, 36, false),
                                            new PixelOffset(173, 37, true),

                                            new PixelOffset(64, 40, false),

                                            new PixelOffset(242, 40, false),
                                            new PixelOffset(83, 41, true),
                                            new PixelOffset(99, 42, true),
                                            new PixelOffset(105, 42, true),
                                            new PixelOffset(110, 42, true),
                                            new PixelOffset(222, 42, true),
                                            new PixelOffset(70, 43, true),

                                            new PixelOffset(229, 43, true),
                                            new PixelOffset(170, 45, false),
                                            new PixelOffset(242, 45, true),
                                            new PixelOffset(251, 46, true),

                                            new PixelOffset(119, 47, false),

                                            new PixelOffset(207, 51, true),

                                            new PixelOffset(220, 55, true),
                                            new PixelOffset(231, 58, true),
                                            new PixelOffset(220, 60, false),
                                            new PixelOffset(241, 63, true),
                                            new PixelOffset(250, 66, true));
                                    break;
                                case 25:
                                    weaponsDepot.weapons[25].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(61, 29, false),
                                            new PixelOffset(105, 29, false),
                                            new PixelOffset(160, 29, false),
                                            new PixelOffset(47, 33, false),
                                            new PixelOffset(55, 33, true),
                                            new PixelOffset(93, 33, true),
                                            new PixelOffset(134, 33, true),
                                            new PixelOffset(182, 34, true),

                                            new PixelOffset(47, 37, false),
                                            new PixelOffset(93, 37, true),
                                            new PixelOffset(232, 37, false),

                                            new PixelOffset(51, 38, true),
                                            new PixelOffset(52, 38, true),
                                            new PixelOffset(55, 38, true),
                                            new PixelOffset(58, 38, true),
                                            new PixelOffset(61, 38, true),
                                            new PixelOffset(242, 38, false),

                                            new PixelOffset(210, 39, false),
                                            new PixelOffset(253, 39, false),
                                            new PixelOffset(183, 40, true),
                                            new PixelOffset(55, 41, false),
                                            new PixelOffset(70, 41, false),
                                            new PixelOffset(84, 41, false),
                                            new PixelOffset(103, 41, false),
                                            new PixelOffset(134, 41, true),

                                            new PixelOffset(208, 43, true),
                                            new PixelOffset(250, 43, true),

                                            new PixelOffset(127, 45, false),
                                            new PixelOffset(169, 45, false),

                                            new PixelOffset(200, 47, false),
                                            new PixelOffset(231, 47, true),

                                            new PixelOffset(212, 51, true),
                                            new PixelOffset(249, 51, true),
                                            new PixelOffset(229, 57, false),

                                            new PixelOffset(234, 59, false),
                                            new PixelOffset(249, 59, true),

                                            new PixelOffset(239, 60, false),
                                            new PixelOffset(244, 62, false));

                                    break;
                                case 26:
                                    weaponsDepot.weapons[26].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(152, 22, false),

                                            new PixelOffset(123, 29, true),
                                            new PixelOffset(187, 29, true),
                                            new PixelOffset(193, 29, false),

                                            new PixelOffset(131, 36, false),
                                            new PixelOffset(166, 36, false),
                                            new PixelOffset(136, 37, true),
                                            new PixelOffset(168, 42, true),

                                            new PixelOffset(43, 43, false),
                                            new PixelOffset(49, 44, true),
                                            new PixelOffset(108, 45, true),

                                            new PixelOffset(43, 47, false),
                                            new PixelOffset(49, 47, true),

                                            new PixelOffset(228, 52, true),
                                            new PixelOffset(176, 59, false),

                                            new PixelOffset(196, 61, true),

                                            new PixelOffset(133, 65, true),
                                            new PixelOffset(139, 67, true),

                                            new PixelOffset(227, 69, true),

                                            new PixelOffset(168, 70, true),
                                            new PixelOffset(131, 71, false),
                                            new PixelOffset(137, 72, false));
                                    break;
                                case 27:
                                    weaponsDepot.weapons[27].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(160, 22, false),
                                            new PixelOffset(137, 23, false),
                                            new PixelOffset(184, 23, false),

                                            new PixelOffset(122, 24, false),
                                            new PixelOffset(171, 24, false),
                                            new PixelOffset(178, 24, true),

                                            new PixelOffset(146, 26, true),
                                            new PixelOffset(166, 26, true),

                                            new PixelOffset(135, 28, true),
                                            new PixelOffset(181, 28, true),

                                            new PixelOffset(114, 29, false),
                                            new PixelOffset(119, 29, true),

                                            new PixelOffset(185, 32, false),

                                            new PixelOffset(161, 36, true),

                                            new PixelOffset(114, 38, false),
                                            new PixelOffset(119, 38, true),
                                            new PixelOffset(134, 38, true),
                                            new PixelOffset(185, 38, false),

                                            new PixelOffset(181, 40, true),

                                            new PixelOffset(140, 43, false),

                                            new PixelOffset(149, 45, true),
                                            new PixelOffset(171, 46, true),
                                            new PixelOffset(180, 46, false),

                                            new PixelOffset(144, 53, true),
                                            new PixelOffset(167, 53, false),
                                            new PixelOffset(184, 55, false),

                                            new PixelOffset(182, 62, true),

                                            new PixelOffset(135, 63, false),
                                            new PixelOffset(147, 63, false),
                                            new PixelOffset(178, 64, true),
                                            new PixelOffset(184, 67, false),

                                            new PixelOffset(137, 72, true),
                                            new PixelOffset(133, 77, false),
                                            new PixelOffset(138, 79, false));
                                    break;
                                case 28:
                                    weaponsDepot.weapons[28].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(63, 27, false),
                                            new PixelOffset(127, 28, false),
                                            new PixelOffset(147, 28, false),

                                            new PixelOffset(76, 30, false),
                                            new PixelOffset(94, 30, false),
                                            new PixelOffset(113, 30, false),
                                            new PixelOffset(126, 31, true),
                                            new PixelOffset(146, 31, true),
                                            new PixelOffset(63, 32, true),
                                            new PixelOffset(75, 33, true),
                                            new PixelOffset(91, 34, true),
                                            new PixelOffset(112, 34, true),

                                            new PixelOffset(162, 38, false),
                                            new PixelOffset(156, 39, true),

                                            new PixelOffset(56, 41, false),
                                            new PixelOffset(61, 41, true),

                                            new PixelOffset(164, 43, true),
                                            new PixelOffset(215, 43, true),
                                            new PixelOffset(225, 44, false),

                                            new PixelOffset(141, 48, true),
                                            new PixelOffset(164, 48, true),
                                            new PixelOffset(185, 48, false),

                                            new PixelOffset(219, 50, false),
                                            new PixelOffset(139, 52, false),

                                            new PixelOffset(96, 53, true),
                                            new PixelOffset(158, 53, false),
                                            new PixelOffset(115, 54, true),
                                            new PixelOffset(69, 55, true),
                                            new PixelOffset(149, 55, true),
                                            new PixelOffset(207, 55, false),

                                            new PixelOffset(96, 58, false),
                                            new PixelOffset(117, 58, false),
                                            new PixelOffset(68, 59, false),
                                            new PixelOffset(218, 60, true),
                                            new PixelOffset(225, 60, false),

                                            new PixelOffset(155, 72, true),
                                            new PixelOffset(156, 76, false));
                                    break;
                                case 29:
                                    weaponsDepot.weapons[29].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(95, 24, false),
                                            new PixelOffset(98, 26, true),
                                            new PixelOffset(122, 26, false),
                                            new PixelOffset(155, 28, true),
                                            new PixelOffset(175, 28, false),

                                            new PixelOffset(122, 31, true),
                                            new PixelOffset(171, 33, true),
                                            new PixelOffset(197, 33, true),
                                            new PixelOffset(203, 33, false),
                                            new PixelOffset(155, 34, true),

                                            new PixelOffset(139, 36, true),
                                            new PixelOffset(143, 38, false),
                                            new PixelOffset(166, 38, false),

                                            new PixelOffset(94, 39, true),
                                            new PixelOffset(87, 40, false),
                                            new PixelOffset(215, 41, true),
                                            new PixelOffset(160, 42, true),
                                            new PixelOffset(96, 43, true),
                                            new PixelOffset(203, 43, true),

                                            new PixelOffset(153, 44, false),
                                            new PixelOffset(220, 45, false),
                                            new PixelOffset(96, 46, false),
                                            new PixelOffset(145, 46, false),
                                            new PixelOffset(209, 46, false),
                                            new PixelOffset(119, 48, true),
                                            new PixelOffset(141, 48, true),
                                            new PixelOffset(114, 50, false),

                                            new PixelOffset(209, 53, false),
                                            new PixelOffset(165, 55, true),
                                            new PixelOffset(150, 57, false),
                                            new PixelOffset(201, 57, false),
                                            new PixelOffset(146, 58, true),
                                            new PixelOffset(208, 58, true),
                                            new PixelOffset(123, 59, true),
                                            new PixelOffset(167, 60, false),
                                            new PixelOffset(136, 63, true),
                                            new PixelOffset(149, 63, true),
                                            new PixelOffset(214, 63, true),

                                            new PixelOffset(126, 65, false),
                                            new PixelOffset(147, 66, false),
                                            new PixelOffset(214, 68, false));
                                    break;
                                case 30:
                                    weaponsDepot.weapons[30].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(128, 22, false),
                                            new PixelOffset(150, 22, false),
                                            new PixelOffset(160, 25, false),
                                            new PixelOffset(167, 25, true),
                                            new PixelOffset(117, 26, true),
                                            new PixelOffset(173, 26, false),

                                            new PixelOffset(112, 27, false),

                                            new PixelOffset(132, 27, true),
                                            new PixelOffset(154, 28, true),

                                            new PixelOffset(131, 34, true),
                                            new PixelOffset(174, 34, false),
                                            new PixelOffset(149, 35, true),

                                            new PixelOffset(101, 36, false),
                                            new PixelOffset(105, 36, true),
                                            new PixelOffset(168, 36, true),
                                            new PixelOffset(160, 40, true),

                                            new PixelOffset(110, 42, false),
                                            new PixelOffset(129, 42, true),

                                            new PixelOffset(115, 44, true),
                                            new PixelOffset(151, 44, true),
                                            new PixelOffset(165, 44, false),
                                            new PixelOffset(139, 45, true),

                                            new PixelOffset(139, 57, true),
                                            new PixelOffset(154, 58, false),

                                            new PixelOffset(150, 59, true),

                                            new PixelOffset(135, 60, false),
                                            new PixelOffset(150, 70, true),
                                            new PixelOffset(143, 74, true),
                                            new PixelOffset(152, 76, false),
                                            new PixelOffset(138, 77, false),
                                            new PixelOffset(144, 80, false));

                                    break;
                                case 31:
                                    weaponsDepot.weapons[31].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(102, 31, false),
                                            new PixelOffset(124, 31, false),
                                            new PixelOffset(154, 31, false),
                                            new PixelOffset(173, 31, false),

                                            new PixelOffset(98, 34, false),
                                            new PixelOffset(102, 34, true),
                                            new PixelOffset(124, 34, true),
                                            new PixelOffset(154, 34, true),
                                            new PixelOffset(173, 34, true),
                                            new PixelOffset(177, 34, false),

                                            new PixelOffset(154, 37, false),
                                            new PixelOffset(65, 38, false),
                                            new PixelOffset(102, 38, false),
                                            new PixelOffset(116, 38, false),
                                            new PixelOffset(124, 38, false),
                                            new PixelOffset(173, 38, false),

                                            new PixelOffset(112, 41, true),
                                            new PixelOffset(179, 42, false),

                                            new PixelOffset(61, 44, false),
                                            new PixelOffset(66, 44, true),
                                            new PixelOffset(112, 45, true),
                                            new PixelOffset(177, 45, true),
                                            new PixelOffset(185, 45, false),

                                            new PixelOffset(140, 46, true),
                                            new PixelOffset(65, 48, false),
                                            new PixelOffset(182, 48, true),
                                            new PixelOffset(193, 48, false),
                                            new PixelOffset(204, 48, false),
                                            new PixelOffset(213, 48, false),

                                            new PixelOffset(112, 49, false),
                                            new PixelOffset(166, 49, true),
                                            new PixelOffset(175, 49, true),
                                            new PixelOffset(140, 50, false),
                                            new PixelOffset(192, 51, true),
                                            new PixelOffset(206, 51, true),
                                            new PixelOffset(212, 51, true),

                                            new PixelOffset(163, 52, false),
                                            new PixelOffset(180, 53, true),
                                            new PixelOffset(244, 53, false),
                                            new PixelOffset(168, 54, true),
                                            new PixelOffset(170, 55, false),
                                            new PixelOffset(177, 55, false),
                                            new PixelOffset(242, 56, true),
                                            new PixelOffset(195, 57, true),

                                            new PixelOffset(194, 60, false),
                                            new PixelOffset(214, 64, true),
                                            new PixelOffset(213, 67, false),
                                            new PixelOffset(242, 71, true),
                                            new PixelOffset(247, 71, false),
                                            new PixelOffset(241, 75, false));
                                    break;
                                case 32:
                                    weaponsDepot.weapons[32].diffWeapon = new PixelPattern(bagInfo.first,
                                            new PixelOffset(150, 22, false),
                                            new PixelOffset(181, 22, true),

                                            new PixelOffset(46, 28, false),
                                            new PixelOffset(51, 28, true),
                                            new PixelOffset(125, 28, true),
                                            new PixelOffset(73, 29, true),
                                            new PixelOffset(198, 31, false),
                                            new PixelOffset(68, 32, false),
                                            new PixelOffset(73, 33, true),

                                            new PixelOffset(128, 38, false),
                                            new PixelOffset(218, 39, true),
                                            new PixelOffset(180, 40, true),
                                            new PixelOffset(147, 43, false),
                                            new PixelOffset(135, 53, true),
                                            new PixelOffset(169, 54, true),
                                            new PixelOffset(220, 56, true),

                                            new PixelOffset(164, 58, true),
                                            new PixelOffset(142, 59, false),
                                            new PixelOffset(170, 61, false),
                                            new PixelOffset(127, 65, false),
                                            new PixelOffset(132, 75, true),
                                            new PixelOffset(138, 75, true));
                                    break;
                            }
                    }
                }
            }
            switchHelper = new ZFpsSwitchHelper(weaponsDepot);
        } catch (Exception e) {
            Log.e("WeaponsMgr ", "", e);
        }
    }

    public void detectWeapons() {
        try {
            if (weaponsDepot == null || weaponsDepot.weapons == null) {
                DebugLogger.log("WeaponsMgr weaponsDepot null");
                return;
            }

            Bitmap all = ImageUtil.capture(new Rect(1800, 900, 2000, 1080));
            ImageUtil.save(all, 100, imageDir + "/testBi.png");
            long start = SystemClock.uptimeMillis();

            if (isSpecialPhone) {
                int[] pixels;
                Bitmap screenFullBmp = ImageUtil.capture(new Rect(0, 0, Config.screenWidth, Config.screenHeight));
                ImageUtil.save(screenFullBmp, 100, imageDir + "/" + "fullScreen" + ".png");
                Rect rect1 = new Rect(weaponsDepot.bagsConvert[0].sightFirst);
                Rect rect2 = new Rect(weaponsDepot.bagsConvert[0].sightSecond);
                pixels = cropPixels(screenFullBmp, rect1, imageDir + "/bagSight1.png");
                int[] pixels2 = cropPixels(screenFullBmp, rect2, imageDir + "/bagSight2.png");

                SightPattern particleFirst = matchPixels(pixels, rect1.width(), rect1.height(), "bagSight1_1.png", true);
                SightPattern particleSecond = matchPixels(pixels2, rect2.width(), rect2.height(), "bagSight2_1.png", false);

                if (particleFirst == null && particleSecond == null) {
                    TipLogger.tip("WeaponsMgr ");
                    ZFpsTips tips = new ZFpsTips();
                    WeaponInfo weaponInfo;
                    if (bagIndex == 0) {
                        rect1 = new Rect(weaponsDepot.bagsConvert[0].first);
                        pixels = cropPixels(screenFullBmp, rect1, imageDir + "/first.png");
                        weaponInfo = recognizeWeaponPixels(pixels, rect1.width(), rect1.height(), true);
                        if (weaponInfo != null) {
                            TipLogger.tip("first ");
                            tips.id = weaponInfo.id;
                            tips.name = weaponInfo.name;
                        } else {
                            rect1 = new Rect(weaponsDepot.bagsConvert[0].second);
                            pixels = cropPixels(screenFullBmp, rect1, imageDir + "/second.png");
                            weaponInfo = recognizeWeaponPixels(pixels, rect1.width(), rect1.height(), false);
                            if (weaponInfo != null) {
                                TipLogger.tip("second");
                                bagIndex = 1;
                                tips.id = weaponInfo.id;
                                tips.name = weaponInfo.name;
                            }
                        }
                    } else {
                        rect1 = new Rect(weaponsDepot.bagsConvert[0].second);
                        pixels = cropPixels(screenFullBmp, rect1, imageDir + "/second.png");
                        weaponInfo = recognizeWeaponPixels(pixels, rect1.width(), rect1.height(), false);
                        if (weaponInfo != null) {
                            TipLogger.tip("second");
                            tips.id = weaponInfo.id;
                            tips.name = weaponInfo.name;
                        } else {
                            rect1 = new Rect(weaponsDepot.bagsConvert[0].first);
                            pixels = cropPixels(screenFullBmp, rect1, imageDir + "/first.png");
                            weaponInfo = recognizeWeaponPixels(pixels, rect1.width(), rect1.height(), true);
                            if (weaponInfo != null) {
                                TipLogger.tip("first");
                                bagIndex = 0;
                                tips.id = weaponInfo.id;
                                tips.name = weaponInfo.name;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(tips.name)) {
                        boolean sight1x;
                        rect1 = new Rect(weaponsDepot.bagsConvert[0].sightStatus);
                        pixels = cropPixels(screenFullBmp, rect1, imageDir + "/sight.png");
                        sight1x = filterHsvRange(pixels, rect1.width(), rect1.height(), 33, 60, 0.366f, 0.70f, 0.70f, 1.0f, sightMatcher) == 1;
                        if (sight1x) {
                            tips.sight |= 0x40000000;
                        }
                        tips.sight |= bagIndex == 0 ? firstSightBits : secondSightBits;
                        rect1 = new Rect(weaponsDepot.bagsConvert[0].squat);
                        pixels = cropPixels(screenFullBmp, rect1, imageDir + "/squat.png");
                        if (filterHsvRange(pixels, rect1.width(), rect1.height(), 45, 60, 0.129f, 0.67f, 0.70f, 1.0f, squatMatcher) == 1) {
                            tips.body = 1;
                        } else {
                            rect1 = new Rect(weaponsDepot.bagsConvert[0].ambush);
                            pixels = cropPixels(screenFullBmp, rect1, imageDir + "/ambush.png");
                            if (filterHsvRange(pixels, rect1.width(), rect1.height(), 19, 60, 0.129f, 0.67f, 0.70f, 1.0f, ambushMatcher) == 1) {
                                tips.body = 2;
                            } else {
                                tips.body = 0;
                            }
                        }
                    }
                    TipLogger.tip(tips.toString());
                    TipLogger.tip(" time: " + (SystemClock.uptimeMillis() - start));
                    TipLogger.flush();
                    switchHelper.switchWeaponsFps(tips);
                } else {
                    firstSightBits = particleFirst == null ? 0 : particleFirst.level;
                    secondSightBits = particleSecond == null ? 0 : particleSecond.level;
                    ZFpsTips tips = new ZFpsTips();
                    switchHelper.switchWeaponsFps(tips);
                }
                screenFullBmp.recycle();
            } else {
                Rect rect1 = Config.bagSide == 1 ? weaponsDepot.bagsConvert[0].sightFirst : weaponsDepot.bagsConvert[1].sightFirst;
                rect1 = new Rect(rect1);
                Rect rect2 = Config.bagSide == 1 ? weaponsDepot.bagsConvert[0].sightSecond : weaponsDepot.bagsConvert[1].sightSecond;
                rect2 = new Rect(rect2);

                Bitmap bmp1 = ImageUtil.capture(rect1);
                Bitmap bmp2 = ImageUtil.capture(rect2);
                ImageUtil.save(bmp1, 100, imageDir + "/bagSight1.png");
                ImageUtil.save(bmp2, 100, imageDir + "/bagSight2.png");
                SightPattern particleFirst = matchBitmap(bmp1, "bagSight1_1.png", true);
                SightPattern particleSecond = matchBitmap(bmp2, "bagSight2_1.png", false);

                if (particleFirst == null && particleSecond == null) {
                    TipLogger.tip("WeaponsMgr ");
                    ZFpsTips tips = new ZFpsTips();
                    WeaponInfo weaponInfo;
                    if (bagIndex == 0) {
                        rect1 = Config.bagSide == 1 ? weaponsDepot.bagsConvert[0].first : weaponsDepot.bagsConvert[1].first;
                        Bitmap bmp = ImageUtil.capture(new Rect(rect1));
                        ImageUtil.save(bmp, 100, imageDir + "/first.png");
                        weaponInfo = recognizeWeapon(bmp, true);
                        if (weaponInfo != null) {
                            TipLogger.tip("first");
                            tips.id = weaponInfo.id;
                            tips.name = weaponInfo.name;
                        } else {
                            rect1 = Config.bagSide == 1 ? weaponsDepot.bagsConvert[0].second : weaponsDepot.bagsConvert[1].second;
                            Bitmap otherBmp = ImageUtil.capture(new Rect(rect1));
                            ImageUtil.save(otherBmp, 100, imageDir + "/second.png");
                            weaponInfo = recognizeWeapon(otherBmp, false);
                            if (weaponInfo != null) {
                                TipLogger.tip("second");
                                bagIndex = 1;
                                tips.id = weaponInfo.id;
                                tips.name = weaponInfo.name;
                            }
                            otherBmp.recycle();
                        }
                        bmp.recycle();
                    } else {
                        rect1 = Config.bagSide == 1 ? weaponsDepot.bagsConvert[0].second : weaponsDepot.bagsConvert[1].second;
                        Bitmap bmp = ImageUtil.capture(new Rect(rect1));
                        ImageUtil.save(bmp, 100, imageDir + "/second.png");
                        weaponInfo = recognizeWeapon(bmp, false);
                        if (weaponInfo != null) {
                            TipLogger.tip("second");
                            tips.id = weaponInfo.id;
                            tips.name = weaponInfo.name;
                        } else {
                            rect1 = Config.bagSide == 1 ? weaponsDepot.bagsConvert[0].first : weaponsDepot.bagsConvert[1].first;
                            Bitmap otherBmp = ImageUtil.capture(new Rect(rect1));
                            ImageUtil.save(otherBmp, 100, imageDir + "/first.png");
                            weaponInfo = recognizeWeapon(otherBmp, true);
                            if (weaponInfo != null) {
                                TipLogger.tip("first");
                                bagIndex = 0;
                                tips.id = weaponInfo.id;
                                tips.name = weaponInfo.name;
                            }
                            otherBmp.recycle();
                        }
                        bmp.recycle();
                    }

                    if (!TextUtils.isEmpty(tips.name)) {
                        boolean sight1x;
                        rect1 = Config.bagSide == 1 ? weaponsDepot.bagsConvert[0].sightStatus : weaponsDepot.bagsConvert[1].sightStatus;
                        Bitmap bmp = ImageUtil.capture(new Rect(rect1));
                        sight1x = matchHsvRange(bmp, 33, 60, 0.366f, 0.70f, 0.70f, 1.0f, sightMatcher) == 1;
                        ImageUtil.save(bmp, 100, imageDir + "/sight.png");
                        if (sight1x) {
                            tips.sight |= 0x40000000;
                        }
                        bmp.recycle();
                        tips.sight |= bagIndex == 0 ? firstSightBits : secondSightBits;
                        rect1 = Config.bagSide == 1 ? weaponsDepot.bagsConvert[0].squat : weaponsDepot.bagsConvert[1].squat;
                        bmp = ImageUtil.capture(new Rect(rect1));
                        ImageUtil.save(bmp, 100, imageDir + "/squat.png");
                        if (matchHsvRange(bmp, 45, 60, 0.129f, 0.67f, 0.70f, 1.0f, squatMatcher) == 1) {
                            tips.body = 1;
                        } else {
                            rect1 = Config.bagSide == 1 ? weaponsDepot.bagsConvert[0].ambush : weaponsDepot.bagsConvert[1].ambush;
                            Bitmap ambushBmp = ImageUtil.capture(new Rect(rect1));
                            int ambushMatch = matchHsvRange(ambushBmp, 19, 60, 0.129f, 0.67f, 0.70f, 1.0f, ambushMatcher);
                            ImageUtil.save(ambushBmp, 100, imageDir + "/ambush.png");
                            if (ambushMatch == 1) {
                                tips.body = 2;
                            } else {
                                tips.body = 0;
                            }
                            ambushBmp.recycle();
                        }
                        bmp.recycle();
                    }

                    TipLogger.tip(tips.toString());
                    TipLogger.tip(" time: " + (SystemClock.uptimeMillis() - start));
                    TipLogger.flush();
                    switchHelper.switchWeaponsFps(tips);
                } else {
                    firstSightBits = particleFirst == null ? 0 : particleFirst.level;
                    secondSightBits = particleSecond == null ? 0 : particleSecond.level;

                    ZFpsTips tips = new ZFpsTips();
                    switchHelper.switchWeaponsFps(tips);
                }
            }
        } catch (Exception e) {
            Log.e("knife_server_java", "WeaponsMgr", e);
        }
        scheduleCheck(300L);
    }

    private SightPattern matchBitmap(Bitmap bmp, String imageName, boolean first) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        return matchPixels(pixels, width, height, imageName, first);
    }

    //Keeps bright low-saturation pixels, then matches them against the sight templates
    private SightPattern matchPixels(int[] pixels, int width, int height, String imageName, boolean first) {
        int matchCount = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = width * y + x;
                float[] hsv = new float[3];
                Color.colorToHSV(pixels[index], hsv);
                if (!(hsv[0] > 300.0F) && !(hsv[1] > 0.25) && !(hsv[2] < 0.25)) {
                    matchCount++;
                } else {
                    pixels[index] = 0;
                }
            }
        }
        ImageUtil.save(pixels, width, height, 100, imageDir + "/" + imageName);
        float ratio = (float) matchCount / pixels.length;
        if (ratio > 0.075F && ratio < 0.3F) {
            for (SightPattern template : templates) {
                if (template != null && template.match(pixels, width, height, first) == 1) {
                    return template;
                }
            }
        }
        return null;
    }

    private int[] cropPixels(Bitmap bmp, Rect rect, String imagePath) {
        int w = rect.width();
        int h = rect.height();
        int[] pixels = new int[w * h];
        Bitmap newBmp = Bitmap.createBitmap(bmp, rect.left, rect.top, w, h);
        newBmp.getPixels(pixels, 0, w, 0, 0, w, h);

        ImageUtil.save(newBmp, 100, imagePath);

        newBmp.recycle();
        return pixels;
    }

    public int matchHsvRange(Bitmap bmp, int hMin, int hMax, float sMin, float sMax, float vMin, float vMax, TolerantPattern particle) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        return filterHsvRange(pixels, width, height, hMin, hMax, sMin, sMax, vMin, vMax, particle);
    }

    public int filterHsvRange(int[] pixels, int width, int height, int hMin, int hMax, float sMin, float sMax, float vMin, float vMax, TolerantPattern particle) {
        float[] hsv;
        for (int i = 0; i < pixels.length; i++) {
            hsv = new float[3];
            Color.colorToHSV(pixels[i], hsv);
            if (hsv[0] < hMin || hsv[0] > hMax
                    || hsv[1] < sMin || hsv[1] > sMax
                    || hsv[2] < vMin || hsv[2] > vMax) {
                pixels[i] = 0;
            }
        }
        return particle.matchNear(pixels, width, height);
    }

    public WeaponInfo recognizeWeapon(Bitmap bmp, boolean first) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        return recognizeWeaponPixels(pixels, width, height, first);
    }

    public WeaponInfo recognizeWeaponPixels(int[] pixels, int width, int height, boolean first) {
        WeaponInfo result = null;
        int matchCount = 0;
        for (int i = 0; i < pixels.length; i++) {
            float[] hsv = new float[3];
            Color.colorToHSV(pixels[i], hsv);
            if (hsv[0] > 15 && hsv[0] % 30 != 0 || hsv[1] > 0.05F || hsv[2] < (180 / 256f)) {
                pixels[i] = 0;
            } else {
                matchCount++;
            }
        }

        sightRatio = (float) matchCount / pixels.length;
        if (sightRatio > 0.04F && sightRatio < 0.4F) {
            if (currentWeapon != null) {
                int match = currentWeapon.diffWeapon.match(pixels, width, height, first);
                DebugLogger.log("");
                if (match == 1) {
                    return currentWeapon;
                }
            }
            for (WeaponInfo weaponInfo : weaponsDepot.weapons) {
                if (weaponInfo != currentWeapon && weaponInfo != null && weaponInfo.diffWeapon != null &&
                        weaponInfo.diffWeapon.match(pixels, width, height, first) == 1) {
                    currentWeapon = weaponInfo;
                    return currentWeapon;
                }
            }
        }
        return result;
    }

    private static class SingletonHolder {
        private static WeaponRecognizer instance = new WeaponRecognizer();
    }
}
