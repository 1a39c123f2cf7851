package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.widget.newkeysetting.NewEditPositionSettingView;

/**
 * The position editor of the older key setting panel: the newer panel's editor, whose Save writes
 * the dragged point back to the older click or touch-move tab that opened it.
 */
public class EditPositionSettingView extends NewEditPositionSettingView {
    private final View settingView;

    public EditPositionSettingView(Context context, KeyMappingData.Position position, View view, int posX, int posY) {
        super(context, position, view, posX, posY);
        this.settingView = view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveRadioButton) {
            KeyMappingData.Position point = ((DragImageView) findViewById(R.id.dragImageView)).getPoint();
            if (settingView instanceof KeySettingClickView) {
                ((KeySettingClickView) settingView).setmPosition(point);
            } else if (settingView instanceof KeySettingTouchMoveView) {
                ((KeySettingTouchMoveView) settingView).setmPosition(point);
            }
        }
        super.onClick(v);
    }
}
