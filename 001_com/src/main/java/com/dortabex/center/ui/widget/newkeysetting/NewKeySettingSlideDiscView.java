/*
 * Builds the panel for a slide-disc key with three settings: a direction flag (0 normal, 1
 * reversed), a size, and an unintended-touch value. The last two each have their own seek bar with
 * minus and plus buttons. Seek bar listeners copy progress into the fields, the step buttons go
 * through clamp and setProgress, and setData restores all three from a RockerRelateProp. getData
 * writes them into one reused MultiFunctionKey with key mode 16. Only the size is sent to the host
 * through notifyCallback; the unintended value stays in this view until getData reads it.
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
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.VideoPlayerHelper;

/**
 * 新版键位设置滑盘控件
 */
public class NewKeySettingSlideDiscView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    /**
     * Starts at 0, so restoring an opposite of 0 leaves the orientation icons as inflated.
     */
    private int opposite;
    private int rockerSize;
    /**
     * Written only in initDefaults and the unintended seek bar's listener; unlike rockerSize it
     * never triggers notifyCallback.
     */
    private int unintendedSize;

    private InterceptLinearLayout rootLayout;

    private TextureVideoView videoView;

    private ImageView positiveImg;
    private ImageView negativeImg;

    private TextView seekBarText;
    private BubbleSeekBar seekBar;
    private TextView unintendedText;
    private BubbleSeekBar unintendedSeekBar;

    private ItemStateView callback;

    /**
     * Shared by every getData call, with its relate prop replaced each time.
     */
    private final KeyMappingData.MultiFunctionKey keyData = new KeyMappingData.MultiFunctionKey();

    public NewKeySettingSlideDiscView(Context context, ItemStateView callback, boolean isJoystick) {
        super(context);
        this.callback = callback;
        initViews();
        initDefaults();
        if (isJoystick) {
            rootLayout.setIntercept(true);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_slide_disc, this);
        rootLayout = (InterceptLinearLayout) ViewFinder.findView(this, R.id.root_layout);
        videoView = ViewFinder.findView(this, R.id.slide_discs_video);

        ViewFinder.setOnClickListener(this, R.id.slide_discs_positive, this);
        ViewFinder.setOnClickListener(this, R.id.slide_discs_negative, this);
        ViewFinder.setOnClickListener(this, R.id.slide_disc_seekbar_min, this);
        ViewFinder.setOnClickListener(this, R.id.slide_disc_seekbar_add, this);

        ViewFinder.setOnClickListener(this, R.id.slide_disc_unintended_touch_min, this);
        ViewFinder.setOnClickListener(this, R.id.slide_disc_unintended_touch_add, this);

        positiveImg = ViewFinder.findView(this, R.id.slide_discs_positive_img);
        negativeImg = ViewFinder.findView(this, R.id.slide_discs_negative_img);

        seekBarText = ViewFinder.findView(this, R.id.slide_disc_seekbar_tv);
        seekBar = ViewFinder.findView(this, R.id.slide_disc_seekbar);

        unintendedText = ViewFinder.findView(this, R.id.slide_disc_unintended_touch_tv);
        unintendedSeekBar = ViewFinder.findView(this, R.id.slide_disc_unintended_touch_seekbar);

    }

    private void initDefaults() {
        VideoPlayerHelper videoPlayerHelper = new VideoPlayerHelper();
        videoPlayerHelper.playVideo(videoView, "SlideDisc_G3.mp4");

        seekBar.setIsShowBubbleView(false);
        // The size starts from the seek bar's progress after inflation, and the host hears it
        // before the listener is attached.
        rockerSize = seekBar.getProgress();
        seekBarText.setText(rockerSize + "");

        notifyCallback();

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                rockerSize = progress;
                seekBarText.setText(rockerSize + "");
                notifyCallback();
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });

        // The unintended value also starts from its seek bar's initial progress.
        unintendedSize = unintendedSeekBar.getProgress();
        unintendedText.setText(unintendedSize + "");

        // This listener updates only the unintended value and its label, without notifying the
        // host.
        unintendedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                unintendedSize = progress;
                unintendedText.setText(unintendedSize + "");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });

    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey data) {
        KeyMappingData.RockerRelateProp rockerRelateProp = data.getRelateProp();
        // Without a relate prop nothing is restored.
        if (rockerRelateProp != null) {
            setRelatedOrientation(rockerRelateProp.getOpposite());
            seekBar.setProgress(rockerRelateProp.getRockerSize());
            // The size fields follow only through the listeners set in initDefaults, since these
            // calls write to the seek bars, not to the fields.
            unintendedSeekBar.setProgress(rockerRelateProp.getUnintendedSize());
        }
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey data) {

    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        KeyMappingData.RockerRelateProp rockerRelateProp = new KeyMappingData.RockerRelateProp();
        rockerRelateProp.setOpposite(opposite);
        rockerRelateProp.setRockerSize(rockerSize);
        rockerRelateProp.setUnintendedSize(unintendedSize);

        keyData.setRelateProp(rockerRelateProp);
        // Key mode 16 is what this slide-disc panel writes; the rocker and separate panels write 2
        // and 9.
        keyData.setKeyMode(16);
        return keyData;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        return null;
    }

    @Override
    public void setViewVisible(boolean visible) {
        // Showing restarts the video and re-sends the size; hiding only pauses playback.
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
        callback.updateState(true, rockerSize);
    }

    @Override
    public void clear() {
        videoView.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slide_discs_positive:
                setRelatedOrientation(0);
                break;
            case R.id.slide_discs_negative:
                setRelatedOrientation(1);
                break;
            case R.id.slide_disc_seekbar_min:
                setSlideDiscSizeOffset(-1);
                break;
            case R.id.slide_disc_seekbar_add:
                setSlideDiscSizeOffset(1);
                break;
            case R.id.slide_disc_unintended_touch_min:
                setUnintendedSizeOffset(-1);
                break;
            case R.id.slide_disc_unintended_touch_add:
                setUnintendedSizeOffset(1);
                break;

            default:
                break;
        }
    }

    /**
     * 设置方向关联
     *
     * @param opposite 0，正常，1，反向
     */
    private void setRelatedOrientation(int opposite) {
        // Re-selecting the current orientation redraws nothing.
        if (opposite != this.opposite) {
            this.opposite = opposite;
            if (this.opposite == 0) {//正常
                positiveImg.setImageResource(R.mipmap.chosen);
                negativeImg.setImageResource(R.mipmap.choose);
            } else {//反向
                positiveImg.setImageResource(R.mipmap.choose);
                negativeImg.setImageResource(R.mipmap.chosen);
            }
        }
    }

    private void setSlideDiscSizeOffset(int offset) {
        // Example: with a maximum of 10 and size 10, the plus button asks for 11, clamp returns
        // 10, and since that equals rockerSize, setProgress is skipped.
        int progress = clamp(seekBar, rockerSize + offset);
        if (progress != rockerSize) {
            seekBar.setProgress(progress);
        }
    }

    private void setUnintendedSizeOffset(int offset) {
        // Same step logic on the unintended seek bar; unintendedSize follows through that bar's
        // listener.
        int progress = clamp(unintendedSeekBar, unintendedSize + offset);
        if (progress != unintendedSize) {
            unintendedSeekBar.setProgress(progress);
        }
    }

    // 限制在进度条范围内
    private int clamp(BubbleSeekBar seekBar, int progress) {
        // The bar's min and max are cast to int when returned; a value already in range is
        // returned unchanged.
        if (progress < seekBar.getMin()) {
            return (int) seekBar.getMin();
        } else if (progress > seekBar.getMax()) {
            return (int) seekBar.getMax();
        }
        return progress;
    }

}
