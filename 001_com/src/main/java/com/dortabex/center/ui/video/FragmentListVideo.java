package com.dortabex.center.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.utils.GlideUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * The video player of the app's lists and pages: the GSY player with a cover picture loaded from
 * its address, and a voice button that mutes or unmutes every player (GSYVideoManager's mute
 * flag). The other players of this package build on it.
 */
public class FragmentListVideo extends GSYBaseVideoPlayer {

    protected final ImageView voiceButton;
    private int voiceOpenRes = R.mipmap.voice_open2;
    private int voiceCloseRes = R.mipmap.voice_close2;

    public FragmentListVideo(Context context) {
        this(context, null);
    }

    public FragmentListVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = CommonUtil.dip2px(context, 40);
        voiceButton = new ImageView(context);
        voiceButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(voiceButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.START));
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GSYVideoManager.instance().setNeedMute(!GSYVideoManager.instance().isNeedMute());
                applyMute();
                updateVoiceIcon();
            }
        });
        updateVoiceIcon();
    }

    /**
     * Shows the voice button as the shared mute flag stands.
     */
    public void updateVoiceIcon() {
        voiceButton.setImageResource(GSYVideoManager.instance().isNeedMute() ? voiceCloseRes : voiceOpenRes);
    }

    public void setVoiceOpenImageResource(int res) {
        voiceOpenRes = res;
        updateVoiceIcon();
    }

    public void setVoiceCloseImageResource(int res) {
        voiceCloseRes = res;
        updateVoiceIcon();
    }

    /**
     * A click on the start button acts as a tap on it: play, pause or resume.
     */
    public void onClick(View v) {
        if (v == getStartButton()) {
            getStartButton().performClick();
        }
    }

    public void loadCover(String url, int placeholderRes) {
        setThumbImageView(coverView(url, placeholderRes, ImageView.ScaleType.CENTER_CROP, 0));
    }

    public void loadCoverFullWidth(String url, int placeholderRes) {
        setThumbImageView(coverView(url, placeholderRes, ImageView.ScaleType.FIT_CENTER, 0));
    }

    public void setThumbUrl(String url) {
        loadCover(url, R.mipmap.category_default);
    }

    public void setThumbUrlAtPosition(String url, int placeholderRes) {
        loadCover(url, placeholderRes);
    }

    public void setThumbUrlWithRadius(String url, int placeholderRes) {
        setThumbImageView(coverView(url, placeholderRes, ImageView.ScaleType.CENTER_CROP,
                getResources().getDimensionPixelSize(R.dimen.zy_dimen_8)));
    }

    private ImageView coverView(String url, int placeholderRes, ImageView.ScaleType scaleType, int radius) {
        ImageView cover = new ImageView(getContext());
        cover.setScaleType(scaleType);
        if (radius > 0) {
            GlideUtils.loadRoundedImage(cover, url, radius, placeholderRes);
        } else {
            GlideUtils.loadImageWithResId(cover, url, placeholderRes);
        }
        return cover;
    }
}
