/*
 * Shows one live video in a WebView. The video id comes from the "videoData" bundle, and a detail
 * request fetches the row whose URL and title are loaded into the WebView and the header. A
 * separate request logs the view. A WebChromeClient sends the page's file-upload requests to a
 * system image picker, and onActivityResult hands the picked Uris back through whichever pending
 * callback field is set. A MultiStateView switches between the content and two error layouts whose
 * retry buttons re-run only the detail request, and onDestroy detaches and destroys the WebView.
 */
package com.dortabex.center.ui.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.VideoDetailBean;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.common.widget.MultiStateView;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.utils.ToastUtils;

public class LiveVideoWebViewActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Starts empty and is replaced by the URL from the detail response just before that URL is
     * loaded.
     */
    private String videoUrl = "";
    private WebView webView;
    private ProgressBar progressBar;
    private VideoDetailBean videoDetail;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Read from the "vid" entry of the "videoData" bundle; it stays null when that bundle is
     * missing, and is still passed to both requests.
     */
    private String videoId;
    /**
     * Pending picker callbacks: fileCallback serves the single-Uri openFileChooser overloads and
     * fileCallbackLollipop serves onShowFileChooser. Each is set just before the picker opens and
     * nulled once answered.
     */
    private ValueCallback<Uri> fileCallback;
    protected MultiStateView multiStateView;
    private ValueCallback<Uri[]> fileCallbackLollipop;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void bindViews() {
        Bundle bundleExtra = getIntent().getBundleExtra("videoData");
        if(bundleExtra != null) {
            videoId = bundleExtra.getString("vid");
        }
        super.bindViews();

        multiStateView = (MultiStateView) findView(R.id.stateView);
        backButton = (ImageView) findViewAttachOnclick(R.id.ivBack);
        titleView = (TextView) findView(R.id.title);
        webView = (WebView) findView(R.id.webview);
        progressBar = (ProgressBar) findView(R.id.wv_progress);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // Installing this chrome client is what sends the page's file-chooser requests on to
        // goToPhotos.
        webView.setWebChromeClient(new DiscuzWebViewClient());
        try {
            if(android.os.Build.VERSION.SDK_INT >= 21){
                //设置混合内容模式 让http和https的图片都能加载
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Throwable e) {
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is shown on every page start and hidden on finish; the failure
                // callbacks of the detail request also hide it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each link itself, so navigation stays
                // inside this screen.
                return false;
            }
        });
        // Both requests are sent at once and do not depend on each other; only the detail request
        // drives the UI.
        loadVideoDetail();
        loadVideoRecord();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 520 is the request code goToPhotos uses. With neither callback pending there is nothing
        // to answer, so the result is dropped.
        if(requestCode==520){
            if(fileCallback == null && fileCallbackLollipop == null) {
                return ;
            }
            // A cancelled or data-less result becomes null, which the single-Uri callback receives
            // as no file chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback takes precedence over the single-Uri one; after answering, the
            // field is cleared so the next chooser request starts fresh.
            if(fileCallbackLollipop != null){
                handleFileResult(requestCode,resultCode,data);
            }else if(fileCallback != null){
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
        if(requestCode == 4105 && resultCode == 8193){
            webView.reload();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 520) {
            if(fileCallbackLollipop == null) {
                return ;
            }
            // Results stay null unless the picker returned RESULT_OK with an Intent, and null is
            // what the WebView receives as a cancelled choice.
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();

                    // Multiple selections arrive as ClipData, so three picked images give a
                    // three-element array in pick order. A non-null data string, checked
                    // afterwards, replaces that array with a one-element array.
                    if(clipData != null){
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null){
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            fileCallbackLollipop.onReceiveValue(results);
            // Each callback is answered once; clearing it prevents a second delivery on a later
            // result.
            fileCallbackLollipop = null;
        }
    }

    /**
     * A WebChromeClient whose only role here is handling file-chooser requests from the page.
     */
    private class DiscuzWebViewClient extends WebChromeClient {

        private int selectImgMax = 1;
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            fileCallbackLollipop = filePathCallback;
            selectImgMax = selectImgMax > 1 ? selectImgMax : 1;
            goToPhotos();
            // Returning true tells the WebView that this client will call filePathCallback, which
            // onActivityResult does.
            return true;
        }

        // Older WebView file chooser callbacks
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // These overloads store uploadMsg in fileCallback before opening the picker.
            fileCallback = uploadMsg;
            goToPhotos();
        }
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fileCallback = uploadMsg;
            goToPhotos();
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileCallback = uploadMsg;
            goToPhotos();
        }

        /**
         * Opens a system chooser for any openable image; the reply comes back to onActivityResult
         * under request code 520.
         */
        private void goToPhotos() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 520);
        }

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.ivBack) {
            finish();

        } else if (i == R.id.ivcancle) {
            finish();

        } else if (i == R.id.tvRetry) {
            // Both retry buttons re-run only the detail request; the view-record request is not
            // repeated.
            loadVideoDetail();

        }

        else if (i == R.id.tvRetryNet) {
            loadVideoDetail();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is detached from its parent before it is stopped, cleared and destroyed.
            // destroy is wrapped so that a throw there cannot skip super.onDestroy.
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
     * 获取视频详情
     */
    private void loadVideoDetail() {
        // The query carries the device id and the video id. The cache key uses the same id, but
        // setUseCache(false) together with setForceNetwork(true) sends every call to the network.
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(videoId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),"videoDetail",paramBuilder);

        HttpRequester request = new HttpRequester.RequestBuilder().setRequestUrl(url)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.buildCacheKey("videoDetail", videoId))
                .setUseCache(false)
                .build();
        request.executeWithTag(new ResponseCallback<PageItem<VideoDetailBean>>(){

            @Override
            public void onSuccess(PageItem<VideoDetailBean> videoResult, boolean isCache) {

                // Only the first row is used, so a successful response must hold at least one row.
                // Its URL is then loaded, and the WebView client shows the progress bar while it
                // loads.
                showContent();
                videoDetail = videoResult.getData().getRows().get(0);
                videoUrl = videoDetail.getVideoUrl();
                titleView.setText(videoDetail.getTitle());
                webView.loadUrl(videoUrl);
            }

            @Override
            public void onFailed(PageItem<VideoDetailBean> result) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showReplacingToastRes(R.string.network_error);
            }
            @Override
            public void onEmptyData() {
                super.onEmptyData();
                progressBar.setVisibility(View.GONE);
                ToastUtils.showReplacingToastRes(R.string.empty_title);
            }
            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                progressBar.setVisibility(View.GONE);
                ToastUtils.showReplacingToastRes(R.string.network_error);
                // Error codes also swap in an error layout with a retry button; plain failures and
                // empty data only show a toast.
                showErrorState(errorCode);
            }
        },"videoDetail");
    }
    protected void showContent(){
        if (multiStateView == null) {
            return;
        }
        // State 0 is the content layout, and showErrorState uses states 1 and 2.
        multiStateView.setViewState(0);
    }
    protected void showErrorState(int errorCode){
        if (multiStateView == null) {
            return;
        }
        // -9996 selects state 2 with the tvRetryNet button, and any other code selects state 1
        // with tvRetry. The click listener is attached each time the state is shown, and skipped
        // when the layout lacks the button.
        if (errorCode!=-9996){
            multiStateView.setViewState(1);
            View v = multiStateView.getView(1);
            if (v!=null&&v.findViewById(R.id.tvRetry)!=null){
                v.findViewById(R.id.tvRetry).setOnClickListener(this);
            }
        }else{
            multiStateView.setViewState(2);
            View v = multiStateView.getView(2);
            if (v!=null&&v.findViewById(R.id.tvRetryNet)!=null){
                v.findViewById(R.id.tvRetryNet).setOnClickListener(this);
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.live_webview_activity;
    }

    @Subscribe
    public void refreshThemeSetting(ThemeChangeEvent event) {
        // Recreating the activity rebuilds its views under the new theme.
        recreate();
    }
    /**
     * 直播视频观看记录
     */
    private void loadVideoRecord() {
        // Sends the device id, version code, app info, the fixed integer 1 and the video id. Every
        // response callback is empty, so the outcome never affects the screen.
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addVersionCode()
                .addAppInfo()
                .addIntParam(1)
                .addParam(videoId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),"videoRecord",paramBuilder);

        HttpRequester request = new HttpRequester.RequestBuilder().setRequestUrl(url)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.buildCacheKey("videoRecord", videoId))
                .setUseCache(false)
                .build();
        request.executeWithTag(new ResponseCallback<BaseResult>(){

            @Override
            public void onSuccess(BaseResult videoResult, boolean isCache) {


            }

            @Override
            public void onFailed(BaseResult result) {
            }
            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }
            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }
        },"videoRecord");
    }
}
