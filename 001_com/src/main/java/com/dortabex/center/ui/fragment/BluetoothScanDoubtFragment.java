/*
 * Shows a gamepad tutorial web page in a WebView, with a back button and a help button that opens
 * another screen. onPreCreate copies the device name, identification, id and tutorial URL out of
 * the fragment arguments, and finishes the host activity if there are none. initViews sets up the
 * WebView and a progress bar that follows page loading. onLoadData then loads the URL, so it
 * relies on initViews having already assigned webView. The help button forwards the identification
 * and device name to the screen started with code 4102.
 */
package com.dortabex.center.ui.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseFragment;

/**
 * 展示手柄教程网页的页面
 */
public class BluetoothScanDoubtFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private String deviceName;
    private String identification;
    private String gamepadId;
    private String tutorialUrl;
    /**
     * Kept so initViews can tell whether arguments were supplied, since the string fields stay
     * null when they were not.
     */
    private Bundle bundle;

    public static BluetoothScanDoubtFragment newInstance(){
        return new BluetoothScanDoubtFragment();
    }

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    protected void onPreCreate() {
        bundle = getArguments();
        // With no arguments there is nothing to show, so the activity is closed and the fields
        // below are left unset.
        if(bundle == null){
            if(getActivity() != null){
                getActivity().finish();
            }
            return;
        }

        // Each key falls back to "", so when arguments exist the fields are never null; the name
        // shown here is read from the "typeName" key.
        deviceName = bundle.getString("typeName","");
        identification = bundle.getString("identification","");
        gamepadId = bundle.getString("id","");
        tutorialUrl = bundle.getString("tutorialUrl","");
    }

    @Override
    public void initViews(View rootView) {
        findViewWithListener(R.id.ivBack);
        findViewWithListener(R.id.btn_help);

        TextView tvGamepadName = (TextView) findViewById(R.id.tv_gamepad_name);
        // Only when arguments existed, because deviceName is still null otherwise.
        if(bundle != null){
            tvGamepadName.setText(deviceName);
        }

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        WebSettings webSetting = webView.getSettings();
        // 页面自适应手机屏幕
        webSetting.setUseWideViewPort(true);
        // Paired with the wide viewport, pages open zoomed out to fit the screen width.
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDisplayZoomControls(false);
        // Pinch zoom stays available while both kinds of on-screen zoom controls are hidden.
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        // Scripts and DOM storage are turned on for the tutorial pages.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        //去掉webView的滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebChromeClient(new WebChromeClient());
        // Color 0 is fully transparent, so the layout behind the WebView shows until the page
        // draws.
        webView.setBackgroundColor(0);
        try {
            // setMixedContentMode only exists from API 21. The version check and the catch keep
            // older devices from failing here.
            if (Build.VERSION.SDK_INT >= 21) {
                webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Throwable e) {
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown at the start of every page load, including links followed
                // inside the tutorial, and hidden again when that load finishes.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load clicked links itself instead of handing
                // them to another app.
                return false;
            }
        });
    }

    @Override
    protected void onLoadData() {
        // With an empty URL nothing is loaded and the WebView stays blank.
        if(!TextUtils.isEmpty(tutorialUrl)){
            webView.loadUrl(tutorialUrl);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.btn_help){
            // This new local bundle hides the field of the same name; "index" 1 and "chatId" 2 are
            // fixed values sent with every help request.
            Bundle bundle = new Bundle();
            bundle.putInt("index", 1);
            bundle.putString("identification", identification);
            bundle.putString("devName", deviceName);
            bundle.putInt("chatId", 2);
            FragmentLauncher.startFragment(getContext(), 4102, bundle);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_bluetooth_scan_doubt;
    }
}
