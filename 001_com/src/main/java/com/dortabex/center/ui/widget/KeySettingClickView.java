/*
 * Builds the click-mode settings panel for one mapped key. It inflates a layout and routes the
 * option rows and plus/minus buttons to onClick. The chosen mode is kept in clickMode, the repeat
 * count in seriesClickTimes, the repeat speed in seriesClickMode and the hot-area size in
 * virtualSize. setData or setDataByCopy load a stored key into that state through setClickMode and
 * the seek bars, and getData or getDataByCopy build a fresh key object from the same state. After
 * construction, seriesClickTimes and virtualSize change only inside the seek bar listeners, so
 * loaded values and plus/minus offsets go through setProgress. Hot-area changes of a virtual key
 * are reported through StatusCallback.updateState.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.KeyNameUtils;
import com.dortabex.center.utils.VideoPlayerHelper;

public class KeySettingClickView extends FrameLayout implements View.OnClickListener, KeyMappingView {
    private InterceptLinearLayout rootLayout;
    private TextureVideoView clickVideo;
    private ImageView clickImage;
    private ImageView clickOneNormalImage;
    private ImageView clickOneCancelImage;
    private ImageView clickOneImage;
    private ImageView clickMoreImage;
    private ImageView clickJisuImage;
    private ImageView fastImage;
    private ImageView manImage;
    private BubbleSeekBar clickSeekBar;
    private BubbleSeekBar hotAreaSizeSeekBar;
    private TextView clickSeekbarText;
    private TextView videoDesText;
    private TextView hotAreaSizeText;
    private View rootClickMoreLayout;
    private View jisuClickLayout;
    private View clickSeekbarMin;
    private View clickSeekbarAdd;
    private View aboutVirtualLayout;
    private View hotAreaSizeSeekbarMin;
    private View hotAreaSizeSeekbarAdd;

    private View virtualHotAreaLayout;
    private LinearLayout clickOneCancelLayout;
    private KeyMappingData.MultiFunctionKey multiFunctionKey;
    private KeyMappingData.Position position;
    /**
     * Values used here are 0, 1, 2 and 4; setClickMode treats any value other than 0, 1 and 4 the
     * same way as 2, and getData maps 2 to releaseMouse.
     */
    private int clickMode;//点击模式： 单击、多点、急速、取消、
    private int seriesClickTimes;//多点点击次数
    /**
     * 1 is fast and 2 is slow, per the fast_layout and man_layout clicks; it is reset to 0 when
     * mode 0 or 4 is chosen.
     */
    private int seriesClickMode;
    /**
     * Starts at 50, which is also the lowest stored size that setData will accept.
     */
    private int virtualSize = 50;
    private String keyName;
    private boolean keyboardMode;


    private StatusCallback callback;
    /**
     * Mirrors clickMode and only decides which of the normal/cancel sub-option icons is
     * highlighted.
     */
    private int oneClickMode;
    /**
     * Assigned after initState has run, so only later calls such as setData and setDataByCopy see
     * its real value.
     */
    private boolean isSpecialGame;

    /**
     * initViews must run before initState, because initState reads and configures the views it
     * finds; isOnlyClick only turns on interception on the root layout.
     */
    public KeySettingClickView(Context context, StatusCallback callback, boolean keyboardMode, boolean isOnlyClick, String keyName) {
        super(context);
        this.keyName=keyName;
        this.callback=callback;
        this.keyboardMode =keyboardMode;
        initViews();
        initState();
        if(isOnlyClick){
            rootLayout.setIntercept(true);
        }
        isSpecialGame="com.tencent.tmgp.sgame".equals(AppConfig.selectedTag);
        // With this selected tag and gameType 2, the multi-click row is hidden; setData and
        // setDataByCopy also refuse to enter mode 1 under the same condition.
        if(isSpecialGame&&
                AppConfig.gameType== 2){
            rootClickMoreLayout.setVisibility(View.GONE);
        }else{
            rootClickMoreLayout.setVisibility(View.VISIBLE);
        }
        // Runs after initState has made the cancel row visible, so on tablets this hiding is the
        // setting that stays.
        if(DeviceUtils.isTablet()){
            clickOneCancelLayout.setVisibility(GONE);
        }

    }

    /**
     * Each findViewWithClick call registers this view as the listener, so those ids arrive in
     * onClick; the edit-position view gets its own listener instead.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.key_setting_click, KeySettingClickView.this);
        rootLayout= (InterceptLinearLayout) ViewFinder.findView(this, R.id.root_layout);
        clickVideo = (TextureVideoView) ViewFinder.findView(this, R.id.click_video);
        clickImage =(ImageView) ViewFinder.findView(this, R.id.click_Image);
        videoDesText = (TextView) ViewFinder.findView(this, R.id.tv_video_des);
        rootClickMoreLayout=(View) ViewFinder.findView(this, R.id.root_click_more_layout);
        ViewFinder.findViewWithClick(this, R.id.click_one_layout, this);
        ViewFinder.findViewWithClick(this, R.id.click_one_normal_layout, this);
        clickOneCancelLayout=(LinearLayout) ViewFinder.findViewWithClick(this, R.id.click_one_cancel_layout, this);
        ViewFinder.findViewWithClick(this, R.id.click_more_layout, this);
        jisuClickLayout=(View)ViewFinder.findViewWithClick(this, R.id.jisu_click_layout, this);
        clickOneImage=(ImageView) ViewFinder.findView(this, R.id.click_one);
        clickMoreImage=(ImageView) ViewFinder.findView(this, R.id.click_more);
        clickJisuImage=(ImageView) ViewFinder.findView(this, R.id.click_jisu);

        ViewFinder.findViewWithClick(this, R.id.fast_layout, this);
        ViewFinder.findViewWithClick(this, R.id.man_layout, this);
        clickOneNormalImage=(ImageView) ViewFinder.findView(this, R.id.click_one_normal);
        clickOneCancelImage=(ImageView)ViewFinder.findView(this, R.id.click_one_cancel);
        fastImage=(ImageView) ViewFinder.findView(this, R.id.fast_img);
        manImage=(ImageView) ViewFinder.findView(this, R.id.man_img);

        clickSeekbarText=(TextView) ViewFinder.findView(this, R.id.click_seekbar_tv);
        clickSeekbarAdd=(View) ViewFinder.findViewWithClick(this, R.id.click_seekbar_add, this);
        clickSeekbarMin=(View) ViewFinder.findViewWithClick(this, R.id.click_seekbar_min, this);
        clickSeekBar=(BubbleSeekBar) ViewFinder.findView(this, R.id.click_seekbar);

        findViewById(R.id.edit_position_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchEditPosition();
            }
        });


        hotAreaSizeSeekBar=(BubbleSeekBar) ViewFinder.findView(this, R.id.hot_area_size_seekbar);

        aboutVirtualLayout=(View) ViewFinder.findView(this, R.id.about_virual_layout);
        virtualHotAreaLayout=(View) ViewFinder.findView(this, R.id.virual_hot_area_size_layout);
        hotAreaSizeText=(TextView) ViewFinder.findView(this, R.id.hot_area_size_tv);

        hotAreaSizeSeekbarMin=(View) ViewFinder.findViewWithClick(this, R.id.hot_area_size_seekbar_min, this);
        hotAreaSizeSeekbarAdd=(View) ViewFinder.findViewWithClick(this, R.id.hot_area_size_seekbar_add, this);
    }

    public interface OnEditPositionListener{
        void onPositionEdit(KeyMappingData.Position position);
    }

    private OnEditPositionListener editPositionListener;

    public void setOnEditPositionListener(OnEditPositionListener listener){
        editPositionListener = listener;
    }

    /**
     * Chooses the copy key or the multi-function key by keyName and passes that object's stored
     * mapping position, or null when the matching setData call has not run yet; the position field
     * is not used here.
     */
    private void dispatchEditPosition(){
        if(editPositionListener!=null){
            if (KeyNameUtils.isCopyKey(keyName)) {
                editPositionListener.onPositionEdit(copyNormalKey!=null?copyNormalKey.getMappingPos():null);
            }else{
                editPositionListener.onPositionEdit(multiFunctionKey!=null?multiFunctionKey.getMappingPos():null);
            }
        }
    }

    /**
     * The count bar starts immobile, so the plus/minus offsets are ignored until mode 1 enables
     * it; seriesClickTimes starts from the bar's initial progress.
     */
    private void initState() {
        clickSeekBar.setIsShowBubbleView(false);
        clickSeekBar.setMove(false);
        clickSeekBar.setThumbColor(R.color.cl_decs_9);
        hotAreaSizeSeekBar.setIsShowBubbleView(false);

        VideoPlayerHelper videoPlayerHelper=new VideoPlayerHelper();
        videoPlayerHelper.playVideo(clickVideo, keyboardMode?"Click_Keyboard.mp4":"Click_GamePad.mp4");
        seriesClickTimes=clickSeekBar.getProgress();
        clickSeekbarText.setText(""+seriesClickTimes);
        // Only keyboard mode shows the jisu row, which selects mode 2.
        if(keyboardMode){
            videoDesText.setTextColor(getResources().getColor(R.color.cl_decs));
            jisuClickLayout.setVisibility(VISIBLE);
        }
        clickSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                seriesClickTimes=progress;
                clickSeekbarText.setText(""+seriesClickTimes);
            }

            @Override
            public void onStartTrackingTouch(int progress, float progressFloat) {

            }

            @Override
            public void onStopTrackingTouch(int progress, float progressFloat) {

            }
        });
        // The listener is attached before setProgress(callback.getLevel()) below, so the initial
        // level can reach virtualSize and its text through this callback.
        hotAreaSizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                virtualSize=progress;
                hotAreaSizeText.setText(""+virtualSize);
                // Only virtual keys report size changes; other keys always report size 0 through
                // notifyConfigChanged.
                if(KeyNameUtils.isVirtualKey(keyName)){
                    notifyConfigChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(int progress, float progressFloat) {

            }

            @Override
            public void onStopTrackingTouch(int progress, float progressFloat) {

            }
        });
        hotAreaSizeSeekBar.setProgress(callback.getLevel());
        // Non-virtual keys show the demo video. Virtual keys show a static image and the hot-area
        // controls, and copy keys among them also hide the size row.
        if(!KeyNameUtils.isVirtualKey(keyName)){
            aboutVirtualLayout.setVisibility(GONE);
            clickImage.setVisibility(GONE);
            clickVideo.setVisibility(VISIBLE);
            videoDesText.setVisibility(VISIBLE);

            videoDesText.setVisibility(VISIBLE);

        }else{
            clickImage.setVisibility(VISIBLE);
            clickImage.setBackgroundResource(R.mipmap.virtual_bg);
            aboutVirtualLayout.setVisibility(VISIBLE);
            clickVideo.setVisibility(GONE);
            videoDesText.setVisibility(GONE);
            if(KeyNameUtils.isCopyKey(keyName)){
                virtualHotAreaLayout.setVisibility(GONE);
            }

        }
        clickOneCancelLayout.setVisibility(VISIBLE);
        // Sends the starting state once, carrying virtualSize for a virtual key and 0 otherwise.
        notifyConfigChanged();

    }

    @Override
    public void setData(MultiFunctionKey multiFunctionKey) {
        this.multiFunctionKey = multiFunctionKey;
        int seriesClickTimes = multiFunctionKey.getSeriesClickTimes();
            if (multiFunctionKey.isSlipMode()) {
                setClickMode(4);//设置取消按钮为当前选中项
            }else{
                if ((seriesClickTimes > 0&&!isSpecialGame) || (seriesClickTimes > 0&&isSpecialGame&&AppConfig.gameType!=2)) {
                    setClickMode(1);//设置多点
                    // Skips the bar update when the count already matches the current field.
                    if (seriesClickTimes != this.seriesClickTimes) {
                        clickSeekBar.setProgress(seriesClickTimes);
                    }
                    // Called after setClickMode(1), because setSeriesClickMode only stores a speed
                    // while clickMode is 0, 1 or 4.
                    setSeriesClickMode(multiFunctionKey.getSeriesClickMode());
                } else {
                    if (multiFunctionKey.getReleaseMouse() > 0) {
                        setClickMode(2);
                    } else {
                        setClickMode(0);
                    }
                }
            }

        if (KeyNameUtils.isVirtualKey(multiFunctionKey.getKeyName())) {
            position = multiFunctionKey.getMappingPos();
            // Sizes outside 50 to 1000 are ignored, so a stored 0 leaves the bar at the callback
            // level set in initState.
            int mVirtualSize=multiFunctionKey.getVirtualSize();
            if(mVirtualSize>=50 && mVirtualSize<=1000) {
                hotAreaSizeSeekBar.setProgress(mVirtualSize);
            }

        }
    }



    /**
     * Set only by setDataByCopy; dispatchEditPosition reads its position for copy keys.
     */
    KeyMappingData.CopyNormalKey copyNormalKey;
    @Override
    public void setDataByCopy(CopyNormalKey copyNormalKey) {
        this.copyNormalKey=copyNormalKey;
        int seriesClickTimes =copyNormalKey.getSeriesClickTimes();
        if (copyNormalKey.isSlipMode()) {
            setClickMode(4);//设置取消按钮为当前选中项
        }else {
            if ((seriesClickTimes > 0&&!isSpecialGame) || (seriesClickTimes > 0&&isSpecialGame&&AppConfig.gameType!=2)) {
                setClickMode(1);//设置多点
                if (seriesClickTimes != this.seriesClickTimes) {
                    clickSeekBar.setProgress(seriesClickTimes);
                }
                setSeriesClickMode(copyNormalKey.getSeriesClickMode());
            } else {
                if (copyNormalKey.getReleaseMouse() > 0) {
                    setClickMode(2);
                } else {
                    setClickMode(0);
                }
            }
        }
        if (KeyNameUtils.isCopyKey(copyNormalKey.getKeyName())) {
            position = copyNormalKey.getMappingPos();
        }

    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        MultiFunctionKey multiFunctionKey=new MultiFunctionKey();
        multiFunctionKey.setKeyMode(1);
        if(clickMode==1){
            multiFunctionKey.setSeriesClickTimes(seriesClickTimes);
            if(seriesClickTimes!=0){
                multiFunctionKey.setSeriesClickMode(seriesClickMode);
            }
        }else if (clickMode==2){
            multiFunctionKey.setReleaseMouse(1);
        }else if(clickMode==4){
            multiFunctionKey.setSlipMode(true);
        }
        // Position and hot-area size are attached only for virtual key names; the position comes
        // from setData or setmPosition.
        if (position != null && KeyNameUtils.isVirtualKey(keyName)) {
            Log.d("KeySettingClickView", "mPosition.getX():" + position.getX());
            Log.d("KeySettingClickView", "mPosition.getY():" + position.getY());
            multiFunctionKey.setMappingPos(position);
        }
        if(KeyNameUtils.isVirtualKey(keyName)) {
            multiFunctionKey.setVirtualSize(virtualSize);
        }
        return multiFunctionKey;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        CopyNormalKey copyNormalKey=new CopyNormalKey();
        copyNormalKey.setKeyMode(1);
        if(clickMode==1){
            copyNormalKey.setSeriesClickTimes(seriesClickTimes);
            if(seriesClickTimes!=0){
                copyNormalKey.setSeriesClickMode(seriesClickMode);
            }
        }else if (clickMode==2){
            copyNormalKey.setReleaseMouse(1);
        }else if(clickMode==4){
            copyNormalKey.setSlipMode(true);
        }
        if (position != null && KeyNameUtils.isCopyKey(keyName)) {
            copyNormalKey.setMappingPos(position);
        }
        return copyNormalKey;
    }

    @Override
    public void setViewVisible(boolean isVisible) {
        KeySettingClickView.this.setVisibility(isVisible?VISIBLE:GONE);
        if(isVisible){
            if(!KeyNameUtils.isVirtualKey(keyName)){
                notifyConfigChanged();
            }else{
                hotAreaSizeSeekBar.setProgress(callback.getLevel());
            }
            clickVideo.seekTo(0);
            clickVideo.start();
        }else{
            clickVideo.pause();
        }
    }

    public void notifyConfigChanged(){
        if(KeyNameUtils.isVirtualKey(keyName)){
            callback.updateState(true, virtualSize);
        }else{
            callback.updateState(true,0);
        }
    }



    @Override
    public void clear() {
        clickVideo.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_one_layout:
            case R.id.click_one_normal_layout:
                setClickMode(0);
                //单次点击
                break;
            case R.id.click_more_layout:
                setClickMode(1);
                setSeriesClickMode(1);
                //多次点击
                break;
            case R.id.click_one_cancel_layout:
                setClickMode(4);
                //取消点击
                break;
            case R.id.jisu_click_layout:
                setClickMode(2);
                //急速点击
                break;
            case R.id.fast_layout:
                setSeriesClickMode(1);
                //快
                break;
            case R.id.man_layout:
                setSeriesClickMode(2);
                //慢
                break;
            case R.id.click_seekbar_min:
                setSeriesClickTimeOffset(-1);
                //多点点击时间轴的减号
                break;
            case R.id.click_seekbar_add:
                setSeriesClickTimeOffset(1);
                //多点点击时间轴的加号
                break;
            case R.id.hot_area_size_seekbar_min:
                setVirtualSizeOffset(-1);
                //热区大小的减号
                break;
            case R.id.hot_area_size_seekbar_add:
                setVirtualSizeOffset(1);

                break;
        }
    }

    /**
     * Modes 0 and 4 share the same main icon and differ only in the sub-option icons set through
     * setSeriesClickMode. Every mode except 1 disables the count bar and its buttons.
     */
    private void setClickMode(int mode) {
        clickMode = mode;
        if (clickMode == 0  || clickMode == 4) {
            clickOneImage.setImageResource(R.mipmap.chosen);
            clickMoreImage.setImageResource(R.mipmap.choose);
            clickJisuImage.setImageResource(R.mipmap.choose);
            clickSeekbarAdd.setEnabled(false);
            clickSeekbarMin.setEnabled(false);
            clickSeekBar.setMove(false);
            clickSeekBar.setThumbColor(R.color.cl_decs_9);
            setSeriesClickMode(0);
        } else if(clickMode==1){
            clickOneImage.setImageResource(R.mipmap.choose);
            clickMoreImage.setImageResource(R.mipmap.chosen);
            clickJisuImage.setImageResource(R.mipmap.choose);
            clickSeekbarAdd.setEnabled(true);
            clickSeekbarMin.setEnabled(true);
            clickSeekBar.setMove(true);
            clickSeekBar.setThumbColor(R.color.main_primary_red);
        }else {
            clickOneImage.setImageResource(R.mipmap.choose);
            clickMoreImage.setImageResource(R.mipmap.choose);
            clickJisuImage.setImageResource(R.mipmap.chosen);
            clickSeekbarAdd.setEnabled(false);
            clickSeekbarMin.setEnabled(false);
            clickSeekBar.setMove(false);
            clickSeekBar.setThumbColor(R.color.cl_decs_9);
            setSeriesClickMode(0);
        }

    }

    /**
     * Refreshes the sub-option icons from clickMode first, then stores the speed only when it
     * changes. When clickMode is 2 the stored speed is left as it was.
     */
    private void setSeriesClickMode(int mode) {
        setOneClickMode(clickMode);
        if (seriesClickMode != mode) {
            if (clickMode == 0 || clickMode == 4) {
                seriesClickMode = mode;
                fastImage.setImageResource(R.mipmap.choose_gray);
                manImage.setImageResource(R.mipmap.choose_gray);
            } else if (clickMode == 1) {
                seriesClickMode = mode;
                if (seriesClickMode == 1) {
                    fastImage.setImageResource(R.mipmap.chosen);
                    manImage.setImageResource(R.mipmap.choose);
                } else {
                    fastImage.setImageResource(R.mipmap.choose);
                    manImage.setImageResource(R.mipmap.chosen);
                }
            }
        }
    }

    /**
     * Mode 0 highlights the normal option and mode 4 the cancel option; any other mode greys both
     * out.
     */
    private void setOneClickMode(int mode) {
        oneClickMode = mode;
        if (oneClickMode == 0) {
            clickOneNormalImage.setImageResource(R.mipmap.chosen);
            clickOneCancelImage.setImageResource(R.mipmap.choose);
        } else if(oneClickMode == 4){
            clickOneNormalImage.setImageResource(R.mipmap.choose);
            clickOneCancelImage.setImageResource(R.mipmap.chosen);
        }else{
            clickOneNormalImage.setImageResource(R.mipmap.choose_gray);
            clickOneCancelImage.setImageResource(R.mipmap.choose_gray);
        }

    }

    /**
     * Does nothing unless the bar is movable, which only happens in mode 1. The value is clamped
     * to the bar's range, so at the maximum a +1 produces an equal value and no update. The field
     * itself changes only through the progress listener.
     */
    private void setSeriesClickTimeOffset(int offset) {
        if (clickSeekBar.getMove()) {
            int value = seriesClickTimes + offset;
            if (value < clickSeekBar.getMin()) {
                value = (int) clickSeekBar.getMin();
            } else if (value > clickSeekBar.getMax()) {
                value = (int) clickSeekBar.getMax();
            }
            if (value != seriesClickTimes) {
                clickSeekBar.setProgress(value);
            }


        }
    }
    /**
     * Unlike the count, this has no movability check. The clamped value goes through the listener,
     * which also notifies the callback for virtual keys; at the bar's minimum a -1 changes
     * nothing.
     */
    private void setVirtualSizeOffset( int offset) {
        int value = virtualSize + offset;
        if (value < hotAreaSizeSeekBar.getMin()) {
            value = (int) hotAreaSizeSeekBar.getMin();
        } else if (value > hotAreaSizeSeekBar.getMax()) {
            value = (int) hotAreaSizeSeekBar.getMax();
        }
        if (value != virtualSize) {
            hotAreaSizeSeekBar.setProgress(value);
        }

    }

    /**
     * Returns the position that getData attaches for virtual keys and getDataByCopy attaches for
     * copy keys.
     */
    public KeyMappingData.Position getmPosition() {
        return position;
    }

    /**
     * Lets a caller replace the position, for example after an edit, so that the next getData or
     * getDataByCopy call picks it up.
     */
    public void setmPosition(KeyMappingData.Position position) {
        this.position = position;
    }
}
