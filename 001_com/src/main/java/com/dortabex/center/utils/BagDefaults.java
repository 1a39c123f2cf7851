/*
 * Supplies the on-screen rectangles for the first and second weapon boxes and the ambush, squat,
 * sight-status and times-mirror markers. loadBagPosition reads a JSON layout saved for the current
 * screen size. When none is saved, it computes defaults scaled by InjectGameManager.scaleX and
 * scaleY. getBagInfo copies that layout into a WeaponsDepot.BagInfo, but only when AppWhitelist
 * reports the current app.
 */
package com.dortabex.center.utils;

import android.graphics.Rect;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.WeaponsDepot;
import com.dortabex.center.business.manager.AppWhitelist;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.InjectGameManager;

public class BagDefaults {

    /**
     * Returns null when the current app is not in AppWhitelist or when no layout loads; otherwise
     * it returns a new BagInfo carrying the six rectangles unchanged.
     */
    public static WeaponsDepot.BagInfo getBagInfo() {
        WeaponsDepot.BagInfo bagInfo = null;
        DragLinearLayoutPositionInfo dragLinearLayoutPositionInfo = loadBagPosition();
        if (AppWhitelist.getInstance().containsCurrentApp() && dragLinearLayoutPositionInfo != null) {
            bagInfo = new WeaponsDepot.BagInfo();
            bagInfo.setFirst(dragLinearLayoutPositionInfo.getFirst());
            bagInfo.setSecond(dragLinearLayoutPositionInfo.getSecond());
            bagInfo.setAmbush(dragLinearLayoutPositionInfo.getAmbush());
            bagInfo.setSquat(dragLinearLayoutPositionInfo.getSquat());
            bagInfo.setSightStatus(dragLinearLayoutPositionInfo.getSightStatus());
            bagInfo.setTimesMirror(dragLinearLayoutPositionInfo.getTimesMirror());
        }
        return bagInfo;
    }

    public static DragLinearLayoutPositionInfo loadBagPosition() {
        // Layouts are stored per key built from AppState.screenLongSide and AppState.screenShortSide,
        // so a change in either reads a different entry; no entry yields the defaults.
        String json = DefaultPrefs.getInstance().getString("bagPosition" + AppState.screenLongSide + "*" + AppState.screenShortSide, "");
        DragLinearLayoutPositionInfo itemPositionInfo = new DragLinearLayoutPositionInfo();
        if (TextUtils.isEmpty(json)) {
            initDefaultPositions(itemPositionInfo);
        } else {
            Gson gson = new Gson();
            // Gson returns null when the stored JSON is the literal null, which the next check
            // allows for; that null is then returned as is.
            itemPositionInfo = gson.fromJson(json, DragLinearLayoutPositionInfo.class);
            // A layout saved without a timesMirror rectangle gets one derived from sightStatus,
            // with the same left edge and size and its bottom on sightStatus.top; sightStatus
            // 1765..1897 by 497..629 gives 1765..1897 by 365..497.
            if (itemPositionInfo != null && itemPositionInfo.getTimesMirror() == null) {
                Rect sightStatus = itemPositionInfo.getSightStatus();
                if (sightStatus != null) {
                    Rect rect = new Rect();
                    rect.left = sightStatus.left;
                    rect.right = rect.left + sightStatus.width();
                    rect.bottom = sightStatus.top;
                    rect.top = rect.bottom - sightStatus.height();
                    itemPositionInfo.setTimesMirror(rect);
                }
            }
        }
        return itemPositionInfo;
    }

    private static void initDefaultPositions(DragLinearLayoutPositionInfo positionInfo) {
        // 1. 初始化基础值和参数
        int weaponWidth = (int) (256f * InjectGameManager.scaleY);
        int weaponHeight = (int) (96f * InjectGameManager.scaleY);

        // 2. 设置武器位置 (第一和第二)
        Rect firstRect = new Rect();
        // screenLongSide / 2 is the dividing line: the first box ends there and the second starts
        // there. With screenLongSide 2400 and scale 1, first spans 944..1200, second 1200..1456,
        // both 906..1002 vertically.
        firstRect.left = AppState.screenLongSide / 2 - weaponWidth;
        firstRect.bottom = (int) (1002f * InjectGameManager.scaleY);
        firstRect.top = firstRect.bottom - weaponHeight;
        firstRect.right = AppState.screenLongSide / 2;
        positionInfo.setFirst(firstRect);

        Rect secondRect = new Rect();
        secondRect.left = AppState.screenLongSide / 2;
        secondRect.bottom = (int) (1002f * InjectGameManager.scaleY);
        secondRect.top = secondRect.bottom - weaponHeight;
        secondRect.right = AppState.screenLongSide / 2 + weaponWidth;
        positionInfo.setSecond(secondRect);

        // 3. 解析屏幕信息
        String notchInfo = DefaultPrefs.getInstance().getString("HasNotch", "");
        boolean hasNotch = false;
        int notch_width = 0;

        if (!TextUtils.isEmpty(notchInfo)) {
            String[] info = notchInfo.split("#");
            if (info.length >= 2) {
                hasNotch = "true".equals(info[0]);
                notch_width = Integer.parseInt(info[1]);
            }
        }

        // 4. 设置ambush位置
        int ambushSize = (int) (132f * InjectGameManager.scaleY);
        Rect ambushRect = new Rect();
        // A recorded notch of positive width moves the ambush left edge from 1740 to 1708 before
        // scaling by scaleX; sight status below shifts from 1765 to 1735.
        if (hasNotch && notch_width > 0) {
            ambushRect.left = (int) (1708f * InjectGameManager.scaleX);
        } else {
            ambushRect.left = (int) (1740f * InjectGameManager.scaleX);
        }
        ambushRect.right = ambushRect.left + ambushSize;
        ambushRect.top = (int) (905f * InjectGameManager.scaleY);
        ambushRect.bottom = ambushRect.top + ambushSize;
        positionInfo.setAmbush(ambushRect);

        // 5. 设置squat位置
        Rect squatRect = new Rect();
        // The squat left edge does not depend on the notch setting.
        squatRect.left = (int) (1556f * InjectGameManager.scaleX);
        squatRect.right = squatRect.left + ambushSize;
        squatRect.top = (int) (943f * InjectGameManager.scaleY);
        squatRect.bottom = squatRect.top + ambushSize;
        positionInfo.setSquat(squatRect);

        // 6. 设置sightStatus位置
        Rect sightRect = new Rect();
        if (hasNotch && notch_width > 0) {
            sightRect.left = (int) (1735f * InjectGameManager.scaleX);
        } else {
            sightRect.left = (int) (1765f * InjectGameManager.scaleX);
        }
        sightRect.right = sightRect.left + ambushSize;
        sightRect.top = (int) (497f * InjectGameManager.scaleY);
        sightRect.bottom = sightRect.top + ambushSize;
        positionInfo.setSightStatus(sightRect);

        // 7. 设置timesMirror位置 - 位于sightStatus正上方
        Rect timesMirrorRect = new Rect();
        // Built the same way as the fallback in loadBagPosition, so a saved layout lacking
        // times-mirror ends up placed like a fresh default.
        timesMirrorRect.left = sightRect.left;
        timesMirrorRect.right = timesMirrorRect.left + ambushSize;
        timesMirrorRect.bottom = sightRect.top;
        timesMirrorRect.top = timesMirrorRect.bottom - ambushSize;
        positionInfo.setTimesMirror(timesMirrorRect);
    }

    /**
     * Same result as getBagInfo, including null when the current app is outside the whitelist.
     */
    public static WeaponsDepot.BagInfo createDefault() {
        return getBagInfo();
    }

    public static DragLinearLayoutPositionInfo getDefaultPositionInfo() {
        return loadBagPosition();
    }
}
