/*
 * Customises the shared key-setting panel for a normal key by hiding or showing option layouts
 * according to the key's name. onKeyNameChanged sorts the name into one of four groups: combined
 * keys, names containing MULTI_, touch keys, or any other key. It then applies an override for one
 * selected app tag and hides the intelligent FPS option outside FPS mode. The panel's visibility
 * can also be set from outside through an Otto event.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.otto.Subscribe;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.business.manager.FpsModeManager;
import com.dortabex.center.business.otto.KeySettingVisibleEvent;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.KeyNameUtils;

public class KeySettingNomView extends KeySettingView {

    public KeySettingNomView(Context context, String keyCode, Bitmap bitMap, MultiFunctionKey multiFunctionKey,
                             int categoryType, int deviceMode, boolean isTouchKey) {
        super(context, keyCode, bitMap, multiFunctionKey, categoryType, deviceMode, false, isTouchKey);
    }

    @Override
    void onKeyNameChanged(String keyName) {
        // The checks run in order, so a name containing GROUP_ or + is handled as a combined key
        // even if it also contains MULTI_ or is a touch key.
        if(showToast(keyName)) {// 组合按键
            longClickLayout.setVisibility(GONE);
            mobaLayout.setVisibility(GONE);
            fpsLayout.setVisibility(GONE);
            touchMoveLayout.setVisibility(GONE);
        } else  if(openWebUrl(keyName)) {
            mobaLayout.setVisibility(GONE);
            fpsLayout.setVisibility(GONE);
            touchMoveLayout.setVisibility(GONE);
        } else if (KeyNameUtils.isTouchKey(keyName)) {
            rangesLayout.setVisibility(GONE);
            movesLayout.setVisibility(GONE);
            rockersLayout.setVisibility(GONE);
            huapingLayout.setVisibility(GONE);
            longClickLayout.setVisibility(GONE);
            mobaLayout.setVisibility(GONE);
            directionLayout.setVisibility(GONE);
            fpsLayout.setVisibility(GONE);
        } else {
            movesLayout.setVisibility(GONE);
            touchMoveLayout.setVisibility(GONE);
            // The slide-disc layout is shown when the device setting allows it or the panel is
            // read-only.
            if(shouldShowOverlay(keyName)){
                slideDiscLayout.setVisibility(VISIBLE);
            }
        }
        // 王者荣耀
        if("com.tencent.tmgp.sgame".equals(AppConfig.selectedTag)){
            fpsLayout.setVisibility(GONE);
            if(AppConfig.selectedLevel == 2){
                gesturesLayout.setVisibility(GONE);
            }
            if (!KeyNameUtils.isTouchKey(keyName) && !DeviceUtils.isWatchFightDisabled()) {
                watchFightLayout.setVisibility(VISIBLE);
            }else {
                watchFightLayout.setVisibility(GONE);
            }
        }
        // 非第一人称模式下，不显示智能FPS
        if(!FpsModeManager.getInstance().isFpsMode()){
            intelligenceFpsLayout.setVisibility(GONE);
        }
    }

    private boolean showToast(String keyName) {
        return keyName.contains("GROUP_") || keyName.contains("+");
    }

    private boolean openWebUrl(String keyName) {
        return keyName.contains("MULTI_");
    }

    /**
     * Otto calls this for each posted KeySettingVisibleEvent while this object is registered with
     * the bus.
     */
    @Subscribe
    public void controlVisible(KeySettingVisibleEvent event){
        setVisibility(event.getVisibility());
    }

    private boolean shouldShowOverlay(String keyName) {
        return (DeviceUtils.isSlideDiscEnabled() || readOnly) && !showToast(keyName);
    }
}
