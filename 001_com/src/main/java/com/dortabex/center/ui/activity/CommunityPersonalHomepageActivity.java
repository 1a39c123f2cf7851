/*
 * Shows a web page in a WebView, loading the URL passed in the launching intent, and lets the
 * page's script call into the app through the bridge registered as JsOperation. Page script can
 * read the stored account name, device id and version code, send the user to login, close this
 * screen, open links in other apps, and set share data and then open a share popup. Each popup
 * button hands the stored share fields to Weibo through WbShareHandler, or to QQ or WeChat through
 * ShareHelper. Results come back through onNewIntent, onActivityResult or Otto events, and are
 * reported to the page by running javascript:shareCallback(n), with one number per channel. The
 * share fields are filled only by the bridge's share or shareInfo, so one of those must run before
 * a popup button is tapped.
 */
package com.dortabex.center.ui.activity;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.otto.Subscribe;
import com.tencent.tauth.Tencent;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.ShareEvent;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.business.otto.ToMyGameEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.callback.QqShareListener;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.CanScrollWebView;
import com.dortabex.center.ui.widget.HtmlImageGetter;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.SystemUtils;

/**
 * 说游个人主页
 */
public class CommunityPersonalHomepageActivity extends BaseFragmentActivity implements View.OnClickListener, WbShareCallback {
    /**
     * Start URL from the intent. shouldOverrideUrlLoading also compares each link's host against
     * it to decide which links stay in the WebView.
     */
    private String url;
    private CanScrollWebView webView;
    private ProgressBar progressBar;
    private PopupWindow sharePopup;
    private WbShareHandler shareHandler;

    /**
     * Share data written by the bridge's share or shareInfo and read by the popup buttons and
     * shareToWeibo. These stay null until the page calls one of those methods.
     */
    private String shareUrl;
    private String shareImageUrl;
    private String shareTitle;
    private String shareText;
    /**
     * Time of the latest WeChat or QQ share request. It is sent as the transaction string, and
     * shareCallback(ShareEvent) compares it with the event's time so only the result of that
     * request reaches the page.
     */
    private long weixinShareTime;
    private long qqShareTime;
    /**
     * Set true by the QQ and QQ zone buttons and false by the Weibo button. onActivityResult
     * passes results to the Tencent SDK only while it is true.
     */
    private boolean qqSharePending;
    /**
     * Last share button chosen: 1 QQ, 2 QQ zone, 3 pop_weixin, 4 pop_weixin_friend.
     * shareCallback(ShareEvent) uses it to pick the number passed to the page.
     */
    private int shareChannel = 0;
    private int defaultShareChannel = 1;
    /**
     * Bottom bar whose alpha the page sets through setActionBarAlpha.
     */
    private View commentBar;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added to the app-wide activity list here; onDestroy removes it again.
        ZApplication.activityList.add(this);
    }

    @Override
    protected void bindViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // The URL is read before the base class binds views, and it is loaded further down in
            // this method.
            url = intent.getStringExtra(getString(R.string.url));
        }
        super.bindViews();
        webView = (CanScrollWebView) findView(R.id.webview);
        // Colour 0 is fully transparent, so the layout behind the WebView shows through until the
        // page paints.
        webView.setBackgroundColor(0);
        progressBar = (ProgressBar) findView(R.id.wv_progress);

        ((View) findView(R.id.comment_back)).setOnClickListener(this);
        WebSettings settings = webView.getSettings();

        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);

        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        //开启 application Cache功能
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        settings.setAllowFileAccess(true);
        // JavaScript is enabled above, so page script can reach the @JavascriptInterface methods
        // of JsBridge as window.JsOperation.
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webView.loadUrl(url);

        // From Lollipop on, WebView blocks HTTP content inside HTTPS pages by default.
        // Compatibility mode lets some of it load, such as the http default share image. Any
        // failure here is swallowed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable e) {}

        // Downloads are handed to whatever app handles ACTION_VIEW for the URL, started in its own
        // task. If no app handles it, the exception is dropped and nothing happens.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {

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
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            // Links on the same host as the start url return false, so the WebView loads them
            // itself. Any other link goes to AccessUtils.openBrowser, and returning true stops the
            // WebView from loading it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (SystemUtils.isSameHost(url, CommunityPersonalHomepageActivity.this.url)) {
                    return false;
                }
                AccessUtils.openBrowser(url);
                return true;
            }
        });

        // 微博分享
        shareHandler = new WbShareHandler(this);
        // The handler is registered once here. shareToWeibo sends through it, and onNewIntent
        // passes the returned result back to it.
        shareHandler.registerApp();
        webView.setListener(new CanScrollWebView.ScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrolled(int dy) {

            }

            @Override
            public void onScrollDown() {
            }
        });
        commentBar = findViewById(R.id.bg_comment_bar);

        findViewById(R.id.edit_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history. Only when there is no earlier page does it call
        // onBackPressed. Keys other than back go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dismisses and drops any popup already built, so repeated share calls don't stack popups. A
     * non-empty shareText is rendered as HTML, with HtmlImageGetter loading any inline images; an
     * empty or null one hides the hint. Tapping the dimmed backdrop dismisses the popup, and the
     * buttons route to onClick.
     */
    protected void showSharePopup(String shareText) {
        if (this.sharePopup != null) {
            this.sharePopup.dismiss();
            this.sharePopup = null;
        }
        View popView = getLayoutInflater().inflate(R.layout.activity_share_pop, null);
        // -1 is MATCH_PARENT for both width and height, so the popup covers the whole window.
        this.sharePopup = new PopupWindow(popView, -1, -1);
        View rootView = popView.findViewById(R.id.popRootView);

        TextView shareHintView = (TextView) popView.findViewById(R.id.share_hint_text);
        if (TextUtils.isEmpty(shareText)) {
            shareHintView.setVisibility(View.GONE);
        } else {
            shareHintView.setVisibility(View.VISIBLE);
            shareHintView.setText(Html.fromHtml(shareText, new HtmlImageGetter(shareHintView, this), null));
        }
        popView.findViewById(R.id.popRootView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissSharePopup();
            }
        });
        rootView.setBackgroundColor(getResources().getColor(R.color.color_cc14181F));
        // The backdrop fades from transparent to opaque over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "alpha", new float[]{0.0F, 1.0F});
        animator.setDuration(500L);
        animator.start();
        // A non-null background drawable lets setOutsideTouchable dismiss the popup on older
        // platform versions.
        this.sharePopup.setBackgroundDrawable(new BitmapDrawable());
        this.sharePopup.setOutsideTouchable(true);
        this.sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        ViewFinder.setOnClick(popView, R.id.pop_copy, this);
        ViewFinder.setOnClick(popView, R.id.pop_qq, this);
        ViewFinder.setOnClick(popView, R.id.pop_qq_space, this);
        ViewFinder.setOnClick(popView, R.id.pop_weixin, this);
        ViewFinder.setOnClick(popView, R.id.pop_weibo, this);
        ViewFinder.setOnClick(popView, R.id.pop_weixin_friend, this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //用于分享回调
        shareHandler.doResultIntent(intent, this);
    }

    public void reloadPage() {
        webView.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the Tencent SDK only when the last share button was QQ or QQ zone.
        if (qqSharePending) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
        }
        // 8209 is the request code that the bridge's toLogin and exitToLogin pass to
        // openMainPageForResult. If the main page returns result 8193, this page is reloaded.
        if (requestCode == 8209 && resultCode == 8193) {
            reloadPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_back://返回
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.pop_copy:
                // Copies shareUrl to the clipboard and reports channel 5 to the page right away,
                // since there is no external result to wait for.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setText(shareUrl);
                ToastUtils.showToastRes(R.string.shuoyou_pop_copy_success);
                webView.loadUrl("javascript:shareCallback(5)");
                dismissSharePopup();
                break;
            case R.id.pop_weixin:
                // The timestamp doubles as the transaction id. Target 0 is used here and target 1
                // for pop_weixin_friend. shareChannel 3 or 4 later picks page callback 1 or 2.
                weixinShareTime = System.currentTimeMillis();
                shareChannel = 3;
                ShareHelper.getInstance(this).shareToWeChatWithTransaction(0, shareUrl, shareTitle, shareImageUrl, shareText, String.valueOf(weixinShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weixin_friend:
                weixinShareTime = System.currentTimeMillis();
                shareChannel = 4;
                ShareHelper.getInstance(this).shareToWeChatWithTransaction(1, shareUrl, shareTitle, shareImageUrl, shareText, String.valueOf(weixinShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weibo:
                // Clearing the flag stops onActivityResult from feeding the Tencent SDK. Weibo
                // results arrive through the onWbShare callbacks instead, so shareChannel is left
                // as it was.
                qqSharePending = false;
                if (!PackageUtils.isWeiboInstalled(this)) {
                    ToastUtils.showToastRes(R.string.no_install_weibo);
                } else {
                    shareToWeibo();
                }
                dismissSharePopup();
                break;
            case R.id.pop_qq:
                // QQ uses target 0 and channel 1, which later maps to page callback 6. QQ zone
                // below uses target 1 and channel 2, which maps to callback 3.
                qqSharePending = true;
                shareChannel = 1;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToQqWithTarget(0, shareUrl, shareImageUrl, shareTitle, shareText, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_qq_space:
                qqSharePending = true;
                shareChannel = 2;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToQqWithTarget(1, shareUrl, shareImageUrl, shareTitle, shareText, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_cancle:
                dismissSharePopup();
                break;
        }
    }

    /**
     * Only hides the popup. The sharePopup field stays set until the next showSharePopup replaces
     * it.
     */
    private void dismissSharePopup() {
        if (this.sharePopup != null && this.sharePopup.isShowing()) {
            this.sharePopup.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (ZApplication.activityList.size() > 0) {
            ZApplication.activityList.remove(this);
        }
        if (webView != null) {
            // The WebView is detached from its parent, its loading stopped, its script disabled
            // and its history and views cleared before destroy. A failure in destroy is swallowed
            // so super.onDestroy still runs.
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
            } catch (Throwable t) {
            }
        }
        super.onDestroy();
    }

    /**
     * An empty url does nothing. If the package is installed, the URL goes straight to the named
     * router activity. Otherwise, or if that start throws, a plain ACTION_VIEW intent lets the
     * system pick a handler.
     */
    private void openTaobao(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            if (PackageUtils.isPackageExists(this, "com.taobao.taobao")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                intent.setClassName("com.taobao.taobao", "com.taobao.android.shop.activity.ShopUrlRouterActivity");
                startActivity(intent);
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (Throwable t) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    /**
     * Same flow as openTaobao, with the other package and its splash activity as the target.
     */
    private void openTmall(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            if (PackageUtils.isPackageExists(this, "com.tmall.wireless")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                intent.setClassName("com.tmall.wireless", "com.tmall.wireless.splash.TMSplashActivity");
                startActivity(intent);
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (Throwable t) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    /**
     * Tries the named detail activity first, with no install check. If starting it throws, the
     * component is cleared so the same VIEW intent can resolve to any handler.
     */
    private void openTaobaoDetail(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try {
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        } catch (Throwable t) {
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    /**
     * Counts as logged in when the decoded value stored under key_account_name is non-empty.
     */
    private boolean isLoggedIn() {
        String userName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(userName);
    }


    public void shareToWeibo() {

        TextObject textObject = new TextObject();
        textObject.text = shareText + shareUrl;
        textObject.title = shareTitle;
        textObject.actionUrl = shareUrl;

        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = shareImageUrl;
        message.imageObject = imageObject;

        shareHandler.shareMessage(message, false);

    }


    @Override
    public void onWbShareSuccess() {
        // Only success is reported to the page, as channel 4. Cancel and failure only show a
        // toast.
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


    /**
     * WebView calls these methods on its own background thread, not the UI thread. The methods
     * that touch views or the activity stack therefore post their work through
     * ZApplication.runOnMainThread.
     */
    public class JsBridge {
        /**
         * 退出当前页面，调用activity默认返回方法
         */
        @JavascriptInterface
        public void exit() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        /**
         * 网页中获取用户信息
         */
        @JavascriptInterface
        public String getUserInfo() {
            // Returns the same ampersand-joined string as getInfo.
            return getInfo();
        }

        /**
         * 退出并重新登录
         */
        @JavascriptInterface
        public void exitToLogin() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Logs out, then opens the main page for result 8209. onActivityResult reloads
                    // this page if that screen returns 8193.
                    SystemUtils.logout();//退出登录
                    FragmentLauncher.openMainPageForResult(CommunityPersonalHomepageActivity.this, 8209);
                }
            });
        }

        /**
         * 获取设备标识
         *
         * @return 设备标识
         */
        @JavascriptInterface
        public String getIMEI() {
            return DeviceInfo2.getDeviceId2(CommunityPersonalHomepageActivity.this);
        }


        /**
         * 用浏览器打开url
         *
         * @param url url
         */
        @JavascriptInterface
        public void openInternalBrowser(String url) {
            // Hands the URL to whatever app handles ACTION_VIEW, not to this WebView.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        /**
         * 用手机淘宝打开链接
         *
         * @param url 链接
         */
        @JavascriptInterface
        public void jsToTaobao(String url) {
            openTaobao(url);
        }
        /**
         * 用手机淘宝打开商品详情
         *
         * @param url 链接
         */
        @JavascriptInterface
        public void JsToTaoBaoDetail(String url) {
            openTaobaoDetail(url);

        }

        @JavascriptInterface
        public void JsToTianmao(String url) {
            // Opens the link through openTmall, which falls back to any VIEW handler if the app is
            // missing.
            openTmall(url);
        }

        /**
         * 获取账号名
         */
        @JavascriptInterface
        public String getUserInfoStr() {
            Log.d("JsOperation##1", StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
            return StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }

        /**
         * 接入各大分享
         *
         * @param url       分享的url
         * @param title     分享标题
         * @param imgUrl    分享图片
         * @param digest    分享摘要描述
         * @param shareText 分享弹窗提示文字
         */
        @JavascriptInterface
        public void share(String url, String title, String imgUrl, String digest, String shareText) {
            // Stores the url, title, image and digest in the activity's share fields, using a
            // default image and title when those are empty. It then opens the popup on the main
            // thread. Inside run, shareText is this method's fifth parameter, used as the popup
            // hint. It is not the field, which was just set to digest.
            Log.d("JsOperation##4", url);
            shareUrl = url;
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = "http://theme.cdn.example//data/game/type/201705171110052583.jpg";
            }
            if (TextUtils.isEmpty(title)) {
                title = "示例助手";
            }
            shareTitle = title;
            shareImageUrl = imgUrl;
            CommunityPersonalHomepageActivity.this.shareText = digest;
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showSharePopup(shareText);
                }
            });
        }

        @JavascriptInterface
        public void shareInfo(String url, String title, String imgUrl, String shareText, String digest) {
            Log.d("JsOperation##4", "share");
            shareUrl = url;
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = "http://theme.cdn.example//data/game/type/201705171110052583.jpg";
            }
            if (TextUtils.isEmpty(title)) {
                title = "示例助手";
            }
            shareTitle = title;
            shareImageUrl = imgUrl;
            CommunityPersonalHomepageActivity.this.shareText = shareText;
        }

        /**
         * 手动隐藏键盘
         */
        @JavascriptInterface
        public void closeKeyboard() {
            // The keyboard call touches the window, so it is posted to the main thread.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                }
            });

        }

        /**
         * 获取设备ID
         */
        @JavascriptInterface
        public String getDeviceId() {
            Log.d("JsOperation##2", DefaultPrefs.getInstance().getString("key_device_id", ""));
            // Returns the raw stored device id, or an empty string when none is stored.
            return DefaultPrefs.getInstance().getString("key_device_id", "");
        }

        /**
         * 获取当前版本号
         */
        @JavascriptInterface
        public int getVesion() {
            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
            return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
        }

        /**
         * 得到所有信息 userid :  accountName & deviceId & version
         *
         * @return 用户信息
         */
        @JavascriptInterface
        public String getInfo() {
            // Joins the account name, device id and version code with "&". For example, account
            // "user1", device "abc" and version 42 give "user1&abc&42".
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
            sb.append("&");
            sb.append(DefaultPrefs.getInstance().getString("key_device_id", ""));
            sb.append("&");
            sb.append(PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
            Log.d("JsOperation##5", sb.toString());
            return sb.toString();
        }

        /**
         * 判断是否登录
         */
        @JavascriptInterface
        public boolean checkLogin() {
            Log.d("JsOperation##6", "" + isLoggedIn());
            return isLoggedIn();
        }


        /**
         * 打开登录页
         */
        @JavascriptInterface
        public void toLogin() {
            // Shows a toast and opens the main page for result 8209, the same path exitToLogin
            // uses but without logging out first.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPageForResult(CommunityPersonalHomepageActivity.this, 8209);
                }
            });
        }

        @JavascriptInterface
        public void toMyGame() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Finishes first, then posts ToMyGameEvent after 300 ms, so subscribers
                    // receive it after this screen has started closing.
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
            // Starts the list screen straight from the bridge call, with no extras.
            FragmentLauncher.openShuoyouList((Context) CommunityPersonalHomepageActivity.this, (Bundle) null);
        }



        /**
         * 修改底部栏的透明度
         */
        @JavascriptInterface
        public void setActionBarAlpha(final float alpha) {
            // The value is applied to commentBar, the view with id bg_comment_bar. View alpha runs
            // from 0 (transparent) to 1 (opaque).
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("JsOperation####", "alpha:" + alpha);
                    commentBar.setAlpha(alpha);
                }
            });
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_community_personal_homepage_webview;
    }


    @Subscribe
    public void refreshThemeSetting(ThemeChangeEvent event) {
        // recreate rebuilds the activity so its views are inflated again under the new theme.
        // bindViews then loads the intent URL again.
        recreate();
    }

    /**
     * A result is forwarded only when its channel and time match the latest WeChat or QQ request,
     * so results of earlier requests are dropped. For example, after pop_qq at time 1000, an event
     * with platformQq and "1000" finds shareChannel 1 and runs shareCallback(6).
     */
    @Subscribe
    public void shareCallback(ShareEvent shareEvent) {
        if (shareEvent.getChannel().equals(ShareHelper.getInstance(this).platformWeixin) && shareEvent.getTime().equals(String.valueOf(weixinShareTime))) {
            if (shareChannel == 3) {
                webView.loadUrl("javascript:shareCallback(1)");
            } else if (shareChannel == 4) {
                webView.loadUrl("javascript:shareCallback(2)");
            }
        } else if (shareEvent.getChannel().equals(ShareHelper.getInstance(this).platformQq) && shareEvent.getTime().equals(String.valueOf(qqShareTime))) {
            if (shareChannel == 1) {
                webView.loadUrl("javascript:shareCallback(6)");
            } else if (shareChannel == 2) {
                webView.loadUrl("javascript:shareCallback(3)");
            }
        }
    }

    public void hideKeyboard() {
        // Hides the soft keyboard using the decor view's window token, which covers whichever view
        // currently has focus in this window.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        EditText editText = new EditText(this);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
