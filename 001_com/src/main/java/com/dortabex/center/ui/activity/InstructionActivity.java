/*
 * Shows the controller manual in a WebView and, while its home book page is open, a bar naming the
 * connected controller with an icon. The icons come from three lists of controller entries fetched
 * from the "handlelist" endpoint and matched against a display name derived from
 * AppState.inputDeviceName. Bluetooth, USB, GATT and input-device events each schedule a reload of
 * the list and a bar refresh one second later. Tapping the bar asks the page's openHandleBook
 * script to open that controller's manual, and a theme change recreates the activity.
 */
package com.dortabex.center.ui.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BtStateChangedEvent;
import com.dortabex.center.business.otto.GattStatusChangeEvent;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.business.otto.USBEvent;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.widget.ScrollWebView;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ControllerNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明书
 */
public class InstructionActivity extends BaseFragmentActivity implements InputManager.InputDeviceListener {

    /**
     * Filled from rows 0, 1 and 2 of the handlelist response; showHandleIcon searches them in that
     * order and stops at the first match.
     */
    private List<SecrowsBean> primaryHandles = new ArrayList<SecrowsBean>();
    private List<SecrowsBean> secondaryHandles = new ArrayList<SecrowsBean>();
    private List<SecrowsBean> tertiaryHandles = new ArrayList<SecrowsBean>();

    /**
     * Each tag made by buildCacheKey is recorded here as a key with a null value.
     */
    private Map<String, String> requestKeys = new HashMap<String, String>();

    private String currentHandleName; // 当前正在使用的手柄名称

    private ScrollWebView webView;

    private ProgressBar progressBar;// 进度条

    private RelativeLayout handleLayout;// 手柄区域

    private TextView handleText;// 当前连接的手柄

    private ImageView handleImage;// 手柄图标

    private ImageView backImage;// 返回按钮

    private boolean onBookPage;// 当前是否在书本页面

    /**
     * Starts as the "handlename" extra; updateHandleIcon overwrites it with the display name of
     * the connected controller.
     */
    private String handleName;// 当前连接的手柄名称

    @Override
    protected int getLayoutRes() {
        return R.layout.instruction_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handleName = getIntent().getStringExtra("handlename");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindViews() {
        backImage = (ImageView) findView(R.id.back_img);
        webView = (ScrollWebView) findView(R.id.instruction_web);
        handleLayout = (RelativeLayout) findView(R.id.handle_layout);
        handleImage = (ImageView) findView(R.id.handle_img);
        handleText = (TextView) findView(R.id.handle_tv);
        progressBar = (ProgressBar) findView(R.id.instruction_progress);
        setupWebView();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back in the web history restores the controller bar, which onPageStarted
                // hid when a non-book page opened; with no history, the back image closes the
                // screen.
                if (webView.canGoBack()) {
                    handleLayout.setVisibility(View.VISIBLE);
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        handleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only acts while a controller is connected; the page receives the display
                        // name held in handleName, not the raw device name.
                        if (!TextUtils.isEmpty(currentHandleName)) {
                            // 转义引号和反斜杠，避免拼接进脚本时被注入
                            String safeName = handleName == null ? null
                                    : handleName.replace("\\", "\\\\").replace("'", "\\'");
                            webView.loadUrl("javascript:openHandleBook('" + safeName + "')");
                        }
                    }
                });


            }
        });


    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // JavaScript must be on for the openHandleBook call made from the controller bar.
        webSettings.setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        webView.setVerticalScrollBarEnabled(false);//垂直不显示滚动条
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webView的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(false);
        // With no cache, each visit fetches the pages again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        // These run before the first page loads, so updateHandleIcon returns at once while
        // onBookPage is still false; the bar is filled later, once onPageStarted marks the book
        // page.
        loadHandleList();
        updateHandleIcon();
        // The client is set before loadUrl so onPageStarted also sees the first load of the book
        // page.
        setupWebViewClient();

        // 加载主页
        String urltext = "http://www.gamepad-center.example/app/book.html";
        webView.loadUrl(urltext);

    }

    /**
     * Every connection change, like the input-device callbacks below, refreshes after a 1000 ms
     * delay through refreshDelayed.
     */
    @Subscribe
    public void BluetoothState(BtStateChangedEvent stateChangedEvent) {
        refreshDelayed(1000);
    }

    @Subscribe
    public void USBState(USBEvent usbEvent){
        refreshDelayed(1000);
    }

    @Subscribe
    public void GattStateFresh(GattStatusChangeEvent gattStatusChangeEvent) {
        refreshDelayed(1000);
    }

    private void loadHandleList() {
        String prefix = "handlelist";
        // The request carries the device id and app info; the tag and the cache key both hash the
        // "handlelist" prefix with an empty string, so every call shares one cache key.
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder().addDeviceId().addAppInfo();
        String urlMessage = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), prefix, builder);

        new HttpRequester.RequestBuilder().setTag(buildCacheKey(ApiUrlBuilder.hashParams(prefix, "")))
                .setCacheResponse(true).setCacheKey(ApiUrlBuilder.hashParams(prefix, ""))
                .setCacheDurationSeconds(7 * 24 * 60 * 60 * 1000).setRequestUrl(urlMessage)
                .build().executeWithTag(new ResponseCallback<PageItem<HandleInfo>>() {
            @Override
            public void onSuccess(PageItem<HandleInfo> pageItem, boolean isCached) {
                try {
                    // The response needs at least three rows; a missing row throws inside the try,
                    // lists assigned before it keep their new values, and the rest keep their old
                    // ones.
                    primaryHandles = pageItem.getData().getRows().get(0).getChildrenList();
                    secondaryHandles = pageItem.getData().getRows().get(1).getChildrenList();
                    tertiaryHandles = pageItem.getData().getRows().get(2).getChildrenList();
                    // Rerun because an earlier update may have searched lists that were still
                    // empty.
                    updateHandleIcon();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailed(PageItem<HandleInfo> pageItem) {

            }

        }, prefix);
    }

    /**
     * Builds a request tag from this instance and the given parameters.
     */
    protected String buildCacheKey(String... params) {
        // For example, params "a" and "b" give this activity's toString followed by ",a,b", so
        // tags differ between instances of the screen.
        StringBuilder sb = new StringBuilder(this.toString());
        if (params != null) {
            for (String param : params) {
                sb.append(",").append(param);
            }
        }
        String tag = sb.toString();
        requestKeys.put(tag, null);
        return tag;
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only the book home page shows the controller bar: opening it sets onBookPage and
                // schedules an immediate refresh, and any other page hides the bar.
                if (url.equals("http://www.gamepad-center.example/app/book.html")) {
                    refreshDelayed(0);
                    onBookPage = true;
                } else {
                    onBookPage = false;
                    handleLayout.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load each link itself, keeping navigation
                // inside this screen.
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the web history first and closes the screen only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshDelayed(int refreshTime) {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                loadHandleList();
                updateHandleIcon();
            }
        }, refreshTime);
    }

    /**
     * 更新手柄图标
     */
    protected void updateHandleIcon() {
        // Off the book page the bar is left as it is, since onPageStarted already hid it.
        if (!onBookPage) {
            return;
        }
        currentHandleName = AppState.inputDeviceName;
        if (TextUtils.isEmpty(currentHandleName)) {
            handleLayout.setVisibility(View.GONE);
        } else if (currentHandleName.equals(getString(R.string.betop_joystick))) {
            // For the device named by R.string.betop_joystick, the existing handleName picks the
            // icon and the bar shows that joystick's own label.
            handleLayout.setVisibility(View.VISIBLE);
            showHandleIcon(handleName);
            handleText.setText(getString(R.string.connection_handle) + getString(R.string.betop_joystick));
        } else {
            // Other devices go through ControllerNames.toDisplayName; an empty result hides the
            // bar.
            handleName = ControllerNames.toDisplayName(currentHandleName);
            if (TextUtils.isEmpty(handleName)) {
                handleLayout.setVisibility(View.GONE);
            } else {
                showHandleIcon(handleName);
                handleLayout.setVisibility(View.VISIBLE);
                handleText.setText(getString(R.string.connection_handle) + handleName);
            }

        }
    }

    private void showHandleIcon(final String handle) {
        // A null name leaves the current icon untouched.
        if (handle == null) {
            return;
        }
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (SecrowsBean dataBean : primaryHandles) {
                        // Matching is by substring, and the first hit wins. Because the
                        // joystick-name test exists only in this loop, a name containing it gets
                        // the first entry of primaryHandles, whatever that entry's name.
                        if (handle.contains(dataBean.getHandleName()) || handle.contains(getString(R.string.betop_joystick))) {
                            GlideUtils.loadImage(handleImage, dataBean.getPic());
                            return;
                        }
                    }
                    for (SecrowsBean dataBean : secondaryHandles) {
                        if (handle.contains(dataBean.getHandleName())) {
                            GlideUtils.loadImage(handleImage, dataBean.getPic());
                            return;
                        }
                    }
                    for (SecrowsBean dataBean : tertiaryHandles) {
                        if (handle.contains(dataBean.getHandleName())) {
                            GlideUtils.loadImage(handleImage, dataBean.getPic());
                            return;
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent and stopped before destroy, and any error from
        // destroy is swallowed.
        if (webView != null) {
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
     * Input-device add, remove and change events all lead to the same delayed refresh as the bus
     * events.
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {
        refreshDelayed(1000);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        refreshDelayed(1000);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        refreshDelayed(1000);
    }

    /**
     * 重新创建主界面
     */
    @Subscribe
    public void refreshThemeSetting(ThemeChangeEvent event) {
        recreate();

    }
}
