/*
 * Hosts a controller-configuration web page and bridges it to the Bluetooth layer. setupWebView
 * loads a page URL built from the device type, and page script calls JsInterface under the name
 * JsOperation. Those calls mostly post UI changes to the main thread or forward command strings to
 * FwTouchBleManager or GattManager, chosen each time by isNewGattConnect. The native side answers
 * by loading "javascript:" URLs: connection and face-piece state after the page finishes, GATT
 * responses as hex through Otto subscriptions, and mode or profile picks from the popup. modeIndex
 * and profileIndex are shared by the popups, the page callbacks and the BLE managers, while key
 * codes in blockedKeyCodes and every generic motion event are consumed so they never reach the
 * page.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.otto.BatteryEvent;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.GattResultEvent;
import com.dortabex.center.business.otto.RefreshDeviceViewUIEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.dialog.ItemSelectCallback;
import com.dortabex.center.ui.widget.dialog.TopPcHandlePopup;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.e2ota.ch583.ota.util.HexUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PCHandleWebViewActivity extends BaseFragmentActivity {

    private String baseUrl = AppUrls.handleUrl;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView detailsTitleText, titleText;
    private SecrowsBean secrows;
    private ImageView titleImage, setKeyImage, questionImage;
    /**
     * pageLoaded becomes true in onPageFinished and gates both handleBack's routing to the page
     * and gattResult forwarding; forceExit is read only in handleBack, where true makes back
     * finish directly; canOperate is false while the page hides the title bar and blocks both
     * popups in onClick.
     */
    private boolean pageLoaded = false, forceExit = false, canOperate = true;
    private TopPcHandlePopup profileDialog;
    /**
     * Holds exactly four names after initHandleData or handleProfileData, because showSelectDialog
     * reads indexes 0 to 3 without a size check.
     */
    private List<String> profileNames;
    private View noviceLayout, errorLayout;

    /**
     * Substring that notifyBluetoothState looks for inside AppState.userIdText to decide whether
     * to report connected.
     */
    private String identification = "";

    /**
     * Host of the first loaded URL; isHandlePageUrl compares navigation hosts against it to keep
     * same-host pages inside the WebView.
     */
    private String pageHost;

    /**
     * modeIndex is 0-based (0 shows the window image, anything else the NS image) but is sent to
     * the page as modeIndex + 1; profileIndex 1 to 3 selects key images 2 to 4, and any other
     * value selects image 1.
     */
    private int modeIndex = 0, profileIndex = 0;

    /**
     * Filled once by initBlockedKeys; dispatchKeyEvent swallows any event whose key code is in
     * this list.
     */
    private List<Integer> blockedKeyCodes = new ArrayList<>();

    /**
     * Set in initHandleData; the phone button only opens the dial dialog when this is true.
     */
    private boolean hasTelephony;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void bindViews() {
        // The extra may be absent, so secrows can be null and every later use checks it first.
        secrows = (SecrowsBean) getIntent().getSerializableExtra("secrows");
        webView = findView(R.id.pc_handle_webview);
        progressBar = findView(R.id.pc_handle_progress);
        findViewAttachOnclick(R.id.handler_mode_select);
        detailsTitleText = findView(R.id.handler_details_title);
        titleText = findView(R.id.handler_title_text);
        titleImage = findView(R.id.handler_title_img);
        setKeyImage = findViewAttachOnclick(R.id.handler_set_key);
        questionImage = findViewAttachOnclick(R.id.handler_question_img);
        findViewAttachOnclick(R.id.handler_details_back);
        noviceLayout = findView(R.id.novice_re);
        errorLayout = findView(R.id.error_layout);
        findViewAttachOnclick(R.id.reload_button);
        // setupWebView starts the load before initHandleData fills identification and the mode
        // state; the load is asynchronous and its client callbacks arrive on the UI thread after
        // bindViews returns, so onPageFinished sees the finished values.
        setupWebView();
        initHandleData();
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Network images stay blocked until onPageFinished clears this flag, so the main document
        // loads before its images.
        settings.setBlockNetworkImage(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.supportMultipleWindows();
        settings.setAllowFileAccess(true);

        // Any Throwable from the mixed-content setting is swallowed so that the rest of the
        // WebView setup still runs.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable throwable) {
        }

        // Page script reaches every JsInterface method through the global object named
        // JsOperation.
        webView.addJavascriptInterface(new JsInterface(), "JsOperation");
        webView.setWebViewClient(new HandleWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        // Defaults to "a1n2" unless secrows carries a non-empty upgrade mark; the value ends up as
        // the type query parameter.
        String currType = "a1n2";
        if (secrows != null && !TextUtils.isEmpty(secrows.getUpgradeMark())) {
            currType = secrows.getUpgradeMark();
        }

        // For group B devices the novice bar is hidden and the second assistant URL is used;
        // buildUrl makes the same check, so baseUrl and the loaded URL agree.
        if (BluetoothDeviceUtils.isKpGroupB()) {
            noviceLayout.setVisibility(View.GONE);
            baseUrl = AppUrls.secondAssistantUrl;
        }

        // 去掉协议头，用于页面加载完成时的地址匹配
        baseUrl = baseUrl.replace("https://", "");
        baseUrl = baseUrl.replace("http://", "");
        String loadUrl = buildUrl(currType);
        // pageHost is parsed from the full URL, scheme included, because baseUrl has already lost
        // its scheme at this point.
        pageHost = Uri.parse(loadUrl).getHost();
        LogUtils2.logDebug("urlurlurlurl", loadUrl);
        webView.loadUrl(loadUrl);
    }

    /**
     * Appends the type as the only query parameter, e.g. type "a1n2" gives handleUrl +
     * "?type=a1n2".
     */
    private String buildUrl(String currType) {
        String handleUrl = AppUrls.handleUrl;
        if (BluetoothDeviceUtils.isKpGroupB()) {
            handleUrl = AppUrls.secondAssistantUrl;
        }
        return handleUrl + "?type=" + currType;
    }

    /**
     * True only for http or https URLs whose host equals pageHost ignoring case; a null pageHost
     * makes every URL count as outside.
     */
    private boolean isHandlePageUrl(Uri uri) {
        String scheme = uri.getScheme();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && pageHost != null && pageHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Returns the shouldOverrideUrlLoading answer: false lets the WebView load same-host pages
     * itself, while true stops the WebView. Outside http or https links are handed to an external
     * ACTION_VIEW handler, and a missing handler's exception is swallowed; any other scheme is
     * stopped and nothing is launched.
     */
    private boolean openOutsidePage(Uri uri) {
        if (isHandlePageUrl(uri)) {
            return false;
        }
        String scheme = uri.getScheme();
        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
            }
        }
        return true;
    }

    private void initHandleData() {
        // Checked once here so that the phone button can skip the dial dialog on devices without
        // telephony.
        hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        profileNames = new ArrayList<>();
        profileNames.add("默认键位1");
        profileNames.add("默认键位2");
        profileNames.add("默认键位3");
        profileNames.add("默认键位4");

        // Only these models read mode and profile back from the device; modeState[0] is the mode
        // and modeState[1] the profile, which updateProfileImage also stores in profileIndex.
        // Other models keep both at 0.
        if (BluetoothDeviceUtils.isT9() || BluetoothDeviceUtils.isT6P2A() || BluetoothDeviceUtils.isKpGroupA()) {
            int[] modeState = BluetoothDeviceUtils.isNewGattConnect()
                    ? FwTouchBleManager.getInstance().getPcValues()
                    : GattManager.getInstance().getModeState();
            modeIndex = modeState[0];
            updateProfileImage(modeState[1]);
            titleImage.setImageResource(modeIndex == 0 ? R.mipmap.pc_img_window : R.mipmap.pc_img_ns);
        }

        // The condition is (userIdText empty AND secrows present); when userIdText is non-empty it
        // is used as is, so notifyBluetoothState's contains check then matches it against itself.
        identification = TextUtils.isEmpty(AppState.userIdText) && secrows != null
                ? secrows.getIdentification()
                : AppState.userIdText;

        // Must run once only, since each call appends the full key list again.
        initBlockedKeys();
    }

    /**
     * Shows the error layout only when there is no network or the failure is a host lookup or
     * connect error; any other error code leaves the WebView visible.
     */
    private void showErrorPage(int errorCode, String description, String failingUrl) {
        if (!isNetworkAvailable() || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT) {
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On Android Q and later, an active network that is non-null counts as available; earlier
     * versions also require isConnected(). A missing ConnectivityManager counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            return activeNetwork != null;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * Restores the WebView before reloading; onPageStarted then checks the network again and can
     * bring the error layout back.
     */
    public void reloadPage() {
        errorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.reload();
    }

    // 自定义WebViewClient，处理页面加载事件
    class HandleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24+ entry point; the decision is shared with the legacy overload through
            // openOutsidePage.
            return openOutsidePage(request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Legacy overload; a null URL returns false so the WebView handles it itself.
            return url != null && openOutsidePage(Uri.parse(url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every load shows the progress bar and hides any previous error; when offline the
            // WebView is hidden at once instead of waiting for a load error.
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            if (!isNetworkAvailable()) {
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Fires for every page that finishes, but only URLs containing the scheme-less baseUrl
            // get the Bluetooth and face-piece state. Image blocking is lifted after the first
            // finish of any page.
            super.onPageFinished(view, url);
            pageLoaded = true;
            if (url.contains(baseUrl)) { // 如果是当前手柄页面加载完成，发送蓝牙状态和面麒麟状态
                notifyBluetoothState();
                sendFaceState();
            }
            progressBar.setVisibility(View.GONE);
            webView.getSettings().setBlockNetworkImage(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The base implementation forwards main-frame errors to the legacy overload below, so
            // showErrorPage can run twice; it only sets visibility, so repeating it changes
            // nothing.
            super.onReceivedError(view, request, error);
            // Subresource failures such as a missing script are ignored so they do not replace a
            // working page.
            if (request.isForMainFrame()) { // 仅处理主页面错误
                showErrorPage(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Legacy callback for the main resource; it applies the same error-page rules.
            showErrorPage(errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // There is no main-frame check here, so any request answered with status 400 or above,
            // a subresource included, swaps the page for the error layout.
            super.onReceivedHttpError(view, request, errorResponse);
            if (errorResponse.getStatusCode() >= 400) {
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // 自定义ChromeClient
    class MyWebChromeClient extends WebChromeClient {
        /**
         * Progress is ignored; the bar is driven only by onPageStarted and onPageFinished.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    }

    // JavaScript 接口类，供 H5 调用
    public class JsInterface {

        @JavascriptInterface
        public void changeWebTitle(final String title, final boolean hideTitleBar, final boolean hideButton) {
            // Written on the JavaScript thread before the post, so onClick's canOperate check sees
            // the new value even before the title views change.
            canOperate = !hideTitleBar;
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A null title keeps the current text, while the two flags are still applied.
                    if (title != null) {
                        detailsTitleText.setText(title);
                    }
                    int visibility = hideTitleBar ? View.GONE : View.VISIBLE;
                    titleImage.setVisibility(visibility);
                    titleText.setVisibility(visibility);
                    // INVISIBLE keeps the key button's space in the title bar, unlike GONE used
                    // for the title parts.
                    setKeyImage.setVisibility(hideButton ? View.INVISIBLE : View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void changeTipsButtonState(final boolean show) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    questionImage.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void pcHandleSendData(String writeUuid, String value) {
            // Runs on the JavaScript thread and passes the UUID and value strings unchanged to
            // whichever BLE manager the connection type selects.
            LogUtils2.logDebug("pcHandleSendData " + value);
            if (BluetoothDeviceUtils.isNewGattConnect()) {
                FwTouchBleManager.getInstance().processOtaData(writeUuid, value);
            } else {
                GattManager.getInstance().sendCommandString(writeUuid, value);
            }
        }

        @JavascriptInterface
        public String getDeviceInfo() {
            String modelName = DeviceInfo2.getModel();
            String systemVersionName = DeviceInfo2.getReleaseVersion();
            String deviceName = DeviceUtils.getDeviceName();
            // Keeps only the part after the first underscore, e.g. "abc_def_g" gives "def".
            if (deviceName.contains("_")) {
                deviceName = deviceName.split("_")[1];
            }
            String phoneModel = DeviceUtils.getBrand() + "-" + deviceName;
            int versionCode = PackageUtils.getCurrentVersionCode(PCHandleWebViewActivity.this);

            JSONObject object = new JSONObject();
            // Returns an empty string if building the JSON fails; the phoneModel key carries
            // DeviceInfo2.getModel().
            String result = "";
            try {
                object.put("handleName", AppState.userIdText);
                object.put("phoneModel", modelName);
                object.put("systemVer", systemVersionName);
                object.put("firmwareVer", GattManager.versionName);
                object.put("appVer", versionCode);
                result = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @JavascriptInterface
        public void webButtonPressEvent(final int tag) {
            // Button handling opens dialogs and activities, so it is moved to the main thread.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleButtonPress(tag);
                }
            });
        }

        @JavascriptInterface
        public void webGoBack(final boolean enable) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // false is ignored; true steps back in WebView history, or closes the activity
                    // when there is no history left.
                    if (enable) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void pageFinish() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public String getHandleFaqId() {
            // Returns an empty string when the activity was started without secrows.
            return secrows != null ? secrows.getId() : "";
        }

        @JavascriptInterface
        public String language() {
            // Always reports "cn" to the page.
            return "cn";
        }

        @JavascriptInterface
        public boolean isAndroid() {
            return true;
        }

        @JavascriptInterface
        public void handleModel(final int tag) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The page numbers modes from 1, so tag 1 becomes modeIndex 0 (window image);
                    // this only updates the title and writes nothing to the device.
                    modeIndex = tag - 1;
                    if (titleImage != null) {
                        titleImage.setImageResource(modeIndex == 0 ? R.mipmap.pc_img_window : R.mipmap.pc_img_ns);
                    }
                }
            });
        }

        @JavascriptInterface
        public void handleProfileData(final int keyValue, final String[] profileList) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The profile image is updated only on the models that read mode state in
                    // initHandleData.
                    if (BluetoothDeviceUtils.isT9() || BluetoothDeviceUtils.isT6P2A() || BluetoothDeviceUtils.isKpGroupA()) {
                        updateProfileImage(keyValue);
                    }
                    // Rebuilds exactly four names: blank or missing entries get the numbered
                    // default and extra entries are dropped, e.g. ["A", ""] gives ["A", "默认键位2",
                    // "默认键位3", "默认键位4"].
                    profileNames.clear();
                    if (profileList != null && profileList.length > 0) {
                        for (int i = 0; i < 4; i++) {
                            if (i < profileList.length && !TextUtils.isEmpty(profileList[i])) {
                                profileNames.add(profileList[i]);
                            } else {
                                profileNames.add("默认键位" + (i + 1));
                            }
                        }
                    } else {
                        profileNames.add("默认键位1");
                        profileNames.add("默认键位2");
                        profileNames.add("默认键位3");
                        profileNames.add("默认键位4");
                    }
                }
            });
        }

        @JavascriptInterface
        public void changeModelAndProfile(final int modelValue, final int profileValue) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike handleModel, modelValue is taken as 0-based; updateProfileImage also
                    // sets profileIndex before the device write.
                    if (modeIndex != modelValue || profileIndex != profileValue) {
                        modeIndex = modelValue;
                        updateProfileImage(profileValue);
                        titleImage.setImageResource(modeIndex == 0 ? R.mipmap.pc_img_window : R.mipmap.pc_img_ns);
                    }
                    // The device write happens on every call, even when mode and profile are
                    // unchanged.
                    if (BluetoothDeviceUtils.isNewGattConnect()) {
                        FwTouchBleManager.getInstance().setPcValue(modeIndex, profileIndex);
                    } else {
                        GattManager.getInstance().setModeKey(modeIndex, profileIndex);
                    }
                }
            });
        }

        @JavascriptInterface
        public String getModelAndProfile() {
            String result = "";
            try {
                JSONObject object = new JSONObject();
                object.put("mode", modeIndex);
                object.put("profile", profileIndex);
                result = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @JavascriptInterface
        public void saveSoundEffect(String value) {
            // Stores the page's sound-effect string as is under a fixed preference key;
            // getSoundEffect returns an empty string when nothing was saved.
            DefaultPrefs.getInstance().putString("custom_audio_json_zs_t9", value);
        }

        @JavascriptInterface
        public String getSoundEffect() {
            return DefaultPrefs.getInstance().getString("custom_audio_json_zs_t9", "");
        }

        @JavascriptInterface
        public void handleJumpFaqDetail(final String url, final String title) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the URL in a separate WebViewActivity with a title bar and the given
                    // title.
                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("barTitle", title);
                    intent.putExtra("showTitleBar", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void actionBarVisibility(final int visibility) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // 0 shows the novice bar; any other value hides it.
                    if (visibility == 0) {
                        noviceLayout.setVisibility(View.VISIBLE);
                    } else {
                        noviceLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public float getActionBarHeight() {
            // The dimension is returned in whole pixels, widened to float for the page.
            return getResources().getDimensionPixelOffset(R.dimen.px114);
        }
    }

    // 处理页面按钮点击事件
    private void handleButtonPress(int tag) {
        switch (tag) {
            case 1:
                FragmentLauncher.openQqChat(this);
                break;
            case 2: // 电话联系
                if (hasTelephony) {
                    WxBindFailDialog dialog = new WxBindFailDialog(this);
                    dialog.setTitle(null).setContent(getString(R.string.handler_phone_dialog))
                            .setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the confirm button dials; ACTION_DIAL only opens the
                                    // dialer with the number filled in, and a missing dialer
                                    // triggers the error toast.
                                    if (v.getId() == R.id.ok) {
                                        try {
                                            Intent intent = new Intent("android.intent.action.DIAL",
                                                    Uri.parse("tel:" + getString(R.string.handler_phone_number)));
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            ToastUtils.showReplacingToastRes(R.string.handler_phone_error);
                                        }
                                    }
                                }
                            }).show();
                } else {
                    ToastUtils.showReplacingToastRes(R.string.handler_phone_error);
                }
                break;
            case 3: // 跳转到详情页面
                // Without secrows there is nothing to show, so the button does nothing.
                if (secrows != null) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("id", secrows.getId());
                    mBundle.putString("name", "betop");
                    mBundle.putBoolean("isFinish", false);
                    mBundle.putString("typeName", secrows.getHandleName());
                    mBundle.putString("identification", secrows.getIdentification());
                    mBundle.putString("instructions", secrows.getStartupInstructions());
                    mBundle.putString("pic", secrows.getPic());
                    mBundle.putBoolean("firstConnect", false);
                    LogUtils2.logInfo(this.getClass().getSimpleName() + "   id=" + secrows.getId() + " , typeName=" + secrows.getHandleName());
                    FragmentLauncher.startFragment(this, 4118, mBundle);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The mode and key buttons are ignored while canOperate is false; back, the tips button
        // and reload always work.
        switch (v.getId()) {
            case R.id.handler_details_back:
                handleBack();
                break;
            case R.id.handler_mode_select:
                if (!canOperate) break;
                showSelectDialog("1", new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean item, int itemPosition) {
                        // Popup position 0 is PC and 1 is NS. On a change, the profile stored on
                        // the device for the new mode is read back on supported models, and the
                        // page is told the 1-based mode, e.g. position 1 calls
                        // pcHandleModeChange(2). The mode itself is not written to the device
                        // here.
                        if (modeIndex != itemPosition) {
                            modeIndex = itemPosition;
                            titleImage.setImageResource(item.getItemImg());
                            if (BluetoothDeviceUtils.isT9() || BluetoothDeviceUtils.isT6P2A() || BluetoothDeviceUtils.isKpGroupA()) {
                                int key = BluetoothDeviceUtils.isNewGattConnect()
                                        ? FwTouchBleManager.getInstance().getPcValue(modeIndex)
                                        : GattManager.getInstance().getModeKey(modeIndex);
                                updateProfileImage(key);
                            }
                            webView.loadUrl("javascript:pcHandleModeChange(" + (modeIndex + 1) + ")");
                        }
                    }
                });
                break;
            case R.id.handler_set_key:
                if (!canOperate) break;
                showSelectDialog("2", new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean item, int itemPosition) {
                        // A profile change writes (mode, profile) to the device, then tells the
                        // page with a 0-based profile and a 1-based mode, e.g. profile 2 in NS
                        // mode calls handleProfileChange(2, 2).
                        if (profileIndex != itemPosition) {
                            profileIndex = itemPosition;
                            setKeyImage.setImageResource(item.getItemImg());
                            if (BluetoothDeviceUtils.isNewGattConnect()) {
                                FwTouchBleManager.getInstance().setPcValue(modeIndex, profileIndex);
                            } else {
                                GattManager.getInstance().setModeKey(modeIndex, profileIndex);
                            }
                            webView.loadUrl("javascript:handleProfileChange(" + profileIndex + ", " + (modeIndex + 1) + ")");
                        }
                    }
                });
                break;
            case R.id.handler_question_img:
                // The page shows its own tips dialog.
                webView.loadUrl("javascript:pcShowTipsAlert()");
                break;
            case R.id.reload_button:
                reloadPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same path as the title-bar back button.
        handleBack();
    }

    private void handleBack() {
        // Once the page has loaded, it decides through nativeGoBack and can answer with webGoBack
        // or pageFinish; before that the activity closes directly.
        if (pageLoaded && !forceExit) {
            webView.loadUrl("javascript:nativeGoBack()");
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Tells the page it is paused, then sends a fixed command pair through the active BLE
            // manager; onDestroy sends the same pair.
            webView.loadUrl("javascript:onActivityPause(true)");
        }
        if (BluetoothDeviceUtils.isNewGattConnect()) {
            FwTouchBleManager.getInstance().processOtaData("7312", "2002");
        } else {
            GattManager.getInstance().sendCommandString("7312", "2002");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (webView != null) {
            // The resume signal is sent from onRestart, so it follows a stop and restart but not a
            // pause that ends without a stop.
            webView.loadUrl("javascript:onActivityPause(false)");
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Detaches the WebView from its parent first, then stops it, disables script, clears
            // it and destroys it; a destroy failure is swallowed so that the BLE cleanup and
            // super.onDestroy still run.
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
            } catch (Throwable throwable) {
            }
        }
        // After the fixed command pair, the new connection resets its PC values and the old one
        // re-sends its mode state.
        if (BluetoothDeviceUtils.isNewGattConnect()) {
            FwTouchBleManager.getInstance().processOtaData("7312", "2002");
            FwTouchBleManager.getInstance().resetPc();
        } else {
            GattManager.getInstance().sendCommandString("7312", "2002");
            GattManager.getInstance().sendModeState();
        }
        super.onDestroy();
    }

    // 显示PC/NS模式选择或键位选择弹窗
    private void showSelectDialog(String type, ItemSelectCallback itemCallback) {
        // The popup is created once and reused; its items and selection are replaced on each call,
        // and a type other than "1" or "2" reopens it with the previous items.
        if (profileDialog == null) {
            profileDialog = new TopPcHandlePopup(this, null);
        }
        if ("1".equals(type)) {
            ArrayList<BaseItemBean> list = new ArrayList<>();
            BaseItemBean item = new BaseItemBean("PC端设置", "", R.mipmap.pc_img_window, 1, true);
            list.add(item);
            BaseItemBean item2 = new BaseItemBean("NS端设置", "", R.mipmap.pc_img_ns, 2, false);
            list.add(item2);
            // Two fixed entries, PC then NS, with modeIndex preselected, so positions match
            // modeIndex.
            profileDialog.setItems(list, modeIndex);
            profileDialog.setBottomText("可在双端使用，编辑不同游戏端的手柄设置");
        } else if ("2".equals(type)) {
            ArrayList<BaseItemBean> list = new ArrayList<>();
            // Four entries named from profileNames with matching images, with profileIndex
            // preselected.
            BaseItemBean item = new BaseItemBean(profileNames.get(0), "", R.mipmap.key_position_img1, 1, true);
            list.add(item);
            BaseItemBean item2 = new BaseItemBean(profileNames.get(1), "", R.mipmap.key_position_img2, 2, false);
            list.add(item2);
            BaseItemBean item3 = new BaseItemBean(profileNames.get(2), "", R.mipmap.key_position_img3, 3, false);
            list.add(item3);
            BaseItemBean item4 = new BaseItemBean(profileNames.get(3), "", R.mipmap.key_position_img4, 4, false);
            list.add(item4);
            profileDialog.setItems(list, profileIndex);
            profileDialog.setBottomText(getString(R.string.pc_popup_bottom_text2));
        }

        profileDialog.setItemCallback(itemCallback);
        profileDialog.show(setKeyImage);
    }

    // 根据键位更新图片
    private void updateProfileImage(int keyValue) {
        // profileIndex keeps the raw value even when it is out of range, e.g. keyValue 5 shows
        // image 1 but leaves profileIndex at 5.
        profileIndex = keyValue;
        int imageRes;
        switch (profileIndex) {
            case 1:
                imageRes = R.mipmap.key_position_img2;
                break;
            case 2:
                imageRes = R.mipmap.key_position_img3;
                break;
            case 3:
                imageRes = R.mipmap.key_position_img4;
                break;
            default:
                imageRes = R.mipmap.key_position_img1;
                break;
        }
        setKeyImage.setImageResource(imageRes);
    }

    /**
     * 蓝牙已连接, 则蓝牙状态更新
     */
    private void notifyBluetoothState() {
        // Connected means userIdText is non-empty and contains identification; userIdText is
        // passed to the page inside single quotes.
        if (!TextUtils.isEmpty(AppState.userIdText) && AppState.userIdText.contains(identification)) {
            webView.loadUrl("javascript:pcHandleBluetoothStateConnected('" + AppState.userIdText + "')");
        } else {
            webView.loadUrl("javascript:pcHandleBluetoothStateDisConnected()");
        }
    }

    private void sendFaceState() {
        // 面麒麟是否取出来
        if (BluetoothDeviceUtils.isT9()) {
            webView.loadUrl("javascript:facePiece(" + GattManager.deviceType + ")");
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Every generic motion event, such as stick or pointer movement, is consumed here, so none
        // reach the WebView or other views.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Listed controller keys are swallowed before any view sees them; back is not listed, so
        // onBackPressed still runs.
        if (blockedKeyCodes.indexOf(keyCode) >= 0) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Subscribe
    public void refreshBatteryStats(BatteryEvent batteryEvent) {

    }


    @Subscribe
    public void deviceChangeByOtto(DeviceChangeEvent event) {
        // Any device change re-sends the connection state to the page.
        notifyBluetoothState();
    }

    @Subscribe
    public void deviceInfoChangeByOtto(BleINFChangeEvent event) {
        // Only type 1 info changes re-send the face-piece state.
        if (event.getType() == 1) {
            sendFaceState();
        }
    }

    @Subscribe
    public void gattResult(GattResultEvent event) {
        byte[] response = event.getData();
        // Empty or null responses are dropped.
        if (response != null && response.length > 0) {
            boolean isOk = true;
            // A response longer than 4 bytes with first byte 0x22 and fourth byte 0x4c is not
            // forwarded, e.g. {0x22,1,2,0x4c,0} is dropped while the 4-byte {0x22,0,0,0x4c} passes
            // the length check.
            if (response.length > 4 && response[3] == 0x4c && response[0] == (byte) 0x22) {
                isOk = false;
            }
            if (isOk) {
                // Responses that arrive before any page has finished loading are discarded rather
                // than queued.
                if (pageLoaded) {
                    String gattResult = HexUtils.toHexString(response);
                    LogUtils2.logDebug(" gattResult = " + gattResult);
                    // The whole response is sent to the page as a hex string inside single quotes.
                    webView.loadUrl("javascript:pcHandleDidUpdateData('" + gattResult + "')");
                }
            }

        }
    }


    @Subscribe
    public void refreshDeviceUI(RefreshDeviceViewUIEvent refreshDeviceViewUIEvent) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_pc_handle_webview;
    }

    @Override
    protected boolean getLightStatusBar() {
        return true;
    }

    // 页面中需要拦截的手柄按键
    private void initBlockedKeys() {
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_A);//A
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_B);//B
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_X);//X
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_Y);//Y
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_C);//C
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_1);
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_Z);//Z
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_2);

        blockedKeyCodes.add(KeyEvent.KEYCODE_DPAD_UP);//上
        blockedKeyCodes.add(KeyEvent.KEYCODE_DPAD_LEFT);//左
        blockedKeyCodes.add(KeyEvent.KEYCODE_DPAD_DOWN);//下
        blockedKeyCodes.add(KeyEvent.KEYCODE_DPAD_RIGHT);//右

        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_L1);//LB L1
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_L2);//LT L2
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_R1);//RB R1
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_R2);//RT R2
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_SELECT);//减号
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_START);//加号

        blockedKeyCodes.add(-10001);
        blockedKeyCodes.add(-10002);

        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_THUMBL);//L3
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_THUMBR);//R3
        blockedKeyCodes.add(KeyEvent.KEYCODE_HOME);

        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_11);
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_12);
        blockedKeyCodes.add(KeyEvent.KEYCODE_BUTTON_MODE);
    }


}
