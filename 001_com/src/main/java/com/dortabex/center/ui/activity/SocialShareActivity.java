/*
 * Runs a dialog-styled share sheet for a community post. readIntentExtras fills the fields from
 * plain extras or a SocialShareEntity. bindViews then wires the buttons, shows either edit/delete
 * or report depending on ownership, and fetches the post detail and collection state in the
 * background. onClick copies the link, shares to WeChat, Weibo or QQ, reports, toggles collection
 * or deletes the post, posting bus events for other screens. Share clicks report a channel number
 * from 1 to 6 through reportShareStat, and each call to finish applies the fade transition.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.otto.Subscribe;
import com.tencent.tauth.Tencent;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.CollectionsEntity;
import com.dortabex.center.bean.PostDetailBean;
import com.dortabex.center.bean.ResultData;
import com.dortabex.center.bean.SocialShareEntity;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CollectionStatusChangeEvent;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.PostDelEvent;
import com.dortabex.center.business.otto.ShareClickEvent;
import com.dortabex.center.business.otto.ShareEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.callback.QqShareListener;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.PackageUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * 通用分享
 */
public class SocialShareActivity extends BaseFragmentActivity implements WbShareCallback {

    private String shareUrl;
    private String imageUrl;
    private String title;
    private String desc;
    private boolean isSelf; // 编辑/删除按钮是否可见
    /**
     * Set by the QQ and QQ-zone buttons and cleared by the Weibo button. onActivityResult forwards
     * results to the Tencent SDK only while it is true.
     */
    private boolean qqSharePending;
    /**
     * Created and registered in bindViews. onNewIntent hands it the Weibo result intent, which
     * comes back through the onWbShare callbacks.
     */
    private WbShareHandler shareHandler;
    private String postId;
    /**
     * Comes only from the entity and is sent back in PostDelEvent after a successful delete.
     */
    private int tag;
    //是否已收藏
    private int collectionsStatus;//     1 已收藏 0 未收藏
    /**
     * When true, the operation row is hidden, the panel is given a fixed height and the collection
     * state is not fetched.
     */
    private boolean onlyShare;
    /**
     * Filled asynchronously, and only for the owner's own post. The edit button and non-admin
     * delete both do nothing while it is null.
     */
    private PostDetailBean postDetail;
    private ImageView collectImage;
    private TextView collectText;
    /**
     * Together with activeId and activeType, this decides whether share clicks post a
     * ShareClickEvent.
     */
    private String pageTag;
    private View opLayout;
    private View sepView;
    private View adminDelLayout;
    /**
     * A value of 1 shows the admin delete button and makes delete use postId directly.
     */
    private int isAdmin;
    private String activeId;
    private String activeType;

    /**
     * Passes the entity as a Serializable extra. The fade transition is applied only when the
     * caller is an Activity, because only an Activity has overridePendingTransition.
     */
    public static void start(Context context, SocialShareEntity socialShareEntity) {
        Intent intent = new Intent(context, SocialShareActivity.class);
        intent.putExtra("socialShareEntity", socialShareEntity);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
        }
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        // Set before the content view is inflated, so the dialog style applies to this window.
        setTheme(R.style.shareDialogStyle);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Extras are read first because the visibility choices and requests below depend on
        // isSelf, onlyShare, postId and isAdmin.
        readIntentExtras();
        opLayout = findViewById(R.id.op_layout);
        sepView = findViewById(R.id.sep_view);
        // Tapping the outer area dismisses the sheet.
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View bgLayout = findViewById(R.id.bg_layout);
        // A null listener still marks the panel clickable, so taps on the panel are consumed and
        // do not reach the outer layout that closes the sheet.
        bgLayout.setOnClickListener(null);
        //复制链接按钮
        findViewAttachOnclick(R.id.share_copy_layout);
        //分享微信好友
        findViewAttachOnclick(R.id.share_wx_friend_layout);
        //分享朋友圈
        findViewAttachOnclick(R.id.share_wx_circle_layout);
        //分享新浪微博
        findViewAttachOnclick(R.id.share_sina_layout);
        //分享qq
        findViewAttachOnclick(R.id.share_qq_layout);
        //分享qq空间
        findViewAttachOnclick(R.id.share_qq_zone_layout);
        // 举报按钮
        LinearLayout shareReportLayout = (LinearLayout) findViewAttachOnclick(R.id.share_report_layout);
        //点击收藏
        findViewAttachOnclick(R.id.share_collect_layout);
        //点击取消
        findViewAttachOnclick(R.id.tv_cancel);
        //编辑、删除按钮
        View selfLayout = (View) findView(R.id.self_layout);
        collectImage = (ImageView) findView(R.id.collect_image);
        collectText = (TextView) findView(R.id.collect_text);
        adminDelLayout = findViewById(R.id.layout_admin_del);
        adminDelLayout.setOnClickListener(this);

        // The Weibo handler is registered here, so it exists before any share click or onNewIntent
        // result arrives.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        // The owner sees edit and delete instead of report. The post detail is fetched so that
        // edit and delete have data to act on.
        if (isSelf && isLoggedIn()) {
            //自己发的话,显示删除按钮
            selfLayout.setVisibility(View.VISIBLE);
            shareReportLayout.setVisibility(View.GONE);
            //获取帖子详情
            ApiClient.getInstance().getBbsPostDetail(postId, new ResponseCallback<BaseRowResult<PostDetailBean>>() {
                @Override
                public void onSuccess(BaseRowResult<PostDetailBean> result, boolean fromCache) {
                    // The edit handler and non-admin delete read this field; until this callback
                    // runs, they have nothing to act on.
                    postDetail = result.getData();
                }

                @Override
                public void onFailed(BaseRowResult<PostDetailBean> result) {
                    ToastUtils.showReplacingToast(result.getMsg());
                }

                @Override
                public void onBadRequest(BaseRowResult<PostDetailBean> result) {
                    super.onBadRequest(result);
                }


                @Override
                public void onResponse(String result, int method) {
                    super.onResponse(result, method);
                    StringUtils.decode(result);
                }
            });
        } else {
            //不是自己发的,显示举报按钮
            selfLayout.setVisibility(View.GONE);
            shareReportLayout.setVisibility(View.VISIBLE);
            // Non-owners start with the not-collected icon; the status request below may replace
            // it.
            collectImage.setBackgroundResource(R.mipmap.icon_share_collect);
        }
        //是否已收藏
        if (isLoggedIn() && !onlyShare) {
            ApiClient.getInstance().getBbsPostCollectionsStatus(postId, new ResponseCallback<BaseRowResult<CollectionsEntity>>() {
                @Override
                public void onSuccess(BaseRowResult<CollectionsEntity> result, boolean fromCache) {
                    CollectionsEntity data = result.getData();
                    if (data != null) {
                        int status = data.getCollectionsStatus();
                        if (status == 1) {
                            collectImage.setBackgroundResource(R.mipmap.icon_favorite);
                            collectText.setText("已收藏");
                        } else {
                            collectImage.setBackgroundResource(R.mipmap.icon_share_collect);
                            collectText.setText("收藏");
                        }
                    }
                }

                @Override
                public void onFailed(BaseRowResult<CollectionsEntity> result) {
                    ToastUtils.showReplacingToast(result.getMsg());
                }

                @Override
                public void onBadRequest(BaseRowResult<CollectionsEntity> result) {
                    super.onBadRequest(result);
                }
            });
        }
        //点击编辑
        View editText = (View) findView(R.id.layout_edit);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored content is Base64-encoded UTF-8 and is decoded once. Type 1 goes to the
                // regular post editor, 2 to the keyword post editor with its key map serialized to
                // JSON, 3 to the image-text editor and 4 to the video editor.
                if (postDetail != null) {
                    String content = postDetail.getContent();
                    try {
                        content = new String(Base64.decode(content.getBytes(), Base64.DEFAULT), "UTF-8");
                        if ("1".equals(postDetail.getPostType())) {
                            postDetail.setContentHtml(content);
                            postDetail.setEdit(true);
                            CommunityPublishPostActivity.startWithPost(SocialShareActivity.this, postDetail);
                        } else if ("2".equals(postDetail.getPostType())) {
                            //智能顶贴编辑
                            String keyMap = new Gson().toJson(postDetail.getKeyMap());
                            CommunityPublishKeyPostActivity.startForEdit(SocialShareActivity.this, postDetail.getTitle(), content, postDetail.getVideoCover(),
                                    postDetail.getVideoUrl(), postDetail.getRegionId(), postDetail.getRegionImg(), postDetail.getRegionName(),
                                    postDetail.getTopicsId(), postDetail.getTopicsName(), keyMap, postDetail.getKeyJson(), postDetail.getPostId(), true);
                        } else if ("3".equals(postDetail.getPostType())) {
                            //图文编辑
                            postDetail.setContentHtml(content);
                            postDetail.setEdit(true);
                            CommunityPublishImageTextActivity.openForEdit(SocialShareActivity.this, postDetail);
                        } else if ("4".equals(postDetail.getPostType())) {
                            //视频编辑
                            postDetail.setContentHtml(content);
                            postDetail.setEdit(true);
                            CommunityPublishVideoTextActivity.startEdit(SocialShareActivity.this, postDetail);
                        }
                        // After a successful decode, the sheet closes and CommonEvent(11) is
                        // posted for every type, including a type outside 1 to 4 that opens no
                        // editor.
                        finish();
                        BusProvider.post(new CommonEvent(11));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //点击删除
        View deleteText = (View) findView(R.id.layout_del);
        deleteText.setOnClickListener(this);

        // In share-only mode, the operation row and separator disappear and the panel height is
        // set to the px600 dimension.
        if (onlyShare) {
            opLayout.setVisibility(View.GONE);
            sepView.setVisibility(View.GONE);
            int margin = getResources().getDimensionPixelSize(R.dimen.px600);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bgLayout.getLayoutParams();
            lp.height = margin;
            bgLayout.setLayoutParams(lp);
        }

        if (isAdmin == 1) {
            adminDelLayout.setVisibility(View.VISIBLE);
        } else {
            adminDelLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Plain extras are read first, and a SocialShareEntity extra overrides all of them when
     * present. tag, collectionsStatus, onlyShare, pageTag, isAdmin and the active id and type come
     * only from the entity. Without it they keep their defaults of 0, false or null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        shareUrl = intent.getStringExtra("share_url_key");
        // Starts with the default logo image; an entity whose photo path is empty falls back to
        // the same image.
        imageUrl = "https://cdn.share.example/data/apk/Community_Share_Logo.jpg";
        title = intent.getStringExtra("title_key");
        desc = intent.getStringExtra("desc_key");
        isSelf = intent.getBooleanExtra("isSelf",false);
        postId = intent.getStringExtra("postId");

        SocialShareEntity socialShareEntity = (SocialShareEntity) intent.getSerializableExtra("socialShareEntity");

        if (socialShareEntity != null) {
            shareUrl = socialShareEntity.getShareUrl();
            //若传入的socialShareEntity图片不为空，则采用，否则采用默认Logo
            if (!TextUtils.isEmpty(socialShareEntity.getPhotoPath())) {
                imageUrl = socialShareEntity.getPhotoPath();
            } else {
                imageUrl = "https://cdn.share.example/data/apk/Community_Share_Logo.jpg";
            }
            title = socialShareEntity.getTitle();
            desc = socialShareEntity.getDesc();
            isSelf = socialShareEntity.isSelf();
            postId = socialShareEntity.getPostId();
            tag = socialShareEntity.getTag();
            collectionsStatus = socialShareEntity.getCollectionsStatus();
            onlyShare = socialShareEntity.isOnlyShare();
            pageTag = socialShareEntity.getPageTag();
            isAdmin = socialShareEntity.getIsAdmin();
            activeId = socialShareEntity.getActiveId();
            activeType = socialShareEntity.getActiveType();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo SDK returns its share result as a new intent. doResultIntent passes it to
        // onWbShareSuccess, onWbShareCancel or onWbShareFail on this activity.
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * Parses the JSON stored under "activate_data". When parsing yields no object the id becomes
     * "0", so the result is always a string for the equality checks in onClick.
     */
    private String getCachedActivityId() {
        String json = DefaultPrefs.getInstance().getString("activate_data", "");
        Gson gson = new Gson();
        ResultData resultData = gson.fromJson(json, ResultData.class);
        return String.valueOf(resultData != null ? resultData.getActivityId() : 0);
    }

    /**
     * Works like getCachedActivityId but returns the activity type, again "0" when nothing parses.
     */
    private String getCachedActivityType() {
        String json = DefaultPrefs.getInstance().getString("activate_data", "");
        Gson gson = new Gson();
        ResultData resultData = gson.fromJson(json, ResultData.class);
        return String.valueOf(resultData != null ? resultData.getActivityType() : 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share_copy_layout:
                //点击复制到剪切板
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(shareUrl);
                ToastUtils.showToastRes(R.string.shuoyou_pop_copy_success);
                // By precedence this reads as pageTag "yongjie" or "collectCard", or both cached
                // type and id equal the entity's. For example, pageTag "other" with cached type
                // "2" and id "15" against activeType "2" and activeId "15" still posts
                // ShareClickEvent(1). Copy is the only share channel that closes the sheet at
                // once.
                if ("yongjie".equals(pageTag) || "collectCard".equals(pageTag) || getCachedActivityType().equals(activeType) && getCachedActivityId().equals(activeId)) {
                    BusProvider.post(new ShareClickEvent(1));//通知web分享成功;
                }
                reportShareStat(1);//上报分享统计
                finish();
                break;
            case R.id.share_wx_friend_layout:
                // 分享到微信好友
                ShareHelper.getInstance(SocialShareActivity.this).shareToWeChatWithTransaction(0, shareUrl, title, imageUrl, desc, String.valueOf(System.currentTimeMillis()));
                if ("yongjie".equals(pageTag) || "collectCard".equals(pageTag) || getCachedActivityType().equals(activeType) && getCachedActivityId().equals(activeId)) {
                    // The event needs ShareHelper to report WeChat as installed; the statistic
                    // below is sent either way.
                    if (ShareHelper.getInstance(SocialShareActivity.this).isWxInstalled()) {
                        BusProvider.post(new ShareClickEvent(2));//通知web分享成功;
                    }
                }
                reportShareStat(2);//上报分享统计
                break;
            case R.id.share_wx_circle_layout:
                // 分享到微信朋友圈
                ShareHelper.getInstance(SocialShareActivity.this).shareToWeChatWithTransaction(1, shareUrl, title, imageUrl, desc, String.valueOf(System.currentTimeMillis()));
                if ("yongjie".equals(pageTag) || "collectCard".equals(pageTag) || getCachedActivityType().equals(activeType) && getCachedActivityId().equals(activeId)) {
                    if (ShareHelper.getInstance(SocialShareActivity.this).isWxInstalled()) {
                        BusProvider.post(new ShareClickEvent(3));//通知web分享成功;
                    }
                }
                reportShareStat(3);//上报分享统计
                break;
            case R.id.share_sina_layout:
                // 分享到新浪微博
                qqSharePending = false;
                // Without Weibo installed, a toast is shown and channel 4 is still reported before
                // returning.
                if (!PackageUtils.isWeiboInstalled(SocialShareActivity.this)) {
                    ToastUtils.showToastRes(R.string.no_install_weibo);
                    reportShareStat(4);//上报分享统计
                    return;
                } else {
                    shareToWeibo(shareUrl);
                    if ("yongjie".equals(pageTag) || "collectCard".equals(pageTag) || getCachedActivityType().equals(activeType) && getCachedActivityId().equals(activeId)) {
                        BusProvider.post(new ShareClickEvent(4));//通知web分享成功;
                    }
                }
                reportShareStat(4);//上报分享统计
                break;
            case R.id.share_qq_layout:
                //通过QQ分享
                if (ShareHelper.getInstance(SocialShareActivity.this).isQqInstalled()) {
                    qqSharePending = true;
                    ShareHelper.getInstance(SocialShareActivity.this).shareToQqWithTarget(0, shareUrl, imageUrl, title, desc, String.valueOf(System.currentTimeMillis()));
                    if ("yongjie".equals(pageTag) || "collectCard".equals(pageTag) || getCachedActivityType().equals(activeType) && getCachedActivityId().equals(activeId)) {
                        // Beyond the page match, ShareClickEvent(5) also needs
                        // ShareHelper.isQqReady to return true.
                        if (ShareHelper.getInstance(SocialShareActivity.this).isQqReady()) {
                            BusProvider.post(new ShareClickEvent(5));//通知web分享成功;
                        }
                    }
                    reportShareStat(5);//上报分享统计
                } else {
                    ToastUtils.showToast("您还未安装QQ");
                }
                break;
            case R.id.share_qq_zone_layout:
                //通过QQ空间进行分享
                if (ShareHelper.getInstance(SocialShareActivity.this).isQqInstalled()) {
                    qqSharePending = true;
                    // Target 1 sends to QQ zone, while target 0 in the previous case sends to a QQ
                    // friend; this case reports channel 6.
                    ShareHelper.getInstance(SocialShareActivity.this).shareToQqWithTarget(1, shareUrl, imageUrl, title, desc, String.valueOf(System.currentTimeMillis()));
                    if ("yongjie".equals(pageTag) || "collectCard".equals(pageTag) || getCachedActivityType().equals(activeType) && getCachedActivityId().equals(activeId)) {
                        if (ShareHelper.getInstance(SocialShareActivity.this).isQqReady()) {
                            BusProvider.post(new ShareClickEvent(6));//通知web分享成功;
                        }
                    }
                    reportShareStat(6);//上报分享统计
                } else {
                    ToastUtils.showToast("您还未安装QQ");
                }
                break;
            case R.id.share_report_layout:
                //举报
                if (!isLoggedIn()) {
                    // Guests are sent to the main page with request code 4096 instead of the
                    // report screen, and the sheet stays open.
                    FragmentLauncher.openMainPageForResult(this, 4096);
                } else {
                    CommunityTipOffsActivity.open(this, postId);
                    finish();
                }
                break;
            case R.id.share_collect_layout:
                // 收藏
                if (!isLoggedIn()) {
                    FragmentLauncher.openMainPageForResult(this, 4096);
                } else {
                    // The cached activity id and type go with the collect request and stay 0 when
                    // nothing is cached.
                    int activityId = 0;
                    String activeJson = DefaultPrefs.getInstance().getString("activate_data", "");
                    Gson gson = new Gson();
                    ResultData resultData = gson.fromJson(activeJson, ResultData.class);
                    int activityType = 0;
                    if (resultData != null) {
                        activityId = resultData.getActivityId();
                        activityType = resultData.getActivityType();
                    }
                    ApiClient.getInstance().collectBbsPost(postId, activityType, activityId, new ResponseCallback<BaseRowResult<CollectionsEntity>>() {

                        @Override
                        public void onSuccess(BaseRowResult<CollectionsEntity> result, boolean fromCache) {
                            CollectionsEntity collectionsEntity = result.getData();
                            if (collectionsEntity != null) {
                                int status = collectionsEntity.getCollectionsStatus();
                                if (status == 1) {
                                    collectImage.setBackgroundResource(R.mipmap.icon_favorite);
                                    collectText.setText("已收藏");
                                } else {
                                    collectImage.setBackgroundResource(R.mipmap.icon_share_collect);
                                    collectText.setText("收藏");
                                }
                                // Other screens learn the new status through
                                // CollectionStatusChangeEvent; the server message is shown as a
                                // toast.
                                BusProvider.post(new CollectionStatusChangeEvent(status, postId));
                                ToastUtils.showReplacingToast(result.getMsg());
                            }
                        }

                        @Override
                        public void onFailed(BaseRowResult<CollectionsEntity> result) {
                            ToastUtils.showReplacingToast(result.getMsg());
                        }

                        @Override
                        public void onBadRequest(BaseRowResult<CollectionsEntity> result) {
                            super.onBadRequest(result);
                            ToastUtils.showReplacingToast(result.getMsg());
                        }
                    });
                }
                break;
            case R.id.layout_del:
            case R.id.layout_admin_del:
                // 删除
                if (postDetail != null || isAdmin == 1 && !TextUtils.isEmpty(postId)) {
                    ApiClient.getInstance().deleteBbsPost(isAdmin == 1 ? postId : postDetail.getPostId(), new ResponseCallback<BaseRowResult<List<Object>>>() {
                        @Override
                        public void onSuccess(BaseRowResult<List<Object>> result, boolean fromCache) {
                            ToastUtils.showReplacingToast(result.getMsg());
                            // PostDelEvent carries the tag from the entity, and CommonEvent(2) is
                            // posted after the sheet is closed.
                            BusProvider.post(new PostDelEvent(tag));
                            finish();
                            BusProvider.post(new CommonEvent(2));
                        }

                        @Override
                        public void onFailed(BaseRowResult<List<Object>> result) {
                            ToastUtils.showReplacingToast(result.getMsg());
                        }

                        @Override
                        public void onResponse(String result, int method) {
                            super.onResponse(result, method);
                            StringUtils.decode(result);
                        }
                    });
                }
                break;
            case R.id.tv_cancel:
                // 取消
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否登录
     *
     * @return 是否
     */
    private boolean isLoggedIn() {
        // The stored account name is decoded, and any non-empty result counts as logged in.
        String id = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(id);
    }


    /**
     * 分享到微博
     *
     * @param url 分享链接
     */
    public void shareToWeibo(final String url) {

        //文本
        TextObject textObject = new TextObject();
        // The body text is the title followed directly by shareUrl, and actionUrl carries shareUrl
        // as well.
        textObject.text = title + shareUrl;
        textObject.title = title;
        textObject.actionUrl = shareUrl;

        final WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.textObject = textObject;
        final ImageObject imageObject = new ImageObject();
        imageObject.imagePath = imageUrl;
        weiboMultiMessage.imageObject = imageObject;

        // The outcome returns through onNewIntent and the WbShareCallback methods below.
        shareHandler.shareMessage(weiboMultiMessage, false);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_social_share;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the Tencent SDK only after a QQ or QQ-zone share, and the sheet
        // then closes. Any other result, such as the 4096 login request, causes nothing here.
        if (qqSharePending) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
            finish();
        }
    }


    @Override
    public void onWbShareSuccess() {

        // Only success closes the sheet; cancel and failure show a toast and leave it open.
        ToastUtils.showToastRes(R.string.share_success);
        finish();
    }

    @Override
    public void onWbShareCancel() {
        ToastUtils.showToastRes(R.string.share_cancle);

    }

    @Override
    public void onWbShareFail() {
        ToastUtils.showToastRes(R.string.share_error);
    }

    @Subscribe
    public void shareCallback(ShareEvent event) {
        finish();
    }

    @Override
    public void finish() {
        // Every close, from any path above, applies the same fade transition that start uses.
        super.finish();
        overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
    }

    /**
     * 帖子分享统计 bbsPostShareStat
     */
    private void reportShareStat(int pageId) {
        // Posts without an id are not counted. pageId is the share channel: 1 copy, 2 WeChat
        // friend, 3 moments, 4 Weibo, 5 QQ, 6 QQ zone.
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        String id = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // Parameters are added in the order device id, post id, channel and decoded account name.
        // They are built for the bbsPostShareStat method and sent as headers, uncached, with
        // method 1. Both callbacks are empty, so no result or failure is shown.
        HashMap<String, String> params = ApiUrlBuilder.buildParams("bbsPostShareStat", new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(postId)
                .addIntParam(pageId)
                .addParam(id));
        new HttpRequester.RequestBuilder()
                .setRequestUrl(AppUrls.getPubUrl())
                .setMethod(1)
                .setHeaders(params)
                .setUseCache(false)
                .build()
                .execute(new ResponseCallback<BaseDataResult<Object>>() {
                    @Override
                    public void onSuccess(BaseDataResult<Object> result, boolean fromCache) {

                    }

                    @Override
                    public void onFailed(BaseDataResult<Object> result) {
                    }
                });
    }

}
