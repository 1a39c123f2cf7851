/*
 * Shows a help page in a WebView, passing AppConfig.userIdText as the handle parameter. JavaScript
 * and DOM storage are on, and a JsBridge is exposed to the page. Links to https pages on the help
 * host load inside the WebView, and any other URL opens in the external browser through
 * AccessUtils. The back key and the back image step through WebView history before closing. A
 * ThemeChangeEvent recreates the activity, and onDestroy detaches and destroys the WebView.
 */
package com.dortabex.center.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.common.prefs.SettingsStore;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.utils.AccessUtils;

/**
 * 设置新手手册
 */
public class NoviceActivity extends BaseFragmentActivity implements View.OnClickListener {

    private WebView webView;
    private ImageView backButton;
    private ProgressBar progressBar;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.novice_activity;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
         // The findView results are cast without checks, so the layout must hold these ids with
         // these view types.
         backButton = (ImageView) findView(R.id.novice_back);
        backButton.setOnClickListener(this);
        webView = (WebView) findView(R.id.novice_webview);
        progressBar = (ProgressBar) findView(R.id.novice_progress);
        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the screen width. Zoom works by
        // gesture only, because the built-in and on-screen controls are off.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Page scripts call the @JavascriptInterface methods of JsBridge through the global name
        // JsOperation.
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
         webView.setHorizontalScrollBarEnabled(false);
         webView.setVerticalScrollBarEnabled(false);
        // The user id is appended as it is after handle=, with no encoding.
        webView.loadUrl("https://www.gamehelp.example/faq/index.html#/help?handle="
                + AppConfig.userIdText);
        webView.setWebChromeClient(new WebChromeClient());
        try {
            // Mixed-content mode is set only from API 21, and any Throwable raised while setting
            // it is ignored.
            if(Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch(Throwable ignored) {
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar shows at each page start and hides on each finish, including
                // for redirects.
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load help pages itself. Returning true marks
                // the load as handled after passing it to the browser.
                if (isHelpUrl(url)) {
                    return false;
                }
                AccessUtils.openBrowser(url);
                return true;
            }
        });
    }

    /**
     * Both the scheme and the host must match exactly. An http link to the same host, or a
     * subdomain, goes to the browser, and a URL with no scheme gives null, which fails the check.
     */
    private static boolean isHelpUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equals(uri.getScheme()) && "www.gamehelp.example".equals(uri.getHost());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is history; otherwise the default handling closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Only the back image uses this listener.
        switch (view.getId()) {
            case R.id.novice_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }

                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is detached from its parent first, then stopped, cleared and destroyed.
            // Any Throwable from destroy is ignored so that super.onDestroy still runs.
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
            } catch (Throwable ignored) {
            }
        }

        super.onDestroy();
    }

    /**
     * Recreates the activity so the changed theme is applied.
     */
    @Subscribe
    public void refreshThemeSetting(ThemeChangeEvent event) {
        recreate();
    }

    /**
     * WebView calls JavaScript interface methods on a background thread. The methods that open
     * something therefore post to the UI thread, while getDeviceId only reads a preference and
     * returns it directly.
     */
    public class JsBridge {
        public JsBridge() {
        }

        @JavascriptInterface
        public void clickToBrowser(final String webUrl) {
            ZApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccessUtils.openBrowser(webUrl);
                }
            });
        }

        @JavascriptInterface
        public String getDeviceId() {
            // Returns the stored device id, or an empty default when none has been saved.
            return SettingsStore.getInstance().getString("key_device_id", "");
        }

        @JavascriptInterface
        public void clickQQ() {
            // The try covers only posting the Runnable; errors inside openQQ happen later on the
            // UI thread.
            try {
                ZApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AccessUtils.openQQ();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
