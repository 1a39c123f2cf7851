/*
 * A key setting panel for multifunction keys. showTip hides the rocker, swipe, gesture,
 * long-click, separate, fps and moba-all sections. The touch-move row stays only for keys that
 * ExKeyUtils.containsExKey accepts, and the character-move row appears only for the left and right
 * mouse keys.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.utils.ExKeyUtils;

public class NewKeyboardSettingWheelView extends NewKeySettingView {


    /**
     * Passes the multifunction key to the base class with a fixed true flag.
     */
    public NewKeyboardSettingWheelView(Context context, String keyName, Bitmap keyIcon, KeyMappingData.MultiFunctionKey func, int height, int rawX, boolean changed) {
        super(context, keyName, keyIcon, func, height, rawX, true, changed);
    }

    /**
     * Unlike the copy panel, this one hides moba-all no matter the socket state and does not touch
     * the basic-mode row.
     */
    @Override
    void showTip(final String keyName) {
        relationRockerLayout.setVisibility(GONE);
        advancedHuapingLayout.setVisibility(GONE);
        advancedGesturesLayout.setVisibility(GONE);
        longClickLayout.setVisibility(GONE);
        advancedSeparateLayout.setVisibility(GONE);
        fpsFpsLayout.setVisibility(GONE);
        if (!ExKeyUtils.containsExKey(keyName)) {
            advancedTouchMoveLayout.setVisibility(GONE);
        }
        fpsIntelligenceLayout.setVisibility(GONE);
        fpsAdjustLayout.setVisibility(GONE);

        fpsAllLayout.setVisibility(GONE);
        mobaAllLayout.setVisibility(GONE);
        if (isMouseKey(keyName)) {
            mobaCharacterMoveLayout.setVisibility(View.VISIBLE);
        } else {
            mobaCharacterMoveLayout.setVisibility(View.GONE);
        }
        mobaHandleLayout.setVisibility(GONE);
    }

    private boolean isMouseKey(String keyName) {
        return "Key_Mouse_Left".equals(keyName) || "Key_Mouse_Right".equals(keyName);
    }
}
