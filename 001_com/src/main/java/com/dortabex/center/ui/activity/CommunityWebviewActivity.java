/*
 * Hosts a community web page in a WebView and bridges it to native features in both directions.
 * The page calls into JsInterface, registered as JsOperation, to style the title bar, open the
 * comment editor, share, log in, preview media and navigate. The activity answers by loading
 * javascript: URLs such as replyEditFinish, shareCallback, onLoginSuccess and homepageRefresh.
 * Emoji inserted into the RichEditText are tracked in replaceEntities by tag, so that on send
 * their tags in the editor's HTML become image URLs, with an optional uploaded image URL appended
 * after "||". Share fields are filled by the page before the popup opens, and the channel and
 * timestamp fields match later Otto ShareEvents or Weibo SDK callbacks back to this share.
 */
package com.dortabex.center.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.yuruiyin.richeditor.RichEditText;
import com.yuruiyin.richeditor.RichEditText;
import com.dortabex.center.R;
import com.dortabex.center.bean.SocialShareEntity;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseDataResult1;
import com.dortabex.center.bean.EmojiChildrenData;
import com.dortabex.center.bean.ImageOrVideoPathEntity;
import com.dortabex.center.bean.ImageVm;
import com.dortabex.center.bean.ReplaceEntity;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.manager.StatsReporter;
import com.dortabex.center.business.network.http.request.ApiRequest;
import com.dortabex.center.business.network.http.request.ResponseCallback;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.PushPostSuccessEvent;
import com.dortabex.center.business.otto.ShareEvent;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.business.otto.ToMyGameEvent;
import com.dortabex.center.business.otto.WxBindEvent;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.callback.ConfirmCallback;
import com.dortabex.center.ui.callback.QqShareListener;
import com.dortabex.center.ui.fragment.SubPageLauncher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.InjectKeyboardManager;
import com.dortabex.center.ui.tools.VideoWebChromeClient2;
import com.dortabex.center.ui.widget.CommonEmojiLayout;
import com.dortabex.center.ui.widget.HtmlImageGetter;
import com.dortabex.center.ui.widget.ScrollWebView;
import com.dortabex.center.ui.widget.dialog.RiskWarningDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.FileCheckUtils;
import com.dortabex.center.utils.ImageLoaderUtils;
import com.dortabex.center.utils.LinkOpener;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.StatusBarUtils;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区WebView页面
 */
public class CommunityWebviewActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener, WbShareCallback {

    private ScrollWebView webView;
    private String url;
    private FrameLayout videoFullView;
    private ProgressBar webProgressBar;
    private View progressLayout;
    private PopupWindow sharePopup;
    /**
     * Link or text being shared, set by the page through share or shareInfo; it is copied to the
     * clipboard, sent to every channel and used as the Weibo action URL.
     */
    private String shareContent;
    private String shareTitle;
    private String shareImageUrl;
    private String shareDesc;
    private WbShareHandler shareHandler;
    /**
     * Timestamp of the last WeChat share, passed to ShareHelper as a string and compared with
     * ShareEvent.getTime() so only a result for this share reaches the page.
     */
    private long weixinShareTime;
    /**
     * Timestamp of the last QQ or QQ zone share, matched against ShareEvent.getTime() in
     * shareCallback the same way as weixinShareTime.
     */
    private long qqShareTime;
    /**
     * Set only by the two QQ buttons and cleared by the Weibo button; onActivityResult forwards
     * results to the Tencent SDK only while it is true.
     */
    private boolean sharing;
    /**
     * Popup button that started the share: 1 QQ, 2 QQ zone, 3 WeChat target 0, 4 WeChat target 1;
     * shareCallback turns it into the number passed to the page.
     */
    private int shareChannel;
    private ProgressBar uploadProgressBar;
    private ImageView floatImageView;
    private View actionBarBg;
    private TextView titleTextView;
    private View editView;
    private View commentBar;
    private RichEditText editText;
    /**
     * Read and written only by keyboardListener: onConfirm clears it and onCancel sets it, and
     * each branch checks it to decide whether the bottom layout changes.
     */
    private boolean editMode;
    private View editBottomLayout;
    private View imageLayout;
    private ImageView imageView;
    private ImageView selectImageView;
    private ImageView emojiImageView;
    private CommonEmojiLayout emojiLayout;
    private View cancelView;
    private ImageView deleteImageView;
    private VideoWebChromeClient2 videoChromeClient;
    /**
     * Set when the image picker opens so the next keyboard callback does not collapse the editor's
     * bottom layout; both keyboardListener branches reset it.
     */
    private boolean pickingImage;
    /**
     * Set once picked media arrives and cleared by the delete button; together with imageUploading
     * it blocks sending while an upload is still running.
     */
    private boolean imageSelected;
    /**
     * True while the emoji panel should stay visible; showKeyboardFor clears it, so opening the
     * keyboard always takes over from the panel.
     */
    private boolean emojiShown;
    private boolean imageUploading;
    private String regionId;
    private String regionName;
    /**
     * Read from the launch intent; when it is 1, onPageFinished asks the page to scroll to its
     * comment section.
     */
    private int isComment;
    private ImageView shareImageView;
    /**
     * Maps each emoji tag placed in the editor to its image URL; entries are added on insert,
     * pruned on delete when their tag leaves the HTML, and cleared after a send.
     */
    private List<ReplaceEntity> replaceEntities = new ArrayList<>();
    //风险提示弹窗的间隔（两天）
    long riskWarningInterval = 172800000L;
    private boolean paused;
    /**
     * Last scroll state reported by the page; starting at 1 means an initial report of 1 is
     * ignored, while an initial 0 animates the floating button from its tucked position back to
     * its margin.
     */
    private int lastScrollState = 1;
    /**
     * Holds the last value the page passed to setFinish.
     */
    private int finishFlag;

    /**
     * Registered through StatusBarUtils.setStatusBarCallback in bindViews; its two callbacks
     * toggle the editor's bottom layout and emoji panel using editMode, pickingImage and
     * emojiShown.
     */
    private ConfirmCallback keyboardListener = new ConfirmCallback() {
        @Override
        public void onConfirm() {
            // On this path the bottom layout and emoji panel are hidden only when the editor was
            // active and neither the picker nor the emoji panel is in use; if the emoji panel is
            // wanted, both are shown instead.
            if (editMode && !pickingImage && !emojiShown) {
                editBottomLayout.setVisibility(View.GONE);
                emojiLayout.setVisibility(View.GONE);
            }
            if (emojiShown) {
                editBottomLayout.setVisibility(View.VISIBLE);
                emojiLayout.setVisibility(View.VISIBLE);
            }
            editMode = false;
            pickingImage = false;
        }

        @Override
        public void onCancel() {
            // On this path the bottom layout is shown if the editor was not active yet, and the
            // emoji panel is hidden unless it was requested, then the editor is marked active.
            if (!editMode) {
                editBottomLayout.setVisibility(View.VISIBLE);
            }
            if (!emojiShown) {
                emojiLayout.setVisibility(View.GONE);
            }
            editMode = true;
            pickingImage = false;
        }
    };

    //评论上传图片的链接
    private String imageUrl = "";
    Handler handler = new Handler();


    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so a caller that is not an activity, such as an application
     * context, can start this screen.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CommunityWebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    //isComment为1时页面加载完成后滚动到评论区
    public static void startWithComment(Context context, String url, int isComment) {
        Intent intent = new Intent(context, CommunityWebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("isComment", isComment);
        context.startActivity(intent);
    }
    /**
     * Passes no NEW_TASK flag; the callers in this file pass this activity as the context. A null
     * region id or name is stored as a null extra.
     */
    public static void startWithRegion(Context context, String url, String regionId, String regionName) {
        Intent intent = new Intent(context, CommunityWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("regionId", regionId);
        intent.putExtra("regionName", regionName);
        context.startActivity(intent);
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in ZApplication.activityStack; onDestroy removes it again.
        ZApplication.activityStack.add(this);
        initImmersive(this);
        // Relies on editText having been assigned in bindViews before this point; the watcher caps
        // the editor at 1000 counted characters.
        EditTextLengthWatcher watcher = new EditTextLengthWatcher(editText);
        editText.addRichTextWatcher(watcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView and its JavaScript timers paused in onPause, then asks the page to
        // refresh through homepageRefresh on every return to the screen.
        webView.onResume();
        webView.resumeTimers();
        webView.loadUrl("javascript:homepageRefresh()");
        paused = false;
        // Keeps landscape only when it was already requested, which happens while a video is
        // fullscreen; any other orientation is forced back to portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers stops JavaScript timers for all WebViews in the process, and onResume
        // restarts them.
        webView.onPause();
        webView.pauseTimers();
        paused = true;
    }

    @Subscribe
    public void pushPostSuccess(PushPostSuccessEvent event) {
        if (webView != null) {
            webView.loadUrl("javascript:onResume()");
        }
    }

    @Override
    protected void bindViews() {
        // Extras are read before super.bindViews so url, region and isComment are set before the
        // views are set up and the page is loaded below; the url key comes from a string resource.
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(getString(R.string.url));
            regionId = intent.getStringExtra("regionId");
            regionName = intent.getStringExtra("regionName");
            isComment=intent.getIntExtra("isComment",0);
        }
        super.bindViews();
        // Hooks the keyboard callbacks of keyboardListener into the status bar utility for this
        // activity.
        StatusBarUtils.setStatusBarCallback(this, true, keyboardListener);
        LogUtils.log("CommunityWebview-url", "" + url);
        webView = (ScrollWebView) findView(R.id.webview);
        // A transparent background (color 0) lets the layout behind the WebView show through.
        webView.setBackgroundColor(0);//关闭背景色

        videoFullView = (FrameLayout) findView(R.id.video_full_view);
        webProgressBar = (ProgressBar) findView(R.id.wv_progress);
        progressLayout = findView(R.id.progress_layout);
        uploadProgressBar = (ProgressBar) findView(R.id.pb_upload);
        floatImageView = (ImageView) findView(R.id.float_imageview);
        titleTextView = (TextView) findView(R.id.bar_title);
        shareImageView = (ImageView)findViewAttachOnclick(R.id.iv_share);
        View backView = (View) findView(R.id.comment_back);
        backView.setOnClickListener(this);
        // Enables zoom without on-screen controls, JavaScript, DOM storage, app cache and database
        // storage, wide viewport and file access for the community page.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setAllowFileAccess(true);
        // Network images are held back until onPageFinished unblocks them, so the page text
        // renders first.
        webSettings.setBlockNetworkImage(true);
        // Exposes JsInterface to the page as window.JsOperation; its annotated methods are the
        // only Java entry points the page can call.
        webView.addJavascriptInterface(new JsInterface(), "JsOperation");
        webView.loadUrl(url);
        try {
            // From Lollipop on, lets an https page load some http content; any error while setting
            // it is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Downloads are handed to whatever app handles ACTION_VIEW for the URL; if none exists the
        // ActivityNotFoundException is swallowed and nothing happens.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress overlay is shown when any page starts and hidden in onPageFinished.
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressLayout.setVisibility(View.GONE);
                // Lifts the image block set in bindViews once the page has finished loading.
                webView.getSettings().setBlockNetworkImage(false);
                if (isComment==1){
                    webView.loadUrl("javascript:autoScrollToComment()");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the same host as the launch url stay in this WebView; anything else
                // opens through AccessUtils.openBrowser and the WebView does not navigate.
                if (SystemUtils.isSameHost(url, CommunityWebviewActivity.this.url)) {
                    return false;
                }
                AccessUtils.openBrowser(url);
                return true;
            }
        });

        // The Weibo share handler is created and registered here so onNewIntent can route share
        // results to the WbShareCallback methods of this activity.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        floatImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged in opens the post publisher; otherwise a toast and the login page with
                // request code 8209, which onActivityResult checks to call the page's
                // onLoginSuccess.
                if(isLoggedIn()){
                    if(TextUtils.isEmpty(regionName)){
                        CommunityPublishPostActivity.start(CommunityWebviewActivity.this);
                    }else{
                        CommunityPublishPostActivity.start(CommunityWebviewActivity.this);
                    }
                }else{
                    ToastUtils.showToastResource(R.string.please_login);
                    SubPageLauncher.openPageForResult(CommunityWebviewActivity.this,8209);
                }
            }
        });
        actionBarBg = findViewById(R.id.bg_comment_bar);
        commentBar = findViewById(R.id.comment_bar);
        editText = (RichEditText) findView(R.id.editText);
        editText.setOnClickListener(this);
        editText.setIKeyListener(new RichEditText.IKeyListener() {
            @Override
            public void onKey(View v, int keyCode, KeyEvent event) {
                // On each delete key the editor is converted to HTML and every replaceEntities
                // entry whose tag no longer appears is dropped, so deleted emoji are not
                // substituted on send.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DEL:
                        String html = Html.toHtml(editText.getText());
                        // Iterates from the end so removing an entry does not shift the ones still
                        // to be checked.
                        for (int i = replaceEntities.size() - 1; i >= 0; i--) {
                            ReplaceEntity entity = replaceEntities.get(i);
                            if (!html.contains(entity.getTag())) {
                                replaceEntities.remove(entity);
                            }
                        }
                        break;
                }
            }
        });
        editBottomLayout = findViewById(R.id.edit_bottom_layout);
        editBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the visible bottom layout closes the editor: hides the layout, hides the
                // emoji panel and clears emojiShown if needed, then closes the keyboard.
                if (editBottomLayout.getVisibility() == View.VISIBLE) {
                    Log.d("Community-hideKeyboard", "hideKeyboard");
                    editBottomLayout.setVisibility(View.GONE);
                    if (emojiLayout.getVisibility() == View.VISIBLE) {
                        emojiLayout.setVisibility(View.GONE);
                        emojiShown = false;
                    }
                    hideKeyboard();
                }
            }
        });
        findViewById(R.id.push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send button: checks run in order—non-empty text, no upload in progress, risk
                // word warning—and each failing check returns without sending.
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToastReplacing("请输入回复内容");
                    return;
                }
                // An image that is picked but still uploading has no URL yet, so sending is
                // refused until uploadImage's callbacks clear imageUploading.
                if (imageSelected && imageUploading) {
                    ToastUtils.showToastReplacing("图片上传中");
                    return;
                }
                //风险词校验提示
                String accountName = PreferenceManager.getInstance().getString("key_account_name", "");
                // The account name keys the risk warning preference, so each account has its own
                // last-shown time.
                final String userId = accountName;
                // Default 0 means never shown; -1 means the user ticked the dialog's checkbox,
                // which turns the warning off for this account.
                long dialogTime = PreferenceManager.getInstance().getLong("risk_warning_dialog_time" + userId, 0L);
                final long now = System.currentTimeMillis();
                // Example: with dialogTime 0, now minus 0 exceeds 172800000 ms, so any risky text
                // shows the dialog; after a plain dismiss, now is stored and risky text passes for
                // the next two days (172800000 = 2 × 24 × 3600 × 1000).
                if (dialogTime != -1 && now - dialogTime > riskWarningInterval && FileCheckUtils.isRiskText(content)) {
                    final RiskWarningDialog dialog = new RiskWarningDialog(CommunityWebviewActivity.this);
                    dialog.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A ticked checkbox stores -1 so the check above never shows the
                            // dialog again; otherwise the current time starts a new two-day
                            // window. The send is not resumed, so the user taps send again.
                            long time = dialog.isChecked() ? -1 : now;
                            PreferenceManager.getInstance().putLong("risk_warning_dialog_time" + userId, time);
                        }
                    });
                    dialog.show();
                    return;
                }
                // Emoji spans carry their tag in the HTML; each tag is replaced with the URL
                // followed by a quote and a 60px inline style, so a tag sitting inside a quoted
                // attribute ends up closing that value and sizing the image.
                String html = Html.toHtml(editText.getText());
                for (ReplaceEntity entity : replaceEntities) {
                    if (entity.getTag().contains("emoji_tag")) {
                        html = html.replace(entity.getTag(), entity.getUrl() + "\" style=\"width:60px;height:60px;");
                    }
                }
                // Closes the keyboard and bottom layout before the reply is handed to the page.
                if (editBottomLayout.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                    editBottomLayout.setVisibility(View.GONE);
                }
                imageLayout.setVisibility(View.GONE);
                // Reply format is the decoded HTML, then "||", then the uploaded image URL; with
                // no image the string ends in "||".
                String text = decodeHtmlEntities(html) + "||" + imageUrl;
                editText.setText("");
                // 转义后放入JS字符串字面量
                webView.loadUrl("javascript:replyEditFinish('" + text.replace("\\", "\\\\").replace("'", "\\'") + "')");
                // Resets the per-reply state so the next reply starts without the old image URL or
                // emoji mappings.
                imageUrl = "";
                replaceEntities.clear();
            }
        });
        editView = findViewById(R.id.edit_view);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logged-in users open page 4096; logged-out taps do nothing here.
                if (isLoggedIn()) {
                    SubPageLauncher.openPage4100(CommunityWebviewActivity.this, 4096);
                }

            }
        });
        findViewById(R.id.edit_layout).setOnClickListener(this);
        Log.d("CommunitySpecialAreaWeb","View.VISIBLE:"+View.VISIBLE);
        Log.d("CommunitySpecialAreaWeb","View.GONE:"+View.GONE);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the page for its region info through returnRegionInfo.
                webView.loadUrl("javascript:returnRegionInfo()");
            }
        });


        // The chrome client moves fullscreen video into videoFullView; the callback below switches
        // to landscape on entering fullscreen and back to portrait on leaving.
        videoChromeClient = new VideoWebChromeClient2(videoFullView, null, webView);
        webView.setWebChromeClient(videoChromeClient);
        videoChromeClient.setOnToggledFullscreen(new VideoWebChromeClient2.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                setRequestedOrientation(!fullscreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        imageLayout = findViewById(R.id.image_layout);
        imageView = (ImageView) findViewById(R.id.image);
        selectImageView = (ImageView) findViewById(R.id.select_image);
        selectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pickingImage keeps the keyboard callback from collapsing the editor when the
                // picker takes focus; an open emoji panel is closed before the picker starts.
                pickingImage = true;
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                    emojiShown = false;
                }
                // Opens the gallery for images only; the result arrives in onActivityResult with
                // request code 188.
                openPicker(com.luck.picture.lib.config.PictureMimeType.ofImage());
            }
        });
        emojiImageView = (ImageView) findViewById(R.id.iv_emoji);
        emojiImageView.setOnClickListener(this);
        emojiLayout = (CommonEmojiLayout) findViewById(R.id.emoji_layout);
        emojiLayout.setClickListener(new CommonEmojiLayout.EmojiClickListener() {
            @Override
            public void onEmojiSelected(EmojiChildrenData data) {
                // Each emoji gets a tag built from the current time; the tag is placed in the
                // editor with the image and recorded with its URL so the send handler can replace
                // it.
                ImageVm vm = new ImageVm();
                String tag = "emoji_tag" + System.currentTimeMillis();
                insertImage(vm, false, data.getEmotionImage(), tag);
                ReplaceEntity entity = new ReplaceEntity();
                entity.setTag(tag);
                entity.setUrl(data.getEmotionImage());
                replaceEntities.add(entity);
            }

            @Override
            public void onDone() {
                showKeyboardFor(editText);
            }
        });
        cancelView = findViewById(R.id.cancle);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the keyboard and bottom layout; text, image and emoji
                // mappings stay for the next time the editor opens.
                if (editBottomLayout.getVisibility() == View.VISIBLE) {
                    editBottomLayout.setVisibility(View.GONE);
                    hideKeyboard();
                }
            }
        });
        deleteImageView = (ImageView) findViewById(R.id.delete_image);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the picked image: hides the preview and clears the URL and selection flag,
                // so a later send appends an empty image part.
                imageLayout.setVisibility(View.GONE);
                imageUrl = "";
                imageSelected = false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (videoChromeClient.isVideoFullscreen()) {
                videoChromeClient.onHideCustomView();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 打开分享面板
     */
    protected void showSharePopup(String content) {
        // Any popup already open is dismissed and replaced, so at most one share popup exists.
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }
        LayoutInflater inflater = getLayoutInflater();
        View sharePopupLayout = inflater.inflate(R.layout.activity_share_pop, null);
        sharePopup = new PopupWindow(sharePopupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View layout = sharePopupLayout.findViewById(R.id.popRootView);
        TextView shareHintText = (TextView) sharePopupLayout.findViewById(R.id.share_hint_text);
        // The page's extra text is the hint; empty hides it, otherwise it is rendered as HTML with
        // HtmlImageGetter loading inline images.
        if (TextUtils.isEmpty(content)) {
            shareHintText.setVisibility(View.GONE);
        } else {
            shareHintText.setVisibility(View.VISIBLE);
            shareHintText.setText(Html.fromHtml(content, new HtmlImageGetter(shareHintText, this), null));
        }
        // Tapping anywhere on the full-screen root dismisses the popup.
        sharePopupLayout.findViewById(R.id.popRootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSharePopup();
            }
        });
        // The translucent backdrop fades in from 0 to 1 alpha over 500 ms.
        layout.setBackgroundColor(getResources().getColor(R.color.color_cc14181F));
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(layout, "alpha", 0f, 1f);
        alphaAnim.setDuration(500);
        alphaAnim.start();
        // A non-null background together with setOutsideTouchable lets touches outside the popup
        // dismiss it.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // All six share buttons route to this activity's onClick, which tells them apart by view
        // id.
        ViewFinder.bindClick(sharePopupLayout, R.id.pop_copy, this);
        ViewFinder.bindClick(sharePopupLayout, R.id.pop_qq, this);
        ViewFinder.bindClick(sharePopupLayout, R.id.pop_qq_space, this);
        ViewFinder.bindClick(sharePopupLayout, R.id.pop_weixin, this);
        ViewFinder.bindClick(sharePopupLayout, R.id.pop_weibo, this);
        ViewFinder.bindClick(sharePopupLayout, R.id.pop_weixin_friend, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareHandler.doResultIntent(intent, this);
    }


    public void reloadPage() {
        // Reloads the current page; used by the page's reLoadUrl and after a successful WeChat
        // bind.
        webView.reload();
    }

    /**
     * Results are checked in turn: QQ share results while sharing, login success for code 8209,
     * then picker results for code 188.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only while a QQ share is in progress are results passed to the Tencent SDK, which
        // reports through a new QqShareListener.
        if (sharing) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    new QqShareListener());
        }
        // 8209 is the request code used for every login launch in this file; together with result
        // 8193 it makes the page run onLoginSuccess.
        if (requestCode == 8209 && resultCode == 8193) {
            webView.loadUrl("javascript:onLoginSuccess()");
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 188 matches the code passed to forResult in openPicker; each returned item goes
                // through handleSelectedMedia, though the picker allows one.
                case 188:
                    List<LocalMedia> uploadMedias = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < uploadMedias.size(); i++) {
                        LocalMedia media = uploadMedias.get(i);
                        handleSelectedMedia(media);
                    }
                    break;
            }
        }
    }

    /**
     * Marks an image as selected, then only image media whose file type is gif or static_image is
     * previewed and uploaded; other media sets the flag without a preview or upload.
     */
    private void handleSelectedMedia(LocalMedia media) {
        imageSelected = true;
        // The code treats a return value of 1 as the picture type.
        final int mediaType = com.luck.picture.lib.config.PictureMimeType.isPictureType(media.getPictureType());
        if (mediaType == 1) {
            Log.d("CommunityReleas####", "path:" + media.getPath());
            String imageType = com.yuruiyin.richeditor.utils.FileUtil.getFileType(media.getPath());
            if ("gif".equals(imageType) || "static_image".equals(imageType)) {
                imageLayout.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadImage(imageView, media.getPath());
                uploadImage(media.getPath());
            }
        }
    }

    /**
     * Uploads one file as multipart field "file" to the bbsUpload endpoint with the stored account
     * name; while it runs, the delete button is hidden and sending is blocked.
     */
    public void uploadImage(String path) {
        uploadProgressBar.setVisibility(View.VISIBLE);
        deleteImageView.setVisibility(View.GONE);
        imageUploading = true;
        Map<String, File> params = new HashMap<>();
        params.put("file", new File(path));
        String account = PreferenceManager.getInstance().getString("key_account_name", "");
        // A missing account name becomes an empty string before it is added to the request
        // parameters.
        account = StringUtils.nullToEmpty(account);
        ApiRequest.RequestBuilder builder1 = new ApiRequest.RequestBuilder().withDefaults()
                .setAccountName(account);
        HashMap<String, String> mParams = UrlBuilder.buildParams("bbsUpload", builder1);
        Context context = AppContext.getContext();
        new ApiRequest.RequestExecutor()
                .setContext(context)
                .setMethod(1)
                .setParams(mParams)
                .setCacheEnabled(false)
                .build()
                .executeMultipart(new ResponseCallback<BaseDataResult1<ImageOrVideoPathEntity>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        uploadProgressBar.setVisibility(View.VISIBLE);
                        imageUploading = true;
                    }

                    @Override
                    public void onSuccess(BaseDataResult1<ImageOrVideoPathEntity> result, boolean isCache) {
                        Log.d("CommunityWeb-onSuccess", new Gson().toJson(result));
                        // Only the first returned entry's URL is kept; an empty or null list
                        // leaves imageUrl unchanged but still ends the upload state.
                        List<ImageOrVideoPathEntity> data = result.getData();
                        if (data != null && data.size() > 0) {
                            ImageOrVideoPathEntity entity = data.get(0);
                            imageUrl = entity.getUrl();
                        }
                        uploadProgressBar.setVisibility(View.GONE);
                        deleteImageView.setVisibility(View.VISIBLE);
                        imageUploading = false;
                    }

                    @Override
                    public void onProgress(float progress, long downloadSize, int index) {
                        super.onProgress(progress, downloadSize, index);
                    }

                    @Override
                    public void onMessage(String message, int statusCode) {
                        super.onMessage(message, statusCode);
                    }

                    @Override
                    public void onFailed(BaseDataResult1<ImageOrVideoPathEntity> result) {
                        // Failure and error both end the upload state, restore the delete button
                        // and show a toast; imageUrl keeps its previous value.
                        Log.d("CommunityWeb-onFailed", new Gson().toJson(result));
                        uploadProgressBar.setVisibility(View.GONE);
                        deleteImageView.setVisibility(View.VISIBLE);
                        imageUploading = false;
                        ToastUtils.showToastReplacing("图片上传失败");
                    }

                    @Override
                    public void onError(int error) {
                        uploadProgressBar.setVisibility(View.GONE);
                        deleteImageView.setVisibility(View.VISIBLE);
                        imageUploading = false;
                        ToastUtils.showToastReplacing("图片上传失败");
                    }
                }, params, "multipart/form-data;",
                        0, "bbsUpload");

    }

    /**
     * Shared click handler for the back button, editor, emoji icon, share icon and the share popup
     * buttons bound in showSharePopup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_back:
                // Same order as the back key, except the last step calls finish directly instead
                // of onBackPressed.
                if (videoChromeClient.isVideoFullscreen()) {
                    videoChromeClient.onHideCustomView();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.editText:
                showKeyboardFor(editText);
                break;
            // Copies the share content and tells the page through shareCallback(5); copying
            // reports back at once, unlike the other channels.
            case R.id.pop_copy:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setText(shareContent);
                ToastUtils.showToastResource(R.string.shuoyou_pop_copy_success);
                webView.loadUrl("javascript:shareCallback(5)");
                dismissSharePopup();
                break;
            case R.id.pop_qq:
                // Marks the QQ path so onActivityResult forwards to the Tencent SDK; the timestamp
                // is sent as the share's extra so shareCallback can recognize the returning
                // ShareEvent.
                sharing = true;
                shareChannel = 1;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToQqWithTarget(0, shareContent, shareImageUrl, shareTitle, shareDesc, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            // Same as QQ but with target 1 and channel 2, which shareCallback reports to the page
            // as 3.
            case R.id.pop_qq_space:
                sharing = true;
                shareChannel = 2;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToQqWithTarget(1, shareContent, shareImageUrl, shareTitle, shareDesc, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weibo:
                // Weibo results come through onNewIntent, not onActivityResult, so sharing is
                // cleared; without the app installed only a toast appears.
                sharing = false;
                if (!PackageUtils.isWeiboInstalled(this)) {
                    ToastUtils.showToastResource(R.string.no_install_weibo);
                } else {
                    shareToWeibo();
                }
                dismissSharePopup();
                break;
            case R.id.pop_weixin:
                // WeChat target 0 is channel 3 and target 1 is channel 4; both use the same
                // timestamp field, which shareCallback compares with the event time.
                weixinShareTime = System.currentTimeMillis();
                shareChannel = 3;
                ShareHelper.getInstance(this).shareToWeixin(0, shareContent, shareTitle, shareImageUrl, shareDesc, String.valueOf(weixinShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weixin_friend:
                weixinShareTime = System.currentTimeMillis();
                shareChannel = 4;
                ShareHelper.getInstance(this).shareToWeixin(1, shareContent, shareTitle, shareImageUrl, shareDesc, String.valueOf(weixinShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_cancle:
                dismissSharePopup();
                break;
            case R.id.iv_emoji:
                Log.d("TAG-ttt-log", "onClick: " + emojiShown);
                // Opens the emoji panel only when it is not already wanted; repeated taps while it
                // is open do nothing.
                if (!emojiShown) {
                    emojiShown = true;
                    showEmojiPanel();
                }
                break;
            case R.id.iv_share:
                //触发分享
                if(webView!=null){
                    webView.loadUrl("javascript:shareDetail()");

                }
                break;
            default:
                break;
        }
    }

    /**
     * 取消分享窗
     */
    private void dismissSharePopup() {
        // Dismisses only a popup that is showing; the reference is kept and replaced by the next
        // showSharePopup.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (ZApplication.activityStack.size() > 0) {
            ZApplication.activityStack.remove(this);
        }
        // The WebView is detached from its parent before teardown, then loading, JavaScript,
        // history and child views are cleared before destroy; any error from destroy is swallowed.
        if (webView != null) {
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
        super.onDestroy();
    }


    /**
     * Methods the page calls through window.JsOperation; they run on a WebView background thread,
     * so those that touch views post their work to the main thread with ZApplication.postToMain,
     * while getters return directly.
     */
    public class JsInterface {

        /**
         * Runs the normal back action on the main thread.
         */
        @JavascriptInterface
        public void exit(){
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
        //获取用户信息
        @JavascriptInterface
        public String getUserInfo(){
            // Returns the same "account&deviceId&versionCode" string as getInfo.
            return getInfo();
        }

        @JavascriptInterface
        public void exitToLogin() {
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {

                    AppHelper.clearAccountData();
                    SubPageLauncher.openPageForResult(CommunityWebviewActivity.this, 8209);
                }
            });
        }

        @JavascriptInterface
        public String getIMEI() {
            return DeviceInfo2.getImei(CommunityWebviewActivity.this);
        }

        @JavascriptInterface
        public void openInternalBrowser(String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }

        @JavascriptInterface
        public void jsToTaobao(String url) {
            openTaobao(url);
        }
        @JavascriptInterface
        public void JsToTaoBaoDetail(String url) {
            openTaobaoDetail(url);
        }

        @JavascriptInterface
        public void JsToTianmao(String url) {
            openTmall(url);
        }

        @JavascriptInterface
        public String getUserInfoStr() {
            Log.d("JsOperation##1", StringUtils.nullToEmpty(PreferenceManager.getInstance().getString("key_account_name", "")));
            return StringUtils.nullToEmpty(PreferenceManager.getInstance().getString("key_account_name", ""));
        }

        @JavascriptInterface
        public void share(String content, String title, String image, String desc, final String extra) {
            Log.d("JsOperation##4", content);
            shareContent = content;
            final String item_url = "http://theme.cdn.example//data/game/type/201705171110052583.jpg";
            if (TextUtils.isEmpty(image)) {
                image = item_url;
            }
            if (TextUtils.isEmpty(title)) {
                title = "示例应用";
            }
            CommunityWebviewActivity.this.shareTitle = title;
            shareImageUrl = image;
            shareDesc = desc;
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    showSharePopup(extra);
                }
            });

        }

        @JavascriptInterface
        public void shareInfo(String content, String title, String image, String desc, final String extra) {
            Log.d("JsOperation##4", "share");
            shareContent = content;
            final String item_url = "http://theme.cdn.example//data/game/type/201705171110052583.jpg";
            if (TextUtils.isEmpty(image)) {
                image = item_url;
            }
            if (TextUtils.isEmpty(title)) {
                title = "示例应用";
            }
            CommunityWebviewActivity.this.shareTitle = title;
            shareImageUrl = image;
            shareDesc = desc;

        }

        @JavascriptInterface
        public void closeKeyboard() {
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                }
            });
        }

        @JavascriptInterface
        public String getDeviceId() {
            Log.d("JsOperation##2", PreferenceManager.getInstance().getString("key_device_id", ""));
            return PreferenceManager.getInstance().getString("key_device_id", "");
        }

        @JavascriptInterface
        public int getVesion() {
            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + PackageUtils.getVersionCode(ZApplication.getContext()));
            return PackageUtils.getVersionCode(ZApplication.getContext());
        }

        /**
         * 获取用户contextId deviceID 版本号
         */
        @JavascriptInterface
        public String getInfo() {
            // Joins account name, device id and version code with "&"; example: account user1,
            // device dev9, version 57 gives "user1&dev9&57", and no account gives "&dev9&57".
            String info = StringUtils.nullToEmpty(PreferenceManager.getInstance().getString("key_account_name", "")) + "&" + PreferenceManager.getInstance().getString("key_device_id", "") + "&" + PackageUtils.getVersionCode(ZApplication.getContext());
            Log.d("JsOperation##5", info);
            return info;
        }

        @JavascriptInterface
        public boolean checkLogin() {
            Log.d("JsOperation##6", "" + isLoggedIn());
            return isLoggedIn();
        }

        @JavascriptInterface
        public void toLogin() {
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastResource(R.string.please_login);
                    SubPageLauncher.openPageForResult(CommunityWebviewActivity.this, 8209);
                }
            });
        }

        @JavascriptInterface
        public void toMyGame() {
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    finish();
                    ZApplication.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.post(new ToMyGameEvent());
                        }
                    }, 300);
                }
            });
        }


        @JavascriptInterface
        public void toShuoyouList() {
            SubPageLauncher.openPage4148(CommunityWebviewActivity.this, null);
        }

        /**
         * 滚动状态改变
         *
         * @param state
         */
        @JavascriptInterface
        public void onScrollStateChanged(final int state) {
            // State 0 slides the floating post button fully into view; any other state slides it
            // two thirds of its width past the right edge; repeated states are ignored.
            Log.d("JsOperation-state", "state:" + state);
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (lastScrollState == state) {
                        return;
                    }
                    final int toValue;
                    ValueAnimator animator;
                    // Example: a 90 px wide button gives margin 60 and toValue -60, so state 0
                    // animates rightMargin from -60 to 0 and state 1 from 0 to -60, each over 250
                    // ms.
                    int width = floatImageView.getWidth();
                    int margin = width * 2 / 3;
                    toValue = -margin;
                    if (state == 0) {
                        animator = ValueAnimator.ofInt(toValue, 0).setDuration(250);
                    } else {
                        animator = ValueAnimator.ofInt(0, toValue).setDuration(250);
                    }
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatImageView.getLayoutParams();
                            layoutParams.rightMargin = value;
                            floatImageView.setLayoutParams(layoutParams);
                        }
                    });
                    animator.start();
                    // Updated only after an animation starts, so the early return above filters
                    // duplicate reports.
                    lastScrollState = state;
                }
            });
        }

        @JavascriptInterface
        public void getCustomTemplateSucceed(){
            InjectKeyManager.getInstance().syncMappings();
            InjectKeyboardManager.getInstance().fetchRemoteMappings();
        }
        /**
         * actionbar透明度
         *
         * @param alpha
         */
        @JavascriptInterface
        public void setActionBarAlpha(final float alpha) {
            // Sets the title bar background alpha from the page, usually tied to its scroll
            // position; values outside 0 to 1 are passed through as given.
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    Log.d("JsOperation-####", "alpha:" + alpha);
                    actionBarBg.setAlpha(alpha);
                }
            });
        }

        @JavascriptInterface
        public float getActionBarHeight() {
            int[] size = AppHelper.getScreenSize(true);
            Log.d("JsOperation-height", "screenSize:" + size[0]);
            Log.d("JsOperation-height", "((float) getResources().getDimensionPixelOffset(R.dimen.px218)) / screenSize[0]:" + (float) getResources().getDimensionPixelOffset(R.dimen.px218) / size[0]);
            return ((float) getResources().getDimensionPixelOffset(R.dimen.px218)) / size[0];
        }

        /**
         * @param visibility 编辑按钮的visibiliy 其他参数是actionbar
         * @param title
         * @param alpha
         */
        @JavascriptInterface
        public void setStyle(final int visibility, final String title, final float alpha) {
            // visibility is passed straight to View.setVisibility, so the page must send Android's
            // constants, such as 0 for visible and 8 for gone.
            Log.d("JsOperation-setStyle", visibility + "#" + title + "#" + alpha);
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    floatImageView.setVisibility(visibility);
                    titleTextView.setText(title);
                    actionBarBg.setAlpha(alpha);
                }
            });
        }


        /**
         * 底栏显示标志
         *
         * @param isShow
         */
        @JavascriptInterface
        public void isShow(final int isShow) {
            // 0 hides and 1 shows the comment bar; any other value leaves it as it is.
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    Log.d("JsOperation-isShow", "" + isShow);
                    if (isShow == 0) {
                        commentBar.setVisibility(View.GONE);
                    } else if (isShow == 1) {
                        commentBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * 浮动发帖按钮显示状态
         *
         * @param visibility
         */
        @JavascriptInterface
        public void setEditIconVisibility(final int visibility) {
            // The value goes straight to setVisibility, like setStyle's visibility argument.
            Log.d("JsOperation-EditIcon", "" + visibility);
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    floatImageView.setVisibility(visibility);
                }
            });
        }

        /**
         * 标题栏标题
         *
         * @param title
         */
        @JavascriptInterface
        public void setActionbarTitle(final String title) {
            // Updates only the title text, leaving alpha and the floating button unchanged.
            Log.d("JsOperation-Title", "" + title);
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    titleTextView.setText(title);
                }
            });
        }

        //打开编辑框
        @JavascriptInterface
        public void inputText(final String hint, final String inputType) {
            // Opens the native editor with the page's hint; input types "2" and "3" hide the image
            // picker button, so those replies are text only.
            Log.d("JsOperation-inputText", inputType);
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (("3".equals(inputType)) || ("2".equals(inputType))) {
                        selectImageView.setVisibility(View.GONE);
                    } else {
                        selectImageView.setVisibility(View.VISIBLE);
                    }
                    editText.setHint(hint);
                    showKeyboardFor(editText);
                }
            });
        }

        /**
         * 编辑入口显示状态
         *
         * @param visibility
         */
        @JavascriptInterface
        public void setEditViewVisibility(final int visibility) {
            // Raw Android visibility constant for the edit entry view.
            Log.d("JsOperation-EditVis", "" + visibility);
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    editView.setVisibility(visibility);
                }
            });
        }


        /**
         * 打开新开的图片预览
         *
         * @param url
         */
        @JavascriptInterface
        public void openImage(final String[] url, final int currIndex) {

            // A null array previews an empty list; otherwise each path becomes a LocalMedia and
            // the preview opens at currIndex.
            Log.d("JsOperation-openImage", "" + url);
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    // This configured model is not used for the preview below;
                    // externalPicturePreview runs on a new PictureSelector.
                    com.luck.picture.lib.PictureSelectionModel model = PictureSelector.create(CommunityWebviewActivity.this).
                            openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage()).
                            theme(R.style.picture_default_style);
                    model.enableCrop(false);
                    List<LocalMedia> imageList = new ArrayList<>();
                    if (url != null) {
                        for (String path : url) {
                            LocalMedia media = new LocalMedia();
                            media.setPath(path);
                            imageList.add(media);
                        }
                    }
                    PictureSelector.create(CommunityWebviewActivity.this).externalPicturePreview(currIndex, imageList);
                }
            });
        }

        @JavascriptInterface
        public void openVideo(final String videoPath) {

            Log.d("JsOperation-openVideo", "" + videoPath);
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    Log.d("JsOperation-video", "" + videoPath);
                    // The gallery builder result is discarded; playback goes through
                    // externalPictureVideo on a new selector.
                    PictureSelector.create(CommunityWebviewActivity.this)
                            .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                            .theme(R.style.picture_default_style);
                    PictureSelector.create(CommunityWebviewActivity.this).externalPictureVideo(videoPath);
                }
            });
        }

        /**
         * 记录页面结束标志
         *
         * @param isFinish
         */
        @JavascriptInterface
        public void setFinish(final int isFinish) {
            Log.d("JsOperation-setFinish", "" + isFinish);
            // Written from the bridge thread without posting to the main thread.
            finishFlag = isFinish;
        }

        @JavascriptInterface
        public void toSpecialArea(final String regionId, String regionName) {
            // Builds the region URL as web root + "bs/#/games/" + regionId + "/1" and opens it in
            // a new instance of this activity.
            String  url = AppUrls.getWebRootUrl() + "bs/#/games/"+regionId+"/1";
            CommunityWebviewActivity.startWithRegion(CommunityWebviewActivity.this,url, regionId,regionName);
        }

        /**
         * 刷新当前url
         */
        @JavascriptInterface
        public void reLoadUrl() {
            // Reloads on the main thread through reloadPage.
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    reloadPage();
                }
            });

        }

        @JavascriptInterface
        public void editPost(String postId, String plateName, String plateImage, String gameId, String hotTags, String contentType, String message, String poster, String topics) {
            Log.d("community-templateInfo", topics);
            Log.d("community-videoUrl", plateImage);
            Log.d("community-shareTemplate", poster);
            final String verify = "key_account_verify";
            String verifyJson = PreferenceManager.getInstance().getString(verify, "");
            // With cached JSON, only isVerify 1 opens the editor; a cached unverified record does
            // nothing and does not refetch.
            if (!TextUtils.isEmpty(verifyJson)) {
                Gson gson = new Gson();
                UserVerifyStatusData data = gson.fromJson(verifyJson, UserVerifyStatusData.class);
                int isVerify = data.getIsVerify();
                if (isVerify == 1) {

                    CommunityPublishPostActivity.startForEdit(CommunityWebviewActivity.this, postId, plateName, plateImage, gameId, hotTags, contentType, message, poster, topics, true);
                }
            } else {
                String account = PreferenceManager.getInstance().getString("key_account_name", "");
                account = StringUtils.nullToEmpty(account);
                // Without a cached record and without a stored account, nothing happens.
                if (!TextUtils.isEmpty(account)) {
                    ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder().withDefaults()
                            .setAccountName(account);
                    String queryParams = UrlBuilder.buildQuery(AppContext.getContext(), "userVerifyStatus", builder);
                    // Requests the verification status from the public URL with a loading dialog.
                    new ApiRequest.RequestExecutor()
                            .setUrl(AppUrls.getPubUrl())
                            .setShowDialog(true)
                            .setParams(queryParams)
                            .build()
                            .execute(new ResponseCallback<BaseDataResult<UserVerifyStatusData>>() {
                                @Override
                                public void onMessage(String message, int statusCode) {
                                    super.onMessage(message, statusCode);
                                }

                                @Override
                                public void onSuccess(BaseDataResult<UserVerifyStatusData> result, boolean isCache) {
                                    UserVerifyStatusData verifyStatusData = result.getData();
                                    int isVerify = verifyStatusData.getIsVerify();
                                    // A verified result is cached as JSON under key_account_verify
                                    // so later edits skip the request, then the editor opens; any
                                    // other status opens the name verification screen.
                                    if (isVerify == 1) {
                                        UserVerifyStatusData statusData = new UserVerifyStatusData(verifyStatusData.getIsVerify(), verifyStatusData.getRealName(), verifyStatusData.getIdentityCard());
                                        PreferenceManager.getInstance().putString(verify, new Gson().toJson(statusData));
                                        CommunityPublishPostActivity.startForEdit(CommunityWebviewActivity.this, postId, plateName, plateImage, gameId, hotTags, contentType, message, poster, topics, true);
                                    } else {
                                        CommunityWebviewActivity.this.startActivity(new Intent(CommunityWebviewActivity.this, NameVerifyCheckActivity.class));
                                    }
                                }

                                @Override
                                public void onFailed(BaseDataResult<UserVerifyStatusData> result) {
                                    // The server's message is shown as a toast.
                                    ToastUtils.showToastReplacing(result.getMsg());
                                }
                            }, "userVerifyStatus");
                }

            }


        }

        @JavascriptInterface
        public void editComment(String message, String reply, String type) {
            Log.d("community-Comment", message);
            Log.d("community-Comment", reply);

            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (("3".equals(type)) || ("2".equals(type))) {
                        selectImageView.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.GONE);
                    } else {
                        selectImageView.setVisibility(View.VISIBLE);
                        imageLayout.setVisibility(View.VISIBLE);

                    }

                    // The existing image URL becomes imageUrl, so resending keeps the image unless
                    // it is deleted; a non-empty URL shows the preview regardless of type.
                    imageUrl = message;
                    if (!TextUtils.isEmpty(message)) {
                        selectImageView.setVisibility(View.VISIBLE);
                        imageLayout.setVisibility(View.VISIBLE);

                    } else {
                        imageLayout.setVisibility(View.GONE);
                    }

                    ImageLoaderUtils.loadImage(imageView, message);
                    editText.setText(reply);
                    showKeyboardFor(editText);
                    // Runs after setText and showKeyboardFor so the emoji images in the reply HTML
                    // are turned back into editor spans with fresh tags.
                    restoreImageSpans();
                }
            });
        }

        @JavascriptInterface
        public void addUMStat(String id, String label) {
            StatsReporter.reportEvent(id, label);
        }

        @JavascriptInterface
        public void addUMStat(String id, String label, String desc) {
            StatsReporter.reportEventValue(id, label, desc);
        }

        @JavascriptInterface
        public void addUMStat(String id, Map<String, String> params) {
            StatsReporter.reportEventMap(id, params);
        }
        //微信登录
        @JavascriptInterface
        public void jsLoginWithWX() {
            // Starts the WeChat login request on the main thread.
            ZApplication.postToMain(new Runnable() {

                @Override
                public void run() {
                    loginWithWechat();

                }
            });
        }

        //跳转至社区webview js
        @JavascriptInterface
        public void jsCommunityWeb(final String url){
            // The page passes a path relative to the web root; it is opened in a new instance of
            // this activity with no region.
            LogUtils.log("get-url",AppUrls.getWebRootUrl()+url);
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    CommunityWebviewActivity.startWithRegion(CommunityWebviewActivity.this,AppUrls.getWebRootUrl()+url,null,null);
                }
            });

        }
        //跳转至抖音
        @JavascriptInterface
        public void jsToTiktok(final String url){

            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    // Opens the URL in the app with that package name only when it is installed
                    // and the URL is non-empty; otherwise a toast says it is missing.
                    if(PackageUtils.isPackageInstalled(CommunityWebviewActivity.this, "com.ss.android.ugc.aweme")){
                        if(!TextUtils.isEmpty(url)){
                            LinkOpener.openInApp(url,CommunityWebviewActivity.this,"com.ss.android.ugc.aweme");
                        }

                    }else {
                        ToastUtils.showToastReplacing("抖音未安装");
                    }
                }
            });
        }
        //返回当前PageTag
        @JavascriptInterface
        public String jsPageTag(){
            // Lets the page identify which native screen hosts it.
            Log.d("jsPageTag-log","CommunityWebviewActivity");
            return "CommunityWebviewActivity";
        }
        //跳转至社交分享
        @JavascriptInterface
        public void share(String title, String content, String image, String picture){
            // Four-argument overload of share: opens SocialShareActivity with the data instead of
            // this screen's popup.
            SocialShareActivity.start(CommunityWebviewActivity.this, new SocialShareEntity(title, content, image, picture));
        }
        //跳转至有赞页面
        @JavascriptInterface
        public void toYouZanWeb(final String url){
            ZApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    // Logged-in users go to YouzanWebActivity with the URL; others go to login
                    // with request code 8209, and the URL is not kept.
                    if(isLoggedIn()){
                        YouzanWebActivity.start(CommunityWebviewActivity.this,url);
                    }else{
                        SubPageLauncher.openPageForResult(CommunityWebviewActivity.this,8209);
                    }
                }
            });

        }
        /**
         * 跳转到个人主页
         *
         * @param userId
         */
        @JavascriptInterface
        public void toPersonalHomePage(String userId) {
            // Opens the given user's home page, passing 1 as its third argument.
            PersonalHomepageFirstActivity.start(CommunityWebviewActivity.this, userId, 1);
        }

        //分享按钮显示状态
        @JavascriptInterface
        public void setShareVisibility(final int visibility){
            // Uses the page's own mapping, not View constants: 0 shows and 1 hides the share icon;
            // other values do nothing.
            ZApplication.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if(visibility==0){
                        shareImageView.setVisibility(View.VISIBLE);
                    }else if(visibility==1){
                        shareImageView.setVisibility(View.GONE);
                    }
                }
            },0);

        }
        @JavascriptInterface
        public void pageFinish() {
            // Finishes this activity on the main thread.
            ZApplication.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 0);
        }
    }

    /**
     * 分享到微博
     */
    public void shareToWeibo() {
        // Text is description followed by content and the action URL is the content; title and
        // image come from the fields set by the page.
        TextObject postObject = new TextObject();
        postObject.text = shareDesc + shareContent;
        postObject.title = shareTitle;
        postObject.actionUrl = shareContent;
        WeiboMultiMessage msg = new WeiboMultiMessage();
        msg.textObject = postObject;

        // The image URL is passed as imagePath.
        ImageObject imgObj = new ImageObject();
        imgObj.imagePath = shareImageUrl;
        msg.imageObject = imgObj;
        // Result callbacks arrive through onNewIntent and the WbShareCallback methods below.
        shareHandler.shareMessage(msg, false);
    }

    /**
     * 微信登录
     */
    private void loginWithWechat() {
        // Without WeChat installed only a toast appears; otherwise an auth request for user info
        // is sent, and the outcome comes back through WxBindEvent.
        if (ZApplication.wxApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            // AppConfig.wxAuthType is set before the request is sent.
            AppConfig.wxAuthType = 1;
            ZApplication.wxApi.sendReq(req);
        } else {
            ToastUtils.showToastReplacingRes(R.string.wechat_not_installed);
        }
    }

    //微信绑定结果
    @Subscribe
    public void wxBind(WxBindEvent event){
        // A null code is ignored; "1" reloads the page so it fetches fresh data, and any other
        // code shows the bind failure dialog.
        String wxState = event.getCode();
        if(wxState!=null){
            if("1".equals(wxState)){//绑定成功，刷新WebView,重新请求数据
                reloadPage();

            }else{//绑定失败，弹窗
                WxBindFailDialog dialog = new WxBindFailDialog(this);
                dialog.setCancelText(null)
                        .show();
            }
        }
    }

    /**
     * Empty URLs are ignored; with the shopping app installed the URL goes to its explicit router
     * activity, otherwise a plain ACTION_VIEW; if the first attempt throws, a plain view intent is
     * tried.
     */
    private void openTaobao(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                if (PackageUtils.isPackageInstalled(this, "com.taobao.taobao")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setClassName("com.taobao.taobao", "com.taobao.android.shop.activity.ShopUrlRouterActivity");

                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            } catch (Throwable e) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    /**
     * Same pattern as openTaobao, with a different package and launch activity.
     */
    private void openTmall(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                if (PackageUtils.isPackageInstalled(this, "com.tmall.wireless")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setClassName("com.tmall.wireless", "com.tmall.wireless.splash.TMSplashActivity");
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            } catch (Throwable e) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    //淘宝详情
    private void openTaobaoDetail(String url) {

        // Tries the detail activity in the shopping app without checking that it is installed; any
        // failure falls back to a plain view intent.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        } catch (Throwable e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Logged in means a non-empty stored account name; every login check in this file goes through
     * it or reads the same key.
     */
    private boolean isLoggedIn() {
        final String account = StringUtils.nullToEmpty(PreferenceManager.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(account);
    }

    @Subscribe
    public void logout(LogoutEvent event) {
        finish();
    }

    @Override
    public void onWbShareSuccess() {
        webView.loadUrl("javascript:shareCallback(4)");
        ToastUtils.showToastResource(R.string.share_success);
    }

    @Override
    public void onWbShareCancel() {
        ToastUtils.showToastResource(R.string.share_cancle);
    }

    @Override
    public void onWbShareFail() {
        ToastUtils.showToastResource(R.string.share_error);
    }

    @Subscribe
    public void refreshThemeSetting(ThemeChangeEvent event) {
        recreate();
    }

    @Subscribe
    public void shareCallback(ShareEvent shareEvent) {
        if (shareEvent.getChannel().equals(ShareHelper.getInstance(this).weixinChannel) && shareEvent.getTime().equals(String.valueOf(weixinShareTime))) {
            if (shareChannel == 3) {
                webView.loadUrl("javascript:shareCallback(1)");
            } else if (shareChannel == 4) {
                webView.loadUrl("javascript:shareCallback(2)");
            }
        } else if (shareEvent.getChannel().equals(ShareHelper.getInstance(this).qqChannel) && shareEvent.getTime().equals(String.valueOf(qqShareTime))) {
            if (shareChannel == 1) {
                webView.loadUrl("javascript:shareCallback(6)");

            } else if (shareChannel == 2) {
                webView.loadUrl("javascript:shareCallback(3)");

            }
        }
    }

    public void hideKeyboard() {
        // Uses editText's window token, so it works whichever view has focus in this window.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showEmojiPanel() {
        // The keyboard is hidden first; the bottom layout and emoji panel are then shown only if
        // emojiShown is set.
        hideKeyboard();
        if (emojiShown) {
            editBottomLayout.setVisibility(View.VISIBLE);
            emojiLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showKeyboardFor(EditText editText) {
        // Clears emojiShown so keyboard callbacks hide the emoji panel, then focuses the field and
        // asks implicitly for the soft keyboard.
        emojiShown = false;
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void openPicker(final int type) {
        // Opens the gallery for one item with camera, preview and gif support; results return with
        // request code 188, and images use selection mode 2 while other types use 1.
        PictureSelector.create(this).openGallery(type)
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode((type == com.luck.picture.lib.config.PictureMimeType.ofImage()) ? 2 : 1)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath(AppConfig.PICTURE_DIR)
                .enableCrop(false)
                .videoQuality(1)
                .glideOverride(160,160)
                .isGif(true)
                .openClickSound(false)
                .compressGrade(4)
                .minimumCompressSize(1024)
                .compressMaxKB(500)
                .recordVideoSecond(300)
                .forResult(188);
    }


    /**
     * Inserts the image as a block span 180 units wide, with clickable passed to setLong; the tag
     * is stored with the span so the HTML contains it.
     */
    private void insertImage(com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject info, Boolean clickable, String url, final String tag) {
        com.yuruiyin.richeditor.model.BlockImageSpanVm builder = new com.yuruiyin.richeditor.model.BlockImageSpanVm<>(info);
        builder.setLong(clickable);
        builder.setWidth(180);
        editText.insertBlockImage(builder, null, url, tag);
    }

    /**
     * Caps the editor at 1000 counted characters; each "[image]" placeholder in the plain text
     * counts as one.
     */
    private class EditTextLengthWatcher extends com.yuruiyin.richeditor.RichTextWatcher {

        public EditTextLengthWatcher(RichEditText editText) {
            super(editText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            String text = mEditText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                // Example: "ab[image]c" becomes "ab1c" with length 4, so an image costs one
                // character.
                text = text.replaceAll("\\[image]", "1");
            }
            if (text.length() > 1000) {
                Toast.makeText(CommunityWebviewActivity.this, "最多输入1000个字", Toast.LENGTH_LONG).show();
                Editable editable = mEditText.getEditableText();
                int curPos = mEditText.getSelectionStart();
                // With the cursor at the start there is nothing before it to trim, so the text is
                // left over the limit.
                if (curPos == 0) {
                    return;
                }
                // If the character just before the cursor belongs to an image span, the whole span
                // and the character before it are deleted.
                com.yuruiyin.richeditor.span.BlockImageSpan[] imageSpanList = editable.getSpans(curPos - 1, curPos, com.yuruiyin.richeditor.span.BlockImageSpan.class);
                if (imageSpanList.length > 0) {
                    com.yuruiyin.richeditor.span.BlockImageSpan imageSpan = imageSpanList[0];
                    int start = editable.getSpanStart(imageSpan);
                    int realSt = 0;
                    if (start > 0) {
                        realSt = start - 1;
                    } else {
                        realSt = start;
                    }
                    editable.delete(realSt, editable.getSpanEnd(imageSpan));
                } else {
                    // Otherwise the tail from index 1000 on is cut; example: 1003 counted
                    // characters deletes 3, leaving 1000.
                    editable.delete(1000, text.length());
                    com.yuruiyin.richeditor.span.BlockImageSpan[] spans = editable.getSpans(curPos - 2, curPos - 1, com.yuruiyin.richeditor.span.BlockImageSpan.class);
                    String toHtml = mEditText.getEditableText().toString();
                    // If an image span sits two places back and the cursor is not before a line
                    // break, the cursor moves back one, capped at 1000.
                    if (spans.length > 0 && curPos < toHtml.length() && toHtml.charAt(curPos) != '\n') {
                        mEditText.setSelection(Math.min(curPos - 1, 1000));
                    } else {
                        spans = editable.getSpans(curPos, curPos + 1, com.yuruiyin.richeditor.span.BlockImageSpan.class);
                        // Otherwise, if an image follows the cursor after a single line break, the
                        // cursor also moves back one.
                        if (spans.length > 0 && curPos >= 2 && toHtml.charAt(curPos - 1) == '\n' && toHtml.charAt(curPos - 2) != '\n') {
                            mEditText.setSelection(Math.min(curPos - 1, 1000));
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds emoji images from the editor's text read as HTML: each image whose source contains
     * "emotion" gets a new tag in replaceEntities and is redrawn asynchronously by loadImageSpan.
     */
    public void restoreImageSpans() {
        String html = this.editText.getText().toString();
        // The current text is treated as HTML markup, such as the reply string from editComment,
        // and parsed into spans.
        this.editText.setText(Html.fromHtml(html));
        Spanned text = this.editText.getText();
        ImageSpan[] imageSpans = text.getSpans(0, text.length(), ImageSpan.class);
        SpannableString sp = new SpannableString(text);
        for (ImageSpan imageSpan : imageSpans) {
            String source = imageSpan.getSource();
            int start = text.getSpanStart(imageSpan);
            int end = text.getSpanEnd(imageSpan);
            // Only images whose source contains "emotion" are rebuilt; other image spans are left
            // in sp as parsed.
            if (source.contains("emotion")) {
                ImageVm vm = new ImageVm();
                com.yuruiyin.richeditor.model.BlockImageSpanVm builder = new com.yuruiyin.richeditor.model.BlockImageSpanVm<>(vm);
                builder.setLong(false);
                builder.setWidth(getResources().getDimensionPixelSize(R.dimen.px120));
                ReplaceEntity entity = new ReplaceEntity();
                // The count suffix keeps tags unique when several emoji are handled in the same
                // millisecond; example: "emoji_tag1700_0_" then "emoji_tag1700_1_".
                String tag = "emoji_tag" + System.currentTimeMillis() + "_" + replaceEntities.size() + "_";
                entity.setTag(tag);
                entity.setUrl(source);
                replaceEntities.add(entity);
                // The parsed span is removed so the loaded image span can take its range.
                sp.removeSpan(imageSpan);
                loadImageSpan(builder, sp, source, start, end, tag);
            }
        }
        // The editor is set to trimmed plain text now; each Glide callback later replaces it with
        // sp.
        this.editText.setText(this.editText.getText().toString().trim());
    }

    /**
     * 加载图片spans
     */
    public void loadImageSpan(@NonNull final com.yuruiyin.richeditor.model.BlockImageSpanVm imageSpanBuilder, final SpannableString sp,
                              final String url, final int start, final int end, final String tag) {
        // Inflates the editor's image layout to draw the bitmap into a span image.
        final View bitmapView = getLayoutInflater().inflate(R.layout.rich_editor_image, null);
        final RoundedImageView imageView = (RoundedImageView) bitmapView.findViewById(R.id.image);
        final ImageView videoIconTag = (ImageView) bitmapView.findViewById(R.id.ivVideoIcon);
        final TextView gifOrLongImageMark = (TextView) bitmapView.findViewById(R.id.tvGifOrLongImageMark);
        editText.getRichUtils();
        // Loads the URL as a bitmap with memory and disk caches off, so every restore fetches the
        // image again.
        Glide.with(this).load(url).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                        imageView.setCornerRadius(10f);
                        videoIconTag.setVisibility(View.GONE);
                        gifOrLongImageMark.setVisibility(View.GONE);
                        // Emoji are drawn at the px120 size inside a layout limited to px551
                        // height.
                        int maxHeight = getResources().getDimensionPixelSize(R.dimen.px551);
                        int emojiSize = getResources().getDimensionPixelSize(R.dimen.px120);
                        final ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // Only URLs containing "emotion" get an inline span; the span's source is
                        // the tag, so the send handler's tag replacement finds it in the HTML.
                        if (url.contains("emotion")) {
                            params.width = emojiSize;
                            params.height = emojiSize;
                            com.yuruiyin.richeditor.utils.ViewUtil.layoutView(bitmapView, emojiSize, maxHeight);
                            com.yuruiyin.richeditor.span.InlineImageSpan richImageSpan = new com.yuruiyin.richeditor.span.InlineImageSpan(CommunityWebviewActivity.this, com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(bitmapView), imageSpanBuilder);
                            richImageSpan.setSource(tag);
                            sp.setSpan(richImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Every completed load resets the editor to sp, so the last load to finish
                        // shows all spans set so far.
                        editText.setText(sp);
                    }
                });
    }


    /**
     * Turns numeric entities like "&#65;" back into characters while keeping the text between
     * them; null or empty input is returned unchanged.
     */
    private String decodeHtmlEntities(String s) {
        if (s == null || s.length() == 0)
            return s;
        StringBuffer help = new StringBuffer();
        for (int index = 0, endIndex = 0; index > -1; ) {
            // On the first pass the text before the first entity is copied; with no entity the
            // input is returned as is.
            if (index == 0) {
                index = s.indexOf("&#");
                if (index > 0) {
                    help.append(s.substring(0, index));
                }
                if (index == -1) return s;
            }
            // The entity runs from "&#" to the next ";" and is decoded with Html.fromHtml.
            endIndex = s.indexOf(";", index + 2);
            if (endIndex != -1) {
                String unicode = s.substring(index, endIndex + 1);
                // Get character from first code number.
                try {
                    help.append(Html.fromHtml(unicode));
                } catch (NumberFormatException nfe) {
                    // Erroneous first code number. So there is no unicode
                    // character to add.
                    nfe.printStackTrace();
                }
            }
            // Text between this entity and the next is copied; when no entity follows, the rest
            // after the last ";" is appended and the loop ends.
            index = s.indexOf("&#", endIndex);
            if (index - endIndex > 1) help.append(s.substring(endIndex + 1, index));
            // Example: "a&#65;b" copies "a", decodes "&#65;" to "A", finds no next entity and
            // appends "b", returning "aAb".
            if (index == -1) {
                endIndex++;
                int lastIndex = s.length();
                if (endIndex != lastIndex) {
                    help.append(s.substring(endIndex, lastIndex));
                }
            }
        }

        return help.toString();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_community_webview;
    }

}
