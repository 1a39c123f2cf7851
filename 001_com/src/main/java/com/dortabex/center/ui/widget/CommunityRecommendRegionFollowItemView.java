/*
 * Shows the regions the user follows on the recommend page as a row of items, followed by one add
 * item. Login state is read from the stored account name each time it is needed. It decides
 * whether the login hint layout shows, and whether the see-all and add taps open
 * CommunityAllRegionActivity or the main page for a result. Each region item opens
 * CommunitySpecialAreaActivity for its region id.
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

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityRecommendFollowRegion;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.CommunityAllRegionActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;

import java.util.List;

/**
 * 推荐页面关注的专区
 */
public class CommunityRecommendRegionFollowItemView extends RelativeLayout implements View.OnClickListener {
    private List<CommunityRecommendFollowRegion> regions;
    private LinearLayoutContainer containerLayout;
    private View loginHintLayout;

    /**
     * No one-argument constructor is declared, so this view needs an AttributeSet, as when it is
     * inflated from a layout.
     */
    public CommunityRecommendRegionFollowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityRecommendRegionFollowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_recommend_region_follow_itemview, this);
        TextView textView = (TextView) findViewById(R.id.see_all_text);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.layout);
        // The root layout gets a null click listener; the see-all text has its own.
        rootView.setOnClickListener(null);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    CommunityAllRegionActivity.start(getContext());
                } else {
                    // Logged-out users are sent to the main page for a result with request code
                    // 8209, the same code the add item uses. The context is cast, so it must be an
                    // Activity.
                    FragmentLauncher.openMainPageForResult((Activity) getContext(), 8209);
                }
            }
        });
        loginHintLayout = findViewById(R.id.login_show_layout);
        containerLayout = (LinearLayoutContainer) findViewById(R.id.layout_container);
    }

    public void setData(List<CommunityRecommendFollowRegion> recommendFollowRegionList) {
        // Login hint visibility is set before the null check, so it updates even when the list is
        // null.
        if (isLoggedIn()) {
            //登陆显示的蒙版
            loginHintLayout.setVisibility(View.VISIBLE);
        } else {
            loginHintLayout.setVisibility(View.GONE);
        }
        this.regions = recommendFollowRegionList;
        // A null list hides the whole view and skips binding. An empty list still binds and shows
        // only the add item.
        if (recommendFollowRegionList == null) {
            setVisibility(GONE);
            return;
        }
        bindRegions();
    }

    /**
     * Logged in means the sanitized stored account name is non-empty.
     */
    private boolean isLoggedIn() {
        String account = StringUtils.sanitize(DefaultPrefs.getInstance()
                .getString("key_account_name", ""));
        return !TextUtils.isEmpty(account);
    }

    private void bindRegions() {
        // Rebuilds from scratch, so repeated setData calls don't duplicate items.
        containerLayout.removeAllViews();
        for (int index = 0; index < regions.size(); index++) {
            // 遍历所有的专区
            final CommunityRecommendFollowRegion region = regions.get(index);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.recommend_region_follow_itemview, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            TextView textView = (TextView) view.findViewById(R.id.gameName);
            View redLayout = view.findViewById(R.id.red_dot);
            // A view status of 1 shows the red dot; any other value hides it.
            if (region.getViewStatus() == 1) {
                //有红点
                redLayout.setVisibility(VISIBLE);
            } else {
                redLayout.setVisibility(GONE);
            }
            // The icon is loaded rounded through GlideUtils, with logo_dortabex as the fallback.
            GlideUtils.loadRoundedImage(imageView, region.getPhoto(), 32, R.mipmap.logo_dortabex);
            textView.setText(region.getRegionName());
            View itemLayout = view.findViewById(R.id.item_layout);
            itemLayout.setVisibility(View.VISIBLE);
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunitySpecialAreaActivity.start(getContext(), region.getRegionId());
                }
            });
            // Each region item hides the add part of the shared layout; the last item does the
            // reverse.
            view.findViewById(R.id.add_layout).setVisibility(View.GONE);
            containerLayout.addView(view);
        }
        // 添加添加专区的按钮
        View view = LayoutInflater.from(getContext()).inflate(R.layout.recommend_region_follow_itemview, null);
        view.findViewById(R.id.item_layout).setVisibility(View.GONE);
        View addLayout = view.findViewById(R.id.add_layout);
        addLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    CommunityAllRegionActivity.start(getContext());
                } else {
                    FragmentLauncher.openMainPageForResult((Activity) getContext(), 8209);
                }

            }
        });
        addLayout.setVisibility(View.VISIBLE);
        containerLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
