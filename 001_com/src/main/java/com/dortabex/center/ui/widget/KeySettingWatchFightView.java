/*
 * Shows the settings panel for a watch-fight key, with two choices, once or twice, kept in
 * watchState. Tapping a choice, or loading data through setData or setDataByCopy, stores the value
 * and swaps the chosen and choose images on the two rows. getData and getDataByCopy each return a
 * new object with key mode 15 and separate set to watchState. The constructor inflates the layout
 * and then loads the illustration with Glide.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;

public class KeySettingWatchFightView  extends FrameLayout implements View.OnClickListener, KeyMappingView {


    private InterceptLinearLayout rootLayout;
    private ImageView fightImage;
    /**
     * Defaults to 1, so twice is selected in state until data is loaded or a choice is tapped; the
     * images are only set once setWatchState runs.
     */
    private int watchState = 1;//0 一次 1 两次
    private ImageView onceImage, twiceImage;

    public KeySettingWatchFightView(Context context) {
        super(context);
        initViews();
        loadImage();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.key_setting_watch_fight, this);
        rootLayout = ViewFinder.findView(this, R.id.root_layout);
        fightImage = ViewFinder.findView(this, R.id.watch_fight_image);
        ViewFinder.setOnClick(this, R.id.watch_fight_once, this);
        ViewFinder.setOnClick(this, R.id.watch_fight_twice, this);
        onceImage = ViewFinder.findView(this, R.id.watch_fight_once_img);
        twiceImage = ViewFinder.findView(this, R.id.watch_fight_twice_img);
    }

    private void loadImage() {
        // Loads the mipmap resource with the application context instead of this view's context,
        // caching the source data on disk.
        Glide.with(ZApplication.getAppContext()).load(Integer.valueOf(R.mipmap.watch_fight_setting)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(fightImage);
        refreshState();
    }

    public void refreshState() {

    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey multiFunctionKey) {
        watchState = multiFunctionKey.getSeparate();
        setWatchState(watchState);
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey dataByCopy) {
        // Copy data uses the same separate field, so both data kinds share one watchState.
        watchState = dataByCopy.getSeparate();
        setWatchState(watchState);
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        KeyMappingData.MultiFunctionKey data = new KeyMappingData.MultiFunctionKey();
        // Key mode 15 marks this mapping type, and separate carries the once or twice choice
        // unchanged.
        data.setKeyMode(15);
        data.setSeparate(watchState);
        return data;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        KeyMappingData.CopyNormalKey data = new KeyMappingData.CopyNormalKey();
        data.setKeyMode(15);
        data.setSeparate(watchState);
        return data;
    }

    @Override
    public void setViewVisible(boolean visible) {
        // Unlike the touch panel, this one has no video, so only visibility changes.
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void clear() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch_fight_once:
                setWatchState(0);
                break;
            case R.id.watch_fight_twice:
                setWatchState(1);
                break;
        }
    }

    /**
     * Any value other than 0 shows twice as chosen, and the value itself is kept unchanged for
     * getData.
     */
    private void setWatchState(int state) {
        watchState = state;
        if (watchState == 0) {
            onceImage.setImageResource(R.mipmap.chosen);
            twiceImage.setImageResource(R.mipmap.choose);
        } else {
            onceImage.setImageResource(R.mipmap.choose);
            twiceImage.setImageResource(R.mipmap.chosen);
        }
    }
}
