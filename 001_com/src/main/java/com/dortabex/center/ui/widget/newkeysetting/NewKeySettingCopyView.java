/*
 * NewKeySettingCopyView is the NewKeySettingView used for copied keys. It passes a fixed false to
 * the parent and replaces showTip, which sets which setting sections are visible. showTip chooses
 * visibility from the key name, the Bluetooth device family, AppState.selectedTag and
 * AppState.cacheMode. Later checks override earlier ones, and at the end the group layouts
 * mobaAllLayout and fpsAllLayout are recomputed from their child rows.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.graphics.Bitmap;

import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ExKeyUtils;

/**
 * 键盘键拷贝
 */
public class NewKeySettingCopyView extends NewKeySettingView {
    public NewKeySettingCopyView(Context context, String key, Bitmap bitmap, KeyMappingData.CopyNormalKey copykey, int screenWidth, int screenHeight, boolean flexible) {
        super(context, key, bitmap, copykey, screenWidth, screenHeight, false, flexible);
    }

    @Override
    void showTip(String keyName) {
        // Only the left and right mouse button keys, as matched by showToast, get the
        // mouse-relation row.
        if (showToast(keyName)) {
            mobaRelationMouseLayout.setVisibility(VISIBLE);
        } else {
            mobaRelationMouseLayout.setVisibility(GONE);
        }
        fpsFpsLayout.setVisibility(GONE);
        advancedHuapingLayout.setVisibility(GONE);
        relationRockerLayout.setVisibility(GONE);
        // Ex keys lose most advanced and fps sections. Other keys lose only the touch-move
        // section.
        if (ExKeyUtils.containsExKey(keyName)) {
            advancedSeparateLayout.setVisibility(GONE);
            advancedRangesLayout.setVisibility(GONE);
            relationRockerLayout.setVisibility(GONE);
            advancedHuapingLayout.setVisibility(GONE);
            longClickLayout.setVisibility(GONE);
            advancedSeparateLayout.setVisibility(GONE);
            advancedDirectionLayout.setVisibility(GONE);
            fpsAllLayout.setVisibility(GONE);
        } else {
            advancedTouchMoveLayout.setVisibility(GONE);
        }

        if (!BluetoothDeviceUtils.isBtpG3()) {
            mobaSlideDiscLayout.setVisibility(GONE);
        }

        // The K1 family shows the keyboard rows instead of the handle row. The group visibility
        // set in both branches is recomputed further down.
        if (BluetoothDeviceUtils.isK1Family()) {
            mobaAllLayout.setVisibility(GONE);
            mobaHandleLayout.setVisibility(GONE);
            mobaKeyboardLayout.setVisibility(VISIBLE);
            mobaKeyboardCancelLayout.setVisibility(VISIBLE);
        } else {
            if (ExKeyUtils.containsExKey(keyName)) {
                mobaAllLayout.setVisibility(GONE);
            } else {
                mobaAllLayout.setVisibility(VISIBLE);
            }
            mobaHandleLayout.setVisibility(VISIBLE);
            mobaKeyboardLayout.setVisibility(GONE);
            mobaKeyboardCancelLayout.setVisibility(GONE);
        }

        if ("com.tencent.tmgp.sgame".equals(AppState.selectedTag)) {
            fpsAllLayout.setVisibility(GONE);
            if (AppState.cacheMode == 2) {
                advancedGesturesLayout.setVisibility(GONE);
            }
            //e1 不显示观察作战
            if (ExKeyUtils.containsExKey(keyName) || BluetoothDeviceUtils.isE1Family()) {
                mobaWatchFightLayout.setVisibility(GONE);
            } else {
                mobaWatchFightLayout.setVisibility(VISIBLE);
            }
        } else {
            mobaWatchFightLayout.setVisibility(GONE);
        }

        if (BluetoothDeviceUtils.isDirectionMode() || ("com.tencent.tmgp.sgame".equals(AppState.selectedTag) && AppState.cacheMode == 2)) {
            advancedGesturesLayout.setVisibility(GONE);
        }

        fpsAdjustLayout.setVisibility(GONE);

        // Hidden for every device, which overrides the K1 branch above.
        mobaKeyboardLayout.setVisibility(GONE);
        // The group is shown only if at least one child row is still visible. For example, an ex
        // key that is the left mouse button keeps the group visible through its mouse-relation
        // row, even though the earlier check hid it.
        if (mobaKeyboardCancelLayout.getVisibility() == VISIBLE ||
                mobaCharacterMoveLayout.getVisibility() == VISIBLE ||
                mobaRelationMouseLayout.getVisibility() == VISIBLE ||
                mobaSlideDiscLayout.getVisibility() == VISIBLE ||
                mobaWatchFightLayout.getVisibility() == VISIBLE) {
            mobaAllLayout.setVisibility(VISIBLE);
        } else {
            mobaAllLayout.setVisibility(GONE);
        }

        // fpsAllLayout stays hidden where it was hidden above (ex keys, the sgame tag).
        fpsFpsLayout.setVisibility(VISIBLE);
        // Since fpsFpsLayout is visible at this point, the result equals fpsAllLayout's own
        // current visibility.
        if (fpsAllLayout.getVisibility() == VISIBLE && (fpsFpsLayout.getVisibility() == VISIBLE || fpsIntelligenceLayout.getVisibility() == VISIBLE)) {
            fpsAllLayout.setVisibility(VISIBLE);
        } else {
            fpsAllLayout.setVisibility(GONE);
        }
    }

    /**
     * True only for the exact names of the left and right mouse buttons. Null and any other name
     * give false.
     */
    private boolean showToast(String keyName) {
        return "Key_Mouse_Left".equals(keyName)
                || "Key_Mouse_Right".equals(keyName);
    }
}
