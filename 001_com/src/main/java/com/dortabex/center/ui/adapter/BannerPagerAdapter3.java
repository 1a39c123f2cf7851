/*
 * Shows a looping banner carousel in a ViewPager, built from a list of
 * CommunityRecommendBannerBean set through setBannerList. The pager is told there are
 * Integer.MAX_VALUE pages, and instantiateItem maps each virtual position back into the list with
 * a modulo. Each page inflates a banner layout, loads the banner image with a placeholder, and
 * handles a tap by the banner's action type. The page view itself serves as the key object that
 * the pager hands back to isViewFromObject and destroyItem.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityRecommendBannerBean;
import com.dortabex.center.ui.activity.CommunityWebviewActivity;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.ImageLoaderUtils;

import java.util.List;

public class BannerPagerAdapter3 extends PagerAdapter {
    private Context context;
    List<CommunityRecommendBannerBean> bannerList;

    public BannerPagerAdapter3(Context context){
        this.context = context;
    }

    public void setBannerList(List<CommunityRecommendBannerBean> bannerList) {
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        // Any non-empty list reports Integer.MAX_VALUE so the user can keep swiping. A null or
        // empty list gives zero pages, which also keeps instantiateItem from taking a modulo by
        // zero.
        return bannerList == null || bannerList.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Folds the virtual position back into the list; with 3 banners, position 7 shows banner 1
        // (7 % 3).
        int realIndex = position % bannerList.size();
        CommunityRecommendBannerBean banner = bannerList.get(realIndex);
        View view = View.inflate(context, R.layout.item_banner_pager, null);
        String imgUrl = banner.getImgUrl();
        ImageView imageView = view.findViewById(R.id.iv_index_banner);
        // The cast needs the view with this id to be a RoundImageView, or it throws
        // ClassCastException.
        ImageLoaderUtils.loadImageWithResPlaceholder((RoundImageView) imageView, imgUrl,
                R.mipmap.index_banner_default);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String actionType = banner.getActionType();
                String action = banner.getAction();

                // Types 1, 2 and 4, and any other value, do nothing on tap. Types 3 and 6 both
                // open the action in CommunityWebviewActivity, and type 5 passes it to another
                // app.
                if ("1".equals(actionType)) {
                } else if ("2".equals(actionType)) {
                } else if ("3".equals(actionType)) {//跳转活动url
                    CommunityWebviewActivity.start(context, action);
                }else if ("4".equals(actionType)){

                }else if ("5".equals(actionType)){
                    // An ACTION_VIEW intent lets the system choose an app for the URI in action,
                    // such as a browser for an http address.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(action);
                    intent.setData(content_url);
                    context.startActivity(intent);
                } else if ("6".equals(actionType)) {
                    CommunityWebviewActivity.start(context, action);
                }
            }
        });

        // The page view is returned as the key object, so isViewFromObject can compare by identity
        // and destroyItem can cast it back to View.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE the pager rebuilds every page on notifyDataSetChanged and reuses
        // none.
        return POSITION_NONE;
    }
}
