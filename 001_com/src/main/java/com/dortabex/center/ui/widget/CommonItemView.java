/*
 * Shows one comment row: the author's avatar, name and post time, like and reply counts, the
 * controller used, and the text clipped to six lines with an animated expand and collapse. The
 * like and report buttons send the same "commentclick" request, and the shared clickType field
 * tells the request and its reply which of the two actions is meant. The reply updates the item
 * captured when the request was sent. A like change is posted as a CommentChangeEvent, and every
 * row on the bus that shows the same comment copies it in updateView. While attached the view is
 * registered with the bus, and the time and hot sort labels in its header post CommonSortEvent
 * when tapped. The compact flag hides the list and report parts and decides whether the expand
 * control is shown.
 */
package com.dortabex.center.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.CommonClickFavourBean;
import com.dortabex.center.bean.CommonItem;
import com.dortabex.center.bean.CommonSortEvent;
import com.dortabex.center.business.network.NetWorkCode;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommentChangeEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.dialog.InjectDialogFragment;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.DrawableUtils;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nameView;
    private TextView replyTimeView;
    private RelativeLayout listContainer, favourContainer;
    private LinearLayout fullTextContainer;
    private ImageView favourIcon;
    private TextView favourCountView;
    private TextView commentCountView;
    private TextView contentView;
    private TextView hotSortView;
    private TextView timeSortView;
    private TextView handShankView;
    private TextView informView;
    private TextView deleteHintView;
    private LinearLayout informContainer;

    private ImageView expandIcon;
    /**
     * Set by bind; in compact mode the list and report containers are hidden, and the expand
     * control is shown only when the text is clipped.
     */
    private boolean compact;
    /**
     * The comment currently bound. Replies to requests compare against it to tell whether this
     * view still shows the comment they were sent for.
     */
    private CommonItem item;
    private AnimatorSet favourAnimator;
    private FragmentActivity activity;
    private String gameId, commentId, accountName;
    /**
     * clickType starts at 1, the like action, and the report path sets it to 2.
     */
    private int clickType = 1, themeColorId;

    public CommonItemView(Activity activity) {
        super(activity);
        // The cast requires the caller to pass a FragmentActivity; any other Activity makes the
        // constructor throw ClassCastException. The fragment manager is needed later to show
        // dialogs.
        this.activity = (FragmentActivity) activity;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_common, this);
        avatarView = (ImageView) ViewFinder.find(this, R.id.iv_common_icon);
        nameView = (TextView) ViewFinder.find(this, R.id.tv_user_name);
        replyTimeView = (TextView) ViewFinder.find(this, R.id.tv_reply_time);
        listContainer = (RelativeLayout) ViewFinder.find(this, R.id.re_common_list);
        favourContainer = (RelativeLayout) ViewFinder.findAndSetClick(this, R.id.rl_click_favour_convert, this);
        favourIcon = (ImageView) ViewFinder.find(this, R.id.click_favour);
        favourCountView = (TextView) ViewFinder.find(this, R.id.tv_favour_count);
        commentCountView = (TextView) ViewFinder.find(this, R.id.tv_common_count);
        contentView = (TextView) ViewFinder.find(this, R.id.tv_common_content);
        deleteHintView = (TextView) ViewFinder.find(this, R.id.tv_hint_comment_delete);
        handShankView = (TextView) ViewFinder.find(this, R.id.tv_hand_shank);
        informView = (TextView) ViewFinder.find(this, R.id.tv_inform);
        fullTextContainer = (LinearLayout) ViewFinder.findAndSetClick(this, R.id.rl_show_full_text_convert, this);
        informContainer = (LinearLayout) ViewFinder.findAndSetClick(this, R.id.rl_tv_inform_convert, this);
        expandIcon = (ImageView) ViewFinder.find(this, R.id.tv_show_full_text);
        timeSortView = (TextView) ViewFinder.find(this, R.id.tv_common_time);
        hotSortView = (TextView) ViewFinder.find(this, R.id.tv_common_hot);
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.themeColor, typedValue, true);
        // Stores the resource id that the theme's themeColor attribute points to, not a colour
        // value.
        themeColorId = typedValue.resourceId;
        initFavourAnimation();
        initSortListeners();
    }

    private void initSortListeners() {
        // The view starts with time sort selected and highlighted, and hot sort not selected.
        timeSortView.setSelected(true);
        timeSortView.setTextColor(getResources().getColor(R.color.color_2ecc71));
        hotSortView.setSelected(false);
        timeSortView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeSortView.setTextColor(getResources().getColor(R.color.color_2ecc71));
                hotSortView.setTextColor(getResources().getColor(R.color.cl_while));
                hotSortView.setSelected(false);
                // A tap on time sort flips its direction. When it was selected it becomes
                // unselected with the plain sort icon; otherwise it becomes selected with the
                // inverted icon. Example: on the first tap it is selected, so it turns off; after
                // a hot sort tap it is off, so the next time tap turns it on.
                if (view.isSelected()) {
                    timeSortView.setSelected(false);
                    DrawableUtils.setDrawable(getContext(), timeSortView, R.mipmap.ic_common_sort);
                } else {
                    timeSortView.setSelected(true);
                    DrawableUtils.setDrawable(getContext(), timeSortView, R.mipmap.ic_common_inverted_sort);
                }
                // The time flag is sent twice, in the first and third arguments, both read after
                // the toggle.
                BusProvider.post(new CommonSortEvent(timeSortView.isSelected(), hotSortView.isSelected(), timeSortView.isSelected()));
            }
        });
        hotSortView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hotSortView.setTextColor(getResources().getColor(R.color.color_2ecc71));
                timeSortView.setTextColor(getResources().getColor(R.color.cl_while));
                timeSortView.setSelected(false);
                // Hot sort does not toggle: every tap selects it, clears time sort and gives time
                // sort the cancelled icon.
                hotSortView.setSelected(true);
                DrawableUtils.setDrawable(getContext(), timeSortView, R.mipmap.ic_common_sort_cancel);
                BusProvider.post(new CommonSortEvent(timeSortView.isSelected(), hotSortView.isSelected(), timeSortView.isSelected()));
            }
        });
    }

    private void initFavourAnimation() {
        favourAnimator = new AnimatorSet();
        // Alpha, scaleX and scaleY run together over 400 ms: the heart fades out and back in while
        // growing to twice its size and shrinking back.
        favourAnimator.setDuration(400);
        favourAnimator.playTogether(
                ObjectAnimator.ofFloat(favourIcon, "alpha", 1.0f, 0.0f, 1.0f),
                ObjectAnimator.ofFloat(favourIcon, "scaleX", 1.0f, 2.0f, 1.0f),
                ObjectAnimator.ofFloat(favourIcon, "scaleY", 1.0f, 2.0f, 1.0f));
    }

    public void bind(CommonItem item, boolean isSelfCommon, boolean compact) {
        if (item == null) {
            return;
        }
        if (favourAnimator != null) {
            // When a view is bound to another comment, cancelling stops a like animation left over
            // from the previous comment.
            favourAnimator.cancel();
        }
        this.item = item;
        this.compact = compact;
        nameView.setText(item.getNickname());
        // The record time is a count of seconds; see formatTime.
        replyTimeView.setText(formatTime(item.getRecordtime()));
        refreshFavourCount();
        GlideUtils.loadImageWithResId(avatarView, item.getUsericon(), R.mipmap.photo_user);
        commentCountView.setText(item.getReplycount() + "");
        handShankView.setText(TextUtils.isEmpty(item.getHandle()) ?
                StringHelper.getStringRes(R.string.no_use_joystick) : (item.getHandle()));
        // A checklikes value of exactly 1 means the user has liked the comment; any other value
        // shows the unliked icon.
        favourIcon.setSelected(item.getChecklikes() == 1);
        // A warnflag of "2" shows the deleted hint, and setContent then blanks the text for the
        // same flag.
        deleteHintView.setVisibility("2".equals(item.getWarnflag()) ? VISIBLE : GONE);
        listContainer.setVisibility(compact ? GONE : VISIBLE);
        informContainer.setVisibility(compact ? GONE : VISIBLE);
        setContent(item);
    }

    private void refreshFavourCount() {
        // Likes are held as a string. Only the exact string "0" hides the counter, so "0" hides it
        // and "12" shows "12".
        if ("0".equals(item.getLikes())) {
            favourCountView.setVisibility(GONE);
        } else {
            favourCountView.setVisibility(VISIBLE);
            favourCountView.setText(item.getLikes());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_click_favour_convert:
                // Liking and reporting both need a saved account name; without one a toast is
                // shown and the login fragment is opened.
                if (!isLoggedIn()) {
                    ToastUtils.showReplacingToastRes(R.string.click_favour_login_hint);
                    FragmentLauncher.startFragment(activity, 4098);
                    return;
                }
                // clickType decides what requestFavour sends and how onSuccess treats the reply:
                // 1 toggles the like, 2 reports. requestFavour keeps it for its own reply.
                clickType = 1;
                requestFavour();
                break;
            case R.id.rl_show_full_text_convert:
                toggleContent();
                break;
            case R.id.rl_tv_inform_convert:
                if (!isLoggedIn()) {
                    ToastUtils.showReplacingToastRes(R.string.inform_login_hint);
                    FragmentLauncher.startFragment(activity, 4098);
                    return;
                }
                clickType = 2;
                // A checkwarns value of 1 means this user has already reported the comment. Then
                // only a notice with a single button is shown. Otherwise the confirm dialog offers
                // commit and cancel, and commit sends the report with clickType 2.
                if (item.getCheckwarns() == 1) {
                    showConfirmDialog(R.string.dialog_txt_tip, R.string.btn_commit, false);
                } else {
                    showConfirmDialog(R.string.dialog_txt_tip2, R.string.btn_commit, true);
                }

                break;
        }
    }

    private void showConfirmDialog(int messageResId, int buttonResId, final boolean sendInformFlag) {
        // The dialog text is set with setTitle, so the message appears as the title.
        AlertDialog.Builder builder = null;
        try {
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle(messageResId);
            builder.setPositiveButton(buttonResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button sends the request only in report mode; in notice mode it
                    // just closes the dialog.
                    if (sendInformFlag) {
                        requestFavour();
                    } else {
                        return;
                    }
                }
            });
            if (sendInformFlag) {
                builder.setNegativeButton(R.string.btn_cancel, null);
            }
            builder.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The string must hold whole seconds since the epoch, because Long.parseLong throws on
     * anything else. It is turned into milliseconds and formatted with the pattern from the
     * date_format resource. Example: "1500000000" becomes 1500000000000 ms.
     */
    private String formatTime(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(StringHelper.getStringRes(R.string.date_format));
        return dateFormat.format(
                new Date(Long.parseLong(time) * 1000)
        );
    }

    /**
     * True while the text is shown in full. toggleContent flips it, and setContentWithLineLimit
     * and onAttachedToWindow reset it to false whenever they clip the text.
     */
    boolean expanded;

    private void toggleContent() {
        expanded = !expanded;
        // Stops any running height animation, so a fast second tap starts from the height reached
        // so far.
        contentView.clearAnimation();
        final int deltaValue;
        final int startValue = contentView.getHeight();
        int durationMillis = 250;
        if (expanded) {
            // Expanding grows the view to fit every line; collapsing shrinks it back to six lines.
            // Example with a line height of 40 and 10 lines: expanding from 240 gives a delta of
            // 160, and collapsing from 400 gives 240 - 400 = -160.
            deltaValue = contentView.getLineHeight() * contentView.getLineCount() - startValue;
            expandIcon.setBackgroundResource(R.mipmap.ic_up_text);
        } else {
            deltaValue = contentView.getLineHeight() * 6 - startValue;
            expandIcon.setBackgroundResource(R.mipmap.ic_full_text);
        }
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height moves in a straight line from the start value to start plus delta as
                // the interpolated time goes from 0 to 1 over 250 ms.
                contentView.setHeight((int) (startValue + deltaValue * interpolatedTime));
            }
        };
        animation.setDuration(durationMillis);
        contentView.startAnimation(animation);
    }

    protected void setContentWithLineLimit(final int lineLimit, String content) {
        contentView.setText(content);
        // Posted so it runs after the new text has been laid out, when getLineCount reflects that
        // text.
        expandIcon.post(new Runnable() {
            @Override
            public void run() {
                if (contentView.getLineCount() > lineLimit) {
                    expanded = false;
                    // Longer text is clipped to lineLimit lines. Shorter text gets exactly its own
                    // height, so no space is left from a longer comment bound earlier.
                    contentView.setHeight(contentView.getLineHeight() * lineLimit);
                } else {
                    contentView.setHeight(contentView.getLineCount() *
                            contentView.getLineHeight());
                }
                if (compact) {
                    // In non-compact mode the expand control's visibility is left as it was.
                    fullTextContainer.setVisibility(contentView.getLineCount() > lineLimit ?
                            VISIBLE : GONE);
                }
            }
        });
    }

    private void requestFavour() {
        gameId = item.getGameid();
        commentId = item.getId();
        // The action and the item are fixed when the request is sent, so the reply updates that
        // comment even if clickType changes or the view is rebound meanwhile.
        final int requestType = clickType;
        final CommonItem requestItem = item;
        accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // The account name is read again here. If it is empty, any progress dialog is closed and
        // the main page is opened instead of sending.
        if (TextUtils.isEmpty(accountName)) {
            ProgressDialogUtil.dismiss();
            FragmentLauncher.openMainPage(activity);
            return;
        }
        // The server reads these values in this order: device and app info, game id, account name,
        // action type (1 like, 2 report), then comment id.
        ParamBuilder params = new ParamBuilder().
                addDeviceId().
                addAppInfo().
                addParam(gameId).
                addParam(accountName).
                addIntParam(clickType).
                addParam(commentId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
                "commentclick", params);
        new RequestBuilder().
                setUseCache(false).
                setRequestUrl(url).
                build().
                execute(new ResponseCallback<CommonClickFavourBean>() {
                    @Override
                    public void onSuccess(CommonClickFavourBean bean, boolean isCache) {
                        if (requestType == 1) {
                            // opflag 1 means the like is now set. The count is parsed from its
                            // string form and adjusted by one: with likes "5", opflag 1 gives "6"
                            // and any other opflag gives "4".
                            requestItem.setChecklikes(bean.getData().getOpflag());
                            requestItem.setLikes(bean.getData().getOpflag() == 1 ?
                                    Integer.parseInt(requestItem.getLikes()) + 1 + "" :
                                    Integer.parseInt(requestItem.getLikes()) - 1 + "");
                            // The views are only touched if this view still shows the comment the
                            // request was for; the captured item is updated either way.
                            if (requestItem == item) {
                                favourIcon.setSelected(bean.getData().getOpflag() == 1);
                                refreshFavourCount();
                                if (bean.getData().getOpflag() == 1) {
                                    playFavourAnimation();
                                }
                            }
                            //更新评论列表
                            BusProvider.post(new CommentChangeEvent(1, requestItem));
                        }
                        if (requestType == 2) {
                            ToastUtils.showReplacingToast(activity.getString(R.string.send_inform_succeed));
                            // Marks the comment as reported, so a further report tap only shows
                            // the notice dialog.
                            requestItem.setCheckwarns(1);
                        }
                    }

                    @Override
                    public void onFailed(CommonClickFavourBean bean) {
                        // The USER_SPEAK code shows the server's message in a dialog; other codes
                        // go to showErrorToast.
                        if (bean.getCode().equals(NetWorkCode.USER_SPEAK.getReturnCode())) {
                            InjectDialogFragment dialogFragment = InjectDialogFragment.newInstance(true);
                            dialogFragment.setMessage(bean.getMsg());
                            dialogFragment.setButtonText(StringHelper.getStringRes(R.string.I_know));
                            dialogFragment.show(activity.getSupportFragmentManager(), "");
                        } else {
                            showErrorToast(bean.getCode());
                        }
                    }

                    @Override
                    public void onUserStatus(String dialogMessage) {
                        super.onUserStatus(dialogMessage);
                        ProgressDialogUtil.dismiss();// 关闭加载框
                        InjectDialogFragment dialogFragment = InjectDialogFragment.newInstance(false);
                        dialogFragment.setMessage(dialogMessage);
                        dialogFragment.setButtonText(StringHelper.getStringRes(R.string.I_know));
                        dialogFragment.show(activity.getSupportFragmentManager(), "");
                        //退出
                        SystemUtils.logout();
                        BusProvider.post(new UserInfoChangeEvent());
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        ProgressDialogUtil.dismiss();// 关闭加载框
                        ToastUtils.showReplacingToast(activity.getString(R.string.errcode_deny));
                    }
                });
    }

    private void playFavourAnimation() {
        favourAnimator.start();
    }

    /**
     * The account name is re-read on every check, so a later logout is noticed here as well as
     * in requestFavour.
     */
    public boolean isLoggedIn() {
        accountName = StringUtils.decode(DefaultPrefs.getInstance().
                getString("key_account_name", ""));
        return !TextUtils.isEmpty(accountName);
    }

    /**
     * Without a connection a network error toast is shown. With one, only code "1009" (comment
     * deleted) shows a toast, and other codes show nothing.
     */
    private void showErrorToast(String errDesc) {
        if (!NetworkUtils2.isConnected()) {
            ToastUtils.showReplacingToast(activity.getString(R.string.net_error_text));
        } else if ("1009".equals(errDesc)) {
            ToastUtils.showReplacingToast(getResources().getString(R.string.common_deleted_hint));
        }
    }


    public void setContent(CommonItem item) {
        // Hidden comments (warnflag "2") and null text are shown as empty text; any other text is
        // trimmed. Both are clipped to six lines.
        String content = (!"2".equals(item.getWarnflag()) && item.getContent() != null) ?
                item.getContent().trim() : "";
        setContentWithLineLimit(6, content);
    }

    @Override
    protected void onAttachedToWindow() {
        // Six lines, the same limit setContent uses. Clipping again on attach collapses a row that
        // was left expanded when it was detached.
        final int lineLimit = 6;
        if (expandIcon != null) {
            expandIcon.setBackgroundResource(R.mipmap.ic_full_text);
        }
        if (contentView != null) {
            if (contentView.getLineCount() > lineLimit) {
                expanded = false;
                contentView.setHeight(contentView.getLineHeight() * lineLimit);
            } else {
                contentView.setHeight(contentView.getLineCount() *
                        contentView.getLineHeight());
            }
        }
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means only rows currently on screen
        // receive bus events.
        BusProvider.register(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * 同步同一条评论的点赞状态、点赞数和回复数
     */
    @com.squareup.otto.Subscribe
    public void updateView(CommentChangeEvent event) {
        CommonItem commonItem = event.getCommonItem();
        if (item == null || commonItem == null) {
            return;
        }
        try {
            // A null game id on either side is ignored; a null comment id ends in the caught
            // NullPointerException.
            if (commonItem.getGameid() == null || item.getGameid() == null) {
                return;
            }
            // A row is updated only when both the game id and the comment id match, so other
            // comments are untouched.
            if (commonItem.getGameid().equals(item.getGameid()) && commonItem.getId().equals(item.getId())) {
                //是否点赞
                item.setChecklikes(commonItem.getChecklikes());
                //点赞图标状态
                favourIcon.setSelected(commonItem.getChecklikes() == 1);
                //点赞数
                item.setLikes(commonItem.getLikes() + "");
                refreshFavourCount();
                // The reply count is also synced, so a reply added elsewhere shows up on this row.
                item.setReplycount(commonItem.getReplycount());
                commentCountView.setText(item.getReplycount() + "");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
