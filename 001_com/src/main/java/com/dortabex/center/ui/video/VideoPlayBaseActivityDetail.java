/*
 * A detail-screen base activity that wraps a subclass-supplied GSY player. It forwards pause,
 * resume and destroy to that player and manages an OrientationUtils for rotation and fullscreen.
 * The subclass must call initOrientationUtils before the player reports onPrepared, which enables
 * rotation and marks playback as started. The flags isVideoStarted and isPaused gate what
 * onConfigurationChanged and onDestroy do. Every VideoAllCallBack method except onPrepared and
 * onQuitFullscreen has an empty body here.
 */
package com.dortabex.center.ui.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity2;

public abstract class VideoPlayBaseActivityDetail extends BaseFragmentActivity2 implements VideoAllCallBack {

    /**
     * This class calls it afresh in every lifecycle method and in the fullscreen click, so
     * whatever each call returns is the player that gets paused, resumed, released and rotated.
     */
    public abstract GSYBaseVideoPlayer initTheme();
    //是否可以横屏
    public abstract boolean isOrientationEnabled();
    /**
     * Called after each fullscreen-button tap, once the player has entered fullscreen.
     */
    public abstract void setNavigationBarBgColor();
    /**
     * Set to true only in onPrepared and never reset in this class.
     */
    protected boolean isVideoStarted; //是否已经开始播放了
    protected boolean isPaused; //onPause时暂停了播放，onResume时继续播放

    //屏幕的方向
    protected OrientationUtils orientationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && orientationUtils != null) {
            orientationUtils.getScreenType();
        }
        return super.onKeyDown(keyCode, event);
    }

    //初始化屏幕方向工具类
    public void initOrientationUtils() {
        // orientationUtils stays null until this runs; onKeyDown skips it while null and onConfigurationChanged
        // reads it only after playback starts. Rotation starts disabled here and is enabled by onPrepared() once
        // playback starts.
        orientationUtils = new OrientationUtils(this, initTheme());
        //是否旋转 默认false
        orientationUtils.setEnable(false);
        //是否锁定屏幕
        initTheme().setLockLand(true);
        //是否旋转屏幕
        initTheme().setRotateViewAuto(true);
        // The click handler is replaced only when the player exposes a fullscreen button;
        // otherwise the player's own behaviour stays.
        if (initTheme().getFullscreenButton() != null) {
            //处理已经在横屏的状态下再次点击了横屏按钮
            initTheme().getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initTheme().startWindowFullscreen(VideoPlayBaseActivityDetail.this, true, true);
                    //设置导航栏颜色
                    setNavigationBarBgColor();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

        if (orientationUtils != null) {
            // Returns the orientation to portrait before the superclass handles back, when the
            // utils exist.
            orientationUtils.backToProtVideo();
        }

        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses whether or not playback ever started; isPaused then blocks rotation handling
        // until onResume clears it.
        initTheme().getCurrentPlayer().onVideoPause();
        isPaused = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        initTheme().getCurrentPlayer().onVideoResume();
        isPaused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only if onPrepared() ever marked playback as started. The orientation
        // listener is released only if initOrientationUtils() created it.
        if (isVideoStarted) {
            initTheme().getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isVideoStarted && !isPaused) {
            // Runs only while playback has started and is not paused, so configuration changes
            // before onPrepared or while paused leave the player alone.
            orientationUtils.setScreenType(0);
            initTheme().onConfigurationChanged(this, newConfig, orientationUtils);
        }
    }


    @Override
    public void onPrepared(String url, Object... objects) {
        //开始播放了才能旋转和全屏
        if (orientationUtils == null) {
            // onPrepared() needs initOrientationUtils() to have run. It applies the subclass rotation
            // setting and sets isVideoStarted, which gates release in onDestroy and rotation
            // handling.
            throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
        }
        // Rotation stays disabled until this point, and then follows the subclass's
        // isOrientationEnabled answer.
        orientationUtils.setEnable(isOrientationEnabled());
        isVideoStarted = true;
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
        // onQuitFullscreen() returns the orientation to portrait when the utils exist.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

    }

    /**
     * This and the callbacks below are empty hooks that subclasses may override.
     */
    @Override
    public void onClickStartIcon(String url, Object... objects) {

    }

    @Override
    public void onClickStartError(String url, Object... objects) {

    }

    @Override
    public void onClickStop(String url, Object... objects) {

    }

    @Override
    public void onClickStopFullscreen(String url, Object... objects) {

    }

    @Override
    public void onClickResume(String url, Object... objects) {

    }

    @Override
    public void onClickResumeFullscreen(String url, Object... objects) {

    }

    @Override
    public void onClickSeekbar(String url, Object... objects) {

    }

    @Override
    public void onClickSeekbarFullscreen(String url, Object... objects) {

    }

    @Override
    public void onAutoComplete(String url, Object... objects) {

    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {

    }


    @Override
    public void onQuitSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onEnterSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekVolume(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekPosition(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekLight(String url, Object... objects) {

    }

    @Override
    public void onPlayError(String url, Object... objects) {

    }

    @Override
    public void onClickStartThumb(String url, Object... objects) {

    }

    @Override
    public void onClickBlank(String url, Object... objects) {

    }

    @Override
    public void onClickBlankFullscreen(String url, Object... objects) {

    }
}
