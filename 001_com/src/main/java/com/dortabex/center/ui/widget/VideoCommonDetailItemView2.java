/*
 * Renders one comment row for a video's detail page and carries out the row's actions. The
 * activity-based constructor inflates the layout, looks up the child views and builds the like
 * animation; bindData then fills those views from a VideoCommonDetailReplyItem and keeps that item
 * in replyItem. Clicks then act on whatever item is bound. Reply clicks go to an external
 * OnReplyClickListener. Report and like clicks first check a cached login name, then send network
 * requests whose callbacks update the row, show toasts or dialogs, or log out. bindData must run
 * before any click, because the handlers read replyItem.
 */
package com.dortabex.center.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.VideoCommonDetailReplyItem;
import com.dortabex.center.business.network.NetWorkCode;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.dialog.InjectDialog;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.ui.widget.dialog.ReportDialog;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频详情评论页面
 */
public class VideoCommonDetailItemView2 extends RelativeLayout implements View.OnClickListener {

    private ImageView ivCommonIcon;
    private TextView userName;
    private TextView handleName;
    private ImageView favourIcon;
    private TextView favourCount;
    private TextView replyTime;
    private TextView content;
    private ImageView replyImage;
    private VideoCommonDetailReplyItem replyItem;
    private OnReplyClickListener replyClickListener;
    /**
     * Set to 1 before each like request, but no other code here reads it.
     */
    private int favourAction = 1;
    /**
     * Built once in initAnimator and reused by every like result; bindData cancels it so an
     * animation begun for one item does not keep running after the row shows another.
     */
    private AnimatorSet animatorSet;
    /**
     * Collects every request tag produced by makeKey; keys are added and never removed here.
     */
    private Map<String, String> pendingKeys = new HashMap<>();
    /**
     * Login name cached by isLoggedIn and cleared when the server reports a user-status problem
     * during a report.
     */
    private String accountName;
    private FragmentActivity hostActivity;
    private LinearLayout favourLayout;
    private TextView deleteHint;
    private PopupWindow popupWindow;
    private boolean canDelete;
    private TextView informText;

    private LinearLayout moreLayout;
    private TextView replyHint;
    /**
     * Resource id of the theme's themeColor attribute; the popup uses it to colour the option that
     * was tapped.
     */
    private int themeColorRes;
    private View lineView;
    private View line;

    public VideoCommonDetailItemView2(Activity activity) {
        super(activity);
        // The cast requires an activity that is a FragmentActivity; any other activity throws
        // ClassCastException here.
        hostActivity = (FragmentActivity) activity;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_video_common3, this);
        ivCommonIcon = ViewFinder.findView(this, R.id.iv_common_icon);
        userName = ViewFinder.findView(this, R.id.tv_user_name2);
        replyHint = ViewFinder.findView(this, R.id.tv_hint_comment_reply);
        replyTime = ViewFinder.findView(this, R.id.tv_reply_time);
        // Views found with this as an extra argument are the clickable ones routed to onClick: the
        // more button, the like area, the full-text area and the report text.
        moreLayout = ViewFinder.findView(this, R.id.click_more_layout, this);
        replyImage = ViewFinder.findView(this, R.id.video_reply_img);
        favourLayout = ViewFinder.findView(this, R.id.click_favour_layout, this);
        favourIcon = ViewFinder.findView(this, R.id.click_favour);
        favourCount = ViewFinder.findView(this, R.id.tv_favour_count);
        content = ViewFinder.findView(this, R.id.tv_common_content);
        deleteHint = ViewFinder.findView(this, R.id.tv_hint_comment_delete);
        handleName = ViewFinder.findView(this, R.id.tv_hand_shank);
        line = ViewFinder.findView(this, R.id.line);
        informText = ViewFinder.findView(this, R.id.tv_inform);
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so a theme attribute that points at a colour resource yields that
        // resource's id in resourceId.
        getContext().getTheme().resolveAttribute(R.attr.themeColor, typedValue, true);
        themeColorRes = typedValue.resourceId;
        lineView = ViewFinder.findView(this, R.id.line_view);
        ViewFinder.findView(this, R.id.rl_show_full_text_convert, this);
        ViewFinder.findView(this, R.id.tv_jvbao, this);
        // Runs last because the animators target favourIcon, which must already be found.
        initAnimator();
    }

    private void initAnimator() {
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        // Over 400 ms the like icon fades out and back in while growing to 1.5 times its size and
        // returning, giving a single pulse.
        animatorSet.playTogether(ObjectAnimator.ofFloat(favourIcon, "alpha", 1f, 0f, 1f),
                ObjectAnimator.ofFloat(favourIcon, "scaleX", 1f, 1.5f, 1f),
                ObjectAnimator.ofFloat(favourIcon, "scaleY", 1f, 1.5f, 1f));
    }

    /**
     * Can be called again on the same view with a different item. A null item is ignored and
     * leaves the earlier binding in place. isFinished shows the line view, isLastItem hides the
     * separator under the last row, and canDelete is only stored.
     */
    public void bindData(VideoCommonDetailReplyItem item, boolean isFinished, boolean isLastItem,boolean canDelete) {
        if (item == null) {
            return;
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        replyItem = item;
        this.canDelete = canDelete;
        // Made visible first so a row that was hidden for an earlier item without a report name
        // can show again.
        replyHint.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(item.getReportName())) {
            replyHint.setVisibility(GONE);
        } else {
            // The whole name is replaced by itself wrapped in bold tags, so "Ann" becomes
            // "<b>Ann</b>" and the hint reads the reply_commt text followed by "<b>Ann</b> :".
            String s1 = item.getReportName().replace(item.getReportName(),
                    "<b>" + item.getReportName() + "</b>");
            String s2 = StringHelper.getStringRes(R.string.reply_commt) + s1 +" :";
            replyHint.setText(Html.fromHtml(s2));
        }
        this.userName.setText(item.getUserName());
        this.replyTime.setText(item.getCreateTime());
        updateLikeCount();
        GlideUtils.loadImageTransformed(ivCommonIcon,item.getPortrait(), R.mipmap.photo_user);
        // An empty handle name falls back to the no_use_joystick string.
        handleName.setText(TextUtils.isEmpty(item.getHandleName())?
                StringHelper.getStringRes(R.string.no_use_joystick):item.getHandleName());
        // The server flag is 1 when the user has liked the comment; any other value shows the icon
        // unselected.
        favourIcon.setSelected(item.getIsLike() == 1);
        line.setVisibility(isFinished ? VISIBLE : GONE);
        lineView.setVisibility(isLastItem ? GONE : VISIBLE);
        setContent(item);
    }

    private void updateLikeCount() {
        favourCount.setVisibility(VISIBLE);
        // Shows the count string as stored in the item; likeComment later updates both this view
        // and the item.
        favourCount.setText(replyItem.getLikeNum());
    }

    @Override
    public void onClick(View v) {
        // The report text and the popup's report option use the same login check. When the user is
        // not logged in, each one shows a toast and opens fragment 4098.
        switch (v.getId()) {
            case R.id.rl_show_full_text_convert:
                if (replyClickListener != null) {
                    replyClickListener.onReplyClick(v,replyItem);
                }
                break;
            case R.id.click_more_layout:
                showMorePopup();
                break;
            case R.id.tv_jvbao:
                if (isLoggedIn()) {
                    showReportDialog(true);
                } else {
                    ToastUtils.showReplacingToastRes(R.string.inform_login_hint);
                    FragmentLauncher.startFragment((Context) hostActivity, 4098);
                }
                break;
            case R.id.click_favour_layout:
                if (isLoggedIn()) {
                    favourAction = 1;
                    // Every like tap sends action 3. The server reply decides whether the tap
                    // counted as a like or as an undo.
                    likeComment(3);
                } else {
                    ToastUtils.showReplacingToastRes(R.string.click_favour_login_hint);
                    FragmentLauncher.startFragment((Context) hostActivity, 4098);
                }
                break;
        }
    }

    /**
     * A new popup is built on each tap and kept in popupWindow so the option listeners can dismiss
     * it.
     */
    private void showMorePopup() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pop = mLayoutInflater.inflate(R.layout.video_comment_detail_pop, null);
        final TextView reportView = (TextView) pop.findViewById(R.id.tv_common_report);
        final TextView replyView = (TextView) pop.findViewById(R.id.tv_common_reply);
        int width = getResources().getDimensionPixelOffset(R.dimen.px300);
        int height = getResources().getDimensionPixelOffset(R.dimen.px223);

        popupWindow = new PopupWindow(pop, width, height);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        reportView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped option takes the theme colour and the other turns grey, after which
                // the popup closes.
                reportView.setTextColor(getResources().getColor(themeColorRes));
                replyView.setTextColor(getResources().getColor(R.color.ksw_md_solid_checked_disable));
                if (isLoggedIn()) {
                    showReportDialog(true);
                } else {
                    ToastUtils.showReplacingToastRes(R.string.inform_login_hint);
                    FragmentLauncher.startFragment((Context) hostActivity, 4098);
                }
                popupWindow.dismiss();
            }
        });
        replyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying the listener, so any UI the listener opens is not
                // placed under the popup.
                replyView.setTextColor(getResources().getColor(themeColorRes));
                reportView.setTextColor(getResources().getColor(R.color.ksw_md_solid_checked_disable));
                popupWindow.dismiss();
                if (replyClickListener != null) {
                    replyClickListener.onReplyClick(v,replyItem);
                }
            }
        });

        popupWindow.setAnimationStyle(R.style.popup_window_anim);  //设置动画
        ColorDrawable dw = new ColorDrawable(-1);
        // A background drawable is set so that, with outside touches enabled, a tap outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        int[] location = new int[2];
        replyImage.getLocationOnScreen(location);
        // The popup's left edge goes at the image's x minus the popup width plus 20, so its right
        // edge ends 20 px past the image's left edge; for an image at x=900 and width 300, the
        // popup starts at 620. It sits 7 px below the image's top.
        popupWindow.showAtLocation(replyImage, Gravity.NO_GRAVITY,
                location[0] - width + 20, location[1] + 7);   //设置layout在PopupWindow中显示的位置
    }

    /**
     * The report request is sent from the dialog's onCancel callback, and only when islike is
     * true; onConfirm does nothing. Every caller here passes true.
     */
    private void showReportDialog(boolean islike) {
        try {
            ReportDialog dialog = new ReportDialog(getContext());
            dialog.setListener(new ReportDialog.OnReportClickListener() {
                @Override
                public void onConfirm(View v) {

                }

                @Override
                public void onCancel(View v) {
                    if (islike) {
                        reportComment(replyItem.getReportId());
                    }

                }

            });
            dialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void reportComment(String reportId) {
        // Only one of the two id parameters is filled. With no report id, the comment id goes
        // first and the second slot is empty. With a report id, the first slot is empty and the
        // report id goes second.
        HttpRequester.ParamBuilder builder = TextUtils.isEmpty(reportId) ?
                new HttpRequester.ParamBuilder()
                        .addDeviceId()
                        .addAccountName()
                        .addParam(replyItem.getCommentId())
                        .addParam("") :
                new HttpRequester.ParamBuilder()
                        .addDeviceId()
                        .addAccountName()
                        .addParam("")
                        .addParam(reportId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoCommentReport", builder);
        new HttpRequester.RequestBuilder()
                .setUseCache(false)
                .setRequestUrl(url)
                .build().executeWithTag(new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult o, boolean isCache) {
                ToastUtils.showReplacingToast(o.getMsg());
            }

            @Override
            public void onFailed(BaseResult o) {
                // A USER_SPEAK code shows the server message in a dialog rather than going through
                // the generic error handling.
                if (o.getCode().equals(NetWorkCode.USER_SPEAK.getReturnCode())) {
                    InjectDialog dialog = new InjectDialog(hostActivity);
                    dialog.setMessage(o.getMsg());
                    dialog.setButtonText(StringHelper.getStringRes(R.string.I_know));
                    dialog.show();
                    return;
                }
                handleErrorCode(o.getCode());
            }

            @Override
            public void onUserStatus(String message) {
                super.onUserStatus(message);
                ProgressDialogUtil.dismiss();
                InjectDialog dialogTip = new InjectDialog(hostActivity);
                dialogTip.setMessage(message);
                dialogTip.setButtonText(
                        StringHelper.getStringRes(R.string.I_know));
                dialogTip.show();
                //弹框提示后登出
                SystemUtils.logout();
                accountName = null;
                BusProvider.post(new UserInfoChangeEvent());
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                ProgressDialogUtil.dismiss();
                ToastUtils.showReplacingToast(hostActivity.getString(R.string.errcode_deny));
            }
        },"videoCommentReport");
    }

    private void likeComment(int action) {
        // Captured so the callback can tell whether the view still shows the same item. If the row
        // was rebound, only the data object is updated and the views are left alone.
        final VideoCommonDetailReplyItem item = replyItem;
        final HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addAccountName()
                .addIntParam(action)
                .addParam(replyItem.getCommentReportId());
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoLike", builder);
        new HttpRequester.RequestBuilder()
                .setTag(makeKey(ApiUrlBuilder.hashParams("videoLike", replyItem.getCommentReportId())))
                .setRequestUrl(url)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("videoLike", replyItem.getCommentReportId()))
                .setUseCache(false)
                .build().executeWithTag(new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult o, boolean isCache) {
                // A reply whose message contains the localized cancel string counts as an undo.
                // For example, a stored count of "5" becomes "4" and the icon is deselected. Any
                // other success counts as a like, and "5" becomes "6". The count must be a decimal
                // string for Integer.valueOf to parse it.
                if (o.getMsg().contains(StringHelper.getStringRes(R.string.cancel))) {
                    // The view is updated from the count that was stored before the change, so it
                    // shows the same value that is written to the item on the next line.
                    if (item == replyItem) favourCount.setText("" + (Integer.valueOf(item.getLikeNum()) - 1));
                    item.setIsLike(0);
                    item.setLikeNum("" + (Integer.valueOf(item.getLikeNum()) - 1));
                    if (item == replyItem) favourIcon.setSelected(false);
                    if (item == replyItem) playLikeAnimation();
                } else {
                    if (item == replyItem) favourCount.setText("" + (Integer.valueOf(item.getLikeNum()) + 1));
                    item.setLikeNum("" + (Integer.valueOf(item.getLikeNum()) + 1));
                    item.setIsLike(1);
                    if (item == replyItem) favourIcon.setSelected(true);
                    if (item == replyItem) playLikeAnimation();
                }
                ToastUtils.showReplacingToast(o.getMsg());


            }

            @Override
            public void onFailed(BaseResult o) {
                ToastUtils.showReplacingToast(o.getMsg());
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
            }

        },"videoLike");

    }

    /**
     * Builds the key from this view's toString followed by each extra after a comma, for example
     * "<view>,<hash>", and records it in pendingKeys before returning it.
     */
    protected String makeKey(String... extras) {
        StringBuilder sb = new StringBuilder(toString());
        if (extras != null) {
            for (String extra : extras) {
                sb.append(",").append(extra);
            }
        }
        String key = sb.toString();
        pendingKeys.put(key, null);
        return key;
    }

    private void playLikeAnimation() {
        // Starting the set again while it is running makes it start over from the first frame.
        animatorSet.start();
    }

    public boolean isLoggedIn() {

        // Preferences are read only while the cached name is empty. Once a non-empty name is
        // found, it stays cached until a logout clears it.
        if (TextUtils.isEmpty(accountName)) {
            accountName = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }
        return !TextUtils.isEmpty(accountName);

    }

    private void handleErrorCode(String code) {

        // When the network is unavailable, that message wins over any server code.
        if (!NetworkUtils2.isNetworkAvailable()) {
            ToastUtils.showReplacingToast(hostActivity.getString(R.string.net_error_text));
            return;
        }
        // Code "1009" shows the deleted-comment hint; any other code produces no message.
        if ("1009".equals(code)) {
            ToastUtils.showReplacingToast(getResources().getString(R.string.common_deleted_hint));
            return;
        }
    }

    /**
     * Uses its parameter, not the field of the same name. A null content shows an empty string,
     * and other content is shown trimmed.
     */
    public void setContent(VideoCommonDetailReplyItem replyItem) {
        String replyContent = replyItem.getContent() != null ? replyItem.getContent().trim() : "";
        content.setText(replyContent);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration with the bus lasts only while the view is attached; onDetachedFromWindow
        // unregisters it before calling super.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }


    public interface OnReplyClickListener {
        void onReplyClick(View view, VideoCommonDetailReplyItem replyItem);
    }

    /**
     * Holds a single listener and replaces any earlier one. Null is allowed, since every use
     * checks for it.
     */
    public void setOnOnReplyClickLlistener(OnReplyClickListener replyClickLlistener) {
        this.replyClickListener = replyClickLlistener;
    }

}
