/*
 * Renders one comment in a video comment list and lets a logged-in user toggle a like on it. bind
 * stores the VideoCommonItem, then fills the text, avatar, joystick label, like state and up to
 * three reply previews. A view can be rebound to another item, so bind cancels a running like
 * animation, and the like callback checks that its item is still the bound one before touching any
 * view. Tapping the like area checks the stored login and then either sends the like request or
 * opens fragment 4098. The view is registered on the event bus only while it is attached to a
 * window.
 */
package com.dortabex.center.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.VideoCommonItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论的Item
 */
public class VideoCommonItemView extends RelativeLayout implements View.OnClickListener {


    private ImageView commonIcon;
    private TextView userName;
    private TextView replyTime;
    private ImageView favourIcon;
    private TextView favourCount;
    private TextView commonCount;
    private TextView commonContent;
    private TextView hintCommentDelete;

    private TextView handShank;
    private VideoCommonItem commonItem;
    private View topLine;
    private AnimatorSet likeAnimator;
    private boolean highlighted;
    private LinearLayout favourLayout;
    private TextView informText;

    private TextView replyName;
    private TextView replyContent;
    private TextView replyName2;
    private TextView replyContent2;
    private TextView replyName3;
    private TextView replyContent3;
    private TextView replyAllText;
    private LinearLayout replyLayout;
    private RelativeLayout replyLayout1;
    private RelativeLayout replyLayout2;
    private RelativeLayout replyLayout3;
    private LinearLayout showFullTextLayout;
    /**
     * Resource id that the theme's themeColor attribute resolves to, read once in initViews; it is
     * 0 when the attribute does not resolve to a resource.
     */
    private int themeColorRes;
    private int likeType = 1;
    /**
     * Every tag made by buildRequestKey is stored as a key with a null value, so repeated tags
     * collapse into one entry.
     */
    private Map<String, String> requestKeys = new HashMap<>();
    private FragmentActivity hostActivity;
    /**
     * Cached decoded account name. While it is null or empty, checkLogin reads it from prefs again
     * on every call.
     */
    private String accountName;
    private View bottomLine;

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException; it is kept
     * for launching the login fragment.
     */
    public VideoCommonItemView(Activity context) {
        super(context);
        this.hostActivity = (FragmentActivity) context;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.item_video_common2, this);
        replyLayout = ViewFinder.findView(this, R.id.reply_layout);
        replyLayout1 = ViewFinder.findView(this, R.id.reply_layout1);
        replyLayout2 = ViewFinder.findView(this, R.id.reply_layout2);
        replyLayout3 = ViewFinder.findView(this, R.id.reply_layout3);
        replyName = ViewFinder.findView(this, R.id.reply_name);
        replyContent = ViewFinder.findView(this, R.id.reply_content);
        replyName2 = ViewFinder.findView(this, R.id.reply_name2);
        replyContent2 = ViewFinder.findView(this, R.id.reply_content2);
        replyName3 = ViewFinder.findView(this, R.id.reply_name3);
        replyContent3 = ViewFinder.findView(this, R.id.reply_content3);
        replyAllText = ViewFinder.findView(this, R.id.reply_tv_all);
        commonIcon = ViewFinder.findView(this, R.id.iv_common_icon);
        userName = ViewFinder.findView(this, R.id.tv_user_name2);
        replyTime = ViewFinder.findView(this, R.id.tv_reply_time);
        favourLayout = ViewFinder.findViewWithListener(this, R.id.click_favour_layout, this);
        favourIcon =  ViewFinder.findView(this, R.id.click_favour);
        favourIcon =  ViewFinder.findView(this, R.id.click_favour);

        favourCount = ViewFinder.findView(this, R.id.tv_favour_count);
        commonCount = ViewFinder.findView(this, R.id.tv_common_count);
        commonContent = ViewFinder.findView(this, R.id.tv_common_content);
        hintCommentDelete = ViewFinder.findView(this, R.id.tv_hint_comment_delete);
        handShank = ViewFinder.findView(this, R.id.tv_hand_shank);
        topLine =  ViewFinder.findView(this, R.id.line);
        bottomLine =  ViewFinder.findView(this, R.id.line4);
        informText =  ViewFinder.findView(this, R.id.tv_inform);
        showFullTextLayout = ViewFinder.findViewWithListener(this, R.id.rl_show_full_text_convert, this);


        // With resolveRefs set to true, a themeColor that points to another attribute is followed
        // through to its final resource id.
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.themeColor, typedValue, true);
        themeColorRes = typedValue.resourceId;
        initLikeAnimator();
    }

    private void initLikeAnimator() {
        likeAnimator = new AnimatorSet();
        likeAnimator.setDuration(400);
        // In 400 ms the three animators run in parallel: the icon fades out and back in while
        // growing from 1 to 1.5 times its size and returning to 1 on both axes.
        likeAnimator.playTogether(ObjectAnimator.ofFloat(favourIcon, "alpha", 1f, 0f, 1f), ObjectAnimator.ofFloat(favourIcon, "scaleX", 1f, 1.5f, 1f), ObjectAnimator.ofFloat(favourIcon, "scaleY", 1f, 1.5f, 1f));
    }

    /**
     * A null item returns early and leaves the previous content on screen. showTopLine picks
     * exactly one of the two divider lines: the top line when true, the bottom line when false.
     */
    public void bind(VideoCommonItem item, boolean showTopLine, boolean highlighted) {
        if (item == null) {
            return;
        }

        // Stops a like animation that may still be running from the item this view showed before.
        if (likeAnimator != null) {
            likeAnimator.cancel();
        }
        commonItem = item;
        this.highlighted = highlighted;

        setContent(item);



        userName.setText(item.getNickName());//用户名称
        replyTime.setText(item.getCreateTime());//评论时间

        updateReplies();
        updateLikeCount();

        GlideUtils.loadImageTransformed(commonIcon, item.getPortrait(), R.mipmap.photo_user);
        // The reply count is turned into a String first, because setText with a bare int would be
        // taken as a string resource id.
        commonCount.setText(""+item.getReplyNum());//回复数量
        // A null or empty handle shows the no_use_joystick string instead.
        handShank.setText(TextUtils.isEmpty(item.getHandle())?StringHelper.getStringRes(R.string.no_use_joystick):item.getHandle());//用户手柄
        if (item.getIsLike() == 1) {
            favourIcon.setSelected(true);
        } else {
            favourIcon.setSelected(false);
        }

        topLine.setVisibility(showTopLine ? VISIBLE : GONE);
        bottomLine.setVisibility(!showTopLine ? VISIBLE : GONE);
    }

    /**
     * Every reply view is hidden first, so a reused view keeps no rows from its previous item. The
     * outer layout is shown when replyNum is above 0. Each of the three rows is shown only when
     * the reply list has that many entries. The see-all text appears when replyNum is above 3; for
     * example, replyNum 5 with three rows shows all three plus the see_all_reply_left string
     * followed by "5）".
     */
    private void updateReplies() {
      replyAllText.setVisibility(GONE);
        replyLayout .setVisibility(GONE);
        replyLayout1 .setVisibility(GONE);
        replyLayout2 .setVisibility(GONE);
        replyLayout3 .setVisibility(GONE);
        if(commonItem.getReplyNum()>0){
            replyLayout .setVisibility(VISIBLE);
        }

        if(commonItem.getReportRow()!=null&&commonItem.getReportRow().size()>0){
            replyLayout1 .setVisibility(VISIBLE);
            replyName.setText(commonItem.getReportRow().get(0).getUserName()+" :");
            replyContent.setText(commonItem.getReportRow().get(0).getContent());
        }
        if(commonItem.getReportRow()!=null&&commonItem.getReportRow().size()>1){
            replyLayout2 .setVisibility(VISIBLE);
            replyName2.setText(commonItem.getReportRow().get(1).getUserName()+" :");
            replyContent2.setText(commonItem.getReportRow().get(1).getContent());
        }
        if(commonItem.getReportRow()!=null&&commonItem.getReportRow().size()>2){
            replyLayout3 .setVisibility(VISIBLE);
            replyName3.setText(commonItem.getReportRow().get(2).getUserName()+" :");
            replyContent3.setText(commonItem.getReportRow().get(2).getContent());
        }
        if(commonItem.getReplyNum()>3){
            replyAllText.setVisibility(VISIBLE);
            replyAllText.setText(StringHelper.getStringRes(R.string.see_all_reply_left)+commonItem.getReplyNum()+"）");
        }

    }

    /**
     * likeNum is already a String and is shown exactly as stored.
     */
    private void updateLikeCount() {
        favourCount.setVisibility(VISIBLE);
        favourCount.setText(commonItem.getLikeNum());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the like area is handled. Without a stored account name, a hint toast is shown and
        // fragment 4098 is opened instead of sending the request.
        if (id == R.id.click_favour_layout) {
            if (checkLogin()) {
                likeType = 1;
                sendLikeRequest(2);
            } else {
                ToastUtils.showReplacingToastRes(R.string.click_favour_login_hint);
                FragmentLauncher.startFragment((Context) hostActivity, 4098);
            }
        }
    }

    /**
     * 发送评论点赞请求
     */
    private void sendLikeRequest(int tag) {
        // The item is captured here so the callback updates the item that was liked even if the
        // view has been rebound by the time the reply arrives.
        final VideoCommonItem item = commonItem;
        ParamBuilder params = new ParamBuilder().addDeviceId().addAccountName()
                .addIntParam(tag).addParam(commonItem.getCommentId());
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoLike", params);
        new RequestBuilder()
                .setTag(buildRequestKey(ApiUrlBuilder.buildCacheKey("videoLike", commonItem.getUserId())))
                .setRequestUrl(url)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.buildCacheKey("videoLike", commonItem.getUserId()))
                .setUseCache(false)
                .build()
                .executeWithTag(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result, boolean fromCache) {
                        if(result.getMsg().contains(StringHelper.getStringRes(R.string.cancel))){
                            // The displayed count is computed from the old likeNum before the item
                            // is changed, so the view and the item end up with the same value.
                            if (item == commonItem) favourCount.setText(""+(Integer.valueOf(item.getLikeNum())-1));
                            item.setIsLike(0); item.setLikeNum(""+(Integer.valueOf(item.getLikeNum())-1));

                            if (item == commonItem) favourIcon.setSelected(false) ;
                        }else{

                            if (item == commonItem) favourCount.setText(""+(Integer.valueOf(item.getLikeNum())+1));
                            item.setLikeNum(""+(Integer.valueOf(item.getLikeNum())+1));
                            item.setIsLike(1);
                            if (item == commonItem) favourIcon.setSelected(true) ;
                        }
                        // The animation and toast follow either outcome, but the animation plays
                        // only while the view still shows the same item.
                        if (item == commonItem) playLikeAnimation();
                        ToastUtils.showReplacingToast(result.getMsg());

                    }

                    @Override
                    public void onFailed(BaseResult error) {
                        ToastUtils.showReplacingToast(error.getMsg());
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onErrorCode(int code) {
                        super.onErrorCode(code);
                    }
                }, "videoLike");
    }

    /**
     * Joins this view's toString with each cache key using commas, giving
     * "<toString>,<key1>,<key2>". The key is therefore tied to this view instance. Null varargs
     * yield just the toString.
     */
    protected String buildRequestKey(String... cacheKeys) {
        StringBuilder builder = new StringBuilder(toString());
        if (cacheKeys != null) {
            for (String key : cacheKeys) {
                builder.append(",");
                builder.append(key);
            }
        }
        String key = builder.toString();
        requestKeys.put(key, null);
        return key;
    }

    private void playLikeAnimation() {
        if (likeAnimator != null) {
            likeAnimator.start();
        }
    }

    /**
     * Reads key_account_name from DefaultPrefs and decodes it with StringUtils.decode. Once a
     * non-empty name is cached, later changes in prefs are not read again by this view.
     */
    public boolean checkLogin() {
        if (TextUtils.isEmpty(accountName)) {
            accountName = StringUtils.decode(DefaultPrefs.getInstance().getString(
                    "key_account_name", ""));
        }
        return !TextUtils.isEmpty(accountName);
    }




    /**
     * A null comment body becomes an empty string, and any other body is trimmed of leading and
     * trailing whitespace before display.
     */
    public void setContent(VideoCommonItem posts) {
        String commentContent = posts.getContent()!=null?posts.getContent().trim():"";
        commonContent.setText(commentContent);
    }


    /**
     * Registration here is paired with unregistering on detach, so the bus holds this view only
     * while it is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }
    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }



}
