/*
 * Lets the user pick one of two choices, held in adjustMode as 0 for up or 1 for down, and shows
 * the pick by giving one of two images the chosen icon. setData and setDataByCopy load the value
 * from either key type, onClick changes it, and getData or getDataByCopy write it into a new key
 * with key mode 20.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;

public class KeySettingMobaFpsValueAdjustView extends FrameLayout implements View.OnClickListener, KeyMappingView{

    private ImageView upImage;
    private ImageView downImage;

    private int adjustMode;
    private MultiFunctionKey multiFunctionKey;
    private CopyNormalKey copyNormalKey;

    @Override
    public void setData(MultiFunctionKey data) {
        this.multiFunctionKey = data;
        // data must be non-null. The value is taken as is, so e.g. 3 is shown as down, like any
        // non-zero value, yet getData returns it unchanged as 3.
        adjustMode = data.getFpsValueAdjust();
        updateImages();
    }

    @Override
    public void setDataByCopy(CopyNormalKey data) {
        this.copyNormalKey = data;
        adjustMode = data.getFpsValueAdjust();
        updateImages();
    }

    @Override
    public MultiFunctionKey getData() {
        MultiFunctionKey result = new MultiFunctionKey();
        result.setKeyMode(20);
        // Only the key mode and this choice are written; other fields of the key given to setData
        // are not carried over.
        result.setFpsValueAdjust(adjustMode);
        return result;
    }

    @Override
    public CopyNormalKey getDataByCopy() {
        CopyNormalKey result = new CopyNormalKey();
        result.setKeyMode(20);
        result.setFpsValueAdjust(adjustMode);
        return result;
    }

    @Override
    public void setViewVisible(boolean isVisible) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fps_value_down:
                adjustMode = 1;
                updateImages();
                break;
            case R.id.fps_value_up:
                adjustMode = 0;
                updateImages();
                break;
        }
    }

    private void updateImages() {
        // Only 0 marks up as chosen; every other value marks down.
        if (adjustMode == 0) {
            upImage.setImageResource(R.mipmap.chosen);
            downImage.setImageResource(R.mipmap.choose);
        } else {
            downImage.setImageResource(R.mipmap.chosen);
            upImage.setImageResource(R.mipmap.choose);
        }
    }

    protected KeySettingMobaFpsValueAdjustView(Context context) {
        super(context);
    }
}
