/*
 * Feeds a ViewPager with banner images that loop without end: the count is raised to
 * Integer.MAX_VALUE and each requested page index is folded back onto the banner list. Each page
 * is inflated fresh and its image loaded through GlideUtils with a default placeholder. A click on
 * a page opens a target chosen by that banner's action type. setBanners has to be called before
 * the pager asks for pages.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityRecommendBannerBean;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.GlideUtils;

import java.util.List;

public class BannerPagerAdapter2 extends PagerAdapter {
    private Context context;

    @Override
    public int getCount() {
        // With no banners the count is 0, so instantiateItem, which divides by the list size, is
        // never reached.
        if (banners==null||banners.size()==0)
            return 0;
        return Integer.MAX_VALUE;
    }

    public BannerPagerAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    List<CommunityRecommendBannerBean> banners;
    public void setBanners(List<CommunityRecommendBannerBean> banners) {
        this.banners = banners;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Folds the huge virtual index back into the list; with 3 banners, page 7 shows banner 1
        // (7 % 3).
        position=position%banners.size();
        final CommunityRecommendBannerBean banner = banners.get(position);
        View view = View.inflate(context, R.layout.item_banner_pager, null);
        RoundImageView imageView = view.findViewById(R.id.iv_index_banner);
        String url = banner.getImgUrl();
        GlideUtils.loadImageWithResId(imageView,url,R.mipmap.index_banner_default);

        //添加点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String actionType = banner.getActionType();
                String url = banner.getAction();
                //3，6 打开网页
                if (!"1".equals(actionType) && !"2".equals(actionType)){
                    if ("3".equals(actionType)){
                        CommonWebviewActivity.startWithUrl(context, url);
                    }else if (!"4".equals(actionType)){
                        if ("5".equals(actionType)){
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            context.startActivity(intent);
                        }else if ("6".equals(actionType)){
                            CommonWebviewActivity.startWithUrl(context, url);
                        }
                    }
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so a new banner list shows at once.
        return POSITION_NONE;
    }
}
