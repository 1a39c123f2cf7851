/*
 * Hosts a web storefront in a WebView and bridges it to native features. The start URL comes from
 * the fragment arguments, and pages on other hosts are sent outside the app. A JsBridge object
 * named "JsOperation" lets the page read account and device data, open native screens and start
 * shares. A share runs from a bridge call that stores the share fields, to the popup's click
 * handler that records a share type and timestamp, to the SDK result paths (Weibo intent, QQ
 * activity result, Otto ShareEvent), which call the page's shareCallback with a numeric code.
 * Login, logout and bind events from the bus reload or notify the page.
 */
package com.dortabex.center.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.otto.Subscribe;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BannerJumpBean;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.DrawLayoutEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.ShareEvent;
import com.dortabex.center.business.otto.ToMyGameEvent;
import com.dortabex.center.business.otto.ToShopEvent;
import com.dortabex.center.business.otto.WxBindEvent;
import com.dortabex.center.business.otto.YouZanLoginEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunityPushActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.callback.QqShareListener;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.CanScrollWebView;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.GameOpenUtils;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;
import java.util.Map;

public class ShoppingMallFragment extends BaseFragment implements View.OnClickListener, WbShareCallback {
    /**
     * Weibo share handler, created in initShareHandler. handleIntent feeds it the returned intent,
     * and it reports the outcome through the onWbShare callbacks below.
     */
    private WbShareHandler shareHandler;

    /**
     * Start page address read from the fragment arguments. It is also the reference host that
     * decides which links stay in the WebView.
     */
    private String url;
    /**
     * Set false by a reload request and true again at the next onPageFinished.
     */
    private boolean pageLoaded = false;
    private Handler handler = new Handler();
    private CanScrollWebView webView;
    private ProgressBar progressBar;
    /**
     * Timestamp of the latest WeChat share click. It is passed to ShareHelper as a string and
     * compared with the ShareEvent time, so only that share triggers the page callback.
     */
    private long weChatShareTime;
    /**
     * Plays the same matching role as weChatShareTime, for the QQ and QQ zone shares.
     */
    private long qqShareTime;
    /**
     * Records which share button was pressed last: 1 QQ, 2 QQ zone, 3 and 4 the two WeChat
     * targets. It is 0 until a share starts, and shareCallback turns it into the page's callback
     * code.
     */
    private int shareType = 0;
    private PopupWindow sharePopup;
    /**
     * True after a QQ or QQ zone click and false after a Weibo click. It decides whether activity
     * results are forwarded to the Tencent SDK.
     */
    private boolean qqShare;
    /**
     * The four share fields are filled by the bridge's share and shareInfo calls and read by the
     * popup buttons and shareToWeibo.
     */
    private String shareUrl;
    private String imageUrl;
    private String shareTitle;
    private String shareContent;

    public static ShoppingMallFragment newInstance() {
        return new ShoppingMallFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void initViews(View v) {
        headerTitle("游币商城");
        headerLeft();

        // initShareHandler has to run first, because it sets url from the arguments and
        // initWebView loads that url.
        initShareHandler();
        initWebView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the page's global resume() function on every resume, so the page can react when
        // the user comes back.
        webView.loadUrl("javascript:resume()");
    }

    /**
     * Reads the start url and registers the Weibo handler. Without arguments, url stays null.
     */
    private void initShareHandler() {
        // 创建微博实例
        Bundle  bundle = this.getArguments();
        if(bundle!=null){
            url = bundle.getString("url");
        }
        shareHandler = new WbShareHandler(getActivity());
        shareHandler.registerApp();
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Hands the returned intent to the Weibo SDK, which answers with onWbShareSuccess,
        // onWbShareCancel or onWbShareFail on this fragment.
        shareHandler.doResultIntent(intent,this);
    }

    /**
     * Clears pageLoaded and reloads the current page. It runs after login, logout,
     * YouZanLoginEvent and a return from the login screen with result 8193.
     */
    public void reloadWebView() {
        pageLoaded = false;
        webView.reload();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ share results arrive as activity results, so they reach the Tencent SDK only while a
        // QQ share is the latest one started.
        if(qqShare){
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
        }
        // 8209 is the request code the bridge uses when it opens the main page for result
        // (toLogin, exitToLogin, toYouZanWeb). A return with result 8193 reloads the page so it
        // sees the new login state.
        if (requestCode == 8209 && resultCode == 8193) {
            reloadWebView();
        }
    }

    private void initWebView() {
        webView = (CanScrollWebView) findViewById(R.id.webview);
        // Color 0 makes the WebView background transparent.
        webView.setBackgroundColor(0);
        progressBar = (ProgressBar) findViewById(R.id.wv_progress);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        // The page and its JsBridge calls need JavaScript and DOM storage. The bridge is added
        // before loadUrl, so it already exists for the first page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setAllowFileAccess(true);
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webView.loadUrl(url);
        try {
            // Mixed content mode exists only from API 21, hence the version check. Any error it
            // throws is swallowed so setup goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable throwable) {
        }

        // Downloads are not handled in the WebView. The URL goes to whichever app handles
        // ACTION_VIEW, and if none exists the request is dropped.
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("ShoppingMall-url",url);
                // Links on the same host as the start url stay in the WebView (return false). Any
                // other host opens outside the app, and the WebView load is cancelled (return
                // true). For example, with a start url on host A, a link to host B returns true.
                if (!SystemUtils.isSameHost(url, ShoppingMallFragment.this.url)) {
                    AccessUtils.openBrowser(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is shown at each page start and hidden again in onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoaded = true;
                progressBar.setVisibility(View.GONE);
                Log.d("ShoppingMallFragment1",url);

            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                errorResponse.getStatusCode();
            }
        });

        TextView jsText = (TextView) findViewById(R.id.js_text);
        jsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Sends the page to a natively chosen section once, through the page's nativeToPage function.
     * It then resets AppState.sortOrder to 0, so a second call does nothing. With sortOrder 1 and
     * shopDetailId "42" it loads javascript:nativeToPage('detail&id=42'). With 2 it loads
     * nativeToPage('tasklist'), and other values are ignored.
     */
    private void handleShopRedirect() {
        Log.d("ShoppingMall-log", "Config.shopTo: " + AppState.sortOrder);
        Log.d("ShoppingMall-log", " Config.shopDetailId: " + AppState.shopDetailId);
        if (AppState.sortOrder == 1) {
            String url = "detail&id=" + AppState.shopDetailId;
            Log.d("ShoppingMall-detail", "javascript:nativeToPage('" + url + "')");
            Log.d("ShoppingMall-log", " nativeToPage-detail: " + url);
            webView.loadUrl("javascript:nativeToPage('" + url + "')");
            AppState.sortOrder = 0;
        } else if (AppState.sortOrder == 2) {
            Log.d("ShoppingMall-tasklist", "tasklist");
            webView.loadUrl("javascript:nativeToPage('tasklist')");
            AppState.sortOrder = 0;
        }
    }

    @Override
    public void onWbShareSuccess() {
        // Code 4 tells the page a Weibo share succeeded. Cancel and failure only show a toast and
        // never call the page.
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
     * Receives share results from the bus. The channel picks the platform, and the event time must
     * equal the string form of the timestamp saved at click, so results from other screens are
     * ignored. WeChat maps shareType 3 to code 1 and 4 to code 2. QQ maps 1 to code 6 and 2 to
     * code 3.
     */
    @Subscribe
    public void shareCallback(ShareEvent shareEvent) {
        if (shareEvent.getChannel().equals(ShareHelper.getInstance(getActivity()).platformWeixin) && shareEvent.getTime().equals(String.valueOf(weChatShareTime))) {
            if (shareType == 3) {
                webView.loadUrl("javascript:shareCallback(1)");
            } else if (shareType == 4) {
                webView.loadUrl("javascript:shareCallback(2)");
            }
        } else if (shareEvent.getChannel().equals(ShareHelper.getInstance(getActivity()).platformQq) && shareEvent.getTime().equals(String.valueOf(qqShareTime))) {
            if (shareType == 1) {
                //分享到qq
                webView.loadUrl("javascript:shareCallback(6)");
            } else if (shareType == 2) {
                //分享到qq空间
                webView.loadUrl("javascript:shareCallback(3)");
            }
        }
    }

    /**
     * Login, logout and YouZanLoginEvent all reload the page, so it reads the account state again
     * through the bridge.
     */
    @Subscribe
    public void login(LoginEvent loginEvent) {
        reloadWebView();
    }

    @Subscribe
    public void logout(LogoutEvent logoutEvent) {
        reloadWebView();
    }

    @Subscribe
    public void youZanLogin(YouZanLoginEvent youZanLoginEvent) {
        reloadWebView();
    }

    /**
     * Sends a WeChat authorization request for user info when the app is installed, and shows a
     * toast otherwise. AppState.pageIndex is set to 1 before the request goes out.
     */
    private void sendWeChatAuth() {
        if (ZApplication.wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            AppState.pageIndex = 1;
            ZApplication.wxApi.sendReq(req);
        } else {
            ToastUtils.showReplacingToastRes(R.string.wechat_not_installed);
        }
    }

    /**
     * Code "1" calls the page's bindWechatSuccess. Any other non-null code calls bindWechatFail,
     * and a null code does nothing.
     */
    @Subscribe
    public void wxBind(WxBindEvent event) {
        String code = event.getCode();
        if (code != null) {
            if ("1".equals(code)) {
                webView.loadUrl("javascript:bindWechatSuccess()");
            } else {
                webView.loadUrl("javascript:bindWechatFail()");
            }
        }
    }

    /**
     * Walks the full installed package list and returns true at the first of the two package names
     * it checks. A null list counts as not installed.
     */
    private boolean isQqInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo pi : packages) {
                if (pi.packageName.equals("com.tencent.mobileqq") || pi.packageName.equals("com.tencent.tim")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a full-screen share popup anchored at the bottom of the window. Any popup already
     * open is dismissed first, so only one exists. The root view fades from alpha 0 to 1 over 500
     * ms, and a tap on it dismisses the popup. Each share button is wired to this fragment's
     * onClick.
     */
    protected void showSharePopup(String topicId) {
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }
        View view = getLayoutInflater().inflate(R.layout.shouyou_share_pop, null);
        sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final View popRootView = view.findViewById(R.id.popRootView);
        final View popView = view.findViewById(R.id.popRootView);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSharePopup();
            }
        });
        popRootView.setBackgroundColor(getResources().getColor(R.color.color_cc14181F));
        ObjectAnimator popViewAnimatorAlpha = ObjectAnimator.ofFloat(popRootView, "alpha", 0, 1);
        popViewAnimatorAlpha.setDuration(500);
        popViewAnimatorAlpha.start();
        // A background drawable together with outside touch lets a touch outside the popup close
        // it.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        ViewFinder.setOnClick(view, R.id.pop_copy, this);
        ViewFinder.setOnClick(view, R.id.pop_qq, this);
        ViewFinder.setOnClick(view, R.id.pop_qq_space, this);
        ViewFinder.setOnClick(view, R.id.pop_weixin, this);
        ViewFinder.setOnClick(view, R.id.pop_weibo, this);
        ViewFinder.setOnClick(view, R.id.pop_weixin_friend, this);
    }

    /**
     * Dismisses only a popup that is showing. The reference is kept and replaced by the next
     * showSharePopup.
     */
    private void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }


    /**
     * Exposed to the page as JsOperation. Its methods run on a WebView thread, not the main
     * thread, which is why the methods that navigate or touch views wrap that work in
     * ZApplication.runOnMainThread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void exit() {
            // Finishes every activity in the application's list, on the main thread.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finishAllActivities();
                }
            });
        }

        /**
         * Returns the same string as getInfo.
         */
        @JavascriptInterface
        public String getUserInfo() {
            return getInfo();
        }

        /**
         * Logs out, then opens the main page with request code 8209, so a return with result 8193
         * reloads this page.
         */
        @JavascriptInterface
        public void exitToLogin() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.logout();
                    FragmentLauncher.openMainPageForResult(getActivity(), 8209);
                }
            });
        }

        @JavascriptInterface
        public String getIMEI() {
            return DeviceInfo2.getDeviceId2(getActivity());
        }

        @JavascriptInterface
        public void openInternalBrowser(String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        /**
         * The next four calls pass the URL to the store helpers below. Both Tianmao spellings lead
         * to the same method.
         */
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
        public void jsToTianmao(String url) {
            openTmall(url);
        }

        /**
         * Returns the normalized stored account name, or the normalized empty default when none is
         * stored.
         */
        @JavascriptInterface
        public String getUserInfoStr() {
            Log.d("JsOperation##1", StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", "")));
            return StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }

        /**
         * Stores the share fields and opens the share popup on the main thread. The arguments map
         * as follows: url to shareUrl, imagePath to shareTitle, text to imageUrl and title to
         * shareContent. An empty text falls back to a fixed image address, and an empty imagePath
         * to a fixed app title.
         */
        @JavascriptInterface
        public void share(String url, String imagePath, String text, String title, String type) {
            Log.d("JsOperation##4", url);
            shareUrl = url;

            if (TextUtils.isEmpty(text)) {
                text = "http://theme.cdn.gamehub.example//data/game/type/201705171110052583.jpg";
            }
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = "游戏助手";
            }
            shareTitle = imagePath;
            imageUrl = text;
            shareContent = title;

            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showSharePopup(type);
                }
            });
        }

        /**
         * Uses the same field mapping and defaults as share but does not open the popup. The
         * share_image button can open it later, once shareUrl is non-empty.
         */
        @JavascriptInterface
        public void shareInfo(String url, String imagePath, String text, String title, String type) {
            Log.d("JsOperation##4", "share");
            shareUrl = url;

            if (TextUtils.isEmpty(text)) {
                text = "http://theme.cdn.gamehub.example//data/game/type/201705171110052583.jpg";
            }
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = "游戏助手";
            }
            shareTitle = imagePath;
            imageUrl = text;
            shareContent = title;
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

        /**
         * Returns the stored device id, or an empty string when none is stored.
         */
        @JavascriptInterface
        public String getDeviceId() {
            Log.d("JsOperation##2", DefaultPrefs.getInstance().getString("key_device_id", ""));
            return DefaultPrefs.getInstance().getString("key_device_id", "");
        }

        /**
         * Returns the installed app's version code.
         */
        @JavascriptInterface
        public int getVesion() {
            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
            return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
        }

        /**
         * Joins account name, device id and version code with "&". For account "user1", device
         * "d9" and version 35 the result is "user1&d9&35".
         */
        @JavascriptInterface
        public String getInfo() {
            String userInfo = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", "")) + "&" + DefaultPrefs.getInstance().getString("key_device_id", "") + "&" + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
            Log.d("JsOperation##5", userInfo);
            return userInfo;
        }

        /**
         * True when the normalized stored account name is non-empty.
         */
        @JavascriptInterface
        public boolean checkLogin() {
            Log.d("JsOperation##6", "" + isLoggedIn());
            return isLoggedIn();
        }

        /**
         * Shows a login prompt and opens the main page with request code 8209, so a return with
         * 8193 reloads this page.
         */
        @JavascriptInterface
        public void toLogin() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastRes(R.string.please_login);
                    Log.d("js-toLogin", "js-toLogin()");
                    FragmentLauncher.openMainPageForResult(getActivity(), 8209);
                }
            });
        }

        /**
         * Finishes the host activity, then posts ToMyGameEvent 300 ms later, so subscribers get it
         * after the finish has been requested.
         */
        @JavascriptInterface
        public void toMyGame() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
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
            FragmentLauncher.openShuoyouList(getContext(), null);
        }

        /**
         * Parses banner JSON into BannerJumpBean and opens the target named by its type string.
         * The type must be present, since a switch on a null string throws NullPointerException.
         * For type "2", a specialType of 1 opens one launcher screen with the action. Any other
         * value opens another, with the action as "id" and "From Banner" as the enter type. Types
         * "3" and "8" open the common web page, "5" and "10" the system viewer, and unknown types
         * do nothing.
         */
        @JavascriptInterface
        public void bannerJump(String bannerDetail) {
            Log.d("JsOperation", bannerDetail);
            Gson gson = new Gson();
            BannerJumpBean bannerJumpBean = gson.fromJson(bannerDetail, BannerJumpBean.class);
            String type = bannerJumpBean.getType();
            String content = bannerJumpBean.getAction();
            bannerJumpBean.getVideoType();
            ShuoyouDetail shuoyouDetail = bannerJumpBean.getContent();
            int specialType = bannerJumpBean.getSpecialType();
            Intent intent = new Intent();
            switch (type) {
//                    游戏详情
                case "1":
                    FragmentLauncher.openGameDetail(getContext(), content, "default", false);
                    break;
                case "2":
                    if (specialType == 1) {
                        FragmentLauncher.openFragment4192(getContext(), content);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", content);
                        bundle.putString("enter_type", "From Banner");
                        FragmentLauncher.openFragment4121(getContext(), bundle);
                    }
                    break;
//                    h5
                case "3":
                    CommonWebviewActivity.startWithUrl(getContext(), content);
                    break;
//                    说游戏
                case "4":
                    intent.setClass(getContext(), ShuoyouWebActivity.class);
                    // The parsed content object travels to ShuoyouWebActivity as an extra.
                    intent.putExtra("shuoyou_data", shuoyouDetail);
                    getContext().startActivity(intent);
                    break;
                case "5":
                    Uri uri = Uri.parse(content);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent1);
                    break;
//                    活动页
                case "6":
                    intent.setClass(getContext(), ActivePageActivity.class);
                    intent.putExtra("url", content);
                    getContext().startActivity(intent);
                    break;
//                    视频
                case "7":
                    Bundle bundle = new Bundle();
                    bundle.putString("vid", content);
                    // Uses the application context rather than getContext().
                    FragmentLauncher.openVideoPlay(ZApplication.getAppContext(), bundle);
                    break;
                case "8":
                    CommonWebviewActivity.startWithUrl(getContext(), content);
                    break;
//                    有赞系统
                case "9":
                    YouzanWebActivity.start(getContext(), content);
                    break;
                case "10":
                    Uri uri1 = Uri.parse(content);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri1);
                    getContext().startActivity(intent2);
                    break;
//                    跳转到其他app给定相关页面
                case "11":
                    LinkThirdUtils.openLink(content);
                    break;
                case "12":
                    LinkThirdUtils.openLinkAlt(content);
                    Log.d("LinkThirdUtils-log", "#1");
                    break;
//                    跳转到商城
                case "13":
                    // Closes this screen and posts ToShopEvent on the bus.
                    getActivity().finish();
                    BusProvider.post(new ToShopEvent());
                    break;
//                    商城详情页
                case "14":
                    // Stores the id and order value that handleShopRedirect reads, then runs it on
                    // the main thread. The current page then switches to detail&id=<action>
                    // through nativeToPage.
                    AppState.shopDetailId = content;
                    AppState.sortOrder = 1;

                    ZApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handleShopRedirect();
                        }
                    });
                    break;
            }
        }

        /**
         * Parses game info JSON. If its package is not installed, the game detail page opens;
         * otherwise the game is launched. The package name is joined with "", so a null name is
         * checked as the text "null". A null argument does nothing.
         */
        @JavascriptInterface
        public void openGame(String gameInfoList) {
            if (gameInfoList != null) {
                Gson gson = new Gson();
                GameInfoList gameInfo = gson.fromJson(gameInfoList, GameInfoList.class);
                if (!PackageUtils.isPackageInstalled(getContext(), gameInfo.getPackname() + "")) {
                    FragmentLauncher.openGameDetail(getContext(), gameInfo.getGameid(), "game_detail", false);
                } else {
                    GameOpenUtils.openGame(getContext(), gameInfo);
                }
            }
        }

        @JavascriptInterface
        public boolean isConnWifi() {
            // Joining "" turns a null network name into "null", so the result is true only for
            // exactly "wifi".
            return "wifi".equals(NetworkUtils2.getInstance().getName() + "");
        }

        /**
         * Closes this screen and posts DrawLayoutEvent on the bus.
         */
        @JavascriptInterface
        public void openSideslipMenu() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                    BusProvider.post(new DrawLayoutEvent());
                }
            });
        }

        /**
         * Steps back in the WebView history when it can. It closes the host activity only when no
         * history is left.
         */
        @JavascriptInterface
        public void finishPage() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void toGameDetailPage(String gameId) {
            Log.d("JsOperation-gameid", gameId);
            FragmentLauncher.openGameDetail(getContext(), gameId, "game_detail", false);
        }

        /**
         * Opens a chat deep link through ACTION_VIEW when either QQ package is installed.
         * Otherwise it shows a toast asking the user to install QQ.
         */
        @JavascriptInterface
        public void toQQ() {
            if (isQqInstalled(ZApplication.getAppContext())) {
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=123456789&version=1&src_type=web&web_src=http:://wpa.b.qq.com"));
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.setAction("android.intent.action.VIEW");
                startActivity(intent1);
            } else {
                ToastUtils.showReplacingToast("请先安装QQ再试!");
            }
        }

        /**
         * Logged-in users go to YouzanWebActivity with the URL. Others get the main page for
         * result 8209, and a return with 8193 reloads this page.
         */
        @JavascriptInterface
        public void toYouZanWeb(final String url) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isLoggedIn()) {
                        YouzanWebActivity.start(getContext(), url);
                    } else {
                        FragmentLauncher.openMainPageForResult(getActivity(), 8209);
                    }
                }
            });
        }

        /**
         * Returns the value stored under yz_open_id, or an empty string.
         */
        @JavascriptInterface
        public String getYouZanOpenId() {
            return DefaultPrefs.getInstance().getString("yz_open_id", "");

        }

        @JavascriptInterface
        public void toPushPost() {
            CommunityPushActivity.start(getActivity());
        }

        @JavascriptInterface
        public void toSayGameList() {
            FragmentLauncher.openShuoyouList(getContext(), null);
        }

        /**
         * toPostList and toHome both finish the host activity, then post a CommonEvent with 4 and
         * 7 respectively.
         */
        @JavascriptInterface
        public void toPostList() {
            getActivity().finish();
            BusProvider.post(new CommonEvent(4));
        }

        @JavascriptInterface
        public void toHome() {
            getActivity().finish();
            BusProvider.post(new CommonEvent(7));
        }

        /**
         * Opens a launcher screen for result with request code 4097. onActivityResult here reacts
         * only to 8209.
         */
        @JavascriptInterface
        public void toReg() {
            FragmentLauncher.openFragment4099ForResult(getActivity(), 4097);
        }

        /**
         * The three addUMStat overloads forward an event id with a key, a key and value, or a key
         * map to the matching AnalyticsReporter method.
         */
        @JavascriptInterface
        public void addUMStat(String id, String key) {
            AnalyticsReporter.reportEvent(id, key);
        }

        @JavascriptInterface
        public void addUMStat(String id, String key, String value) {
            AnalyticsReporter.reportEventValue(id, key, value);
        }

        @JavascriptInterface
        public void addUMStat(String id, Map<String, String> keys) {
            AnalyticsReporter.reportEventMap(id, keys);
        }

        /**
         * Starts WeChat authorization on the main thread.
         */
        @JavascriptInterface
        public void jsLoginWithWX() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    sendWeChatAuth();
                }
            });
        }

    }

    /**
     * Logged in means the normalized stored account name is non-empty. checkLogin and toYouZanWeb
     * both rely on this rule.
     */
    private boolean isLoggedIn() {
        String accountName = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(accountName);
    }

    /**
     * Finishes each activity in ZApplication.activityList.
     */
    private void finishAllActivities() {
        if (ZApplication.activityList.size() > 0 && ZApplication.activityList != null) {
            for (Activity activity : ZApplication.activityList) {
                activity.finish();
            }
        }
    }

    /**
     * Opens a store URL. When the package named here is installed, the intent targets its router
     * activity explicitly. Otherwise, or if starting that activity throws, the URL goes to the
     * default ACTION_VIEW handler. An empty or null URL does nothing.
     */
    private void openTaobao(String url) {
        Log.d("Shopping-11", url);
        if (!TextUtils.isEmpty(url)) {
            try {
                if (PackageUtils.isPackageExists(getContext(), "com.taobao.taobao")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setClassName("com.taobao.taobao", "com.taobao.android.shop.activity.ShopUrlRouterActivity");
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            } catch (Throwable throwable) {
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }

        }
    }

    /**
     * Follows the same flow as openTaobao, with another package and its splash activity as the
     * explicit target.
     */
    private void openTmall(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                if (PackageUtils.isPackageExists(getContext(), "com.tmall.wireless")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setClassName("com.tmall.wireless", "com.tmall.wireless.splash.TMSplashActivity");
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            } catch (Throwable throwable) {
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    /**
     * Tries the explicit detail activity first. On any failure it clears the component, so the
     * system resolves the URI instead.
     */
    private void openTaobaoDetail(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        } catch (Throwable throwable) {
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    /**
     * Hides the soft keyboard using the decor view's window token, which covers whichever view
     * holds focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Builds a Weibo message from the stored share fields. The text is shareContent followed
     * directly by shareUrl: "Play " and "u1" give "Play u1". The image path is imageUrl, and the
     * result arrives later through handleIntent.
     */
    public void shareToWeibo() {
        TextObject textObject = new TextObject();
        textObject.text = shareContent +shareUrl;
        textObject.title = shareTitle;
        textObject.actionUrl = shareUrl;

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = imageUrl;
        weiboMessage.imageObject = imageObject;
        shareHandler.shareMessage(weiboMessage, false);
    }


    /**
     * Each platform button records shareType and a fresh timestamp before calling ShareHelper, so
     * the later ShareEvent can be matched in shareCallback. Every branch except share_image and
     * ivcancle closes the popup. Weibo clears qqShare, QQ sets it, and WeChat leaves it as it is.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pop_cancle:
                dismissSharePopup();
                break;
            case R.id.pop_copy:
                // Copies shareUrl to the clipboard and reports code 5 to the page.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                cmb.setText(shareUrl);
                ToastUtils.showToastRes(R.string.shuoyou_pop_copy_success);
                webView.loadUrl("javascript:shareCallback(5)");
                dismissSharePopup();
                break;
            case R.id.pop_weibo:
                qqShare = false;
                // Without the Weibo app only a toast appears, and the page is not called.
                if (!PackageUtils.isWeiboInstalled(getActivity())) {
                    ToastUtils.showToastRes(R.string.no_install_weibo);
                } else {
                    shareToWeibo();
                }
                dismissSharePopup();
                break;
            case R.id.pop_qq:
                qqShare = true;
                shareType = 1;
                qqShareTime = System.currentTimeMillis();
                // Target 0 goes with shareType 1 (QQ) and target 1 with shareType 2 (QQ zone). The
                // timestamp string is passed along so the result event carries it back.
                ShareHelper.getInstance(getActivity()).shareToQqWithTarget(0, shareUrl, imageUrl, shareTitle, shareContent, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_qq_space:
                qqShare = true;
                shareType = 2;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(getActivity()).shareToQqWithTarget(1, shareUrl, imageUrl, shareTitle, shareContent, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weixin:
                weChatShareTime = System.currentTimeMillis();
                shareType = 3;
                // Targets 0 and 1 go with shareType 3 and 4, which shareCallback turns into page
                // codes 1 and 2.
                ShareHelper.getInstance(getActivity()).shareToWeChatWithTransaction(0, shareUrl, shareTitle, imageUrl, shareContent, String.valueOf(weChatShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weixin_friend:
                weChatShareTime = System.currentTimeMillis();
                shareType = 4;
                ShareHelper.getInstance(getActivity()).shareToWeChatWithTransaction(1, shareUrl, shareTitle, imageUrl, shareContent, String.valueOf(weChatShareTime));
                dismissSharePopup();
                break;
            case R.id.share_image:
                if (!TextUtils.isEmpty(shareUrl)) {
                    showSharePopup("");
                }
                break;
            case R.id.ivcancle:
                finishAllActivities();
                break;
        }
    }


    /**
     * Back handling: while the WebView has history it steps back and returns true. Otherwise the
     * base class decides.
     */
    @Override
    public boolean shouldReload() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.shouldReload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        // The layout holds the WebView, progress bar and text view that initWebView looks up.
        return R.layout.fragment_rights_and_interestl1;
    }

    @Override
    protected boolean shouldShowHeaderOnCreate() {
        return true;
    }


}
