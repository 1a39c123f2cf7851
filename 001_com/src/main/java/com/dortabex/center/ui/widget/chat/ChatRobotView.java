/*
 * Renders one robot chat message from a RobotInfo: an optional time, a first block of text lines,
 * then an image or a video, then a second block of lines that can act as tappable replies. setData
 * rebuilds everything inside chatLayout on each call and first releases any earlier video player,
 * so one view can be rebound to different messages. Images open a one-item preview when tapped. A
 * video is configured by initVideo3 and started at once. Reply taps are posted on the bus as
 * ChatEvent, and the attach and detach callbacks resume or release playback when this view holds a
 * player.
 */
package com.dortabex.center.ui.widget.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.RobotBean;
import com.dortabex.center.bean.RobotInfo;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.ChatEvent;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.preview.GPreviewBuilder;
import com.dortabex.center.ui.preview.enitity.ThumbViewInfo;
import com.dortabex.center.ui.video.ListVideoPlayer;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatRobotView extends RelativeLayout {

    /**
     * Non-null only while the bound message shows a video. setData and the attach and detach
     * callbacks treat it as the marker for that case.
     */
    private ListVideoPlayer videoPlayer;
    /**
     * Created for each video in initVideo3 and released along with the player.
     */
    private OrientationUtils orientationUtils;

    /**
     * These pixel sizes are read once from dimension resources in initViews and reused for every
     * child built by setData.
     */
    private int imageWidth;
    private int imageHeight;
    private int videoHeight;
    private int imageMargin;
    private int textSpacing;
    private int itemTopMargin;
    private int textSize;

    private TextView timeText;

    private LinearLayout chatLayout;

    /**
     * Kept alongside getContext because the player, OrientationUtils and full-screen calls take an
     * Activity.
     */
    private Activity activity;

    public ChatRobotView(Activity activity){
        super(activity);
        this.activity = activity;
        initViews();
    }

    private void initViews(){
        // Inflated straight into this RelativeLayout, so tv_time and chat_layout become children
        // of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.chat_robot_view, this);

        timeText = (TextView) ViewFinder.findView(this, R.id.tv_time);

        chatLayout = (LinearLayout) ViewFinder.findView(this, R.id.chat_layout);

        imageWidth = getResources().getDimensionPixelSize(R.dimen.px732);
        imageHeight = getResources().getDimensionPixelSize(R.dimen.px556);
        imageMargin = getResources().getDimensionPixelSize(R.dimen.px22);
        textSpacing = getResources().getDimensionPixelSize(R.dimen.px12);
        itemTopMargin = getResources().getDimensionPixelSize(R.dimen.px36);
        textSize = getResources().getDimensionPixelSize(R.dimen.px39);
        videoHeight = getResources().getDimensionPixelSize(R.dimen.px412);


    }

    /**
     * info and its RobotBean must be non-null, since both are dereferenced without checks.
     */
    public void setData(final RobotInfo info){

        // Before rebuilding, the previous message's playback and rotation listener are released
        // and the field is cleared, so a message without video is not treated as holding a player.
        if(videoPlayer != null){
            GSYVideoManager.releaseAllVideos();
            if(null!= orientationUtils){
                orientationUtils.releaseListener();
            }
            videoPlayer = null;
        }

        // Every child from the previous bind is discarded. Nothing is reused between messages.
        chatLayout.removeAllViews();

        final RobotBean robotBean = info.getRobotBean();

        timeText.setText(TimeUtils.formatTime(info.getTime(),"yyyy-MM-dd HH:mm"));
        // Only a showTime of 1 shows the time. Any other value, 0 included, hides it.
        timeText.setVisibility(info.getShowTime() == 1 ? View.VISIBLE : View.GONE);

        List<RobotBean.TextDes> textDesList = robotBean.getDes();
        if(textDesList != null) {
            for (final RobotBean.TextDes des : textDesList) {

                TextView view = new TextView(getContext());
                view.setTextColor(Color.parseColor("#444444"));
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                final int type = des.getType();
                // Bit 0x08 of the type turns the line into a link: the highlight range is colored
                // and clickable. Only when bit 0x02 is also set does a tap open Bluetooth
                // settings. For example, type 0x0A does both, while type 0x08 colors the range but
                // the tap does nothing.
                if((type & 0x08)==0x08) {
                    // Without LinkMovementMethod the ClickableSpan would never receive taps.
                    view.setMovementMethod(LinkMovementMethod.getInstance());
                    String text = des.getDes();
                    RobotBean.Highlight highlight = des.getHighlight();
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0000ff"));
                    ClickableSpan clickableSpan = new ClickableSpan(){
                        @Override
                        public void onClick(View widget) {
                            if((type & 0x02)==0x02){
                                openBluetoothSettings();
                            }
                        }
                    };
                    SpannableString spannableString = new SpannableString(text);
                    // The highlight must be non-null, with start and end inside the text (end
                    // exclusive). For example, 0 and 4 over "Open settings" mark "Open".
                    // Out-of-range values make setSpan throw.
                    spannableString.setSpan(colorSpan, highlight.getStart(), highlight.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(clickableSpan, highlight.getStart(), highlight.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    view.setText(spannableString);
                }else{
                    view.setText(des.getDes());
                }

                chatLayout.addView(view);
            }

        }

        // A local resource image wins over a URL, because the URL branch runs only when the
        // resource id is 0.
        final int imageRes = robotBean.getIres();
        final String imageUrl = robotBean.getIurl();

        if(imageRes != 0){

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header, so the MIME type is known without decoding
            // pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), imageRes, opts);

            // A resource whose type cannot be read, or that is reported as video/mp4, adds nothing
            // to the layout.
            if(!TextUtils.isEmpty(opts.outMimeType) && !"video/mp4".equals(opts.outMimeType)) {

                ImageView image = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.setMargins(0, imageMargin, 0, 0);
                chatLayout.addView(image, params);
                // GIF resources go through Glide so they animate, caching the source bytes on
                // disk. Other types are set directly on the ImageView.
                if ("image/gif".equals(opts.outMimeType)) {
                    Glide.with(getContext()).load(Integer.valueOf(imageRes)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
                } else {
                    image.setImageResource(imageRes);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPreview(0, new ThumbViewInfo(imageRes));
                    }
                });
            }

        }else if(!TextUtils.isEmpty(imageUrl)){

            String videoUrl = robotBean.getVurl();
            // A video is shown only when vurl ends in ".mp4", and imageUrl then becomes its cover
            // instead of an image. For example, iurl "a.jpg" with vurl "b.mp4" gives a player with
            // that cover. With vurl "b.m3u8", a.jpg is shown as a plain image.
            if(!TextUtils.isEmpty(videoUrl) && videoUrl.endsWith(".mp4")) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, videoHeight);
                // The player is stored in the field before initVideo3 runs, because that method
                // reads the field.
                videoPlayer = new ListVideoPlayer(activity);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.setMargins(0, imageMargin, 0, 0);
                chatLayout.addView(videoPlayer, params);
                initVideo3(imageUrl, videoUrl);

            }else {

                ImageView image = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.setMargins(0, imageMargin, 0, 0);
                chatLayout.addView(image, params);
                // Only the ".gif" suffix selects animated loading. A GIF URL without it goes
                // through GlideUtils.loadImage.
                if (imageUrl.endsWith(".gif")) {
                    Glide.with(getContext()).load(imageUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
                } else {
                    GlideUtils.loadImage(image, imageUrl);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPreview(0, new ThumbViewInfo(imageUrl));
                    }
                });
            }
        }

        // The extra spacing applies to the first des2 item only and then drops to 0. If
        // itemTopMargin is 36 px and textSpacing is 12 px, the first item gets 48 px and the rest
        // 36 px.
        int textTopMargin = textSpacing;
        List<RobotBean.TextDes> textDes2List = robotBean.getDes2();
        if(textDes2List != null) {
            for (final RobotBean.TextDes des : textDes2List) {
                View fView = null;
                final int type = des.getType();
                final String text = des.getDes();
                // Type 0 is plain text. Any other type inflates chat_item_view, whose tv_des is
                // tappable.
                if(type == 0){
                    TextView view = new TextView(getContext());
                    fView = view;
                    view.setTextColor(Color.parseColor("#444444"));
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, + textSize);
                    view.setText(text);
                }else{
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_view, null);
                    fView = view;
                    TextView textView = (TextView)view.findViewById(R.id.tv_des);
                    textView.setText(text);
                    final int chatId = des.getChatId();
                    textView.setOnClickListener(new View.OnClickListener() {

                        // Each reply's listener keeps its own time, so taps are debounced per
                        // item. Taps within 1000 ms of the last accepted one are dropped, e.g.
                        // taps at t, t+600 and t+1200 ms post events only at t and t+1200.
                        private long lastClickTime;

                        @Override
                        public void onClick(View v) {
                            LogUtils2.d("ChatRobotView onClick chatId="+chatId+", text="+text+", type="+type);
                            long now = SystemClock.uptimeMillis();
                            if(now - lastClickTime > 1000) {
                                lastClickTime = now;
                                // The event carries the chat id, the tapped item and the whole
                                // message it belongs to.
                                BusProvider.post(new ChatEvent(chatId,des,info));
                            }
                        }
                    });
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, itemTopMargin+textTopMargin, 0, 0);
                textTopMargin = 0;
                chatLayout.addView(fView,params);
            }
        }
    }

    private void openBluetoothSettings() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        // Started from this view's context, which is the Activity passed to the constructor.
        getContext().startActivity(intent);
    }

    /**
     * Set true in onPrepared. setData does not reset it when a new message is bound.
     */
    protected boolean videoPrepared;

    /**
     * Configures the player and starts playback. Rotation stays off until callback onPrepared enables it
     * and sets videoPrepared.
     */
    private  void initVideo3(String coverUrl, String videoUrl){

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(activity, videoPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);
        videoPlayer.setRotateViewAuto(true);
        // The fullscreen button is null-checked before its click handler is replaced.
        if(videoPlayer.getFullscreenButton() != null) {
            videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直接横屏
                    videoPlayer.startWindowFullscreen(activity, true, true);
                }
            });
        }
        try {
            List<GSYVideoModel> videoPlayItemList = new ArrayList<>();
            videoPlayItemList.add(new GSYVideoModel(videoUrl, ""));
            videoPlayer.setUpPlaylist(videoPlayItemList, true, 0);

            //增加封面
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The cover is loaded from the message's image URL, with category_default given as the
            // resource id.
            GlideUtils.loadImageWithResId(imageView, coverUrl, R.mipmap.category_default);
            videoPlayer.setThumbImageView(imageView);

            //是否可以滑动调整
            videoPlayer.setIsTouchWiget(true);
            videoPlayer.setLockLand(false);
            videoPlayer.setShowFullAnimation(false);
            videoPlayer.setNeedLockFull(true);

            videoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
                @Override
                public void onStartPrepared(String url, Object... objects){

                }

                @Override
                public void onPrepared(String url, Object... objects) {
                    if (orientationUtils == null) {
                        throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
                    } else {
                        orientationUtils.setEnable(true);
                        videoPrepared = true;
                    }
                }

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
                    // Runs on every entry to full screen and styles the back button of the
                    // full-window player returned at that moment.
                    videoPlayer.getFullWindowPlayer().getBackButton().setImageResource(R.drawable.sl_back_btn);
                    videoPlayer.getFullWindowPlayer().getBackButton().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returning from the full-window player sets screen type 1 before
                            // calling GSYVideoManager.backFromWindowFull.
                            orientationUtils.setScreenType(1);
                            GSYVideoManager.backFromWindowFull(activity);
                        }
                    });
                }

                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    if (orientationUtils != null) {
                        // Null-checked because this callback can run while orientationUtils is not
                        // set.
                        orientationUtils.backToProtVideo();
                    }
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
            });

            // Locking the screen turns rotation off, and unlocking turns it back on.
            videoPlayer.setLockClickListener(new LockClickListener() {
                @Override
                public void onClick(View view, boolean lock) {
                    if (orientationUtils != null) {
                        orientationUtils.setEnable(!lock);
                    }
                }
            });

            //开始播放
            videoPlayer.onClick(videoPlayer.getStartButton());
        }catch(Exception e){
            // If playlist, cover or callback setup throws, the error is printed, the player stays
            // in the layout and playback is not started here.
            e.printStackTrace();
        }

    }

    private void showPreview(int position,ThumbViewInfo thumbViewInfo){
        // A one-item list, so callers pass position 0. The preview is launched from ZApplication's
        // top activity, not from this view's activity.
        ArrayList<ThumbViewInfo> thumbInfoList = new ArrayList<>();
        thumbInfoList.add(thumbViewInfo);

        GPreviewBuilder.from(ZApplication.getTopActivity())
                .setData(thumbInfoList)
                .setCurrentIndex(position)
                .setSingleFling(true)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .start();

    }

    /**
     * Set by the attach and detach callbacks, and only while videoPlayer is non-null.
     */
    protected boolean detached;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When a player is present, reattaching resumes the shared manager, and playback restarts
        // on its own only over Wi-Fi.
        if(videoPlayer != null) {
            detached = false;
            GSYVideoManager.onResume();
            if(CommonUtil.isWifiConnected(ZApplication.getAppContext())){
                this.videoPlayer.onClick(this.videoPlayer.getStartButton());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(videoPlayer != null) {
            detached = true;
            // Detaching releases playback and the rotation listener but keeps videoPlayer, so a
            // later attach can resume and restart it.
            GSYVideoManager.releaseAllVideos();
            if (null != this.orientationUtils) {
                this.orientationUtils.releaseListener();
            }
        }
    }


    public interface RobotInfoProvider{
        RobotInfo getRobotInfo();
    }

}
