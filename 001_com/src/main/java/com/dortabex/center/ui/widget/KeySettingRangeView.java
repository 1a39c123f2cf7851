/*
 * Edits the range-click key mapping, saved with key mode 10, which has a single size value. The
 * constructor inflates the layout, plays the keyboard or gamepad preview video, copies the seek
 * bar's starting progress into `size` and reports it to the StatusCallback. The seek bar listener
 * keeps `size`, its label and the callback current, and the step buttons go through setRangeSize.
 * Both load paths read a RangeClickProp into the seek bar, and both save paths build new objects
 * from `size`.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.bean.KeyMappingData.RangeClickProp;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.VideoPlayerHelper;

public class KeySettingRangeView extends FrameLayout implements View.OnClickListener, KeyMappingView{

    private InterceptLinearLayout rootLayout;
    private TextureVideoView videoView;

    private BubbleSeekBar sizeSeekBar;
    private TextView descText;
    private TextView sizeText;


    /**
     * Mirrors the seek bar's progress and is the source for getData, getDataByCopy and the step
     * buttons.
     */
    private int size;

    private StatusCallback listener;
    private boolean keyboardMode;

    /**
     * The listener must be assigned before initSeekBar, which already calls notifyListener.
     */
    public KeySettingRangeView(Context context, StatusCallback listener, boolean keyboardMode, boolean intercept) {
        super(context);
        this.listener = listener;
        this.keyboardMode = keyboardMode;
        initViews();
        initSeekBar();
        if(intercept) rootLayout.setIntercept(true);
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.key_setting_range, this);

        rootLayout = (InterceptLinearLayout) ViewFinder.findView(this, R.id.root_layout);
        videoView = (TextureVideoView) ViewFinder.findView(this, R.id.range_video);
        descText = (TextView)ViewFinder.findView(this, R.id.tv_video_des);
        sizeText = (TextView) ViewFinder.findView(this, R.id.range_size_tv);

        ViewFinder.findViewWithClick(this, R.id.range_size_add, this);
        ViewFinder.findViewWithClick(this, R.id.range_size_min, this);

        sizeSeekBar = (BubbleSeekBar)ViewFinder.findView(this, R.id.range_size_seekbar);
    }

    private void initSeekBar(){
        // keyboardMode selects which preview video is played and also changes the description
        // colour.
        new VideoPlayerHelper().playVideo(videoView,keyboardMode?"RangeClick_Keyboard.mp4":"RangeClick_GamePad.mp4");
        sizeSeekBar.setIsShowBubbleView(false);

        this.size = sizeSeekBar.getProgress();

        sizeText.setText(size + "");
        if(keyboardMode){
            descText.setTextColor(getResources().getColor(R.color.cl_decs));
        }
        // Reports the initial size once during construction, before the seek bar listener is
        // attached.
        notifyListener();

        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                size = progress;
                sizeText.setText(size + "");
                notifyListener();
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });

    }

    /**
     * data must not be null. A missing RangeClickProp leaves the current size, but the listener is
     * still told so the caller always receives the current value.
     */
    @Override
    public void setData(MultiFunctionKey data) {
        RangeClickProp rangeClickProp = data.getRangeClickProp();
        if(rangeClickProp != null){
            sizeSeekBar.setProgress(rangeClickProp.getRockerSize());
        }
        notifyListener();

    }

    @Override
    public void setDataByCopy(CopyNormalKey data) {
        RangeClickProp rangeClickProp = data.getRangeClickProp();
        if(rangeClickProp != null){
            sizeSeekBar.setProgress(rangeClickProp.getRockerSize());
        }
        notifyListener();
    }

    /**
     * The key is built from the cached size, not read from the seek bar directly.
     */
    @Override
    public MultiFunctionKey getData() {
        MultiFunctionKey multiFunctionKey = new MultiFunctionKey();
        RangeClickProp rangeClickProp = new RangeClickProp();
        rangeClickProp.setRockerSize(size);
        multiFunctionKey.setKeyMode(10);
        multiFunctionKey.setRangeClickProp(rangeClickProp);
        return multiFunctionKey;
    }

    @Override
    public CopyNormalKey getDataByCopy() {
        CopyNormalKey copyNormalKey = new CopyNormalKey();
        RangeClickProp rangeClickProp = new RangeClickProp();
        rangeClickProp.setRockerSize(size);
        copyNormalKey.setKeyMode(10);
        copyNormalKey.setRangeClickProp(rangeClickProp);
        return copyNormalKey;
    }

    @Override
    public void setViewVisible(boolean isSelect) {
        setVisibility(isSelect ? VISIBLE : GONE);
        if(isSelect){
            notifyListener();
            videoView.seekTo(0);
            videoView.start();
        }else {
            videoView.pause();
        }
    }

    /**
     * Always sends true together with the cached size, for example updateState(true, 12) when the
     * size is 12.
     */
    public void notifyListener() {
        listener.updateState(true,size);
    }

    @Override
    public void clear() {
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.range_size_min:
                setRangeSize(-1);
                break;
            case R.id.range_size_add:
                setRangeSize(1);
                break;
        }
    }

    /**
     * Clamps the result to the seek bar's range. At the minimum, a step of -1 is clamped back to
     * the same value, so setProgress is not called.
     */
    private void setRangeSize(int offset){
        int progress = size + offset;
        if(progress < sizeSeekBar.getMin()){
            progress = (int) sizeSeekBar.getMin();
        }else if (progress > sizeSeekBar.getMax()){
            progress = (int) sizeSeekBar.getMax();
        }
        if(progress != size){
            sizeSeekBar.setProgress(progress);
        }
    }
}
