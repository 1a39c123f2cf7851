/*
 * Edits the relative-move key mapping, saved with key mode 7: direction, full-screen or range
 * mode, a continue flag for each mode, move radius and sensitivity. The constructor inflates the
 * layout, starts the preview video and wires both seek bars. Seek bar listeners keep
 * moveSizeProgress and moveSensProgress current, and the step buttons and getData read those
 * cached values. setData pushes a NomMoveRelateProp through the same setters the buttons use, so
 * the selector images stay in step with the fields. The radius controls are usable only in range
 * mode, and in full-screen mode the StatusCallback is given 0 as the size.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.bean.KeyMappingData.NomMoveRelateProp;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.VideoPlayerHelper;

public class KeySettingMoveView extends FrameLayout implements View.OnClickListener,KeyMappingView {

    private InterceptLinearLayout rootLayout;
    private TextureVideoView videoView;

    private ImageView positiveImage;
    private ImageView negativeImage;
    private ImageView fullScreenImage;
    private ImageView rangeScreenImage;
    private ImageView fullContinueImage;
    private ImageView rangeContinueImage;
    private BubbleSeekBar moveSizeSeekBar;
    private BubbleSeekBar moveSensSeekBar;

    private TextView moveSizeText;
    private TextView moveSensText;

    private View moveSizeMinView;
    private View moveSizeAddView;

    /**
     * Starts at 1 to match initSeekBars, which puts the size controls into their disabled
     * full-screen state.
     */
    private int screenRange = 1;// 1:全屏 2:范围
    /**
     * Each continue flag can only be changed while its own range mode is active, and
     * setScreenRange resets the other one to 0 when leaving that mode.
     */
    private int fullContinue;// 全屏相关设定 0:不持续 1:持续
    private int rangeContinue;// 范围相对设置 0:不持续 1:持续
    private int moveSizeProgress;
    private int moveSensProgress;
    private int orientation;

    private StatusCallback listener;

    /**
     * initViews must run before initSeekBars, which uses the views it looks up, and the listener
     * is assigned first because later steps may call notifyListener.
     */
    public KeySettingMoveView(@NonNull Context context, StatusCallback listener, boolean intercept) {
        super(context);
        this.listener = listener;
        initViews();
        initSeekBars();
        if(intercept) rootLayout.setIntercept(true);
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.key_setting_move, this);

        rootLayout = (InterceptLinearLayout) ViewFinder.findView(this, R.id.root_layout);
        videoView = (TextureVideoView) ViewFinder.findView(this, R.id.move_video);

        ViewFinder.findViewWithClick(this,R.id.move_positive,this);
        ViewFinder.findViewWithClick(this,R.id.move_negative,this);
        ViewFinder.findViewWithClick(this,R.id.full_screen,this);
        ViewFinder.findViewWithClick(this,R.id.range_screen,this);
        ViewFinder.findViewWithClick(this,R.id.full_continue,this);
        ViewFinder.findViewWithClick(this,R.id.range_continue,this);
        moveSizeMinView=ViewFinder.findViewWithClick(this,R.id.move_size_min,this);
        moveSizeAddView=ViewFinder.findViewWithClick(this,R.id.move_size_add,this);
        ViewFinder.findViewWithClick(this,R.id.move_sens_min,this);
        ViewFinder.findViewWithClick(this,R.id.move_sens_add,this);

        positiveImage = (ImageView)ViewFinder.findView(this,R.id.move_positive_img);
        negativeImage = (ImageView)ViewFinder.findView(this,R.id.move_negative_img);
        fullScreenImage = (ImageView)ViewFinder.findView(this,R.id.full_screen_img);
        rangeScreenImage = (ImageView)ViewFinder.findView(this,R.id.range_screen_img);
        fullContinueImage = (ImageView)ViewFinder.findView(this,R.id.full_continue_img);
        rangeContinueImage = (ImageView)ViewFinder.findView(this,R.id.range_continue_img);
        moveSizeText = (TextView)ViewFinder.findView(this,R.id.move_size_tv);
        moveSensText = (TextView)ViewFinder.findView(this,R.id.move_sens_tv);
        moveSizeSeekBar = (BubbleSeekBar)ViewFinder.findView(this,R.id.move_size_seekbar);
        moveSensSeekBar = (BubbleSeekBar)ViewFinder.findView(this,R.id.move_sens_seekbar);
    }

    private void initSeekBars(){
        new VideoPlayerHelper().playVideo(videoView,"RelatedMove_Keyboard.mp4");
        moveSizeSeekBar.setIsShowBubbleView(false);
        moveSensSeekBar.setIsShowBubbleView(false);
        // These lines put the size bar, which is greyed out and cannot be dragged, and its step
        // buttons into the full-screen state that matches screenRange starting at 1.
        moveSizeSeekBar.setThumbColor(R.color.cl_decs_9);
        moveSizeSeekBar.setMove(false);
        moveSizeAddView.setEnabled(false);
        moveSizeMinView.setEnabled(false);

        // The cached values start from the bars' initial progress, so the step buttons and getData
        // work before the user moves anything.
        moveSizeProgress = moveSizeSeekBar.getProgress();
        moveSensProgress = moveSensSeekBar.getProgress();
        moveSizeText.setText(moveSizeProgress + "");
        moveSensText.setText(moveSensProgress + "");

        moveSizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                moveSizeProgress = progress;
                moveSizeText.setText(moveSizeProgress + "");
                // Only size changes notify the listener, because notifyListener reports the radius
                // and not the sensitivity.
                notifyListener();
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });

        moveSensSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                moveSensProgress = progress;
                moveSensText.setText(moveSensProgress + "");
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
    public void setData(MultiFunctionKey data) {
        // data must not be null, because it is used without a check. A stored range of 0 is
        // treated as full screen and also written back into relateProp. setScreenRange runs before
        // the continue setters because they act only when screenRange already matches. For
        // example, stored range 2 with continuity 1 first switches to range mode, and then
        // setRangeContinue(1) takes effect.
        NomMoveRelateProp relateProp = data.getNomMoveRelateProp();
        if(relateProp != null){
            setOrientation(relateProp.getOpposite());
            if(relateProp.getScreenRange() == 0){
                relateProp.setScreenRange(1);
            }
            setScreenRange(relateProp.getScreenRange());
            if(relateProp.getScreenRange() == 1){// 全屏
                setFullContinue(relateProp.getBorderRelease());
            }else {// 范围内
                // The radius is restored only in range mode, so in full-screen mode the size bar
                // keeps its current value.
                moveSizeSeekBar.setProgress(relateProp.getRadiusSize());
                setRangeContinue(relateProp.getContinuity());
            }
            moveSensSeekBar.setProgress(relateProp.getSensitivity());
        }
    }

    @Override
    public void setDataByCopy(CopyNormalKey data) {
    }

    /**
     * Builds a fresh key from the cached fields, writing both continue flags and the radius
     * whatever the current screen range is.
     */
    @Override
    public MultiFunctionKey getData() {
        MultiFunctionKey multiFunctionKey = new MultiFunctionKey();
        NomMoveRelateProp relateProp = new NomMoveRelateProp();
        relateProp.setOpposite(orientation);
        relateProp.setScreenRange(screenRange);
        relateProp.setBorderRelease(fullContinue);
        relateProp.setContinuity(rangeContinue);
        relateProp.setRadiusSize(moveSizeProgress);
        relateProp.setSensitivity(moveSensProgress);
        multiFunctionKey.setKeyMode(7);
        multiFunctionKey.setNomMoveRelateProp(relateProp);
        return multiFunctionKey;
    }

    @Override
    public CopyNormalKey getDataByCopy() {
        return null;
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
     * In full-screen mode the size reported is 0, and otherwise it is the radius, so screenRange 2
     * with moveSizeProgress 30 gives updateState(true, 30).
     */
    public void notifyListener() {
        listener.updateState(true,screenRange==1 ? 0 : moveSizeProgress);
    }

    @Override
    public void clear() {
        // Stops the video rather than pausing it, unlike setViewVisible(false).
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.move_positive:
                setOrientation(0);
                break;
            case R.id.move_negative:
                setOrientation(1);
                break;
            case R.id.full_screen:
                setScreenRange(1);
                break;
            case R.id.range_screen:
                setScreenRange(2);
                break;
            case R.id.full_continue:
                // toggles between 0 and 1
                setFullContinue(~this.fullContinue + 2);
                break;
            case R.id.range_continue:
                setRangeContinue(~this.rangeContinue + 2);
                break;
            case R.id.move_size_min:
                setMoveSizeOffset(-1);
                break;
            case R.id.move_size_add:
                setMoveSizeOffset(1);
                break;
            case R.id.move_sens_min:
                setMoveSensOffset(-1);
                break;
            case R.id.move_sens_add:
                setMoveSensOffset(1);
                break;
        }
    }

    /**
     * Returns without changes when the value is unchanged; orientation starts at 0, so loading 0
     * leaves the images as the layout drew them.
     */
    private void setOrientation(int orientation){
        if(orientation != this.orientation){
            this.orientation = orientation;
            if(this.orientation == 0){
                positiveImage.setImageResource(R.mipmap.chosen);
                negativeImage.setImageResource(R.mipmap.choose);
            }else {
                positiveImage.setImageResource(R.mipmap.choose);
                negativeImage.setImageResource(R.mipmap.chosen);
            }
        }
    }

    /**
     * Switching to range mode clears the full-screen continue flag and enables the size controls,
     * and switching back clears the range continue flag and locks them again. The listener is told
     * only when the mode actually changes.
     */
    private void setScreenRange(int screenRange){
        if(screenRange != this.screenRange){
            this.screenRange = screenRange;
            if(this.screenRange == 2){
                if (fullContinue == 1){
                    fullContinue = 0;
                    fullContinueImage.setImageResource(R.mipmap.g_choose);
                }
                fullScreenImage.setImageResource(R.mipmap.choose);
                rangeScreenImage.setImageResource(R.mipmap.chosen);
                moveSizeSeekBar.setThumbColor(R.color.main_primary_red);
                moveSizeSeekBar.setMove(true);
                moveSizeAddView.setEnabled(true);
                moveSizeMinView.setEnabled(true);
            }else {
                if(rangeContinue == 1){
                    rangeContinue = 0;
                    rangeContinueImage.setImageResource(R.mipmap.g_choose);
                }
                fullScreenImage.setImageResource(R.mipmap.chosen);
                rangeScreenImage.setImageResource(R.mipmap.choose);
                moveSizeSeekBar.setThumbColor(R.color.cl_decs_9);
                moveSizeSeekBar.setMove(false);
                moveSizeAddView.setEnabled(false);
                moveSizeMinView.setEnabled(false);
            }
            notifyListener();
        }
    }

    /**
     * Ignored unless full-screen mode is active and the value differs from the current one.
     */
    private void setFullContinue(int fullContinue){
        if(screenRange == 1 && this.fullContinue != fullContinue){
            this.fullContinue = fullContinue;
            if(this.fullContinue == 0){
                fullContinueImage.setImageResource(R.mipmap.g_choose);
            }else {
                fullContinueImage.setImageResource(R.mipmap.g_chosen);
            }
        }
    }

    private void setRangeContinue(int rangeContinue){
        if(screenRange == 2 && this.rangeContinue != rangeContinue){
            this.rangeContinue = rangeContinue;
            if(this.rangeContinue == 0){
                rangeContinueImage.setImageResource(R.mipmap.g_choose);
            }else {
                rangeContinueImage.setImageResource(R.mipmap.g_chosen);
            }
        }
    }

    /**
     * Applies only in range mode and starts from the cached value. At a limit the clamped result
     * equals the current value, so setProgress is skipped.
     */
    private void setMoveSizeOffset(int offset){
        if(screenRange == 2){
            int progress = moveSizeProgress + offset;
            if(progress < moveSizeSeekBar.getMin()){
                progress = (int)moveSizeSeekBar.getMin();
            }else if(progress > moveSizeSeekBar.getMax()){
                progress = (int) moveSizeSeekBar.getMax();
            }
            if(progress != moveSizeProgress){
                moveSizeSeekBar.setProgress(progress);
            }
        }
    }

    /**
     * Unlike the radius, sensitivity can be adjusted in both screen modes.
     */
    private void setMoveSensOffset(int offset){
        int progress = moveSensProgress + offset;
        if(progress < moveSensSeekBar.getMin()){
            progress = (int)moveSensSeekBar.getMin();
        }else if(progress > moveSensSeekBar.getMax()){
            progress = (int)moveSensSeekBar.getMax();
        }
        if(progress != moveSensProgress){
            moveSensSeekBar.setProgress(progress);
        }
    }
}
