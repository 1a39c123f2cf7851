/*
 * Feeds a ViewPager with banner pages that seem to loop without end: the count is
 * Integer.MAX_VALUE whenever banners exist, and each page position is wrapped onto the list with a
 * modulo. Each ordinary banner page loads its image. On tap it logs the click and dispatches on
 * the banner's event flag to an in-app screen, a view intent, a shopping app, an event bus post or
 * a mini program launch. Ad-flagged banners get their own layout with no image and no tap
 * handling. After setBanners the owner calls notifyDataSetChanged, and POSITION_NONE makes that
 * rebuild every page.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BannerBean;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.ShopJumpEvent;
import com.dortabex.center.business.otto.ToShopEvent;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.wxapi.WXApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BannerPagerAdapter extends PagerAdapter {


    private Context context;

    /**
     * Copy of the last list given to setBanners; null or empty means the pager shows no pages.
     */
    List<BannerBean> banners;

    public BannerPagerAdapter(Context context) {
        this.context = context;
    }


    /**
     * Replaces the banners (bottom banners included, which share the banner fields). Does not
     * notify the pager; the owner calls notifyDataSetChanged after replacing the list.
     */
    public void setBanners(List<? extends BannerBean> banners) {
        // Copying means later changes to the caller's list do not reach the pager until setBanners
        // is called again.
        this.banners = banners == null ? null : new ArrayList<BannerBean>(banners);
    }

    @Override
    public int getCount() {
        if (banners != null && banners.size() != 0) { //最大返回数据大小，以此来完成循环轮播功能
            // Any non-empty list reports Integer.MAX_VALUE pages; instantiateItem maps each of
            // those positions back onto the real list.
            return Integer.MAX_VALUE;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 banners, pager position 7 shows banners.get(1) and position 9 shows
        // banners.get(0).
        int posi = position % banners.size(); //使用模运算来保证，第一页在最后页向右滑动的时候，显示是第一条数据，最后页在第一页向左滑动的时候，显示图片显示最后一条数据

        final BannerBean banner = banners.get(posi);

        View view;
        // Ad banners inflate a separate layout and get neither an image nor a click listener here.
        if (banner.isGdtAd()) {
            view = View.inflate(context, R.layout.item_banner_pager1, null);
            FrameLayout guangdiantong = (FrameLayout) view.findViewById(R.id.iv_index_gdt_banner);
        } else {
            String photourl = banner.getPhotourl();
            view = View.inflate(context, R.layout.item_banner_pager2, null);
            RoundImageView ivBanner = (RoundImageView) view.findViewById(R.id.iv_index_banner);
            GlideUtils.loadImageWithResId(ivBanner, photourl, R.mipmap.index_banner_default);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A banner without a target url ignores the tap entirely, so nothing is logged
                    // or opened.
                    if (banner.getGourl() == null) {
                        return;
                    }
                    Properties prop = new Properties();
                    prop.setProperty("banner_click", banner.getGourl());
                    // The report id is "1.7." followed by the banner id, e.g. banner 42 logs
                    // "1.7.42".
                    AnalyticsReporter.getInstance().appendLog("1.7." + banner.getId());
                    MobclickAgent.onEvent(context, "banner_click", banner.getGourl());
                    String flag = banner.getEventflag();
                    String url = banner.getGourl();
                    // This bundle is used only by flag "2" when the type is not 1; it carries the
                    // url as id and marks the entry as coming from a banner.
                    Bundle bun = new Bundle();
                    bun.putString("id", url);
                    bun.putString("enter_type", "From Banner");

                    // Flags are compared as strings; a flag not listed below makes the tap do
                    // nothing beyond the logging above.
                    switch (flag) {

                        case "1": //游戏详情页面

                            FragmentLauncher.openGameDetail(context, url, "default", false);

                            break;
                        case "2":

                            // Type 1 opens its screen with the raw url, any other type with the
                            // bundle built above.
                            if (banner.getType() == 1) {
                                FragmentLauncher.openFragment4192(context, url);
                            } else {
                                FragmentLauncher.openFragment4121(context, bun);
                            }

                            break;
                        case "3": //浏览器

                            Intent intent = new Intent();
                            intent.setClass(context, WebViewActivity.class);
                            intent.putExtra("url", url);
                            context.startActivity(intent);

                            break;
                        case "4": //说游网页

                            Intent intent1 = new Intent();
                            intent1.setClass(context, ShuoyouWebActivity.class);
                            // This page is given the banner content rather than the url.
                            intent1.putExtra("shuoyou_data", banner.getContent());
                            context.startActivity(intent1);

                            break;
                        case "5": //第三方网页

                            Uri uri = Uri.parse(url);
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                            // Cases 5 and 10 build the same view intent with
                            // FLAG_ACTIVITY_NEW_TASK, leaving the system to choose an app for the
                            // url.
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent2);

                            break;
                        case "6":

                            Intent intent3 = new Intent();
                            intent3.setClass(context, ActivePageActivity.class);
                            intent3.putExtra("url", url);
                            context.startActivity(intent3);

                            break;

                        case "7": //视频直播页面

                            // Video type "2" opens the player and "1" the live view, both with the
                            // url as vid and started from the application context; any other video
                            // type does nothing.
                            if (banner.getVideoType().equals("2")) {
                                Bundle b = new Bundle();
                                b.putString("vid", url);
                                FragmentLauncher.openVideoPlay(ZApplication.getAppContext(), b);
                            } else if (banner.getVideoType().equals("1")) {
                                Bundle b = new Bundle();
                                b.putString("vid", url);
                                FragmentLauncher.openLiveVideoWebView(ZApplication.getAppContext(), b);
                            }
                            break;

                        case "8":
                            CommonWebviewActivity.startWithUrl(ZApplication.getAppContext(), url);
                            break;

                        case "9":
                            YouzanWebActivity.start(context, url);

                            break;

                        case "10":
                            Uri uri1 = Uri.parse(url);
                            Intent intent4 = new Intent(Intent.ACTION_VIEW, uri1);
                            intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent4);
                            break;

                        case "11":
                            // Cases 11 and 12 try a specific installed app first; see openTaobao
                            // and openTmall.
                            openTaobao(url);
                            break;

                        case "12":
                            openTmall(url);

                            break;
                        case "13":
                            BusProvider.post(new ToShopEvent());

                            break;
                        case "14":
                            // The shared AppState fields are written before the events are posted,
                            // so any subscriber that reads them sees the new shop id and sort
                            // order.
                            AppState.shopDetailId = url;
                            AppState.sortOrder = 1;
                            BusProvider.post(new ToShopEvent());
                            BusProvider.post(new ShopJumpEvent(1));
                            break;

                        case "15":
                            WXApiManager.getInstance().launchMiniProgram(url);
                            break;
                    }
                }
            });

        }




        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity.
        container.addView(view);
        return view;
    }


    /**
     * Does nothing for a null or empty url. If the package named below is installed, the url goes
     * straight to the activity named with it. Otherwise, or if that attempt throws, a plain
     * ACTION_VIEW intent for the url is started instead.
     */
    private void openTaobao(String url) {
        if(!TextUtils.isEmpty(url)){
            try {
                if (PackageUtils.isPackageExists(context, "com.taobao.taobao")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setClassName("com.taobao.taobao",  "com.taobao.android.shop.activity.ShopUrlRouterActivity");
                    context.startActivity(intent);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent3);
                }

            } catch (Throwable e) {
                Uri uri = Uri.parse(url);
                Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent3);
            }
        }
    }


    /**
     * Same pattern as openTaobao, with a different package and target activity.
     */
    private void openTmall(String url) {
        if(!TextUtils.isEmpty(url)){
            try {
                if (PackageUtils.isPackageExists(context, "com.tmall.wireless")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setClassName("com.tmall.wireless", "com.tmall.wireless.splash.TMSplashActivity");
                    context.startActivity(intent);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent3);
                }
            } catch (Throwable e) {
                Uri uri = Uri.parse(url);
                Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent3);
            }
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned for this page.
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so replaced
        // banners show at once.
        return POSITION_NONE;
    }
}
