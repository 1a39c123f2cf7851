/*
 * Shows a key-mapping course page in a WebView and exposes a JavaScript bridge to it. Construction
 * inflates the layout, reads the selected package tag and configures the WebView. It then loads
 * the mapping URL with a game id appended, taken from PackageIdCache or, when that is absent, from
 * a network lookup that falls back to id 0. The WebViewClient records each started URL in pageUrl,
 * and the bridge methods that return device or account data test that URL against the mapping
 * URL's host and scheme, answering empty strings elsewhere. Bridge calls that change the view post
 * to the WebView, and some hide it and show it again after 200 ms.
 */
package com.dortabex.center.ui.widget.kmp.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.LocaleManager;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.GameidBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.HttpRequest;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;

import java.util.List;

public class KeyCourseControlView extends RelativeLayout {

    private ProgressBar progressBar;
    private String gameCode;
    private WebView webView;
    private KmpConfig mappingEditor;
    /**
     * Volatile because onPageStarted writes it on the UI thread while bridge methods read it on
     * the WebView's JavaScript thread through isMappingPage.
     */
    private volatile String pageUrl;

    public KeyCourseControlView(Context context, KmpConfig mappingEditor){
        this(context, null, mappingEditor);
    }

    public KeyCourseControlView(Context context, AttributeSet attrs, KmpConfig mappingEditor) {
        this(context, attrs, 0, mappingEditor);
    }

    public KeyCourseControlView(Context context, AttributeSet attrs, int defStyleAttr, KmpConfig mappingEditor) {
        super(context, attrs, defStyleAttr);
        this.mappingEditor = mappingEditor;
        init();
    }

    private void init() {
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.key_course_control_view, this);
        this.webView = (WebView) ViewFinder.find(this, R.id.webView);
        this.progressBar = (ProgressBar)ViewFinder.find(this, R.id.tip_progress);
        // The selected tag is read once at construction; later changes to AppState.selectedTag do
        // not reload the page.
        this.gameCode = AppState.selectedTag;
        initWebView();
        loadGameUrl();
    }

    private void initWebView() {
        WebSettings webSetting = this.webView.getSettings();
        // Exposed to page scripts as the object JsOperation; only the JsBridge methods annotated
        // with JavascriptInterface are callable through it.
        this.webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content mode lets HTTPS pages load some HTTP content; the version check skips
            // the call below API 21, where the setting does not exist.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        this.webView.setWebChromeClient(new WebChromeClient());
        // A transparent background lets the layout behind show until the page paints.
        this.webView.setBackgroundColor(0);
        this.webView.setWebViewClient(new WebViewClient() {

            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url == null) {
                    return false;
                }
                LogUtils2.logDebug("KeyCourseControlView shouldOverrideUrlLoading url=" + url);
                KeyCourseControlView.this.webView.loadUrl(url);
                return true;
            }

            @Override // android.webkit.WebViewClient
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the start URL that isMappingPage tests, so after a redirect or link to
                // another host the bridge's data getters return empty strings.
                KeyCourseControlView.this.pageUrl = url;
                KeyCourseControlView.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                KeyCourseControlView.this.progressBar.setVisibility(View.GONE);
                // The bridge hides the WebView before some navigations; once a page finishes, an
                // invisible WebView is shown again 200 ms later.
                if (KeyCourseControlView.this.webView.getVisibility()!= View.VISIBLE) {
                    ZApplication.runDelayed(new Runnable() {

                        @Override
                        public void run() {
                            KeyCourseControlView.this.webView.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            }

            @Override // android.webkit.WebViewClient
            public void onReceivedSslError(WebView mobWebView, SslErrorHandler mobSslErrorHandler, SslError mobSslError) {
                super.onReceivedSslError(mobWebView, mobSslErrorHandler, mobSslError);
            }
        });
    }

    /**
     * Compares only scheme and host, case-insensitively, and ignores path and port. A page on the
     * mapping host in other letter case matches, while the same host over another scheme does not.
     * Returns false until a page has started or when the mapping URL is null.
     */
    private boolean isMappingPage() {
        String current = this.pageUrl;
        String mappingUrl = AppUrls.getMappingUrl();
        if (current == null || mappingUrl == null) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri base = Uri.parse(mappingUrl);
        return page.getHost() != null
                && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getScheme() != null
                && page.getScheme().equalsIgnoreCase(base.getScheme());
    }

    /**
     * Looks up the game id in PackageIdCache by package tag; an empty tag or an empty cached id
     * switches to the network lookup, which then loads the page itself.
     */
    private void loadGameUrl() {
        String gameId;
        if (!TextUtils.isEmpty(gameCode)) {
            gameId = PackageIdCache.getInstance().getGameIdByPackage(gameCode);
            LogUtils2.logDebug("KeyCourseControlView gameId=" + gameId);
        } else {
            gameId=null;
        }
        if (TextUtils.isEmpty(gameId)) {
            requestGameId(gameCode);
            return;
        }
        // The id is appended directly to the mapping URL, so that URL must already end where the
        // id belongs.
        this.webView.loadUrl(AppUrls.getMappingUrl() + gameId);
        LogUtils2.logDebug("KeyCourseControlView url=" + AppUrls.getMappingUrl() + gameId);
    }

    /**
     * Builds a getGameId request carrying the device id and the tag, with caching enabled under a
     * key derived from the tag.
     */
    private void requestGameId(final String code) {
        HttpRequest.Params builder = new HttpRequest.Params().addDeviceId()
                .addParam(code);
        String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getGameId", builder);

        HttpRequester requestBean = new HttpRequest.Builder()
                .setUseCache(true)
                .setCacheKey(ApiUrlBuilder.getCacheKey(code, "getGameId"))
                .setRequestUrl(requestUrl)
                .build();

        requestBean.executeWithTag(new ResponseCallback<PageItem<GameidBean>>() {

            @Override
            public void onSuccess(PageItem<GameidBean> pageBean, boolean isCache) {
                List<GameidBean> gameidBeans = pageBean.getData().getRows();
                GameidBean gameidBean = gameidBeans.get(0);
                if (gameidBean != null) {
                    String gameId = gameidBean.getGameId();
                    if (!TextUtils.isEmpty(gameId)) {
                        KeyCourseControlView.this.webView.loadUrl(AppUrls.getMappingUrl() + gameId);
                        LogUtils2.logDebug("KeyCourseControlView url=" + AppUrls.getMappingUrl() + gameId);
                        return;
                    }
                    KeyCourseControlView.this.webView.loadUrl(AppUrls.getMappingUrl() + "0");
                    LogUtils2.logDebug("KeyCourseControlView url=" + AppUrls.getMappingUrl() + "0");
                }
            }

            @Override
            public void onFailed(PageItem<GameidBean> responsePageBean) {
                KeyCourseControlView.this.webView.loadUrl(AppUrls.getMappingUrl() + "0");
                LogUtils2.logDebug("KeyCourseControlView url=" + AppUrls.getMappingUrl() + "0");
            }

            @Override
            public void onEmptyData() {
                KeyCourseControlView.this.webView.loadUrl(AppUrls.getMappingUrl() + "0");
                LogUtils2.logDebug("KeyCourseControlView url=" + AppUrls.getMappingUrl() + "0");
            }

            @Override
            public void onErrorCode(int responseCode) {
                super.onErrorCode(responseCode);
                KeyCourseControlView.this.webView.loadUrl(AppUrls.getMappingUrl() + "0");
                LogUtils2.logDebug("KeyCourseControlView url=" + AppUrls.getMappingUrl() + "0");
            }
        }, "getGameId");
    }

    /**
     * These methods are called on the WebView's JavaScript thread, not the UI thread, so the ones
     * that change the view post to the WebView first.
     */
    public class JsBridge {
        public JsBridge() {
        }

        @JavascriptInterface
        public void androidGoDetails(final String url) {
            KeyCourseControlView.this.webView.post(new Runnable() {

                @Override
                public void run() {
                    if (NetworkUtils2.isConnected()) {
                        KeyCourseControlView.this.webView.setVisibility(View.INVISIBLE);
                        KeyCourseControlView.this.webView.loadUrl(url);
                    }
                }
            });
        }

        @JavascriptInterface
        public void androidGoDetails() {
        }

        @JavascriptInterface
        public void androidGoHome() {
            KeyCourseControlView.this.webView.post(new Runnable() {

                @Override // java.lang.Runnable
                public void run() {
                    KeyCourseControlView.this.webView.setVisibility(View.INVISIBLE);
                    ZApplication.runDelayed(new Runnable() {

                        @Override
                        public void run() {
                            KeyCourseControlView.this.webView.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            });
        }

        @JavascriptInterface
        public void androidOnSave() {
            if (mappingEditor.getDragListener() != null) {
                mappingEditor.getDialogHelper().saveKey(mappingEditor.getTitle());
            }
        }

        @JavascriptInterface
        public void androidClose() {
            KeyCourseControlView.this.webView.post(new Runnable() {

                @Override // java.lang.Runnable
                public void run() {
                    if (mappingEditor.getDragListener() != null) {
                        mappingEditor.getDragListener().onRefresh();
                    }
                }
            });
        }

        @JavascriptInterface
        public String getDeviceId() {
            if (!isMappingPage()) {
                return "";
            }
            return DefaultPrefs.getInstance().getString("key_device_id", "");
        }

        @JavascriptInterface
        public int getVesion() {
            return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
        }

        @JavascriptInterface
        public String getInfo() {
            if (!isMappingPage()) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.encode(DefaultPrefs.getInstance().getString("key_account_name", "")));
            sb.append("&");
            sb.append(DefaultPrefs.getInstance().getString("key_device_id", ""));
            sb.append("&");
            sb.append(PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
            return sb.toString();
        }

        @JavascriptInterface
        public String getAppInfo() {
            if (!isMappingPage()) {
                return "";
            }
            StringBuilder localBuilder = new StringBuilder();
            localBuilder.append(LocaleManager.getLanguageSetting(KeyCourseControlView.this.getContext()) == 2 ? "en&" : "cn&");
            if (BluetoothDeviceUtils.isVirtualToggleOn()) {
                localBuilder.append("4");
            } else if (BluetoothDeviceUtils.isSpecialSubClass()) {
                localBuilder.append("1");
            } else if (!BluetoothDeviceUtils.isK1Contained() && !BluetoothDeviceUtils.isE1Family()) {
                localBuilder.append("2");
            } else {
                localBuilder.append("3");
            }
            localBuilder.append("&");
            localBuilder.append(AppState.userIdText);
            LogUtils2.logDebug("KeyCourseControlView appInfo:" + localBuilder.toString());
            return localBuilder.toString();
        }
    }
}
