/*
 * Renders one message-center row (a reply, a like, a coin reward or a collection notice) in an
 * inflated item layout and wires up its taps. The constructor inflates the layout and caches the
 * children, and then bind is called for each row. bind stores the row in a field that the like and
 * reply listeners read later, so those taps act on the row from the most recent bind. The viewType
 * argument sets the header text and chooses fillPlainContent, bindSpecialOperate or
 * fillMessageContent to fill the two text blocks; the like icon is then synced and the reply text
 * height adjusted after the next layout pass. postLike flips the like state only after the server
 * confirms the request.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BbsLikeBean;
import com.dortabex.center.bean.MessageCenterEntity;
import com.dortabex.center.bean.ResultData;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.ui.activity.SubjectTalkActivity;
import com.dortabex.center.utils.EmojiTextUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.common.util.StringUtils;

/**
 * Child taps are handled by anonymous listeners set in initViews and bind rather than through this
 * class's own onClick.
 */
public class MessageCenterCommonItemView extends RelativeLayout implements View.OnClickListener {

    private View topLayout;
    private ImageView avatarImage;
    private TextView nicknameText;
    private TextView postAuthorText;
    private TextView timeText;
    private TextView hintText;
    private TextView contentText;
    private TextView replyContentText;

    private LinearLayout titleLayout;
    private LinearLayout titleArea;
    private ExRoundImageView postImage;
    private TextView titleText;
    private TextView regionNameText;
    private View opLayout;
    private TextView likeText;
    private View likeOpLayout;
    private ImageView likeImage;
    private TextView replyOpText;
    private TextView replyMyselfText;
    private View replyOpLayout;
    private ImageView videoImage;
    private TextView hint2Text;
    private ImageView coinImage;

    /**
     * Row from the latest bind call; postLike and the reply listener dereference it, so those taps
     * rely on bind having run first.
     */
    private MessageCenterEntity.MessageCenterRows rows;

    /**
     * 1=已点赞；其他=未点赞；
     */
    private int likeState = 2;

    public MessageCenterCommonItemView(Context context) {
        super(context);
        initViews();
    }

    public MessageCenterCommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MessageCenterCommonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates item_message_center_common into this view and caches each child. The like and reply
     * containers get their listeners once here, while listeners that depend on row data are
     * replaced on every bind.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_message_center_common, this);
        topLayout = findViewById(R.id.top_layout);
        avatarImage = (ImageView) findViewById(R.id.avatar_imageview);
        nicknameText = (TextView) findViewById(R.id.username_textview);
        timeText = (TextView) findViewById(R.id.time_textview);
        hintText = (TextView) findViewById(R.id.hint);
        contentText = (TextView) findViewById(R.id.content_textview);
        replyContentText = (TextView) findViewById(R.id.reply_content_textview);

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleArea = (LinearLayout) findViewById(R.id.title_area);
        postImage = (ExRoundImageView) findViewById(R.id.image);
        getContext().getResources().getDimensionPixelSize(R.dimen.px32);
        postImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoImage = (ImageView) findViewById(R.id.video_image);
        titleText = (TextView) findViewById(R.id.title);
        regionNameText = (TextView) findViewById(R.id.regionName);
        opLayout = findViewById(R.id.op_layout);
        likeText = (TextView) findViewById(R.id.like_textview);
        likeOpLayout = findViewById(R.id.like_op_layout);
        likeOpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                postLike();
            }
        });
        likeImage = (ImageView) findViewById(R.id.like_image);
        replyOpText = (TextView) findViewById(R.id.reply_op_textview);
        replyOpLayout = findViewById(R.id.reply_op_layout);
        replyOpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener stays null until bind or setReplyClickListener supplies one, and
                // until then a reply tap does nothing.
                if (replyListener != null) {
                    replyListener.onReplyClick(rows);
                }
            }
        });
        coinImage = (ImageView) findViewById(R.id.coin_image);
        postAuthorText = (TextView) findViewById(R.id.post_author);
        hint2Text = (TextView) findViewById(R.id.hint2);
        replyMyselfText = (TextView) findViewById(R.id.tv_reply_myself);
    }

    /**
     * Maps the row's operation to the target of the like request. operateType 1 (someone replied
     * to you) likes the comment id with type 2, operateType 3 likes the reply id with type 3, and
     * any other value sends id 0 and type 0. The activity id and type are read from the
     * activate_data preference, parsed as JSON.
     */
    private void postLike() {
        int operateType = rows.getOperateType();
        int operateId = 0;
        int replyType = 0;
        if (operateType == 1) {
            operateId = rows.getCommentId();
            replyType = 2;
        } else if (operateType == 3) {
            operateId = rows.getReplyId();
            replyType = 3;
        }
        int actionType = 0;
        int actionId = 0;
        String activateData = DefaultPrefs.getInstance().getString("activate_data", "");
        ResultData dataEntity = new Gson().fromJson(activateData, ResultData.class);
        // A null parse result leaves both activity fields at 0, so the request is still sent
        // without activity data.
        if (dataEntity != null) {
            actionId = dataEntity.getActivityId();
            actionType = dataEntity.getActivityType();
        }
        ApiClient.getInstance().likeBbsPost(operateId, replyType, actionType, actionId, new ResponseCallback<BaseDataResult<BbsLikeBean>>() {
            @Override
            public void onResponse(String response, int errorCode) {
                super.onResponse(response, errorCode);
                LogUtils2.logDebug("postBbsLike-onResponse", StringUtils.decode(response));
            }

            @Override
            public void onSuccess(BaseDataResult<BbsLikeBean> likeBeanBaseDataResult, boolean fromCache) {
                // A code of "1" means the server accepted the toggle, so the local state flips,
                // for example from 2 to 1 (liked), and the icon is redrawn. The new state is
                // worked out locally and not read from the response. Any other code shows the
                // server message and leaves the state as it was.
                if (likeBeanBaseDataResult.getCode().equals("1")) {
                    if (likeState == 1) {
                        likeState = 2;
                    } else {
                        likeState = 1;
                    }
                    updateLikeIcon();
                } else {
                    ToastUtils.showReplacingToast(likeBeanBaseDataResult.getMsg());
                }
            }

            @Override
            public void onFailed(BaseDataResult<BbsLikeBean> baseDataResult) {
                // On a failed request the state is left unchanged and only the server message is
                // shown.
                ToastUtils.showReplacingToast(baseDataResult.getMsg());
            }
        });
    }

    /**
     * Fills every child from the row and replaces the row-specific listeners. Those listeners
     * capture the final rows parameter, so each bind points them at the new row. viewType 1 shows
     * the action bar, viewType 2 hides the top header and puts the creation time into hint2Text,
     * and viewType 3 words the header according to the like, coin or collect operation.
     */
    public void bind(final MessageCenterEntity.MessageCenterRows rows, int viewType, OnReplyClickListener listener) {
        this.replyListener = listener;
        this.rows = rows;
        avatarImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalHomepageFirstActivity.start(getContext(), rows.getUserId(), 1);
            }
        });
        titleArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A commentStatus of 2 marks a deleted post or comment. In that case a toast is
                // shown instead of opening the page; otherwise the title opens the post URL
                // directly.
                if (rows.getCommentStatus() == 2) {
                    ToastUtils.showReplacingToast("帖子/评论已删除");
                } else {
                    CommonWebviewActivity.startWithUrl(getContext(), rows.getPostUrl());
                }
            }
        });
        contentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rows.getCommentStatus() == 2) {
                    ToastUtils.showReplacingToast("帖子/评论已删除");
                } else {
                    // The content and reply blocks open the same post URL as the title, but with
                    // page type 1.
                    CommonWebviewActivity.startWithPageType(getContext(), rows.getPostUrl(), 1);
                }
            }
        });
        replyContentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rows.getCommentStatus() == 2) {
                    ToastUtils.showReplacingToast("帖子/评论已删除");
                } else {
                    CommonWebviewActivity.startWithPageType(getContext(), rows.getPostUrl(), 1);
                }
            }
        });
        // 默认不显示投币返回的图片icon
        coinImage.setVisibility(View.GONE);
        // The coin icon was hidden just above, and only bindSpecialOperate shows it again, for
        // coin messages, so a reused view does not keep an icon left over from an earlier row.
        if (viewType == 1) {
            //operateType=1表示被别人回复了,operateType=3表示发出去的评论被别人评论了
            opLayout.setVisibility(VISIBLE);
            hintText.setText("回复了你");
            // The "posted in" prefix is shown only when both a region id and a region name exist,
            // because the region name text follows it.
            if (rows.getRegionId() != 0 && !TextUtils.isEmpty(rows.getRegionName())) {
                hint2Text.setText("发表于");
            } else {
                hint2Text.setText("");
            }
        } else if (viewType == 2) {
            hintText.setText("回复了你");
            topLayout.setVisibility(View.GONE);
            if (rows.getRegionId() != 0) {
                // The creation time and the prefix are joined with one space; without a region
                // only the time is shown.
                hint2Text.setText(rows.getCreateTime() + " " + "发表于");
            } else {
                hint2Text.setText(rows.getCreateTime());
            }
        } else if (viewType == 3) {
            int operateType = rows.getOperateType();
            // The four operateType values each pick a header phrase. Any other value leaves
            // hintText with whatever text it held before.
            if (operateType == 8) {
                hintText.setText("为你投了币");
            } else if (operateType == 4) {
                hintText.setText("赞了你的帖子");
            } else if (operateType == 5) {
                hintText.setText("赞了你的评论");
            } else if (operateType == 7) {
                hintText.setText("收藏了你的帖子");
            }

            if (rows.getRegionId() != 0 && !TextUtils.isEmpty(rows.getRegionName())) {
                hint2Text.setText("发表于");
            } else {
                hint2Text.setText("");
            }
        }
        titleText.setText(rows.getPostTitle());
        // Any viewType other than 2 or 3, including 1, goes through fillMessageContent, which uses
        // the row's prebuilt content objects instead of raw strings.
        if (viewType == 2) {
            fillPlainContent(rows);
        } else if (viewType == 3) {
            bindSpecialOperate(rows);
        } else {
            fillMessageContent(rows);
        }

        GlideUtils.loadImageTransformed(avatarImage, rows.getPortrait(), R.mipmap.icon_login_def1);
        nicknameText.setText(rows.getNickName());
        if (rows.getIsPostAuthor() == 1) {
            postAuthorText.setVisibility(View.VISIBLE);
        } else {
            postAuthorText.setVisibility(View.GONE);
        }
        timeText.setText(rows.getCreateTime());

        int bitmapWidth = getContext().getResources().getDimensionPixelSize(R.dimen.px32);
        // The px32 dimension and the placeholder image are passed to the rounded image loader
        // together with the post image URL.
        GlideUtils.loadRoundedImage(postImage, rows.getPostImage(), bitmapWidth, R.mipmap.icon_msg_df);
        // A regionId of 0 clears the region label, so a reused view does not show the previous
        // row's region.
        if (rows.getRegionId() != 0) {
            regionNameText.setText(rows.getRegionName());
        } else {
            regionNameText.setText("");
        }
        regionNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the region label opens the special area for a non-zero region id and
                // otherwise the topic page for topicsId.
                if (rows.getRegionId() != 0) {
                    CommunitySpecialAreaActivity.start(getContext(), String.valueOf(rows.getRegionId()));
                } else {
                    SubjectTalkActivity.start(getContext(), String.valueOf(rows.getTopicsId()));
                }
            }
        });
        // postType 3 shows the video overlay icon on the post image; every other type hides it.
        if (rows.getPostType() == 3) {
            videoImage.setVisibility(View.VISIBLE);
        } else {
            videoImage.setVisibility(View.GONE);
        }
        // The like state is taken from the row on every bind, so a toggle made while showing an
        // earlier row does not carry over. The icon and reply height are then refreshed from it.
        likeState = rows.getLike();
        updateLikeIcon();
        adjustReplyContentHeight();
    }

    /**
     * 设置可见范围标签的显示状态和文字
     */
    public void setSelfOnlyVisible(boolean showContentTextIfReplyTextNeedShow, boolean selfOnly) {
        // The first flag shows or hides the visibility label. The second chooses its text:
        // "visible only to self" when true and "shown publicly" when false.
        replyMyselfText.setVisibility(showContentTextIfReplyTextNeedShow ? VISIBLE : GONE);
        replyMyselfText.setText(selfOnly ? "仅自己可见" : "公开展示");
    }

    /**
     * 首行为空时，将回复内容的高度缩小为原高度的三分之二
     */
    private void adjustReplyContentHeight() {
        // The height goes back to WRAP_CONTENT first, because a reused view may still hold the
        // reduced height from an earlier row, and measuring from that value would shrink it again.
        ViewGroup.LayoutParams resetParams = replyContentText.getLayoutParams();
        if (resetParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            resetParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            replyContentText.setLayoutParams(resetParams);
        }
        // The check is posted so that it runs after layout, when getLayout and getHeight reflect
        // the new text. If the layout is still null when it runs, nothing is changed.
        replyContentText.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = replyContentText.getLayout();
                int height = replyContentText.getHeight();

                LogUtils2.logDebug("setReplyContentTextViewWidth height1 ", height + "");
                float v1 = 2f / 3f;
                // Two thirds of the measured height, truncated; for example a height of 90 gives
                // 60.
                int realHeight = (int) (height * v1);
                LogUtils2.logDebug("setReplyContentTextViewWidth height2 ", realHeight + "");
                ViewGroup.LayoutParams layoutParams = replyContentText.getLayoutParams();

                // The cast requires the reply text's parent to be a LinearLayout.
                LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) layoutParams;
                if (layout != null) {
                    int start = layout.getLineStart(0);
                    int end = layout.getLineEnd(0);
                    CharSequence charSequence = replyContentText.getText().subSequence(start, end);
                    if (TextUtils.isEmpty(charSequence.toString())) {
                        parentParams.height = realHeight;
                        LogUtils2.logMessage("setReplyContentTextViewWidth XXX");
                    }
                    LogUtils2.logDebug("setReplyContentTextViewWidth FirstLine", charSequence.toString());
                    replyContentText.getLineCount();
                    replyContentText.setLayoutParams(parentParams);
                }
            }
        });
    }

    /**
     * Lays out the two text blocks for notice-style messages. Coin (8), liked-post (4) and
     * collected-post (7) notices use a transparent title area with no padding. A liked comment (5)
     * shows the comment text inside a white rounded card with padding. Other operateType values
     * leave these views as they were.
     */
    private void bindSpecialOperate(MessageCenterEntity.MessageCenterRows rows) {
        int operateType = rows.getOperateType();
        if (operateType == 8) {
            // 重置回复信息的padding,使其处于正常状态
            resetPadding();
            titleArea.setBackground(getResources().getDrawable(R.color.transparent));
            // 处理特殊的消息类型，投币消息
            contentText.setVisibility(View.GONE);
            replyContentText.setVisibility(VISIBLE);
            coinImage.setVisibility(View.VISIBLE);
            GlideUtils.loadImageTransformed(coinImage, rows.getRewardIcon(), 0);
            replyContentText.setText(rows.getRewardTitle());
        } else if (operateType == 4) {
            // 重置回复信息的padding,使其处于正常状态
            resetPadding();
            titleArea.setBackground(getResources().getDrawable(R.color.transparent));
            // 处理特殊的消息类型，赞了你的帖子
            contentText.setVisibility(View.GONE);
            replyContentText.setVisibility(View.GONE);
        } else if (operateType == 5) {
            contentText.setVisibility(VISIBLE);
            // 处理特殊的消息类型，赞了你的评论
            replyContentText.setVisibility(View.GONE);
            String commentContent = rows.getContent();
            // Newlines and tabs are removed before the emoji rendering, so the liked comment shows
            // as one continuous run of text.
            commentContent = commentContent.replaceAll("\n", "").replaceAll("\t", "");
            EmojiTextUtils.setEmojiText(contentText, commentContent);
            titleArea.setBackground(getResources().getDrawable(R.drawable.bg_ffffff_r32));
            setDefaultPadding();
        } else if (operateType == 7) {
            //收藏帖子
            resetPadding();
            titleArea.setBackground(getResources().getDrawable(R.color.transparent));
            contentText.setVisibility(View.GONE);
            replyContentText.setVisibility(View.GONE);
        }
    }

    /**
     * For operateType 1, your content goes into the reply block, the like button is shown and the
     * title area is flat. For operateType 3, your comment goes into the reply block and the other
     * user's reply into the content block, inside a padded white card, and the like button is
     * hidden. Other values change nothing.
     */
    private void fillMessageContent(MessageCenterEntity.MessageCenterRows rows) {
        int operateType = rows.getOperateType();
        if (operateType == 1) {
            if (!TextUtils.isEmpty(rows.getContent())) {
                // The prebuilt content is typed as Object. It is set as a String or a
                // SpannableString when it is one, and anything else is cast to Spanned.
                Object contentStr = rows.getContentStr();
                LogUtils2.logMessage("fillMessageContent contentStr : " + contentStr);
                if (contentStr instanceof String) {
                    replyContentText.setText((String) contentStr);
                } else if (contentStr instanceof SpannableString) {
                    replyContentText.setText((SpannableString) contentStr);
                } else {
                    replyContentText.setText((Spanned) contentStr);
                }
                replyContentText.setVisibility(VISIBLE);
            } else {
                replyContentText.setVisibility(GONE);
            }

            contentText.setVisibility(View.GONE);
            likeOpLayout.setVisibility(VISIBLE);
            resetPadding();
            titleArea.setBackground(getResources().getDrawable(R.color.transparent));
        } else if (operateType == 3) {
            titleArea.setBackground(getResources().getDrawable(R.drawable.bg_ffffff_r32));
            setDefaultPadding();
            likeOpLayout.setVisibility(GONE);
            if (!TextUtils.isEmpty(rows.getContent())) {
                Object contentStr = rows.getContentStr();
                if (contentStr instanceof String) {
                    replyContentText.setText((String) contentStr);
                    LogUtils2.logMessage("fillMessageContent contentStrXXX1 : " + contentStr);
                } else if (contentStr instanceof SpannableString) {
                    replyContentText.setText((SpannableString) contentStr);
                    LogUtils2.logMessage("fillMessageContent contentStrXXX2 : " + contentStr);
                } else {
                    replyContentText.setText((Spanned) contentStr);
                    LogUtils2.logMessage("fillMessageContent contentStrXXX2 : " + contentStr);
                }
                replyContentText.setVisibility(VISIBLE);
            } else {
                replyContentText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(rows.getReplyContent())) {
                // The reply object follows the same String, SpannableString, otherwise Spanned
                // handling as the content object above.
                Object replyContentStr = rows.getReplyContentStr();
                LogUtils2.logMessage("fillMessageContent replyContentStr : " + replyContentStr);
                if (replyContentStr instanceof String) {
                    contentText.setText((String) replyContentStr);
                } else if (replyContentStr instanceof SpannableString) {
                    contentText.setText((SpannableString) replyContentStr);
                } else {
                    contentText.setText((Spanned) replyContentStr);
                }
                contentText.setVisibility(VISIBLE);
            } else {
                contentText.setVisibility(GONE);
            }
        }
    }

    /**
     * Set by both bind and setReplyClickListener, and read by the reply-layout listener that
     * initViews installs.
     */
    public OnReplyClickListener replyListener;

    /**
     * Used for viewType 2. It arranges the blocks the same way as fillMessageContent, but builds
     * the text from the raw content strings, with newlines and tabs removed, through
     * EmojiTextUtils, and it does not change the like button.
     */
    private void fillPlainContent(MessageCenterEntity.MessageCenterRows rows) {
        int operateType = rows.getOperateType();
        if (operateType == 1) {
            if (!TextUtils.isEmpty(rows.getContent())) {
                String commentContent = rows.getContent();
                commentContent = commentContent.replaceAll("\n", "").replaceAll("\t", "");
                EmojiTextUtils.setEmojiText(replyContentText, commentContent);
                replyContentText.setVisibility(VISIBLE);
            } else {
                replyContentText.setVisibility(GONE);
            }
            contentText.setVisibility(View.GONE);
            titleArea.setBackground(getResources().getDrawable(R.color.transparent));
            resetPadding();
        } else if (operateType == 3) {
            titleArea.setBackground(getResources().getDrawable(R.drawable.bg_ffffff_r32));
            setDefaultPadding();

            //显示回复信息和评论信息
            if (!TextUtils.isEmpty(rows.getReplyContent())) {
                String replyContent = rows.getReplyContent();
                replyContent = replyContent.replaceAll("\n", "").replaceAll("\t", "");
                EmojiTextUtils.setEmojiText(contentText, replyContent);
                contentText.setVisibility(VISIBLE);
            } else {
                contentText.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(rows.getContent())) {
                String commentContent = rows.getContent();
                commentContent = commentContent.replaceAll("\n", "").replaceAll("\t", "");
                EmojiTextUtils.setEmojiText(replyContentText, commentContent);
                replyContentText.setVisibility(VISIBLE);
            } else {
                replyContentText.setVisibility(GONE);
            }
        }
    }

    /**
     * Zero padding goes with the transparent title-area background, so the post preview sits flush
     * with the item.
     */
    private void resetPadding() {
        titleArea.setPadding(0, 0, 0, 0);
    }

    /**
     * Pairs with the white rounded background: px32 padding on the left and right and px30 on the
     * top and bottom.
     */
    private void setDefaultPadding() {
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.px32);
        int paddingTB = getContext().getResources().getDimensionPixelSize(R.dimen.px30);
        titleArea.setPadding(padding, paddingTB, padding, paddingTB);
    }

    /**
     * Only state 1 shows the pressed icon; any other value, including the initial 2, shows the
     * normal icon.
     */
    private void updateLikeIcon() {
        if (likeState == 1) {
            likeImage.setBackgroundResource(R.mipmap.icon_like_press);
        } else {
            likeImage.setBackgroundResource(R.mipmap.icon_like_nor);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Replaces the listener, although the next bind overwrites it with the listener passed to
     * bind.
     */
    public void setReplyClickListener(OnReplyClickListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Receives the row bound at the time of the tap, so the caller can open a reply to that
     * message.
     */
    public interface OnReplyClickListener {
        void onReplyClick(MessageCenterEntity.MessageCenterRows rows);
    }
}
