/*
 * Renders one comment row: author, optional reply target, content or a deleted hint, relative
 * time, avatar and like count. It also handles like, report and reply taps. Replies go to the
 * OnBtnClickListener, while likes and reports need a logged-in account and send a "commentclick"
 * request with action type 3 for like and 4 for report. Each response updates the CommonDetailItem
 * it was sent for and refreshes the view only if that item is still bound. No tap does anything
 * until setOnBtnClickLlistener has been called.
 */
package com.dortabex.center.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.CommonClickFavourBean;
import com.dortabex.center.bean.CommonDetailItem;
import com.dortabex.center.business.network.NetWorkCode;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.dialog.InjectDialog;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.TimeUtils;
import com.dortabex.center.utils.ToastUtils;

public class CommonDetailItemView extends RelativeLayout implements View.OnClickListener {
    private TextView whoReplyView;
    private ImageView replyIconView;
    private TextView replyTimeView;
    private TextView replyView;
    private TextView informView;
    private TextView favourCountView;
    private TextView clickFavourView;
    /**
     * The bound item; clicks, the like count and request parameters read it, and setData replaces
     * it.
     */
    private CommonDetailItem detailItem;
    private OnBtnClickListener clickListener;
    private Context context;
    /**
     * Decoded account name from prefs; isLoggedIn overwrites it on each check and sendClickRequest
     * sends it as a request parameter.
     */
    private String accountName;
    /**
     * One AnimatorSet, created once and reused for every like animation.
     */
    private AnimatorSet favourAnimator;
    // 3: 点赞, 4: 举报
    private int actionType = 3;

    public CommonDetailItemView(Context context) {
        super(context);
        this.context=context;
        initViews();
    }

    public CommonDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initViews();
    }

    public CommonDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.item_common_detail, this);
        favourCountView = (TextView) ViewFinder.findView(this, R.id.tv_favour_count);
        clickFavourView = (TextView) ViewFinder.findViewWithClick(this, R.id.tv_click_favour, this);
        whoReplyView = (TextView) ViewFinder.findView(this, R.id.tv_who_reply);
        replyIconView = (ImageView) ViewFinder.findView(this, R.id.iv_reply_icon);
        replyTimeView = (TextView) ViewFinder.findView(this, R.id.tv_reply_time);
        replyView = (TextView) ViewFinder.findViewWithClick(this, R.id.tv_reply, this);
        informView = (TextView) ViewFinder.findViewWithClick(this, R.id.tv_inform, this);
        favourAnimator = new AnimatorSet();
    }

    public void setData(final CommonDetailItem commonDetailItem) {
        // A null item is ignored and the view keeps showing its previous row.
        if (commonDetailItem == null)
            return;
        // Any exception, such as a null nickname or a recordtime that is not a number, stops the
        // remaining steps. Views set before the failure show the new item, while later ones such
        // as time and avatar keep their old content.
        try {
            detailItem = commonDetailItem;
            clickFavourView.setSelected(commonDetailItem.getChecklikes() == 1);
            refreshFavourCount();
            // Without a reply target the text is "nickname :" followed by the content, and the
            // white span covers the nickname plus " :", e.g. "Amy :" colors indices 0 to 5.
            if (TextUtils.isEmpty(commonDetailItem.getReplyuser())) {
                SpannableStringBuilder span = new SpannableStringBuilder();
                span.append(commonDetailItem.getNickname()+" :");
                // Warnflag "2" replaces the content with the deleted hint between asterisks;
                // otherwise empty content adds nothing after the colon.
                if ("2".equals(commonDetailItem.getWarnflag())){
                    span.append("*"+getResources().getString(R.string.common_deleted_hint)+"*");
                }else if (!TextUtils.isEmpty(commonDetailItem.getContent())){
                    span.append(commonDetailItem.getContent());
                }
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_while)), 0, commonDetailItem.getNickname().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                whoReplyView.setText(span);
            } else {
                // With a reply target the text is the nickname, four spaces, the reply word, four
                // spaces, the target's nickname and " :", then the content as in the branch above.
                SpannableStringBuilder span = new SpannableStringBuilder();
                span.append(commonDetailItem.getNickname()+"    ");
                span.append(StringHelper.getStringRes(R.string.reply_blank));
                span.append("    "+commonDetailItem.getReplynickname()+" :");
                if ("2".equals(commonDetailItem.getWarnflag())){
                    span.append("*"+getResources().getString(R.string.common_deleted_hint)+"*");
                }else if (!TextUtils.isEmpty(commonDetailItem.getContent())){
                    span.append(commonDetailItem.getContent());
                }
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_while)), 0, commonDetailItem.getNickname().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2ecc71)), commonDetailItem.getNickname().length(), commonDetailItem.getNickname().length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                whoReplyView.setText(span);
            }
            // The current time is passed in seconds (millis divided by 1000) along with recordtime
            // parsed as a long; a non-numeric recordtime throws here and lands in the catch below.
            replyTimeView.setText(TimeUtils.formatRelativeTime(TimeUtils.currentMillis() / 1000, Long.parseLong(commonDetailItem.getRecordtime())));
            GlideUtils.loadImageTransformed(replyIconView, commonDetailItem.getUsericon(), R.mipmap.photo_user);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Without a listener every tap is dropped, including like and report, which do not
        // otherwise use the listener.
        if (clickListener == null)
            return;
        switch (id) {
            case R.id.tv_reply:
                clickListener.onReplyClick(v, detailItem);
                break;
            case R.id.tv_click_favour:
                // When not logged in, shows the login hint and opens a fragment through
                // FragmentLauncher instead of sending anything.
                if (isLoggedIn()) {
                    actionType = 3;
                    sendClickRequest();
                } else {
                    ToastUtils.showToastRes(R.string.click_favour_login_hint);
                    FragmentLauncher.startFragment(context, 4098);
                }
                break;

            case R.id.tv_inform:
                if (isLoggedIn()){
                    actionType = 4;
                    // checkwarns becomes 1 after a successful report. Such items get a dialog
                    // whose button sends nothing; others get a confirm and cancel dialog whose
                    // confirm sends the report.
                    if (detailItem.getCheckwarns() == 1){
                        showConfirmDialog(R.string.dialog_txt_tip,R.string.btn_commit,false);
                    }else{
                        showConfirmDialog(R.string.dialog_txt_tip2,R.string.btn_commit,true);
                    }
                }else {
                    ToastUtils.showToastRes(R.string.inform_login_hint);
                    FragmentLauncher.startFragment(context, 4098);
                }

                break;
        }
    }

    /**
     * message is a string resource shown as the dialog title. The positive button sends the
     * request only when isSend is true, and the cancel button is added only in that case.
     */
    private void showConfirmDialog(int message,int positiveButtonTetId,final boolean isSend){
        AlertDialog.Builder builder;
        try {
            builder=new AlertDialog.Builder(this.getContext());
            builder.setTitle(message);
            builder.setPositiveButton(positiveButtonTetId,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (isSend) {
                        sendClickRequest();
                    }
                }
            });
            if (isSend){
                builder.setNegativeButton(R.string.btn_cancel, null);
            }

            builder.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setOnBtnClickLlistener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void sendClickRequest() {
        // Read only while null. isLoggedIn re-reads the account on every check and normally
        // fills this first.
        if (accountName==null){
            accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }
        // Parameter order is fixed: base and common params, then game id, account name, action
        // type and comment id.
        ParamBuilder paramBuilder = new ParamBuilder()
                .addBaseParams()
                .addCommonParams()
                .addParam(detailItem.getGameid())
                .addParam(accountName)
                .addParam(actionType)
                .addParam(detailItem.getId());

        final String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "commentclick", paramBuilder);
        // actionType and detailItem are copied to finals so the callback acts on this request's
        // values even if another tap or setData changes the fields before the response arrives.
        final int requestType = actionType;
        final CommonDetailItem requestItem = detailItem;
        new RequestBuilder()
                .setCacheEnabled(false)
                .setUrl(url)
                .build()
                .execute(new ResponseCallback<CommonClickFavourBean>() {
            @Override
            public void onSuccess(CommonClickFavourBean bean, boolean fromCache) {
                if (requestType == 3) {
                    requestItem.setChecklikes(bean.getData().getOpflag());
                    // Likes is a numeric string moved by one in the direction of opflag, e.g. "5"
                    // becomes "6" when opflag is 1 and "4" otherwise; a non-numeric count throws
                    // NumberFormatException here.
                    requestItem.setLikes(bean.getData().getOpflag() == 1 ? (Integer.parseInt(requestItem.getLikes()) + 1) + "" : (Integer.parseInt(requestItem.getLikes()) - 1) + "");
                    // Views are touched only while this view still shows the same item, and the
                    // animation plays only when the item becomes liked.
                    if (requestItem == detailItem) {
                        clickFavourView.setSelected(bean.getData().getOpflag() == 1);
                        refreshFavourCount();
                        if (bean.getData().getOpflag() == 1) {
                            playFavourAnimation();
                        }
                    }
                }

                if (requestType==4){
                    ToastUtils.showReplacingToast(context.getString(R.string.send_inform_succeed));
                    // Marks the item reported, so the next report tap shows the dialog that sends
                    // nothing.
                    requestItem.setCheckwarns(1);
                }

            }

            @Override
            public void onFailed(CommonClickFavourBean bean) {
                // A USER_SPEAK code shows the server message in an InjectDialog; all other codes
                // go to handleErrorCode.
                if (bean.getCode().equals(NetWorkCode.USER_SPEAK.getReturnCode())) {
                    InjectDialog injectDialog = new InjectDialog(context);
                    injectDialog.setMessage(bean.getMsg());
                    injectDialog.setButtonText(StringHelper.getStringRes(R.string.I_know));
                    injectDialog.show();
                } else {
                    handleErrorCode(bean.getCode());
                }
            }

            @Override
            public void onUserStatus(String errMsg) {
                super.onUserStatus(errMsg);
                // Dismisses any progress dialog, shows the message, logs the user out and posts
                // UserInfoChangeEvent on the bus.
                ProgressDialogUtil.dismiss();
                InjectDialog injectDialog = new InjectDialog(context);
                injectDialog.setMessage(errMsg);
                injectDialog.setButtonText(StringHelper.getStringRes(R.string.I_know));
                injectDialog.show();
                SystemUtils.logout();
                BusProvider.post(new UserInfoChangeEvent());
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                // Dismisses any progress dialog and shows the deny message.
                ProgressDialogUtil.dismiss();
                ToastUtils.showReplacingToast(context.getString(R.string.errcode_deny));

            }
        });
    }

    private void refreshFavourCount() {
        // Only the exact string "0" hides the count; any other value, including an empty string,
        // is shown as is.
        if ("0".equals(detailItem.getLikes())) {
            favourCountView.setVisibility(GONE);
        } else {
            favourCountView.setVisibility(VISIBLE);
            favourCountView.setText(detailItem.getLikes());

        }
    }

    public boolean isLoggedIn() {
        // Prefs are read on every check, so a login or logout after this view was built is
        // picked up.
        accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(accountName);
    }

    public interface OnBtnClickListener {
        void onReplyClick(View view, CommonDetailItem commonDetailItem);
    }

    private void handleErrorCode(String code) {
        // Network loss is checked first, so an offline failure shows the network message whatever
        // the code. With a network, only code 1009 shows the deleted hint and other codes show
        // nothing.
        if (!NetworkUtils2.isNetworkAvailable()) {
            ToastUtils.showReplacingToast(context.getString(R.string.net_error_text));
        } else if("1009".equals(code)){
            ToastUtils.showReplacingToast(getResources().getString(R.string.common_deleted_hint));
        }
    }

    /**
     * Over 400 ms the button fades out and back in while scaling to twice its size and back on
     * both axes together.
     */
    private void playFavourAnimation() {
        favourAnimator.setDuration(400);
        favourAnimator.playTogether(
                ObjectAnimator.ofFloat(clickFavourView, "alpha", 1, 0, 1),
                ObjectAnimator.ofFloat(clickFavourView, "scaleX", 1, 2, 1),
                ObjectAnimator.ofFloat(clickFavourView, "scaleY", 1, 2, 1)
        );
        favourAnimator.start();
    }
}
