package com.zennemex.injectmotionevent.control;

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
import android.util.SparseArray;

import com.zennemex.injectmotionevent.bean.ImgTrain;
import com.zennemex.injectmotionevent.bean.WeaponsDepot;
import com.zennemex.injectmotionevent.bean.ZFpsConfig;
import com.zennemex.injectmotionevent.bean.ZFpsSwitchHelper;
import com.zennemex.injectmotionevent.bean.ZFpsTips;
import com.zennemex.injectmotionevent.core.KeyMapManager;
import com.zennemex.injectmotionevent.server.InjectServer;
import com.zennemex.injectmotionevent.util.BitmapUtils;
import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;
import com.zennemex.injectmotionevent.util.FileUtils;
import com.zennemex.injectmotionevent.util.LogBuffer;
import com.zennemex.injectmotionevent.util.RomUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class WeaponsMgr {

    public ZFpsSwitchHelper switchHelper;
    private ImgTrain currentTrain;
    private boolean running;
    private int frameCount;
    private float scale = 1.0f;
    private String sizeDir;
    private int firstSightLevel;
    private int secondSightLevel;
    private SparseArray<Integer>[] sightMaps = new SparseArray[9];
    private Rect samplingRect = new Rect(1866, 136, 1966, 184);

    private int sightBufWidth;

    private ZFpsConfig config;

    private TolerantPattern sightMatcher;
    private TolerantPattern ambushMatcher;
    private TolerantPattern squatMatcher;

    private int baseHeight;
    private File sightsDir;
    private Rect weaponIconRect = new Rect(1298, 592, 1394, 640);

    public static class SightBuffer {
        int width;
        int height;
        int[] pixels;
    }

    private WeaponsDepot weaponsDepot;

    private int currentSide;


    private File weaponsDir = new File(Environment.getExternalStorageDirectory(), dataDir + "/1080x2312");

    private ScoredPattern[] sightMatchers = new ScoredPattern[8];
    private SightBuffer[] sampleBuffers = new SightBuffer[16];
    private SparseArray<Integer>[] sampleMaps = new SparseArray[16];
    private int sampleCount;
    private SightBuffer[] sightBuffers = new SightBuffer[9];
    private Handler handler;
    private boolean sampling;
    private boolean firstWeapon;

    private static String dataDir;
    private File tmpDir = new File(Environment.getExternalStorageDirectory(), dataDir + "/tmp");
    private File configFile =  new File(Environment.getExternalStorageDirectory(), dataDir + "/config.json");
    private ScoredPattern[] bagMatchers = new ScoredPattern[8];
    private int wideScreen = 0;
    private int firstSightConvert = 0;
    private int secondSightConvert = 0;

    private static final ThreadLocal<double[]> xyzCache = new ThreadLocal<>();

    // relative luminance (Y of CIE XYZ), used where Color.luminance is not available
    private double luminanceOf(int pixel) {
        double[] outXyz = xyzCache.get();
        if (outXyz == null) {
            outXyz = new double[3];
            xyzCache.set(outXyz);
        }
        final int red = Color.red(pixel);
        final int green = Color.green(pixel);
        final int blue = Color.blue(pixel);
        if (outXyz == null || outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        } else {
            double sr = (double)red / 255.0D;
            sr = sr < 0.04045D ? sr / 12.92D : Math.pow((sr + 0.055D) / 1.055D, 2.4D);
            double sg = (double)green / 255.0D;
            sg = sg < 0.04045D ? sg / 12.92D : Math.pow((sg + 0.055D) / 1.055D, 2.4D);
            double sb = (double)blue / 255.0D;
            sb = sb < 0.04045D ? sb / 12.92D : Math.pow((sb + 0.055D) / 1.055D, 2.4D);
            outXyz[0] = 100.0D * (0.4124D * sr + 0.3576D * sg + 0.1805D * sb);
            outXyz[1] = 100.0D * (0.2126D * sr + 0.7152D * sg + 0.0722D * sb);
            outXyz[2] = 100.0D * (0.0193D * sr + 0.1192D * sg + 0.9505D * sb);
            return outXyz[1] / 100.0D;
        }
    }

    // moves the rect inside the screen while keeping its size
    private Rect clampRect(int left, int top, int right, int bottom) {
        int screenWidth = Config.screenWidth;
        int screenHeight = Config.screenHeight;
        int walImge = right - left;
        int hImage = bottom - top;
        if (left < 0) {
            left = 0;
        } else if (left > screenWidth - walImge) {
            left = screenWidth - walImge;
        }
        if (top < 0) {
            top = 0;
        } else if (top > screenHeight - hImage) {
            top = screenHeight - hImage;
        }
        return new Rect(left, top, walImge + left, hImage + top);
    }

    private Rect clampRect(Rect s) {
        return clampRect(s.left, s.top, s.right, s.bottom);
    }

    private Rect clampRectTo(Rect s, int w, int h) {
        return  clampRect(s.left, s.top, s.right, s.bottom, w, h);
    }

    private Rect clampRect(int left, int top, int right, int bottom, int screenWidth, int screenHeight) {
        int walImge = right - left;
        int hImage = bottom - top;
        if (left < 0) {
            left = 0;
        } else if (left > screenWidth - walImge) {
            left = screenWidth - walImge;
        }
        if (top < 0) {
            top = 0;
        } else if (top > screenHeight - hImage) {
            top = screenHeight - hImage;
        }
        return new Rect(left, top, walImge + left, hImage + top);
    }

    private float weaponWScale;
    private float weaponHScale;

    private WeaponsDepot.WeaponInfo loadWeapon(WeaponsDepot.WeaponInfo s) {
        if (config != null && weaponsDir != null && s != null) {
            try {
                File file = new File(weaponsDir, s.id + ".png");
                if(file.exists() && file.isFile()) {
                    Bitmap srcBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    int w = srcBitmap.getWidth();
                    int h = srcBitmap.getHeight();
                    int[] pixels = new int[w * h];
                    srcBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                    WeaponsDepot.WeaponInfo weaponInfo = new WeaponsDepot.WeaponInfo(s);
                    FileLogger.logInfo(weaponInfo.toString());

                    float err = 0.95f;
                    if (config.weaponsMatch != null && s.id < config.weaponsMatch.length) {
                        err = config.weaponsMatch[s.id];
                    }
                    weaponInfo.diffWeaponX = new Template(pixels, w, h, err, s.name);
                    srcBitmap.recycle();
                    return weaponInfo;
                }
            } catch (Exception e) {
                FileLogger.logError("WeaponsMgr " + e.toString());
            }
        }
        return null;
    }

    // binarizes the bag sight area and returns the best matching sight template, or null
    private MatchResult matchBag(ScoredPattern[] bagMatchers, int[] pixels, int w, int h, String name, boolean isLeft) {
        int wLightCount = 0;
        int[] tmpPixels = new int[pixels.length];
        ScoredPattern bestMatcher = null;
        float scoreMax = 0;
        for (int i = 0; i < pixels.length; i++) {
            float[] hsv = new float[3];
            Color.colorToHSV(pixels[i], hsv);
            if (hsv[0] > 300 || hsv[2] < 0.5) {
                pixels[i] = Color.BLACK;
            } else {
                pixels[i] = Color.WHITE;
            }

            if (hsv[0] > 300 || hsv[1] > 0.25 || hsv[2] < 0.25) {
                tmpPixels[i] = 0xFF000000;
            } else {
                wLightCount++;
                tmpPixels[i] = 0xFFFFFFFF;
            }
        }
        float lightRatio = ((float) wLightCount) / tmpPixels.length;
        if (lightRatio >= 0.11f && lightRatio <= 0.38f) {
            for (int i = 0; i < 7; i++) {
                if (sightMatchers[i] == null) {
                    continue;
                }
                float score = sightMatchers[i].similarity(pixels, w, h);
                if (score > scoreMax &&  score >= sightMatchers[i].threshold) {
                    scoreMax = score;
                    bestMatcher = sightMatchers[i];
                }
            }
            if (sightMatchers[7] != null) {
                float score = sightMatchers[7].similarity(tmpPixels, w, h);
                if (score > scoreMax &&  score >= sightMatchers[7].threshold) {
                    bestMatcher = sightMatchers[7];
                }
            }
        }
        return bestMatcher;
    }

    public static WeaponsMgr getInstance() {
        return Holder.instance;
    }

    private WeaponsMgr() {
        HandlerThread handlerThread = new HandlerThread("z_fps");
        handlerThread.setPriority(2);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 40:
                        if (Config.autoStart) {
                            runDetection();
                        }
                        break;
                }
            }
        };
    }



    private int[] cropPixels(Bitmap srcBitmap,  Rect rect, String bagSightFilePath) {
        int w = rect.width();
        int h = rect.height();
        Bitmap bag1SightBitmap = Bitmap.createBitmap(srcBitmap,
                rect.left, rect.top, w, h);
        bag1SightBitmap = BitmapUtils.scaleBitmap(bag1SightBitmap, sightBufWidth, 32);
        w = bag1SightBitmap.getWidth();
        h = bag1SightBitmap.getHeight();
        int[] pixels = new int[w * h];
        bag1SightBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BitmapUtils.saveBitmap(bag1SightBitmap, 100, bagSightFilePath);
        bag1SightBitmap.recycle();
        return pixels;
    }

    private int[] cropBinary(Bitmap srcBitmap, Rect rect, int[] size, String fileName) {
        int w = rect.width();
        int h = rect.height();
        Bitmap bag1SightBitmap = Bitmap.createBitmap(srcBitmap, rect.left, rect.top, w, h);
        w = (int) (w * weaponWScale);
        h = (int) (h * weaponHScale);
        size[0] = w;
        size[1] = h;
        bag1SightBitmap = BitmapUtils.scaleBitmap(bag1SightBitmap, w, h);
        int[] pixels = new int[w * h];
        bag1SightBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float matchCount = 0;
        for (int i = 0; i < pixels.length; i++) {
            float[] hsv = new float[3];
            Color.colorToHSV(pixels[i], hsv);
            if (!(hsv[2] < 0.9f || hsv[1] > 0.1171875f || hsv[0] > 22)) {
                ++matchCount;
            }

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    Color.luminance(pixels[i]) : (float)luminanceOf(pixels[i])) > 0.25f) {
                pixels[i] = Color.WHITE;
            } else {
                pixels[i] = Color.BLACK;
            }
        }

        float ratio = matchCount / pixels.length;
        bag1SightBitmap.recycle();
        if (ratio < 0.015f || ratio > 0.25) {
            return null;
        }
        return pixels;
    }

    private void initSampling(ImgTrain imgTrain) {
        currentTrain = imgTrain;
        for (int i = 0; i < sightMaps.length; i++) {
            sightMaps[i] = new SparseArray<>();
        }
        for (int i = 0; i < sightBuffers.length; i++) {
            sightBuffers[i] = new SightBuffer();
            sightBuffers[i].height = 32;
            sightBuffers[i].width = (int) (32f / samplingRect.height() * samplingRect.width());
            sightBuffers[i].pixels = new int[sightBuffers[i].width * sightBuffers[i].height];
        }
    }

    private int[] cropPixelsLogged(Bitmap srcBitmap,  Rect rect, String bagSightFilePath) {
        try {
            int w = rect.width();
            int h = rect.height();
            int[] pixels = new int[w * h];
            Bitmap sightBitmap = Bitmap.createBitmap(srcBitmap,
                    rect.left, rect.top, w, h);
            sightBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BitmapUtils.saveBitmap(sightBitmap, 100, bagSightFilePath);
            sightBitmap.recycle();
            return pixels;
        } catch (Exception e) {
            FileLogger.logError("path=" + bagSightFilePath + "rect=" + rect + ", sw=" + srcBitmap.getWidth() + ", sh=" + srcBitmap.getHeight() + "    " + e.toString());
            throw e;
        }
    }


    private void saveSight(ImgTrain imgTrain) {
        if (currentTrain == null) {
            return;
        }

        ImgTrain respTrain = new ImgTrain();

        float min = (float)(1f - currentTrain.getBlack());
        float max = currentTrain.getWhite();
        if (min < 0 || min > 1f || max < 0 || max > 1f) {
            return;
        }
        int[][] cropPos = currentTrain.getCropPos();
        if (cropPos == null || cropPos.length <= 0) {
            return;
        }
        Rect wholeRect = new Rect(cropPos[0][0], cropPos[0][1], cropPos[1][0], cropPos[2][1]);
        int[] pixel1 = null;
        for (int i = 0; i < sightBuffers.length; i++) {
            int[] tmp = new int[sightBuffers[i].pixels.length];
            for (int j = 0; j < tmp.length; j++) {
                float lightness = (float) sightBuffers[i].pixels[j] / sampleCount;
                if (lightness < min) {
                    tmp[j] = Color.BLACK;
                } else if (lightness > max) {
                    tmp[j] = Color.WHITE;
                } else {
                    tmp[j] = Color.TRANSPARENT;
                }
            }
            File file = new File(Environment.getExternalStorageDirectory(), dataDir + "/train/"  + "sight_tmp_" + i + ".png");
            BitmapUtils.writePixels(tmp, sightBuffers[i].width, sightBuffers[i].height,
                    100, file.getAbsolutePath());
            if (i == 0) {
                Bitmap bitmap = Bitmap.createBitmap(tmp, cropPos[0][1] * sightBuffers[i].width + cropPos[0][0],
                        sightBuffers[i].width, wholeRect.width(), wholeRect.height(), Bitmap.Config.ARGB_8888);
                pixel1 = new int[wholeRect.width() * wholeRect.height()];
                bitmap.getPixels(pixel1, 0, wholeRect.width(), 0, 0, wholeRect.width(),
                        wholeRect.height());
                bitmap.recycle();
                file = new File(Environment.getExternalStorageDirectory(), dataDir + "/train/"  + "sight_tmp_x.png");
                BitmapUtils.writePixels(pixel1, wholeRect.width(), wholeRect.height(), 100, file.getAbsolutePath());
            } else {
                int[] pixel2 = tmp;

                int totalWidth = sightBuffers[i].width;
                int totalHeight = sightBuffers[i].height;
                int imageWidth = wholeRect.width();
                int imageHeight = wholeRect.height();
                int searchWidth = wholeRect.width();
                int searchHeight = wholeRect.height();
                int smallX = wholeRect.left;
                int smallY = wholeRect.top;
                int minBad = Integer.MAX_VALUE;
                // find the offset where this buffer best fits the first one
                for (int j = wholeRect.top; j < totalHeight - searchHeight; j++) {
                    for (int k = wholeRect.left; k < totalWidth - searchWidth; k++) {
                        int bad = 0;
                        for (int y = 0; y < imageHeight; y++) {
                            for (int x = 0; x < imageWidth; x++) {
                                int color = pixel1[y * imageWidth + x];
                                if (color != Color.TRANSPARENT && color != pixel2[(j + y) * totalWidth + k + x]) {
                                    bad++;
                                }
                            }
                        }
                        if (bad < minBad) {
                            minBad = bad;
                            smallX = k;
                            smallY = j;
                        }
                    }
                }
                FileLogger.logInfo("imgSightSave index " + i + ", smallX " + smallX + ", smallY " + smallY);
                smallX -= wholeRect.left;
                smallY -= wholeRect.top;
                for (int y = 0; y < totalHeight - smallY; y++) {
                    for (int x = 0; x < totalWidth - smallX; x++) {
                        int light1 = sightBuffers[0].pixels[y * totalWidth + x];
                        int light2 = sightBuffers[i].pixels[(smallY * totalWidth + smallX)  + y * totalWidth + x];
                        sightBuffers[0].pixels[y * totalWidth + x] = light1 + light2;
                    }
                }
            }
        }

        int[] pixel2 = sightBuffers[0].pixels;
        int totalWidth = sightBuffers[0].width;
        int[] resultPixel = new int[pixel2.length];
        float n = sampleCount * sightBuffers.length;
        for (int i = 0; i < pixel2.length; i++) {
            float lightness = (float)pixel2[i] / n;
            if (lightness < min) {
                resultPixel[i] = Color.BLACK;
            } else if (lightness > max) {
                resultPixel[i] = Color.WHITE;
            } else {
                resultPixel[i] = Color.TRANSPARENT;
            }
        }
        FileLogger.logInfo("imgSightSave save start");
        Bitmap bitmap = Bitmap.createBitmap(resultPixel, wholeRect.left + wholeRect.top * totalWidth,
                totalWidth, wholeRect.width(), wholeRect.height(), Bitmap.Config.ARGB_8888);
        File file = new File(Environment.getExternalStorageDirectory(), dataDir + "/train/"  + "sight_" + imgTrain.getName() + ".png");
        BitmapUtils.writeBitmap(bitmap, 100, file.getAbsolutePath());
        bitmap.recycle();
        respTrain.setStatus(0);
        InjectServer.sendMsg("train#"  + new Gson().toJson(respTrain));
        FileLogger.logInfo("imgSightSave save end");
    }

    private int[] lastSampleData;
    private void sampleWeapon(ImgTrain imgTrain) {
        if (currentTrain == null) {
            return;
        }
        int index = imgTrain.getWeaponIndex();
        currentTrain.setWeaponIndex(index);
        ImgTrain.IRect irect = index == 0 ? currentTrain.getWeapon1Rect() : currentTrain.getWeapon2Rect();
        Bitmap srcBitmap = BitmapUtils.screenshot(new Rect(0, 0, Config.screenWidth, Config.screenHeight));
        if (srcBitmap != null) {
            FileLogger.logInfo("WeaponsMgr imgSampling x" + irect.getX() + ", y" + irect.getY() + ", w" + irect.getW() + ", h" + irect.getH() + ", lu" + currentTrain.getLuminance());
            int h = (int) (irect.getH() * currentTrain.getScale());
            int w = (int) (irect.getW() * currentTrain.getScale());
            int[] pixels = new int[w * h];
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    Bitmap bitmap = Bitmap.createBitmap(srcBitmap, irect.getX() - j, irect.getY() - i, irect.getW(), irect.getH());
                    bitmap = BitmapUtils.scaleBitmap(bitmap, w, h);
                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                    bitmap.recycle();
                    if (i== 0 && j == 0) {
                        // skip the frame if it did not change since the last sampling
                        if (lastSampleData != null) {
                            boolean isSame = true;
                            for (int k = 0; k < pixels.length; k++) {
                                if (pixels[k] != lastSampleData[k]) {
                                    isSame = false;
                                    break;
                                }
                            }
                            if (isSame) {
                                return;
                            }
                        }
                        lastSampleData = pixels.clone();
                    }

                    int lightCount = 0;
                    for (int k = 0; k < pixels.length; k++) {
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                Color.luminance(pixels[k]) : (float)luminanceOf(pixels[k])) > currentTrain.getLuminance()) {
                            pixels[k] = Color.WHITE;
                        } else {
                            pixels[k] = Color.BLACK;
                            lightCount++;
                        }
                    }
                    float ratio = (float)lightCount / pixels.length;
                    if (ratio > 0.975f) {
                        return;
                    }
                    int bufIndex = i * 4 + j;
                    SightBuffer buffer = sampleBuffers[bufIndex];
                    for (int k = 0; k < pixels.length; k++) {
                        Integer min = sampleMaps[bufIndex].get(k);
                        if (min == null) {
                            sampleMaps[bufIndex].put(k, pixels[k]);
                        } else if (min != pixels[k]) {
                            pixels[k] = 0;
                            sampleMaps[bufIndex].put(k, pixels[k]);
                        }
                        if (pixels[k] == Color.WHITE) {
                            buffer.pixels[k] += 1;
                        }
                    }
                    File file = new File(Environment.getExternalStorageDirectory(),
                            dataDir + "/train/" + "Sampling"  + bufIndex + ".png");
                    BitmapUtils.writePixels(pixels, w, h, 100, file.getAbsolutePath());
                    if (bufIndex == 0) {
                        ImgTrain respTrain2 = new ImgTrain();
                        respTrain2.setName(file.getAbsolutePath());
                        InjectServer.sendMsg("train#" + new Gson().toJson(respTrain2));
                    }
                }
            }
            frameCount++;
            srcBitmap.recycle();
        }
    }

    private void loadConfig() {
        try {
            int sh, sw;
            weaponHScale = weaponWScale = 0f;
            String configJson = FileUtils.readFileText(configFile.getAbsolutePath());
            Gson gson = new Gson();
            config = gson.fromJson(configJson, ZFpsConfig.class);

            float rate = 1.0f;
            if (Config.screenHeight <= 960) {
                rate = 1.5f;
            } else if (Config.screenHeight >= 1440 && Config.screenHeight < 1750) {
                rate = 0.75f;
            }
            sh = (int) (Config.screenHeight * rate);
            sw = (int) (Config.screenWidth * rate);
            int mh = 0;
            int mw = 0;
            if (config.scaleMap != null) {
                Iterator<Map.Entry<String, Float>> iterator = config.scaleMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Float> entry = iterator.next();
                    String key = entry.getKey();
                    String[] splitValues = key.split("x");
                    if (splitValues.length == 2) {
                        Float value = entry.getValue();
                        int widthTmp = Integer.parseInt(splitValues[0]);
                        int heightTmp = Integer.parseInt(splitValues[1]);
                        if (sh == 1080) {
                            if (widthTmp == 1080) {
                                if (Math.abs(sw - heightTmp) < Math.abs(sw - mh)) {
                                    mw = widthTmp;
                                    mh = heightTmp;
                                    config.scale = 0.25f / value;
                                    weaponHScale = weaponWScale =  value * rate;
                                }
                            }
                        } else {
                            if (Math.abs(sh - widthTmp) + Math.abs(sw - heightTmp) < Math.abs(sh - mw) + Math.abs(sw - mh)) {
                                mw = widthTmp;
                                mh = heightTmp;
                                config.scale = 0.25f / value;
                                weaponHScale = weaponWScale =  value * rate;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logError(e.toString());
        }
        FileLogger.logInfo("weaponHScale=" + weaponHScale + ", weaponWScale=" + weaponWScale);
    }

    private void stopSampling() {
        if (running) {
            running = false;
            handler.removeCallbacks(sampleTask);
        }
    }


    private void collectSamples() {
        try {
            Bitmap srcBitmap = BitmapUtils.screenshot(new Rect(0, 0, Config.screenWidth, Config.screenHeight));
            if (srcBitmap != null) {
                int buffIndex;
                int w = sightBuffers[0].width;
                int h = sightBuffers[0].height;
                Rect rect = samplingRect;
                for (int i = 0; i < 1; i++) {
                    int sr = (int)Math.sqrt(sightBuffers.length);
                    for (int row = 0; row < sr; row++) {
                        for (int col = 0; col < sr; col++) {

                            // one buffer per pixel shift of the sampling window
                            buffIndex = row * sr + col;
                            Bitmap sightsBitmap = Bitmap.createBitmap(srcBitmap, rect.left - col, rect.top - row,
                                    rect.width(), rect.height());
                            int[] pixels = new int[w * h];
                            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(sightsBitmap, w, h);
                            scaledBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                            scaledBitmap.recycle();
                            sightsBitmap.recycle();

                            for (int k = 0; k < pixels.length; k++) {
                                float[] hsv = new float[3];
                                Color.colorToHSV(pixels[k], hsv);
                                if (hsv[0] > 300 || hsv[1] > 0.25 || hsv[2] < 0.25) {
                                    pixels[k] = Color.BLACK;
                                } else {
                                    sightBuffers[buffIndex].pixels[k] += 1;
                                    pixels[k] = Color.WHITE;
                                }
                                Integer min = sightMaps[buffIndex].get(k);
                                if (min == null) {
                                    sightMaps[buffIndex].put(k, pixels[k]);
                                } else if (min != pixels[k]) {
                                    pixels[k] = 0;
                                    sightMaps[buffIndex].put(k, pixels[k]);
                                }
                            }

                            if (i == 0 && row == 0 && col == 0) {
                                File file = new File(Environment.getExternalStorageDirectory(),
                                        dataDir + "/train/" + "Sampling_sight.png");
                                BitmapUtils.writePixels(pixels, w, h, 100, file.getAbsolutePath());
                                ImgTrain train = new ImgTrain();
                                train.setName(file.getAbsolutePath());
                                InjectServer.sendMsg("train#" + new Gson().toJson(train));
                            }

                        }
                    }
                    sampleCount++;
                }
                srcBitmap.recycle();
            }
        } catch (Exception e) {
            FileLogger.logError(e.toString());
        }
    }

    private void resetSampling() {
        ImgTrain imgTrain = new ImgTrain();

        for (int i = 0; i < sightMaps.length; i++) {
            if (sightMaps[i] != null && sightMaps[i].size() > 0) {
                sightMaps[i].clear();
                imgTrain.setStatus(0);
            } else {
                imgTrain.setStatus(1);
            }
            imgTrain.setName("");
            InjectServer.sendMsg("train#" + new Gson().toJson(imgTrain));
        }
        sampleCount = 0;
        for (SightBuffer sb : sightBuffers) {
            if (sb == null) {
                continue;
            }
            Arrays.fill(sb.pixels, 0);
        }
    }

    private Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                collectSamples();
                handler.postDelayed(this, 300);
            }
        }
    };
    public int matchId = -1;
    private int matchWeaponIndex = 0;

    private Runnable trainTask = new Runnable() {

        @Override
        public void run() {
            if (sampling) {
                sampleWeapon(currentTrain);
                handler.postDelayed(this, 300);
            }
        }
    };

    private boolean isHonorDevice() {
        return "HONOR".equals(Build.MANUFACTURER) && "KJR-W09".equals(Build.MODEL);
    }

    private boolean isSpecialResolution() {
        return Config.screenWidth == 2560 && Config.screenHeight == 1600 && !"MRR-W29".equals(Build.MODEL) && !"DBY-W09".equals(Build.MODEL) && !"MRR-W09".equals(Build.MODEL)
                || Config.screenWidth == 2000 && Config.screenHeight == 1200 && "KJR-W09".equals(Build.MODEL)
                || Config.screenWidth == 1920 && Config.screenHeight == 1200 && "JDN2-W09".equals(Build.MODEL);
    }

    public int matchPattern(int[] pixels, int w, int h, int sH0, int sH1, float sS0, float sS1, float sV0, float sV1, TolerantPattern matcher, String name) {
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int r = (color & 0xFF0000) >> 16;
            int g = (color & 0xFF00) >> 8;
            int b = color & 0xFF;

            int total = (int) (r * 0.299 + g * 0.587 + b * 0.114);
            if (total > 140 && total <= 250) {
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                if (hsv[0] < sH0 || hsv[0] > sH1
                        || hsv[1] < sS0 || hsv[1] > sS1
                        || hsv[2] < sV0 || hsv[2] > sV1) {
                    pixels[i] = 0;
                } else {
                    count++;
                }
            } else {
                pixels[i] = 0;
            }
        }
        int result = matcher.match(pixels, w, h);
        if ("sight".equals(name) && count > 900 && isHonorDevice()) {
            if (result == 1) {
                return 1;
            }
        }
        return result;
    }

    public WeaponsDepot.WeaponInfo matchWeapon(int[] pixels, int w, int h, boolean isLeft) {
        WeaponsDepot.WeaponInfo weaponInfo = null;
        if (pixels != null) {
            float maxScore = 0;
            for (WeaponsDepot.WeaponInfo info : weaponsDepot.weapons) {
                if (info == null || info.diffWeaponX == null) {
                    continue;
                }
                float score = info.diffWeaponX.similarity(pixels, w, h);
                if (currentTrain != null && info.id == matchId && (matchWeaponIndex == 0) == isLeft) {
                    ImgTrain respTrain = new ImgTrain();
                    respTrain.setMatchId(matchId + 100);
                    respTrain.setMatch(score);
                    InjectServer.sendMsg("train#"  + new Gson().toJson(respTrain));
                }
                if (score > maxScore && score >= info.diffWeaponX.threshold) {
                    maxScore = score;
                    weaponInfo = info;
                }
            }
        }
        return weaponInfo;
    }

    public void scheduleSampling(long delayMillis) {
        boolean supported = false;
        if ("com.tencent.tmgp.pubgmhd".equals(GameInfo.currentGame) &&
                (Config.clickDelay == 1 || Config.packageFilter.contains("BETOP E1")
                        || Config.packageFilter.contains("BETOP EA")
                        || Config.packageFilter.contains("BETOP E2"))) {
            supported = true;
        }
        if (Config.skipCheck && supported) {
            handler.removeMessages(40);
            handler.sendEmptyMessageDelayed(40, delayMillis);
        }
    }

    public void scaleBagRects(Bitmap oriBitmap) {
        if (oriBitmap == null) {
            return;
        }
        int height = oriBitmap.getHeight();
        if (height <= 0 || height >= baseHeight) {
            return;
        }
        int width = oriBitmap.getWidth();
        int deltaY = (baseHeight - height) / 2;
        weaponsDepot.bagsConvert[0].first.offset(0, -deltaY);
        weaponsDepot.bagsConvert[0].second.offset(0, -deltaY);
        weaponsDepot.bagsConvert[0].squat.offset(0, -deltaY);
        weaponsDepot.bagsConvert[0].ambush.offset(0, -deltaY);
        weaponsDepot.bagsConvert[0].sightStatus.offset(0, -deltaY);

        weaponsDepot.bagsConvert[0].first = clampRectTo(weaponsDepot.bagsConvert[0].first, width, height);
        weaponsDepot.bagsConvert[0].second = clampRectTo(weaponsDepot.bagsConvert[0].second, width, height);
        weaponsDepot.bagsConvert[0].squat = clampRectTo(weaponsDepot.bagsConvert[0].squat, width, height);
        weaponsDepot.bagsConvert[0].ambush = clampRectTo(weaponsDepot.bagsConvert[0].ambush, width, height);
        weaponsDepot.bagsConvert[0].sightStatus = clampRectTo(weaponsDepot.bagsConvert[0].sightStatus, width, height);
        baseHeight = height;

        float heightFactor3 = (float)Config.screenHeight / Config.screenWidth;
        float heightFactor2 = baseHeight / 1080f;
        int isVivoWideScreen = (int) (80 * (heightFactor3 == 0.5625f ? 0 : 1));
        int left =  (int) (Config.screenWidth - (isVivoWideScreen + 625) * heightFactor2);
        int top = (int) (115 * heightFactor2);
        int right = (int) (left + (isVivoWideScreen + 100) * heightFactor2);
        int bottom = (int) (top + 48 * heightFactor2);
        Rect sightFirstRect = clampRect(left, top, right, bottom);
        top = (int) (535 * heightFactor2);
        bottom = (int) (top + 48 * heightFactor2);
        Rect sightSecondRect = clampRect(left, top, right, bottom);
        weaponsDepot.bagsConvert[0].sightFirst = sightFirstRect;
        weaponsDepot.bagsConvert[0].sightSecond = sightSecondRect;
        sightBufWidth = (int) (32f / weaponsDepot.bagsConvert[0].sightFirst.height() * weaponsDepot.bagsConvert[0].sightFirst.width());
        FileLogger.logInfo("bag sight scale w=" + sightBufWidth  +  " h=" + 32);
    }

    public void startTraining(ImgTrain train) {
        boolean firstWeapon = train.getWeaponIndex() == 0;
        this.firstWeapon = firstWeapon;
        stopSampling();
        collectSamples();
        running = true;
        handler.postDelayed(sampleTask, 300);
    }

    public void onTrainCommand(final String train) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FileLogger.logInfo("WeaponsMgr train " + train);
                ImgTrain s = new Gson().fromJson(train,  ImgTrain.class);
                switch (s.getStatus()) {
                    case 0:
                        initSampling(s);
                        break;
                    case 1:
                        collectSamples();
                        break;
                    case 2:
                        startTraining(s);
                        break;
                    case 3:
                        stopSampling();
                        break;
                    case 4:
                        saveSight(s);
                        break;
                    case 5:
                        resetSampling();
                        break;
                    case 6:
                        matchId = s.getMatchId();
                        matchWeaponIndex = s.getWeaponIndex();
                        break;
                }
            }
        });
    }

    public void setSampling(boolean enabled) {
        handler.removeMessages(40);
        if (!enabled) {
            Config.skipCheck = false;
        } else {
            if (Build.VERSION.SDK_INT < 31) {
                scheduleSampling(0);
            }
        }
    }

    public int cycleSightConvert(boolean isLeft) {
        if (isLeft) {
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
        } else {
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

    public ZFpsConfig getConfig() {
        return config;
    }

    public void loadDepot() {
        try {
            weaponsDepot = new WeaponsDepot();
            WeaponsDepot s = KeyMapManager.weaponsDepot;
            if (s == null) {
                switchHelper = new ZFpsSwitchHelper(weaponsDepot);
                return;
            }

            weaponsDepot.bagsConvert = new WeaponsDepot.BagInfo[2];
            WeaponsDepot.BagInfo bagInfo = new WeaponsDepot.BagInfo();
            WeaponsDepot.BagInfo bagInfo2 = new WeaponsDepot.BagInfo();

            weaponsDepot.bagsConvert[0] = bagInfo;
            weaponsDepot.bagsConvert[1] = bagInfo2;

            float heightFactor3 = (float)Config.screenHeight / Config.screenWidth;
            float heightFactor2 = Config.screenHeight / 1080f;
            wideScreen = heightFactor3 >= 0.5625f ? 1 : 0;
            readSightsConfigurationSizeDir();
            loadConfig();

            loadSightTemplates();

            if (s.bags != null) {
                bagInfo.first = clampRect(s.bags.first);
                bagInfo.second = clampRect(s.bags.second);
                bagInfo.squat = clampRect(s.bags.squat);
                bagInfo.ambush = clampRect(s.bags.ambush);
                bagInfo.sightStatus = clampRect(s.bags.sightStatus);

                float rate;
                if (heightFactor3 > 0.5625f) {
                    if (Config.screenHeight <= 960) {
                        rate = 0.6666667f;
                    } else if (Config.screenHeight >= 1440 && Config.screenHeight < 1750) {
                        rate = 1.3333334f;
                    } else if (Config.screenHeight >= 1750) {
                        rate =  1.4814814f;
                    } else {
                        rate = 1f;
                    }

                    int left =  (int) (Config.screenWidth - 630 * rate);
                    if (isSpecialResolution()) {
                        left -= 50;
                    }
                    int top = (int) (117 * rate);
                    int right = (int) (left + 149 * rate);
                    int bottom = (int) (top + 48 * rate);
                    Rect sightFirstRect = clampRect(left, top, right, bottom);
                    top = (int) (600 * rate);
                    bottom = (int) (top + 48 * rate);
                    Rect sightSecondRect = clampRect(left, top, right, bottom);
                    bagInfo.sightFirst = sightFirstRect;
                    bagInfo.sightSecond = sightSecondRect;
                } else {
                    rate = heightFactor2;
                    int extra = 0;
                    if (heightFactor3 == 0.5625f) {
                        extra = 0;
                    } else {
                        extra = 80;
                    }
                    int left =  (int) (Config.screenWidth - (635 + extra) * rate);
                    String resolution = Config.screenWidth + "x" + Config.screenHeight;

                    int top;
                    if (resolution.equals("2772x1344") || (resolution.equals("2400x1176") && RomUtil.isEmui())) {
                        top = (int) (135 * rate);
                    } else {
                        top = (int) (120 * rate);
                    }
                    int right = (int) (left + (105 + extra) * rate);

                    int bottom = (int) (top + 48 * rate);
                    Rect sightFirstRect = clampRect(left, top, right, bottom);
                    top = (int) (540 * rate);
                    bottom = (int) (top + 48 * rate);
                    Rect sightSecondRect = clampRect(left, top, right, bottom);
                    bagInfo.sightFirst = sightFirstRect;
                    bagInfo.sightSecond = sightSecondRect;
                }
                sightBufWidth = (int) (32f / bagInfo.sightFirst.height() * bagInfo.sightFirst.width());
                FileLogger.logInfo("bag sight scale w=" + sightBufWidth  +  " h=" + 32 +", whPercent=" + heightFactor3);
                FileLogger.logInfo("bag sight first=" + bagInfo.sightFirst + " second=" + bagInfo.sightSecond);

                    sightMatcher = new TolerantPattern(3,
                            bagInfo.first, new Piece(89, 26, false),  new Piece(51, 27, false), new Piece(71, 28, true),
                            new Piece(53, 33, true),  new Piece(92, 35, true), new Piece(40, 45, true),
                            new Piece(33, 47, false), new Piece(71, 47, false),  new Piece(103, 48, true), new Piece(109, 48, false),
                            new Piece(56, 52, false), new Piece(82, 54, false),  new Piece(35, 63, true), new Piece(106, 63, true),
                            new Piece(53, 64, false), new Piece(70, 64, true),  new Piece(88, 64, false), new Piece(83, 75, false),
                            new Piece(59, 76, false), new Piece(33, 78, false),  new Piece(71, 79, false), new Piece(102, 80, true), new Piece(108, 80, false),
                            new Piece(40, 82, true), new Piece(89, 94, true),  new Piece(54, 95, true), new Piece(51, 99, false),
                            new Piece(71, 99, true), new Piece(91, 99, false));
                    if (isHonorDevice()) {
                        sightMatcher.tolerance = 8;
                    }
                    ambushMatcher = new TolerantPattern(3,
                            bagInfo.first, new Piece(64, 46, false),  new Piece(64, 51, true), new Piece(56, 53, false), new Piece(42, 55, false),
                            new Piece(60, 55, true), new Piece(67, 55, true),  new Piece(72, 55, false), new Piece(105, 57, false),
                            new Piece(21, 59, false), new Piece(36, 59, true),  new Piece(52, 59, true), new Piece(75, 59, true),
                            new Piece(101, 59, true), new Piece(87, 61, false),  new Piece(62, 62, true), new Piece(42, 64, false),
                            new Piece(89, 65, true), new Piece(118, 65, false),  new Piece(97, 66, false), new Piece(112, 66, true),
                            new Piece(74, 67, true), new Piece(46, 68, true),  new Piece(43, 71, false), new Piece(53, 71, false), new Piece(111, 72, false),
                            new Piece(81, 73, true), new Piece(98, 73, true), new Piece(62, 74, true),  new Piece(62, 78, false),
                            new Piece(81, 78, false),  new Piece(96, 78, false));
                    squatMatcher = new TolerantPattern(3,
                            bagInfo.first, new Piece(75, 28, false),  new Piece(76, 33, true), new Piece(66, 36, false),
                            new Piece(71, 36, true), new Piece(79, 38, true), new Piece(84, 39, false), new Piece(62, 40, true),  new Piece(56, 42, false),
                            new Piece(55, 47, true),  new Piece(73, 48, true), new Piece(90, 48, true), new Piece(97, 49, false),
                            new Piece(51, 50, false),  new Piece(85, 55, true), new Piece(65, 56, true), new Piece(60, 59, false),
                            new Piece(77, 60, true),  new Piece(96, 60, true), new Piece(71, 63, false), new Piece(100, 63, false),
                            new Piece(69, 69, true),  new Piece(92, 72, true), new Piece(85, 74, true), new Piece(73, 76, true), new Piece(79, 76, false), new Piece(95, 77, false),
                            new Piece(64, 78, false),  new Piece(99, 81, true), new Piece(105, 84, false), new Piece(96, 89, false),
                            new Piece(100, 89, true),  new Piece(84, 90, true), new Piece(62, 91, true), new Piece(73, 91, true),
                            new Piece(81, 94, false),  new Piece(67, 95, false));
            }
            if (s.sights != null) {
                weaponsDepot.sights = new WeaponsDepot.AccessoryInfo[6];
                for (WeaponsDepot.AccessoryInfo sight : s.sights) {
                    if (sight.id < 0 || sight.id >= weaponsDepot.sights.length) {
                        continue;
                    }
                    weaponsDepot.sights[sight.id] = new WeaponsDepot.AccessoryInfo(sight);
                }
            }
            if (s.body != null) {
                weaponsDepot.body = new WeaponsDepot.AccessoryInfo[s.body.length];
                for (int i = 0; i < s.body.length; i++) {
                    weaponsDepot.body[i] = new WeaponsDepot.AccessoryInfo(s.body[i]);
                }
            }
            weaponsDepot.weapons = null;
            baseHeight = Config.screenHeight;
            if (s.weapons != null) {
                weaponsDepot.weapons = new WeaponsDepot.WeaponInfo[s.weapons.length];
                WeaponsDepot.WeaponInfo weaponInfoParts = null;
                int index = 0;
                for (WeaponsDepot.WeaponInfo w : s.weapons) {
                    WeaponsDepot.WeaponInfo weaponInfo = loadWeapon(w);
                    if (weaponInfo != null) {
                        // weapon 13 is always placed last
                        if (weaponInfo.id == 13) {
                            weaponInfoParts = weaponInfo;
                        } else {
                            weaponsDepot.weapons[index] = weaponInfo;
                            weaponInfo.bufIndex = index;
                            index++;
                        }
                    }
                }
                if (weaponInfoParts != null) {
                    weaponsDepot.weapons[index] = weaponInfoParts;
                    weaponInfoParts.bufIndex = index;
                }
            }
            switchHelper = new ZFpsSwitchHelper(weaponsDepot);
        } catch (Exception e) {
            android.util.Log.e("WeaponsMgr ", "", e);
        }
    }

    public void readSightsConfigurationSizeDir() {
        sightsDir = null;
        sizeDir = null;

        File file = new File(Environment.getExternalStorageDirectory(), dataDir );
        if (file.exists()) {
            String[] dirs = file.list();

            if (dirs != null) {
                int selectWidth = 0;
                int selectHeight = 0;
                String dir = null;
                int deviceWidth = 0;
                int deviceHeight = 0;

                if (Config.screenHeight <= 960) {
                    deviceHeight = (int) (1.5f * Config.screenHeight);
                    deviceWidth = (int) (1.5f * Config.screenWidth);
                } else  if (Config.screenHeight >= 1440) {
                    deviceHeight = (int) (0.75f * Config.screenHeight);
                    deviceWidth = (int) (0.75f * Config.screenWidth);
                } else {
                    deviceHeight = Config.screenHeight;
                    deviceWidth = Config.screenWidth;
                }


                for (String sub : dirs) {
                    String[] sizes = sub.split("x");
                    try {
                        if (sizes.length != 2) {
                            continue;
                        }
                        int width = Integer.parseInt(sizes[0]);
                        int height = Integer.parseInt(sizes[1]);
                        // the larger side is the width
                        if (width < height) {
                            int tmp = width;
                            width = height;
                            height = tmp;
                        }
                        if (width == deviceWidth && height == deviceHeight && width == 1920 && height == 1080) {
                            dir = sub;
                            selectWidth = width;
                            selectHeight = height;
                            break;
                        } else if (deviceHeight == 1080) {
                            if (height == 1080) {
                                int dis2 = Math.abs(deviceWidth - width) - Math.abs(deviceWidth - selectWidth);
                                if (dis2 < 0) {
                                    dir = sub;
                                    selectWidth = width;
                                    selectHeight = height;
                                }
                            }
                        } else {
                            int dis1 = Math.abs(deviceHeight - height) + Math.abs(deviceWidth - width) - Math.abs(deviceHeight - selectHeight) - Math.abs(deviceWidth - selectWidth);
                            if (dis1 < 0) {
                                dir = sub;
                                selectWidth = width;
                                selectHeight = height;
                            }
                        }
                    } catch (Exception e) {
                        FileLogger.logError(e.toString());
                    }
                }
                if ("JAD-AL50".equals(Build.MODEL)) {
                    dir = "1200x1920";
                }
                FileLogger.logInfo("readSightsConfigurationSizeDir selectWidth=" + selectWidth + ", selectHeight=" + selectHeight + ", sizeDir=" + dir);
                if (!TextUtils.isEmpty(dir)) {
                    sizeDir = dir;
                    sightsDir = new File(file, dir);
                    FileLogger.logInfo("sights path=" + sightsDir.getAbsolutePath());
                }
            }
        }
    }

    public void loadSightTemplates() {
        if (sightsDir != null && config != null && config.sights != null && config.sights.length > 0) {
            int index = 0;
            for (ZFpsConfig.Sight sight : config.sights) {
                if (sight == null) {
                    continue;
                }
                File file = new File(sightsDir, "sight" + sight.id + ".png");
                if(file.exists() && file.isFile()) {
                    Bitmap srcBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    int w = srcBitmap.getWidth();
                    int h = srcBitmap.getHeight();
                    int[] pixels = new int[w * h];
                    srcBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                    Float err = null;
                    if (sizeDir != null && sight.errs != null) {
                        err = sight.errs.get(sizeDir);
                    }
                    if (err == null) {
                        err = 0.94f;
                    }
                    sightMatchers[index] = new ScoredPattern(pixels, w, h, err, sight.sight, sight.name);

                    srcBitmap.recycle();
                    index++;
                }
            }
        }
    }

    public void runDetection() {
        Bitmap srcBitmap = null;
        try {
            if (weaponsDepot == null || weaponsDepot.weapons == null) {
                FileLogger.logInfo("WeaponsMgr weaponsDepot null");
                return;
            }
            long st = SystemClock.uptimeMillis();
            srcBitmap = BitmapUtils.screenshot(new Rect(0, 0, Config.screenWidth, Config.screenHeight));
            scaleBagRects(srcBitmap);
            BitmapUtils.saveBitmap(srcBitmap, 100, tmpDir + "/fullScreen.png");
            Rect rect = new Rect(weaponsDepot.bagsConvert[0].sightFirst);
            Rect rect2 = new Rect(weaponsDepot.bagsConvert[0].sightSecond);

            int[] bagSight1 = cropPixels(srcBitmap, rect, tmpDir + "/bagSight1.png");
            int[] bagSight2 = cropPixels(srcBitmap, rect2, tmpDir + "/bagSight2.png");
            int[] weapon = null;
            int[] scale = new int[2];
            MatchResult result1 = matchBag(bagMatchers, bagSight1, sightBufWidth, 32, "bagSight1_1.png", true);
            MatchResult result2 = matchBag(bagMatchers, bagSight2, sightBufWidth, 32, "bagSight2_1.png", false);
            if (result1 == null && result2 == null) {
                LogBuffer.appendLog("WeaponsMgr ");
                ZFpsTips out = new ZFpsTips();
                WeaponsDepot.WeaponInfo result;
                Rect sightRect;

                if (currentSide == 0) {
                    weapon = cropBinary(srcBitmap,
                            new Rect(weaponsDepot.bagsConvert[0].first), scale,
                            tmpDir + "/first.png");
                    result = matchWeapon(weapon, scale[0], scale[1], true);
                    if (result != null) {
                        LogBuffer.appendLog("first ");
                        out.id = result.id;
                        out.name = result.name ;
                        out.bufIndex = result.bufIndex;
                        out.isFirstWeapon = true;
                    } else {
                        weapon = cropBinary(srcBitmap,
                                new Rect(weaponsDepot.bagsConvert[0].second), scale,
                                tmpDir + "/second.png");
                        result = matchWeapon(weapon, scale[0], scale[1], false);
                        if (result != null) {
                            LogBuffer.appendLog("second");
                            currentSide = 1;
                            out.id = result.id;
                            out.name = result.name ;
                            out.bufIndex = result.bufIndex;
                            out.isFirstWeapon = false;
                        }
                    }
                } else {
                    weapon = cropBinary(srcBitmap,
                            new Rect(weaponsDepot.bagsConvert[0].second), scale,
                            tmpDir + "/second.png");
                    result = matchWeapon(weapon, scale[0], scale[1], false);
                    if (result != null) {
                        LogBuffer.appendLog("second");
                        out.id = result.id;
                        out.name = result.name;
                        out.bufIndex = result.bufIndex;
                        out.isFirstWeapon = false;
                    } else {
                        weapon = cropBinary(srcBitmap,
                                new Rect(weaponsDepot.bagsConvert[0].first), scale,
                                tmpDir + "/first.png");
                        result = matchWeapon(weapon, scale[0], scale[1], true);
                        if (result != null) {
                            LogBuffer.appendLog("first");
                            currentSide = 0;
                            out.id = result.id;
                            out.name = result.name;
                            out.bufIndex = result.bufIndex;
                            out.isFirstWeapon = true;
                        }
                    }
                }
                if (!TextUtils.isEmpty(out.name)) {
                    sightRect = new Rect(weaponsDepot.bagsConvert[0].sightStatus);
                    int[] pixels = cropPixelsLogged(srcBitmap,
                            sightRect, tmpDir + "/sight.png");

                    if (matchPattern(pixels, sightRect.width(),
                            sightRect.height(),
                            33, 60, 0.366f, 0.70f,
                            0.7f, 1, sightMatcher, "sight") == 1) {
                        out.sight |= (1 << 30);
                    }
                    out.sight |= currentSide == 0 ? firstSightLevel : secondSightLevel;
                    sightRect = new Rect(weaponsDepot.bagsConvert[0].squat);

                    pixels = cropPixelsLogged(srcBitmap,
                            sightRect, tmpDir + "/squat.png");
                    if (matchPattern(pixels, sightRect.width(),
                            sightRect.height(),
                            45, 60, 0.129f, 0.67f,
                            0.7f, 1f, squatMatcher, "") == 1) {
                        out.body = 1;
                    } else {
                        sightRect = new Rect(weaponsDepot.bagsConvert[0].ambush);
                        pixels = cropPixelsLogged(srcBitmap,
                                sightRect, tmpDir + "/ambush.png");

                        if (matchPattern(pixels, sightRect.width(),
                                sightRect.height(),
                                19, 60, 0.129f, 0.67f,
                                0.7f, 1f, ambushMatcher, "") == 1) {
                            out.body = 2;
                        } else {
                            out.body = 0;
                        }
                    }
                }
                out.sightConvert = out.isFirstWeapon ? firstSightConvert : secondSightConvert;

                LogBuffer.appendLog(out.toString());
                LogBuffer.appendLog(" time: " + (SystemClock.uptimeMillis() - st));
                LogBuffer.flushLog();
                switchHelper.switchWeaponsFps(out);

            } else  {
                if (result1 == null) {
                    firstSightLevel = 0;
                } else {
                    if (result1.level >= 6) {
                        if (firstSightConvert == 0 || result1.level != firstSightLevel) {
                            firstSightConvert = result1.level;
                        }
                    }
                    firstSightLevel = result1.level;
                }

                if (result2 == null) {
                    secondSightLevel = 0;
                } else {
                    if (result2.level >= 6) {
                        if (secondSightConvert == 0 || result2.level != secondSightLevel) {
                            secondSightConvert = result2.level;
                        }
                    }
                    secondSightLevel = result2.level;
                }
                ZFpsTips out13 = new ZFpsTips();
                switchHelper.switchWeaponsFps(out13);
            }
            srcBitmap.recycle();
        } catch (Exception e) {
            android.util.Log.e("knife_server_java", "WeaponsMgr", e);
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }
            LogBuffer.flushLog();
        }
        scheduleSampling(10);
    }

    public void resetLevels() {
        firstSightLevel = 0;
        secondSightLevel = 0;
    }

    private static class Holder {
        private static WeaponsMgr instance = new WeaponsMgr();
    }

    static {
        if (Build.VERSION.SDK_INT >= 30) {
            dataDir = "dortabex/weaponsX2/com.tencent.tmgp.pubgmh";
        } else {
            dataDir = "Android/data/com.dortabex.center/files/weapons/com.tencent.tmgp.pubgmhd";
        }
    }
}
