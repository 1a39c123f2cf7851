package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.ZFpsTip;
import com.dortabex.center.ui.inject.InjectKeyManager;

/**
 * The gamepad editor's FPS panel: the keyboard editor's panel (intelligent-FPS and region tabs,
 * region labels), whose intelligent-FPS tab hosts the gamepad's IntelligenceFpsSettingView. Saving
 * sends the weapon depot to the mapping service; closing empties the tab and reports onClose.
 */
public class CustomFpsView extends KeyboardCustomFpsView {
    private final CallbackHolder holder;

    public CustomFpsView(Context context, CallbackHolder callbackHolder) {
        super(context, callbackHolder);
        this.holder = callbackHolder;
    }

    /**
     * Opens the intelligent-FPS settings, preselecting the sensitivity groups of the last weapon
     * the service recognised, as the older gamepad editor does.
     */
    public void intelligenceSetting() {
        final ViewGroup container = (ViewGroup) findViewById(R.id.intelligence_fps_container);
        IntelligenceFpsSettingView view = new IntelligenceFpsSettingView(getContext());
        if (AppState.pendingDistinguishChangeEvent != null) {
            ZFpsTip tip = AppState.pendingDistinguishChangeEvent.getzFpsTip();
            if (tip != null && !TextUtils.isEmpty(tip.getSensGroupIds())) {
                view.setSelectData(tip.getSensGroupIds());
            }
        }
        view.setButtonClickListener(new IntelligenceFpsSettingView.ButtonClickListener() {
            @Override
            public void onConfirm() {
                InjectKeyManager.getInstance().sendZfpsDepot();
            }

            @Override
            public void onClose() {
                container.removeAllViews();
                if (holder.getCallback() != null) {
                    holder.getCallback().onClose();
                }
            }

            @Override
            public void onBack() {
            }
        });
        container.removeAllViews();
        container.addView(view);
    }
}
