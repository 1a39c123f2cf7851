/*
 * Shows one web page in a full-screen WebView, taking its address from the "url" intent extra.
 * bindViews reads that extra before initViews, because configureWebView ends by loading it. Along
 * the way it turns on JavaScript, DOM storage, zoom without on-screen controls and wide-viewport
 * layout, installs a page client and exposes a JavaScript bridge. The page client shows the
 * progress bar while a page loads and sends links with a different host to the external browser.
 * The back control steps back through WebView history and closes the activity once no history is
 * left.
 */
package com.dortabex.center.ui.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.widget.ScrollWebView;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.SystemUtils;

/**
 * Description: 打开新WebView的Activity
 */
public class SingleInstanceWebActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ScrollWebView webView;
    private ProgressBar progressBar;
    private View backView;
    /**
     * Address from the launching intent; it is loaded first and is the reference host for every
     * later link.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        readUrlFromIntent();
        initViews();
    }

    private void readUrlFromIntent() {
        // Must run before initViews, since the WebView loads this value at the end of its setup
        // and shouldOverrideUrlLoading compares later links against it.
        url = getIntent().getStringExtra("url");
        Log.d("SingleInstanceWebActivi", url);
    }

    protected void initViews() {
        backView = (View) ViewFinder.findAndSetClick(this, R.id.comment_back, this);
        webView = (ScrollWebView) ViewFinder.find(this, R.id.shuoyou_webview);
        // A color of 0 is fully transparent, so the activity layout behind shows through until the
        // page paints.
        webView.setBackgroundColor(0);
        progressBar = (ProgressBar) ViewFinder.find(this, R.id.shuoyou_progress);
        configureWebView();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true); //启用内置缩放
        webSettings.setJavaScriptEnabled(true); //启用JS脚本
        webView.setHorizontalScrollBarEnabled(false); //水平线隐藏
        webView.setVerticalScrollBarEnabled(false); //垂直线隐藏
        webSettings.setDisplayZoomControls(false); //不显示缩放工具
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
        webSettings.supportMultipleWindows();
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setNeedInitialFocus(true); //当webview调用requestFocus时为webview设置节点
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setDatabaseEnabled(true); //启用数据库
        webSettings.setAppCacheEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //参数1:暴露给H5页面JS交互接口；2:当JS接口被调用时，会运行在一个封装 后的线程池中
        webView.addJavascriptInterface(new OperationBridge(), "JsOperation");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed-content modes exist only from Lollipop on. Compatibility mode lets an HTTPS page
        // load some HTTP sub-resources, and the version check plus catch keep earlier platforms on
        // their default.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable ignore) {

        }
        // The client is installed before loadUrl so that the first load already drives the
        // progress bar and link routing.
        initWebViewClient();

        webView.loadUrl(url);
    }

    private void initWebViewClient() {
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link to another host goes to the system browser, and returning true stops the
                // WebView from loading it. Returning false keeps same-host navigation inside this
                // view.
                if (!SystemUtils.isSameHost(url, SingleInstanceWebActivity.this.url)) {
                    AccessUtils.openBrowser(url);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.comment_back) {
            // After two same-host pages, two taps go back and a third closes the activity.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.single_instance_webview_activity;
    }

    /**
     * JavaScript interface,js交互接口
     * <p>
     * 验证是否是可读取数据的页面
     */
    public class OperationBridge {

        /**
         * Page scripts reach this as JsOperation.isReadOnly(); it keeps no state and answers true
         * on every call.
         */
        @JavascriptInterface
        public boolean isReadOnly() {
            return true;
        }

    }
}
