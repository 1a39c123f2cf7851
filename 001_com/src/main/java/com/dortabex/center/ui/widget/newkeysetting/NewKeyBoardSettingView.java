/*
 * Adapts the key settings view for keyboard keys by choosing which option layouts showTip leaves
 * visible. The choice depends on the socket connection, the selected app tag, firmware and device
 * checks, and the key name. An Otto event can also toggle the visibility of the whole view.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.otto.KeySettingVisibleEvent;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ExKeyUtils;

public class NewKeyBoardSettingView extends NewKeySettingView{



    public NewKeyBoardSettingView(Context context, String keyName, Bitmap bitmap, KeyMappingData.MultiFunctionKey multiFunctionKey, int normalAlpha, int finalAlpha, boolean isNormal) {
        // Always passes true for the parent's seventh argument, whatever the caller supplies.
        super(context, keyName, bitmap, multiFunctionKey, normalAlpha, finalAlpha, true, isNormal);
    }

    @Override
    void showTip(String keyName) {
        advancedMovesLayout.setVisibility(View.VISIBLE);
        relationRockerLayout.setVisibility(View.GONE);
        advancedHuapingLayout.setVisibility(View.GONE);
        // The all-options moba layout shows only while the socket client is not connected.
        if (!SocketClient.getInstance().isConnect()) {
            mobaAllLayout.setVisibility(View.VISIBLE);
        } else {
            mobaAllLayout.setVisibility(View.GONE);
        }
        mobaSlideDiscLayout.setVisibility(View.GONE);

        mobaWatchFightLayout.setVisibility(View.GONE);


        if ("com.tencent.tmgp.sgame".equals(AppState.selectedTag)) {
            fpsFpsLayout.setVisibility(View.GONE);
        }

        if (!ExKeyUtils.containsExKey(keyName)) {
            advancedTouchMoveLayout.setVisibility(View.GONE);
        }

        // The intelligence and adjust layouts stay only when the selected tag equals that one
        // package and the firmware is high. Adjust also needs an E2 device, so either check can
        // hide it.
        if (!"com.tencent.tmgp.pubgmhd".equals(AppState.selectedTag) || !BluetoothDeviceUtils.isHighFirmwareVersion()) {
            fpsIntelligenceLayout.setVisibility(View.GONE);
            fpsAdjustLayout.setVisibility(View.GONE);
        }

        if (!BluetoothDeviceUtils.isE2()) {
            fpsAdjustLayout.setVisibility(View.GONE);
        }

        // Character movement is offered only for the left and right mouse keys, matched by exact
        // name.
        if (isMouseKey(keyName)) {
            mobaCharacterMoveLayout.setVisibility(View.VISIBLE);
        } else {
            mobaCharacterMoveLayout.setVisibility(View.GONE);
        }

        mobaHandleLayout.setVisibility(View.GONE);
    }


    @Subscribe
    public void controlVisible(KeySettingVisibleEvent event) {

        setVisibility(event.getVisibility());

    }

    private boolean isMouseKey(String keyName) {
        return "Key_Mouse_Left".equals(keyName) || "Key_Mouse_Right".equals(keyName);
    }
}
