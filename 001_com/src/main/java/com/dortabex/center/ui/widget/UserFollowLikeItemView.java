/*
 * List row for one user in a follow or like list. setData shows the avatar, name and optional
 * signature, and sets up a follow control whose look depends on pageType. Tapping the avatar opens
 * that user's homepage. Tapping the follow button or layout sends a "bbsFollow" request at most
 * once per 500 ms; on success it redraws the control from the server's answer and posts a
 * PersonalHomePageEvent. pageType must be set before setData, because updateFollowButton reads it
 * and changes nothing for values other than 1, 2 and 3.
 */
package com.dortabex.center.ui.widget;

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
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.bean.UserFollowLikeRow;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PersonalHomePageEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

public class UserFollowLikeItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView avatarView;
    private ImageView followImage;
    private TextView followButton;
    private TextView userNameText;
    private TextView signText;
    private LinearLayout followLayout;
    /**
     * Set by setData and read by onClick, so setData must run before any tap.
     */
    private UserFollowLikeRow row;
    /**
     * 1 and 3 show a text follow button, and 2 shows only the mutual-follow layout; the default 0
     * leaves the control as inflated.
     */
    private int pageType;
    /**
     * Time of the last follow request in ms; it starts at 0, so the first tap always passes the
     * 500 ms check.
     */
    private long lastClickTime;

    public UserFollowLikeItemView(Context context) {
        this(context,null);
    }

    public UserFollowLikeItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UserFollowLikeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.user_allow_like_item_view, this);
        // onClick switches on these three ids: avatar, follow button and follow layout.
        avatarView = (ImageView) ViewFinder.findViewWithClick(this, R.id.iv_avatar, this);
        followButton = (TextView) ViewFinder.findViewWithClick(this, R.id.btn_follow, this);
        followLayout = (LinearLayout) ViewFinder.findViewWithClick(this, R.id.follow_layout, this);
        followImage = (ImageView) findViewById(R.id.follow_image);
        userNameText = (TextView) ViewFinder.findView(this, R.id.tv_user_name);
        signText = (TextView) ViewFinder.findView(this, R.id.tv_sign);
    }

    public void setData(UserFollowLikeRow row) {
        this.row = row;
        GlideUtils.loadImageTransformed(avatarView,row.getPortrait(),R.mipmap.icon_login_def1);
        userNameText.setText(row.getUserName());
        String signature = row.getSignature();
        // With no signature, the name is centered vertically in the row and the signature line is
        // hidden.
        if (TextUtils.isEmpty(signature)){
            RelativeLayout.LayoutParams params= (LayoutParams) userNameText.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            userNameText.setLayoutParams(params);
            signText.setVisibility(GONE);
        }else {
            RelativeLayout.LayoutParams params= (LayoutParams) userNameText.getLayoutParams();
            // addRule with 0 removes the centering rule, which an earlier setData with an empty
            // signature would otherwise leave on the same layout params.
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            userNameText.setLayoutParams(params);
            signText.setVisibility(VISIBLE);
            signText.setText(signature);
        }
        // isSelf 1 hides both follow controls, so no follow control shows on the user's own row.
        if (row.getIsSelf()==1){
            followLayout.setVisibility(GONE);
            followButton.setVisibility(GONE);
        }else {
            updateFollowButton(row.getIsMutuality(),row.getIsFollow());
        }
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_avatar:
                // The user id is passed as a string together with the fixed value 1.
                PersonalHomepageFirstActivity.start(getContext(),String.valueOf(row.getUserId()), 1);
                break;
            case R.id.btn_follow:
            case R.id.follow_layout:
                // A second tap within 500 ms of the last request, say at 300 ms, is ignored.
                // lastClickTime is set when a request starts, not when it ends.
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    requestFollow(row.getUserId());
                }
                break;
                default:
                    break;
        }
    }

    private void requestFollow(int userId) {
        lastClickTime = System.currentTimeMillis();
        // The saved account name, or an empty string if none is saved, is passed through
        // StringUtils.encode before being added as a parameter.
        String loginName =
                DefaultPrefs.getInstance().getString(
                        "key_account_name", "");
        loginName = StringUtils.encode(loginName);
        ParamBuilder params = new ParamBuilder()
                .addDeviceId()
                .addParam(loginName)
                .addIntParam(userId);
        // Parameters are added in this order: device id, account name, target user id.
        // ApiUrlBuilder combines them with the public base URL and the "bbsFollow" action.
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsFollow", params);
        // Caching is off and the network is forced, so each toggle reaches the server; the request
        // is tagged "bbsFollow".
        new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<BaseDataResult<FollowType>>() {

                    @Override
                    public void onSuccess(BaseDataResult<FollowType> result,
                                          boolean fromNetwork) {
                        FollowType data = result.getData();
                        // A success without data leaves the control unchanged and posts no event.
                        if (data != null) {
                            updateFollowButton(data.getIsMutuality(),data.getFollowType());
                            // Notifies bus subscribers of the change with the value 1.
                            BusProvider.post(new PersonalHomePageEvent(1));
                        }
                    }

                    @Override
                    public void onFailed(BaseDataResult<FollowType> result) {
                        // Shows the server's message; onErrorCode shows a fixed network-error text
                        // instead.
                        ToastUtils.showReplacingToast(result.getMsg());
                    }

                    @Override
                    public void onErrorCode(int code) {
                        ToastUtils.showReplacingToast("网络错误");
                    }
                }, "bbsFollow");
    }

    private void updateFollowButton(int isMutuality, int followType) {
        LogUtils2.logInfo("changeBtnStatus isMutuality:"+isMutuality+",followType:"+followType);
        // followType is read only for pages 1 and 3, and isMutuality only for page 2.
        switch (pageType){
            case 1:
            case 3:
                followLayout.setVisibility(GONE);
                followImage.setVisibility(GONE);
                followButton.setVisibility(VISIBLE);
                // followType 1 gets the followed label, the outline background and dark text; any
                // other value gets the follow label, the other background and white text.
                if (followType == 1) {//已关注
                    followButton.setText("已关注");
                    followButton.setBackground(getContext().getResources().getDrawable(R.drawable.bg_cccccc_stroke_r48));
                    followButton.setTextColor(getContext().getResources().getColor(R.color.color_252525));
                } else {
                    followButton.setText("关注");
                    followButton.setBackground(getContext().getResources().getDrawable(R.drawable.bg_e6002d_circular));
                    followButton.setTextColor(getContext().getResources().getColor(R.color.white));
                }
                break;
            case 2:
                // Mutual follow 1 shows the layout with its image and hides the text button. Any
                // other value shows the text button, which keeps whatever label it last had.
                if (isMutuality == 1) {
                    followImage.setVisibility(VISIBLE);
                    followLayout.setVisibility(VISIBLE);
                    followButton.setVisibility(GONE);
                } else {
                    followLayout.setVisibility(GONE);
                    followImage.setVisibility(GONE);
                    followButton.setVisibility(VISIBLE);
                }
                break;
        }
    }
}
