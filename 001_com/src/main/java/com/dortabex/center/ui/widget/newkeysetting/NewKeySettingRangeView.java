/*
 * Settings panel for a range click key (mode 10). It plays a demo video chosen by the keyboard
 * flag, shows one size seek bar with step buttons, and keeps the chosen value in size. Apart from
 * the seeding in setupViews, the bar's listener is the only place size is assigned, so loads and
 * steps go through setProgress. The normal and copy forms load and save the same rockerSize, and
 * each change is passed to the ItemStateView callback as the size.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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
 * 范围点击
 */

public class NewKeySettingRangeView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    private TextureVideoView videoView;
    private TextView descText, sizeText;
    private BubbleSeekBar sizeSeekBar;
    private InterceptLinearLayout rootLayout;
    private ItemStateView callback;
    private boolean isKeyboard;
    private int size;

    public NewKeySettingRangeView(Context context, ItemStateView callback, boolean isKeyboard, boolean intercept) {
        super(context);
        this.callback = callback;
        // The keyboard flag must be stored before setupViews, which uses it to pick the video file
        // and the description color.
        this.isKeyboard = isKeyboard;
        findViews();
        setupViews();
        if (intercept) {
            rootLayout.setIntercept(true);
        }
    }

    private void findViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_range, this);
        rootLayout = ViewFinder.findView(this, R.id.root_layout);
        videoView = ViewFinder.findView(this, R.id.range_video);
        descText = ViewFinder.findView(this, R.id.tv_video_des);
        sizeText = ViewFinder.findView(this, R.id.range_size_tv);
        ViewFinder.findClickableView(this, R.id.range_size_add, this);
        ViewFinder.findClickableView(this, R.id.range_size_min, this);
        sizeSeekBar = ViewFinder.findView(this, R.id.range_size_seekbar);
    }

    private void setupViews() {
        new VideoPlayerHelper().playVideo(videoView, isKeyboard ? "RangeClick_Keyboard.mp4" : "RangeClick_GamePad.mp4");
        sizeSeekBar.setIsShowBubbleView(false);
        // size is seeded from the bar's starting progress and reported at once, so the callback
        // has a value before any user input.
        size = sizeSeekBar.getProgress();
        sizeText.setText(size+"");
        if (isKeyboard) descText.setTextColor(getResources().getColor(R.color.cl_decs));
        notifyChange();
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                size = progress;
                sizeText.setText(size+"");
                notifyChange();
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey key) {
        KeyMappingData.RangeClickProp rangeClickProp = key.getRangeClickProp();
        // Without range properties the bar keeps its value, but notifyChange still runs so the
        // callback sees the current size.
        if(rangeClickProp != null) {
            sizeSeekBar.setProgress(rangeClickProp.getRockerSize());
        }
        notifyChange();
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey key) {
        // The copy form loads the same rockerSize and also reports even when the property is
        // absent.
        KeyMappingData.RangeClickProp rangeClickProp = key.getRangeClickProp();
        if(rangeClickProp != null) {
            sizeSeekBar.setProgress(rangeClickProp.getRockerSize());
        }
        notifyChange();
    }
    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        // The key is built from the size field, so a bar at 3 yields rockerSize 3 under mode 10.
        KeyMappingData.MultiFunctionKey data = new KeyMappingData.MultiFunctionKey();
        KeyMappingData.RangeClickProp properties = new KeyMappingData.RangeClickProp();
        properties.setRockerSize(size);

        data.setKeyMode(10);
        data.setRangeClickProp(properties);
        return data;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        // The copy form carries the same mode and property values as getData.
        KeyMappingData.CopyNormalKey data = new KeyMappingData.CopyNormalKey();
        KeyMappingData.RangeClickProp properties = new KeyMappingData.RangeClickProp();
        properties.setRockerSize(size);

        data.setKeyMode(10);
        data.setRangeClickProp(properties);
        return data;
    }

    @Override
    public void setViewVisible(boolean visible) {
        // Showing the panel re-reports the size and restarts the video from the beginning; hiding
        // only pauses it, and clear releases it.
        setVisibility(visible ? VISIBLE : GONE);
        if(visible) {
            notifyChange();
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public void notifyChange() {
        callback.updateState(true, size);
    }

    @Override
    public void clear() {
        videoView.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.range_size_min:
                setRangeSize(-1);
                break;
            case R.id.range_size_add:
                setRangeSize(1);
                break;
        }
    }

    private void setRangeSize(int offset) {
        // The step is one unit, clamped to the bar's bounds; at the minimum a -1 step clamps back
        // to size and nothing is set. size itself changes only in the listener.
        int progress = size + offset;
        if(progress < sizeSeekBar.getMin()) {
            progress = (int) sizeSeekBar.getMin();
        } else if(progress > sizeSeekBar.getMax()) {
            progress = (int) sizeSeekBar.getMax();
        }
        if(progress != size) {
            sizeSeekBar.setProgress(progress);
        }
    }

}
