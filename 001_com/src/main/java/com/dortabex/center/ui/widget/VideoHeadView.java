package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.bean.VideoBannerBean;
import com.dortabex.center.business.stat.StatTracker;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.ImageLoader;

import java.util.List;
import java.util.Properties;

/**
 * Header with two banner images. Each one opens a target chosen by its event flag.
 */
public class VideoHeadView extends LinearLayout implements View.OnClickListener {


    private ImageView banner1View;
    private ImageView banner2View;
    private List<VideoBannerBean> bannerList;
    public OnHeadViewListener listener;

    public VideoHeadView(Context context) {
        super(context);
        initView();
    }

    public VideoHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All constructors inflate the same layout and make both banners click into this view.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_video_banner, this);
        banner1View = (ImageView) ViewFinder.findWithClick(this, R.id.video_banner1, this);
        banner2View = (ImageView) ViewFinder.findWithClick(this, R.id.video_banner2, this);
    }

    /**
     * 填充数据
     */
    public void setData(List<VideoBannerBean> list) {
        // Fewer than two items hides the view and keeps any earlier list. Only the first two items
        // are shown.
        if (list == null || list.size() < 2) {
            setVisibility(GONE);
            return;
        }
        bannerList = list;
        setVisibility(VISIBLE);
        ImageLoader.loadRound(banner1View, list.get(0).getPhotoUrl(), 20, R.mipmap.category_default_cir);
        ImageLoader.loadRound(banner2View, list.get(1).getPhotoUrl(), 20, R.mipmap.category_default_cir);
    }

    @Override
    public void onClick(View v) {
        // Clicks before valid data do nothing. The listener is notified before navigation starts.
        if (bannerList != null) {
            switch (v.getId()) {
                case R.id.video_banner1:
                    if (listener != null) {
                        listener.onBannerClick();
                    }
                    openBannerLink(0);
                    break;
                case R.id.video_banner2:
                    if (listener != null) {
                        listener.onBannerClick();
                    }
                    openBannerLink(1);
                    break;
            }
        }
    }

    private void openBannerLink(int index) {

        // A null target URL skips both the stats and the navigation.
        if (bannerList.get(index).getGoUrl() == null) {
            return;
        }
        Properties properties = new Properties();
        properties.setProperty("banner_click", bannerList.get(index).getGoUrl());
        StatService.trackCustomKVEvent(getContext(), "count", properties);
        // A banner with id 12 is tracked as "1.7.12".
        StatTracker.getInstance().track("1.7."+bannerList.get(index).getId());
        MobclickAgent.onEvent(getContext(), "banner_click", bannerList.get(index).getGoUrl());

        String eventFlag = bannerList.get(index).getEventFlag();
        if (eventFlag == null) {
            return;
        }
        String go_Url = bannerList.get(index).getGoUrl();
        String videoType = bannerList.get(index).getVideoType();
        ShuoyouDetail content = bannerList.get(index).getContent();

        Bundle bundle = new Bundle();
        bundle.putString("id", go_Url);
        bundle.putString("enter_type", "From Banner");

        // Flags are tested with separate ifs. "3" and "5" both open the URL in WebViewActivity,
        // and "7" picks the player by videoType. The bundle is used only for "2".
        if (eventFlag.equals("3")) {
            //打开内置浏览器(任意网址)
            Intent intent = new Intent();
            intent.setClass(getContext(), WebViewActivity.class);
            intent.putExtra("url", go_Url);
            getContext().startActivity(intent);
        }
        if (eventFlag.equals("1")) {
            FragmentLauncher.openGameDetail(getContext(), go_Url, "default", false);
        }
        if (eventFlag.equals("2")) {
            FragmentLauncher.openFragment4121(getContext(), bundle);
        }
        if (eventFlag.equals("5")) {  //打开内置浏览器
            Intent intent = new Intent();
            intent.setClass(getContext(), WebViewActivity.class);
            intent.putExtra("url", go_Url);
            getContext().startActivity(intent);
        }

        if (eventFlag.equals("4")) {  //跳转到说有页面
            Intent intent = new Intent();
            intent.setClass(getContext(), ShuoyouWebActivity.class);
            intent.putExtra("shuoyou_data", content);
            getContext().startActivity(intent);
        }
        if (eventFlag.equals("6")) {  //跳转到活动页面
            Intent intent = new Intent();
            intent.setClass(getContext(), ActivePageActivity.class);
            intent.putExtra("url", go_Url);
            getContext().startActivity(intent);
        }
        if (eventFlag.equals("7") && "2".equals(videoType)) {    //跳转到说有小视频页面
            Bundle b = new Bundle();
            b.putString("vid", go_Url);
            FragmentLauncher.openVideoPlay(ZApplication.getAppContext(), b);
        }
        if (eventFlag.equals("7") && "1".equals(videoType)) {    //跳转到说有小视频页面
            Bundle b = new Bundle();
            b.putString("vid", go_Url);
            FragmentLauncher.openLiveVideoWebView(ZApplication.getAppContext(), b);
        }
    }


    /**
     * Replaces any earlier listener. Null is allowed, since onClick checks for it.
     */
    public void setOnHeadViewListener(OnHeadViewListener listener) {
        this.listener = listener;
    }

    public interface OnHeadViewListener {
        void onBannerClick();
    }
}
