/*
 * Hosts a community web page in a WebView and lets the page and the app drive each other. The page
 * calls native methods through the JsBridge object registered as "JsOperation". The app talks back
 * by loading javascript: URLs such as replyEditFinish, shareCallback and onLoginSuccess. A native
 * reply bar is built from a RichEditText, an emoji panel and a one-image uploader, and submitReply
 * turns its content into an HTML string for the page. Share popups, third-party SDK callbacks,
 * activity results and Otto bus events all end in page callbacks, in visibility changes or in
 * reloads. Shared state such as shareUrl, postDetail, replaceEntities and the keyboard flags links
 * the handlers.
 */
package com.dortabex.center.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.yuruiyin.richeditor.RichEditText;
import com.yuruiyin.richeditor.RichTextWatcher;
import com.yuruiyin.richeditor.RichEditText;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.BannerJumper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseDataResult1;
import com.dortabex.center.bean.CommonWebBean;
import com.dortabex.center.bean.EmojiChildrenData;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.bean.ImageOrVideoPathEntity;
import com.dortabex.center.bean.ImageVm;
import com.dortabex.center.bean.JsPostDetailJsonBean;
import com.dortabex.center.bean.ReplaceEntity;
import com.dortabex.center.bean.ResultData;
import com.dortabex.center.bean.SocialShareEntity;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CollectionStatusChangeEvent;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.NetworkStatusChangeEvent;
import com.dortabex.center.business.otto.PushPostSuccessEvent;
import com.dortabex.center.business.otto.ReloadEvent;
import com.dortabex.center.business.otto.ShareEvent;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.business.otto.ToMyGameEvent;
import com.dortabex.center.business.otto.WxBindEvent;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.receiver.NetworkReceiver;
import com.dortabex.center.ui.callback.ConfirmCallback;
import com.dortabex.center.ui.callback.QqShareListener;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.ui.tools.VideoWebChromeClient2;
import com.dortabex.center.ui.widget.CommonEmojiLayout;
import com.dortabex.center.ui.widget.HtmlImageGetter;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.ui.widget.ScrollWebView;
import com.dortabex.center.ui.widget.dialog.RiskWarningDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.ClipboardUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.KeyboardHeightHelper;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.Validator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonWebviewActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener, WbShareCallback {
    /**
     * Request code for web file-chooser results. onActivityResult routes results with this code to
     * whichever of uploadMessage or uploadMessageAboveL is pending.
     */
    private static final int REQUEST_SELECT_FILE = 521;
    private ScrollWebView webView;
    private ProgressBar progressBar;
    private ImageView shareImageBtn;
    private String url;
    private String shareTitle;
    private String shareImageUrl;
    private String shareContent;
    private String regionId;
    private String regionName;
    private PopupWindow sharePopup;
    /**
     * Single-Uri file-chooser callback used before Lollipop. It is set to null after it receives
     * one value, so the page is answered only once per request.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-Uri file-chooser callback used on Lollipop and later. onActivityResultAboveL fills it
     * and then clears it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ProgressBar pbUpload;
    private FrameLayout videoFullView;
    private VideoWebChromeClient2 videoChromeClient;
    /**
     * Timestamp of the latest WeChat share. It is also passed to the share helper as a transaction
     * string, and shareCallback only reacts to a ShareEvent that carries the same string back, so
     * results of earlier shares are ignored.
     */
    private long wxShareTime;
    private long qqShareTime;
    /**
     * Set only when a QQ or QQ-zone share starts, and cleared by the Weibo branch.
     * onActivityResult forwards results to Tencent only while it is true.
     */
    private boolean qqSharing;
    /**
     * Read from the "pageType" extra and defaults to 0. Value 5 shows the title and share icon in
     * bindViews; value 1 makes each finished page load scroll to the comments.
     */
    private int pageType;
    /**
     * Which share target was used last: 1 QQ, 2 QQ zone, 3 WeChat session, 4 WeChat timeline.
     * shareCallback converts it into the numeric code the page expects.
     */
    private int shareChannel;

    /**
     * Request code for BindPhoneActivity. A RESULT_OK for it calls submitReply again, so the reply
     * the user typed is sent after binding.
     */
    private final int REQUEST_CODE_BIND_PHONE = 291;
    private View progressLayout;
    private TextView titleView;
    private WbShareHandler weiboShareHandler;
    private String shareUrl;
    private View commentBgBar;
    private View commentBar;
    private RichEditText editText;
    private View editBottomLayout;
    private View editView;
    private ImageView selectImageView;
    private ImageView emojiButton;
    private CommonEmojiLayout emojiLayout;
    private View imageLayout;
    private RoundImageView previewImage;
    private View cancelView;
    private ImageView deleteImageView;
    /**
     * Tracks whether the soft keyboard is up. Only keyboardListener changes it: onConfirm sets it
     * and onCancel clears it.
     */
    private boolean keyboardShown = false;
    /**
     * Set just before the image picker opens, so the keyboard hiding for the picker does not
     * collapse the reply panel. Both keyboard callbacks reset it.
     */
    private boolean selectingImage = false;
    /**
     * hasImage and uploading together let submitReply refuse to send while a picked image is still
     * uploading.
     */
    private boolean hasImage = false;
    private boolean uploading = false;
    /**
     * True while the emoji panel should be visible in place of the keyboard. focusAndShowKeyboard
     * clears it, and the emoji button sets it.
     */
    private boolean emojiShown = false;
    /**
     * One entry per emoji placed in the editor, pairing the placeholder tag with the emoji URL.
     * submitReply swaps tags for URLs, backspace prunes entries whose tag is gone, and a
     * successful submit clears the list.
     */
    private List<ReplaceEntity> replaceEntities = new ArrayList<>();
    // Minimum time between two risk warnings (48 hours)
    long riskWarningInterval = 172800000L;
    /**
     * One-shot switch. When it is false, the next keyboard callback only sets it back to true and
     * does nothing else, so a CommonEvent of type 11 makes exactly one keyboard change be ignored.
     * onResume also resets it.
     */
    private boolean keyboardListenerEnabled = true;
    /**
     * 1 means a fresh reply. 2 means editComment loaded an existing comment, which inputText
     * clears before starting a new reply.
     */
    private int inputMode = 1;
    Handler handler = new Handler();
    private int pageIndex = 1;
    private int finishCode = 0;

    // Keeps the reply panel and emoji panel in sync with the soft keyboard
    private ConfirmCallback keyboardListener = new ConfirmCallback() {
        // Runs when the keyboard is reported hidden. Example: with the keyboard up and no picker
        // or emoji panel open, both panels close. When emojiShown is true, the bottom layout and
        // emoji panel stay visible instead, so switching from keyboard to emoji panel keeps the
        // reply bar on screen.
        @Override
        public void onCancel() {
            if (!keyboardListenerEnabled) {
                keyboardListenerEnabled = true;
                return;
            }
            if (keyboardShown && !selectingImage && !emojiShown) {
                if (editBottomLayout.getVisibility() == View.VISIBLE) {
                    LogUtils2.logDebug("Community-hideKeyboard", "4");
                    editBottomLayout.setVisibility(View.GONE);
                }
                emojiLayout.setVisibility(View.GONE);
            }
            if (emojiShown) {
                if (editBottomLayout.getVisibility() == View.GONE) {
                    LogUtils2.logDebug("Community-hideKeyboard", "7");
                    editBottomLayout.setVisibility(View.VISIBLE);
                }
                emojiLayout.setVisibility(View.VISIBLE);
            }
            keyboardShown = false;
            selectingImage = false;
        }

        @Override
        public void onConfirm() {
            if (!keyboardListenerEnabled) {
                keyboardListenerEnabled = true;
                return;
            }
            if (!keyboardShown && editBottomLayout.getVisibility() == View.GONE) {
                editBottomLayout.setVisibility(View.VISIBLE);
            }
            if (!emojiShown) {
                emojiLayout.setVisibility(View.GONE);
            }
            keyboardShown = true;
            selectingImage = false;
        }
    };

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, so it can be called with an application or service context.
     */
    public static void startWithUrl(Context context, String url) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * No new-task flag is added, so the caller should pass an Activity context.
     */
    public static void startWithUrlPair(Context context, String originalUrl, String originalTitle) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra("url", originalUrl);
        context.startActivity(intent);
    }

    /**
     * Same as startWithUrl, plus the pageType extra that bindViews reads (1 scrolls to comments, 5
     * shows title and share icon).
     */
    public static void startWithPageType(Context context, String url, int pageType) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("pageType", pageType);
        context.startActivity(intent);
    }

    /**
     * Also passes the region id and name extras. It has no new-task flag, so it needs an Activity
     * context; the bridge calls it with this activity.
     */
    public static void startWithRegion(Context context, String url, String regionId, String regionName) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("regionId", regionId);
        intent.putExtra("regionName", regionName);
        context.startActivity(intent);
    }

    /**
     * When the launching intent carries this bean, its URL replaces the "url" extra and its
     * isShowBar flag decides whether the comment bar shows.
     */
    private CommonWebBean commonWebBean;

    private ImageView userPhotoView;
    private View userInfoLayout;
    private TextView userNameView;
    private TextView createTimeView;
    private TextView followView;
    private ImageView officialIcon;
    private ImageView creatorIcon;
    private ImageView medalIcon;
    private ImageView moreButton;
    private JsPostDetailJsonBean postDetail;
    private View dialogBgView;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first: the LimitTextWatcher below needs editText, which
        // bindViews assigns.
        super.onCreate(savedInstanceState);
        // Paired with unregisterReceiver in onDestroy.
        registerNetworkReceiver();
        // Removed again in onDestroy; the list is shared application-wide.
        ZApplication.activityList.add(this);
        initImmersive(this);
        LimitTextWatcher mTextWatcher = new LimitTextWatcher(editText);
        editText.addRichTextWatcher(mTextWatcher);
        editText.setLongClickable(true);
        editText.setTextIsSelectable(false);
    }

    /**
     * Set false in onResume and true in onPause.
     */
    private boolean paused;

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // WebView.resumeTimers and pauseTimers act on every WebView in the process, not only this
        // one, so each pause must be matched by a resume here.
        webView.resumeTimers();
        // Asks the page to refresh itself on every return to the foreground, including the first
        // resume after creation.
        webView.loadUrl("javascript:homepageRefresh()");
        paused = false;
        // Locks to portrait unless fullscreen video has already switched to landscape, so
        // returning during playback keeps the video's orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Set when the user opens the post author's homepage, so the page picks up follow changes
        // made there. It is cleared so the reload happens once.
        if (reloadOnResume) {
            webView.reload();
            reloadOnResume = false;
        }
        keyboardListenerEnabled = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // Pauses JavaScript timers while the activity is hidden; onResume undoes this.
        webView.pauseTimers();
        paused = true;
    }

    @Subscribe
    public void pushPostSuccess(PushPostSuccessEvent event) {
        if (webView != null) {
            webView.loadUrl("javascript:onResume()");
        }
    }

    @Subscribe
    public void reRoad(ReloadEvent event) {
        webView.reload();
    }

    @Subscribe
    public void commonEvent(CommonEvent event) {
        if (event.getEventType() == 2) {
            finish();
        } else if (event.getEventType() == 11) {
            keyboardListenerEnabled = false;
        }
    }

    @Subscribe
    public void collectionStatusChange(CollectionStatusChangeEvent event) {
        // Only the post shown here is updated; events for other post ids are dropped. Nothing
        // happens before getPostDetailInfo has set postDetail.
        if (webView != null && postDetail != null && event.getPostId().equals(postDetail.getPostId())) {
            webView.loadUrl("javascript:changePostCollectState(" + event.getCollectionsStatus() + ")");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_community_webview;
    }

    private boolean isNoticePage;

    @Override
    protected void bindViews() {
        // The intent is read before super.bindViews so url, pageType and commonWebBean are set
        // before any view setup that may use them.
        Intent intent = getIntent();
        if (intent != null) {
            // The extra key is the text of the R.string.url resource, not necessarily the literal
            // "url".
            url = intent.getStringExtra(getString(R.string.url));
            regionId = intent.getStringExtra("regionId");
            regionName = intent.getStringExtra("regionName");
            pageType = intent.getIntExtra("pageType", 0);
            commonWebBean = (CommonWebBean) intent.getSerializableExtra("commonWebBean");
            // A CommonWebBean URL takes precedence over the plain extra.
            if (commonWebBean != null) {
                url = commonWebBean.getUrl();
            }
        }
        super.bindViews();
        // Connects keyboardListener so keyboard show and hide drive the reply and emoji panels.
        KeyboardHeightHelper.assistActivityWithListener(this, true, keyboardListener);
        LogUtils2.logDebug("CommunityWebview-url", "" + url);
        webView = findView(R.id.webview);
        // Transparent background, so the layout shows through before the page paints.
        webView.setBackgroundColor(0);
        videoFullView = findView(R.id.video_full_view);
        progressBar = findView(R.id.wv_progress);
        progressLayout = findView(R.id.progress_layout);
        pbUpload = findView(R.id.pb_upload);
        titleView = findView(R.id.bar_title);
        shareImageBtn = findViewAttachOnclick(R.id.iv_share);
        // Only page type 5 starts with the title and share icon visible. Other pages depend on
        // bridge calls such as setShareVisibility.
        if (pageType == 5) {
            titleView.setVisibility(View.VISIBLE);
            shareImageBtn.setVisibility(View.VISIBLE);
        }
        View backImageButton = findView(R.id.comment_back);
        View backImageButton1 = findView(R.id.comment_back1);

        backImageButton.setOnClickListener(this);
        backImageButton1.setOnClickListener(this);


        WebSettings settings = webView.getSettings();

        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Enables multiple-window support and file access for the page.
        settings.supportMultipleWindows();
        settings.setAllowFileAccess(true);
        // Network images are blocked until onPageFinished turns them back on, so the page text
        // lays out first.
        settings.setBlockNetworkImage(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The bridge is registered before loadUrl, so the first page already finds
        // window.JsOperation.
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        // Notice pages never step back through WebView history; back closes the screen instead.
        // url must be non-null here, or contains throws.
        isNoticePage = url.contains("/notice/");
        webView.loadUrl(url);
        try {
            // Lets HTTPS pages load HTTP resources the browser considers safe enough; the call
            // needs API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Downloads are not handled in-app. The URL goes to whatever app handles ACTION_VIEW, and
        // if none exists the exception is swallowed and nothing happens.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                LogUtils2.logMessage("shouldOverrideUrlLoading:" + urlString);
                if (urlString.startsWith("pinduoduo://")) {
                    LinkThirdUtils.openLink(urlString);
                    return true;
                }
                // Compares against the url field, the first page opened, not the page currently
                // shown.
                if (SystemUtils.isSameHost(urlString, url)) {
                    return false;
                }
                // Returning true stops the WebView from loading the link itself.
                AccessUtils.openBrowser(urlString);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress overlay shows for every page start, including reloads and in-page
                // navigation that triggers one.
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                progressLayout.setVisibility(View.GONE);
                // Releases the image block set in bindViews now that the document has loaded.
                CommonWebviewActivity.this.webView.getSettings().setBlockNetworkImage(false);
                if (pageType == 1) {
                    CommonWebviewActivity.this.webView.loadUrl("javascript:autoScrollToComment()");
                }
                // After 30 ms, sends the page the stored activity data as "type||id". Example:
                // type 2 and id 15 give activityInformation('2||15'). When no ResultData is parsed
                // from the stored JSON, "0||0" is sent.
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String activateDataJson = DefaultPrefs.getInstance().getString("activate_data", "");
                        ResultData resultData = new com.google.gson.Gson().fromJson(activateDataJson, ResultData.class);
                        final int activityId, activityType;
                        if (resultData != null) {
                            activityId = resultData.getActivityId();
                            activityType = resultData.getActivityType();
                        } else {
                            activityId = 0;
                            activityType = 0;
                        }
                        String activateInfo = activityType + "||" + activityId;
                        CommonWebviewActivity.this.webView.loadUrl("javascript:activityInformation('" + activateInfo + "')");
                    }
                }, 30L);
            }
        });

        // The handler must be registered before any share; onNewIntent passes its result intents
        // back to it.
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();

        commentBgBar = findViewById(R.id.bg_comment_bar);
        commentBar = findViewById(R.id.comment_bar);

        editText = (RichEditText) findView(R.id.editText);
        editText.setOnClickListener(this);
        // After a delete key press, drops emoji entries whose tag no longer appears in the HTML of
        // the text, so submitReply does not try to replace tags that were erased.
        editText.setIKeyListener(new RichEditText.IKeyListener() {
            @Override
            public void onKey(View view, int keyCode, KeyEvent event) {
                // 67 is KeyEvent.KEYCODE_DEL.
                if (67 == event.getKeyCode()) {
                    String content = Html.toHtml(editText.getText());
                    // Walks backwards so removing an entry does not shift the entries still to be
                    // checked.
                    for (int index = replaceEntities.size() - 1; index >= 0; index--) {
                        ReplaceEntity entity = replaceEntities.get(index);
                        if (!content.contains(entity.getTag())) {
                            replaceEntities.remove(entity);
                        }
                    }
                }

            }
        });
        editBottomLayout = findViewById(R.id.edit_bottom_layout);
        // Tapping the area around the reply panel closes it, also closes the emoji panel, and
        // drops the keyboard.
        editBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editBottomLayout.getVisibility() == View.VISIBLE) {
                    Log.d("Community-hideKeyboard", "1");
                    editBottomLayout.setVisibility(View.GONE);
                    if (emojiLayout.getVisibility() == View.VISIBLE) {
                        emojiLayout.setVisibility(View.GONE);
                        emojiShown = false;
                    }
                    hideKeyboard();
                }
            }
        });

        findViewById(R.id.btn_push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReply();
            }
        });

        editView = findViewById(R.id.edit_view);
        // Opens a fragment for result code 4096, but only for a logged-in user; otherwise the tap
        // does nothing.
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    FragmentLauncher.openFragment4100ForResult(CommonWebviewActivity.this, 4096);
                }
            }
        });
        findViewById(R.id.edit_layout).setOnClickListener(this);
        Log.d("CommunitySpecialAreaWeb", "View.VISIBLE:" + View.VISIBLE);
        Log.d("CommunitySpecialAreaWeb", "View.GONE:" + View.GONE);

        // Tapping the title asks the page for its region info through returnRegionInfo().
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:returnRegionInfo()");
            }
        });

        // The chrome client shows fullscreen video in videoFullView. The callback below turns the
        // screen to landscape when video enters fullscreen and back to portrait when it leaves.
        videoChromeClient = new VideoWebChromeClient2(videoFullView, null, webView);
        webView.setWebChromeClient(videoChromeClient);
        videoChromeClient.setOnToggledFullscreen(new VideoWebChromeClient2.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        imageLayout = findViewById(R.id.image_layout);
        previewImage = (RoundImageView) findViewById(R.id.image);
        selectImageView = (ImageView) findViewById(R.id.select_image);
        // Sets selectingImage before the picker opens, so the keyboard hiding because of the
        // picker leaves the reply panel open. An open emoji panel is closed first.
        selectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectingImage = true;
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                    emojiShown = false;
                }
                openImagePicker(com.luck.picture.lib.config.PictureMimeType.ofImage());
            }
        });
        emojiButton = (ImageView) findViewById(R.id.iv_emoji);
        emojiButton.setOnClickListener(this);

        emojiLayout = (CommonEmojiLayout) findViewById(R.id.emoji_layout);
        // Each emoji goes in as an inline image whose tag is "emoji_tag" plus the current time in
        // milliseconds. The tag and the emoji URL are recorded so submitReply can put the URL
        // back.
        emojiLayout.setClickListener(new CommonEmojiLayout.EmojiClickListener() {
            @Override
            public void onEmojiSelected(EmojiChildrenData emojiChildrenData) {
                ImageVm vm = new ImageVm();
                String indxString = "emoji_tag" + System.currentTimeMillis();
                addEmotionImage(vm, false, emojiChildrenData.getEmotionImage(), indxString);
                ReplaceEntity entity = new ReplaceEntity();
                entity.setTag(indxString);
                entity.setUrl(emojiChildrenData.getEmotionImage());
                replaceEntities.add(entity);
            }

            @Override
            public void onDone() {
                focusAndShowKeyboard(editText);
            }
        });

        cancelView = findViewById(R.id.cancle);
        // Closes the reply panel and keyboard only if the panel is open; the typed text is kept.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editBottomLayout.getVisibility() == View.VISIBLE) {
                    Log.d("Community-hideKeyboard", "2");
                    editBottomLayout.setVisibility(View.GONE);
                    hideKeyboard();
                }
            }
        });

        deleteImageView = (ImageView) findViewById(R.id.delete_image);
        // Removing the picked image clears the uploaded URL, so the next submit sends an empty
        // image part after "||".
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.GONE);
                uploadedImageUrl = "";
                hasImage = false;
            }
        });
        moreButton = findView(R.id.iv_more);
        // Starts the page's own share flow; the page usually answers with one of the bridge share
        // methods.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonWebviewActivity.this.webView != null) {
                    CommonWebviewActivity.this.webView.loadUrl("javascript:shareDetail()");
                }
            }
        });
        userPhotoView = findView(R.id.iv_user_photo);
        userNameView = findView(R.id.userName);
        createTimeView = findView(R.id.create_time_text);
        followView = findView(R.id.follow_text);
        userInfoLayout = findView(R.id.user_info_layout);
        officialIcon = findView(R.id.iv_official);
        creatorIcon = findView(R.id.iv_iscreator);
        medalIcon = (ImageView) findViewById(R.id.iv_medal);

        dialogBgView = findView(R.id.bg_dialog);

        // After 200 ms, focus moves to the bottom layout and the keyboard is hidden, so the screen
        // opens without the keyboard up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editBottomLayout.requestFocus();
                hideKeyboard();
            }
        }, 200);
        // Applies the CommonWebBean choice now that commentBar is bound.
        updateCommentBarVisibility();
    }

    /**
     * Changes nothing when there is no CommonWebBean, so the layout default or a later isShow call
     * decides the bar.
     */
    private void updateCommentBarVisibility() {
        if (commonWebBean != null) {
            if (commonWebBean.isShowBar()) {
                commentBar.setVisibility(View.VISIBLE);
            } else {
                commentBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches the follow button between its followed look (grey outline, dark text) and its
     * unfollowed look (red fill, white text). A null view is ignored.
     */
    private void setFollowState(TextView textView, boolean isFollow) {
        if (textView == null) {
            return;
        }
        if (isFollow) {
            textView.setBackground(getResources().getDrawable(R.drawable.bg_cccccc_stroke_r48));
            textView.setTextColor(getResources().getColor(R.color.color_252525));
            textView.setText("已关注");
        } else {
            textView.setBackground(getResources().getDrawable(R.drawable.bg_e6002d_circular));
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setText("关注");
        }
    }

    // 监听返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back works in this order: leave fullscreen video first, then go back in WebView history
        // unless this is a notice page, and only then leave the screen. The key is always
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (videoChromeClient.isVideoFullscreen()) {
                videoChromeClient.onHideCustomView();
            } else {
                if (webView.canGoBack() && !isNoticePage) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a full-screen popup of share targets over the window. Each target button routes to
     * onClick, where the stored shareUrl, title, image and content are sent.
     */
    protected void showSharePopup(String shareHint) {
        // Only one share popup exists at a time; an earlier one is closed before a new one is
        // built.
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }
        final View sharePopupView = getLayoutInflater().inflate(R.layout.activity_share_pop, null);
        sharePopup = new PopupWindow(sharePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final View backgroundView = sharePopupView.findViewById(R.id.popRootView);
        TextView shareHintText = (TextView) sharePopupView.findViewById(R.id.share_hint_text);
        // The hint is HTML and may hold images that HtmlImageGetter loads into the TextView. An
        // empty hint hides the line.
        if (TextUtils.isEmpty(shareHint)) {
            shareHintText.setVisibility(View.GONE);
        } else {
            shareHintText.setVisibility(View.VISIBLE);
            shareHintText.setText(Html.fromHtml(shareHint, new HtmlImageGetter(shareHintText, this), null));
        }
        // Tapping the dimmed backdrop anywhere closes the popup.
        sharePopupView.findViewById(R.id.popRootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSharePopup();
            }
        });
        backgroundView.setBackgroundColor(getResources().getColor(R.color.color_cc14181F));
        // The backdrop fades in over 500 ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(backgroundView, "alpha", 0f, 1f);
        alpha.setDuration(500);
        alpha.start();

        // Setting a background drawable together with outside touchable lets touches outside the
        // popup dismiss it on older platform versions.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        ViewFinder.setClickListener(sharePopupView, R.id.pop_copy, this);
        ViewFinder.setClickListener(sharePopupView, R.id.pop_qq, this);
        ViewFinder.setClickListener(sharePopupView, R.id.pop_qq_space, this);
        ViewFinder.setClickListener(sharePopupView, R.id.pop_weixin, this);
        ViewFinder.setClickListener(sharePopupView, R.id.pop_weibo, this);
        ViewFinder.setClickListener(sharePopupView, R.id.pop_weixin_friend, this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboShareHandler.doResultIntent(intent, this);
    }

    /**
     * Called from wxBind and from the reLoadUrl bridge method.
     */
    public void reloadWebView() {
        webView.reload();
    }

    /**
     * Server URL of the uploaded reply image, or an empty string. editComment fills it from an
     * existing comment, and submitReply appends it after "||".
     */
    private String uploadedImageUrl = "";
    private boolean reloadOnResume = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Tencent only receives results while a QQ share is in progress.
        if (qqSharing) {
            Tencent.onActivityResultData(requestCode, resultCode, intent,
                    new QqShareListener());
        }
        // Request 8209 is used by exitToLogin, toLogin and toYouZanWeb when they open the main
        // page. Result 8193 there tells the page the login succeeded.
        if (requestCode == 8209 && resultCode == 8193) {
            webView.loadUrl("javascript:onLoginSuccess()");
        }
        if (requestCode == REQUEST_SELECT_FILE) {
            // Returns when no file-chooser callback is waiting, so a stray result cannot reach the
            // page.
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            // The single Uri is only for the pre-Lollipop callback. It stays null on cancel or
            // when no intent came back.
            Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
        // The cases below only run for successful results.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 188 is what openImagePicker requests. Each selected item goes through
                // handleSelectedMedia, and the picker allows one.
                case 188:
                    List<LocalMedia> localMedia = PictureSelector
                            .obtainMultipleResult(intent);
                    for (int index = 0; index < localMedia.size(); index++) {
                        LocalMedia media = localMedia.get(index);
                        handleSelectedMedia(media);
                    }
                    break;
                case REQUEST_CODE_BIND_PHONE:
                    // Runs the reply again once the phone is bound.
                    submitReply();
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (!(requestCode == REQUEST_SELECT_FILE && uploadMessageAboveL != null)) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // When both are present, the data string wins and replaces the ClipData array.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is always answered, with null on failure, and then dropped so it is used
        // only once.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * hasImage is set for any result. A preview and an upload only start for items whose file type
     * is "gif" or "static_image".
     */
    private void handleSelectedMedia(LocalMedia localMedia) {
        hasImage = true;
        if (com.luck.picture.lib.config.PictureMimeType.isPictureType(localMedia.getPictureType()) == 1) {
            Log.d("CommunityReleas####", "path:" + localMedia.getPath());
            String type = com.yuruiyin.richeditor.utils.FileUtil.getFileType(localMedia.getPath());
            if ("gif".equals(type) || "static_image".equals(type)) {
                imageLayout.setVisibility(View.VISIBLE);
                // The preview is loaded as a rounded image sized by the px60 dimension.
                int width = getResources().getDimensionPixelSize(R.dimen.px60);
                GlideUtils.loadRoundedImageWithDrawable(previewImage, localMedia.getPath(), width, null);
                uploadImage(localMedia.getPath());
            }
        }
    }

    /**
     * Uploads one file as the multipart field "file". Every result path hides the progress bar,
     * shows the delete button again and clears uploading, so submitReply is never stuck behind a
     * finished upload.
     */
    public void uploadImage(String compreesPath) {
        pbUpload.setVisibility(View.VISIBLE);
        deleteImageView.setVisibility(View.GONE);
        uploading = true;
        Map<String, File> fileParams = new HashMap<>();
        fileParams.put("file", new File(compreesPath));
        ApiClient.getInstance().uploadBbsImage(fileParams, new ResponseCallback<BaseDataResult1<ImageOrVideoPathEntity>>() {
            @Override
            public void onSuccess(BaseDataResult1<ImageOrVideoPathEntity> result, boolean isFromCache) {
                Log.d("CommunityWeb-onSuccess", new Gson().toJson(result));
                List<ImageOrVideoPathEntity> resultData = result.getData();
                // Only the first returned entry's URL is kept. An empty list leaves
                // uploadedImageUrl unchanged, while the spinner still stops.
                if (resultData != null && resultData.size() > 0) {
                    ImageOrVideoPathEntity entity = resultData.get(0);
                    uploadedImageUrl = entity.getUrl();
                }
                pbUpload.setVisibility(View.GONE);
                deleteImageView.setVisibility(View.VISIBLE);
                uploading = false;
            }

            @Override
            public void onFailed(BaseDataResult1<ImageOrVideoPathEntity> result) {
                Log.d("CommunityWeb-onFailed", new Gson().toJson(result));
                pbUpload.setVisibility(View.GONE);
                deleteImageView.setVisibility(View.VISIBLE);
                uploading = false;
                ToastUtils.showReplacingToast("图片上传失败");
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                pbUpload.setVisibility(View.GONE);
                deleteImageView.setVisibility(View.VISIBLE);
                uploading = false;
                ToastUtils.showReplacingToast("图片上传失败");
            }

            @Override
            public void onErrorCode(int code) {
                pbUpload.setVisibility(View.GONE);
                deleteImageView.setVisibility(View.VISIBLE);
                uploading = false;
                ToastUtils.showReplacingToast("图片上传失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editText:
                focusAndShowKeyboard(editText);
                break;
            case R.id.iv_share:
                if (webView != null) {
                    webView.loadUrl("javascript:shareDetail()");
                }
                break;
            case R.id.comment_back1:
            case R.id.comment_back:
                // Same order as onKeyDown, except that when no back step is left the activity
                // finishes directly.
                if (videoChromeClient.isVideoFullscreen()) {
                    videoChromeClient.onHideCustomView();
                } else {
                    if (webView.canGoBack() && !isNoticePage) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.pop_cancle:
                dismissSharePopup();
                break;
            case R.id.pop_copy:
                // Copies the share URL and reports code 5 to the page. No share app is involved.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(shareUrl);
                ToastUtils.showToastRes(R.string.shuoyou_pop_copy_success);
                webView.loadUrl("javascript:shareCallback(5)");
                dismissSharePopup();
                break;
            case R.id.pop_qq:
                // QQ (target 0) and QQ zone (target 1) both mark qqSharing and stamp qqShareTime,
                // and the stamp goes with the request as its transaction string.
                qqSharing = true;
                shareChannel = 1;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToQqWithTarget(0, shareUrl, shareImageUrl, shareTitle, shareContent, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_qq_space:
                qqSharing = true;
                shareChannel = 2;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToQqWithTarget(1, shareUrl, shareImageUrl, shareTitle, shareContent, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weibo:
                // Weibo clears qqSharing. Its result comes back through onNewIntent instead of
                // onActivityResult.
                qqSharing = false;
                boolean weiboInstalled = PackageUtils.isWeiboInstalled(this);
                if (!weiboInstalled) {
                    ToastUtils.showToastRes(R.string.no_install_weibo);
                } else {
                    shareToWeibo();
                }
                dismissSharePopup();
                break;
            case R.id.pop_weixin:
                // WeChat session (0) and timeline (1) stamp wxShareTime, which shareCallback later
                // matches against the returned ShareEvent.
                wxShareTime = System.currentTimeMillis();
                shareChannel = 3;
                ShareHelper.getInstance(this).shareToWeChatWithTransaction(0, shareUrl, shareTitle, shareImageUrl, shareContent, String.valueOf(wxShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weixin_friend:
                wxShareTime = System.currentTimeMillis();
                shareChannel = 4;
                ShareHelper.getInstance(this).shareToWeChatWithTransaction(1, shareUrl, shareTitle, shareImageUrl, shareContent, String.valueOf(wxShareTime));
                dismissSharePopup();
                break;
            case R.id.iv_emoji:
                Log.d("TAG-ttt-log", "onClick: " + emojiShown);
                // Opens the panel only when it is not already shown; pressing the button again
                // while it is open does nothing.
                if (!emojiShown) {
                    emojiShown = true;
                    showEmojiPanel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dismisses without nulling the field; showSharePopup replaces it next time.
     */
    private void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves the shared application-wide list.
        if (ZApplication.activityList.size() > 0) {
            ZApplication.activityList.remove(this);
        }
        if (webView != null) {
            // The WebView is removed from its parent, stopped and emptied before destroy(). Errors
            // from destroy are swallowed so the rest of teardown still runs.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
            }
        }
        // Paired with registerNetworkReceiver in onCreate.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        super.onDestroy();
    }

    /**
     * Switches the top bar from title mode to post-author mode. postDetail must already be set.
     */
    private void showPostInfo() {
        userInfoLayout.setVisibility(View.VISIBLE);
        userPhotoView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(postDetail.getPostId())) {
            // INVISIBLE rather than GONE keeps the bar layout stable when the post has no id.
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
        followView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        shareImageBtn.setVisibility(View.GONE);
    }

    /**
     * Sends a follow request with the device id, the decoded account name and the target user ids,
     * with cache off. The server's answer, not a local toggle, sets the button state.
     */
    private void followUser(String userIds) {
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder().
                addDeviceId().addParam(accountName).addParam(userIds);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsFollow", builder);
        new HttpRequester.RequestBuilder().setRequestUrl(url).setUseCache(false).setForceNetwork(true).build().executeWithTag(
                new ResponseCallback<BaseDataResult<FollowType>>() {
                    @Override
                    public void onSuccess(BaseDataResult<FollowType> result, boolean isFromCache) {
                        FollowType followType = result.getData();
                        if (followType != null) {
                            // followType 1 means the user now follows this author. A null data
                            // object leaves the button unchanged and shows no message.
                            setFollowState(followView, followType.getFollowType() == 1);
                            ToastUtils.showReplacingToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(BaseDataResult<FollowType> result) {
                        ToastUtils.showReplacingToast(result.getMsg());
                    }

                    @Override
                    public void onErrorCode(int code) {
                        ToastUtils.showReplacingToast("网络错误");
                    }
                }, "bbsFollow");
    }

    private void loginWithWeChat() {
        // Sends an OAuth request to WeChat after setting AppState.wxAuthType to 1. The bind result
        // returns later as a WxBindEvent.
        if (ZApplication.wxApi.isWXAppInstalled()) {
            // send oauth request
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            AppState.wxAuthType = 1;
            ZApplication.wxApi.sendReq(req);
        } else {
            ToastUtils.showReplacingToastRes(R.string.wechat_not_installed);
        }
    }

    @Subscribe
    public void wxBind(WxBindEvent event) {
        String resultStatus = event.getCode();
        if (resultStatus == null) {
            return;
        }
        if ("1".equals(resultStatus)) {
            reloadWebView();
        } else {
            WxBindFailDialog dialog = new WxBindFailDialog(this);
            dialog.setCancelText(null).show();
        }
    }

    /**
     * Opens the link in the app named in the package check, through an explicit activity, when
     * that package is installed. Otherwise it goes to any ACTION_VIEW handler. If the explicit
     * start throws, the plain view intent is tried. Empty input does nothing.
     */
    private void openTaobao(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return;
        }
        try {
            boolean taobaoInstalled = PackageUtils.isPackageExists(this, "com.taobao.taobao");
            if (taobaoInstalled) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlString));
                intent.setClassName("com.taobao.taobao", "com.taobao.android.shop.activity.ShopUrlRouterActivity");
                startActivity(intent);
            } else {
                Uri uri = Uri.parse(urlString);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (Throwable e) {
            Uri uri = Uri.parse(urlString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Same pattern as openTaobao, with a different package and activity.
     */
    private void openTmall(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return;
        }
        try {
            boolean tmallInstalled = PackageUtils.isPackageExists(this, "com.tmall.wireless");
            if (tmallInstalled) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlString));
                intent.setClassName("com.tmall.wireless", "com.tmall.wireless.splash.TMSplashActivity");
                startActivity(intent);
            } else {
                Uri uri = Uri.parse(urlString);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (Throwable e) {
            Uri uri = Uri.parse(urlString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * The argument is parsed as a URI. The explicit activity is tried first, and on any error the
     * component is cleared and the intent goes to any ACTION_VIEW handler.
     */
    private void openTaobaoDetail(String itemId) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(itemId);
        intent.setData(uri);
        try {
            ComponentName mContentComponentName = new ComponentName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            intent.setComponent(mContentComponentName);
            startActivity(intent);
        } catch (Throwable e) {
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    /**
     * Logged in means the decoded stored account name is not empty.
     */
    private boolean isLoggedIn() {
        boolean isLoggedIn = true;
        String name = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        if (TextUtils.isEmpty(name)) {
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    public void shareToWeibo() {
        // 1. 初始化微博的分享消息
        TextObject textObject = new TextObject();
        // The message text is the content followed directly by the URL, and the image path is the
        // share image URL.
        textObject.text = shareContent + shareUrl;
        textObject.title = shareTitle;
        textObject.actionUrl = shareUrl;

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = shareImageUrl;
        weiboMessage.imageObject = imageObject;
        weiboShareHandler.shareMessage(weiboMessage, false);
    }

    @Subscribe
    public void logout(LogoutEvent event) {
        finish();
    }

    @Override
    public void onWbShareSuccess() {
        webView.loadUrl("javascript:shareCallback(4)");
        ToastUtils.showToastRes(R.string.share_success);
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
    public void refreshThemeSetting(ThemeChangeEvent event) {
        recreate();
    }

    @Subscribe
    public void shareCallback(ShareEvent event) {
        if (event.getChannel().equals(ShareHelper.getInstance(this).platformWeixin) && event.getTime().equals(String.valueOf(wxShareTime))) {
            if (shareChannel == 3) {
                webView.loadUrl("javascript:shareCallback(1)");
            } else if (shareChannel == 4) {
                webView.loadUrl("javascript:shareCallback(2)");
            }
        } else if (event.getChannel().equals(ShareHelper.getInstance(this).platformQq) && event.getTime().equals(String.valueOf(qqShareTime))) {
            if (shareChannel == 1) {
                webView.loadUrl("javascript:shareCallback(6)");
            } else if (shareChannel == 2) {
                webView.loadUrl("javascript:shareCallback(3)");
            }
        }
    }

    /**
     * Uses editText's window token, so it hides the keyboard whichever view has focus in this
     * window.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showEmojiPanel() {
        // The keyboard is hidden first. Then the panels open only when emojiShown is already true,
        // which the emoji button sets before calling this method.
        hideKeyboard();
        if (emojiShown) {
            if (editBottomLayout.getVisibility() == View.GONE) {
                LogUtils2.logDebug("Community-hideKeyboard", "5");
                editBottomLayout.setVisibility(View.VISIBLE);
            }
            LogUtils2.logDebug("Community-hideKeyboard", "6");
            emojiLayout.setVisibility(View.VISIBLE);
        }
    }

    public void focusAndShowKeyboard(EditText text) {
        // Clearing emojiShown first means the following keyboard-shown callback hides the emoji
        // panel.
        emojiShown = false;
        text.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    public void openImagePicker(int mimeType) {
        // Opens the gallery for one item (min and max are 1) with camera, GIF and compression
        // settings. The result returns under request code 188.
        PictureSelector.create(this).openGallery(mimeType).theme(R.style.picture_default_style).maxSelectNum(1).minSelectNum(1).imageSpanCount(4)
                .selectionMode(mimeType == com.luck.picture.lib.config.PictureMimeType.ofImage() ? 2 : 1).previewImage(true).previewVideo(true).enablePreviewAudio(false).isCamera(true).isZoomAnim(true)
                .setOutputCameraPath(AppConfig.PICTURE_DIR).enableCrop(false).videoQuality(1).glideOverride(160, 160).isGif(true).openClickSound(false).compressGrade(4).minimumCompressSize(1024).compressMaxKB(500)
                .recordVideoSecond(300).forResult(188);
    }

    /**
     * Inserts an inline (not block) image 180 wide, labelled with tag, so the tag later shows up
     * in Html.toHtml output.
     */
    private void addEmotionImage(com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject imageVm, Boolean isBlock, String imageUrl, String tag) {
        com.yuruiyin.richeditor.model.BlockImageSpanVm blockImageVm = new com.yuruiyin.richeditor.model.BlockImageSpanVm<>(imageVm);
        blockImageVm.setLong(isBlock.booleanValue());
        blockImageVm.setWidth(180);
        editText.insertBlockImage(blockImageVm, imageUrl, tag);
    }

    // Turns emotion <img> tags of a loaded comment back into emoji spans
    public void rebuildEmojiTags() {
        String content = editText.getText().toString();
        // Html.fromHtml turns each img tag into an ImageSpan that keeps its src as the source.
        editText.setText(Html.fromHtml(content));
        Spanned text = editText.getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        // A copy that the async loads fill in. The original text keeps the positions used for each
        // range.
        SpannableString spannable = new SpannableString(text);
        for (ImageSpan span : spans) {
            String source = span.getSource();
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            if (source.contains("emotion")) {
                ImageVm vm = new ImageVm();
                com.yuruiyin.richeditor.model.BlockImageSpanVm blockImageVm = new com.yuruiyin.richeditor.model.BlockImageSpanVm<>(vm);
                blockImageVm.setLong(false);
                blockImageVm.setWidth(getResources().getDimensionPixelSize(R.dimen.px120));
                ReplaceEntity entity = new ReplaceEntity();
                // The list size is added to the tag, so two emoji handled in the same millisecond
                // still get different tags.
                String tag = "emoji_tag" + System.currentTimeMillis() + "_" + replaceEntities.size() + "_";
                entity.setTag(tag);
                entity.setUrl(source);
                replaceEntities.add(entity);
                spannable.removeSpan(span);
                loadEmotionSpan(blockImageVm, spannable, source, spanStart, spanEnd, tag);
            }
        }
        // For now the editor is left with the plain trimmed text. Each finished image load
        // replaces it with the span-filled copy.
        editText.setText(editText.getText().toString().trim());
    }

    /**
     * Renders the emoji into a small image layout, turns that layout into a bitmap and puts it in
     * as an InlineImageSpan over [start, end). Glide calls back later, so the text appears with
     * emoji once each load ends.
     */
    public void loadEmotionSpan(@NonNull com.yuruiyin.richeditor.model.BlockImageSpanVm blockImageVm, SpannableString spannable, String source, int start, int end, String tag) {
        View imageItemView = getLayoutInflater().inflate(R.layout.rich_editor_image, null);
        RoundedImageView imageView = (RoundedImageView) imageItemView.findViewById(R.id.image);
        ImageView videoIcon = (ImageView) imageItemView.findViewById(R.id.ivVideoIcon);
        TextView markView = (TextView) imageItemView.findViewById(R.id.tvGifOrLongImageMark);
        editText.getRichUtils();
        // Memory and disk caches are skipped, so each call fetches the image again.
        Glide.with(this).load(source).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                imageView.setImageBitmap(bitmap);
                imageView.setCornerRadius(10.0F);
                videoIcon.setVisibility(View.GONE);
                markView.setVisibility(View.GONE);
                int maxWidth = CommonWebviewActivity.this.getResources().getDimensionPixelSize(R.dimen.px551);
                int emotionSize = CommonWebviewActivity.this.getResources().getDimensionPixelSize(R.dimen.px120);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                if (source.contains("emotion")) {
                    layoutParams.width = emotionSize;
                    layoutParams.height = emotionSize;
                    com.yuruiyin.richeditor.utils.ViewUtil.layoutView(imageItemView, emotionSize, maxWidth);
                    com.yuruiyin.richeditor.span.InlineImageSpan imageSpan = new com.yuruiyin.richeditor.span.InlineImageSpan(CommonWebviewActivity.this,
                            com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(imageItemView), blockImageVm);
                    // Sets the span's source to the tag, so Html.toHtml writes the tag where
                    // submitReply looks for it.
                    imageSpan.setSource(tag);
                    spannable.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Every finished load sets the whole shared spannable again, so the spans already
                // added stay and the last callback shows all of them.
                editText.setText(spannable);
            }
        });
    }

    // Converts numeric character references (&#...;) back into characters
    private String decodeHtmlEntities(String html) {
        // Replaces each "&#...;" reference with the character Html.fromHtml gives for it and
        // copies the text in between. Example: "x&#65;y" copies "x", then turns "&#65;" (ending at
        // index 5) into "A", finds no further "&#", and appends "y", giving "xAy". Null or empty
        // input is returned as is.
        if (html != null && html.length() != 0) {
            StringBuffer buffer = new StringBuffer();
            int start = 0;
            while (start > -1) {
                // First pass only: copies the text before the first reference, or returns the
                // input unchanged if it has none.
                if (start == 0) {
                    int first = html.indexOf("&#");
                    if (start != first) {
                        start = first;
                    }
                    if (start > 0) {
                        buffer.append(html.substring(0, start));
                    }
                    if (start == -1) {
                        return html;
                    }
                }
                // The closing semicolon is searched from just after "&#".
                int end = html.indexOf(";", start + 2);
                if (end != -1) {
                    String entity = html.substring(start, end + 1);
                    try {
                        buffer.append(Html.fromHtml(entity));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Copies the plain text between this reference and the next one, if there is any.
                start = html.indexOf("&#", end);
                if (start - end > 1) {
                    buffer.append(html.substring(end + 1, start));
                }
                // After the last reference, copies whatever follows its semicolon, unless the
                // semicolon was the final character.
                if (start == -1) {
                    int length = html.length();
                    if (++end != length) {
                        buffer.append(html.substring(end, length));
                    }
                }
            }
            return buffer.toString();
        }
        return html;
    }

    /**
     * Checks in order: non-empty text, no upload in progress, stored verify data present, bound
     * phone, risk warning. Only then does it build the reply and hand it to the page through
     * replyEditFinish. Each failed check returns without clearing the editor.
     */
    private void submitReply() {
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showReplacingToast("请输入内容");
            return;
        }
        if (hasImage && uploading) {
            ToastUtils.showReplacingToast("图片上传中");
            return;
        }
        String verifyJson = DefaultPrefs.getInstance().getString("key_account_verify", "");
        // With no stored verify data, control falls to the end of the method and also opens phone
        // binding.
        if (!TextUtils.isEmpty(verifyJson)) {
            if (TextUtils.isEmpty(new Gson().fromJson(verifyJson, UserVerifyStatusData.class).getBindPhone())) {
                startActivityForResult(new Intent(this, BindPhoneActivity.class), REQUEST_CODE_BIND_PHONE);
                return;
            }
            final String accountName = DefaultPrefs.getInstance().getString("key_account_name", "");
            // The key includes the account name, so each account has its own warning time. A
            // missing value reads as 0, which is always older than 48 hours.
            long lastWarningTime = DefaultPrefs.getInstance().getLong("risk_warning_dialog_time" + accountName, 0L);
            final long now = System.currentTimeMillis();
            // -1 means the user chose never to see the warning again
            if (lastWarningTime != -1L && now - lastWarningTime > riskWarningInterval && Validator.containsRiskContent(content)) {
                final RiskWarningDialog dialog = new RiskWarningDialog(this);
                dialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing -1 when the box is checked turns the warning off for good;
                        // otherwise the current time starts a new 48-hour quiet period. The reply
                        // is not sent here, so the user sends again, and within the quiet period
                        // it goes through.
                        long time = dialog.isChecked() ? -1L : now;
                        DefaultPrefs.getInstance().putLong("risk_warning_dialog_time" + accountName, time);
                    }
                });
                dialog.show();
                return;
            }
            // Each emoji tag in the HTML is replaced by its URL plus text that closes the src
            // value and opens a style attribute sized 60 by 60 pixels. The original closing quote
            // then ends the style value.
            String html = Html.toHtml(editText.getText());
            for (ReplaceEntity entity : replaceEntities) {
                if (entity.getTag().contains("emoji_tag")) {
                    html = html.replace(entity.getTag(), entity.getUrl() + "\" style=\"width:60px;height:60px;");
                }
            }
            if (editBottomLayout.getVisibility() == View.VISIBLE) {
                hideKeyboard();
                Log.d("Community-hideKeyboard", "3");
                editBottomLayout.setVisibility(View.GONE);
            }
            imageLayout.setVisibility(View.GONE);
            // The reply format is the decoded HTML, then "||", then the image URL, which may be
            // empty.
            String reply = decodeHtmlEntities(html) + "||" + uploadedImageUrl;
            editText.setText("");
            // Backslashes are escaped before quotes so the page receives a valid single-quoted
            // JavaScript string. Example: it's becomes it\'s; the other order would double the
            // backslash added for the quote.
            String escapedReply = reply.replace("\\", "\\\\").replace("'", "\\'");
            webView.loadUrl("javascript:replyEditFinish('" + escapedReply + "')");
            // Clears the image and emoji state so the next reply starts empty.
            uploadedImageUrl = "";
            replaceEntities.clear();
            return;
        }
        startActivityForResult(new Intent(this, BindPhoneActivity.class), REQUEST_CODE_BIND_PHONE);
    }

    /**
     * Listens for Wi-Fi state, Wi-Fi network and connectivity broadcasts.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
    }

    @Subscribe
    public void networkStatusChange(NetworkStatusChangeEvent event) {
        webView.loadUrl("javascript:network()");
    }

    // Limits the reply to 1000 characters, counting each image as one
    private class LimitTextWatcher extends RichTextWatcher {
        /**
         * Wraps the rich editor's own watcher; super.afterTextChanged always runs first.
         */
        public LimitTextWatcher(RichEditText text) {
            super(text);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            String content = mEditText.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                // Each "[image]" placeholder counts as one character. Example: 998 letters and two
                // images count as 1000, which is allowed.
                content = content.replaceAll("\\[image]", "1");
            }
            if (content.length() > 1000) {
                Toast.makeText(CommonWebviewActivity.this, "最多输入1000个字", Toast.LENGTH_LONG).show();
                Editable editableText = mEditText.getEditableText();
                int selectionStart = mEditText.getSelectionStart();
                // With the cursor at the start, nothing is trimmed.
                if (selectionStart == 0) {
                    return;
                }
                int prevIndex = selectionStart - 1;
                com.yuruiyin.richeditor.span.BlockImageSpan[] spans = editableText.getSpans(prevIndex, selectionStart,
                        com.yuruiyin.richeditor.span.BlockImageSpan.class);
                // If the character just typed is an image span, that whole span and the character
                // before it are deleted, so the text returns under the limit without cutting
                // normal text.
                if (spans.length > 0) {
                    com.yuruiyin.richeditor.span.BlockImageSpan span = spans[0];
                    int spanStart = editableText.getSpanStart(span);
                    editableText.delete(spanStart > 0 ? spanStart - 1 : spanStart, editableText.getSpanEnd(span));
                    return;
                }
                // Otherwise everything after index 1000 of the editable is cut.
                editableText.delete(1000, content.length());
                int prevPrevIndex = selectionStart - 2;
                com.yuruiyin.richeditor.span.BlockImageSpan[] prevSpans = editableText.getSpans(prevPrevIndex, prevIndex,
                        com.yuruiyin.richeditor.span.BlockImageSpan.class);
                String text = mEditText.getEditableText().toString();
                // If an image sits just before the cursor and the next character is not a line
                // break, the cursor moves back one place, but never past index 1000.
                if (prevSpans.length > 0 && selectionStart < text.length() && text.charAt(selectionStart) != '\n') {
                    mEditText.setSelection(Math.min(prevIndex, 1000));
                    return;
                }
                if (editableText.getSpans(selectionStart, selectionStart + 1, com.yuruiyin.richeditor.span.BlockImageSpan.class).length
                        > 0 && selectionStart >= 2 && text.charAt(prevIndex) == '\n' && text.charAt(prevPrevIndex) != '\n') {
                    mEditText.setSelection(Math.min(prevIndex, 1000));
                }
            }
        }
    }

    public class JsBridge {

        @JavascriptInterface
        public void getCustomTemplateSucceed() {
            InjectKeyManager.getInstance().syncMappings();
            com.dortabex.center.ui.inject.InjectKeyboardManager.getInstance().fetchRemoteMappings();
        }

        @JavascriptInterface
        public void exit() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        @JavascriptInterface
        public String getUserInfo() {
            return getInfo();
        }

        @JavascriptInterface
        public void exitToLogin() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.clearLoginInfo();
                    FragmentLauncher.openMainPageForResult(CommonWebviewActivity.this, 8209);
                }
            });
        }

        @JavascriptInterface
        public String getIMEI() {
            return DeviceInfo2.getImei(CommonWebviewActivity.this);
        }

        @JavascriptInterface
        public void openInternalBrowser(String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @JavascriptInterface
        public void shareInfo(String url, String title, String shareImageUrl, String content, String shareHint) {
            Log.d("JsOperation##4", "share");
            CommonWebviewActivity.this.shareUrl = url;
            String shareImgUrl;
            if (TextUtils.isEmpty(shareImageUrl)) {
                shareImgUrl = "http://theme.cdn.example//data/game/type/201705171110052583.jpg";
            } else {
                shareImgUrl = shareImageUrl;
            }
            String sharedTitle;
            if (TextUtils.isEmpty(title)) {
                sharedTitle = "星河互动";
            } else {
                sharedTitle = title;
            }
            CommonWebviewActivity.this.shareTitle = sharedTitle;
            CommonWebviewActivity.this.shareImageUrl = shareImgUrl;
            CommonWebviewActivity.this.shareContent = content;
        }

        @JavascriptInterface
        public void share(String url, String title, String shareImageUrl, String content, String shareHint) {
            Log.d("JsOperation##4", url);
            CommonWebviewActivity.this.shareUrl = url;
            final String shareImgUrl;
            if (TextUtils.isEmpty(shareImageUrl)) {
                shareImgUrl = "http://theme.cdn.example//data/game/type/201705171110052583.jpg";
            } else {
                shareImgUrl = shareImageUrl;
            }
            String sharedTitle;
            if (TextUtils.isEmpty(title)) {
                sharedTitle = "星河互动";
            } else {
                sharedTitle = title;
            }
            CommonWebviewActivity.this.shareTitle = sharedTitle;
            CommonWebviewActivity.this.shareImageUrl = shareImgUrl;
            CommonWebviewActivity.this.shareContent = content;

            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showSharePopup(shareHint);
                }
            });
        }

        @JavascriptInterface
        public void closeKeyboard() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                }
            });
        }

        @JavascriptInterface
        public String getUserInfoStr() {
            Log.d("JsOperation##1", StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
            return StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }

        @JavascriptInterface
        public String getDeviceId() {
            String deviceId = DefaultPrefs.getInstance().getString("key_device_id", "");
            Log.d("JsOperation##2", deviceId);
            return deviceId;
        }

        @JavascriptInterface
        public int getVesion() {
            int code = PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + code);
            return code;
        }

        @JavascriptInterface
        public String getInfo() {
            String userId = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
            String deviceId = DefaultPrefs.getInstance().getString("key_device_id", "");
            int version = PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
            String result = userId + "&" + deviceId + "&" + version;
            Log.d("JsOperation##5", result);
            return result;
        }

        @JavascriptInterface
        public String getChannel() {
            Log.d("JsOperation##3", "getChannel():" + AppHelper.getChannel());
            return AppHelper.getChannel();
        }

        @JavascriptInterface
        public boolean checkLogin() {
            Log.d("JsOperation##6", "" + isLoggedIn());
            return isLoggedIn();
        }

        @JavascriptInterface
        public void toLogin() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPageForResult(CommonWebviewActivity.this, 8209);
                }
            });
        }

        @JavascriptInterface
        public void toMyGame() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.post(new ToMyGameEvent());
                        }
                    }, 300L);

                }
            });
        }

        @JavascriptInterface
        public void toShuoyouList() {
            FragmentLauncher.openFragment4148((Context) CommonWebviewActivity.this, (Bundle) null);
        }

        @JavascriptInterface
        public void onScrollStateChanged(int state) {
            Log.d("JsOperation-state", "state:" + state);
        }

        @JavascriptInterface
        public void setActionBarAlpha(final float alpha) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("JsOperation-" + "####", "alpha:" + alpha);
                    commentBgBar.setAlpha(alpha);
                }
            });
        }

        @JavascriptInterface
        public float getActionBarHeight() {
            int[] size = SystemUtils.getScreenSize(true);
            Log.d("JsOperation-height", "screenSize:" + size[0]);
            Log.d("JsOperation-height", "((float) getResources().getDimensionPixelOffset(R.dimen.px218)) / screenSize[0]:" + ((float) getResources().getDimensionPixelOffset(R.dimen.px218)) / size[0]);
            return ((float) getResources().getDimensionPixelOffset(R.dimen.px218)) / size[0];
        }

        @JavascriptInterface
        public void setStyle(final int version, final String title, final float alpha) {
            Log.d("JsOperation-" + "setStyle", version + "#" + title + "#" + alpha);
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(title);
                    commentBgBar.setAlpha(alpha);
                }
            });


        }

        @JavascriptInterface
        public void isShow(final int status) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("JsOperation-" + "isShow", status + "");
                    if (status == 0) {
                        commentBar.setVisibility(View.GONE);
                    } else if (status == 1) {
                        commentBar.setVisibility(View.VISIBLE);
                    }

                }
            });


        }

        @JavascriptInterface
        public void setEditIconVisibility(int status) {
            Log.d("JsOperation-" + "EditIcon", status + "");
        }

        @JavascriptInterface
        public void setActionbarTitle(final String title) {
            Log.d("JsOperation-" + "Title", title + "");
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(title);
                }
            });

        }

        @JavascriptInterface
        public void inputText(final String hint, final String inputType) {
            LogUtils2.logDebug("JsOperation-" + "inputText", "showInputXXXXX1");
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (inputMode == 2) {
                        editText.setText("");
                        uploadedImageUrl = "";
                        imageLayout.setVisibility(View.GONE);
                    }
                    if ("3".equals(inputType) || "2".equals(inputType)) {
                        selectImageView.setVisibility(View.GONE);
                    } else {
                        selectImageView.setVisibility(View.VISIBLE);
                    }

                    editText.setHint(hint);
                    focusAndShowKeyboard(editText);
                    inputMode = 1;
                }
            });
        }

        @JavascriptInterface
        public void setEditViewVisibility(final int status) {
            Log.d("JsOperation-" + "EditVis", status + "");
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    editView.setVisibility(status);
                }
            });
        }

        @JavascriptInterface
        public void openImage(final String[] images, final int index) {
            Log.d("JsOperation-" + "openImage", "" + images);
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    com.luck.picture.lib.PictureSelectionModel selectionModel = PictureSelector.create(CommonWebviewActivity.this)
                            .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                            .theme(R.style.picture_default_style);
                    selectionModel.enableCrop(false);
                    List<LocalMedia> localTList = new ArrayList<>();
                    if (images != null) {
                        int length = images.length;
                        for (int i = 0; i < length; i++) {
                            String path = images[i];
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(path);
                            localTList.add(localMedia);
                        }
                    }
                    PictureSelector.create(CommonWebviewActivity.this).externalPicturePreview(index, localTList);
                }
            });


        }

        @JavascriptInterface
        public void openVideo(final String path) {
            Log.d("JsOperation-" + "openVideo", "" + path);
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("JsOperation-" + "video", "" + path);

                    PictureSelector.create(CommonWebviewActivity.this)
                            .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                            .theme(R.style.picture_default_style);
                    PictureSelector.create(CommonWebviewActivity.this).externalPictureVideo(path);
                }
            });
        }

        @JavascriptInterface
        public void setFinish(int finishCode) {
            Log.d("JsOperation-" + "setFinish", "" + finishCode);
            CommonWebviewActivity.this.finishCode = finishCode;
        }

        @JavascriptInterface
        public void toSpecialArea(final String id, String info) {
            String url = AppUrls.getWebRootUrl() + "bs/#/games/" + id + "/1";
            CommonWebviewActivity.startWithRegion(CommonWebviewActivity.this, url, id, info);
        }

        @JavascriptInterface
        public void reLoadUrl() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    reloadWebView();
                }
            });
        }

        @JavascriptInterface
        public void bannerJump(String json) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UnifyBannerBean bean = new com.google.gson.Gson().fromJson(json, UnifyBannerBean.class);
                    BannerJumper.jumpPage(CommonWebviewActivity.this, bean, 1);
                }
            });


        }

        @JavascriptInterface
        public void editComment(String image, String text, String inputType) {
            Log.d("community-Comment", image);
            Log.d("community-Comment", text);
            LogUtils2.logDebug("JsOperation-" + "inputText", "showInputXXXXX");
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if ("3".equals(inputType) || "2".equals(inputType)) {
                        selectImageView.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.GONE);
                    } else {
                        selectImageView.setVisibility(View.VISIBLE);
                        imageLayout.setVisibility(View.VISIBLE);
                    }

                    // The existing image URL is reused as the upload result, so resubmitting keeps
                    // it unless it is deleted.
                    uploadedImageUrl = image;
                    if (!TextUtils.isEmpty(image)) {
                        selectImageView.setVisibility(View.VISIBLE);
                        imageLayout.setVisibility(View.VISIBLE);
                    } else {
                        imageLayout.setVisibility(View.GONE);
                    }
                    int width = getResources().getDimensionPixelSize(R.dimen.px60);
                    GlideUtils.loadRoundedImageWithDrawable(previewImage, image, width, null);
                    editText.setText(text);
                    focusAndShowKeyboard(editText);
                    rebuildEmojiTags();
                    inputMode = 2;
                }
            });


        }

        @JavascriptInterface
        public void addUMStat(String eventName, String key) {
            AnalyticsReporter.reportEvent(eventName, key);
        }

        @JavascriptInterface
        public void addUMStat(String eventName, String key, String value) {
            AnalyticsReporter.reportEventValue(eventName, key, value);
        }

        @JavascriptInterface
        public void addUMStat(String eventName, Map<String, String> map) {
            AnalyticsReporter.reportEventMap(eventName, map);
        }

        @JavascriptInterface
        public void jsLoginWithWX() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loginWithWeChat();
                }
            });
        }

        @JavascriptInterface
        public void jsToTaobao(String url) {
            openTaobao(url);
        }

        @JavascriptInterface
        public void JsToTaoBaoDetail(String itemId) {
            openTaobaoDetail(itemId);
        }

        @JavascriptInterface
        public void JsToTianmao(String url) {
            openTmall(url);
        }

        @JavascriptInterface
        public void jsCommunityWeb(final String url) {
            LogUtils2.logDebug("get-url", AppUrls.getWebRootUrl() + url);
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebviewActivity.startWithRegion(CommonWebviewActivity.this, AppUrls.getWebRootUrl() + url, null, null);
                }
            });

        }

        @JavascriptInterface
        public void jsToTiktok(final String aweme) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    boolean tiktokInstalled = PackageUtils.isPackageExists(CommonWebviewActivity.this, "com.ss.android.ugc.aweme");
                    if (tiktokInstalled) {
                        if (!TextUtils.isEmpty(aweme))
                            ClipboardUtils.copyAndLaunch(aweme, CommonWebviewActivity.this, "com.ss.android.ugc.aweme");
                    } else {
                        ToastUtils.showReplacingToast("抖音未安装");
                    }
                }
            });

        }

        @JavascriptInterface
        public String jsPageTag() {
            Log.d("jsPageTag-log", "CommunityWebviewActivity");
            return "CommunityWebviewActivity";
        }

        @JavascriptInterface
        public void share(String logoImg, String shareTitle, String shareContent, String shareUrl) {
            if (postDetail != null) {
                SocialShareEntity entity;
                entity = new SocialShareEntity(logoImg, shareTitle, shareContent, shareUrl, 1 == postDetail.getIsSelf(), postDetail.getPostId(),
                        3, 0, postDetail.getIsAdmin());
                SocialShareActivity.start(CommonWebviewActivity.this, entity);
            }
        }

        @JavascriptInterface
        public void share(String logoImg, String shareTitle, String shareContent, String shareUrl, String isPerson, String isSelfPost, String typeText) {
            SocialShareEntity entity = new SocialShareEntity(logoImg, shareTitle, shareContent, shareUrl, "1".equals(isPerson), isSelfPost, 3,
                    Integer.valueOf(typeText), postDetail != null ? postDetail.getIsAdmin() : 0);
            SocialShareActivity.start(CommonWebviewActivity.this, entity);
        }

        @JavascriptInterface
        public void toYouZanWeb(final String url) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isLoggedIn()) {
                        YouzanWebActivity.start(CommonWebviewActivity.this, url);
                    } else {
                        FragmentLauncher.openMainPageForResult(CommonWebviewActivity.this, 8209);
                    }
                }
            });
        }

        @JavascriptInterface
        public boolean isPub() {
            return false;
        }

        @JavascriptInterface
        public void toPersonalHomePage(String person_id) {
            com.dortabex.center.ui.activity.PersonalHomepageFirstActivity.start(CommonWebviewActivity.this, person_id, 1);
        }

        @JavascriptInterface
        public void setShareVisibility(final int visibility) {
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (visibility == 0) {
                        shareImageBtn.setVisibility(View.VISIBLE);
                    } else if (visibility == 1) {
                        shareImageBtn.setVisibility(View.GONE);
                    }
                }
            }, 0);
        }

        @JavascriptInterface
        public void pageFinish() {
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 0);
        }

        @JavascriptInterface
        public void getPostDetailInfo(String postDetailJson) {
            postDetail = new com.google.gson.Gson().fromJson(postDetailJson, JsPostDetailJsonBean.class);
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showPostInfo();
                    GlideUtils.loadImageTransformed(userPhotoView, postDetail.getImg(), R.mipmap.icon_login_def1);
                    userPhotoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.dortabex.center.ui.activity.PersonalHomepageFirstActivity.start(CommonWebviewActivity.this, postDetail.getUserId(), 1);
                            // Marks the page for reload on return, so follow changes made on the
                            // author's page appear here.
                            reloadOnResume = true;
                        }
                    });
                    userNameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.dortabex.center.ui.activity.PersonalHomepageFirstActivity.start(CommonWebviewActivity.this, postDetail.getUserId(), 1);
                            reloadOnResume = true;
                        }
                    });
                    userNameView.setText(postDetail.getUserName());
                    createTimeView.setText(postDetail.getPostTime());
                    // isFollow 1 selects the followed look.
                    setFollowState(followView, postDetail.getIsFollow() == 1);
                    if (postDetail.getIsCreator() == 1) {
                        creatorIcon.setVisibility(View.VISIBLE);
                    } else {
                        creatorIcon.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(postDetail.getTrophyImg())) {
                        GlideUtils.loadImageWithDrawable(officialIcon, postDetail.getTrophyImg(), null);
                        officialIcon.setVisibility(View.VISIBLE);
                    } else {
                        officialIcon.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(postDetail.getMedalIcon())) {
                        GlideUtils.loadImageWithDrawable(medalIcon, postDetail.getMedalIcon(), null);
                        medalIcon.setVisibility(View.VISIBLE);
                    } else {
                        medalIcon.setVisibility(View.GONE);
                    }
                    // Users cannot follow themselves, so the follow button is hidden on their own
                    // posts.
                    if (1 == postDetail.getIsSelf()) {
                        followView.setVisibility(View.GONE);
                    } else {
                        followView.setVisibility(View.VISIBLE);
                    }
                    followView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logged-out users are sent to the main page with request code 4096
                            // instead of following.
                            if (isLoggedIn()) {
                                followUser(postDetail.getUserId());
                            } else {
                                FragmentLauncher.openMainPageForResult(CommonWebviewActivity.this, 4096);
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void report(final String id, final String type) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CommunityTipOffsActivity.openWithType(CommonWebviewActivity.this, id, type);
                }
            });
        }

        @JavascriptInterface
        public void showDialogBg(final String status) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if ("1".equals(status)) {
                        dialogBgView.setVisibility(View.VISIBLE);
                        dialogBgView.setOnClickListener(null);
                    } else {
                        dialogBgView.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsToCommunityWebBrowser(final String url) {
            LogUtils2.logDebug("get-url", AppUrls.getWebRootUrl() + url);
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebviewActivity.startWithUrl(CommonWebviewActivity.this, AppUrls.getWebRootUrl() + url);
                }
            });
        }

        @JavascriptInterface
        public boolean isWifi() {
            return CommonUtil.isWifiConnected(CommonWebviewActivity.this);
        }

        @JavascriptInterface
        public void toThemeList() {
            ThemeListActivity.start((Context) CommonWebviewActivity.this);
        }

        @JavascriptInterface
        public void toTopics(String topicId, String topicName, boolean isCreate, String fromInfo) {
            SubjectTalkActivity.startWithStatus(CommonWebviewActivity.this, topicId, isCreate, fromInfo);
        }

        @JavascriptInterface
        public void toTopicsPage(String topicId, String topicName) {
            // Opens the topic screen by id only.
            SubjectTalkActivity.start(CommonWebviewActivity.this, topicId);
        }

        @JavascriptInterface
        public void toSpecialAreaPage(String gameId, String gameName) {
            // Opens the game area screen by game id; gameName is not passed on.
            CommunitySpecialAreaActivity.open(CommonWebviewActivity.this, gameId);
        }

        @JavascriptInterface
        public void jumpToBrowser(String url) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                    boolean hasBrowser = list.size() > 0;
                    if (hasBrowser) {
                        startActivity(intent);
                    } else {
                        ToastUtils.showReplacingToast("请安装浏览器");
                    }
                }
            });
        }

        @JavascriptInterface
        public void editPost(String postId, String title, String content, String theme, String image, String topicId, String topicName, String fromSelect, String topicFrom) {

        }
    }
}
