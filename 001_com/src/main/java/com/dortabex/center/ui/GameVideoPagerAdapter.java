/*
 * Supplies a ViewPager with game pages, each showing a game's name, intro and download control
 * plus either an autoplaying video or a cover image. Pages loop over the game list unless infinite
 * is off. Inflated pages are cached per game index with a GameVideoViewHolder as their tag, reused
 * when detached, and fully rebound by bindItem on every instantiation. setPrimaryItem records the
 * shown page in currentPosition, which setupVideo's delayed start checks so that only a page still
 * on screen after one second plays. Player callbacks keep AppState.isVideoFullscreen current and
 * post a CommonEvent when playback completes.
 */
package com.dortabex.center.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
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
import com.dortabex.center.ui.activity.TencentGameDetailActivity;
import com.dortabex.center.ui.video.TcVideoView;
import com.dortabex.center.ui.widget.RoundedCornerContainer;
import com.dortabex.center.ui.widget.TcDownLoadView;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ScreenUtils;

import java.util.List;

public class GameVideoPagerAdapter extends PagerAdapter {
    /**
     * Set only when the context is an Activity; the fullscreen button does nothing without it.
     */
    private Activity activity;
    private Context context;
    List<OpenLightApp> games;
    private boolean infinite = true;
    /**
     * Keyed by game index, so pages from different laps of the loop share one entry.
     */
    private SparseArray<View> viewCache = new SparseArray<>(); // 缓存创建好的View
    /**
     * Raw pager position of the primary page, compared with raw positions in setupVideo rather
     * than with game indexes.
     */
    private int currentPosition;
    private String moduleName;

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Refreshed whenever the pager reports its primary page; the delayed playback check in
        // setupVideo reads this value.
        currentPosition = position;
        LogUtils2.logDebugChecked("mPositionmPositionmPosition "+currentPosition);
    }

    public GameVideoPagerAdapter(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public int getCount() {
        if (infinite) {
            return games == null || games.size() == 0 ? 0 : Integer.MAX_VALUE;
        } else {
            return games == null || games.size() == 0 ? 0 : games.size();
        }

    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int itemIndex = position % games.size();
        OpenLightApp item = games.get(itemIndex);
        View view = null;
        GameVideoViewHolder holder;

        // A fresh view is inflated when none is cached or the cached one still has a parent,
        // because a view cannot sit in two pages at once. The new view then replaces the cache
        // entry.
        if (viewCache.get(itemIndex) == null || viewCache.get(itemIndex).getParent() != null) {
            // 首次创建View并添加到缓存
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.tc_game_video_banner2, container, false);
            holder = new GameVideoViewHolder(view,context);
            view.setTag(holder);
            viewCache.put(itemIndex, view);
        } else {
            // 从缓存获取View
            LogUtils2.logDebugChecked("instantiateIteminstantiateItem "+itemIndex);
            view = viewCache.get(itemIndex);
            holder = (GameVideoViewHolder) view.getTag();
        }

        // Runs for cached views too, replacing listeners, text and video setup so the page matches
        // this position.
        bindItem(view,holder, item, itemIndex, position);

        container.addView(view);
        return view;
    }

    private void bindItem(final View inflate,final GameVideoViewHolder holder, final OpenLightApp item, final int itemIndex,final int position) {

        // The content view and the whole page open the same game detail screen and report the same
        // click, with the game index as the position value.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item != null) {
                    TencentGameDetailActivity.start(context, item.getPkgName());
                    GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏").
                            addModule(TextUtils.isEmpty(moduleName)?"":moduleName).
                            addPos("" + itemIndex).addUrl("").addPkg("" + item.getPkgName()).
                            addName("" + item.getName())
                    );
                }
            }
        });

        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.videoPlayer.handleClick();
            }
        });

        if (null != holder.videoPlayer.getFullscreenButton()) {
            holder.videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an Activity context, fullscreen is not started.
                    if (activity != null) {
                        holder.videoPlayer.startWindowFullscreen(activity, true, true);
                    }
                }
            });
        }
        holder.videoPlayer.startAfterPrepared();


        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item != null) {
                    TencentGameDetailActivity.start(context, item.getPkgName());
                    GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏").
                            addModule(TextUtils.isEmpty(moduleName)?"":moduleName).
                            addPos("" + itemIndex).addUrl("").addPkg("" + item.getPkgName()).
                            addName("" + item.getName())
                    );
                }
            }
        });

        holder.gameNameText.setText(item.getName());
        holder.descText.setText(item.getEditorIntro());
        DownLoadGameEntity gameEntity = new DownLoadGameEntity(item);
        holder.downloadView.setData(gameEntity);

        List<SouthVideo> videoList = item.getVideoList();

        if (videoList != null && videoList.size() > 0) {
            SouthVideo southVideo = videoList.get(0);
            boolean isPlay = false;
            // The first video counts as playable only when its URL is non-empty and contains
            // "http", which also matches "https". Otherwise the cover image is shown instead.
            if (!TextUtils.isEmpty(southVideo.getPlayUrl()) && (southVideo.getPlayUrl().contains("http") || southVideo.getPlayUrl().contains("https"))) {
                isPlay = true;
            }
            if (isPlay) {
                holder.coverImageLayout.setVisibility(View.INVISIBLE);
                holder.normalVideoLayout.setVisibility(View.VISIBLE);
                setupVideo(southVideo.getPicUrl(), southVideo.getPlayUrl(),holder.videoOptionBuilder, holder.videoPlayer,position);
            } else {
                holder.coverImageLayout.setVisibility(View.VISIBLE);
                holder.normalVideoLayout.setVisibility(View.INVISIBLE);
                GlideUtils.loadImageFullCache(holder.coverImage, TextUtils.isEmpty(item.getCoverUrl()) ? "" : item.getCoverUrl(), null);
            }
        } else {
            // With no video list the video area stays visible, but setupVideo is not called for
            // this item.
            holder.coverImageLayout.setVisibility(View.INVISIBLE);
            holder.normalVideoLayout.setVisibility(View.VISIBLE);
        }


        // A status value of 2 swaps the download control for statusText1; any other value shows
        // the download control.
        if (item.getBetaSubStatus() == 2) {
            holder.downloadView.setVisibility(View.GONE);
            holder.statusText1.setVisibility(View.VISIBLE);
        } else {
            holder.downloadView.setVisibility(View.VISIBLE);
            holder.statusText1.setVisibility(View.GONE);
        }


    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed views stay in viewCache and are reused when their game index is instantiated
        // again.
        container.removeView((View) object);

    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt after notifyDataSetChanged.
        return POSITION_NONE;
    }


    /**
     * Looks up a page's views once and is stored as the view's tag, so cached pages skip
     * findViewById. It also sizes the video and cover areas.
     */
    static class GameVideoViewHolder {
        public ImageView coverImage;
        public TextView statusText;
        public TextView statusText1;
        public TextView gameNameText;
        public TcVideoView videoPlayer;
        public TcDownLoadView downloadView;
        public TextView descText;
        public View contentView;
        RoundedCornerContainer normalVideoLayout;
        RoundedCornerContainer coverImageLayout;
        com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoOptionBuilder;

        public View clickView;;

        GameVideoViewHolder(View inflate, Context context) {
            videoPlayer = (TcVideoView) inflate.findViewById(R.id.video_player);
            // One option builder per holder, reconfigured by setupVideo each time the page is
            // bound.
            videoOptionBuilder = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();
            normalVideoLayout = (RoundedCornerContainer) inflate.findViewById(R.id.normal_video_layout);
            statusText = (TextView) inflate.findViewById(R.id.status_textview);
            statusText1 = (TextView) inflate.findViewById(R.id.status_textview1);

            coverImageLayout = (RoundedCornerContainer) inflate.findViewById(R.id.cover_image_layout);
            coverImage = (ImageView) inflate.findViewById(R.id.cover_image);
            gameNameText = (TextView) inflate.findViewById(R.id.game_name_textview);
            descText = (TextView) inflate.findViewById(R.id.desc);
            downloadView = (TcDownLoadView) inflate.findViewById(R.id.tc_down_load_view);
            contentView = inflate.findViewById(R.id.ma);
            clickView = inflate.findViewById(R.id.click_view);

            int pxSpace = context.getResources().getDimensionPixelSize(R.dimen.px72);

            // Video and cover height follow 16:9 of the value from
            // ScreenUtils.getDisplaySize(context, 0) minus px72 on each side. If that value is
            // 1080 and px72 is 72 px, the height is (1080 - 144) / (16 / 9) = 526 px after
            // truncation.
            int height = (int) ((ScreenUtils.getDisplaySize(context, 0) - (pxSpace *2)) / (16.0F / 9.0F));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) normalVideoLayout.getLayoutParams();
            params1.height = height;
            normalVideoLayout.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) coverImageLayout.getLayoutParams();
            params2.height = height;
            coverImageLayout.setLayoutParams(params2);
        }
    }


    /**
     * Configures the holder's builder with this URL, applies it to the player, loads the cover and
     * schedules playback. Any exception during setup is printed and swallowed, leaving the page
     * without that setup.
     */
    private void setupVideo(String picUrl, String url, com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoOptionBuilder, TcVideoView videoPlayer,int position) {
        try {
            videoOptionBuilder.setIsTouchWiget(false)
                    .setUrl(url)
                    .setShowFullAnimation(false)
                    .setVideoTitle("")
                    .setCacheWithPlay(false)
                    .setRotateViewAuto(true)
                    .setLockLand(false)
                    .setNeedLockFull(false)
                    .setShowFullAnimation(true)
                    .setVideoAllCallBack(new GSYSampleCallBack() {

                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                        }

                        // The empty body means the base start-icon handling is not run.
                        @Override
                        public void onClickStartIcon(String url, Object... objects) {
                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            // Keeps AppState.isVideoFullscreen in step with this player entering
                            // and leaving fullscreen.
                            AppState.isVideoFullscreen = false;
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            AppState.isVideoFullscreen = true;
                        }

                        @Override
                        public void onAutoComplete(String url, Object... objects) {
                            super.onAutoComplete(url, objects);
                            // Completion is announced on the event bus as a CommonEvent with code
                            // 20.
                            BusProvider.post(new CommonEvent(20));
                        }

                    }).build(videoPlayer);
            /* 设置封面  */
            videoPlayer.loadCoverImage(picUrl);
            LogUtils2.logDebugChecked("mPositionmPosition-log "+ currentPosition +" position "+position);
            // 延迟1秒后，仅当该页仍为当前页时开始播放
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {

                    // position is the raw pager position, so another lap showing the same game
                    // does not match. For example, binding position 5 and then settling on 6
                    // within the second leaves this video idle.
                    if (currentPosition == position) {
                        videoPlayer.startPlayLogic();
                    }

                }
            }, 1000L);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onPositionChanged(int position) {


    }
}
