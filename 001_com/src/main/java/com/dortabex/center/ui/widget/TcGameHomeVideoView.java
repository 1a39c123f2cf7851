/*
 * A banner page card for one game, showing its name, intro, a download control, and either an
 * inline muted video or a cover image. bindData stores the game and its banner position, then
 * picks video or cover from the first entry of the game's video list. For a video it configures
 * the player through startVideo. Playback starts only while this card's position equals the banner
 * ViewPager's current item: 200 ms after startVideo or attachment, or 1000 ms after a bus event of
 * type 21. Taps on the card or its mask open the game detail screen and report a click. A
 * visibility tracker reports exposures. Attaching and detaching register and unregister with the
 * event bus, toggle download refreshing, and pause and release the player.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.SouthVideo;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.RefreshBtnEvent;
import com.dortabex.center.ui.activity.TencentGameDetailActivity;
import com.dortabex.center.ui.video.TcVideoView;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ScreenUtils;
import com.dortabex.center.utils.VisibilityTracker;

import java.util.List;

public class TcGameHomeVideoView extends LinearLayout {

    private TextView statusTextView;
    private TextView statusTextView2;
    private RoundedCornerContainer coverContainer;
    private RoundedCornerContainer videoContainer;
    private ImageView coverImage;
    private TextView nameTextView;
    private TextView descTextView;
    private TcDownLoadView downloadView;

    /**
     * Created once per instance in initViews. Its onVisible callback reports an exposure event
     * only after bindData has set gameInfo.
     */
    private VisibilityTracker exposureTracker;

    private  com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoBuilder;

    private OpenLightApp gameInfo;
    private TcVideoView videoView;
    private RelativeLayout.LayoutParams videoLayoutParams;

    private View clickView;
    private View clickMaskView;
    /**
     * The raw page index in the banner, which is compared directly with the ViewPager's current
     * item. Reports send position % count instead, so page 7 with count 3 is reported as "1", and
     * a count of 0 is reported as "0".
     */
    private int position;
    private int count;
    private String moduleName;
    private BannerView bannerView;
    /**
     * Only the first exposure after binding goes through reportShowThrottled (with 2000). Later
     * exposures call reportShow directly.
     */
    boolean firstExposure = true;

    public TcGameHomeVideoView(Context context) {
        this(context,null);
    }

    public TcGameHomeVideoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TcGameHomeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Required for fullscreen. Until setmActivity is called, the fullscreen button does nothing.
     */
    private Activity activity;

    public void setmActivity(Activity activity) {
        this.activity = activity;
    }

    protected void setupViews(){
        initViews();
        setupVideoView();
    }

    private void setupVideoView() {
        videoView = new TcVideoView(getContext());
        videoView.setVoiceCloseImageResource(R.mipmap.voice_close2);
        videoView.setVoiceOpenImageResource(R.mipmap.voice_open2);
        videoBuilder = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();

        int margin = getResources().getDimensionPixelSize(R.dimen.px72);
        margin = getResources().getDimensionPixelSize(R.dimen.px32);
        // The video area is the value from getDisplaySize(context, 0) minus two margins, with
        // height width/1.7777778 truncated. For example, a width of 1080 with 32-pixel margins
        // gives 1016, and 1016/1.7777778 ≈ 571.5, which truncates to 571.
        float videoWidth = ScreenUtils.getDisplaySize(getContext(),0)-2*margin;
        // 16:9 video area
        float videoHeight= videoWidth/1.7777778F;
        int videoHeightInt = (int) videoHeight;
        LogUtils2.logDebug("TcGameHomeVideoView-log",videoWidth/videoHeightInt+"");

        // Width -1 is MATCH_PARENT inside the container, whose own height is set to the same
        // computed value on the next lines.
        videoLayoutParams = new RelativeLayout.LayoutParams((int) -1, videoHeightInt);

        RelativeLayout.LayoutParams videoContainerLayoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        videoContainerLayoutParams.height = videoHeightInt;
        videoContainer.setLayoutParams(videoContainerLayoutParams);
        videoContainer.addView(videoView,videoLayoutParams);

        RelativeLayout.LayoutParams coverContainerLayoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        videoContainerLayoutParams.height = videoHeightInt;
        coverContainer.setLayoutParams(coverContainerLayoutParams);

        // The mask does the same as the whole-card listener: it opens the detail screen for the
        // bound package and reports a click with the module name and the wrapped position.
        clickMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( gameInfo!=null )
                {
                    TencentGameDetailActivity.start(getContext(),gameInfo.getPkgName());
                    GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏")
                            .addModule((TextUtils.isEmpty(moduleName)?"":moduleName))
                            .addPos((count>0?position%count:0)+"")
                            .addUrl("")
                            .addPkg(""+gameInfo.getPkgName())
                            .addName(""+gameInfo.getName()));
                }
            }
        });

        // Taps on the click area go to the player's handleClick instead of opening the detail
        // screen.
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.handleClick();
            }
        });

        if (videoView.getFullscreenButton() != null) {
            videoView.getFullscreenButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( activity!=null ){
                        videoView.startWindowFullscreen(activity, true, true);
                    }
                }
            });
        }

        videoView.startAfterPrepared();


    }

    private void initViews() {
        LogUtils2.logDebugChecked("initViewinitView" + this.hashCode());
        LayoutInflater.from(getContext()).inflate(R.layout.tc_game_home_video_view,this);
        videoContainer = (RoundedCornerContainer) findViewById(R.id.normal_video_layout);
        statusTextView = (TextView) findViewById(R.id.status_textview);
        statusTextView2 = (TextView) findViewById(R.id.status_textview1);
        coverContainer = (RoundedCornerContainer) findViewById(R.id.cover_image_layout);
        coverImage = (ImageView)findViewById(R.id.cover_image);
        nameTextView = (TextView)findViewById(R.id.game_name_textview);
        descTextView = (TextView)findViewById(R.id.desc);
        downloadView = (TcDownLoadView)findViewById(R.id.tc_down_load_view);
        clickMaskView = findViewById(R.id.ma);
        clickView = findViewById(R.id.click_view);

        // Before bindData runs, gameInfo is null, so taps on the card do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( gameInfo!=null )
                {
                    TencentGameDetailActivity.start(getContext(),gameInfo.getPkgName());
                    GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏")
                            .addModule(TextUtils.isEmpty(moduleName)?"":moduleName)
                            .addPos((count>0?position%count:0)+"")
                            .addUrl("")
                            .addPkg(""+gameInfo.getPkgName())
                            .addName(""+gameInfo.getName()));
                }
            }
        });

        if (exposureTracker == null) {
            exposureTracker = new VisibilityTracker(this, new VisibilityTracker.VisibilityListener() {
                @Override
                public void onVisible(View view) {
                    if (gameInfo != null) {
                        if (firstExposure) {
                            LogUtils2.logDebugChecked( "ExposureTracker viewExposure TcGameHomeVideoView position : " + position + " gameName : " + gameInfo.getName());
                            GameStatisticsManager.getInstance().reportShowThrottled(new TcEventA13Value().addTab("游戏")
                                    .addModule((TextUtils.isEmpty(moduleName)?"":moduleName))
                                    .addPos(String.valueOf(count>0?position%count:0))
                                    .addPkg(gameInfo.getPkgName())
                                    .addName(gameInfo.getName()),2000);
                        } else {
                            LogUtils2.logDebugChecked( "ExposureTracker viewExposure TcGameHomeVideoView position : " + position + " gameName : " + gameInfo.getName());
                            GameStatisticsManager.getInstance().reportShow(new TcEventA13Value().addTab("游戏")
                                    .addModule((TextUtils.isEmpty(moduleName)?"":moduleName))
                                    .addPos(String.valueOf(count>0?position%count:0))
                                    .addPkg(gameInfo.getPkgName())
                                    .addName(gameInfo.getName()));
                        }
                        // The flag is cleared only when gameInfo was present, so an exposure seen
                        // before binding does not use up the throttled first report.
                        firstExposure = false;
                    }
                }

                @Override
                public void onInvisible(View view) {

                }
            });

            exposureTracker.setPadding(0,getResources().getDimensionPixelSize(R.dimen.px300),0,getResources().getDimensionPixelSize(R.dimen.px148));
        }
    }

    /**
     * A null info returns immediately and leaves the previous binding, including gameInfo and
     * position, in place.
     */
    public void bindData(OpenLightApp info, BannerView bannerView, int position, int count, String moduleName){
        if ( info == null ){
            return;
        }

        if (!TextUtils.isEmpty(info.getCoverUrl()))
            LogUtils2.logDebug("setDatasetDatagetCoverUrl "+info.getCoverUrl());

        LogUtils2.logDebugChecked("setDatasetData"+this.hashCode());
        this.bannerView = bannerView;
        this.position = position;
        this.count = count;
        this.gameInfo = info;
        this.moduleName = moduleName;

        nameTextView.setText(info.getName());
        descTextView.setText(info.getEditorIntro());
        DownLoadGameEntity downLoadGameEntity = new DownLoadGameEntity(gameInfo);
        downloadView.setData(downLoadGameEntity);

        // The flag is reset on every bind so that a card reused for a game without a video does
        // not autoplay the earlier one.
        hasPlayableVideo = false;
        List<SouthVideo> videoList = info.getVideoList();
        if ( videoList!=null && videoList.size()>0 ){
            SouthVideo video = videoList.get(0);
            String playUrl = video.getPlayUrl();
            hasPlayableVideo = !TextUtils.isEmpty(playUrl) && (playUrl.contains("http")||playUrl.contains("https"));
            if ( hasPlayableVideo ){
                coverContainer.setVisibility(View.INVISIBLE);
                videoContainer.setVisibility(VISIBLE);
                String coverUrl = video.getPicUrl();
                startVideo(coverUrl, playUrl);
                LogUtils2.logDebug("setDatasetDatagetgetPicUrl "+video.getPicUrl());
            }else {
                coverContainer.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(INVISIBLE);
                GlideUtils.loadImageFullCache(coverImage,!TextUtils.isEmpty(info.getCoverUrl())?info.getCoverUrl():"",null);
            }
        }else if ( !TextUtils.isEmpty(info.getCoverUrl())){
            coverContainer.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(INVISIBLE);
            GlideUtils.loadImageFullCache(coverImage,!TextUtils.isEmpty(info.getCoverUrl())?info.getCoverUrl():"",null);
        }else {
            coverContainer.setVisibility(View.INVISIBLE);
            videoContainer.setVisibility(VISIBLE);
        }

        // A beta sub-status of 2 swaps the download control for the second status text. Any other
        // value shows the download control.
        if ( info.getBetaSubStatus()==2 ){
            downloadView.setVisibility(GONE);
            statusTextView2.setVisibility(VISIBLE);
        }else {
            downloadView.setVisibility(VISIBLE);
            statusTextView2.setVisibility(GONE);
        }


    }

    private boolean hasPlayableVideo = false;

    /**
     * Receives events only while attached, between BusProvider.register and unregister. Types 13
     * and 14 recheck visibility for exposure reporting. Type 21 schedules playback for the current
     * page.
     */
    @Subscribe
    public void commonEvent(final CommonEvent event){
        if ( event.getEventType() == 13 || event.getEventType() == 14 ){
            if ( exposureTracker!=null )
                exposureTracker.checkVisibility();
        }else if ( event.getEventType() == 21 ){
            if ( bannerView!=null ){

                // The page check happens when the event arrives. Whether a playable video exists
                // is checked only when the delayed runnable runs a second later.
                if ( position == bannerView.getmViewPager().getCurrentItem() ){
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ( hasPlayableVideo )
                                videoView.startPlayLogic();
                        }
                    },1000);
                }

            }
        }
    }

    /**
     * Autoplay on attach requires a playable video from the last bindData and is still subject to
     * the current page check in startPlayIfVisible.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if ( downloadView!=null ){
            downloadView.attachForRefresh();
        }
        if ( videoView!=null && hasPlayableVideo ){
            startPlayIfVisible();
        }

        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if ( downloadView!=null ){
            downloadView.detachForRefresh();
        }

        if ( videoView!=null ){

            // The player is paused and released on every detach. Playback resumes only through
            // attachment, startVideo, or event 21 calling startPlayLogic again.
            videoView.onVideoPause();
            videoView.release();
        }


        // Unregistering before super ends bus delivery while the view is still in its detaching
        // state.
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }


    @Subscribe
    public void refreshState(RefreshBtnEvent info){
        if ( downloadView!=null )
            downloadView.refreshDownloadState();
    }

    /**
     * Unlike the detail view, this player caches while playing. When playback completes, it posts
     * a CommonEvent of type 20 and mutes again.
     */
    private void startVideo(String cover,String videoPath){
        try {
            videoBuilder.setIsTouchWiget(false)
                    .setUrl(videoPath)
                    .setShowFullAnimation(false)
                    .setVideoTitle("")
                    .setCacheWithPlay(true)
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
                            GSYVideoManager.instance().setNeedMute(true);
                            videoView.refreshVoiceState();

                        }

                        @Override
                        public void onAutoComplete(String url, Object... objects) {
                            super.onAutoComplete(url, objects);
                            BusProvider.post(new CommonEvent(20));

                            GSYVideoManager.instance().setNeedMute(true);
                            videoView.refreshVoiceState();

                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            AppState.isVideoFullscreen = false;
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            AppState.isVideoFullscreen = true;
                        }
                    }).build(videoView);

            videoView.loadCoverImage(cover);
            // Mute is set before any playback starts, so the first frames play silently even
            // before onPrepared runs.
            GSYVideoManager.instance().setNeedMute(true);
            videoView.refreshVoiceState();

            videoView.setGSYVideoProgressListener(new com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener() {
                @Override
                public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                    LogUtils2.logDebugChecked("onProgress "+progress+" "+secProgress+" "+currentPosition+" "+duration);
                }
            });
            startPlayIfVisible();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a banner view, or when another page is current, nothing is scheduled. The page check
     * is made when scheduling, and the runnable itself does not check it again.
     */
    private void startPlayIfVisible() {
        if ( bannerView!=null ){
            if ( position == bannerView.getmViewPager().getCurrentItem() ){
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoView.startPlayLogic();
                    }
                },200);

            }
        }
    }


}
