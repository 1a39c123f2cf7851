/*
 * Builds the panel for a separated on-screen key, where the user picks one of two options, 0 for
 * the down button and 1 for the up button, while a demo video plays. The choice lives in separate,
 * is set by taps, setData or setDataByCopy through setSeparate, and is written back with key mode
 * 9 by both getData and getDataByCopy, each building a new object. The keyboard flag given at
 * construction selects the video and the description colour.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.InterceptLinearLayout;
import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.utils.VideoPlayerHelper;

/**
 * 新版键位设置分离键位（屏幕按键）控件
 */
public class NewKeySettingSeparateView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    /**
     * Fixed at construction and read by initDefaults, so it must be assigned before initDefaults
     * runs.
     */
    private boolean isKeyboard;
    /**
     * Starts at 0, the down option, so setSeparate(0) on a fresh view leaves the icons as
     * inflated.
     */
    private int separate;

    private InterceptLinearLayout rootLayout;

    private TextureVideoView videoView;
    private ImageView downImg;
    private ImageView upImg;

    private TextView descText;

    private ItemStateView callback;


    public NewKeySettingSeparateView(Context context, ItemStateView callback, boolean isKeyboard, boolean isJoystick) {
        super(context);
        this.callback = callback;
        this.isKeyboard = isKeyboard;
        initViews();
        initDefaults();
        if (isJoystick) {
            rootLayout.setIntercept(true);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_separate, this);
        rootLayout = (InterceptLinearLayout) ViewFinder.findView(this, R.id.root_layout);
        videoView = ViewFinder.findView(this, R.id.separate_video);

        descText = ViewFinder.findView(this, R.id.tv_video_des);

        ViewFinder.setOnClickListener(this, R.id.separate_down, this);
        ViewFinder.setOnClickListener(this, R.id.separate_up, this);

        downImg = ViewFinder.findView(this, R.id.separate_down_img);
        upImg = ViewFinder.findView(this, R.id.separate_up_img);

    }

    private void initDefaults() {
        VideoPlayerHelper videoPlayerHelper = new VideoPlayerHelper();
        // Keyboard mode and gamepad mode play different demo clips.
        String videoName = isKeyboard ? "Separate_Keyboard.mp4" : "SeparatedButton_GamePad.mp4";
        videoPlayerHelper.playVideo(videoView, videoName);

        if (isKeyboard) {
            descText.setTextColor(getResources().getColor(R.color.cl_decs));
        }
        notifyCallback();
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey data) {
        // Both the full and the copy data paths feed the same setter, so either can restore the
        // choice.
        setSeparate(data.getSeparate());
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey data){
        setSeparate(data.getSeparate());
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        // A new object is built on each call, unlike the rocker and slide-disc panels, which reuse
        // one field.
        KeyMappingData.MultiFunctionKey keyData = new KeyMappingData.MultiFunctionKey();
        keyData.setKeyMode(9);
        keyData.setSeparate(separate);
        return keyData;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        KeyMappingData.CopyNormalKey keyData = new KeyMappingData.CopyNormalKey();
        keyData.setKeyMode(9);
        keyData.setSeparate(separate);
        return keyData;
    }

    @Override
    public void setViewVisible(boolean visible) {
        // Showing restarts the clip from the start and re-notifies the host; hiding only pauses
        // it.
        setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            notifyCallback();
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public void notifyCallback() {
        // This panel reports false and a size of 0 because it has no size setting.
        callback.updateState(false, 0);
    }

    @Override
    public void clear() {
        videoView.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.separate_down:
                setSeparate(0);
                break;
            case R.id.separate_up:
                setSeparate(1);
                break;
            default:
                break;
        }
    }

    /**
     * 设置分离键位样式
     */
    private void setSeparate(int separate) {
        // Only a change redraws the icons; any value other than 0 selects the up option.
        if (this.separate != separate) {
            this.separate = separate;
            if (this.separate == 0) {//按下
                downImg.setImageResource(R.mipmap.chosen);
                upImg.setImageResource(R.mipmap.choose);
            } else {//松开
                downImg.setImageResource(R.mipmap.choose);
                upImg.setImageResource(R.mipmap.chosen);
            }
        }
    }

}
