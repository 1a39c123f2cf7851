/*
 * Hosts a web shop page in a WebView and connects it to native features. bindViews reads the start
 * URL from the intent, configures the WebView, registers JsBridge as "JsOperation", loads the page
 * and sends links to other hosts to an external browser. Page script calls the bridge to read
 * account and device data, open shop apps, trigger login or exit, and store share data, which
 * showSharePopup and onClick then pass to the share helpers. Share outcomes return through
 * onActivityResult, onNewIntent, the Weibo callbacks and the bus-driven shareCallback, which
 * report a numeric code to the page via javascript:shareCallback(n). Each instance adds itself to
 * ZApplication.activityList on create and removes itself on destroy, so back and exit actions can
 * finish every listed activity.
 */
package com.dortabex.center.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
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
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.SystemUtils;

public class ShoppingMallPageActivity extends BaseFragmentActivity implements View.OnClickListener, WbShareCallback {

    /**
     * Start URL from the intent extra keyed by R.string.url; shouldOverrideUrlLoading also uses it
     * as the host reference for every later navigation.
     */
    private String url;
    private CanScrollWebView webView;
    private PopupWindow sharePopup;
    /**
     * Share payload written by JsBridge.share and shareInfo on the bridge thread and read later by
     * the popup handlers on the main thread; title and image get fallbacks when empty, while URL
     * and content are stored as given.
     */
    private String shareTitle, shareUrl, shareContent, shareImageUrl;
    private ProgressBar progressBar;
    /**
     * Set by the two QQ buttons and cleared only by the Weibo button; while true, onActivityResult
     * forwards every result to Tencent.
     */
    private boolean qqSharePending;
    /**
     * Click time of the latest WeChat-style share, sent as its transaction string; shareCallback
     * accepts only events carrying this exact value.
     */
    private long weixinShareTime;
    /**
     * Same role as weixinShareTime, for the QQ buttons.
     */
    private long qqShareTime;
    private WbShareHandler shareHandler;
    /**
     * Which button started the pending share: 1 pop_qq, 2 pop_qq_space, 3 pop_weixin, 4
     * pop_weixin_friend, 0 before any; the Weibo button leaves it unchanged.
     */
    private int shareChannel = 0;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This add pairs with the remove in onDestroy; finishAllActivities depends on the list
        // holding live activities.
        ZApplication.activityList.add(this);
    }

    /**
     * Calls finish on each listed activity, this one included; finish only schedules destruction,
     * so the onDestroy removals happen after this loop ends.
     */
    private void finishAllActivities() {
        if (ZApplication.activityList.size() > 0 && ZApplication.activityList != null) {
            for (Activity activity : ZApplication.activityList) {
                activity.finish();
            }
        }
    }

    @Override
    protected void bindViews() {
        // url must be read here, before the WebViewClient below captures the field as the
        // same-host reference.
        Intent mintent = getIntent();
        if (mintent != null) {
            url = mintent.getStringExtra(getString(R.string.url));
        }
        super.bindViews();
        webView = findView(R.id.webview);
        webView.setBackgroundColor(0); // 透明背景
        progressBar = findView(R.id.wv_progress);
        findView(R.id.comment_back).setOnClickListener(this);
        findView(R.id.share_image).setOnClickListener(this);
        findView(R.id.back1).setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        // 不显示webview缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 启用内置缩放
        webSettings.setBuiltInZoomControls(true);
        // Page script can only reach the JsOperation bridge registered below while JavaScript is
        // enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
        // JS相关类以及和JS相关方法
        webView.addJavascriptInterface(new JsBridge(), "JsOperation"); // js接口
        // 加载URL
        webView.loadUrl(url);
        // Any error from the mixed-content setting is swallowed so the download listener and
        // client below are still attached.
        try {
            // Android 5.0以上以兼容模式处理混合内容
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable e) {

        }
        // 设置下载监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the app: the URL goes to whatever activity handles
                // ACTION_VIEW, in a new task, and is silently dropped when none exists.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        // 设置WebViewClient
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String weburl) {
                // weburl is the link being opened and url is the outer start-page field. Example:
                // start page on host A, link to host B gives openBrowser(B) and true, cancelling
                // the load here; a link on host A returns false so the WebView loads it itself.
                if (!SystemUtils.isSameHost(weburl, url)) {
                    AccessUtils.openBrowser(weburl);
                    return true;
                }
                return false;  // 此surl就是webview里面点开另一个其他的页面.比如a标签什么的
            }
        });
        // Both onNewIntent and shareToWeibo use this handler, so they rely on bindViews having run
        // first.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; with no history left it finishes every listed
        // activity, not just this one, and returning true keeps the default back handling from
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAllActivities();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A new popup is inflated on each call after dismissing the old one, so no hint or state
     * carries over between shows. An empty hint hides the hint text; otherwise it is rendered as
     * HTML, with inline images loaded through HtmlImageGetter.
     */
    protected void showSharePopup(String shareHint) {
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }
        View view = getLayoutInflater().inflate(R.layout.activity_share_pop, null);
        sharePopup = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        final View rootView = view.findViewById(R.id.popRootView);

        TextView shareHintText = (TextView) view.findViewById(R.id.share_hint_text);
        if (TextUtils.isEmpty(shareHint)) {
            shareHintText.setVisibility(View.GONE);
        } else {
            shareHintText.setVisibility(View.VISIBLE);
            shareHintText.setText(Html.fromHtml(shareHint, new HtmlImageGetter(shareHintText, this), null));
        }

        // Tapping the full-screen backdrop closes the popup.
        view.findViewById(R.id.popRootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSharePopup();
            }
        });
        rootView.setBackgroundColor(getResources().getColor(R.color.color_cc14181F));
        // Fades the backdrop in from transparent to opaque over 500 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f);
        anim.setDuration(500);
        anim.start();
        // PopupWindow needs a non-null background to act on outside touches and the back key on
        // older Android releases; an empty BitmapDrawable satisfies that.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The share buttons are wired to this activity, so their handling lives in onClick.
        ViewFinder.setClickListener(view, R.id.pop_copy, this);
        ViewFinder.setClickListener(view, R.id.pop_qq, this);
        ViewFinder.setClickListener(view, R.id.pop_qq_space, this);
        ViewFinder.setClickListener(view, R.id.pop_weixin, this);
        ViewFinder.setClickListener(view, R.id.pop_weibo, this);
        ViewFinder.setClickListener(view, R.id.pop_weixin_friend, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns its result through a new intent; doResultIntent dispatches it
        // to onWbShareSuccess, onWbShareCancel or onWbShareFail on this activity.
        shareHandler.doResultIntent(intent, this);
    }

    public void reloadWebView() {
        webView.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only forwarded while a QQ share is pending, so other results don't reach the Tencent
        // listener.
        if (qqSharePending) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
        }

        // 8209 is the request code that toLogin and exitToLogin pass to openMainPageForResult;
        // when that screen returns result 8193 the page is reloaded.
        if (requestCode == 8209 && resultCode == 8193) {
            reloadWebView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivcancle:
                finishAllActivities();
                break;
            case R.id.comment_back:
            // Both back buttons follow the same rule as the back key: step back in web history,
            // else finish every listed activity.
            case R.id.back1:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finishAllActivities();
                }
                break;
            case R.id.pop_cancle:
                dismissSharePopup();
                break;
            case R.id.pop_copy:
                // Copies the share URL, then reports code 5 to the page before closing the popup.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(shareUrl);
                ToastUtils.showToastRes(R.string.shuoyou_pop_copy_success);
                webView.loadUrl("javascript:shareCallback(5)");
                dismissSharePopup();
                break;
            case R.id.pop_weixin:
                // A fresh timestamp per share lets shareCallback ignore replies to earlier shares;
                // the first argument 0 here versus 1 for pop_weixin_friend selects the target,
                // matching channels 3 and 4.
                weixinShareTime = System.currentTimeMillis();
                shareChannel = 3;
                ShareHelper.getInstance(this).shareToWeChatWithTransaction(0, shareUrl, shareTitle, shareImageUrl, shareContent, String.valueOf(weixinShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weixin_friend:
                weixinShareTime = System.currentTimeMillis();
                shareChannel = 4;
                ShareHelper.getInstance(this).shareToWeChatWithTransaction(1, shareUrl, shareTitle, shareImageUrl, shareContent, String.valueOf(weixinShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_qq:
                // Marks a QQ share pending so onActivityResult forwards the result; target 0 here
                // and 1 for pop_qq_space, matching channels 1 and 2.
                qqSharePending = true;
                shareChannel = 1;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToQqWithTarget(0, shareUrl, shareImageUrl, shareTitle, shareContent, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_qq_space:
                qqSharePending = true;
                shareChannel = 2;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToQqWithTarget(1, shareUrl, shareImageUrl, shareTitle, shareContent, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weibo:
                // Weibo results come back through onNewIntent, not onActivityResult, so the QQ
                // flag is cleared; nothing is shared unless the Weibo app is installed.
                qqSharePending = false;
                if (PackageUtils.isWeiboInstalled(this)) {
                    shareToWeibo();
                } else {
                    ToastUtils.showToastRes(R.string.no_install_weibo);
                }
                dismissSharePopup();
                break;
            case R.id.share_image:
                // The share button does nothing until the page has supplied a link through share
                // or shareInfo; the popup then opens with no hint.
                if (!TextUtils.isEmpty(shareUrl)) {
                    showSharePopup("");
                }
                break;
        }
    }


    /**
     * Does nothing when there is no popup or it is already hidden; the reference is kept so
     * showSharePopup can dismiss and replace it.
     */
    private void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Pairs with the add in onCreate.
        if (ZApplication.activityList.size() > 0) {
            ZApplication.activityList.remove(this);
        }
        if (webView != null) {
            // The WebView is detached from its parent, stopped, stripped of JavaScript and cleared
            // before destroy; errors from destroy are swallowed and super.onDestroy still runs
            // last.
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
     * An empty URL is ignored. If the shop app package is present, an explicit component is
     * targeted; otherwise a generic ACTION_VIEW is used, and any Throwable from the explicit
     * attempt falls back to the same generic intent.
     */
    private void jumpToTaobao(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                if (PackageUtils.isPackageExists(this, "com.taobao.taobao")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    intent.setClassName("com.taobao.taobao", "com.taobao.android.shop.activity.ShopUrlRouterActivity");
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            } catch (Throwable e) {
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    //进入天猫
    private void jumpToTmall(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                if (PackageUtils.isPackageExists(this, "com.tmall.wireless")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    intent.setClassName("com.tmall.wireless", "com.tmall.wireless.splash.TMSplashActivity");
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            } catch (Throwable e) {
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    //进入淘宝商城商品详情
    private void jumpToTaobaoDetail(String url) {
        // Unlike the two methods above there is no empty-URL or package check: the explicit
        // component is tried directly and any failure falls back to a generic VIEW of the same
        // URI.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        i.setData(content_url);
        try {
            i.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(i);
        } catch (Throwable e) {
            // 淘宝不可用时用浏览器打开
            startActivity(new Intent(Intent.ACTION_VIEW, content_url));
        }
    }

    /**
     * Bridge methods run on the WebView's JavaScript thread; those that change UI or finish
     * activities post to the main thread, while the rest start activities or read prefs directly
     * on that thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void jsToTaobao(String url) {
            jumpToTaobao(url);
        }

        @JavascriptInterface
        public void exitToLogin() {
            // Logs out, then opens the main page with request code 8209 so onActivityResult can
            // reload this page.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.logout();
                    FragmentLauncher.openMainPageForResult(ShoppingMallPageActivity.this, 8209);
                }
            });
        }

        @JavascriptInterface
        public void JsToTaoBaoDetail(String url) {
            jumpToTaobaoDetail(url);
        }

        @JavascriptInterface
        public void JsToTianmao(String url) {
            jumpToTmall(url);
        }


        @JavascriptInterface
        public void exit() {
            // Finishes every listed activity on the main thread.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finishAllActivities();
                }
            });
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Same string as getInfo.
            return getInfo();
        }

        @JavascriptInterface
        public String getUserInfoStr() {
            // Decoded stored account name; the prefs default is the empty string.
            Log.d("JsOperation##1", StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
            return StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }

        @JavascriptInterface
        public String getDeviceId() {
            Log.d("JsOperation##2", DefaultPrefs.getInstance().getString("key_device_id", ""));
            return DefaultPrefs.getInstance().getString("key_device_id", "");
        }

        @JavascriptInterface
        public int getVesion() {
            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
            return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());

        }

        /**
         * Joins decoded account name, device id and current version code with "&"; for example
         * account "u1", device "dev9" and version code 37 give "u1&dev9&37".
         */
        @JavascriptInterface
        public String getInfo() {
            // 格式: userName&deviceId&version
            String info = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")) + "&" + DefaultPrefs.getInstance().getString("key_device_id", "") + "&" + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
            Log.d("JsOperation##5", info);
            return info;
        }

        @JavascriptInterface
        public boolean checkLogin() {
            // Same test as isLoggedIn.
            Log.d("JsOperation##6", "" + isLoggedIn());
            return isLoggedIn();
        }

        @JavascriptInterface
        public void toLogin() {
            // Shows the login prompt, then opens the main page with request code 8209, the same
            // path as exitToLogin but without logging out.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPageForResult(ShoppingMallPageActivity.this, 8209);
                }
            });
        }

        @JavascriptInterface
        public void share(String shareLink, String shareTitle, String shareImageUrl, String sharecontent, final String shareHint) {
            Log.d("JsOperation##4", shareLink);
            shareUrl = shareLink;
            // An empty image URL or title is replaced by a fixed fallback, so the share helpers
            // always receive non-empty values for these two.
            String tempImageUrl = TextUtils.isEmpty(shareImageUrl) ? "http://theme.cdn.mall.example//data/game/type/201705171110052583.jpg" : shareImageUrl;
            String tempShareTitle = TextUtils.isEmpty(shareTitle) ? "星火手柄" : shareTitle;
            ShoppingMallPageActivity.this.shareTitle = tempShareTitle;
            ShoppingMallPageActivity.this.shareImageUrl = tempImageUrl;
            ShoppingMallPageActivity.this.shareContent = sharecontent;

            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showSharePopup(shareHint);
                }
            });
        }

        @JavascriptInterface
        public void shareInfo(String shareLink, String shareTitle, String shareImageUrl, String sharecontent, String shareHint) {
            Log.d("JsOperation##4", "share");
            shareUrl = shareLink;
            String tempImageUrl = TextUtils.isEmpty(shareImageUrl) ? "http://theme.cdn.mall.example//data/game/type/201705171110052583.jpg" : shareImageUrl;
            String tempShareTitle = TextUtils.isEmpty(shareTitle) ? "星火手柄" : shareTitle;
            ShoppingMallPageActivity.this.shareTitle = tempShareTitle;
            ShoppingMallPageActivity.this.shareImageUrl = tempImageUrl;
            ShoppingMallPageActivity.this.shareContent = sharecontent;
        }

        @JavascriptInterface
        public void openInternalBrowser(String url) {
            // Starts a generic ACTION_VIEW for the URL directly from the bridge thread; unlike the
            // download listener, nothing here catches a missing handler.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toMyGame() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Finishes this activity first, then posts ToMyGameEvent on the bus 300 ms
                    // later.
                    finish();
                    ZApplication.runDelayed(new Runnable() {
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
            // Called directly on the bridge thread, without posting to the main thread.
            FragmentLauncher.openShuoyouList(ShoppingMallPageActivity.this, null);
        }

        @JavascriptInterface
        public String getIMEI() {
            return DeviceUtils.getImei(ShoppingMallPageActivity.this);
        }

        @JavascriptInterface
        public void closeKeyboard() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Posted because hiding the keyboard needs the main thread.
                    hideKeyboard();
                }
            });
        }
    }

    /**
     * Logged in means the decoded stored account name is non-empty.
     */
    private boolean isLoggedIn() {
        String userName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(userName);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_shopping_mall;
    }

    public void shareToWeibo() {
        TextObject mTextObject = new TextObject();
        // The text is content followed directly by the URL; for example content "Look: " and URL
        // "u" give "Look: u", and a null content becomes the literal "null" prefix by Java string
        // concatenation.
        mTextObject.text = shareContent + shareUrl;
        mTextObject.title = shareTitle;
        mTextObject.actionUrl = shareUrl;

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = mTextObject;

        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = shareImageUrl;
        weiboMessage.imageObject = imageObject;

        shareHandler.shareMessage(weiboMessage, false);
    }

    @Override
    public void onWbShareSuccess() {
        // Only success reports a code to the page (4); cancel and failure just show a toast.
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
     * Delivered through the Otto bus; recreate rebuilds the activity so the new theme applies.
     */
    @com.squareup.otto.Subscribe
    public void refreshThemeSetting(ThemeChangeEvent event) {
        recreate();
    }

    @com.squareup.otto.Subscribe
    public void shareCallback(ShareEvent event) {
        // An event counts only when both platform and time match the latest share. Example:
        // pop_weixin at time T sets weixinShareTime to T and channel 3, so a WeChat event with
        // time "T" calls shareCallback(1), channel 4 calls shareCallback(2), and an event with an
        // older time is ignored. On the QQ side, channel 1 reports 6 and channel 2 reports 3.
        if (event.getChannel().equals(ShareHelper.getInstance(this).platformWeixin) && event.getTime().equals(String.valueOf(weixinShareTime))) {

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

    public void hideKeyboard() {
        // The decor view's window token hides the soft keyboard for the whole window, whichever
        // view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().getDecorView();
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }
}
