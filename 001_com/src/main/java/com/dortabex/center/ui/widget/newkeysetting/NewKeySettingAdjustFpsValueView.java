/*
 * Presents an increase-or-decrease choice for a key alongside a demo video. mode holds the choice,
 * 1 for increase and 2 for decrease. setData or setDataByCopy load it from a key and mark the
 * matching image, and taps on the two options switch it. getData or getDataByCopy build a fresh
 * key with key mode 19 and that choice. setViewVisible restarts the video on show and pauses it on
 * hide, and clear releases the player.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.utils.VideoPlayerHelper;

/**
   @desc : 调整灵敏度值
 */

public class NewKeySettingAdjustFpsValueView extends FrameLayout implements View.OnClickListener,KeyMappingView{

    private ImageView increaseImage;
    private ImageView decreaseImage;
    private KeyMappingData.MultiFunctionKey multiFunctionKey;
    KeyMappingData.CopyNormalKey copyKey;
    /**
     * Defaults to 1, so a view never given data reports increase.
     */
    private int mode = 1;
    private String valueName;
    private TextureVideoView videoView;

    public NewKeySettingAdjustFpsValueView(Context context, String valueName) {
        super(context);
        this.valueName = valueName;
        initViews();
        playVideo();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_adjust_fps_value, this);
        videoView = ViewFinder.findView(this, R.id.click_video);
        findViewById(R.id.increase).setOnClickListener(this);
        increaseImage = (ImageView) findViewById(R.id.increase_image);
        findViewById(R.id.decrease).setOnClickListener(this);
        decreaseImage = (ImageView) findViewById(R.id.decrease_iamge);
        // A listener on the root makes it clickable, so taps on empty space are consumed here;
        // onClick takes no action for them.
        findViewById(R.id.root_layout).setOnClickListener(this);
    }


    /**
     * Resets both option images to the unselected icon before marking one, so exactly one shows as
     * chosen.
     */
    private void selectImage(ImageView selectImage) {
        increaseImage.setImageResource(R.mipmap.choose);
        decreaseImage.setImageResource(R.mipmap.choose);
        selectImage.setImageResource(R.mipmap.chosen);
    }

    private void playVideo() {
        String videoName = "adjust_fps_value_keyboard.mp4";
        VideoPlayerHelper videoPlayerHelper = new VideoPlayerHelper();
        videoPlayerHelper.playVideo(videoView, videoName);
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey multiFunctionKey) {
        this.multiFunctionKey = multiFunctionKey;
        // A loaded mode other than 1 or 2 leaves both images unchanged, and mode keeps that value
        // until a tap sets 1 or 2.
        mode = multiFunctionKey.getIncreaseOrDecrease();
        if (mode == 1) {
            selectImage(increaseImage);
        } else if (mode == 2) {
            selectImage(decreaseImage);
        }
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey copyNormalKey) {

        copyKey = copyNormalKey;
        mode = copyNormalKey.getIncreaseOrDecrease();
        if (mode == 1) {
            selectImage(increaseImage);
        } else if (mode == 2) {
            selectImage(decreaseImage);
        }
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        // Only the key mode and the direction are set, so nothing else from the loaded key is
        // carried over.
        KeyMappingData.MultiFunctionKey resultMultiFunctionKey = new KeyMappingData.MultiFunctionKey();
        resultMultiFunctionKey.setKeyMode(19);
        resultMultiFunctionKey.setIncreaseOrDecrease(mode);
        return resultMultiFunctionKey;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        KeyMappingData.CopyNormalKey resultKey = new KeyMappingData.CopyNormalKey();
        resultKey.setKeyMode(19);
        resultKey.setIncreaseOrDecrease(mode);
        return resultKey;
    }

    @Override
    public void setViewVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            // Seeks to 0 so that each reveal plays the demo from the start.
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    @Override
    public void clear() {
        videoView.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.increase:
                // Tapping the option already selected changes nothing. From 0 or from the other
                // option it switches, e.g. mode 2 followed by a tap on increase gives 1.
                if (mode == 2 || mode == 0) {
                    mode = 1;
                    selectImage(increaseImage);
                }
                break;
            case R.id.decrease:
                if (mode == 1 || mode == 0) {
                    mode = 2;
                    selectImage(decreaseImage);
                }
                break;
        }
    }
}
