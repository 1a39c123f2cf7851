/*
 * Shows one new-follower message with the follower's avatar, name and follow time, and lets the
 * user follow back. setData stores the row and chooses between the follow button and the
 * mutual-follow layout from the row's mutual flag. Taps reach this view's onClick, which opens the
 * follower's homepage or sends a bbsFollow request. The request callback redraws the follow state
 * only if the view still holds the same row, and it posts a PersonalHomePageEvent whenever the
 * response carries data.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.bean.MessageCenterEntity;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PersonalHomePageEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;

/**
 * 关注item
 */
public class MessageCenterFollowItemView extends RelativeLayout implements View.OnClickListener {
    private ImageView avatarImage;
    private TextView followButton;
    private TextView nameText;
    private TextView descText;
    private LinearLayout followLayout;
    private MessageCenterEntity.MessageCenterRows rows;
    /**
     * Time of the last follow request in milliseconds; onClick compares against it to drop
     * repeated taps.
     */
    private long lastClickTime;

    public MessageCenterFollowItemView(Context context) {
        this(context, null);
    }

    public MessageCenterFollowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageCenterFollowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The avatar, follow button and follow layout are looked up with this view passed in, and
     * onClick tells them apart by id.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_center_follow_item_view, this);
        avatarImage = (ImageView) ViewFinder.findClickableView(this, R.id.iv_avatar, this);
        followButton = (TextView) ViewFinder.findClickableView(this, R.id.btn_follow, this);
        followLayout = (LinearLayout) ViewFinder.findClickableView(this, R.id.follow_layout, this);
        nameText = (TextView) ViewFinder.findView(this, R.id.tv_user_name);
        descText = (TextView) ViewFinder.findView(this, R.id.tv_desc);
    }

    public void setData(MessageCenterEntity.MessageCenterRows rows) {
        this.rows = rows;
        GlideUtils.loadImageTransformed(avatarImage, rows.getPortrait(), R.mipmap.icon_login_def1);
        nameText.setText(rows.getNickName());
        // Two spaces separate the "started following you" text from the creation time.
        String desc = String.format("开始关注你了  %s", rows.getCreateTime());
        descText.setText(desc);
        updateFollowState(rows.getIsMutuality());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_avatar) {
            PersonalHomepageFirstActivity.start(getContext(), String.valueOf(rows.getUserId()), 1);
        } else if (v.getId() == R.id.btn_follow || v.getId() == R.id.follow_layout) {
            // Taps within 200 ms of the last request are dropped. For example, after a request at
            // t=1000 a tap at 1200 is ignored and one at 1201 is sent.
            if (System.currentTimeMillis() - lastClickTime > 200) {
                follow(rows.getUserId());
            }
        }
    }

    /**
     * 请求关注接口，成功后刷新关注状态
     */
    private void follow(String bitUserId) {
        lastClickTime = System.currentTimeMillis();
        // Snapshot of the row at request time. The callback compares it with the current row so
        // that a view rebound to another row is not updated with a stale result.
        final MessageCenterEntity.MessageCenterRows requestRows = rows;
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // Parameters are added in order: device id, decoded account name, then the target user id.
        ParamBuilder paramBuilder = new ParamBuilder().addDeviceId().addParam(accountName).addParam(bitUserId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsFollow", paramBuilder);
        // The cache is bypassed and the network forced so that the follow always reaches the
        // server; the request is tagged "bbsFollow".
        new RequestBuilder().setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true).build()
                .executeWithTag(new ResponseCallback<BaseDataResult<FollowType>>() {
            @Override
            public void onSuccess(BaseDataResult<FollowType> followTypeBaseDataResult, boolean fromCache) {
                FollowType followType = followTypeBaseDataResult.getData();
                if (followType != null) {
                    if (requestRows == rows) {
                        updateFollowState(String.valueOf(followType.getIsMutuality()));
                    }
                    BusProvider.post(new PersonalHomePageEvent(1));
                }
            }

            @Override
            public void onFailed(BaseDataResult<FollowType> baseDataResult) {
                ToastUtils.showReplacingToast(baseDataResult.getMsg());
            }

            @Override
            public void onErrorCode(int errorCode) {
                // Network errors show a generic "network error" toast and leave the follow state
                // unchanged.
                ToastUtils.showReplacingToast("网络错误");
            }
        }, "bbsFollow");
    }

    /**
     * A value of "1" means the follow is mutual and shows the follow layout; any other value shows
     * the follow button. A null value throws on the equals call.
     */
    private void updateFollowState(String followState) {
        if (followState.equals("1")) {
            followLayout.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
        } else {
            followLayout.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
        }
    }
}
