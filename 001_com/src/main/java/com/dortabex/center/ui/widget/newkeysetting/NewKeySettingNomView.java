/*
 * A variant of the key settings panel that decides, in showTip, which option layouts of the base
 * panel are shown for a given key name. It applies its rules in order: key name type first, then
 * device family, then the selected app, the whitelist and fixed overrides, so later steps
 * overwrite earlier ones. The last two blocks derive each group container's visibility from its
 * children. controlVisible lets a posted event show or hide the whole panel.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.AppWhitelist;
import com.dortabex.center.business.otto.KeySettingVisibleEvent;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ExKeyUtils;
import com.dortabex.center.utils.LogUtils2;

public class NewKeySettingNomView extends NewKeySettingView {
    public NewKeySettingNomView(Context context, String keyName, Bitmap bitmap, KeyMappingData.MultiFunctionKey mfKey, int left, int top,  boolean isIntercept) {
        // Everything is forwarded to the base constructor, with false fixed for its extra flag.
        super(context, keyName, bitmap, mfKey, left, top, false, isIntercept);
    }
    @Override
    void showTip(String keyName) {
        // Only the two mouse button keys show the mouse relation option.
        if (isMouseKey(keyName)) {
            mobaRelationMouseLayout.setVisibility(View.VISIBLE);
        } else {
            mobaRelationMouseLayout.setVisibility(View.GONE);
        }
        // Names marking a group or a '+' combination lose the separate, touch move, fps and long
        // click options; names marked MULTI_ lose the same options except long click.
        if (showToast(keyName)) {
            advancedSeparateLayout.setVisibility(View.GONE);
            advancedTouchMoveLayout.setVisibility(View.GONE);
            fpsAllLayout.setVisibility(View.GONE);
            longClickLayout.setVisibility(View.GONE);
        } else if (showWebPage(keyName)) {
            advancedSeparateLayout.setVisibility(View.GONE);
            advancedTouchMoveLayout.setVisibility(View.GONE);
            fpsAllLayout.setVisibility(View.GONE);
        }else{
            // For keys ExKeyUtils recognises, most advanced options are hidden; for other single
            // keys only touch move is hidden, and the slide disc option may be shown.
            if(ExKeyUtils.containsExKey(keyName)){
                advancedSeparateLayout.setVisibility(View.GONE);
                advancedRangesLayout.setVisibility(View.GONE);
                relationRockerLayout.setVisibility(View.GONE);
                advancedHuapingLayout.setVisibility(View.GONE);
                longClickLayout.setVisibility(View.GONE);
                advancedSeparateLayout.setVisibility(View.GONE);
                advancedDirectionLayout.setVisibility(View.GONE);
                fpsAllLayout.setVisibility(View.GONE);
            }else {
                advancedTouchMoveLayout.setVisibility(View.GONE);
                if (shouldShowRelation(keyName)) {
                    mobaSlideDiscLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // The device family chooses between the keyboard and handle option sets; the mobaAllLayout
        // value set here is replaced by the child check further down.
        if(BluetoothDeviceUtils.isK1Family()){
            mobaAllLayout.setVisibility(View.GONE);
            mobaHandleLayout.setVisibility(View.GONE);
            mobaKeyboardLayout.setVisibility(View.VISIBLE);
            mobaKeyboardCancelLayout.setVisibility(VISIBLE);
        }else{
            if(ExKeyUtils.containsExKey(keyName) || showWebPage(keyName) || showToast(keyName)){
                mobaAllLayout.setVisibility(View.GONE);
            }else {
                mobaAllLayout.setVisibility(View.VISIBLE);
            }
            mobaHandleLayout.setVisibility(View.VISIBLE);
            mobaKeyboardLayout.setVisibility(View.GONE);
            mobaKeyboardCancelLayout.setVisibility(GONE);
        }

        // This runs after the relation check, so the slide disc option survives only on that
        // device type.
        if (!BluetoothDeviceUtils.isBtpG3()) {
            mobaSlideDiscLayout.setVisibility(View.GONE);
        }

        // For this one selected app tag, the fps group is hidden, cache mode 2 also hides
        // gestures, and watch fight shows unless ExKeyUtils recognises the key or the device is in
        // the E1 family; for any other app, watch fight is hidden.
        if ("com.tencent.tmgp.sgame".equals(AppState.selectedTag)) {
            fpsAllLayout.setVisibility(View.GONE);
            if (AppState.cacheMode == 2) {
                advancedGesturesLayout.setVisibility(View.GONE);
            }
            if(ExKeyUtils.containsExKey(keyName) || BluetoothDeviceUtils.isE1Family()){
                mobaWatchFightLayout.setVisibility(GONE);
            }else{
                mobaWatchFightLayout.setVisibility(VISIBLE);
            }
        } else {
            mobaWatchFightLayout.setVisibility(GONE);
        }
        if (!AppWhitelist.getInstance().shouldFilter()) {
            fpsIntelligenceLayout.setVisibility(View.GONE);
        }

        // These two are hidden unconditionally after all earlier rules, so the keyboard option set
        // shown above never stays visible.
        fpsAdjustLayout.setVisibility(View.GONE);

        mobaKeyboardLayout.setVisibility(View.GONE);

        LogUtils2.logDebug("XXX-log-111", "mobaSecondTabKeyboardRelevantCacleLayout : " + (mobaKeyboardCancelLayout.getVisibility() == VISIBLE));
        LogUtils2.logDebug("XXX-log-111", "mobaSecondTabKeyboardRelevantCharacterMoveLayout : " + (mobaCharacterMoveLayout.getVisibility() == VISIBLE));
        LogUtils2.logDebug("XXX-log-111", "mobaSecondTabKeyboardRelevantRelationMouseLayout : " + (mobaRelationMouseLayout.getVisibility() == VISIBLE));
        LogUtils2.logDebug("XXX-log-111", "mobaSecondTabSlideDiscRelativeLayout : " + (mobaSlideDiscLayout.getVisibility() == VISIBLE));
        LogUtils2.logDebug("XXX-log-111", "mobaSecondTabWatchFightLayout : " + (mobaWatchFightLayout.getVisibility() == VISIBLE));
        // The moba group is shown only if at least one of its five child options is visible, which
        // replaces any earlier setting of mobaAllLayout.
        if(mobaKeyboardCancelLayout.getVisibility() == VISIBLE || mobaCharacterMoveLayout.getVisibility() == VISIBLE || mobaRelationMouseLayout.getVisibility() == VISIBLE
                || mobaSlideDiscLayout.getVisibility() == VISIBLE || mobaWatchFightLayout.getVisibility() == VISIBLE){
            mobaAllLayout.setVisibility(VISIBLE);
        }else{
            mobaAllLayout.setVisibility(GONE);
        }
        fpsFpsLayout.setVisibility(View.VISIBLE);
        // Because fpsFpsLayout is made visible just above, this condition reduces to
        // fpsAllLayout's own state: a group hidden by an earlier rule stays hidden, and otherwise
        // it stays visible.
        if(fpsAllLayout.getVisibility() == VISIBLE && (fpsFpsLayout.getVisibility() == VISIBLE || fpsIntelligenceLayout.getVisibility() == VISIBLE)){
            fpsAllLayout.setVisibility(VISIBLE);
        }else{
            fpsAllLayout.setVisibility(GONE);
        }
    }

    private boolean showToast(String keyName) {
        // True for names containing GROUP_ or a plus sign; a null name would throw a
        // NullPointerException here.
        return keyName.contains("GROUP_") || keyName.contains("+");
    }

    private boolean showWebPage(String keyName) {
        return keyName.contains("MULTI_");
    }

    @Subscribe
    public void controlVisible(KeySettingVisibleEvent event) {
        setVisibility(event.getVisibility());
    }

    private boolean shouldShowRelation(String keyName) {
        // Relation options need either the G3 sub device check or readOnly from the base panel,
        // and never apply to group or combination keys.
        return (BluetoothDeviceUtils.isBtpG3Sub12() || readOnly) && !showToast(keyName);
    }

    private boolean isMouseKey(String keyName) {
        // This is an exact, case sensitive match on the two mouse button names.
        return "Key_Mouse_Left".equals(keyName) || "Key_Mouse_Right".equals(keyName);
    }
}
