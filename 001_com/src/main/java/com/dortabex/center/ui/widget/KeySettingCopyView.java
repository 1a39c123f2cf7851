/*
 * Configures the shared key-setting screen for copy keys. It passes false for the base
 * KeySettingView's boolean flag, and onKeyNameChanged trims which option rows appear for the
 * current key name.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.KeyNameUtils;

public class KeySettingCopyView extends KeySettingView {
    public KeySettingCopyView(Context context, String keyName, Bitmap bitmap, KeyMappingData.CopyNormalKey data, int verticalOffset, int horizontalOffset, boolean isAwaysShowHot) {
        super(context, keyName, bitmap, data, verticalOffset, horizontalOffset, false, isAwaysShowHot);
    }

    @Override
    void onKeyNameChanged(String mKeyName) {
        movesLayout.setVisibility(GONE);//虚拟位置非虚拟都隐藏位移模式
        rockersLayout.setVisibility(GONE);//虚拟位置非虚拟都隐藏摇杆模式
        huapingLayout.setVisibility(GONE);//虚拟位置非虚拟都隐藏画屏模式
        fpsLayout.setVisibility(GONE);//虚拟位置非虚拟都隐藏枪线模式
        if(KeyNameUtils.isVirtualKey(mKeyName)){
            rangesLayout.setVisibility(GONE);
            longClickLayout.setVisibility(GONE);
            separateLayout.setVisibility(GONE);
            directionLayout.setVisibility(GONE);
        }else{
            touchMoveLayout.setVisibility(GONE);

        }
        // Gestures are hidden on large screens, and under the same tag and gameType 2 condition
        // that hides multi-click in KeySettingClickView.
        if(DeviceUtils.isLargeScreen()||
                ("com.tencent.tmgp.sgame".equals(AppConfig.selectedTag)&&AppConfig.gameType== 2)
           ){
            gesturesLayout.setVisibility(GONE);
        }
    }
}
