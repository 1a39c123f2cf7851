/*
 * Hosts the in-app store web page in a WebView and connects that page to native features.
 * initViews sets up the Weibo share handler, then the WebView: it loads the store URL and installs
 * a client whose page-finished hook runs any navigation queued in the shared Config.sortOrder and
 * Config.shopDetailId fields. Page script calls the JsBridge object, registered as "JsOperation",
 * to read login and device data, open native screens and start shares. The share popup routes its
 * button clicks to onClick. Results come back through the Weibo callbacks or Otto ShareEvent
 * subscriptions, and each ends in a javascript:shareCallback(n) call into the page; login, logout
 * and reload events reload the page.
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
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.Config;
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
import com.dortabex.center.ui.activity.CommunityPushActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.callback.QqShareListener;
import com.dortabex.center.ui.widget.BottomTabView;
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

/**
 * Implements OnClickListener so the share popup buttons can be bound to this fragment, and
 * WbShareCallback so the Weibo share handler can report results to it.
 */
public class ShoppingMallFragment2 extends BaseFragment implements View.OnClickListener, WbShareCallback {

    /**
     * Store page address from AppUrls.getShopUrl. It is loaded first, and shouldOverrideUrlLoading
     * compares every later navigation's host against it.
     */
    private String url;
    /**
     * Set true by onPageFinished and cleared by reloadWebView; shopJump ignores events while it is
     * false.
     */
    private boolean isPageLoaded = false;

    private CanScrollWebView webView;
    private ProgressBar progressBar;
    /**
     * True after a QQ or Qzone button, false after the Weibo button, and left unchanged by the
     * WeChat buttons. onActivityResult forwards results to the Tencent SDK only while it is true.
     */
    private boolean tencentShare;

    /**
     * The only popup instance; showSharePopup replaces it and dismissSharePopup hides it.
     */
    private PopupWindow sharePopup;
    /**
     * The four share fields are filled by JsBridge.share or shareInfo and read by the popup
     * buttons and shareToWeibo; they stay null until the page calls one of those methods.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareImage;
    private String shareDesc;
    /**
     * Created and registered in initShare; handleIntent needs it to exist before any share result
     * intent arrives.
     */
    private WbShareHandler shareHandler;
    public static ShoppingMallFragment2 newInstance() {
        return new ShoppingMallFragment2();
    }

    /**
     * Handler bound to the looper of the thread that constructs the fragment; onResume uses it for
     * the delayed rebind.
     */
    private Handler handler = new Handler();

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shopping_mall;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected boolean shouldShowHeaderOnCreate() {
        return true;
    }

    @Override
    public void initViews(View rootView) {
        // initShare must run before initWebView because it assigns url, which initWebView loads.
        headerTitle("游币商城");
        headerLeft();
        initShare();
        initWebView();

        bindBackToTop();
    }

    /**
     * Only when hosted by MainActivity: a double tap registered on bottom tab 1 makes the page run
     * its backToTop() script. In any other activity nothing is bound.
     */
    public void bindBackToTop() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getBottomTabView().bindGestureListener(new BottomTabView.OnDoubleTapListener() {
                @Override
                public void onDoubleTap2(MotionEvent e) {
                    webView.loadUrl("javascript:backToTop()");
                }
            }, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the double-tap listener again 2000 ms after each resume, on top of the bind done
        // in initViews.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindBackToTop();
            }
        }, 2000);
        // Calls the page's resume() function each time the fragment resumes, so the page can
        // refresh itself.
        webView.loadUrl("javascript:resume()");
        Log.d("ShoppingMallFragment", "resume");
    }

    private void initShare() {
        url = AppUrls.getShopUrl();
        Log.d("ShoppingMallFragment", url);
        // The handler is built against the host activity and must be registered before
        // doResultIntent can deliver share results.
        shareHandler = new WbShareHandler(getActivity());
        shareHandler.registerApp();
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Passes incoming intents to the Weibo handler, which reports back through
        // onWbShareSuccess, onWbShareCancel or onWbShareFail on this fragment.
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * Clears isPageLoaded before reloading so shopJump waits for the next onPageFinished; it does
     * nothing before initWebView has run.
     */
    public void reloadWebView() {
        if (webView != null) {
            isPageLoaded = false;
            webView.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only shares started from the QQ or Qzone buttons hand their activity result to the
        // Tencent SDK's listener.
        if (tencentShare) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
        }
        // 8209 is the request code used by toLogin, exitToLogin and toYouZanWeb; returning with
        // result 8193 reloads the page so it picks up the new login state.
        if (requestCode == 8209 && resultCode == 8193) {
            reloadWebView();
        }
    }

    private void initWebView() {
        webView = (CanScrollWebView) findViewById(R.id.webview);
        // A zero color makes the WebView background transparent, so the layout shows through until
        // the page paints.
        webView.setBackgroundColor(0);
        progressBar = (ProgressBar) findViewById(R.id.wv_progress);
        WebSettings webSettings = webView.getSettings();
        // Zoom by gesture is on, while the on-screen zoom buttons are hidden.
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);//隐藏缩放控件
        webSettings.setBuiltInZoomControls(true);//支持缩放
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // LOAD_DEFAULT uses cached content when it is valid and otherwise loads from the network.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setAllowFileAccess(true);

        // The bridge is added before loadUrl, so the first page already sees window.JsOperation.
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");

        webView.loadUrl(url);
        // Mixed-content compatibility mode exists only from API 21; any Throwable from the call is
        // swallowed so setup continues.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable e) {
        }

        // Downloads are not handled in the WebView: the URL goes to whatever app views it. If none
        // exists, ActivityNotFoundException is caught and nothing happens.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                Uri uri = Uri.parse(s);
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
                Log.d("ShoppingMall-url", url);
                if (!SystemUtils.isSameHost(url, ShoppingMallFragment2.this.url)) {
                    AccessUtils.openBrowser(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marks the page ready, hides the progress bar, then runs any queued
                // native-to-page navigation, because the page's nativeToPage function exists only
                // after loading.
                isPageLoaded = true;
                progressBar.setVisibility(View.GONE);
                Log.d("ShoppingMallFragment1", url);
                navigateToPending();
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A main-frame load failure clears the queued navigation, so the onPageFinished
                // that follows the error page does not call nativeToPage.
                if (request.isForMainFrame()) {
                    Config.sortOrder = 0;
                }
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int httpCode = errorResponse.getStatusCode();
                // Only status 404 or 500 clears the queued navigation, and it does so for any
                // request, sub-resources included; other error codes leave it pending.
                if (404 == httpCode || 500 == httpCode) {
                    Config.sortOrder = 0;
                }
            }
        });

        ((TextView) findViewById(R.id.js_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Runs the navigation queued in Config.sortOrder. For example, sortOrder 1 with shopDetailId
     * "42" loads javascript:nativeToPage('detail&id=42'); sortOrder 2 opens 'tasklist'. Each
     * branch resets sortOrder to 0 so the jump runs once, and any other value does nothing.
     */
    private void navigateToPending() {
        Log.d("ShoppingMall-log", "Config.sortOrder: " + Config.sortOrder);
        Log.d("ShoppingMall-log", " Config.shopDetailId: " + Config.shopDetailId);
        if (Config.sortOrder == 1) {
            String detailUrl = "detail&id=" + Config.shopDetailId;
            Log.d("ShoppingMall-detail", "javascript:nativeToPage('"+detailUrl+"')");
            Log.d("ShoppingMall-log", " nativeToPage-detail: " + detailUrl);
            webView.loadUrl("javascript:nativeToPage('" + detailUrl + "')");
            Config.sortOrder = 0;
        } else if (Config.sortOrder == 2) {
            Log.d("ShoppingMall-tasklist", "tasklist");
            webView.loadUrl("javascript:nativeToPage('tasklist')");
            Config.sortOrder = 0;
        }
    }

    /**
     * Each share start stores the current time in one of these fields. The same value, as a
     * string, goes to ShareHelper and comes back in ShareEvent.getTime(), which is how
     * shareCallback recognises its own share.
     */
    private long weixinShareTime;
    private long qqShareTime;

    @Override
    public void onWbShareSuccess() {
        // A successful Weibo share reports code 4 to the page; cancel and fail only show a toast.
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
     * Last share target chosen in the popup: 1 QQ, 2 Qzone, 3 WeChat, 4 WeChat friend.
     * shareCallback turns it into the code the page receives.
     */
    private int shareType = 0;

    @Subscribe
    public void shareCallback(ShareEvent event) {
        // The event must match both the channel and the stored timestamp. For example, a WeChat
        // event whose time equals weixinShareTime reports 1 when shareType is 3 and 2 when it is
        // 4, while QQ reports 6 for type 1 and 3 for type 2. Events with any other time are
        // ignored.
        if (event.getChannel().equals(ShareHelper.getInstance(getActivity()).platformWeixin) && event.getTime().equals(String.valueOf(weixinShareTime))) {
            if (shareType == 3) {
                webView.loadUrl("javascript:shareCallback(1)");
            } else if (shareType == 4) {
                webView.loadUrl("javascript:shareCallback(2)");
            }

        } else if (event.getChannel().equals(ShareHelper.getInstance(getActivity()).platformQq) && event.getTime().equals(String.valueOf(qqShareTime))) {
            if (shareType == 1) {
                webView.loadUrl("javascript:shareCallback(6)");
            } else if (shareType == 2) {
                webView.loadUrl("javascript:shareCallback(3)");
            }
        }
    }



    @Subscribe
    public void shopReload(ShopReloadEvent event) {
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

    /* 商城登录 */
    @Subscribe
    public void youZanLogin(YouZanLoginEvent event) {
        reloadWebView();
    }

    @Subscribe
    public void wxBind(WxBindEvent event) {
        // Any non-null code other than "1" asks the page to run its bindWechat() function; null or
        // "1" is ignored.
        String code = event.getCode();
        if (code != null && !"1".equals(code)) {
            webView.loadUrl("javascript:bindWechat()");
        }
    }

    @Subscribe
    public void shopJump(ShopJumpEvent event) {
        Log.d("ShoppingMall-log", "isLoadFinsh: " + isPageLoaded);
        if (isPageLoaded) {
            int type = event.getType();
            Log.d("ShoppingMall-log", "type: " + type);
            if (type == 1) {
                navigateToPending();
            } else if (type == 2) {
                webView.loadUrl("javascript:nativeToPage('tasklist')");
            }
        }
    }


    /**
     * Methods exposed to page script as window.JsOperation. WebView calls them on a background
     * thread, which is why the ones that touch UI, activities or the WebView post their work
     * through ZApplication.runOnMainThread.
     */
    public class JsBridge {
        /*
         * 退出程序
         */
        @JavascriptInterface
        public void exit() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Finishes every activity in ZApplication.activityList, closing the app's
                    // screens.
                    finishAllActivities();
                }
            });
        }

        @JavascriptInterface
        public String getUserInfo() {

            // Returns the same "name&deviceId&versionCode" string as getInfo.
            return getInfo();
        }


        @JavascriptInterface
        public void exitToLogin() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the session first, then opens the main page with request code 8209.
                    // On return, onActivityResult can reload the store for the new account.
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

        /* 获得登录的用户信息 */
        @JavascriptInterface
        public String getUserInfoStr() {
            // Decoded stored account name, the same value isLoggedIn tests.
            Log.d("JsOperation##1", StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
            return StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }

        @JavascriptInterface
        public void share(String channel, String url, String image, String title, final String desc) {
            Log.d("JsOperation##4", channel);
            shareUrl = channel;
            image = TextUtils.isEmpty(image) ? "http://images.example/data/game/type/201705171110052583.jpg" : image;
            url = TextUtils.isEmpty(url) ? "示例应用" : url;
            shareTitle = url;
            shareImage = image;
            shareDesc = title;
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showSharePopup(desc);
                }
            });

        }

        @JavascriptInterface
        public void shareInfo(String channel, String url, String image, String title, String desc) {
            Log.d("JsOperation##4","share");
            shareUrl = channel;
            image = TextUtils.isEmpty(image) ? "http://images.example/data/game/type/201705171110052583.jpg" : image;
            url = TextUtils.isEmpty(url) ? "示例应用" : url;
            shareTitle = url;
            shareImage = image;
            shareDesc = title;

        }


        /* 关闭软键盘，用于输入框 */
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
            // Device id cached in preferences, or an empty string if none was stored.
            return DefaultPrefs.getInstance().getString("key_device_id", "");
        }

        @JavascriptInterface
        public int getVesion() {
            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
            // Returns the app's version code from PackageUtils.
            return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
        }

        @JavascriptInterface
        public String getInfo() {
            // Joins three values with "&"; for example account "user1", device "abc" and version
            // 57 give "user1&abc&57". If a preference is missing, its position is simply empty.
            String info = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""))
                    + "&" + DefaultPrefs.getInstance().getString("key_device_id", "")
                    + "&" + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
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
        public void toMyGame() {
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

        /*说游戏列表*/
        @JavascriptInterface
        public void toShuoyouList() {
            FragmentLauncher.openFragment4148(getContext(), null);
        }

        @JavascriptInterface
        public void bannerJump(String message) {
            Log.d("JsOperation",message);
            Gson gson = new Gson();
            BannerJumpBean jsonBean = gson.fromJson(message,BannerJumpBean.class);
            String type = jsonBean.getType();
            String action = jsonBean.getAction();
            jsonBean.getVideoType();
            ShuoyouDetail shuoMsg = jsonBean.getContent();
            int special_type = jsonBean.getSpecialType();
            Intent intent = new Intent();
            switch (type) {
                case "1":
                    FragmentLauncher.openGameDetail(getContext(),action, "default", false);
                    break;
                case "2":
                    // Special type 1 opens a dedicated fragment with the raw action; otherwise the
                    // action goes in a bundle as "id", tagged "From Banner".
                    if (special_type == 1) {
                        FragmentLauncher.openFragment4192(getContext(), action);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", action);
                        bundle.putString("enter_type","From Banner");
                        FragmentLauncher.openFragment4121(getContext(), bundle);
                    }

                    break;
                case "3":
                    CommonWebviewActivity.startWithUrl(getContext(), action);
                    break;
                case "4":
                    //说游戏
                    intent.setClass(getContext(), ShuoyouWebActivity.class);
                    // Type 4 passes the parsed ShuoyouDetail content object, not the action
                    // string.
                    intent.putExtra("shuoyou_data", shuoMsg);
                    getContext().startActivity(intent);
                    break;
                case "5": {
                    //浏览器
                    Uri uri1 = Uri.parse(action);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                    // NEW_TASK is added because the start may come from a non-activity context.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent1);
                    break;
                }
                case "6":
                    intent.setClass(getContext(), ActivePageActivity.class);
                    intent.putExtra("url", action);
                    getContext().startActivity(intent);
                    break;
                case "7":
                    //视频
                    Bundle bundle = new Bundle();
                    bundle.putString("vid", action);
                    // Uses the application context, so the video launch does not depend on this
                    // fragment still being attached.
                    FragmentLauncher.openVideoPlay(ZApplication.getAppContext(), bundle);
                    break;
                case "8":
                    CommonWebviewActivity.startWithUrl(getContext(), action);
                    break;
                case "9":
                    YouzanWebActivity.start(getContext(), action);
                    break;
                case "10": {
                    //浏览器
                    Uri uri1 = Uri.parse(action);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent1);
                    break;
                }
                case "11":
                    LinkThirdUtils.openWechat(action);
                    break;
                case "12":
                    LinkThirdUtils.openQq(action);
                    Log.d("LinkThirdUtils-log", "#1");
                    break;
                case "13":
                    BusProvider.post(new ToShopEvent());
                    break;
                // Queues the detail page in Config, then runs navigateToPending on the main
                // thread, which immediately calls nativeToPage('detail&id=' + action) and resets
                // sortOrder to 0.
                case "14":
                    Config.shopDetailId = action;
                    Config.sortOrder = 1;
                    ZApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            navigateToPending();
                        }
                    });
                    break;
            }
        }

        @JavascriptInterface
        public void openGame(String gameInfo) {
            // A null argument does nothing. Otherwise, if the package is not installed the game
            // detail page opens, and if it is installed GameOpenUtils launches it. The "" + prefix
            // turns a null package name into the text "null".
            if (null != gameInfo) {
                Gson gson = new Gson();
                GameInfoList game = gson.fromJson(gameInfo, GameInfoList.class);
                if (!PackageUtils.isPackageInstalled(getContext(), "" + game.getPackname())) {
                    FragmentLauncher.openGameDetail(getContext(), game.getGameid(), "game_detail", false);
                } else {
                    GameOpenUtils.openGame(getContext(), game);
                }

            }
        }

        @JavascriptInterface
        public boolean isConnWifi() {
            // True only when the network type name is exactly "wifi"; the "" + prefix turns a null
            // name into "null", which gives false.
            return (("" + NetworkUtils2.getNetworkType().getName()).equals("wifi")) ? true : false;
        }

        @JavascriptInterface
        public void openSideslipMenu() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Posts DrawLayoutEvent on the main thread; the event's subscriber opens the
                    // side menu.
                    BusProvider.post(new DrawLayoutEvent());
                }
            });
        }

        @JavascriptInterface
        public void finishPage() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Goes back in WebView history when possible and finishes the host activity
                    // only at the first page.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void toGameDetailPage(final String gameId) {
            Log.d("JsOperation-gameid", gameId);

            FragmentLauncher.openGameDetail(getContext(), gameId, "game_detail", false);
        }

        @JavascriptInterface
        public void toQQ() {
            // Opens a fixed chat URI when isQqInstalled finds one of its two packages; otherwise
            // shows an install-first toast.
            if (isQqInstalled(ZApplication.getAppContext())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=123456789&version=1&src_type=web&web_src=http:://wpa.b.qq.com"));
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
                    // Login is checked when the posted runnable runs. Logged-in users get the
                    // store web activity with url, others the login flow with request code 8209.
                    if (isLoggedIn()) {
                        YouzanWebActivity.start(getContext(), url);
                    } else {
                        FragmentLauncher.openMainPageForResult(getActivity(), 8209);
                    }
                }
            });
        }

        /*获取有赞用户id*/
        @JavascriptInterface
        public String getYouZanOpenId() {
            // Stored store-user id, or an empty string if none was saved.
            return DefaultPrefs.getInstance().getString("yz_open_id", "");
        }


        @JavascriptInterface
        public void toPushPost() {
            CommunityPushActivity.start(getActivity());
        }


        @JavascriptInterface
        public void toSayGameList() {
            FragmentLauncher.openFragment4148(getContext(), null);
        }

        @JavascriptInterface
        public void toPostList() {
            // toPostList and toHome post CommonEvent with 4 and 7; what each code does is decided
            // by that event's subscribers.
            BusProvider.post(new CommonEvent(4));
        }

        @JavascriptInterface
        public void toHome() {
            BusProvider.post(new CommonEvent(7));
        }

        @JavascriptInterface
        public void toReg() {
            // Opens registration with request code 4097; the 8209 branch of onActivityResult does
            // not act on it.
            FragmentLauncher.openFragment4099ForResult(getActivity(), 4097);
        }

        @JavascriptInterface
        public void addUMStat(String eventId, String label) {
            AnalyticsReporter.reportEvent(eventId, label);
        }

        @JavascriptInterface
        public void addUMStat(String eventId, String category, String label) {
            AnalyticsReporter.reportEventValue(eventId, category, label);
        }

        @JavascriptInterface
        public void addUMStat(String eventId, Map<String, String> kv) {
            AnalyticsReporter.reportEventMap(eventId, kv);
        }

        @JavascriptInterface
        public void jsLoginWithWX() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    sendWechatAuth();
                }
            });
        }
    }


    /**
     * Sends a WeChat auth request for the snsapi_userinfo scope and sets the shared
     * Config.pageIndex to 1 before sending. Without WeChat installed, it only shows a toast.
     */
    private void sendWechatAuth() {
        if (ZApplication.wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            Config.pageIndex = 1;
            ZApplication.wxApi.sendReq(req);
        } else {
            ToastUtils.showReplacingToastRes(R.string.wechat_not_installed);
        }
    }


    /**
     * Lists all installed packages and returns true on the first name matching either of the two
     * QQ package names; a null list gives false.
     */
    private boolean isQqInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq") || pn.equals("com.tencent.tim")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dismisses any existing popup first so only one is shown, then shows a full-screen popup at
     * the bottom of the decor view. The backdrop fades in over 500 ms, and a tap on the backdrop
     * dismisses it. The argument is not read; all content comes from the share fields.
     */
    protected void showSharePopup(String url) {
        if (null != sharePopup) {
            sharePopup.dismiss();
            sharePopup = null;
        }
        View contentView = getLayoutInflater().inflate(R.layout.shouyou_share_pop, null);
        sharePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View popRootView = contentView.findViewById(R.id.popRootView);
        contentView.findViewById(R.id.popRootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSharePopup();
            }
        });
        popRootView.setBackgroundColor(this.getResources().getColor(R.color.color_cc14181F));
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(popRootView, "alpha", 0, 1);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        // A non-null background drawable together with setOutsideTouchable lets touches outside
        // the popup dismiss it.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Each share button routes to this fragment's onClick, where its id picks the target.
        ViewFinder.bindClick(contentView, R.id.pop_copy, this);
        ViewFinder.bindClick(contentView, R.id.pop_qq, this);
        ViewFinder.bindClick(contentView, R.id.pop_qq_space, this);
        ViewFinder.bindClick(contentView, R.id.pop_weixin, this);
        ViewFinder.bindClick(contentView, R.id.pop_weibo, this);
        ViewFinder.bindClick(contentView, R.id.pop_weixin_friend, this);
    }

    private void dismissSharePopup() {
        // Safe to call when no popup was created or it is already hidden.
        if (null != sharePopup && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    /**
     * An empty URL is ignored. If the store app package exists, the URL goes to its explicit
     * router activity. Otherwise, or if that start throws anything, the URL is sent as a plain
     * ACTION_VIEW intent.
     */
    private void openTaobao(String url) {
        Log.d("Shopping-11", url);
        if (!TextUtils.isEmpty(url)) {
            try {
                if (PackageUtils.isPackageExists(getContext(), "com.taobao.taobao")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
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
     * Same pattern as openTaobao, for the other store app's splash activity.
     */
    private void openTmall(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                if (PackageUtils.isPackageExists(getContext(), "com.tmall.wireless")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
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

    /**
     * Tries the store app's detail activity directly. If that start throws, it clears the
     * component and resends the intent as a plain ACTION_VIEW. Unlike openTaobao, an empty URL is
     * not filtered out first.
     */
    private void openTaobaoDetail(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try {
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        } catch (Throwable e) {
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    /**
     * Logged in means the decoded stored account name is non-empty.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }

    /**
     * Finishes every activity tracked in ZApplication.activityList, both for the exit bridge call
     * and the ivcancle button.
     */
    private void finishAllActivities() {
        if (ZApplication.activityList.size() > 0 && null != ZApplication.activityList) {
            for (Activity activity : ZApplication.activityList) {
                activity.finish();
            }
        }
    }

    public void hideKeyboard() {
        // Hides the soft keyboard using the host activity's decor view token, which works
        // whichever field holds focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The text is shareDesc followed directly by shareUrl, the link is shareUrl and the image is
     * loaded from the shareImage path. The false argument goes to WbShareHandler.shareMessage, and
     * the result comes back through onWbShare*.
     */
    public void shareToWeibo() {
        TextObject textObject = new TextObject();
        textObject.text = shareDesc + shareUrl;
        textObject.title = shareTitle;
        textObject.actionUrl = shareUrl;
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = shareImage;
        message.imageObject = imageObject;
        shareHandler.shareMessage(message, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivcancle:
                finishAllActivities();
                break;
            case R.id.share_image:
                // The popup opens only after the page has set shareUrl through share or shareInfo.
                if (!TextUtils.isEmpty(shareUrl)) {
                    showSharePopup("");
                }
                break;

            case R.id.pop_copy:
                // Copies shareUrl to the clipboard, reports code 5 to the page right away and
                // closes the popup.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(shareUrl);
                ToastUtils.showToastRes(R.string.shuoyou_pop_copy_success);
                //分享回调
                webView.loadUrl("javascript:shareCallback(5)");
                dismissSharePopup();
                break;
            case R.id.pop_qq:
                // tencentShare, shareType and qqShareTime are set before the call, so the activity
                // result and the matching ShareEvent can be recognised. Target 0 is QQ and target
                // 1 (next case) is Qzone.
                tencentShare = true;
                shareType = 1;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(getActivity()).shareToQqWithTarget(0, shareUrl, shareImage, shareTitle, shareDesc, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_qq_space:
                tencentShare = true;
                shareType = 2;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(getActivity()).shareToQqWithTarget(1, shareUrl, shareImage, shareTitle, shareDesc, String.valueOf(qqShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weibo:
                // Clearing tencentShare stops later activity results from going to the Tencent
                // SDK. Without Weibo installed, a toast replaces the share.
                tencentShare = false;
                if (!PackageUtils.isWeiboInstalled(getActivity())) {
                    ToastUtils.showToastRes(R.string.no_install_weibo);
                } else {
                    shareToWeibo();
                }
                dismissSharePopup();
                break;
            case R.id.pop_weixin:
                // The stored time becomes the transaction string ShareHelper sends, and
                // shareCallback compares it with the returning ShareEvent; targets 0 and 1 pick
                // the two WeChat share modes.
                weixinShareTime=System.currentTimeMillis();
                shareType = 3;
                ShareHelper.getInstance(getActivity()).shareToWeChatWithTransaction(0, shareUrl, shareTitle, shareImage, shareDesc, String.valueOf(weixinShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_weixin_friend:
                weixinShareTime=System.currentTimeMillis();
                shareType = 4;
                ShareHelper.getInstance(getActivity()).shareToWeChatWithTransaction(1, shareUrl, shareTitle, shareImage, shareDesc, String.valueOf(weixinShareTime));
                dismissSharePopup();
                break;
            case R.id.pop_cancle:
                dismissSharePopup();
                break;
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

}
