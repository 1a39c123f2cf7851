/*
 * Shows a web page in a WebView and links it to native features in both directions. The page calls
 * the JsBridge object, registered as "JsOperation", to read user and device data, open other
 * screens, share, log in, and switch the accelerometer on or off. Native code calls back into the
 * page by loading javascript: URLs such as onRefresh, shareCallback, onKeyDown, getHandleState and
 * deviceMotionEvent. Share data that the page sets through share or shareInfo is held in fields
 * that the share popup and onClick read. The channel and timestamp stored on each share click let
 * the bus subscriber shareCallback tell whether a result belongs to this activity. Every instance
 * joins ZApplication.activityList, so any of them can finish all listed activities.
 */
package com.dortabex.center.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.otto.Subscribe;
import com.tencent.tauth.Tencent;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ActiveInfo;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.PostDetailBean;
import com.dortabex.center.bean.SocialShareEntity;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.ObtainedThemeEvent;
import com.dortabex.center.business.otto.ShareClickEvent;
import com.dortabex.center.business.otto.ShareEvent;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.business.otto.ToMyGameEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.callback.ConfirmCallback;
import com.dortabex.center.ui.callback.QqShareListener;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.tools.VideoWebChromeClient2;
import com.dortabex.center.ui.widget.HtmlImageGetter;
import com.dortabex.center.ui.widget.ScrollWebView;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.ClipboardUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.KeyboardHeightHelper;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.wxapi.WXApiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivePageActivity extends BaseImmersiveFragmentActivity implements SensorEventListener, View.OnClickListener, WbShareCallback {

    /**
     * Opens the page with no identification extra, so reportExternalShare sends nothing for that
     * instance.
     */
    public static void launch(Context context, String url) {
        launch(context, url, null);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with any Context, including one that is not an
     * Activity. The "identification" extra may be null; it only enables reportExternalShare.
     */
    public static void launch(Context context, String url, String identification) {
        Intent intent = new Intent(context, ActivePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("identification", identification);
        context.startActivity(intent);
    }

    /**
     * Page loaded in bindViews. It is also the reference host for shouldOverrideUrlLoading and the
     * value updateDeviceState tests, so it must be non-null once a page finishes.
     */
    private String activeUrl;
    private VideoWebChromeClient2 chromeClient;
    private ScrollWebView webView;
    private WbShareHandler weiboShareHandler;
    /**
     * Share payload filled by the bridge's share or shareInfo and read by onClick and
     * shareToWeibo. It stays null until the page supplies it.
     */
    private String shareUrl, shareImageUrl, shareTitle, shareContent;
    private PopupWindow sharePopup;
    private ProgressBar progressBar;
    private boolean autoRefresh = true;
    /**
     * Millisecond timestamps taken when a WeChat or QQ share starts. They are passed as the
     * transaction string and compared with ShareEvent.getTime() to match results.
     */
    private long weixinShareTime, qqShareTime;
    private View commentBar, commentBar1, actionBar;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    private TextView barTitle, title1, barTitle1;
    /**
     * Starts true, so back handling skips WebView history until the page calls
     * isNeedFinish(false).
     */
    private boolean needFinish = true;
    /**
     * Set before a QQ share and cleared by Weibo, so onActivityResult forwards results to the QQ
     * SDK only after a QQ share has started.
     */
    private boolean waitingQqResult;
    /**
     * Page-set tag; when it equals "yongjie", the hardware back key is handed to the page's
     * nativeGoBack().
     */
    private String activeTag;
    private String activeType;
    /**
     * Parsed from JSON by setActiveInfo. Stays null until then, and callers substitute "0" or ""
     * or skip work when it is null.
     */
    private ActiveInfo activeInfo;
    /**
     * Copied from the launch extra; a non-empty value makes each share click also call
     * getExternalActivityShare.
     */
    private String identification;
    private FrameLayout videoFullView;
    /**
     * Target folder for saveActivityImage downloads; it is also passed to the FileCallBack.
     */
    private String imageSavePath = "/sdcard/dortabex/activeImg/";
    /**
     * Set by bridge calls that open another screen ("browse", "publish", "common"). onResume sends
     * it to the page once, then clears it.
     */
    private String refreshReason = "";
    /**
     * Last share target picked in the popup: 1 QQ, 2 QQ space, 3 WeChat, 4 WeChat friend, 0 before
     * any pick. shareCallback(ShareEvent) turns it into a page callback code.
     */
    private int shareChannel = 0;
    /**
     * Bit values sent to the page's onKeyDown: down 1, up 2, left 4, right 8, button A 16, button
     * B 32, so each input has its own bit.
     */
    private final int flagOne = 1;
    private final int flagNone = 0;
    private final int flagDown = 1;
    private final int flagUp = flagOne << 1;
    private final int flagLeft = flagOne << 2;
    private final int flagRight = flagOne << 3;
    private final int flagButtonA = flagOne << 4;
    private final int flagButtonB = flagOne << 5;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_active_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so finishAllActivities only reaches live instances.
        ZApplication.activityList.add(this);
        KeyboardHeightHelper.assistActivityWithListener(this, true, new ConfirmCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Finishes every activity in the shared list. finish() only schedules teardown, so onDestroy's
     * removal from the list runs after this loop rather than during it.
     */
    private void finishAllActivities() {
        if (ZApplication.activityList.size() > 0 && ZApplication.activityList != null) {
            for (Activity activity : ZApplication.activityList) {
                activity.finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView and its JavaScript timers together so the page runs again when the
        // activity is visible.
        webView.onResume();
        webView.resumeTimers();
        // A non-empty refreshReason means a bridge call opened another screen. The page gets
        // onRefresh with that reason once, for example onRefresh('publish') after toPush, and
        // clearing it afterwards stops a repeat on the next resume.
        if (!TextUtils.isEmpty(refreshReason)) {
            LogUtils2.logDebug("javascript-log", "javascript:onRefresh('" + refreshReason + "')");
            webView.loadUrl("javascript:onRefresh('" + refreshReason + "')");
        }
        refreshReason = "";
    }

    @Override
    protected void bindViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // The url extra key is read through the R.string.url resource, while launch and
            // toActivePage write the literal key "url".
            activeUrl = intent.getStringExtra(getString(R.string.url));
            identification = intent.getStringExtra("identification");
        }
        super.bindViews();
        webView = findView(R.id.webview);
        // A color value of 0 makes the WebView background fully transparent.
        webView.setBackgroundColor(0);
        progressBar = findView(R.id.wv_progress);
        commentBar = findView(R.id.comment_bar);
        commentBar1 = findView(R.id.comment_bar1);
        findView(R.id.comment_back).setOnClickListener(this);
        findView(R.id.comment_back1).setOnClickListener(this);
        findView(R.id.share_image).setOnClickListener(this);
        barTitle1 = findView(R.id.bar_title1);
        title1 = findView(R.id.title1);
        findView(R.id.back1).setOnClickListener(this);
        barTitle = findView(R.id.bar_title);
        actionBar = findView(R.id.actionBar);
        videoFullView = findView(R.id.video_full_view);
        //该对象提供了可以被用于设置WebView属性的方法
        WebSettings settings = webView.getSettings();
        // The chrome client gets the full-screen container so page video can be moved into
        // videoFullView and back.
        chromeClient = new VideoWebChromeClient2(videoFullView, null, webView);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);//设置WebView是否支持JS脚本
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        settings.setAllowFileAccess(true);
        // Network images are blocked while the page loads; onPageFinished lifts the block. It is
        // not set again for later pages.
        settings.setBlockNetworkImage(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.loadUrl(activeUrl);//加载WebView的Url资源
        // Exposes JsBridge to page scripts under the name JsOperation; every @JavascriptInterface
        // method below can be called from the page.
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, mixed http/https content uses compatibility mode. Any
                // Throwable from the call is discarded.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable t) {
        }

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                // Downloads are not handled in the app: the URL goes to whichever app handles
                // ACTION_VIEW, and the lack of such an app is ignored.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }

        });
        // Weibo share results come back through onNewIntent, which passes them to this handler and
        // on to the onWbShare callbacks.
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();
        webView.setWebChromeClient(chromeClient);
        chromeClient.setOnToggledFullscreen(new VideoWebChromeClient2.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Landscape while page video is full screen, portrait when it leaves.
                setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The custom scheme checked here goes to LinkThirdUtils and is never loaded in the
                // WebView.
                if (url.startsWith("pinduoduo://")) {
                    LinkThirdUtils.openLink(url);
                    return true;
                }
                // URLs that SystemUtils.isSameHost reports as on another host than activeUrl open
                // in the browser; returning true stops the WebView from loading them.
                if (!SystemUtils.isSameHost(url, activeUrl)) {
                    AccessUtils.openBrowser(url);
                    return true;
                }
                // Same-host URLs load in place, so they add to WebView history for the back
                // handling.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils2.logDebug("onPageStarted-url", url);
                // The progress bar shows from page start until onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils2.logDebug("onPageFinished-url", url);
                progressBar.setVisibility(View.GONE);
                // Lifts the image block set in bindViews once the first page finishes.
                webView.getSettings().setBlockNetworkImage(false);
                // Each finished page gets the current handle state when its URL qualifies in
                // updateDeviceState.
                updateDeviceState();
            }
        });
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The sensor is only looked up here; events arrive after the page calls registerSensor.
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        LogUtils2.logDebug("ActivePageActivity-Url", activeUrl);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back key order: leave full-screen video first, then step back in history only if the
            // page allowed it via isNeedFinish(false), then hand back to the page when activeTag
            // is "yongjie", and otherwise do the default back. Returning true consumes the key in
            // every case.
            if (chromeClient.isVideoFullscreen()) {
                chromeClient.onHideCustomView();
            } else if (webView.canGoBack() && !needFinish) {
                webView.goBack();
            } else if ("yongjie".equals(activeTag)) {
                webView.loadUrl("javascript:nativeGoBack()");
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * At most one popup exists: any previous one is dismissed and dropped before a new full-screen
     * popup is built from activity_share_pop and anchored at the bottom of the decor view.
     */
    protected void showSharePopup(String shareHintText) {
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }
        View contentView = getLayoutInflater().inflate(R.layout.activity_share_pop, null);
        sharePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View popRootLayout = contentView.findViewById(R.id.popRootView);
        contentView.findViewById(R.id.bg_layout1);

        TextView shareHint = contentView.findViewById(R.id.share_hint_text);
        // An empty or null hint hides the text view. Otherwise the hint is rendered as HTML, with
        // HtmlImageGetter supplying images for img tags.
        if (TextUtils.isEmpty(shareHintText)) {
            shareHint.setVisibility(View.GONE);
        } else {
            shareHint.setVisibility(View.VISIBLE);
            Spanned spanned = Html.fromHtml(shareHintText, new HtmlImageGetter(shareHint, this), null);
            shareHint.setText(spanned);
        }
        // Tapping anywhere on the popup root closes it; the share buttons below take clicks first
        // because they have their own listeners.
        contentView.findViewById(R.id.popRootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSharePopup();
            }
        });
        popRootLayout.setBackgroundColor(this.getResources().getColor(R.color.color_cc14181F));
        // The popup root fades in from alpha 0 to 1 over 500 ms.
        ObjectAnimator.ofFloat(popRootLayout, "alpha", 0f, 1f).setDuration(500).start();
        // A non-null background together with setOutsideTouchable lets touches outside the popup
        // dismiss it.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The six share targets route to this activity's onClick, which sorts them by view id.
        ViewFinder.setOnClickListener(contentView, R.id.pop_copy, this);
        ViewFinder.setOnClickListener(contentView, R.id.pop_qq, this);
        ViewFinder.setOnClickListener(contentView, R.id.pop_qq_space, this);
        ViewFinder.setOnClickListener(contentView, R.id.pop_weixin, this);
        ViewFinder.setOnClickListener(contentView, R.id.pop_weibo, this);
        ViewFinder.setOnClickListener(contentView, R.id.pop_weixin_friend, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Delivers the Weibo result intent so onWbShareSuccess, onWbShareCancel or onWbShareFail
        // runs.
        weiboShareHandler.doResultIntent(intent, this);
    }

    public void reloadWebView() {

        webView.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ results are forwarded only while waitingQqResult is set; the flag is not cleared
        // here, so later results also go to a fresh QqShareListener.
        if (waitingQqResult) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
        }
        // Request code 8209 is the one the bridge passes to
        // FragmentLauncher.openMainPageForResult. A result of 8193 reloads the page so it sees the
        // new login state; other results change nothing.
        if (requestCode == 8209) {

            switch (resultCode) {
                case 8193:
                    reloadWebView();
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        LogUtils2.logDebug("Sensor onSensorChanged");
        // Fires deviceMotionEvent() only when all three axes exceed 10 in absolute value. For
        // example, (11, -12, 10.5) fires, while (11, 12, 9.8) does not because z is too small.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            LogUtils2.logDebug("Sensor onSensorChanged x=>" + x + "," + "y=>" + y + "," + "z=>" + z);
            if (Math.abs(x) > 10 && Math.abs(y) > 10 && Math.abs(z) > 10) {
                webView.loadUrl("javascript:deviceMotionEvent()");
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        LogUtils2.logDebug("Sensor onAccuracyChanged");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.comment_back:
            case R.id.comment_back1:
            case R.id.back1:
                // The header back buttons follow the same order as the back key but ignore
                // needFinish and activeTag: any WebView history is used before the activity
                // finishes.
                if (chromeClient.isVideoFullscreen()) {
                    chromeClient.onHideCustomView();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.ivcancle:
                // Closes every activity in ZApplication.activityList, not just this one.
                finishAllActivities();
                break;
            case R.id.share_image:
                // The header share button does nothing until the page has set shareUrl through
                // share or shareInfo; the empty hint hides the hint text.
                if (!TextUtils.isEmpty(shareUrl)) {
                    showSharePopup("");
                }
                break;
            case R.id.pop_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the share URL to the clipboard and tells the page with shareCallback(5).
                clipboard.setText(shareUrl);
                ToastUtils.showToastRes(R.string.shuoyou_pop_copy_success);
                webView.loadUrl("javascript:shareCallback(5)");
                dismissSharePopup();
                reportExternalShare();
                break;
            case R.id.pop_cancle:
                dismissSharePopup();
                break;
            case R.id.pop_qq:
                // QQ friend share (target 0). The timestamp becomes the transaction string that
                // shareCallback(ShareEvent) later matches, and shareChannel 1 maps to page code 6.
                waitingQqResult = true;
                shareChannel = 1;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToQqWithTarget(0, shareUrl, shareImageUrl, shareTitle, shareContent, String.valueOf(qqShareTime));
                dismissSharePopup();
                // The server report runs as soon as the share is started, whether or not the user
                // completes it.
                reportExternalShare();
                break;
            case R.id.pop_weixin_friend:
                // WeChat target 1 with shareChannel 4; a matching ShareEvent maps it to page code
                // 2.
                shareChannel = 4;
                weixinShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToWeChatWithTransaction(1, shareUrl, shareTitle, shareImageUrl, shareContent, String.valueOf(weixinShareTime));
                dismissSharePopup();
                reportExternalShare();
                break;
            case R.id.pop_weixin:
                // WeChat target 0 with shareChannel 3; a matching ShareEvent maps it to page code
                // 1.
                shareChannel = 3;
                weixinShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToWeChatWithTransaction(0, shareUrl, shareTitle, shareImageUrl, shareContent, String.valueOf(weixinShareTime));
                dismissSharePopup();
                reportExternalShare();
                break;
            case R.id.pop_qq_space:
                // QQ target 1 with shareChannel 2; a matching ShareEvent maps it to page code 3.
                waitingQqResult = true;
                shareChannel = 2;
                qqShareTime = System.currentTimeMillis();
                ShareHelper.getInstance(this).shareToQqWithTarget(1, shareUrl, shareImageUrl, shareTitle, shareContent, String.valueOf(qqShareTime));
                dismissSharePopup();
                reportExternalShare();
                break;
            case R.id.pop_weibo:
                // Weibo does not use the QQ result path, so the flag is cleared. The report below
                // is sent even when the Weibo app is missing and only a toast is shown.
                waitingQqResult = false;
                if (!PackageUtils.isWeiboInstalled(this)) {
                    ToastUtils.showToastRes(R.string.no_install_weibo);
                } else {
                    shareToWeibo();
                }
                dismissSharePopup();
                reportExternalShare();
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses only a showing popup; the reference is kept until showSharePopup replaces it.
     */
    private void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    /**
     * Sends the share report only for pages launched with an identification extra; success,
     * failure and error codes are only logged.
     */
    private void reportExternalShare() {
        if (!TextUtils.isEmpty(identification)) {
            ApiClient.getInstance().getExternalActivityShare(identification, new ResponseCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult baseResult, boolean isSuccess) {
                    LogUtils2.logDebug("ActivePageActivity externalActivityShare onSuccess -= " + baseResult.getMsg());
                }

                @Override
                public void onFailed(BaseResult baseResult) {
                    LogUtils2.logDebug("ActivePageActivity externalActivityShare onFailed -= " + baseResult.getMsg());
                }

                @Override
                public void onErrorCode(int errorCode) {
                    super.onErrorCode(errorCode);
                    LogUtils2.logDebug("ActivePageActivity externalActivityShare onError errorCode -= " + errorCode);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Leaves the shared list, drops any sensor registration made through registerSensor, then
        // tears down the WebView.
        if (ZApplication.activityList.size() > 0) {
            ZApplication.activityList.remove(this);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (webView != null) {
            // The WebView is detached from its parent and stopped, with JavaScript turned off,
            // before destroy(); any Throwable from destroy() is discarded.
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
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; for
     * example, "123" becomes tel:123.
     */
    public void callPhone(String number) {
        //用intent启动拨打电话
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Builds the same ACTION_DIAL intent as callPhone.
     */
    public void callPhoneDirect(String number) {
        //用intent启动拨打电话
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Empty URLs are ignored. When the package checked here is installed, the URL goes straight to
     * the named activity in it; otherwise, or if that launch throws, a plain ACTION_VIEW intent
     * lets the system choose a handler.
     */
    private void openTaobao(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            boolean installedTaobaoApk = PackageUtils.isPackageExists(this, "com.taobao.taobao");
            if (installedTaobaoApk) {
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
        } catch (Throwable t) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void openTmall(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // Same pattern as openTaobao, using the other package and its splash activity as the
            // explicit target.
            boolean installedTmallApk = PackageUtils.isPackageExists(this, "com.tmall.wireless");
            if (installedTmallApk) {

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
        } catch (Throwable t) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Tries the explicit detail activity first. If that throws, clearing the component turns the
     * same intent into a plain ACTION_VIEW for the URL.
     */
    private void openTaobaoDetail(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        } catch (Throwable t) {
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    /**
     * Logged in means the decoded stored account name is non-empty; the missing key defaults to ""
     * before decoding.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }

    /**
     * The text joins content and URL with no separator. For example, content "Join " and URL "u"
     * give "Join u"; a null content becomes "null" by Java string concatenation. The image is
     * passed as imagePath.
     */
    public void shareToWeibo() {
        TextObject textObject = new TextObject();
        textObject.text = shareContent + shareUrl;
        textObject.title = shareTitle;
        textObject.actionUrl = shareUrl;
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = shareImageUrl;
        message.imageObject = imageObject;
        weiboShareHandler.shareMessage(message, false);
    }

    /**
     * Methods here are called from page scripts on a WebView background thread. Those that touch
     * views or start dialogs post to the main thread through ZApplication.runOnMainThread; the
     * others run on the calling thread.
     */
    public class JsBridge {

        /**
         * Finishes all activities in the shared list, on the main thread.
         */
        @JavascriptInterface
        public void exit() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finishAllActivities();
                }
            });

        }

        /**
         * Same "account&device&version" string as getInfo.
         */
        @JavascriptInterface
        public String getUserInfo() {
            return getInfo();
        }

        /**
         * Logs out, then opens the main page for result 8209; onActivityResult reloads the page
         * when it returns 8193.
         */
        @JavascriptInterface
        public void exitToLogin() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.logout();
                    FragmentLauncher.openMainPageForResult(ActivePageActivity.this, 8209);
                }
            });
        }

        /**
         * Returns whatever DeviceInfo2.getDeviceId2 yields for this activity.
         */
        @JavascriptInterface
        public String getIMEI() {

            return DeviceInfo2.getDeviceId2(ActivePageActivity.this);
        }

        /**
         * The URL is handed to any app that handles ACTION_VIEW; no in-app view is used.
         */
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

        /**
         * 获取用户信息
         */
        @JavascriptInterface
        public String getUserInfoStr() {
            // Returns the decoded stored account name, or the decoding of "" when none is stored.
            Log.d("JsOperation##1", StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
            return StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }

        /**
         * 分享
         */
        @JavascriptInterface
        public void share(final String url, final String title, final String
                icUrl, final String content, final String shareHint) {
            // Stores the payload on the bridge thread, replacing an empty image URL and an empty
            // title with fixed defaults, then shows the popup with the given hint on the main
            // thread.
            Log.d("JsOperation##4", url);
            shareUrl = url;
            if (TextUtils.isEmpty(icUrl)) {
                shareImageUrl = "http://cdn.vendor.example//data/game/type/201705171110052583.jpg";
            } else {
                shareImageUrl = icUrl;
            }
            if (TextUtils.isEmpty(title)) {
                shareTitle = "游戏中心";
            } else {
                shareTitle = title;
            }

            shareContent = content;
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    showSharePopup(shareHint);

                }
            });
        }

        /**
         * 分享
         */
        @JavascriptInterface
        public void sharePage(final String title, final String content, final String
                imageUrl, final String url, final String pageTag) {
            // Opens SocialShareActivity in share-only mode on the main thread, with the fixed
            // default image used when imageUrl is empty.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String iconUrl;
                    if (TextUtils.isEmpty(imageUrl)) {
                        iconUrl = "http://cdn.vendor.example//data/game/type/201705171110052583.jpg";
                    } else {
                        iconUrl = imageUrl;
                    }
                    SocialShareEntity socialShareEntity = new SocialShareEntity(title, content, iconUrl, url);
                    socialShareEntity.setOnlyShare(true);
                    socialShareEntity.setPageTag(pageTag);
                    SocialShareActivity.start(ActivePageActivity.this, socialShareEntity);
                }
            });
        }

        @JavascriptInterface
        public void sharePage(final String title, final String content, final String
                imageUrl, final String url, final String pageTag, String activityType) {
            // Unlike the five-argument form, this starts SocialShareActivity on the calling
            // thread. It also records activityType in activeType, which
            // shareCallback(ShareClickEvent) later sends, and uses the active id from
            // setActiveInfo, or "0" when none is set.
            Log.d("JsOperation##4", "sharePage  activityType " + activityType);
            activeType = activityType;
            String iconUrl;
            if (TextUtils.isEmpty(imageUrl)) {
                iconUrl = "http://cdn.vendor.example//data/game/type/201705171110052583.jpg";
            } else {
                iconUrl = imageUrl;
            }
            SocialShareEntity socialShareEntity = new SocialShareEntity(title,
                    content, iconUrl, url, activityType, activeInfo != null ? activeInfo.getActiveId() : "0");
            socialShareEntity.setOnlyShare(true);
            socialShareEntity.setPageTag(pageTag);
            SocialShareActivity.start(ActivePageActivity.this, socialShareEntity);
        }

        @JavascriptInterface
        public void shareInfo(final String url, final String title, final String
                icUrl, final String content, final String pageTag) {
            // Sets the same share fields and defaults as share but shows no popup; the header
            // share button then opens it.
            Log.d("JsOperation##4", "share");
            shareUrl = url;
            if (TextUtils.isEmpty(icUrl)) {
                shareImageUrl = "http://cdn.vendor.example//data/game/type/201705171110052583.jpg";
            } else {
                shareImageUrl = icUrl;
            }
            if (TextUtils.isEmpty(title)) {
                shareTitle = "游戏中心";
            } else {
                shareTitle = title;
            }

            shareContent = content;
        }

        @JavascriptInterface
        public void closeKeyboard() {
            // Hides the soft keyboard on the main thread through hideKeyboard.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                }
            });
        }

        /**
         * 获取设备号
         */
        @JavascriptInterface
        public String getDeviceId() {
            // Raw stored device id, or "" when the key is absent.
            Log.d("JsOperation##2", DefaultPrefs.getInstance().getString("key_device_id", ""));
            return DefaultPrefs.getInstance().getString("key_device_id", "");
        }

        /**
         * 获取版本号
         */
        @JavascriptInterface
        public int getVesion() {
            // Current app version code.
            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
            return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
        }

        /**
         * 获取用户信息
         */
        @JavascriptInterface
        public String getInfo() {
            // Builds "account&deviceId&versionCode". For example, account "n", device "d" and
            // version 42 give "n&d&42"; missing values leave empty fields, such as "&&42".
            String userinfo = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")) + "&" + DefaultPrefs.getInstance().getString("key_device_id", "") + "&"
                    + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
            Log.d("JsOperation##5", userinfo);
            return userinfo;
        }

        @JavascriptInterface
        public String getUserId() {
            // Decoded stored user id.
            return StringUtils.decode(DefaultPrefs.getInstance().getString("key_user_id", ""));
        }

        /**
         * 判断登录
         */
        @JavascriptInterface
        public boolean checkLogin() {
            // Reports the isLoggedIn result.
            Log.d("JsOperation##6", isLoggedIn() + "");
            return isLoggedIn();
        }

        /**
         * 去登录
         */
        @JavascriptInterface
        public void toLogin() {
            // Shows a toast, then opens the main page with request code 8209, so a returned 8193
            // reloads this page.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPageForResult(ActivePageActivity.this, 8209);
                }
            });
        }

        /**
         * "1" shows the comment bar and hides the action bar, "2" does the reverse, "3" hides
         * both; any other value, including null, changes nothing.
         */
        @JavascriptInterface
        public void bar(final String type) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if ("1".equals(type)) {
                        commentBar.setVisibility(View.VISIBLE);
                        actionBar.setVisibility(View.GONE);
                    } else if ("2".equals(type)) {
                        actionBar.setVisibility(View.VISIBLE);
                        commentBar.setVisibility(View.GONE);
                    } else if ("3".equals(type)) {
                        actionBar.setVisibility(View.GONE);
                        commentBar.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Prefixing with "" turns a null title into the text "null" in both title
                    // views.
                    barTitle.setText("" + title);
                    title1.setText("" + title);
                }
            });
        }

        @JavascriptInterface
        public void showBar(final String title, final String type) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Picks which comment bar shows the title: "1" the first, "2" the second, "3"
                    // neither. type is dereferenced, so it must be non-null, unlike in bar.
                    if (type.equals("1")) {
                        commentBar.setVisibility(View.VISIBLE);
                        barTitle.setText("" + title);
                        commentBar1.setVisibility(View.GONE);
                    } else if (type.equals("2")) {
                        commentBar1.setVisibility(View.VISIBLE);
                        barTitle1.setText("" + title);
                        commentBar.setVisibility(View.GONE);
                    } else if (type.equals("3")) {
                        commentBar1.setVisibility(View.GONE);
                        commentBar.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Finishes this page first and posts ToMyGameEvent on the bus 300 ms later.
         */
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
                    }, 300);
                }
            });

        }

        @JavascriptInterface
        public void toShuoyouList() {
            // Starts the list screen from the bridge thread with a null Bundle.
            FragmentLauncher.openShuoyouList(ActivePageActivity.this, (Bundle) null);
        }

        @JavascriptInterface
        public String getGameMoney() {
            // Returns AppState.deviceTag as it stands.
            return AppState.deviceTag;
        }

        @JavascriptInterface
        public void finishPage() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Steps back in WebView history when possible, else finishes; needFinish is
                    // not consulted.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });

        }

        @JavascriptInterface
        public float getStatusBarHeight() {
            // Dimension px74 converted to whole pixels and returned as a float.
            return getResources().getDimensionPixelOffset(R.dimen.px74);
        }

        @JavascriptInterface
        public void toYouZanWeb(final String url) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Logged-in users go to YouzanWebActivity. Others are sent to the main page
                    // for result 8209 and must call this again after logging in.
                    if (isLoggedIn()) {
                        YouzanWebActivity.start(ActivePageActivity.this, url);
                    } else {
                        FragmentLauncher.openMainPageForResult(ActivePageActivity.this, 8209);
                    }

                }
            });
        }

        @JavascriptInterface
        public String getYouZanOpenId() {
            // Stored "yz_open_id" value, or "" when absent.
            return DefaultPrefs.getInstance().getString("yz_open_id", "");
        }

        @JavascriptInterface
        public void jsCallPhone(String phone) {
            callPhone(phone);
        }

        @JavascriptInterface
        public void jsCallPhone1(String phone) {
            callPhoneDirect(phone);
        }

        @JavascriptInterface
        public void toQQ(String url) {
            // With QQ installed, the URL is opened as ACTION_VIEW with FLAG_ACTIVITY_CLEAR_TOP;
            // otherwise a toast is shown.
            if (SystemUtils.isQqInstalled(ZApplication.getAppContext())) {
                Intent qq = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                qq.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                qq.setAction(Intent.ACTION_VIEW);
                startActivity(qq);
            } else {
                ToastUtils.showReplacingToast("请先安装QQ再试!");
            }
        }

        @JavascriptInterface
        public void toActivePage(String url) {
            // Starts a new instance of this activity for the URL, with no identification extra, so
            // that instance sends no external share reports.
            Log.d("JsOperation", "toActivePage-url : " + url);
            Intent activeIntent = new Intent();
            activeIntent.setClass(ActivePageActivity.this, ActivePageActivity.class);
            activeIntent.putExtra("url", url);
            startActivity(activeIntent);
        }

        @JavascriptInterface
        public void registerSensor() {
            if (accelerometerSensor == null || sensorManager == null) return;
            // Registers this activity as listener at SENSOR_DELAY_GAME, so readings reach
            // onSensorChanged. It does nothing on devices without an accelerometer.
            sensorManager.registerListener(ActivePageActivity.this, accelerometerSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }

        @JavascriptInterface
        public void unregisterSensor() {
            if (accelerometerSensor == null || sensorManager == null) return;
            // Stops accelerometer events for this activity; onDestroy also unregisters every
            // sensor.
            sensorManager.unregisterListener(ActivePageActivity.this, accelerometerSensor);
        }

        @JavascriptInterface
        public void hideTitleBar() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Hides both comment bars and the action bar.
                    commentBar.setVisibility(View.GONE);
                    commentBar1.setVisibility(View.GONE);
                    actionBar.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void toThemeList() {
            // Opens ThemeListActivity from the bridge thread.
            ThemeListActivity.start(ActivePageActivity.this);
        }

        @JavascriptInterface
        public void toTopics(String themeId, String name, boolean isPlay, String identification) {
            LogUtils2.logDebug("ActivePageActivity-log", "toTopics");
            // "browse" makes the next onResume call onRefresh('browse'). The name argument is not
            // passed on.
            refreshReason = "browse";
            SubjectTalkActivity.startWithStatus(ActivePageActivity.this, themeId, isPlay, identification);
        }

        @JavascriptInterface
        public void toTopics(String themeId, String name, boolean isPlay, String identification, String activityType) {
            LogUtils2.logDebug("ActivePageActivity-log", "toTopics");
            // Same as the four-argument form, but it also passes activityType to
            // SubjectTalkActivity.startWithType.
            refreshReason = "browse";
            SubjectTalkActivity.startWithType(ActivePageActivity.this, themeId, isPlay, identification, activityType);
        }

        @JavascriptInterface
        public String getChannel() {
            Log.d("JsOperation##3", "getChannel():" + AppHelper.getChannel());
            // Returns AppHelper.getChannel().
            return AppHelper.getChannel();
        }

        @JavascriptInterface
        public String getTag() {
            // Fixed string that lets the page identify its host screen.
            return "ActivePageActivity";
        }

        @JavascriptInterface
        public boolean isPub() {
            // Always reports false.
            return false;
        }

        @JavascriptInterface
        public void isNeedFinish(boolean isNeedFinish) {
            // false lets the back key and back() use WebView history first; true, the default,
            // skips it.
            needFinish = isNeedFinish;
        }

        @JavascriptInterface
        public void back() {
            // Same order as the back key but without the activeTag branch.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (chromeClient.isVideoFullscreen()) {
                        chromeClient.onHideCustomView();
                    } else if (webView.canGoBack() && !needFinish) {
                        webView.goBack();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }

        @JavascriptInterface
        public void toPush(String themeId, String name) {
            // Sets the refresh reason at once, but opens the publish screen only when activeInfo
            // has been set through setActiveInfo; otherwise nothing opens, yet the next resume
            // still sends onRefresh('publish').
            refreshReason = "publish";
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (activeInfo != null) {
                        CommunityPushActivity.openRegionTopicActive(ActivePageActivity.this, "", "", "", themeId, name, true, activeInfo.getActiveId());
                    }
                }
            });

        }

        @JavascriptInterface
        public void toPush(String themeId, String name, String activeId) {
            // Like the two-argument form, but the page supplies the active id, so activeInfo is
            // not needed.
            refreshReason = "publish";
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CommunityPushActivity.openRegionTopicActive(ActivePageActivity.this, "", "", "", themeId, name, true, activeId);
                }
            });

        }

        @JavascriptInterface
        public void toPush1(final String themeId, final String name, final String activeId) {
            // Builds a PostDetailBean holding one topic with the given id and name, plus the
            // active id, and opens the post publisher with it.
            refreshReason = "publish";
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PostDetailBean postDetail = new PostDetailBean();
                    List<PostDetailBean.TopicsNameArr> mTopics = new ArrayList<>();
                    PostDetailBean.TopicsNameArr topics = new PostDetailBean.TopicsNameArr();
                    topics.setTopicsId(themeId);
                    topics.setTopicsName(name);
                    mTopics.add(topics);
                    postDetail.setTopicsNameArr(mTopics);
                    postDetail.setActiveId(activeId);
                    CommunityPublishPostActivity.startWithPost(ActivePageActivity.this, postDetail);
                }
            });
        }

        @JavascriptInterface
        public void toPush() {
            LogUtils2.logDebug("ActivePageActivity-log", "toPush");
            // Opens the publisher with no topic or active id preset.
            refreshReason = "publish";
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CommunityPushActivity.start(ActivePageActivity.this);
                }
            });

        }

        @JavascriptInterface
        public void toPostDetail(final String url) {
            // Opens the URL in CommonWebviewActivity on the main thread; refreshReason is left
            // unchanged.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils2.logDebug("ActivePageActivity-log", "toPostDetail : " + url);
                    CommonWebviewActivity.startWithUrl(ActivePageActivity.this, url);
                }
            });
        }


        @JavascriptInterface
        public void toPersonalHomepage(final String id) {
            // The fixed 1 is passed through to PersonalHomepageFirstActivity.start as it stands.
            PersonalHomepageFirstActivity.start(ActivePageActivity.this, id, 1);
        }

        @JavascriptInterface
        public void toYZ(final String url) {
            // Opens YouzanWebActivity without the login check that toYouZanWeb makes.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    YouzanWebActivity.start(ActivePageActivity.this, url);
                }
            });
        }

        @JavascriptInterface
        public void setActiveTag(String tag) {
            // Only the value "yongjie" changes behavior, in onKeyDown.
            activeTag = tag;
        }

        @JavascriptInterface
        public void setActiveInfo(final String activeInfoJson) {
            LogUtils2.logDebug("ActivePageActivity-log", "activeInfoJson : " + activeInfoJson);
            // Gson parsing replaces any earlier activeInfo; malformed JSON makes Gson throw and
            // leaves the field unchanged.
            activeInfo = new Gson().fromJson(activeInfoJson, ActiveInfo.class);
        }

        @JavascriptInterface
        public void acquireSkin(String skinId) {
            // Posts the skin id on the bus; a ThemeChangeEvent that follows makes
            // refreshThemeSetting recreate this activity.
            BusProvider.post(new ObtainedThemeEvent(skinId));
        }

        @JavascriptInterface
        public void toTopicsPage(final String topicsUrl) {
            // "common" makes the next onResume call onRefresh('common').
            refreshReason = "common";
            LogUtils2.logDebug("ActivePageActivity-log", "toTopicsPage : " + topicsUrl);
            SubjectTalkActivity.start(ActivePageActivity.this, topicsUrl);
        }

        @JavascriptInterface
        public void jumpWeChatCommunity() {
            // With WeChat installed, launches the mini program at the fixed path through
            // WXApiManager; otherwise a toast is shown.
            if (WXApiManager.getInstance().isWxInstalled()) {
                LogUtils2.logDebug("ActivePageActivity-log", "jumpWeChatCommunity");
                WXApiManager.getInstance().launchMiniProgram("pages/common/blank-page/index?weappSharePath=pages%2Fhome%2Ffeature%2Findex%3Falias%3DipQ6WFFK79%26kdt_id%3DYOUR_SHOP_ID");
            } else {
                ToastUtils.showReplacingToast("请安装微信");
            }
        }

        @JavascriptInterface
        public void copyActivityToken(final String text) {
            LogUtils2.logDebug("ActivePageActivity-log", "text : " + text);
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Empty or null text is ignored; otherwise it is copied and a toast confirms.
                    if (!TextUtils.isEmpty(text)) {
                        ClipboardUtils.copyText(ActivePageActivity.this, text);
                        ToastUtils.showToast("已复制分享链接");
                    }
                }
            });
        }

        @JavascriptInterface
        public void jumpToBrowser(final String url) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    PackageManager manager = getPackageManager();
                    // Checks that at least one activity resolves the VIEW intent before starting
                    // it, so a missing handler shows a toast rather than failing the launch.
                    List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
                    if (infos.size() > 0) {//说明系统中有该资源对应的app
                        startActivity(intent);
                    } else {//说明系统没有安装能处理http协议的应用
                        ToastUtils.showReplacingToast("请安装浏览器");
                    }
                }
            });
        }

        @JavascriptInterface
        public void saveActivityImage(final String url) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // An empty URL only shows a toast; otherwise the image is downloaded into
                    // imageSavePath.
                    if (TextUtils.isEmpty(url)) {
                        ToastUtils.showReplacingToast("图片地址为空");
                    } else {
                        // The name uses the current epoch milliseconds, as in img_<millis>.jpg, so
                        // saves made at different milliseconds do not overwrite each other.
                        final String fileName = "img_" + new Date().getTime() + ".jpg";
                        ApiClient.getInstance().downloadFile(url, fileName, imageSavePath, new FileCallBack(imageSavePath, fileName) {
                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                            }

                            @Override
                            public void onResponse(final File file, int id) {
                                // The saved toast appears as soon as the download completes,
                                // before the media scan has run.
                                ToastUtils.showReplacingToast("图片已保存至相册");
                                // Below API 29 a scan broadcast adds the file to the gallery; from
                                // API 29 on, MediaScannerConnection scans the path as image/jpeg
                                // and only logs the result.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    // 把文件插入到系统图库
                                    Uri uri = Uri.fromFile(file);
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                    sendBroadcast(mediaScanIntent);
                                } else {
                                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()},
                                            new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                    LogUtils2.logDebug("saveActivityImage MediaScanner path = " + path + " --uri-= " + uri);
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onError(okhttp3.Call call, Exception e, int id) {
                                // Any download error only shows a toast.
                                ToastUtils.showReplacingToast("图片保存失败");
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Only events whose source equals SOURCE_JOYSTICK exactly are handled here; they are
        // always consumed, even with the hat centred. One event can send two codes: hat x 1 and y
        // -1 give onKeyDown(8), then onKeyDown(2).
        if (event.getSource() == InputDevice.SOURCE_JOYSTICK) {
            final float STATE_RIGHT = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            final float STATE_DOWN = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
            if (STATE_RIGHT == 1) {
                LogUtils2.logInfo("dispatchGenericMotionEvent STATE_RIGHT");
                webView.loadUrl("javascript:onKeyDown(" + flagRight + ")");
            } else if (STATE_RIGHT == -1) {
                LogUtils2.logInfo("dispatchGenericMotionEvent STATE_LEFT");
                webView.loadUrl("javascript:onKeyDown(" + flagLeft + ")");
            }
            if (STATE_DOWN == 1) {
                LogUtils2.logInfo("dispatchGenericMotionEvent STATE_DOWN");
                webView.loadUrl("javascript:onKeyDown(" + flagDown + ")");
            } else if (STATE_DOWN == -1) {
                LogUtils2.logInfo("dispatchGenericMotionEvent STATE_UP");
                webView.loadUrl("javascript:onKeyDown(" + flagUp + ")");
            }
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // On key release, L1 sends onKeyDown(16) and L2 sends onKeyDown(32). The event still goes
        // to super either way.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1) {
                LogUtils2.logInfo("dispatchKeyEvent " + event.getKeyCode());
                webView.loadUrl("javascript:onKeyDown(" + flagButtonA + ")");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2) {
                LogUtils2.logInfo("dispatchKeyEvent " + event.getKeyCode());
                webView.loadUrl("javascript:onKeyDown(" + flagButtonB + ")");
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWbShareSuccess() {
        // Page code 4 marks a completed Weibo share; cancel and failure only show toasts.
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
        // Rebuilds the activity so the new theme applies; the WebView page is loaded again.
        recreate();
    }

    @Subscribe
    public void shareCallback(ShareEvent event) {
        // A result counts only when both its platform and its time string match the last share
        // started here. WeChat target 0 (shareChannel 3) gives code 1 and target 1 (shareChannel
        // 4) gives code 2; QQ friend (1) gives code 6 and QQ space (2) gives code 3.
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

    @Subscribe
    public void shareCallback(ShareClickEvent shareClickEvent) {
        // Reports the share type with the active id, or "" when activeInfo is unset, and the
        // activeType from the six-argument sharePage. Only success tells the page, through
        // onRefresh('share').
        ApiClient.getInstance().getActivityShare(activeInfo == null ? "" : activeInfo.getActiveId(), shareClickEvent.getShareType(), activeType, new ResponseCallback<BaseDataResult<List>>() {
            @Override
            public void onSuccess(BaseDataResult<List> listBaseDataResult, boolean isSuccess) {
                webView.loadUrl("javascript:onRefresh('share')");
                LogUtils2.logDebug("javascript-log", "javascript:onRefresh('share')");
            }

            @Override
            public void onFailed(BaseDataResult<List> listBaseDataResult) {

            }
        });
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whichever view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Subscribe
    public void deviceChangeByOtto(DeviceChangeEvent event) {
        // Re-sends the handle state whenever a DeviceChangeEvent arrives.
        updateDeviceState();
    }

    private void updateDeviceState() {
        // Applies only to pages whose URL equals the web root plus "btActivity/#/" or contains
        // "isHandleActive". A non-empty AppState.userIdText sends getHandleState(1), otherwise
        // getHandleState(0).
        if (activeUrl.equals(AppUrls.getWebRootUrl() + "btActivity/#/") || activeUrl.contains("isHandleActive")) {
            if (!TextUtils.isEmpty(AppState.userIdText)) {
                LogUtils2.logInfo("DeviceChangeEvent connect");
                webView.loadUrl("javascript:getHandleState(1)");
            } else {
                LogUtils2.logInfo("DeviceChangeEvent disConnect");
                webView.loadUrl("javascript:getHandleState(0)");
            }
        }
    }
}
