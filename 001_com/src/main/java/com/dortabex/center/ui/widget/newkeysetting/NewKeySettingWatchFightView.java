/*
 * Sets the watch-fight behaviour of a key in mode 15 through two choices, once and twice, stored
 * as separate values 0 and 1. The chosen value lives in watchState, which defaults to 1 (twice).
 * setData and setDataByCopy load it from a stored key, the click handlers change it, and getData
 * and getDataByCopy copy it into new key objects.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.InterceptLinearLayout;
import com.dortabex.center.ui.widget.KeyMappingView;

public class NewKeySettingWatchFightView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    private InterceptLinearLayout rootLayout;
    private ImageView watchFightImage;

    private ImageView onceImage;
    private ImageView twiceImage;
    /**
     * Raw separate value; 0 means once, and any other value shows as twice.
     */
    private int watchState = 1;

    /**
     * initViews must come first, because loadImageAndRefresh draws into the views it looks up.
     */
    public NewKeySettingWatchFightView(Context context) {
        super(context);
        initViews();
        loadImageAndRefresh();
    }

    private void initViews() {
        inflate(getContext(), R.layout.new_key_setting_watch_fight, this);
        rootLayout = ViewFinder.find(this, R.id.root_layout);
        watchFightImage = ViewFinder.find(this, R.id.watch_fight_image);
        ViewFinder.bindClick(this, R.id.watch_fight_once, this);
        ViewFinder.bindClick(this, R.id.watch_fight_twice, this);
        onceImage = ViewFinder.find(this, R.id.watch_fight_once_img);
        twiceImage = ViewFinder.find(this,R.id.watch_fight_twice_img);
    }

    /**
     * Glide loads the illustration from the app context, not the view's context, with the SOURCE
     * disk cache strategy.
     */
    private void loadImageAndRefresh() {
        Glide.with(ZApplication.getAppContext()).load(R.mipmap.watch_fight_setting).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(watchFightImage);
        refresh();
    }

    public void refresh() {
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey multiFunctionKey) {
        // Both loaders pass the stored separate value through setWatchState unchanged.
        setWatchState(multiFunctionKey.getSeparate());
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey copyNormalKey) {
        setWatchState(copyNormalKey.getSeparate());
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
        multiFunctionKey.setKeyMode(15);
        multiFunctionKey.setSeparate(watchState);
        return multiFunctionKey;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        KeyMappingData.CopyNormalKey copyNormalKey = new KeyMappingData.CopyNormalKey();
        copyNormalKey.setKeyMode(15);
        copyNormalKey.setSeparate(watchState);

        return copyNormalKey;
    }

    /**
     * Only toggles visibility; this panel has no video to start or pause.
     */
    @Override
    public void setViewVisible(boolean isVisible) {
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clear() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.watch_fight_once:
                setWatchState(0);
                break;
            case R.id.watch_fight_twice:
                setWatchState(1);
        }
    }

    /**
     * The stored value is kept as given, but the images treat anything other than 0 as twice. For
     * example, separate 2 shows twice selected, and getData later returns 2.
     */
    private void setWatchState(int separate) {
        watchState = separate;
        if (watchState == 0) {
            onceImage.setImageResource(R.mipmap.chosen);
            twiceImage.setImageResource(R.mipmap.choose);
        } else {
            onceImage.setImageResource(R.mipmap.choose);
            twiceImage.setImageResource(R.mipmap.chosen);
        }
    }
}
