/*
 * Shows one searched community user as a list row and lets the viewer follow or unfollow them.
 * bind fills the views from a CommunityUserEntity, highlights the search keyword in the nickname
 * and remembers the user id. Tapping the row opens that user's homepage. The follow button either
 * sends a logged-out viewer to the main page or calls requestFollow. On success requestFollow
 * redraws the button through updateFollowButton, posts a FollowUserEvent on the bus and shows the
 * server message.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CommunityUserEntity;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.FollowUserEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

public class CommunityUserItemView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView fansTotalView;
    private ImageView userPhoto;
    private Button followButton;
    private ImageView officialIcon;
    private ImageView creatorIcon;
    private ImageView medalIcon;
    private String url;
    private String userId;
    private String keyWord;

    public CommunityUserItemView(Context context) {
        this(context, null);
    }

    public CommunityUserItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityUserItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_community_user_view, this);
        findViewById(R.id.item_layout).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        fansTotalView = (TextView) findViewById(R.id.tv_fans_total);
        userPhoto = (ImageView) findViewById(R.id.iv_user_photo);
        followButton = (Button) findViewById(R.id.btn_follow);
        officialIcon = (ImageView) findViewById(R.id.iv_official);
        creatorIcon = (ImageView) findViewById(R.id.iv_iscreator);
        medalIcon = (ImageView) findViewById(R.id.iv_medal);
    }


    /**
     * Neither argument may be null, since the nickname and keyword are lowercased at once. The
     * match test ignores case but replace is case-sensitive. For example, nickname "LiMing" with
     * keyword "ming" passes the test, yet replace finds no "ming", so the title is shown without
     * highlight.
     */
    public void bind(final CommunityUserEntity userEntity, String keyword) {
        String title = userEntity.getNickName();
        if (title.toLowerCase().contains(keyword.toLowerCase())) {
            Spanned result = Html.fromHtml(title.replace(keyword, "<font color=\"#E6002D\">" + keyword + "</font>"));
            titleView.setText(result);
        } else {
            titleView.setText(title);
        }
        fansTotalView.setText("粉丝：" + userEntity.getFansTotal());
        GlideUtils.loadImageWithResId(userPhoto, userEntity.getPortrait(), R.mipmap.icon_login_def1);
        url = userEntity.getUrl();
        // The stored userId is what the row click opens and what requestFollow's callback compares
        // against, so rebinding the row to another user changes both.
        userId = userEntity.getUserId();
        updateFollowButton(userEntity.getIsFollow());
        // A new listener replaces the previous one on each bind. A viewer with no stored account
        // name is sent to the main page with request code 4096 instead of following; otherwise the
        // entity's user id is sent.
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoggedIn()) {
                    FragmentLauncher.openMainPageForResult((Activity) getContext(), 4096);
                } else {
                    if (userEntity != null) {
                        requestFollow(userEntity.getUserId());
                    }
                }
            }
        });
        // Each of the three badge checks sets visibility in both branches, so a reused row does
        // not keep the previous user's icons. An empty or null trophy URL hides officialIcon.
        if (!TextUtils.isEmpty(userEntity.getTrophyImg())) {
            GlideUtils.loadImageWithDrawable(officialIcon, userEntity.getTrophyImg(), null);
            officialIcon.setVisibility(VISIBLE);
        } else {
            officialIcon.setVisibility(GONE);
        }
        // Only the exact string "1" counts as a creator; any other value, including null, hides
        // the icon.
        if ("1".equals(userEntity.getIsCreator())) {
            creatorIcon.setVisibility(VISIBLE);
        } else {
            creatorIcon.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(userEntity.getMedalIcon())) {
            GlideUtils.loadImageWithDrawable(medalIcon, userEntity.getMedalIcon(), null);
            medalIcon.setVisibility(VISIBLE);
        } else {
            medalIcon.setVisibility(GONE);
        }
    }

    /**
     * The stored account name, once decoded, is sent as the token after the device id and before
     * the target user id. The request skips the cache, forces the network and is tagged
     * "bbsFollow".
     */
    private void requestFollow(final String userId) {
        String token = DefaultPrefs.getInstance().getString("key_account_name", "");
        token = StringUtils.decode(token);
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(token)
                .addParam(userId);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsFollow", paramBuilder);

        new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<BaseDataResult<FollowType>>() {
            @Override
            public void onSuccess(BaseDataResult<FollowType> baseResult, boolean isCache) {
                FollowType followType = baseResult.getData();
                if (followType != null) {
                    // The row may be bound to another user while the request is in flight. The
                    // button is redrawn only when the response's user still matches the one this
                    // view shows, but the event and toast are sent in both cases.
                    if (TextUtils.equals(userId, CommunityUserItemView.this.userId)) {
                        updateFollowButton(followType.getFollowType());
                    }
                    BusProvider.post(new FollowUserEvent());
                    ToastUtils.showReplacingToast(baseResult.getMsg());
                }
            }

            @Override
            public void onFailed(BaseDataResult<FollowType> baseResult) {
                ToastUtils.showReplacingToast(baseResult.getMsg());
            }

            @Override
            public void onErrorCode(int errorCode) {
                // Every error code shows the same generic network-error toast.
                ToastUtils.showReplacingToast("网络错误");
            }

        }, "bbsFollow");
    }

    /**
     * 1 means already followed and 2 means not followed. Any other value leaves the button as it
     * was, for example from an earlier bind. Any exception thrown while setting resources is
     * swallowed.
     */
    private void updateFollowButton(int isFollow) {
        try {
            if (isFollow == 1) {
                followButton.setText("已关注");
                followButton.setBackground(getContext().getResources().getDrawable(R.drawable.bg_cccccc_stroke_r48));
                followButton.setTextColor(getContext().getResources().getColor(R.color.color_252525));
            } else if (isFollow == 2) {
                followButton.setText("关注");
                followButton.setBackgroundResource(R.drawable.bg_e6002d_circular);
                followButton.setTextColor(getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the same preference key that requestFollow uses for its token, so passing this check
     * means that request carries a non-empty token.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }

    public void setKeyWord(String keyword) {
        this.keyWord = keyword;
    }

    /**
     * Only the row container is registered with this listener, in initView. It opens the homepage
     * of the last bound user with the fixed argument 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_layout:
                PersonalHomepageFirstActivity.start(getContext(), userId, 1);
                break;
        }
    }
}
