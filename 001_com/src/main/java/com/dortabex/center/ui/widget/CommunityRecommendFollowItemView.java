/*
 * Lists recommended users to follow on the recommend page, one inflated row per user inside a
 * LinearLayoutContainer, each with a portrait, nickname, post count and follow button. Tapping a
 * row's follow button sends a bbsFollow request built from the device id, the stored account name
 * and that user's id. The button's look changes only when the server answers with a follow type:
 * followedType gives the outlined grey style and unfollowedType the red filled style.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CommunityUserRecommendFollowEntity;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

/**
 * 推荐页面关注的用户
 */
public class CommunityRecommendFollowItemView extends RelativeLayout implements View.OnClickListener {
    private LinearLayoutContainer containerLayout;
    private List<CommunityUserRecommendFollowEntity> followUsers;
    /**
     * Codes compared with the response's follow type. 1 selects the grey outlined button style and
     * 2 the red filled style; any other value leaves the button unchanged.
     */
    private int followedType = 1;
    private int unfollowedType = 2;

    public CommunityRecommendFollowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CommunityRecommendFollowItemView(Context context) {
        this(context, null);
    }

    public CommunityRecommendFollowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_recommend_follow_itemview, this);
        containerLayout = (LinearLayoutContainer) findViewById(R.id.layout_container);
    }

    /**
     * A null list keeps the current rows; an empty list clears them.
     */
    public void setData(List<CommunityUserRecommendFollowEntity> followUserList) {
        if (followUserList == null) {
            return;
        }
        followUsers = followUserList;
        bindUsers();
    }

    private void bindUsers() {
        // Old rows are removed first, so repeated setData calls replace rows instead of stacking
        // them.
        containerLayout.removeAllViews();
        for (int index = 0; index < followUsers.size(); index++) {

            final CommunityUserRecommendFollowEntity user = followUsers.get(index);
            // Inflated with a null parent, so the row root's own layout params are dropped and the
            // container's defaults apply when the row is added.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.recommend_follow_itemview, null);
            ImageView imageView = view.findViewById(R.id.portrait_image);
            TextView nicknameText = view.findViewById(R.id.nickname_text);
            TextView postNumText = view.findViewById(R.id.post_num_text);
            GlideUtils.loadImageTransformed(imageView, user.getPortrait(), R.mipmap.photo_user);
            nicknameText.setText(user.getNickName());
            postNumText.setText("帖子：" + user.getPostNum());
            final TextView followButton = view.findViewById(R.id.follow_text);
            // Each listener captures its own user and button, so a tap affects only that row.
            followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    postFollow(user.getUserId(), followButton);
                }
            });
            containerLayout.addView(view);
        }
    }


    private void postFollow(String followUserId, final TextView followButton) {
        // The account name is read from preferences and sanitized; an empty value is still sent.
        String account = StringUtils.sanitize(DefaultPrefs.getInstance()
                .getString("key_account_name", ""));
        // Parameters are added in order: device id, account, then the id of the user to follow.
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId().addParam(account).addParam(followUserId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsFollow", builder);
        LogUtils2.logDebug("postBbsFollow-log", "account : " + account);
        LogUtils2.logDebug("postBbsFollow-log", "userId : " + followUserId);
        // Caching is off and the network is forced, so each tap reaches the server. The request is
        // tagged bbsFollow.
        new HttpRequester.RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build().executeWithTag(new ResponseCallback<BaseDataResult<FollowType>>() {
            @Override
            public void onSuccess(BaseDataResult<FollowType> result, boolean fromCache) {
                FollowType data =  result.getData();
                // The logging sits in a try/catch, so a Gson failure cannot stop the button update
                // below.
                try {
                    LogUtils2.logDebug("postBbsFollow-log", "data : " + new Gson().toJson(data));
                    LogUtils2.logDebug("postBbsFollow-log", "data : " + (data == null));
                } catch (Exception e) {
                }
                // A null data or an unknown follow type leaves the button as it was.
                if (data != null) {
                    if (data.getFollowType() == followedType) {
                        LogUtils2.logDebug("postBbsFollow-log", "FOLLOW_SUCCESS : " + unfollowedType);
                        followButton.setBackground(getContext().getResources().getDrawable(R.drawable.bg_cccccc_stroke_r48));
                        followButton.setTextColor(getContext().getResources().getColor(R.color.color_252525));
                    } else if (data.getFollowType() == unfollowedType) {
                        LogUtils2.logDebug("postBbsFollow-log", "FOLLOW_CACEL : " + unfollowedType);
                        followButton.setBackground(getContext().getResources().getDrawable(R.drawable.bg_e80630_r29));
                        followButton.setTextColor(getContext().getResources().getColor(R.color.white));
                    }
                }
            }

            @Override
            public void onFailed(BaseDataResult<FollowType> responseBean) {
                LogUtils2.logDebug("WWXXXXXXXXXX", new Gson().toJson(responseBean));
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onErrorCode(int statusCode) {
                super.onErrorCode(statusCode);
            }

            // Calls through to the parent first, then logs the sanitized raw response.
            @Override
            public void onResponse(String response, int statusCode) {
                super.onResponse(response, statusCode);
                LogUtils2.logDebug("XXXXXXXXX1", StringUtils.sanitize(response));
            }
        }, "bbsFollow");
    }

    @Override
    public void onClick(View v) {

    }
}
