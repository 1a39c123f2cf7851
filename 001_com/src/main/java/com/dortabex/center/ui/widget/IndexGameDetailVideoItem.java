/*
 * Home-page game video row: a video player over the game's icon, name, description and a download
 * button. setData binds the row, sets up the player with a cover image, and then requests the
 * video's source URL; when it arrives, the player is given the URL and, on Wi-Fi, started after a
 * short delay. While attached, the view is on the event bus and runs a timed task that works out
 * the time left in the video; detaching releases the videos and cancels that task. The flag
 * isSourceLoaded and the bound bean link these steps, so reattaching can restart a loaded video
 * and late replies for an older bean are dropped.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.GameDetailVideo;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.JsonResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.video.GameDetailVideoPlayer;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.TimedTaskManager;

import org.json.JSONObject;

public class IndexGameDetailVideoItem extends LinearLayout {

    private GameDetailVideoPlayer videoPlayer;
    private TextView descText;
    private RelativeLayout gameItemLayout;
    private ImageView itemImage;
    private DownLoadItemView5 downloadView;
    private TextView titleText;
    /**
     * One option builder per view, reused on every bind to apply the cover, title and caching
     * options to the player.
     */
    private com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder playerManager;
    private GameDetailVideo videoBean;

    public IndexGameDetailVideoItem(Context context) {
        this(context,null);
    }

    public IndexGameDetailVideoItem(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IndexGameDetailVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // The timer key comes from this instance's hash code, and attach and detach both add the
        // same 2022 offset, so schedule and cancel target the same task.
        timerId = hashCode();
        LayoutInflater.from(getContext()).inflate(R.layout.index_game_detail_video_item, this);
        titleText = ViewFinder.findView(this,R.id.tv_title);
        itemImage = (ImageView) findViewById(R.id.iv_item_game);
        descText = (TextView)findViewById(R.id.tv_dec);
        videoPlayer = (GameDetailVideoPlayer) findViewById(R.id.detail_player);
        // Resizes the player's start button to a px174 square and centres it in its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.px174),
                getResources().getDimensionPixelOffset(R.dimen.px174));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoPlayer.getStartButton().setLayoutParams(layoutParams);
        gameItemLayout = (RelativeLayout) findViewById(R.id.game_item);
        playerManager = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();
        gameItemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while opening the detail is printed and dropped, including a tap
                // before any bean has been bound.
                try{
                    FragmentLauncher.openGameDetail(getContext(), videoBean.getGameId(),"index",true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The download button is created in code and added to the game row rather than taken from
        // the layout.
        downloadView = new DownLoadItemView5(getContext());
        gameItemLayout.addView(downloadView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
        try{
            if(CommonUtil.isWifiConnected( ZApplication.getAppContext() ) && videoPlayer != null){
                // On reattach, a video whose source is already set is restarted by simulating a
                // tap on its start button, only on Wi-Fi.
                if(isSourceLoaded){
                    videoPlayer.onClick(videoPlayer.getStartButton());
                }
            }
            // The task key matches the one cancelled in onDetachedFromWindow; without that cancel,
            // the task would keep running after the view leaves the window.
            TimedTaskManager.schedule(timerId + 2022, new TimedTaskManager.TaskCallback() {
                @Override
                public void onTimeout() {
                    // While the player's status is anything other than 6, the time left is
                    // computed; at status 6 the countdown view is hidden.
                    if(videoPlayer != null && videoPlayer.getCurStatus() != 6 ){
                            //倒计时时间
                            long duration = videoPlayer.getDuration();
                            // Time left is the player's duration minus the shared manager's
                            // current position, both in milliseconds.
                            long timeLeft = duration - GSYVideoManager.instance().getCurrentPosition();
                            long day = (long) Math.floor(timeLeft / (24 * 60 * 60 * 1000));
                            long hour = (long) Math.floor((timeLeft % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
                            // Minutes drop whole hours and seconds drop whole minutes, so 125000
                            // ms left gives 2 min 5 s and the text "02:05"; 3725000 ms also gives
                            // "02:05".
                            long min = (long) Math.floor((timeLeft % (60 * 60 * 1000)) / (60 * 1000));
                            long sec = Math.round((timeLeft % (60 * 1000)) / 1000);
                            // Values under 10 get a leading zero so both fields are always two
                            // digits.
                            String timeStr = (min < 10 ? "0" + min : String.valueOf(min)) + ":" + (sec < 10 ? "0" + sec : String.valueOf(sec));
                            if (countdownText != null) {
                                // A duration of zero or less hides the countdown view, otherwise
                                // it is shown.
                                if (duration > 0) {
                                    countdownText.setVisibility(VISIBLE);
                                } else {
                                    countdownText.setVisibility(GONE);
                                }
                            }
                        if(countdownText != null){
                            countdownText.setText(timeStr);
                        }
                    }else if(videoPlayer.getCurStatus() == 6 && countdownText != null){
                        countdownText.setVisibility(GONE);
                    }
                }
            },1000,true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private int timerId;
    /**
     * False from each setData until the source URL has been applied to the player; only then does
     * onAttachedToWindow restart playback.
     */
    private boolean isSourceLoaded;
    private TextView countdownText;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
        // Releases through the shared GSYVideoManager rather than through this item's own player
        // object.
        GSYVideoManager.releaseAllVideos();
        TimedTaskManager.cancel(timerId + 2022);
    }

    private boolean autoPlay = true;

    /**
     * Binds a home-page game video row (type "7"): the game's name, icon and description, its
     * download button, and the video's cover. The video's source is then fetched by vid, and
     * playback starts by itself on Wi-Fi. A null bean keeps the previous row.
     */
    public void setData(GameDetailVideo videoBean, int position) {
        if (videoBean == null) {
            return;
        }
        this.videoBean = videoBean;
        // Reset before the new request so a reattach cannot restart a video from the previous
        // bean.
        isSourceLoaded = false;
        titleText.setText(videoBean.getGameName());
        descText.setText(videoBean.getDesc());
        GlideUtils.loadImageWithResId(itemImage, videoBean.getIcon(), R.mipmap.logo_dortabex);
        downloadView.bindData(videoBean.getGameInfoList(), "default", false, false);
        // A new cover view is made for each bind and handed to the builder as the player's
        // thumbnail.
        ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideUtils.loadImageWithResId(cover, videoBean.getPic(), R.mipmap.category_default);
        playerManager.setThumbPlay(true).setThumbImageView(cover).setIsTouchWiget(false)
                .setCacheWithPlay(true).setVideoTitle(videoBean.getGameName()).build(videoPlayer);
        // Must run after videoBean is assigned, because the request reads the source and vid from
        // it.
        getGameDetailVideo();
    }

    public void getGameDetailVideo(){
        // Snapshot of the bean the request was made for, compared in the callback to spot a
        // rebind.
        final GameDetailVideo requestBean = videoBean;
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(videoBean.getSource())
                .addParam(videoBean.getVid());
        String method = "getVideoSource";
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
                method, paramBuilder);
        HttpRequester requester = new HttpRequester.RequestBuilder()
                .setForceNetwork(true)
                .setCacheKey( ApiUrlBuilder.hashParams(method,"") )
                .setRequestUrl(url)
                .build();
        requester.execute(new JsonResponseCallback<String>() {
            @Override
            public void onSuccess(String object, boolean isCacheData) {
                try{
                    // A reply that arrives after setData has bound a different bean is ignored, so
                    // the player never shows another row's video.
                    if (requestBean != videoBean) {
                        return;
                    }
                    JSONObject json = new JSONObject(object);
                    JSONObject dataJson = json.getJSONObject("data");
                    // The reply must hold data.rows.sourceUrl; if any level is missing, the
                    // exception is caught and isSourceLoaded stays false.
                    JSONObject rowsJson = dataJson.getJSONObject("rows");
                    String sourceUrl = rowsJson.getString("sourceUrl");
                    videoPlayer.setUp(sourceUrl,true,"");
                    isSourceLoaded = true;
                    // Playback is started 500 ms after setup, and only if the device is still on
                    // Wi-Fi at that moment.
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(CommonUtil.isWifiConnected( ZApplication.getAppContext() ) && videoPlayer != null){
                                    videoPlayer.onClick(videoPlayer.getStartButton());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    },500);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onFailed(String errorType) {
            }

            @Override
            public void onErrorCode(int errorCode) {
            }
        });
    }


}
