package com.zennemex.injectmotionevent.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zennemex.injectmotionevent.event.EventInjector;
import com.zennemex.injectmotionevent.util.BitmapUtils;
import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;

public class FightWatcher {
    private static FightWatcher instance;
    private final int mode = 1;
    private Handler handler;
    private boolean fighting = false;
    private long lastMatchTime;
    private long lastSendTime;
    private int[] screenXY = new int[2];
    private int blockSize = 60;
    private int mapLeft = 0;
    private int mapRight = 0;
    private int mapTop = 0;
    private int mapBottom = 0;
    private int minRedCount = 30;
    private int minBlueCount = 15;
    private int fightDistance = 60;
    private int moveDistance = 10;

    public static FightWatcher getInstance() {
        if (instance == null) {
            synchronized (FightWatcher.class) {
                if (instance == null) {
                    instance = new FightWatcher();
                }
            }
        }
        return instance;
    }

    private FightWatcher() {
        HandlerThread thread = new HandlerThread("z_fps");
        thread.setPriority(2);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (Config.autoStart) {
                            captureAndDetect();
                        }
                        break;
                }
            }
        };
    }

    private void scheduleCheck(long delay) {
        if ("com.tencent.tmgp.sgame".equals(GameInfo.currentGame)) {
            if (Config.watchFightSwitch) {
                handler.sendEmptyMessageDelayed(1, delay);
            }
        }
    }

    /**
     * @param pointA 包含两个元素的数组 表示点A
     * @param pointB 包含两个元素的数组 表示点B
     * @param r      两点间的距离
     * @return 点A是否在以B为圆心 r为半径所画的圆的内部（包括在圆周上）
     */
    private boolean isWithin(int[] pointA, int[] pointB, float r) {
        return Math.pow(pointA[0] - pointB[0], 2) + Math.pow(pointA[1] - pointB[1], 2) <= Math.pow(r, 2);
    }

    private int[] filterTargets(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int array[] = new int[w * h];
        bitmap.getPixels(array, 0, w, 0, 0, w, h);
        int count = 0;
        int number = 0;
        for (int i = 0; i < array.length; i++) {
            int color = array[i];
            int blue = color & 0xFF;
            int green = (color >> 8) & 0xFF;
            int red = (color >> 16) & 0xFF;
            if (red > 75 && red < 135 && green > 125 && green < 205 && blue > 170) {
                //蓝色
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                float hue = hsv[0];
                float saturation = hsv[1];
                float value = hsv[2];
                if (hue > 203 && hue < 213 && saturation > 0.44 && saturation < 0.58 && value > 0.67) {
                    number++;
                    array[i] = Color.YELLOW;
                } else {
                    array[i] = Color.TRANSPARENT;
                }
                count++;
            } else if (red > 40 && red < 55 && green > 78 && green < 105 && blue > 108 && blue < 145) {
                //蓝色
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                float hue = hsv[0];
                float saturation = hsv[1];
                float value = hsv[2];
                if (hue > 202 && hue < 210 && saturation > 0.52 && saturation < 0.65 && value > 0.42 && value < 0.56) {
                    number++;
                    array[i] = Color.YELLOW;
                } else {
                    array[i] = Color.TRANSPARENT;
                }
                count++;
            } else if (red > 170 && green >= 33 && green < 100 && blue > 33 && blue < 100) {
                //红色
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                float hue = hsv[0];
                float saturation = hsv[1];
                float value = hsv[2];
                if ((hue > 350 || hue < 1.15) && (saturation > 0.51 && saturation < 0.82) && (value > 0.67)) {
                    number++;
                    array[i] = Color.RED;
                } else {
                    array[i] = Color.TRANSPARENT;
                }
                count++;
            } else if (red > 100 && red < 138 && green > 25 && green < 45 && blue > 25 && blue < 50) {
                //红色
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                float hue = hsv[0];
                float saturation = hsv[1];
                float value = hsv[2];
                if ((hue > 350 || hue < 4) && (saturation > 0.57 && saturation < 0.76) && (value > 0.39 && value < 0.54)) {
                    number++;
                    array[i] = Color.RED;
                } else {
                    array[i] = Color.TRANSPARENT;
                }
                count++;
            } else {
                array[i] = Color.TRANSPARENT;
            }
        }
        FileLogger.discardLog("WatchFight", "-------- for spend time -- target.length -- " + array.length + " -count- " + count + " -number- " + number);
        BitmapUtils.savePixels(array, w, h, 100, "/sdcard/ztest/Log_discern/map_convert_1.png");
        return array;
    }

    private int[] findFightPoint(int pixels[], int w, int h) {
        int b[];
        int screenXYSum;
        boolean haveFight;
        long startTime = System.currentTimeMillis();
        int redNumber;
        int blueNumber;
        int row;
        int redB[];
        haveFight = false;
        redNumber = 0;
        blueNumber = 0;
        row = w;
        blockSize = w / 7;
        b = new int[2];
        redB = new int[blockSize * blockSize];
        screenXYSum = screenXY[0] + screenXY[1];
        for (int bw = 0; bw < row - blockSize; bw += 5) {
            for (int bh = 0; bh < h - blockSize; bh += 5) {
                int bucketWidth = blockSize;
                int bucketHeight = blockSize;
                int blue = 0;
                int red = 0;
                int index1 = 0;
                for (int bhb = bh; bhb < bh + bucketHeight; bhb++) {
                    for (int bwb = bw; bwb < bw + bucketWidth; bwb++) {
                        int color = pixels[bhb * row + bwb];
                        redB[index1++] = color;
                        if (color == Color.RED) {
                            red++;
                        } else if (color == Color.YELLOW) {
                            blue++;
                        }
                    }
                }
                if (blue > minBlueCount && red > minRedCount) {
                    int[] pointF = {bw * 2 + mapLeft + blockSize, bh * 2 + mapTop + blockSize};
                    boolean withinFightDistance = isWithin(pointF, screenXY, fightDistance);
                    FileLogger.discardLog("event", "---- pointF[0] -- " + pointF[0] + " --pointF[1]-- " + pointF[1] + " --b-- " + withinFightDistance);
                    if (fighting && screenXYSum != 0 && !withinFightDistance) {
                        continue;
                    }
                    if (redNumber + blueNumber < red + blue) {
                        haveFight = true;
                        redNumber = red;
                        blueNumber = blue;
                        b[0] = bw;
                        b[1] = bh;
                        FileLogger.discardLog("event", "---- b --" + b[0] + " ---- " + b[1] + " --redNumber-= " + redNumber + " --blueNumber-= " + blueNumber);
                    }
                }
            }
        }
        FileLogger.discardLog("event", "------ haveFight --" + haveFight + " --redNumber-= " + redNumber + " --blueNumber-= " + blueNumber);
        long spendTime = System.currentTimeMillis() - startTime;
        FileLogger.discardLog("WatchFight", "--- calculateScreenXY spend time --" + spendTime + " --redNumber-= " + redNumber + " --blueNumber-= " + blueNumber + " -x- " + b[0] + " -y- " + b[1]);
        if (!haveFight && System.currentTimeMillis() - lastMatchTime < 2000) {
            FileLogger.discardLog("event", "------ time 2000 --" + haveFight + " --screenX-=" + screenXY[0] + " --screenY-= " + screenXY[1] + "\n ----------------------------");
            b = screenXY;
        } else {
            int[] pointF = {b[0] * 2 + mapLeft + blockSize, b[1] * 2 + mapTop + blockSize};
            boolean withinMoveDistance = isWithin(pointF, screenXY, moveDistance);
            FileLogger.discardLog("event", "---- minMoveDistance --" + withinMoveDistance);
            if ((haveFight && !withinMoveDistance) || screenXYSum == 0 || !fighting) {
                int total = b[0] + b[1];
                if (total > 0) {
                    screenXY[0] = pointF[0];
                    screenXY[1] = pointF[1];
                    FileLogger.discardLog("event", "---- 赋值 -x-" + screenXY[0] + " ---y- " + screenXY[1]);
                } else if (!fighting) {
                    //两次都为0表示未战斗
                    screenXY[0] = 0;
                    screenXY[1] = 0;
                }
            }
            lastMatchTime = System.currentTimeMillis();
        }
        return b;
    }

    private void captureAndDetect() {
        try {
            Bitmap bmp = BitmapUtils.screenshot(new Rect(0, 0, Config.screenWidth, Config.screenHeight));
            if (bmp != null) {
                Matrix matrix = new Matrix();
                matrix.setScale(0.5F, 0.5F);
                Rect rect = new Rect(mapLeft, mapTop, mapRight, mapBottom);
                Bitmap fight = Bitmap.createBitmap(bmp, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
                int w = fight.getWidth();
                int h = fight.getHeight();
                BitmapUtils.saveBitmap(fight, 100, "/sdcard/ztest/Log_discern/compress.png");
                int[] mapPixels = filterTargets(fight);
                findFightPoint(mapPixels, w, h);
                long currentTime = System.currentTimeMillis();
                if (fighting && screenXY[0] + screenXY[1] > 0 && currentTime - lastSendTime > 2000) {
                    // 发送down事件
                    lastSendTime = currentTime;
                    EventInjector.getInstance().injectTouchFlagged(4008, 2, screenXY[0], screenXY[1]);
                }
            }
            scheduleCheck(100);
        } catch (Exception e) {
            e.printStackTrace();
            scheduleCheck(100);
        }
    }

    public void moveToFighting(int action) {
        FileLogger.discardLog("WatchFight", "------- moveToFighting state --" + action);
        if (fighting) {
            if (action == 1) {
                releaseDownAction();
            }
        } else {
            FileLogger.discardLog("WatchFight", "------- moveToFighting screenXY[1] --" + screenXY[1] + " -screenXY[0]- " + screenXY[0]);
            if (screenXY[0] + screenXY[1] > 0) {
                // 发送down事件
                fighting = true;
                EventInjector.getInstance().injectTouchFlagged(4008, 0, screenXY[0], screenXY[1]);
            }
        }
    }

    public void startCheck(boolean firstCheck) {
        handler.removeMessages(1);
        FileLogger.discardLog("WatchFight", "------- startCheck open --" + firstCheck + " -Config.watchFightSwitch- " + Config.watchFightSwitch);
        if (firstCheck && Config.watchFightSwitch) {
            initMapArea();
            scheduleCheck(0);
        }
    }

    public void initMapArea() {
        int safeAreaW = (int) (Config.screenWidth / 5.4);
        float deviceScale = 1080f;
        int safeAreaH = (int) (Config.screenHeight / deviceScale * 355);
        float aspectRatio = Config.screenHeight / (float) Config.screenWidth;
        if (aspectRatio > 0.58 && Config.screenHeight < 1300) {
            safeAreaH = 355;
        }
        if (safeAreaW - 15 > safeAreaH) {
            mapLeft = safeAreaW - safeAreaH;
        } else {
            mapLeft = 0;
        }
        mapRight = safeAreaW + 30;
        mapTop = 0;
        mapBottom = safeAreaH + 20;
        minRedCount = (int) (Config.screenHeight / deviceScale * 30);
        minBlueCount = (int) (Config.screenHeight / deviceScale * 15);
        fightDistance = (int) (Config.screenHeight / deviceScale * 60);
        moveDistance = (int) (Config.screenHeight / deviceScale * 10);
        fighting = false;
        FileLogger.discardLog("event", "---- init -----=====-----==== -mapLeft= " + mapLeft + " -mapRight= " + mapRight + " -mapTop= " + mapTop + " -mapBottom= " + mapBottom + " --minRedCount-- " + minRedCount + " --minBlueCount-- " + minBlueCount + " --Config.screenHeight-- " + Config.screenHeight + " --Config.screenWidth-- " + Config.screenWidth);
    }

    public void releaseDownAction() {
        FileLogger.discardLog("WatchFight", "------- releaseDownAction --");
        EventInjector.getInstance().injectTouchFlagged(4008, 1, screenXY[0], screenXY[1]);
        screenXY[0] = 0;
        screenXY[1] = 0;
        fighting = false;
    }

}
