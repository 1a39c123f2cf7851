/*
 * Hosts a web page inside a fragment and connects it to native features. The page URL comes from
 * the "type" argument and is loaded in initViews. Native code talks back to the page by loading
 * javascript: URLs such as resume(), nativeToPage(...) and shareCallback(n). The inner JsBridge,
 * registered as "JsOperation", lets page script read account and device values, open other screens
 * and start sharing; the share data it supplies is kept in fields that the share popup and onClick
 * read later. Otto @Subscribe handlers reload the page or forward jumps, and a pending jump held
 * in AppState.sortOrder and shopDetailId is applied when a page finishes loading.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BannerJumpBean;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.DrawLayoutEvent;
import com.dortabex.center.business.otto.FinishTTKDPageEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.ShareEvent;
import com.dortabex.center.business.otto.ShopJumpEvent;
import com.dortabex.center.business.otto.ShopReloadEvent;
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
import com.dortabex.center.ui.activity.CommunityPublishKeyPostActivity;
import com.dortabex.center.ui.activity.CommunityPublishPostActivity;
import com.dortabex.center.ui.activity.CommunityPushActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.callback.QqShareListener;
import com.dortabex.center.ui.widget.BottomTabView;
import com.dortabex.center.ui.widget.CanScrollWebView;
import com.dortabex.center.utils.AccountUtils;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.GameOpenUtils;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.SystemUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener for the header and share-popup buttons, and WbShareCallback so the
 * Weibo share handler can report its results back to this fragment.
 */
public class ShoppingMallFragment3 extends BaseFragment implements OnClickListener, WbShareCallback {
    /**
     * Title, text and link for sharing are filled by JsBridge.share or shareInfo and read when a
     * share target is tapped; an empty shareLink keeps the header share button from opening the
     * popup.
     */
    private String shareTitle;
    private String shareContent;
    private String shareLink;
    /**
     * Created and registered in loadPageSettings; handleIntent passes result intents to it, and it
     * then calls onWbShareSuccess, onWbShareCancel or onWbShareFail.
     */
    private WbShareHandler shareHandler;
    /**
     * At most one popup is kept, because showSharePopup dismisses and drops any previous one
     * before building a new one.
     */
    private PopupWindow sharePopup;
    private CanScrollWebView webView;
    private ProgressBar progressBar;
    private String shareImagePath;
    /**
     * Millisecond timestamps of the last WeChat and QQ share requests; each is sent as a string
     * token with its request and compared with ShareEvent.getTime() in shareCallback, so events
     * from other shares are ignored.
     */
    private long weixinShareTime;
    private long qqShareTime;
    /**
     * Besides being loaded, this URL is the reference host that shouldOverrideUrlLoading compares
     * every link against.
     */
    private String pageUrl;
    /**
     * Set true in onPageFinished and false in reloadWebView; shopJump drops events while it is
     * false, and a pending jump is applied by onPageFinished instead.
     */
    private boolean pageLoaded = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; used only for the delayed
     * rebinding in onResume.
     */
    private Handler handler = new Handler();
    private int pageType;
    /**
     * Set by page script through isNeedFinish; while true, back() finishes the activity even when
     * the WebView has history.
     */
    private boolean needFinish = true;
    /**
     * Last share target chosen: 1 for pop_qq, 2 for pop_qq_space, 3 for pop_weixin, 4 for
     * pop_weixin_friend; shareCallback turns it into the code sent to the page. The Weibo button
     * does not change it.
     */
    private int shareChannel = 0;
    /**
     * Set by the two QQ buttons and cleared by the Weibo button; onActivityResult only hands
     * results to Tencent.onActivityResultData while it is set.
     */
    private boolean awaitingQqResult;

    /**
     * The type stored here is read by loadPageSettings: 1 and 2 select different page URLs, and
     * any other value leaves pageUrl null.
     */
    public static ShoppingMallFragment3 newInstance(int type) {
        ShoppingMallFragment3 fragment = new ShoppingMallFragment3();
        Bundle args = new Bundle();
        args.putInt("type",type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void initViews(View view) {
        headerLeft();
        loadPageSettings();
        initWebView();
        scrollToTop();

    }
    /**
     * Only when the host is MainActivity, binds a double-tap listener on its bottom tab view
     * (second argument 1) that asks the page to run backToTop(); in any other host it does
     * nothing.
     */
    public void scrollToTop(){
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).getBottomTabView().bindGestureListener(new BottomTabView.OnDoubleTapListener() {
                @Override
                public void onDoubleTap2(MotionEvent e) {
                    webView.loadUrl("javascript:backToTop()");
                }
            },1);
        }


    }


    @Override
    public void onResume() {
        super.onResume();

        // Binds the double-tap listener again 2000 ms after every resume, in addition to the
        // binding made in initViews.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToTop();
            }
        },2000);

        // Tells the page it is visible again and asks it to refresh; both calls run in the page's
        // own script.
        webView.loadUrl("javascript:resume()");
        webView.loadUrl("javascript:questPageRefresh()");
        Log.d("ShoppingMallFragment","resume");


    }

    private void loadPageSettings() {
        // getArguments() must be non-null, so the fragment has to be built through newInstance.
        pageType = getArguments().getInt("type");
        if(pageType == 1){
            pageUrl = AppUrls.getPersonalCreationTubeUrl();
        } else if (pageType == 2){
            pageUrl = AppUrls.getQuestUrl();
        }
        Log.d("ShoppingMallFragment",pageUrl);


        // One handler instance is registered here and shared by shareToWeibo for sending and
        // handleIntent for results.
        shareHandler = new WbShareHandler(getActivity());

        shareHandler.registerApp();
    }

    @Override
    public void handleIntent(Intent intent) {
        // The Weibo handler reads the returned intent and reports the outcome through one of the
        // three onWbShare methods on this fragment.
        super.handleIntent(intent);
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * Clearing pageLoaded first makes shopJump drop jumps until onPageFinished runs again; before
     * initWebView has assigned webView this does nothing.
     */
    public void reloadWebView() {
        if (webView != null) {
            pageLoaded = false;
            webView.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (awaitingQqResult) {
            // A new listener is created for each result; results are only forwarded while a QQ
            // share was the last share started.
            QqShareListener qqShareListener = new QqShareListener();
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }

        // 刷新页面
        if (requestCode == 8209
                && resultCode == 8193) {
            // 8209 is the request code used by exitToLogin, toLogin and toYouZanWeb to open the
            // login page, so coming back from there with result 8193 reloads the page under the
            // new login state.
            reloadWebView();
        }


    }

    /**
     * Looks up the views, enables script, DOM storage, database and app cache, registers the
     * bridge and loads pageUrl, then installs handlers for downloads, link navigation, load
     * progress and errors.
     */
    private void initWebView() {
        webView = (CanScrollWebView) findViewById(R.id.webview);
        // Colour 0 is fully transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0);
        progressBar = (ProgressBar) findViewById(R.id.wv_progress);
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
        // Page script reaches the bridge as window.JsOperation; it is registered before loadUrl so
        // the first page load already has it.
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webView.loadUrl(pageUrl);


        // Mixed-content mode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP resources. Any failure is ignored and the default mode stays.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            } catch (Throwable e) {
            }
        }


        // Downloads are not handled inside the WebView; the URL goes to whatever app handles
        // ACTION_VIEW, and if none exists the exception is swallowed and nothing happens.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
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
            // A link whose host differs from pageUrl's, as judged by SystemUtils.isSameHost, is
            // opened through AccessUtils.openBrowser and returns true so the WebView stays put;
            // same-host links return false and load in the WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("ShoppingMall-url",url);
                if (!SystemUtils.isSameHost(url, pageUrl)) {
                    AccessUtils.openBrowser(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Shown at the start of each page load and hidden again 200 ms after
                // onPageFinished.
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Marks the page ready for shopJump; the pending jump check after the log then
                // runs on every finished load, including reloads.
                pageLoaded = true;
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 200);
                Log.d("ShoppingMallFragment1",s);

                // 网页加载完成时，检查是否有待前往的页面。
                handlePendingNavigation();
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only a failed main document clears the pending jump (sortOrder 0), so a jump
                // meant for a page that did not load is dropped rather than replayed on a later
                // load; failures of sub-resources leave it set.
                if (webResourceRequest.isForMainFrame()) {
                    AppState.sortOrder = 0;
                }
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                int statusCode = webResourceResponse.getStatusCode();
                // Unlike onReceivedError there is no main-frame check, so any request answering
                // 404 or 500, including images or scripts, clears the pending jump; other status
                // codes leave it.
                if (404 == statusCode || 500 == statusCode) {
                    AppState.sortOrder = 0;
                }
            }
        });
        // The js_text view gets an empty click listener, so taps on it are consumed with no
        // action.
        TextView next = (TextView) findViewById(R.id.js_text);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Reads the app-wide pending jump: sortOrder 1 opens the detail page for shopDetailId, 2 opens
     * the task list, any other value does nothing. Example: shopDetailId "42" becomes
     * javascript:nativeToPage('detail&id=42'). Each branch resets sortOrder to 0 so the jump runs
     * once; callers are onPageFinished, shopJump type 1 and bannerJump case 14.
     */
    private void handlePendingNavigation() {
        Log.d("ShoppingMall-log", "Config.shopTo: " + AppState.sortOrder);
        Log.d("ShoppingMall-log", " Config.shopDetailId: " + AppState.shopDetailId);

        if (AppState.sortOrder == 1) {
            //前往详情。
            String arg = "detail&id=" + AppState.shopDetailId;
            Log.d("ShoppingMall-detail", "javascript:nativeToPage('" + arg + "')");
            Log.d("ShoppingMall-log", " nativeToPage-detail: " + arg);

            webView.loadUrl("javascript:nativeToPage('" + arg + "')");
            // 跳转后重置状态。
            AppState.sortOrder = 0;
        } else if (AppState.sortOrder == 2) {
            // 前往任务列表
            Log.d("ShoppingMall-tasklist", "tasklist");
            webView.loadUrl("javascript:nativeToPage('tasklist')");
            AppState.sortOrder = 0;
        }
    }

    @Override
    public void onWbShareSuccess() {
        // Code 4 tells the page the Weibo share succeeded; cancel and failure only show a toast
        // and the page is not told.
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
    public void shareCallback(ShareEvent event) {
        if (event.getChannel().equals(ShareHelper.getInstance(getActivity()).platformWeixin) && event.getTime().equals(weixinShareTime + "")) {
            if (shareChannel == 3) {
                webView.loadUrl("javascript:shareCallback(1)");
            } else if (shareChannel == 4) {
                webView.loadUrl("javascript:shareCallback(2)");
            }
        } else if (event.getChannel().equals(ShareHelper.getInstance(getActivity()).platformQq) && event.getTime().equals(qqShareTime + "")) {
            if (shareChannel == 1) {
                webView.loadUrl("javascript:shareCallback(6)");
            } else if (shareChannel == 2) {
                webView.loadUrl("javascript:shareCallback(3)");
            }
        }
    }

    @Subscribe
    public void shopReload(ShopReloadEvent event) {
        // Explicit reload, login, logout and the store login all restart the page through
        // reloadWebView, which also resets pageLoaded.
        reloadWebView();
    }

    @Subscribe
    public void login(LoginEvent event) {
        reloadWebView();
    }

    @Subscribe
    public void logout(LogoutEvent event) {
        reloadWebView();
    }

    @Subscribe
    public void youZanLogin(YouZanLoginEvent event) {
        reloadWebView();
    }

    @Subscribe
    public void wxBind(WxBindEvent event) {
        // A null code or "1" is ignored; any other code asks the page to run bindWechat().
        String code = event.getCode();
        if (code != null && !"1".equals(code)) {
            webView.loadUrl("javascript:bindWechat()");
        }
    }

    @Subscribe
    public void shopJump(ShopJumpEvent event) {
        // Jumps that arrive before the page has finished loading are dropped here. Type 1 relies
        // on the AppState values read by handlePendingNavigation, which onPageFinished also
        // applies; type 2 goes straight to the task list without touching sortOrder.
        Log.d("ShoppingMall-log", "isLoadFinsh: " + pageLoaded);
        if(pageLoaded){
            int type = event.getType();
            Log.d("ShoppingMall-log", "type: " + type);
            if (type == 1) {
                handlePendingNavigation();
            } else if (type == 2) {
                webView.loadUrl("javascript:nativeToPage('tasklist')");
            }
        }
    }

    /**
     * Sends an authorization request with the user-info scope through the shared API object,
     * setting AppState.pageIndex to 1 before it goes out; without the app installed only a toast
     * is shown.
     */
    private void sendWeixinLogin() {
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
     * Walks every installed package and returns true on the first one matching either of the two
     * package names; a null list or no match gives false.
     */
    private boolean isQqInstalled(Context context) {
        PackageManager localPackageManager = context.getPackageManager();
        List<PackageInfo> locPackageInfoList = localPackageManager
                .getInstalledPackages(0);
        if (locPackageInfoList != null) {
            Iterator<PackageInfo> localIterator = locPackageInfoList.iterator();
            while (localIterator.hasNext()) {
                PackageInfo locPackageInfo = (PackageInfo) localIterator.next();
                if ((locPackageInfo.packageName.equals("com.tencent.mobileqq")) || (locPackageInfo.packageName.equals("com.tencent.tim"))) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void showSharePopup(String arg) {
        // Replaces any existing popup with a full-screen one anchored to the bottom of the decor
        // view, fades its root in over 500 ms, and routes the six share buttons to this fragment's
        // onClick.
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }

        final View containerView = getLayoutInflater().inflate(R.layout.shouyou_share_pop, null);
        sharePopup = new PopupWindow(containerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final View popRoot = containerView.findViewById(R.id.popRootView);
        // Tapping the dimmed root around the buttons closes the popup; the buttons themselves
        // handle their own clicks.
        containerView.findViewById(R.id.popRootView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSharePopup();
            }
        });

        popRoot.setBackgroundColor(getResources().getColor(R.color.color_cc14181F));
        ObjectAnimator animator = ObjectAnimator.ofFloat(popRoot, "alpha", 0.0f, 1.0f);
        animator.setDuration(500);
        animator.start();

        // The empty BitmapDrawable background together with setOutsideTouchable lets touches
        // outside the popup dismiss it.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        ViewFinder.setClickListener(containerView, R.id.pop_copy, this);
        ViewFinder.setClickListener(containerView, R.id.pop_qq, this);
        ViewFinder.setClickListener(containerView, R.id.pop_qq_space, this);
        ViewFinder.setClickListener(containerView, R.id.pop_weixin, this);
        ViewFinder.setClickListener(containerView, R.id.pop_weibo, this);
        ViewFinder.setClickListener(containerView, R.id.pop_weixin_friend, this);

    }

    private void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    /**
     * With a non-empty URL, opens it in the named package's router activity when that package
     * exists, otherwise with a plain ACTION_VIEW intent; if the targeted launch throws, it retries
     * with the plain intent. A null or empty URL does nothing.
     */
    private void openTaobao(String url) {
        Log.d("Shopping-11", url);
        if (!TextUtils.isEmpty(url)) {
            try {
                if (PackageUtils.isPackageExists(getContext(),
                        "com.taobao.taobao")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    intent.setClassName("com.taobao.taobao",
                            "com.taobao.android.shop.activity.ShopUrlRouterActivity");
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
     * Same pattern as openTaobao, with a different package and its splash activity as the target.
     */
    private void openTmall(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                if (PackageUtils.isPackageExists(getContext(),
                        "com.tmall.wireless")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    intent.setClassName("com.tmall.wireless",
                            "com.tmall.wireless.splash.TMSplashActivity");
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
     * Unlike the two methods above, tries the explicit detail activity without checking that the
     * package exists; if that throws, it clears the component and starts the same implicit VIEW
     * intent.
     */
    private void openTaobaoDetail(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);

        try {
            intent.setClassName("com.taobao.taobao",
                    "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        } catch (Throwable e) {
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    /**
     * Logged in means the stored account name, after StringUtils.decode, is non-empty; an unset
     * key reads as an empty string and counts as logged out.
     */
    private boolean isLoggedIn() {
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(accountName);
    }

    // 关闭所有activity
    private void finishAllActivities() {
        // Finishes every activity held in ZApplication.activityList; an empty list does nothing.
        if (ZApplication.activityList.size() > 0) {
            if (ZApplication.activityList != null) {
                for (Activity act : ZApplication.activityList) {
                    act.finish();
                }
            }
        }
    }
    public void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard is hidden whichever view in the
        // window has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }
    public class JsBridge {
        @JavascriptInterface
        public void exit() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finishAllActivities();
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
                    AccountUtils.logout();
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

        @JavascriptInterface
        public void jsToTaobao(final String url) {
            openTaobao(url);
        }

        @JavascriptInterface
        public void JsToTaoBaoDetail(final String url) {
            openTaobaoDetail(url);
        }

        /**
         * Both JsToTianmao and jsToTianmao are exposed, so either spelling from page script
         * reaches openTmall.
         */
        @JavascriptInterface
        public void JsToTianmao(final String url) {
            openTmall(url);
        }

        @JavascriptInterface
        public void jsToTianmao(final String url) {
            openTmall(url);
        }


        @JavascriptInterface
        public String getUserInfoStr() {
            Log.d("JsOperation##1", StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
            return StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }

        @JavascriptInterface
        public void share(String href, String title, String pic, String desc, final String time) {
            Log.d("JsOperation##4", href);
            shareLink = href;
            if (TextUtils.isEmpty(pic)) {
                pic = "http://theme.cdn.example//data/game/type/201705171110052583.jpg";
            }

            if (TextUtils.isEmpty(title)) {
                title = "示例应用";
            }
            shareTitle = title;
            shareImagePath = pic;
            shareContent = desc;
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showSharePopup(time);
                }
            });
        }

        @JavascriptInterface
        public void shareInfo(String href, String title, String pic, String desc, final String time) {
            Log.d("JsOperation##4", "share");
            shareLink = href;
            if (TextUtils.isEmpty(pic)) {
                pic = "http://theme.cdn.example//data/game/type/201705171110052583.jpg";
            }

            if (TextUtils.isEmpty(title)) {
                title = "示例应用";
            }
            shareTitle = title;
            shareImagePath = pic;
            shareContent = desc;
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
        public String getDeviceId() {
            Log.d("JsOperation##2", DefaultPrefs.getInstance().getString("key_device_id", ""));
            return DefaultPrefs.getInstance().getString("key_device_id", "");
        }

        @JavascriptInterface
        public int getVesion() {

            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
            return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
        }

        @JavascriptInterface
        public String getInfo() {
            String info = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")) + "&"
                    + DefaultPrefs.getInstance().getString("key_device_id", "") + "&"
                    + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
            Log.d("JsOperation##5", info);
            return info;
        }

        @JavascriptInterface
        public boolean checkLogin() {
            Log.d("JsOperation##6", isLoggedIn() + "");
            return isLoggedIn();
        }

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

        @JavascriptInterface
        public String getChannel() {
            Log.d("JsOperation##3", "getChannel():" + AppHelper.getChannel());
            return AppHelper.getChannel();
        }

        @JavascriptInterface
        public void toMyGame() {
            Log.d("js-toMyGame", "toMyGame");
            getActivity().finish();
            BusProvider.post(new FinishTTKDPageEvent());
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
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
        public void isNeedFinish(boolean bool) {
            needFinish = bool;
        }

        @JavascriptInterface
        public void back() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack() && !needFinish) {
                        webView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void completeUserInfo() {
            FragmentLauncher.openFragment4100ForResult(getActivity(), 4096);
        }

        @JavascriptInterface
        public void jumpCommunityRecommend() {

            Log.d("js-jump", "jumpCommunityRecommend");

            getActivity().finish();
            BusProvider.post(new FinishTTKDPageEvent());
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.post(new CommonEvent(4));
                        }
                    }, 100);
                }
            });
        }


        @JavascriptInterface
        public void postPublish(int postType) {
            if(postType == 1){
                CommunityPublishPostActivity.start(getActivity());
            } else if(postType == 2){
                CommunityPublishKeyPostActivity.start(getActivity());
            }

        }

        @JavascriptInterface
        public void toShuoyouList() {
            FragmentLauncher.openFragment4148(getContext(), null);
        }



        @JavascriptInterface
        public void bannerJump(String info){
            Log.d("JsOperation",info);
            Gson gson = new Gson();
            BannerJumpBean bannerJumpBean = gson.fromJson(info,BannerJumpBean.class);
            String type = bannerJumpBean.getType();
            String action = bannerJumpBean.getAction();
            bannerJumpBean.getVideoType();
            ShuoyouDetail shuoyouBean = bannerJumpBean.getContent();
            int specialType = bannerJumpBean.getSpecialType();
            Intent intent = new Intent();
            switch (type){
                case "1":
                   FragmentLauncher.openGameDetail(getContext(),action,"default",false);
                    break;
                case "2":
                    // specialType 1 opens openFragment4192 with the id; any other value opens
                    // openFragment4121 with the id and an "enter_type" marker naming the banner as
                    // the source.
                    if(specialType == 1){
                        FragmentLauncher.openFragment4192(getContext(),action);
                    }else {
                        Bundle arg = new Bundle();
                        arg.putString("id", action);
                        arg.putString("enter_type", "From Banner");
                        FragmentLauncher.openFragment4121(getContext(), arg);
                    }
                    break;
                case "3":
                    CommonWebviewActivity.startWithUrl(getContext(),action);
                    break;
                case "4":
                    // Passes the parsed content object to the web activity as the "shuoyou_data"
                    // extra.
                    intent.setClass(getContext(), ShuoyouWebActivity.class);
                    intent.putExtra("shuoyou_data",shuoyouBean);
                    getContext().startActivity(intent);
                    break;
                case "5":
                    Uri uri = Uri.parse(action);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent1);
                    break;
                case "6":
                    intent.setClass(getContext(), ActivePageActivity.class);
                    intent.putExtra("url",action);
                    getContext().startActivity(intent);
                    break;
                case "7":
                    Bundle args = new Bundle();
                    args.putString("vid", action);
                    // Starts video playback from the application context with the id under "vid".
                    FragmentLauncher.openVideoPlay(ZApplication.getAppContext(), args);
                    break;
                case "8":
                    CommonWebviewActivity.startWithUrl(getContext(),action);
                    break;
                case "9":
                    YouzanWebActivity.start(getContext(),action);
                    break;
                case "10":
                    Uri uriReCharge = Uri.parse(action);
                    Intent intentRecharge = new Intent(Intent.ACTION_VIEW, uriReCharge);
                    intentRecharge.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intentRecharge);
                    break;
                case "11":
                    // Cases 11 and 12 hand action to LinkThirdUtils for the WeChat and Alipay
                    // recharge flows.
                    LinkThirdUtils.openWechatRecharge(action);
                    break;
                case "12":
                    LinkThirdUtils.openAlipayRecharge(action);
                    Log.d("LinkThirdUtils-log","#1");
                    break;
                case "13":
                    BusProvider.post(new ToShopEvent());
                    break;
                case "14":
                    AppState.shopDetailId = action;
                    AppState.sortOrder = 1;
                    ZApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handlePendingNavigation();
                        }
                    });
                    break;

            }
        }
        @JavascriptInterface
        public void openGame(String info){
            // Parses GameInfoList; when its package is not installed, opens the game's detail
            // page, otherwise launches the game. Appending "" turns a null package name into the
            // string "null", which is then checked as a package name.
            if(info != null){
                Gson gson = new Gson();
                GameInfoList  game = gson.fromJson(info,GameInfoList.class);
                if (!PackageUtils.isPackageInstalled(getContext(), game.getPackname() + "")){
                    FragmentLauncher.openGameDetail(getContext(),game.getGameid(),"game_detail",false);
                }else {
                    GameOpenUtils.openGame(getContext(),game);
                }
            }

        }
        @JavascriptInterface
        public boolean isConnWifi(){
            // True only when the network type's name equals "wifi"; appending "" turns a null name
            // into "null", so the comparison still runs and gives false.
            if("wifi".equals(NetworkUtils2.getNetworkType().getName() + "")){
                return true;
            }
            return false;
        }
        @JavascriptInterface
        public void openSideslipMenu(){
            // Posts DrawLayoutEvent on the main thread for whichever subscriber owns the side
            // menu.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BusProvider.post(new DrawLayoutEvent());
                }
            });
        }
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

        @JavascriptInterface
        public void toQQ() {
            // Opens the chat URI with FLAG_ACTIVITY_CLEAR_TOP when either QQ package is installed;
            // otherwise only a toast is shown.
            boolean b = isQqInstalled(ZApplication.getAppContext());
            if (b) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=YOUR_QQ_UIN&version=1&src_type=web&web_src=http:://wpa.b.qq.com"));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            } else {
                ToastUtils.showReplacingToast("请先安装QQ再试!");
            }
        }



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

        @JavascriptInterface
        public String getYouZanOpenId() {
            // Returns the stored open id, or an empty string if it was never saved.
            return DefaultPrefs.getInstance().getString("yz_open_id", "");
        }


        @JavascriptInterface
        public void toPushPost() {
            CommunityPushActivity.start(getActivity());
        }


        @JavascriptInterface
        public boolean isPub() {
            return false;
        }
        @JavascriptInterface
        public void toSayGameList() {
            FragmentLauncher.openFragment4148(getContext(),null);
        }

        @JavascriptInterface
        public void toPostList() {
            getActivity().finish();
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.post(new CommonEvent(4));
                        }
                    }, 300);
                }
            });
        }

        @JavascriptInterface
        public void toHome(){
            BusProvider.post(new CommonEvent(7));
        }
        @JavascriptInterface
        public void toReg(){
            // Opens the registration screen with request code 4097, which onActivityResult does
            // not act on.
            FragmentLauncher.openFragment4099ForResult(getActivity(),4097);
        }

        @JavascriptInterface
        public void addUMStat(String eventId, String keyString) {
            AnalyticsReporter.reportEvent(eventId,keyString);
        }

        @JavascriptInterface
        public void addUMStat(String s, String s1, String s2) {
            AnalyticsReporter.reportEventValue(s,s1,s2);
        }

        @JavascriptInterface
        public void addUMStat(String eventId, Map<String, String> map) {
            AnalyticsReporter.reportEventMap(eventId,map);
        }

        @JavascriptInterface
        public void jsLoginWithWX() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    sendWeixinLogin();
                }
            });
        }




    }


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
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //关闭整个页面
            case R.id.ivcancle:
                // The close button shuts every tracked activity, not just this page.
                finishAllActivities();
                break;
            // 显示分享面板。
            case R.id.share_image:
                if (!TextUtils.isEmpty(shareLink)) {
                    showSharePopup("");
                }
                break;
            // 分享面板关闭
            case R.id.pop_cancle:
                dismissSharePopup();
                break;
            // 复制链接
            case R.id.pop_copy:
                ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(shareLink);
                ToastUtils.showToastRes(R.string.shuoyou_pop_copy_success);

                // Code 5 is sent to the page right away, because the copy finishes synchronously
                // and no result event follows.
                webView.loadUrl("javascript:shareCallback(5)");

                dismissSharePopup();
                break;
            // QQ分享
            case R.id.pop_qq:
                awaitingQqResult = true;
                shareChannel = 1;
                qqShareTime = System.currentTimeMillis();
                // Target 0 goes with pop_qq and target 1 with pop_qq_space, matching shareChannel
                // 1 and 2.
                ShareHelper.getInstance(getActivity()).shareToQqWithTarget(0, shareLink, shareImagePath,
                        shareTitle, shareContent, qqShareTime + "");
                dismissSharePopup();
                break;
            //QQ空间分享
            case R.id.pop_qq_space:
                awaitingQqResult = true;
                shareChannel = 2;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(getActivity()).shareToQqWithTarget(1, shareLink, shareImagePath,
                        shareTitle, shareContent, qqShareTime + "");
                dismissSharePopup();
                break;
            // 分享微博
            case R.id.pop_weibo:
                // Clears awaitingQqResult so a later onActivityResult is not passed to the QQ SDK;
                // the Weibo result arrives through handleIntent instead.
                awaitingQqResult = false;
                if (!PackageUtils.isWeiboInstalled(getActivity())) {
                    ToastUtils.showToastRes(R.string.no_install_weibo);
                } else {
                    shareToWeibo();
                }
                dismissSharePopup();
                break;
            // 微信朋友圈分享
            case R.id.pop_weixin_friend:
                weixinShareTime = System.currentTimeMillis();
                shareChannel = 4;
                // Target 1 goes with shareChannel 4 here and target 0 with 3 for pop_weixin, which
                // shareCallback turns into page codes 2 and 1.
                ShareHelper.getInstance(getActivity()).shareToWeChatWithTransaction(1, shareLink,
                        shareTitle, shareImagePath, shareContent, weixinShareTime + "");
                dismissSharePopup();
                break;
            // 微信分享
            case R.id.pop_weixin:
                weixinShareTime = System.currentTimeMillis();
                shareChannel = 3;
                ShareHelper.getInstance(getActivity()).shareToWeChatWithTransaction(0, shareLink,
                        shareTitle, shareImagePath, shareContent, weixinShareTime + "");
                dismissSharePopup();
                break;

        }

    }

    /**
     * Builds a message whose text is the description followed directly by the link with no
     * separator (a null description shows as "null"), plus the title, the link as action URL and
     * the image path, then sends it through the handler registered in loadPageSettings.
     */
    public void shareToWeibo() {
        TextObject textObject = new TextObject();
        textObject.text = shareContent + shareLink;
        textObject.title = shareTitle;
        textObject.actionUrl = shareLink;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = shareImagePath;
        weiboMessage.imageObject = imageObject;
        shareHandler.shareMessage(weiboMessage, false);


    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_web_creative_officer;
    }

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    protected boolean shouldShowHeaderOnCreate() {
        return true;
    }
}
