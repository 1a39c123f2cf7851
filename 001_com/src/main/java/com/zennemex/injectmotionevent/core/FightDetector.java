/*
 * Watches the minimap corner of the screen on a background looper thread and holds a simulated
 * touch (code 4008) where a cluster of red and bluish minimap marks suggests a fight. startCheck
 * posts message 1, and the handler runs captureAndCheck, which reposts itself every 100 ms while
 * the game package and switch checks pass. Each pass crops and halves the minimap area, recolors
 * it in filterColors, and picks a block in calculateScreenXY, which may update screenXY.
 * moveToFighting presses down at screenXY, captureAndCheck sends a move there at most every 2 s
 * while fighting, and releaseDownAction lifts the touch and clears the target.
 */
package com.zennemex.injectmotionevent.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zennemex.injectmotionevent.event.EventInjector;
import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;
import com.zennemex.injectmotionevent.util.ScreenshotUtils;

public class FightDetector {
   private static FightDetector instance;
   private final int mode = 1;
   private Handler handler;
   private boolean fighting = false;
   /**
    * Screen coordinates of the chosen fight spot; {0, 0} means no target, which the code tests as
    * x + y > 0.
    */
   private int[] screenXY = new int[2];
   /**
    * Recomputed as the scaled crop width / 7 on every calculateScreenXY call, so this initial 60
    * is replaced before use.
    */
   private int blockSize = 60;
   /**
    * Time of the last pass that did not fall back to the old target; within 2000 ms of it, a pass
    * with no match keeps screenXY unchanged.
    */
   private long lastMoveTime;
   /**
    * Throttles move events from captureAndCheck to one per 2000 ms.
    */
   private long lastSendTime;
   /**
    * Minimap crop bounds in full-screen pixels, filled by initMapBounds before each check loop
    * starts.
    */
   private int mapLeft = 0;
   private int mapRight = 0;
   private int mapTop = 0;
   private int mapBottom = 0;
   /**
    * Defaults for a 1080-pixel-high screen; initMapBounds rescales all four by screenHeight /
    * 1080.
    */
   private int minRedCount = 30;
   private int minBlueCount = 15;
   private int maxMoveDistance = 60;
   private int minMoveDistance = 10;

   private FightDetector() {
      HandlerThread tp1 = new HandlerThread("z_fps");
      // Thread.setPriority(2) gives the looper thread a low Java priority, so screenshot work
      // yields to other threads.
      tp1.setPriority(2);
      tp1.start();
      this.handler = new Handler(tp1.getLooper()) {
         @Override
         public void handleMessage(Message msg) {
            // Only message 1 is handled, and only while Config.running; if it is false the pass is
            // skipped and nothing reposts, so the loop stops until startCheck runs again.
            if (msg.what == 1 && Config.running) {
               FightDetector.this.captureAndCheck();
            }
         }
      };
   }

   public static FightDetector getInstance() {
      // Lazy creation under the class lock, so only one looper thread is ever started by this
      // method.
      if (instance == null) {
         synchronized (FightDetector.class) {
            if (instance == null) {
               instance = new FightDetector();
            }
         }
      }
      return instance;
   }

   public void initMapBounds() {
      // Example at 2400x1080: mapWidth = 444, mapHeight = 355; the ratio 0.45 keeps 355, and 444 -
      // 15 > 355 gives mapLeft = 89, mapRight = 474, mapBottom = 375.
      int mapWidth = (int)(Config.screenWidth / 5.4);
      int mapHeight = (int)(Config.screenHeight / 1080.0F * 355.0F);
      // Small screens with a taller aspect (e.g. 1920x1200, ratio 0.625) keep a fixed 355 instead
      // of 1200 / 1080 * 355 = 394.
      if ((float)Config.screenHeight / Config.screenWidth > 0.58 && Config.screenHeight < 1300) {
         mapHeight = 355;
      }
      if (mapWidth - 15 > mapHeight) {
         this.mapLeft = mapWidth - mapHeight;
      } else {
         this.mapLeft = 0;
      }

      this.mapRight = mapWidth + 30;
      this.mapTop = 0;
      this.mapBottom = mapHeight + 20;
      // At 1440 high these become minRed 40, minBlue 20, maxMove 80 and minMove 13 (13.33
      // truncated).
      this.minRedCount = (int)(30.0F * ((float)Config.screenHeight / 1080.0F));
      this.minBlueCount = (int)(15.0F * ((float)Config.screenHeight / 1080.0F));
      this.maxMoveDistance = (int)(60.0F * ((float)Config.screenHeight / 1080.0F));
      this.minMoveDistance = (int)(10.0F * ((float)Config.screenHeight / 1080.0F));
      // Clears fighting without sending an up event; a touch held before this call is not lifted
      // here.
      this.fighting = false;
      FileLogger.writeLineNoop(
              "event",
              "---- init -----=====-----==== -mapLeft= "
                      + this.mapLeft
                      + " -mapRight= "
                      + this.mapRight
                      + " -mapTop= "
                      + this.mapTop
                      + " -mapBottom= "
                      + this.mapBottom
                      + " --minRedCount-- "
                      + this.minRedCount
                      + " --minBlueCount-- "
                      + this.minBlueCount
                      + " --Config.screenHeight-- "
                      + Config.screenHeight
                      + " --Config.screenWidth-- "
                      + Config.screenWidth
      );
   }

   /**
    * When already fighting, action 1 lifts the touch and any other action does nothing; when not
    * fighting, the action is ignored and a down is sent only if a target exists.
    */
   public void moveToFighting(int action) {
      FileLogger.canLog("WatchFight", "------- moveToFighting state --" + action);
      if (this.fighting) {
         if (action == 1) {
            this.releaseDownAction();
         }
      } else {
         FileLogger.canLog(
                 "WatchFight", "------- moveToFighting screenXY[1] --" + this.screenXY[1] + " -screenXY[0]- " + this.screenXY[0]
         );
         if (this.screenXY[0] + this.screenXY[1] > 0) {
            this.fighting = true;
            // Action 0 is the press; moves (2) and the lift (1) reuse the same code 4008 so they
            // continue this touch.
            EventInjector.getInstance().injectTouchFlagged(4008, 0, this.screenXY[0], this.screenXY[1]);
         }
      }
   }

   public void releaseDownAction() {
      FileLogger.canLog("WatchFight", "------- releaseDownAction --");
      // The lift is sent at the current coordinates before they are cleared, so it ends where the
      // last move went.
      EventInjector.getInstance().injectTouchFlagged(4008, 1, this.screenXY[0], this.screenXY[1]);
      this.screenXY[0] = 0;
      this.screenXY[1] = 0;
      this.fighting = false;
   }

   public void startCheck(boolean open) {
      // Removing pending messages first keeps repeated calls from running parallel loops; with
      // open false this call only stops checking.
      this.handler.removeMessages(1);
      FileLogger.canLog("WatchFight", "------- startCheck open --" + open + " -Config.watchFightSwitch- " + Config.watchFightSwitch);
      if (open && Config.watchFightSwitch) {
         // Bounds are recomputed on every start so a changed screen size is picked up.
         this.initMapBounds();
         this.scheduleCheck(0L);
      }
   }

   private void scheduleCheck(long delay) {
      // Posts only while the current game package equals this id and the switch is on; otherwise
      // the loop ends after this pass.
      if ("com.tencent.tmgp.sgame".equals(GameController.currentGamePackage) && Config.watchFightSwitch) {
         this.handler.sendEmptyMessageDelayed(1, delay);
      }
   }

   private void captureAndCheck() {
      try {
         // Captures the whole screen, then the minimap part is cut out below.
         Bitmap b = ScreenshotUtils.screenshot(new Rect(0, 0, Config.screenWidth, Config.screenHeight));
         if (b != null) {
            Matrix mScaleMatrix = new Matrix();
            // Half scale cuts pixel work to a quarter; calculateScreenXY doubles coordinates back
            // to screen space.
            mScaleMatrix.setScale(0.5F, 0.5F);
            // With the 2400x1080 example the crop is 385x375 pixels, scaled to about 193x188.
            Bitmap mBitmapCompressed = Bitmap.createBitmap(b, this.mapLeft, this.mapTop, this.mapRight - this.mapLeft, this.mapBottom - this.mapTop, mScaleMatrix, true);
            ScreenshotUtils.saveBitmapNoop(mBitmapCompressed, 100, "/sdcard/ztest/Log_discern/compress.png");
            int[] target = this.filterColors(mBitmapCompressed);
            this.calculateScreenXY(target, mBitmapCompressed.getWidth(), mBitmapCompressed.getHeight());
            long now = System.currentTimeMillis();
            // Moves are sent only while fighting with a live target and more than 2000 ms after
            // the last one.
            if (this.fighting && this.screenXY[0] + this.screenXY[1] > 0 && now - this.lastSendTime > 2000L) {
               this.lastSendTime = now;
               EventInjector.getInstance().injectTouchFlagged(4008, 2, this.screenXY[0], this.screenXY[1]);
            }
         }
         // Reschedules even when the screenshot is null, and after an exception.
         this.scheduleCheck(100L);
      } catch (Exception e) {
         // A failed pass still reposts, so one bad frame does not stop the loop.
         e.printStackTrace();
         this.scheduleCheck(100L);
      }
   }

   // Marks bluish pixels yellow and reddish pixels red; every other pixel is cleared.
   private int[] filterColors(Bitmap originalBitmap) {
      int width = originalBitmap.getWidth();
      int height = originalBitmap.getHeight();
      int[] target = new int[width * height];
      // Pixels are read as ARGB ints in row order with stride width, so index = y * width + x; the
      // recolored array keeps that layout.
      originalBitmap.getPixels(target, 0, width, 0, 0, width, height);
      int count = 0;
      int number = 0;
      for (int i = 0; i < target.length; i++) {
         int color = target[i];
         // Alpha is ignored; only the red, green and blue bytes are tested.
         int r = color >> 16 & 0xFF;
         int b = color & 0xFF;
         int g = color >> 8 & 0xFF;
         // Bright blue RGB box; count tallies pixels that enter any RGB box, number tallies those
         // that also pass the box's HSV test and stay marked.
         if (r > 75 && r < 135 && g > 125 && g < 205 && b > 170) {
            count++;
            float[] hsv = new float[]{0.0F, 0.0F, 0.0F};
            Color.colorToHSV(color, hsv);
            float h = hsv[0];
            float s = hsv[1];
            float v = hsv[2];
            if (h > 203.0F && h < 213.0F && (double)s > 0.44 && (double)s < 0.58 && (double)v > 0.67) {
               number++;
               target[i] = Color.YELLOW;
            } else {
               target[i] = 0;
            }
         } else if (r <= 40 || r >= 55 || g <= 78 || g >= 105 || b <= 108 || b >= 145) {
            // Bright red box; the HSV test below accepts hue above 350 or below 1.15 because red
            // wraps around 0/360.
            if (r > 170 && g >= 33 && g < 100 && b > 33 && b < 100) {
               count++;
               float[] hsv = new float[]{0.0F, 0.0F, 0.0F};
               Color.colorToHSV(color, hsv);
               float h = hsv[0];
               float s = hsv[1];
               float v = hsv[2];
               if ((!(h > 350.0F) && !(h < 1.15)) || (double)s <= 0.51 || (double)s >= 0.82 || !((double)v > 0.67)) {
                  target[i] = 0;
               } else {
                  number++;
                  target[i] = Color.RED;
               }
            } else if (r <= 100 || r >= 138 || g <= 25 || g >= 45 || b <= 25 || b >= 50) {
               target[i] = 0;
            } else {
               count++;
               float[] hsv = new float[]{0.0F, 0.0F, 0.0F};
               Color.colorToHSV(color, hsv);
               float h = hsv[0];
               float s = hsv[1];
               float v = hsv[2];
               // Dark red needs hue within 10 degrees of 0 and value 0.39 to 0.54, so it is kept
               // apart from the bright red band.
               if ((!(h > 350.0F) && !(h < 4.0F)) || (double)s <= 0.57 || (double)s >= 0.76 || !((double)v > 0.39) || !((double)v < 0.54)) {
                  target[i] = 0;
               } else {
                  number++;
                  target[i] = Color.RED;
               }
            }
         } else {
            count++;
            float[] hsv = new float[]{0.0F, 0.0F, 0.0F};
            Color.colorToHSV(color, hsv);
            float h = hsv[0];
            float s = hsv[1];
            float v = hsv[2];
            if (h > 202.0F && h < 210.0F && (double)s > 0.52 && (double)s < 0.65 && (double)v > 0.42 && (double)v < 0.56) {
               number++;
               target[i] = Color.YELLOW;
            } else {
               target[i] = 0;
            }
         }
      }
      FileLogger.canLog(
              "WatchFight",
              "-------- for spend time -- target.length -- " + target.length + " -count- " + count + " -number- " + number
      );
      ScreenshotUtils.saveArgbPixelsNoop(target, width, height, 100, "/sdcard/ztest/Log_discern/map_convert_1.png");
      return target;
   }

   // Slides a block over the marked pixels and keeps the block with the most red and yellow pixels.
   private int[] calculateScreenXY(int[] target, int width, int height) {
      long startTime = System.currentTimeMillis();
      // Example: a 193-pixel-wide crop gives a 27-pixel block.
      this.blockSize = width / 7;
      int redNumber = 0;
      int blueNumber = 0;
      boolean haveFight = false;
      int[] b = new int[2];

      // The block moves in 5-pixel steps on both axes, x outer and y inner, and never reaches past
      // the right or bottom edge.
      for (int x = 0; x < width - this.blockSize; x += 5) {
         for (int y = 0; y < height - this.blockSize; y += 5) {
            int blockSizeX = x + this.blockSize;
            int blockSizeY = y + this.blockSize;
            int[] region = new int[this.blockSize * this.blockSize];
            int index = 0;
            int blockRed = 0;
            int blockBlue = 0;

            for (int i2 = y; i2 < blockSizeY; i2++) {
               for (int j2 = x; j2 < blockSizeX; j2++) {
                  int pixel = target[i2 * width + j2];
                  region[index++] = pixel;
                  if (pixel == Color.RED) {
                     blockRed++;
                  } else if (pixel == Color.YELLOW) {
                     blockBlue++;
                  }
               }
            }

            // A block qualifies only when both counts strictly exceed the screen-scaled
            // thresholds.
            if (blockBlue > this.minBlueCount && blockRed > this.minRedCount) {
               // x * 2 maps back to full crop scale, mapLeft and mapTop shift to screen space, and
               // blockSize is half a block at full scale; e.g. x = 50, blockSize 27, mapLeft 89
               // gives 100 + 89 + 27 = 216.
               int[] center = new int[]{x * 2 + this.mapLeft + this.blockSize, y * 2 + this.mapTop + this.blockSize};
               boolean haveFight1 = this.isWithinDistance(center, this.screenXY, this.maxMoveDistance);
               FileLogger.writeLineNoop(
                       "event", "---- pointF[0] -- " + center[0] + " --pointF[1]-- " + center[1] + " --b-- " + haveFight1
               );
               // While fighting with a target, only blocks within maxMoveDistance of it qualify,
               // so the hold point drifts instead of jumping; the strict < keeps the earliest
               // scanned block on a tie.
               if ((!this.fighting || this.screenXY[0] + this.screenXY[1] == 0 || haveFight1) && redNumber + blueNumber < blockRed + blockBlue) {
                  b[0] = x;
                  b[1] = y;
                  FileLogger.writeLineNoop(
                          "event",
                          "---- b --" + b[0] + " ---- " + b[1] + " --redNumber-= " + blockRed + " --blueNumber-= " + blockBlue
                  );
                  redNumber = blockRed;
                  blueNumber = blockBlue;
                  haveFight = true;
               }
            }
         }
      }
      FileLogger.writeLineNoop("event", "------ haveFight --" + haveFight + " --redNumber-= " + redNumber + " --blueNumber-= " + blueNumber);
      FileLogger.canLog(
              "WatchFight",
              "--- calculateScreenXY spend time --"
                      + (System.currentTimeMillis() - startTime)
                      + " --redNumber-= "
                      + redNumber
                      + " --blueNumber-= "
                      + blueNumber
                      + " -x- "
                      + b[0]
                      + " -y- "
                      + b[1]
      );
      // No qualifying block within 2000 ms of the last update keeps the old target, and
      // lastMoveTime is not refreshed.
      if (!haveFight && System.currentTimeMillis() - this.lastMoveTime < 2000L) {
         FileLogger.writeLineNoop(
                 "event",
                 "------ time 2000 --"
                         + haveFight
                         + " --screenX-="
                         + this.screenXY[0]
                         + " --screenY-= "
                         + this.screenXY[1]
                         + "\n ----------------------------"
         );
         return this.screenXY;
      } else {
         int[] pointF = new int[]{b[0] * 2 + this.mapLeft + this.blockSize, b[1] * 2 + this.mapTop + this.blockSize};
         // True when the new spot is within minMoveDistance of the old target, i.e. only a small
         // jitter.
         boolean isLong = this.isWithinDistance(pointF, this.screenXY, this.minMoveDistance);
         FileLogger.writeLineNoop("event", "---- minMoveDistance --" + isLong);
         // Reads as (match and moved farther than minMoveDistance) or no target or not fighting;
         // small moves during a fight leave screenXY alone.
         if (haveFight && !isLong || this.screenXY[0] + this.screenXY[1] == 0 || !this.fighting) {
            // A best block at offset (0, 0) is treated the same as no block.
            if (b[0] + b[1] > 0) {
               this.screenXY[0] = pointF[0];
               this.screenXY[1] = pointF[1];
               FileLogger.writeLineNoop("event", "---- 赋值 -x-" + this.screenXY[0] + " ---y- " + this.screenXY[1]);
            } else if (!this.fighting) {
               this.screenXY[0] = 0;
               this.screenXY[1] = 0;
            }
         }
         this.lastMoveTime = System.currentTimeMillis();
         return b;
      }
   }

   private boolean isWithinDistance(int[] point1, int[] point2, float distance) {
      // Compares squared distances, so no square root is taken; a point exactly at the limit
      // counts as within.
      return Math.pow(point1[0] - point2[0], 2.0) + Math.pow(point1[1] - point2[1], 2.0) <= Math.pow(distance, 2.0);
   }
}
