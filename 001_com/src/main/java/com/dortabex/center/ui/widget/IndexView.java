/*
 * Combines a banner, a flipping notice strip and four shortcut icons in one inflated layout.
 * setData fills the icons from the first four list entries, and setNoticeData rebuilds the flipper
 * with one child per notice; both keep their list in a field for later taps. Icon taps reach
 * onClick, which records a stats event and position and then opens a screen. A notice tap opens a
 * page or a game detail, chosen by that notice's flag type. buildAccountUrl wraps a target address
 * with stored account values through UrlParams and UrlEncryptor.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContextHolder;
import com.dortabex.center.bean.IconListBean;
import com.dortabex.center.bean.NoticeBean;
import com.dortabex.center.business.network.request.base.param.UrlParams;
import com.dortabex.center.business.network.url.UrlEncryptor;
import com.dortabex.center.business.stats.StatsTracker;
import com.dortabex.center.common.prefs.PreferenceStore;
import com.dortabex.center.common.util.EncodeUtils;
import com.dortabex.center.common.util.ViewUtils;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.ResourceUtils;

import java.util.List;

public class IndexView extends LinearLayout implements View.OnClickListener {
    /**
     * Set at the end of initView from getContext(); used by the notice click handlers and onClick
     * to start activities.
     */
    private Context context;
    //轮播
    private IndexBannerView bannerView;
    private ViewFlipper noticeFlipper;
    //4个图标区域
    private LinearLayout icon1Layout;
    private ImageView icon1Image;
    private TextView icon1Text;
    private LinearLayout icon2Layout;
    private ImageView icon2Image;
    private TextView icon2Text;
    private LinearLayout icon3Layout;
    private ImageView icon3Image;
    private TextView icon3Text;
    private LinearLayout icon4Layout;
    private ImageView icon4Image;
    private TextView icon4Text;

    private List<IconListBean> iconList;
    private List<NoticeBean> noticeList;


    /**
     * Value of the third icon's eventflag that makes onClick open a web page instead of a
     * fragment.
     */
    private int iconEventFlag = 3;//活动类型标识

    /**
     * Each constructor calls its own super and then initView, so the layout is inflated exactly
     * once per instance.
     */
    public IndexView(Context context) {
        super(context);
        initView();
    }
    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public IndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.item_index_banner, this);

        //首页轮播图
        bannerView = (IndexBannerView) ViewUtils.findView(this, R.id.index_banner_view);
        //公告滚动
        noticeFlipper = (ViewFlipper) ViewUtils.findView(this, R.id.vf_index_notice,this);
        //4个图标
        icon1Layout = (LinearLayout) ViewUtils.findView(this, R.id.ll_icon1,this);
        icon1Image = (ImageView) ViewUtils.findView(this, R.id.iv_icon1);
        icon1Text = (TextView) ViewUtils.findView(this, R.id.tv_icon1);

        icon2Layout = (LinearLayout) ViewUtils.findView(this, R.id.ll_icon2,this);
        icon2Image = (ImageView) ViewUtils.findView(this, R.id.iv_icon2);
        icon2Text = (TextView) ViewUtils.findView(this, R.id.tv_icon2);

        icon3Layout = (LinearLayout) ViewUtils.findView(this, R.id.ll_icon3,this);
        icon3Image = (ImageView) ViewUtils.findView(this, R.id.iv_icon3);
        icon3Text = (TextView) ViewUtils.findView(this, R.id.tv_icon3);

        icon4Layout = (LinearLayout) ViewUtils.findView(this, R.id.ll_icon4,this);
        icon4Image = (ImageView) ViewUtils.findView(this, R.id.iv_icon4);
        icon4Text = (TextView) ViewUtils.findView(this, R.id.tv_icon4);

        context = getContext();
    }

    /**
     * 多层嵌套滑动指定中间层
     */
    public void setNestParent(ViewGroup viewGroup) {
        // Forwards the nested-scroll parent to the banner; bannerView is always set by the
        // constructor, so this is callable right after construction.
        bannerView.setNestParent(viewGroup);
    }

    public void setData(List<IconListBean> iconListBeen) {
        // A null list is ignored, leaving earlier icons and iconList unchanged.
        if (iconListBeen == null) {
            return;
        }
        iconList = iconListBeen;
        // Entries are read by fixed index 0 to 3. With fewer than four, get throws
        // IndexOutOfBoundsException, which the catch prints. For example, a two-entry list loads
        // images 1 and 2, then fails at index 2 before any label is set.
        try {
            Glide.with(getContext()).load(iconList.get(0).getIconpath()).into(icon1Image);
            Glide.with(getContext()).load(iconList.get(1).getIconpath()).into(icon2Image);
            Glide.with(getContext()).load(iconList.get(2).getIconpath()).into(icon3Image);
            Glide.with(getContext()).load(iconList.get(3).getIconpath()).into(icon4Image);
            icon1Text.setText(iconList.get(0).getIconname());
            icon2Text.setText(iconList.get(1).getIconname());
            icon3Text.setText(iconList.get(2).getIconname());
            icon4Text.setText(iconList.get(3).getIconname());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 公告
     */
    public void setNoticeData(List<NoticeBean> noticeBeanList) {

        noticeList = noticeBeanList;
        // A null list leaves the current notices in place; otherwise old children are removed
        // first, so repeated calls don't pile up entries.
        if (noticeList != null) {
            noticeFlipper.removeAllViews();
            for (int i = 0; i < noticeList.size(); i++) {
                View noticeItem = View.inflate(context, R.layout.item_notice, null);

                TextView titleText = (TextView) noticeItem.findViewById(R.id.index_tv_title);

                    ((TextView) noticeItem.findViewById(R.id.index_tv_content)).setText( " : " + noticeBeanList.get(i).getTitle());

                // The content view shows the title after a " : " separator, while the title view
                // shows the description.
                titleText.setText(noticeList.get(i).getDescribe());
                // The flag, list and index are copied into final locals so each anonymous listener
                // keeps the values of its own notice.
                final String flagType = noticeList.get(i).getFlag_type();
                final List<NoticeBean> notices = noticeBeanList;
                final int position = i;
                noticeFlipper.addView(noticeItem);
                noticeItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                        // Switching on a null flagType throws NullPointerException, which the
                        // catch absorbs, so such a notice does nothing when tapped.
                        switch (flagType) {
                            // Flag "2" passes the notice content, not its URL, to
                            // ShuoyouWebActivity.
                            case "2":
                                Intent scanActivity = new Intent();
                                scanActivity.setClass(context, ShuoyouWebActivity.class);
                                scanActivity.putExtra("", notices.get(position).getContent());
                                context.startActivity(scanActivity);
                                break;
                            case "3":
                                // Flag "3" passes the notice URL to openGameDetail with the fixed
                                // arguments "default" and false.
                                FragmentLauncher.openGameDetail(context, notices.get(position).getUrl(), "default", false);
                                break;
                            // Any other flag value opens the notice URL in WebViewActivity.
                            default:
                                if (notices != null) {
                                    String url = notices.get(position).getUrl();
                                    Intent startIntent = new Intent(context, WebViewActivity.class);
                                    startIntent.putExtra("url", url);
                                    context.startActivity(startIntent);
                                }
                                break;

                        }
                    } catch (NullPointerException e) {
                            e.printStackTrace();

                        }
                    }
                });

            }
        }
    }


    @Override
    public void onClick(View v) {
        // Taps before the first non-null setData are ignored because iconList is still null.
        if (iconList == null) {
            return;
        }
        switch (v.getId()) {
            // Each icon logs a click event with its localized label and a position string before
            // navigating.
            case R.id.ll_icon1:
                StatsTracker.trackEvent("banner_icon_click",ResourceUtils.getString(R.string.index_newgame));
                StatsTracker.instance().trackPosition("1.5");
                FragmentLauncher.openFragment4209(getContext());
                break;
            case R.id.ll_icon2:
                StatsTracker.trackEvent("banner_icon_click",ResourceUtils.getString(R.string.index_shuoyou));
                StatsTracker.instance().trackPosition("1.2");
               FragmentLauncher.openShuoyouList(context,null);
                break;
            case R.id.ll_icon3:
                StatsTracker.trackEvent("banner_icon_click",ResourceUtils.getString(R.string.index_topic));
                StatsTracker.instance().trackPosition("1.3");
                // Only this icon reads its bean. When eventflag equals iconEventFlag, gourl is
                // wrapped by buildAccountUrl and opened in WebViewActivity; otherwise a fixed
                // fragment opens. A list shorter than three entries makes get(2) throw here,
                // outside any catch.
                if (iconList.get(2).getEventflag() == iconEventFlag) {
                    Intent intet = new Intent(context, WebViewActivity.class);
                    intet.putExtra("url", buildAccountUrl(iconList.get(2).getGourl()));
                    context.startActivity(intet);
                } else {
                    FragmentLauncher.openFragment4119(context);
                }
                break;
            case R.id.ll_icon4:
                StatsTracker.trackEvent("banner_icon_click",ResourceUtils.getString(R.string.index_cloud));
                StatsTracker.instance().trackPosition("1.4");
                FragmentLauncher.openFragment4185(getContext());
                break;
        }
    }


    /**
     * 构建请求URL 方法
     * @param url 请求地址
     */
    public String buildAccountUrl(String url) {
        // The stored account name and password are each passed through EncodeUtils.encode before
        // being added.
        String pwd = EncodeUtils.encode(PreferenceStore.instance().getString("key_account_pwd", ""));
        String usr = EncodeUtils.encode(PreferenceStore.instance().getString("key_account_name", ""));

        // Parameters go in this order: defaults, user, password, then setSigned, then the target
        // url. The result is passed to UrlEncryptor with the application context to produce the
        // returned string.
        UrlParams request = new UrlParams()
                .setDefaults()
                .addParam(usr)
                .addParam(pwd)
                .setSigned()
                .addParam(url);
        return UrlEncryptor.execute(AppContextHolder.get(), "", request);
    }
}
