/*
 * Embeds one video player in a fixed-height area and prepares it for a given video URL and cover
 * image. The constructor inflates the layout, creates the player and an option builder, and adds
 * the player to the normal video layout. playVideo then creates the orientation helper, wires the
 * fullscreen button, and configures the builder. It binds the builder to the player and loads the
 * cover image. Player callbacks keep the audio muted after preparation and on entering fullscreen,
 * and they record the fullscreen state in the shared AppState flag. Detaching releases the
 * orientation helper's listener.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.ui.video.TcVideoView2;

public class TcGameDetailVideoView extends LinearLayout {
    /**
     * Every constructor takes an Activity because the fullscreen switch and OrientationUtils are
     * both built from it.
     */
    private Activity activity;
    private TcVideoView2 videoView;
    private OrientationUtils orientationUtils;
    private com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoBuilder;

    private RelativeLayout normalVideoLayout;

    public TcGameDetailVideoView(Activity activity){
        this(activity, null);
    }

    public TcGameDetailVideoView(Activity activity, AttributeSet attrs){
        this(activity, attrs,0);
    }

    public TcGameDetailVideoView(Activity activity, AttributeSet attrs, int defStyle){
        super(activity, attrs, defStyle);
        this.activity = activity;
        initView();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.tc_game_detail_video_view,this);
        initViewRefs();
        videoView = new TcVideoView2(activity);
        videoBuilder = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();

        // A width of -1 is MATCH_PARENT. The height is fixed by the px608 dimension, whatever the
        // video's own aspect ratio.
        LayoutParams layoutParams = new LayoutParams(-1,getResources().getDimensionPixelSize(R.dimen.px608));
        layoutParams.gravity= Gravity.CENTER_HORIZONTAL;
        normalVideoLayout.addView(videoView,layoutParams);

    }

    /**
     * Each call builds a new OrientationUtils and reapplies every option to the same builder
     * before binding it to the player again.
     */
    public void playVideo(String coverUrl, String path){
        initVideo2(coverUrl, path);
    }

    private void initViewRefs() {
        normalVideoLayout = (RelativeLayout) findViewById(R.id.normal_video_layout);
    }


    private void initVideo2(String coverUrl, String path) {
        orientationUtils = new OrientationUtils(activity, videoView);
        // Automatic rotation is switched off, but the helper must exist before onPrepared runs,
        // because that callback checks it.
        orientationUtils.setEnable(false);

        if (videoView.getFullscreenButton() != null) {
            // Only wired when the player provides a fullscreen button. A tap opens the player in a
            // fullscreen window attached to the stored activity.
            videoView.getFullscreenButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoView.startWindowFullscreen(activity, true, true);
                }
            });
        }

        // Any exception during configuration is printed and swallowed, so the view stays in place
        // without the cover being loaded.
        try {
            videoBuilder.setIsTouchWiget(false)
                    .setUrl(path)
                    .setShowFullAnimation(false)
                    .setVideoTitle("")
                    .setCacheWithPlay(false)
                    .setRotateViewAuto(true)
                    .setLockLand(false)
                    .setNeedLockFull(false)
                    .setShowFullAnimation(true)
                    .setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                        @Override
                        public void onClickStartIcon(String url, Object... objects) {
                        }

                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            if (orientationUtils == null) {
                                throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
                            }
                            // Playback is forced to muted once the video is prepared, and
                            // refreshVoiceState is called right after so the player reflects that
                            // mute setting.
                            GSYVideoManager.instance().setNeedMute(true);
                            videoView.refreshVoiceState();
                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            // The m callback clears AppState.isVideoFullscreen and the l callback sets
                            // it, so the flag follows whichever of the two fired last.
                            AppState.isVideoFullscreen = false;
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            AppState.isVideoFullscreen = true;
                            // Mute is applied again on entering fullscreen, together with setting
                            // the global fullscreen flag that onQuitFullscreen clears.
                            GSYVideoManager.instance().setNeedMute(true);
                            videoView.refreshVoiceState();
                        }
                    }).build(videoView);
            // The title text and the back button are hidden only after build, once the options
            // have been applied to the player.
            videoView.getTitleTextView().setVisibility(GONE);
            videoView.getBackButton().setVisibility(GONE);

            videoView.loadCoverImage(coverUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching releases only the orientation listener, and only if playVideo has already
        // created the helper.
        super.onDetachedFromWindow();
        if (videoView != null) {
            if (orientationUtils != null) {
                orientationUtils.releaseListener();
            }
        }
    }
}
