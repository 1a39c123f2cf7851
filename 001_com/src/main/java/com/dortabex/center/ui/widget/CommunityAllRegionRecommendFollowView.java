/*
 * Lists recommended regions as rows inside a LinearLayoutContainer, each with an icon, a name and
 * a follow text button. bindRecommendRegions rebuilds all rows on each call that passes its null
 * checks and sets each follow button from the region's isFollow flag. The icon and the name both
 * open the region's special-area page. The follow button sends a follow request; on a success code
 * it restyles that row's button from the returned follow type, toasts the message, notifies the
 * RegionListener and posts a CommonEvent on the bus.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.CommunityAllRegionDataEntity;
import com.dortabex.center.bean.CommunityAllRegionEntity;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.adapter.CommunityRegionAdapter2.RegionListener;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class CommunityAllRegionRecommendFollowView extends RelativeLayout implements View.OnClickListener {

    /**
     * Holds one inflated row per recommended region; each bind clears it and fills it again.
     */
    private LinearLayoutContainer containerLayout;

    public CommunityAllRegionRecommendFollowView(Context context) {
        this(context, null);
    }

    public CommunityAllRegionRecommendFollowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CommunityAllRegionRecommendFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_all_region_recommend_follow_item_view, this);

        containerLayout = (LinearLayoutContainer) findViewById(R.id.layout_container);
    }

    /**
     * A null entity or a null recommend list returns early and keeps the rows from the last bind.
     * An empty list removes every row.
     */
    public void bindRecommendRegions(CommunityAllRegionEntity regionEntity, RegionListener listener) {
        if (regionEntity == null || null == regionEntity.getRecommendRegionList()) {
            return;
        }

        final List<CommunityAllRegionDataEntity.RecommendRegionListBean> recommendRegionList =
                regionEntity.getRecommendRegionList();

        containerLayout.removeAllViews();
        for (int i = 0; i < recommendRegionList.size(); i++) {

            final CommunityAllRegionDataEntity.RecommendRegionListBean region =
                    recommendRegionList.get(i);

            // Rows are inflated with a null root, so the container supplies the layout params when
            // each row is added.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.all_region_recommend_follow_item_view, null);
            ImageView portraitImage = (ImageView) view.findViewById(R.id.portrait_image);
            portraitImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunitySpecialAreaActivity.start(getContext(), region.getRegionId());
                }
            });

            GlideUtils.loadRoundedImage(portraitImage,region.getRegionIcon(),32,R.mipmap.logo_dortabex);
            TextView regionNameText = (TextView) view.findViewById(R.id.region_name_text);
            regionNameText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunitySpecialAreaActivity.start(getContext(), region.getRegionId());
                }
            });
            regionNameText.setText(region.getRegionName());

            // Declared final so the response callback can restyle this exact row's button after
            // the request returns, even though the loop has moved on.
            final TextView followText = (TextView) view.findViewById(R.id.follow_text);
            // Only an isFollow of exactly 1 starts the row in the followed style; every other
            // value starts it as unfollowed.
            setFollowStatus(followText, region.getIsFollow() == 1);
            followText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiClient.getInstance().followBbsRegion(region.getRegionId(), new ResponseCallback<BaseRowResult<FollowType>>() {
                        @Override
                        public void onSuccess(BaseRowResult<FollowType> result, boolean success) {
                            // On any other code, or in onFailed, the button keeps its old style
                            // and nothing is shown.
                            if ("1".equals(result.getCode())) {
                                // 操作成功
                                if(result.getData().getFollowType() == 1) {
                                    setFollowStatus(followText, true);
                                } else {
                                    setFollowStatus(followText, false);
                                }
                                ToastUtils.showReplacingToast(result.getMsg());
                                if (null != listener) {
                                    listener.onRegionChanged();
                                }
                                BusProvider.post(new CommonEvent(1));
                            }
                        }

                        @Override
                        public void onFailed(BaseRowResult<FollowType> result) {

                        }
                    });
                }
            });
            containerLayout.addView(view);
        }
    }

    /**
     * Sets background, text colour and label in one place for the given row's button. Following
     * gets bg_cccccc_stroke_r48, color_252525 and 已关注 (followed); otherwise it gets
     * bg_e6002d_circular, white and 关注 (follow). A null view is ignored.
     */
    private void setFollowStatus(TextView textView, boolean isFollow) {
        if (null != textView) {
            if (isFollow) {
                textView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_cccccc_stroke_r48));
                textView.setTextColor(getContext().getResources().getColor(R.color.color_252525));
                textView.setText("已关注");
            } else {
                textView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_e6002d_circular));
                textView.setTextColor(getContext().getResources().getColor(R.color.white));
                textView.setText("关注");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}
