/*
 * A key setting panel for copy keys. showTip shows the basic-mode section and hides most fps and
 * moba sections. The moba group appears only while SocketClient reports no connection. Some rows
 * depend on the device checks in BluetoothDeviceUtils, on the selected app tag, on ExKeyUtils, and
 * on whether the key is a mouse button.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.graphics.Bitmap;

import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ExKeyUtils;

public class NewKeyboardSettingCopyView extends NewKeySettingView {

    /**
     * Forwards every argument to the base class and adds a fixed true flag.
     */
    public NewKeyboardSettingCopyView(Context context, String keyName, Bitmap keyIcon, KeyMappingData.CopyNormalKey copyNormalKey, int height, int rawX, boolean changed) {
        super(context, keyName, keyIcon, copyNormalKey, height, rawX, true, changed);
    }

    @Override
    void showTip(final String keyName) {
        basicModeLayout.setVisibility(VISIBLE);
        relationRockerLayout.setVisibility(GONE);
        advancedHuapingLayout.setVisibility(GONE);
        fpsFpsLayout.setVisibility(GONE);
        fpsIntelligenceLayout.setVisibility(GONE);
        fpsAdjustLayout.setVisibility(GONE);

        fpsAllLayout.setVisibility(GONE);
        // The moba group is visible only when there is no socket connection.
        if (!SocketClient.getInstance().isConnect())
            mobaAllLayout.setVisibility(VISIBLE);
        else
            mobaAllLayout.setVisibility(GONE);
        mobaSlideDiscLayout.setVisibility(GONE);
        mobaWatchFightLayout.setVisibility(GONE);


        // Gestures are only ever hidden here, so otherwise the row keeps the visibility the base
        // class gave it.
        if (BluetoothDeviceUtils.isK1Dir() || "com.tencent.tmgp.sgame".equals(AppState.selectedTag))
            advancedGesturesLayout.setVisibility(GONE);

        //配件隐藏
        if (!ExKeyUtils.containsExKey(keyName)) {
            advancedTouchMoveLayout.setVisibility(GONE);
        }
        if (!BluetoothDeviceUtils.isE2())
            fpsAdjustLayout.setVisibility(GONE);
        // Only the left and right mouse keys get the character-move option.
        if (isMouseKey(keyName)) {
            mobaCharacterMoveLayout.setVisibility(VISIBLE);
        } else {
            mobaCharacterMoveLayout.setVisibility(GONE);
        }
        mobaHandleLayout.setVisibility(GONE);
    }

    private boolean isMouseKey(String keyName) {
        return "Key_Mouse_Left".equals(keyName) || "Key_Mouse_Right".equals(keyName);
    }
}
