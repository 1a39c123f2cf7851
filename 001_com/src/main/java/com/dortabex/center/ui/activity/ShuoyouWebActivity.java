/*
 * Shows one content item in a WebView, built from a ShuoyouDetail passed in the launching intent,
 * and loads its URL with the item id appended as the vid query parameter. Page scripts reach the
 * activity through the JsBridge object registered as JsOperation. Bridge calls do their UI work on
 * the main thread, either through ZApplication.runOnMainThread or through the weakly held
 * ActivityHandler. The bottom bar drives like, comment and share actions, and the share popup
 * sends the share fields last set by the intent or by a page's share call to QQ, WeChat, Weibo or
 * the clipboard. bindViews must run parseIntent before initViews, because initWebView loads
 * fullUrl and reads outMessage, which parseIntent fills.
 */
package com.dortabex.center.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.otto.Subscribe;
import com.tencent.tauth.Tencent;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.BrowseTimeData;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.manager.CollectManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CollectionChangeEvent;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.callback.QqShareListener;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.preview.GPreviewBuilder;
import com.dortabex.center.ui.preview.enitity.ThumbViewInfo;
import com.dortabex.center.ui.tools.VideoWebChromeClient2;
import com.dortabex.center.ui.widget.ScrollWebView;
import com.dortabex.center.ui.widget.dialog.InjectDialogFragment;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One activity instance acts as the click listener for every button, the Weibo share callback and
 * the WebView scroll listener, so each callback below reads and writes the same share and state
 * fields.
 */
public class ShuoyouWebActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener, WbShareCallback, ScrollWebView.OnScrollListener {

    private ScrollWebView webView;

    private ProgressBar progressBar;

    private ImageView shareView;

    private ImageView loveView;

    private ImageView commentView;

    private ImageView shuoyouBackView;
    private PopupWindow popupWindow;
    /**
     * Base URL of the detail without the vid parameter; its host decides which links stay inside
     * the WebView and which pages may read account data through the bridge.
     */
    private String url;
    private String sharePhoto;
    private String shareTitle;
    /**
     * Starts as fullUrl and is overwritten whenever the page calls share, so the popup always
     * shares the most recent value.
     */
    private String shareUrl;
    private ShuoyouDetail detail;
    private WbShareHandler shareHandler;
    private boolean liked;
    private boolean goBackFlag;
    /**
     * Set to true just before a QQ share and to false before a Weibo share; onActivityResult
     * forwards results to the Tencent SDK only while it is true.
     */
    private boolean pendingQqShare;
    private String fullUrl;
    /**
     * Written on the main thread in onPageStarted and read by JsBridge getters on the WebView's
     * JavaScript thread; volatile makes the latest host visible to that thread.
     */
    private volatile String currentPageHost;
    private VideoWebChromeClient2 chromeClient;
    private ViewGroup videoLayout;
    /**
     * True while the page reports fullscreen through hidefoot; while it is set, the back key
     * leaves page fullscreen instead of navigating. Cleared by showfoot, onResume and the back
     * key.
     */
    private boolean fullScreen;

    private TextView headTextView;

    private String shuoyouId;
    /**
     * Evaluated in the page by the comment button, and only after the login check in
     * triggerContentClick passes.
     */
    private final String contentClickScript = "javascript:contentClick()";
    private View actionBar;
    private TextView barTitle;
    private float alphaValue = 1;
    private String outMessage;
    private View viewBar;
    private View commentBar;
    private ImageView commentBackView;
    private final String[] typeIds = {"6", "5", "7"};
    /**
     * Passed to the analytics reporter on every onResume and onPause; its page name is set once in
     * bindViews.
     */
    private BrowseTimeData browseTime = new BrowseTimeData();
    /**
     * Reused for every preview and cleared first, so the preview always holds exactly one image.
     */
    private ArrayList<ThumbViewInfo> thumbInfos = new ArrayList<ThumbViewInfo>();
    /**
     * One handler per activity; onDestroy removes its pending messages so a delayed message cannot
     * touch released views.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * Holds the activity only through a WeakReference, so a queued or delayed message does not
     * keep a finished activity in memory; messages that arrive after it is collected are dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<ShuoyouWebActivity> activityRef;
        public ActivityHandler(ShuoyouWebActivity activity) {
            activityRef = new WeakReference<ShuoyouWebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final ShuoyouWebActivity activity = activityRef.get();
                if (activity != null) {
                    switch (msg.what) {
                        case 1:
                            // window alpha carried as a Float
                            float value = (float)msg.obj;
                            activity.setWindowAlpha(value);
                            break;
                        case 3:
                            // footer shown again: restore scroll tracking and back button
                            activity.webView.setmOnScrollListener(activity);
                            activity.shuoyouBackView.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } catch (Exception e) {
                LogUtils2.logError(e+"");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers in the app-wide list that finishAllActivities walks; onDestroy removes it
        // again.
        ZApplication.activityList.add(this);
        // The window may draw behind the system bars. The flag is set before super.onCreate and
        // initImmersive run.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        super.onCreate(savedInstanceState);
        initImmersive(this);
    }

    @Override
    protected void bindViews() {
        // barTitle has to be found before parseIntent runs, because parseIntent writes the bar
        // title text.
        super.bindViews();
        viewBar = (View) findView(R.id.view_bar);
        commentBar = (View) findView(R.id.comment_bar);
        actionBar = (View) findView(R.id.actionbar);
        barTitle = (TextView) findView(R.id.bar_title);
        // Order matters: parseIntent fills url, shuoyouId and outMessage, initViews loads the page
        // from them, and refreshLoveState needs both loveView and shuoyouId.
        parseIntent();
        initViews();
        refreshLoveState();
        // Created before any share can be tapped; onNewIntent later hands the Weibo result intent
        // to this handler.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        browseTime.setPageName("page_shuoyou_detai");
        ViewFinder.findView(this, R.id.comment_back3, this);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The detail travels as the shuoyou_data extra; when it is absent, every URL and share
            // field stays null.
            detail = (ShuoyouDetail) intent.getExtras().get("shuoyou_data");
            if (detail != null) {
                // An empty photo or title gets a fixed default, so the share popup always has an
                // image and a title to send.
                if (TextUtils.isEmpty(detail.getPhotopath())) {
                    detail.setPhotopath("http://theme.cdn.example//data/game/type/201705171110052583.jpg");
                }
                sharePhoto = detail.getPhotopath();
                if (TextUtils.isEmpty(detail.getTitle()))
                    detail.setTitle("示例质控");
                shareTitle = detail.getTitle();
                url = detail.getUrl();
                shuoyouId = detail.getId();
                // For example, url ".../page" and id "12" give ".../page?vid=12".
                fullUrl = url + "?vid=" + shuoyouId;
                Log.d("ShuoyouWebActivity",fullUrl);
                // Copied before the emptiness check, so shareUrl keeps the composed value even
                // when fullUrl is cleared below.
                shareUrl = fullUrl;
                // A missing url or id shows a toast and nulls fullUrl, which makes initWebView
                // skip loading.
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(shuoyouId)) {
                    ToastUtils.showReplacingToastRes(R.string.no_data);
                    fullUrl = null;
                }
                barTitle.setText(TextUtils.isEmpty(detail.getBarTitle()) ? "说游详情" : detail.getBarTitle());
            }

            // The "out" extra is set by restartWithMessage; when it is present, the message is
            // shown in a dialog over the loaded page.
            outMessage = (String) intent.getExtras().get("out");
        }
    }


    protected void initViews() {
        videoLayout = (ViewGroup) ViewFinder.findView(this, R.id.videoLayout);
        headTextView = (TextView) ViewFinder.findView(this, R.id.head_tv);

        // Each button created with this as listener is dispatched through onClick by its view id.
        commentBackView = (ImageView) ViewFinder.findView(this, R.id.comment_back, this);
        shuoyouBackView = (ImageView) ViewFinder.findView(this, R.id.shuoyou_back, this);
        loveView = (ImageView) ViewFinder.findView(this, R.id.shuoyou_love, this);
        shareView = (ImageView) ViewFinder.findView(this, R.id.shuoyou_forward, this);
        commentView = (ImageView) ViewFinder.findView(this, R.id.shuoyou_comment, this);
        webView = (ScrollWebView) ViewFinder.findView(this, R.id.shuoyou_webview);
        // Color 0 is fully transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0);
        progressBar = (ProgressBar) ViewFinder.findView(this, R.id.shuoyou_progress);
        initWebView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Pages are laid out in a single column and fitted to the view width through wide viewport
        // and overview mode.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettingsReady = true;
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page scripts call these methods as JsOperation.name(...); they run on a WebView
        // background thread, not the main thread.
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        // Drives the top bar fade in onScrolled; hidefoot detaches it, and the back key or handler
        // message 3 attaches it again.
        webView.setmOnScrollListener(this);
        initWebClient();
        try {
            // The mixed content setting exists only from API 21; any failure applying it is
            // ignored.
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable e) {
        }

        // Downloads are not handled in the WebView; the URL goes to whatever app handles
        // ACTION_VIEW, and nothing happens if no app handles it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        // Both branches load fullUrl; a non-empty "out" message also opens a one-button dialog
        // over the page.
        if (TextUtils.isEmpty(outMessage)) {
            if (fullUrl != null) webView.loadUrl(fullUrl);
        } else {
            if (fullUrl != null) webView.loadUrl(fullUrl);
            InjectDialogFragment fragment = InjectDialogFragment.newInstance(true);
            fragment.setMessage(outMessage);
            fragment.setButtonText(StringHelper.getStringRes(R.string.I_know));
            fragment.show(getSupportFragmentManager(), "");
        }
    }

    private void initWebClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // The host of every page that starts loading is recorded here; isContentPage
                // compares it with the detail URL's host.
                currentPageHost = s == null ? null : Uri.parse(s).getHost();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-host links load inside the WebView (false lets it proceed). Any other host
                // opens in the external browser, and returning true blocks it here.
                if (SystemUtils.isSameHost(url, ShuoyouWebActivity.this.url)) {
                    return false;
                }
                AccessUtils.openBrowser(url);
                return true;
            }
        });
        // Full-screen video is moved into videoLayout by this chrome client.
        chromeClient = new VideoWebChromeClient2(videoLayout, null, webView);
        webView.setWebChromeClient(chromeClient);


    }

    @Override
    public void onWbShareSuccess() {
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

    @Override
    public void onScrollDirection(boolean b, boolean b1) {
        Log.i("#############","2");

    }

    @Override
    public void onScrolled(int i, int i1, int i2, int i3) {
        Log.i("#############","1");
        final int[] location = new int[2];
        webView.getLocationOnScreen(location);
        if (location[1] < 0 && Math.abs(location[1]) < 200) {
            final float value = Math.abs(location[1]) / 200.0f;
            Log.i("#############",""+value);
            viewBar.setAlpha(value > 0.3f ? 0.3f : value);
        }
    }

    private boolean webSettingsReady = false;

    /**
     * Returns false when url is empty, when it has no host, or when no page host is known yet
     * (equalsIgnoreCase(null) is false); the comparison ignores case.
     */
    private boolean isContentPage() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String contentHost = Uri.parse(url).getHost();
        return contentHost != null && contentHost.equalsIgnoreCase(currentPageHost);
    }

    public void hideKeyboard() {
        // Hides the soft keyboard using the decor view's window token, whichever view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    private void refreshLoveState() {
        // The liked state comes from CollectManager's local record, so it reflects the collection
        // as it stands when the screen opens.
        liked = CollectManager.getInstance().isShuoyouCollected(shuoyouId);
        loveView.setImageResource(liked ?  R.mipmap.shuoyou_love_entity_while : R.mipmap.shuoyou_love_empty_while);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so browse time is measured per visible period.
        AnalyticsReporter.getInstance().onPageStart(this,browseTime);
        goBackFlag = false;
        // Any page fullscreen state is dropped on resume, so the back key navigates normally after
        // returning.
        fullScreen = false;
        if (webView != null)
            webView.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo SDK returns its share result as a new intent; doResultIntent turns it into
        // onWbShareSuccess, onWbShareCancel or onWbShareFail.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fullScreen) {
            fullScreen = false;
            webView.setmOnScrollListener(this);
            shuoyouBackView.setVisibility(View.VISIBLE);
            // Tells the page to leave its fullscreen mode after the native state has been
            // restored.
            webView.loadUrl("javascript:exitFull()");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            goBackFlag = false;
            webView.goBack();  // goBack()表示返回WebView的上一页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAllActivities();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages, such as a delayed showfoot message, before the views are
        // released.
        handler.removeCallbacksAndMessages(null);
        ZApplication.activityList.remove(this);
        if (webView != null) {
            // The WebView is detached from its parent and stopped before destroy; exceptions
            // thrown by destroy are ignored.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.clearScrollListener();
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

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsReporter.getInstance().onPageEnd(this,browseTime);
        if (webView != null)
            webView.onPause();
    }

    private void finishAllActivities() {
        if (ZApplication.activityList.size() > 0 && ZApplication.activityList != null) {
            // Finishes every activity in the shared list, this one included.
            for (Activity activity : ZApplication.activityList) {
                activity.finish();
            }
        }
    }

    /**
     * Each method is invoked from page JavaScript on a WebView thread; methods that touch views
     * post a Runnable to the main thread.
     */
    class JsBridge {
        @JavascriptInterface
        public void contentFooter() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void checkLogin() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPageForResult(ShuoyouWebActivity.this, 4105);
                }
            });
        }

        @JavascriptInterface
        public void backShow(){
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    shuoyouBackView.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void hidefoot(final boolean hide){
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    webView.setmOnScrollListener(null);
                    fullScreen = hide;
                    shuoyouBackView.setVisibility(View.INVISIBLE);
                }
            });
        }
        @JavascriptInterface
        public void showfoot(){
            fullScreen = false;
            handler.sendEmptyMessageDelayed(3,200);
        }

        @JavascriptInterface
        public void toGameDetail(final String gameId){
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    FragmentLauncher.openGameDetailNewTask(ZApplication.getAppContext(), gameId, "game_detail",false);
                }
            });
        }
        @JavascriptInterface
        public void noSpeak(final String message, final String code){
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (code.equals("2005")) {
                        SystemUtils.logout();
                        BusProvider.post(new UserInfoChangeEvent());
                        ShuoyouWebActivity.this.restartWithMessage(message);
                    }
                    InjectDialogFragment fragment = InjectDialogFragment.newInstance(true);
                    fragment.setMessage(message);
                    fragment.setButtonText(StringHelper.getStringRes(R.string.I_know));
                    fragment.show(getSupportFragmentManager(), "");
                }
            });
        }
        @JavascriptInterface
        public void enLargeImageView(final String imageUrl){
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Delegates to previewImage, which shows the tapped image alone.
                    previewImage(imageUrl);
                }
            });

        }

        @JavascriptInterface
        public String sendUserInfo() {
            if (!isContentPage()) {
                return "";
            }
            return StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }

        @JavascriptInterface
        public void share(final String nu01, final String nu02 , final String nu03){
            final String nu02temp;
            final String nu03temp;
            shareUrl = nu01;
            if(TextUtils.isEmpty(nu03))
                nu03temp = "http://theme.cdn.example//data/game/type/201705171110052583.jpg";
            else nu03temp = nu03;
            if(TextUtils.isEmpty(nu02))
                nu02temp = "示例智控";
            else nu02temp = nu02;
            shareTitle = nu02temp;
            sharePhoto = nu03temp;

            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showSharePopup();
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
        public String getDeviceId(){
            if (!isContentPage()) {
                return "";
            }
            Log.d("JsOperation##2", DefaultPrefs.getInstance().getString("key_device_id", ""));
            return DefaultPrefs.getInstance().getString("key_device_id", "");
        }
        @JavascriptInterface
        public int getVesion(){
            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):"+PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
            return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
        }
        @JavascriptInterface
        public String getInfo(){
            if (!isContentPage()) {
                return "";
            }
            final String info = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", ""))
                    +"&"+DefaultPrefs.getInstance().getString("key_device_id", "")
                    +"&"+ PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
            Log.d("JsOperation##5", info);
            return info;
        }

    }

    private void previewImage(String imageUrl) {
        // A one-item list at index 0 opens the previewer on that image, with a number indicator
        // and single fling.
        thumbInfos.clear();
        thumbInfos.add( new ThumbViewInfo(imageUrl));
        GPreviewBuilder.from(ShuoyouWebActivity.this)
                .setData(thumbInfos)
                .setCurrentIndex(0)
                .setSingleFling(true)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_back:
            case R.id.comment_back3:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.shuoyou_back:
                goBackFlag = false;
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finishAllActivities();
                }
                break;
            case R.id.shuoyou_comment:
                triggerContentClick();
                break;
            case R.id.shuoyou_forward:
                showSharePopup();
                break;
            case R.id.shuoyou_love:
                toggleLove();
                break;
            case R.id.pop_qq:
                pendingQqShare = true;
                // pop_qq passes 0 and pop_qq_space passes 1 as the first argument; both set
                // pendingQqShare so onActivityResult forwards the QQ result.
                ShareHelper.getInstance(this).shareToQq(0, shareUrl, sharePhoto, shareTitle);
                dismissPopup();
                break;
            case R.id.pop_qq_space:
                pendingQqShare = true;
                ShareHelper.getInstance(this).shareToQq(1, shareUrl, sharePhoto, shareTitle);
                dismissPopup();
                break;
            case R.id.pop_weixin:
                ShareHelper.getInstance(this).shareToWeChat(0, shareUrl, shareTitle, sharePhoto);
                dismissPopup();
                break;
            case R.id.pop_weixin_friend:
                ShareHelper.getInstance(this).shareToWeChat(1, shareUrl, shareTitle, sharePhoto);
                dismissPopup();
                break;
            case R.id.pop_weibo:
                pendingQqShare = false;
                // Without the Weibo app installed, a toast is shown instead of sharing.
                if (!PackageUtils.isWeiboInstalled(this)) {
                    ToastUtils.showToastRes(R.string.no_install_weibo);
                } else {
                    shareToWeibo(shareUrl);
                }
                dismissPopup();
                break;
            case R.id.pop_cancle:
                dismissPopup();
                break;
            case R.id.pop_copy:
                // Copies the current shareUrl, which may be the page-provided URL rather than
                // fullUrl.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(shareUrl);
                ToastUtils.showToastRes(R.string.shuoyou_pop_copy_success);
                dismissPopup();
                break;
        }
    }

    /**
     * Inflates a new full-screen popup on each call and fades its root from alpha 0 to 1 over 500
     * ms. popupWindow always holds the latest popup, and that is the one dismissPopup closes.
     */
    protected void showSharePopup() {
        View view = getLayoutInflater().inflate(R.layout.shouyou_share_pop, null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view.findViewById(R.id.popRootView), "alpha", 0.0f, 1f);
        animator.setDuration(500);
        animator.start();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        ViewFinder.findView(view, R.id.pop_copy, this);
        ViewFinder.findView(view, R.id.pop_qq, this);
        ViewFinder.findView(view, R.id.pop_qq_space, this);
        ViewFinder.findView(view, R.id.pop_weixin, this);
        ViewFinder.findView(view, R.id.pop_weibo, this);
        ViewFinder.findView(view, R.id.pop_weixin_friend, this);
        ViewFinder.findView(view, R.id.pop_cancle, this);
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Sets the whole window's opacity, where 0 is transparent and 1 is opaque; handler message 1
     * calls it with the Float it carries.
     */
    public void setWindowAlpha(float alpha) {

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = alpha;
        getWindow().setAttributes(attributes);
    }

    public void shareToWeibo(String url) {
        // Both the text and the action URL are the shared URL, and the title is the app name.
        TextObject textObject = new TextObject();
        textObject.text = url;
        textObject.title = getString(R.string.app_name);
        textObject.actionUrl = url;

        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        multiMessage.textObject = textObject;
        shareHandler.shareMessage(multiMessage, false);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.shuoyou_webview_activity;
    }

    /**
     * Starts a new instance for the same detail without finishing this one; onActivityResult calls
     * it after login returns result code 8193.
     */
    public void reopenSelf() {
        Intent intent = new Intent(this, ShuoyouWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("shuoyou_data", detail);
        startActivity(intent);
    }

    /**
     * Same as reopenSelf, but also passes the "out" message, which the new instance shows in a
     * dialog after loading.
     */
    public void restartWithMessage(String message) {
        Intent intent = new Intent(this, ShuoyouWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("shuoyou_data", detail);
        intent.putExtra("out", message);
        startActivity(intent);
    }

    /**
     * Without a stored account, the user is sent to log in. Otherwise the current liked value is
     * sent (1 when liked, 0 when not), and the local state flips only when onSuccess calls
     * onLoveChanged; a failure leaves it unchanged.
     */
    private void toggleLove() {
        String account = StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showReplacingToastRes(R.string.please_login);
            FragmentLauncher.openMainPageForResult(this, 4105);
        } else {
            final boolean loved = liked;
            CollectManager.getInstance().submitCollect(account, shuoyouId, loved ? 1 : 0, new CollectManager.CollectCallback() {
                @Override
                public void onSuccess(BaseResult result) {
                    onLoveChanged();
                }

                @Override
                public void onFailure(BaseResult result) {

                }
            });
        }
    }

    /**
     * Flips liked, swaps the icon, updates CollectManager's local copy and posts
     * CollectionChangeEvent so other screens can refresh.
     */
    public void onLoveChanged() {
        liked = !liked;
        loveView.setImageResource(liked ? R.mipmap.shuoyou_love_entity_while : R.mipmap.shuoyou_love_empty_while);
        if (liked) {
            CollectManager.getInstance().addDetail(detail);
        } else {
            CollectManager.getInstance().removeShuoyou(shuoyouId);
        }
        BusProvider.post(new CollectionChangeEvent());
    }

    public void triggerContentClick() {
        //进行登录判断
        if (TextUtils.isEmpty(StringUtils.normalize(DefaultPrefs.getInstance().getString("key_account_name", "")))) {
            ToastUtils.showToastRes(R.string.please_login);
            FragmentLauncher.openMainPageForResult(this, 4105);
        } else {
            // The back button is hidden before the page opens its comment view.
            shuoyouBackView.setVisibility(View.GONE);
            webView.loadUrl(contentClickScript);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the Tencent SDK only after a QQ share was started from the popup.
        if (pendingQqShare)
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
        // Only request code 4105 with result code 8193 reopens the screen; any other result is
        // ignored here.
        if (requestCode == 4105 && resultCode == 8193) {
            reopenSelf();
        }
    }

    @Subscribe
    public void refreshThemeSetting(ThemeChangeEvent event) {
        recreate();
    }
}
