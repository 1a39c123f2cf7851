/*
 * Shows a fixed cancel layout and reports a key with key mode 18 as its data. It takes no input
 * and ignores any loaded data.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.widget.KeyMappingView;

public class NewKeySettingCancelView extends FrameLayout implements KeyMappingView {
    public NewKeySettingCancelView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_cancel, this);
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        // Each call builds a new key with only the key mode set, so nothing loaded earlier carries
        // over.
        KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
        multiFunctionKey.setKeyMode(18);
        return multiFunctionKey;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        // Returns null rather than a copy key, so callers must handle a null result.
        return null;
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey multiFunctionKey) {

    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey copyNormalKey) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void setViewVisible(boolean b) {

    }


}
