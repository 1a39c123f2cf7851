/*
 * Shows one video comment as a list row with the author's avatar, name and time, the controller
 * name, the comment text, a reply count and a like count, plus a time/hot sort toggle, a like
 * button and a report entry. setData binds a VideoCommonDetailReplyItem into the inflated views
 * and keeps it in replyItem, which the like and report requests later read for their ids. The like
 * and report clicks first check isLoggedIn, which caches the account name read from preferences.
 * Logged-out users get a toast and FragmentLauncher opens another screen instead. Sort taps and
 * like results are posted on BusProvider, where the view is registered only while attached to a
 * window.
 */
package com.dortabex.center.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.CommonSortEvent;
import com.dortabex.center.bean.VideoCommonDetailReplyItem;
import com.dortabex.center.business.network.NetWorkCode;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.business.otto.VideoCommentChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.dialog.InjectDialog;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.ui.widget.dialog.ReportDialog;
import com.dortabex.center.utils.DrawableUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频评论和回复主item
 */

public class VideoCommonDetailItemView extends RelativeLayout implements View.OnClickListener {

    private TextView userNameView, replyTimeView, deleteHintView, handNameView, favourCountView, informView, hotSortView, timeSortView;
    private ImageView favourIconView, portraitView;
    private TextView contentView;//评论内容
    private RelativeLayout replyListLayout;
    private TextView replyNumView;//回复数量
    /**
     * themeColorRes receives the resource id that the themeColor theme attribute resolves to in
     * initViews.
     */
    private int themeColorRes, sortMode = 1;
    private AnimatorSet likeAnimator;
    private FragmentActivity activity;
    /**
     * Cache for isLoggedIn; it is set back to null when the server reports a user status change,
     * so the next check reads preferences again.
     */
    private String accountName;
    /**
     * Every key made by buildRequestKey is stored here with a null value.
     */
    private Map<String, String> pendingKeys = new HashMap<>();
    /**
     * The like and report requests dereference this item, so setData must have run with a non-null
     * item before either click is handled.
     */
    private VideoCommonDetailReplyItem replyItem;

    public VideoCommonDetailItemView(Activity context) {
        super(context);
        // The cast throws ClassCastException unless the caller passes a FragmentActivity.
        activity = (FragmentActivity) context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_video_common_detail, this);
        portraitView = ViewFinder.find(this, R.id.iv_common_icon);
        replyNumView = ViewFinder.find(this, R.id.comment_reply_num);
        replyListLayout = ViewFinder.find(this, R.id.re_common_list);
        userNameView = ViewFinder.find(this, R.id.tv_user_name);
        replyTimeView = ViewFinder.find(this, R.id.tv_reply_time);
        favourIconView = ViewFinder.find(this, R.id.click_favour);
        favourCountView = ViewFinder.find(this, R.id.tv_favour_count);
        contentView = ViewFinder.find(this, R.id.tv_common_content);
        deleteHintView = ViewFinder.find(this, R.id.tv_hint_comment_delete);
        handNameView = ViewFinder.find(this, R.id.tv_hand_shank);
        informView = ViewFinder.find(this, R.id.tv_inform);
        timeSortView = ViewFinder.find(this, R.id.tv_common_time);
        hotSortView = ViewFinder.find(this, R.id.tv_common_hot);
        // Only these two areas route to this view's onClick; the two sort labels get their own
        // listeners in initSortListeners.
        ViewFinder.bindClick(this, R.id.rl_show_full_text_convert, this);
        ViewFinder.bindClick(this, R.id.click_jubao_layout, this);
        // With resolveRefs set to true, resourceId holds the final resource the attribute points
        // to, not an intermediate reference.
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.themeColor, typedValue, true);
        themeColorRes = typedValue.resourceId;
        // Both calls need the views found above: the animator targets favourIconView, and the sort
        // listeners use the two sort labels.
        initAnimator();
        initSortListeners();
    }

    private void initAnimator() {
        likeAnimator = new AnimatorSet();
        // Over 400 ms the icon fades out and back in while growing to 1.5 times its size and
        // shrinking back, all three at once.
        likeAnimator.setDuration(400);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(favourIconView, "alpha", 1f, 0f, 1f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(favourIconView, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(favourIconView, "scaleY", 1f, 1.5f, 1f);
        likeAnimator.playTogether(fadeAnim, scaleXAnim, scaleYAnim);
    }


    public void setData(VideoCommonDetailReplyItem item) {
        if (item == null) {
            return;
        }
        // Stops a like animation still running from an earlier item, so it does not keep playing
        // over the newly bound data.
        if (likeAnimator != null) {
            likeAnimator.cancel();
        }
        replyItem = item;
        // For a reply count of "3", the text is the left label resource, then "3", then a
        // full-width closing parenthesis; an empty or null count hides the whole reply block.
        if (!TextUtils.isEmpty(item.getReplyNum())) {
            replyListLayout.setVisibility(VISIBLE);
            replyNumView.setText(StringHelper.getStringRes(R.string.comment_reply_left) + item.getReplyNum() + "）");
        } else {
            replyListLayout.setVisibility(GONE);
        }
        userNameView.setText(item.getNickName());
        replyTimeView.setText(item.getCreateTime());
        updateFavourCount();
        // A null or empty handle name falls back to the no-joystick string.
        handNameView.setText(TextUtils.isEmpty(item.getHandleName()) ? StringHelper.getStringRes(R.string.no_use_joystick) : item.getHandleName());
        GlideUtils.loadImageTransformed(portraitView, item.getPortrait(), R.mipmap.photo_user);
        // The like icon is shown as selected only when isLike is exactly 1.
        favourIconView.setSelected(item.getIsLike() == 1);
        setContent(item);
    }


    /**
     * Reads replyItem, so it must run after setData assigns it; the like count string is shown
     * as-is.
     */
    private void updateFavourCount() {
        favourCountView.setVisibility(VISIBLE);
        favourCountView.setText(replyItem.getLikeNum());
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_show_full_text_convert:
                //点赞接口
                if (isLoggedIn()) {
                    sortMode = 1;
                    // This path always sends type 2; whether the result was a like or an unlike is
                    // decided later from the server's reply message.
                    likeComment(2);
                } else {
                    ToastUtils.showReplacingToastRes(R.string.click_favour_login_hint);
                    // The same launch target is used for both the like and the report login
                    // prompts.
                    FragmentLauncher.startFragment((Context) activity, 4098);
                }
                break;
            case R.id.click_jubao_layout:
                if (isLoggedIn()) {
                    showReportDialog(true);
                } else {
                    ToastUtils.showReplacingToastRes(R.string.inform_login_hint);
                    FragmentLauncher.startFragment((Context) activity, 4098);
                }

                break;
        }
    }

    private void initSortListeners() {
        // Starting state: time sort selected and bold, hot sort not selected.
        timeSortView.setSelected(true);
        timeSortView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        hotSortView.setSelected(false);
        timeSortView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeSortView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                hotSortView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                hotSortView.setSelected(false);
                // Tapping time sort toggles its selection: a selected label becomes unselected
                // with the normal sort icon, an unselected one becomes selected with the inverted
                // icon.
                if (view.isSelected()) {
                    timeSortView.setSelected(false);
                    DrawableUtils.setSortIcon(getContext(), timeSortView, R.mipmap.ic_common_sort);
                } else {
                    timeSortView.setSelected(true);
                    DrawableUtils.setSortIcon(getContext(), timeSortView, R.mipmap.ic_common_inverted_sort);
                }
                // The first and third arguments both carry the time label's selection, and the
                // second carries the hot label's, which the time listener has just cleared.
                BusProvider.post(new CommonSortEvent(timeSortView.isSelected(),
                        hotSortView.isSelected(), timeSortView.isSelected()));
            }
        });
        hotSortView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hotSortView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                timeSortView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                timeSortView.setSelected(false);
                hotSortView.setSelected(true);
                // Picking hot sort always clears the time selection and puts the cancel icon on
                // the time label, not on the hot label.
                DrawableUtils.setSortIcon(getContext(), timeSortView, R.mipmap.ic_common_sort_cancel);
                BusProvider.post(new CommonSortEvent(timeSortView.isSelected(),
                        hotSortView.isSelected(), timeSortView.isSelected()));
            }
        });
    }


    private void showReportDialog(boolean flag) {
        try {
            ReportDialog dialog = new ReportDialog(getContext());
            dialog.setListener(new ReportDialog.OnReportClickListener() {
                @Override
                public void onConfirm(View view) {

                }

                @Override
                public void onCancel(View view) {
                    // The report request is sent from the dialog's onCancel callback, and only
                    // when flag is true; onConfirm does nothing.
                    if (flag) {
                        reportComment(replyItem.getReportId());
                    }

                }
            });

            dialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * 举报评论
     */
    private void reportComment(String id) {
        ParamBuilder builder;
        // The two id slots are positional: with no report id, the comment id fills the first slot
        // and the second is empty; otherwise the first is empty and the report id fills the
        // second.
        if (TextUtils.isEmpty(id)) {
            builder = new ParamBuilder().addDeviceId()
                    .addAccountName()
                    .addParam(replyItem.getCommentId())
                    .addParam("");
        } else {
            builder = new ParamBuilder().addDeviceId()
                    .addAccountName()
                    .addParam("")
                    .addParam(id);
        }

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoCommentReport", builder);
        new RequestBuilder()
                .setUseCache(false)
                .setRequestUrl(url)
                .build()
                .execute(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult bean, boolean hasResult) {
                        ToastUtils.showReplacingToast(bean.getMsg());

                    }

                    @Override
                    public void onFailed(BaseResult bean) {
                        // The USER_SPEAK return code shows the server message in a dialog; every
                        // other code goes to handleErrorCode.
                        if (bean.getCode().equals(NetWorkCode.USER_SPEAK.getReturnCode())) {
                            InjectDialog dialog = new InjectDialog(activity);
                            dialog.setMessage(bean.getMsg());
                            dialog.setButtonText(StringHelper.getStringRes(R.string.I_know));
                            dialog.show();
                        } else {
                            handleErrorCode(bean.getCode());
                        }
                    }

                    @Override
                    public void onUserStatus(String code) {
                        super.onUserStatus(code);
                        ProgressDialogUtil.dismiss();
                        InjectDialog dialog = new InjectDialog(activity);
                        dialog.setMessage(code);
                        dialog.setButtonText(StringHelper.getStringRes(R.string.I_know));
                        dialog.show();
                        // After logging out, clearing accountName makes the next isLoggedIn call
                        // read preferences again, and UserInfoChangeEvent lets subscribers react
                        // to the change.
                        SystemUtils.logout();
                        accountName = null;
                        BusProvider.post(new UserInfoChangeEvent());
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        ProgressDialogUtil.dismiss();
                        // An empty response is shown as the deny error toast.
                        ToastUtils.showReplacingToast(activity.getString(R.string.errcode_deny));
                    }
                });
    }




    /**
     * 评论点赞
     */
    private void likeComment(int type) {
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addAccountName()
                .addIntParam(type)
                .addParam(replyItem.getCommentId());

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoLike", builder);
        // The tag and the cache key are both derived from the same hashParams("videoLike",
        // commentId) value, and the tag key is also recorded through buildRequestKey.
        new RequestBuilder()
                .setTag(buildRequestKey(ApiUrlBuilder.hashParams("videoLike",
                        replyItem.getCommentId())))
                .setRequestUrl(url)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("videoLike",
                        replyItem.getCommentId()))
                .setUseCache(false)
                .build()
                .executeWithTag(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult bean, boolean hasResult) {
                        // A reply message that contains the cancel string is treated as an unlike;
                        // any other successful message counts as a like.
                        if (bean.getMsg().contains(StringHelper.getStringRes(R.string.cancel))) {
                            //取消点赞
                            favourCountView.setText((Integer.valueOf(replyItem.getLikeNum()) - (replyItem.getIsLike() == 1 ? 1 : 0)) + "");
                            favourIconView.setSelected(false);
                            playLikeAnimation();
                        } else {
                            //点赞成功
                            favourCountView.setText((Integer.valueOf(replyItem.getLikeNum()) + (replyItem.getIsLike() == 1 ? 0 : 1)) + "");
                            favourIconView.setSelected(true);
                            playLikeAnimation();
                        }
                        ToastUtils.showReplacingToast(bean.getMsg());
                        // Posts a VideoCommentChangeEvent with type 2 and a null payload after
                        // every successful like or unlike.
                        BusProvider.post(new VideoCommentChangeEvent(2, null));
                    }

                    @Override
                    public void onFailed(BaseResult bean) {
                        ToastUtils.showReplacingToast(bean.getMsg());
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

    protected String buildRequestKey(String... params) {
        // The key starts with this view's own toString and then adds each parameter after a comma,
        // for example that string followed by ",abc" for one param "abc"; a null varargs array
        // yields just the view's string.
        StringBuilder builder = new StringBuilder(toString());
        if (params != null) {
            for (String str : params) {
                builder.append(",");
                builder.append(str);
            }
        }
        String key = builder.toString();
        pendingKeys.put(key, null);
        return key;
    }

    private void playLikeAnimation() {
        // Starts the shared AnimatorSet built in initAnimator; setData cancels it when new data is
        // bound.
        likeAnimator.start();
    }

    public boolean isLoggedIn() {
        // Once a non-empty name is cached, prefs are not read again for this view until it is cleared.
        if (TextUtils.isEmpty(accountName)) {
            accountName = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }
        return !TextUtils.isEmpty(accountName);
    }

    private void handleErrorCode(String errorCode) {
        // No network takes priority over any code; with a network, only code 1009 shows the
        // deleted hint, and any other code shows nothing.
        if (!NetworkUtils2.isNetworkAvailable()) {
            ToastUtils.showReplacingToast(activity.getString(R.string.net_error_text));
        } else if ("1009".equals(errorCode)) {
            ToastUtils.showReplacingToast(getResources().getString(R.string.common_deleted_hint));
        }
    }


    public void setContent(VideoCommonDetailReplyItem item) {
        String content = "";
        // Null content is shown as an empty string; other content has leading and trailing
        // whitespace trimmed.
        if (item.getContent() != null) {
            content = item.getContent().trim();
        }
        contentView.setText(content);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach ties the bus subscription to the
        // window lifetime.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detach runs.
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }
}
