/*
 * Fires combination ("group") keys from recent key presses and ends them on release. triggerGroup
 * reads KeyMapManager.groupKeys for the pressed key, and for each recorded press that matches a
 * GroupKeyData keycode2 it stores the pairing and runs the paired NormalKey's next function
 * through runGroupKey; then it records the new press. releaseKey releases every stored pairing
 * that involves the released key and drops that key's press records. Config.teamMode changes
 * behavior: 2 needs the two presses within 50 ms, 1 first ends the held key's own function, and
 * other values cancel keyCode2 + 3000 instead.
 */
package com.zennemex.injectmotionevent.core;

import android.os.SystemClock;

import com.zennemex.injectmotionevent.bean.GroupKeyData;
import com.zennemex.injectmotionevent.control.GameInfo;
import com.zennemex.injectmotionevent.bean.KeyRecord;
import com.zennemex.injectmotionevent.bean.NormalKey;
import com.zennemex.injectmotionevent.event.EventInjector;
import com.zennemex.injectmotionevent.util.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyTriggerManager {
   private static final KeyTriggerManager INSTANCE = new KeyTriggerManager();
   /**
    * Presses, newest first; recordKeyDown removes an equal record before inserting at the front.
    */
   private List<KeyRecord> keyRecords = new ArrayList<>();
   /**
    * Pairings started by triggerGroup; each stays until releaseKey sees either of its two keys.
    */
   private List<GroupKeyData> groupKeyDataList = new ArrayList<>();

   private KeyTriggerManager() {
   }

   public static KeyTriggerManager getInstance() {
      return INSTANCE;
   }

   public boolean hasGroup(int keyCode) {
      // -10001 and -10002 always count as group keys
      if (keyCode != -10001 && keyCode != -10002) {
         List<GroupKeyData> groupKeyDataList = KeyMapManager.groupKeys.get(keyCode);
         return groupKeyDataList != null && !groupKeyDataList.isEmpty();
      }
      return true;
   }

   private void recordKeyDown(int keyCode, long downTime) {
      KeyRecord keyRecord = KeyRecord.obtain(keyCode, downTime);
      if (this.keyRecords.contains(keyRecord)) {
         this.keyRecords.remove(keyRecord);
      }
      // Inserting at index 0 keeps the newest press first for the scan in triggerGroup.
      this.keyRecords.add(0, keyRecord);
   }

   public boolean triggerGroup(int groupKey) {
      boolean trigger = false;
      List<GroupKeyData> groupKeyDataList = KeyMapManager.groupKeys.get(groupKey);
      long downTime = SystemClock.uptimeMillis();
      if (groupKeyDataList != null) {
         // Every record is checked against every entry, so one press can start several pairings.
         for (KeyRecord record: this.keyRecords) {
            for (GroupKeyData data: groupKeyDataList) {
               int keyCode2 = data.getKeycode2();
               if (record.keycode == keyCode2) {
                  if (Config.teamMode == 2) {
                     // uptimeMillis matches the stored downTime; in team mode 2 the held key must
                     // have gone down under 50 ms ago.
                     long diff = Math.abs(downTime - record.downTime);
                     if (diff < 50L) {
                        this.groupKeyDataList.add(data);
                        int groupKeyCode = data.getGroupKeycode();
                        this.runGroupKey(KeyMapManager.normalKeys.get(groupKeyCode), groupKey, keyCode2, groupKeyCode);
                        trigger = true;
                     }
                  } else {
                     this.groupKeyDataList.add(data);
                     int groupKeyCode = data.getGroupKeycode();
                     this.runGroupKey(KeyMapManager.normalKeys.get(groupKeyCode), groupKey, keyCode2, groupKeyCode);
                     trigger = true;
                  }
               }
            }
         }
      }
      // Recorded after the scan, so the press cannot pair with itself; it is recorded even when
      // the key has no group list.
      this.recordKeyDown(groupKey, downTime);
      return trigger;
   }

   private void removeKeyRecords(int keyCode) {
      Iterator<KeyRecord> iterator = this.keyRecords.iterator();
      while (iterator.hasNext()) {
         KeyRecord record = iterator.next();
         if (record.keycode == keyCode) {
            iterator.remove();
            record.recycleUnchecked();
         }
      }
   }

   public boolean releaseKey(int keyCode) {
      boolean actionUp = false;
      Iterator<GroupKeyData> iterator = this.groupKeyDataList.iterator();
      while (iterator.hasNext()) {
         GroupKeyData data = iterator.next();
         // A pairing ends when either its keycode or its keycode2 is released, and all matching
         // pairings are released in one call.
         if (data.getKeycode() == keyCode || data.getKeycode2() == keyCode) {
            int groupKeyCode = data.getGroupKeycode();
            this.releaseGroupKey(groupKeyCode);
            iterator.remove();
            actionUp = true;
         }
      }
      // Press records of the key are dropped and recycled after the pairings are handled.
      this.removeKeyRecords(keyCode);
      return actionUp;
   }

   private void runGroupKey(NormalKey normalKey, int keyCode1, int keyCode2, int groupKeyCode) {
      try {
         boolean resetCopy;
         // Team mode 1 first ends whatever the held key keyCode2 is doing, so its touch does not
         // overlap the group action.
         if (Config.teamMode == 1) {
            NormalKey heldKey = KeyMapManager.normalKeys.get(keyCode2);
            if (heldKey != null) {
               NormalKey.MultiFunctionKey multiFunctionKey = heldKey.multiFunctionKeyList.get(
                       heldKey.currentSelect >= heldKey.multiFunctionKeyList.size() ? 0 : heldKey.currentSelect);
               resetCopy = false;
               switch (multiFunctionKey.keyMode) {
                  case 0:
                  case 1:
                     if (multiFunctionKey.seriesClickTimes > 0) {
                        KeyDispatcher.getInstance().stopMultiFunctionSeries(keyCode2, multiFunctionKey);
                     } else {
                        EventInjector.getInstance().postTouchDelayed(keyCode2, 1, 0.0F, 0.0F, 0L);
                     }
                     break;
                  case 2:
                  case 6:
                     KeyDispatcher.getInstance().unregisterKeyMode(keyCode2, multiFunctionKey);
                     EventInjector.getInstance().postTouchDelayed(keyCode2, 1, 0.0F, 0.0F, 0L);
                     break;
                  case 3:
                     GestureScheduler.getInstance().triggerMultiFunction(keyCode2, 1, multiFunctionKey);
                     break;
                  case 8:
                     // Equals !cancelCode(keyCode2): when the cancel does not succeed, an up touch
                     // is posted instead, and resetCopy tells the copy handler which path ran.
                     resetCopy = EventInjector.getInstance().cancelCode(keyCode2) ^ true;
                     if (resetCopy) {
                        EventInjector.getInstance().postTouch(keyCode2, 1, 0.0F, 0.0F);
                        resetCopy = true;
                     }
               }
               if (heldKey.currentSelect == 0 && multiFunctionKey.isCopy == 1) {
                  // The copy action uses code keyCode2 + 2000 and runs only when the first
                  // function is selected and marked as a copy.
                  KeyDispatcher.getInstance().handleCopyKeyAction(keyCode2 + 2000, 1, multiFunctionKey.copyNormalKey, resetCopy, multiFunctionKey);
               }
            }
         } else {
            EventInjector.getInstance().cancelCode(keyCode2 + 3000);
         }
         // Advances the selection before use, cycling e.g. 0 → 1 → 2 → 0 for three functions; an
         // out-of-range value also wraps to 0.
         normalKey.setCurrentSelect(
                 normalKey.currentSelect >= normalKey.multiFunctionKeyList.size() - 1 ? 0 : normalKey.currentSelect + 1);
         NormalKey.MultiFunctionKey multiFunctionKey1 = normalKey.multiFunctionKeyList.get(
                 normalKey.currentSelect);
         switch (multiFunctionKey1.keyMode) {
            case 0:
            case 1:
               // A positive series count runs repeated clicks on a MultiFunctionThread; otherwise
               // a single down is posted at the function's position.
               if (multiFunctionKey1.seriesClickTimes > 0) {
                  new KeyDispatcher.MultiFunctionThread(groupKeyCode, multiFunctionKey1, false).start();
               } else {
                  EventInjector.getInstance()
                          .postTouch(groupKeyCode, 0, (int)multiFunctionKey1.position.X, (int)multiFunctionKey1.position.Y);
               }
               break;
            case 2:
            case 6:
               // The down is delayed 60 ms for pubgm, 45 ms for pubgmhd and 0 ms otherwise; each
               // branch releases the related rocker before the press and registers and moves it
               // after.
               if (!GameInfo.currentGame.equals("com.tencent.tmgp.pubgm")) {
                  if (GameInfo.currentGame.equals("com.tencent.tmgp.pubgmhd")) {
                     KeyDispatcher.getInstance().releaseRelatedRocker(multiFunctionKey1);
                     EventInjector.getInstance()
                             .postTouchDelayed(groupKeyCode, 0, (int)multiFunctionKey1.position.X, (int)multiFunctionKey1.position.Y, 45L);
                     KeyDispatcher.getInstance().registerKeyMode(groupKeyCode, multiFunctionKey1);
                     KeyDispatcher.getInstance().moveRelatedRocker(groupKeyCode, multiFunctionKey1);
                  } else {
                     KeyDispatcher.getInstance().releaseRelatedRocker(multiFunctionKey1);
                     EventInjector.getInstance()
                             .postTouchDelayed(groupKeyCode, 0, (int)multiFunctionKey1.position.X, (int)multiFunctionKey1.position.Y, 0L);
                     KeyDispatcher.getInstance().registerKeyMode(groupKeyCode, multiFunctionKey1);
                     KeyDispatcher.getInstance().moveRelatedRocker(groupKeyCode, multiFunctionKey1);
                  }
               } else {
                  KeyDispatcher.getInstance().releaseRelatedRocker(multiFunctionKey1);
                  EventInjector.getInstance()
                          .postTouchDelayed(groupKeyCode, 0, (int)multiFunctionKey1.position.X, (int)multiFunctionKey1.position.Y, 60L);
                  KeyDispatcher.getInstance().registerKeyMode(groupKeyCode, multiFunctionKey1);
                  KeyDispatcher.getInstance().moveRelatedRocker(groupKeyCode, multiFunctionKey1);
               }
               break;
            case 3:
               GestureScheduler.getInstance().triggerMultiFunction(groupKeyCode, 0, multiFunctionKey1);
               break;
            case 10:
               KeyDispatcher.getInstance()
                       .startRangeClick(
                               groupKeyCode,
                               multiFunctionKey1.position.X,
                               multiFunctionKey1.position.Y,
                               multiFunctionKey1.rangeClickProp
                       );
               break;
            case 11:
               KeyDispatcher.getInstance()
                       .startDirectionMove(
                               groupKeyCode,
                               multiFunctionKey1.position.X,
                               multiFunctionKey1.position.Y,
                               multiFunctionKey1.getDirectionKey()
                       );
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Uses the NormalKey's currentSelect as runGroupKey left it, so the release matches the
    * function that was started.
    */
   private void releaseGroupKey(int groupKeyCode) {
      try {
         NormalKey normalKey = KeyMapManager.normalKeys.get(groupKeyCode);
         if (normalKey != null) {
            NormalKey.MultiFunctionKey multiFunctionKey = normalKey.multiFunctionKeyList.get(
                    normalKey.currentSelect > normalKey.multiFunctionKeyList.size() - 1 ? 0 : normalKey.currentSelect);
            if (multiFunctionKey != null) {
               // Modes 0, 1, 2, 3 and 6 get a release here; other modes, such as 10 and 11, get no
               // release in this method.
               switch (multiFunctionKey.keyMode) {
                  case 0:
                  case 1:
                     if (multiFunctionKey.seriesClickTimes > 0) {
                        KeyDispatcher.getInstance().stopMultiFunctionSeries(groupKeyCode, multiFunctionKey);
                     } else {
                        EventInjector.getInstance().postTouch(groupKeyCode, 1, 0.0F, 0.0F);
                     }
                     break;
                  case 2:
                  case 6:
                     KeyDispatcher.getInstance().unregisterKeyMode(groupKeyCode, multiFunctionKey);
                     EventInjector.getInstance().postTouch(groupKeyCode, 1, 0.0F, 0.0F);
                     break;
                  case 3:
                     GestureScheduler.getInstance().triggerMultiFunction(groupKeyCode, 1, multiFunctionKey);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
