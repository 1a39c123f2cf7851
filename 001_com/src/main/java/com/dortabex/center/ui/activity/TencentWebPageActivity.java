/*
 * Hosts a web page in a WebView and exposes a JavaScript object named bridge, through which the
 * page drives game downloads, installs and launches, cookies, login, token refresh and click/show
 * statistics. The launching intent carries the url and an optional fallback title. bindViews reads
 * them, configures the WebView, copies the stored user id and token into cookies when an account
 * name is stored, and loads the page. Bridge calls arrive on a WebView background thread: those
 * that touch views are posted to the main thread, while download queries read DownloadManager
 * directly. Logout and token events from the Otto bus rewrite the cookies and reload the page.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.AppUserTokenData;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.TokenEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.callback.ConfirmCallback;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.widget.DownLoadGameButtonView;
import com.dortabex.center.ui.widget.ScrollWebView;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.KeyboardHeightHelper;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.CookieUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.SystemUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TencentWebPageActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {
    private TextView titleView;
    private DownLoadGameButtonView downloadButton;
    /**
     * Request code passed to openMainPageForResult when the page asks to log in and no account
     * name is stored.
     */
    private static final int REQUEST_LOGIN = 8209;
    private ProgressBar progressBar;
    private int pendingCode = -1;
    /**
     * Page to show, taken from the intent; it is also the reference host for
     * shouldOverrideUrlLoading and the cookie URL used by syncCookies and tokenEvent.
     */
    private String url;
    private View commentBar;
    /**
     * Fallback toolbar title, used by onPageFinished only when the page's own title is empty.
     */
    private String barTitle;

    private ScrollWebView webView;


    public static void start(Context context, String url) {
        start(context, url, null);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context; barTitle may be null, which
     * is what the two-argument overload passes.
     */
    public static void start(Context context, String url, String barTitle) {
        Intent intent = new Intent(context, TencentWebPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("barTitle", barTitle);
        context.startActivity(intent);
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void bindViews() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            barTitle = intent.getStringExtra("barTitle");
        }
        super.bindViews();
        // Without a url the method returns before any view is looked up, leaving webView null,
        // which is why onBackPressed and the bus handlers check it.
        if (url == null) {
            return;
        }


        KeyboardHeightHelper.assistActivityWithListener(this, true, new ConfirmCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }

        });
        webView = findView(R.id.webview);
        // Colour 0 is fully transparent, so whatever is behind the WebView shows until the page
        // paints.
        webView.setBackgroundColor(0);
        progressBar = findView(R.id.wv_progress);

        commentBar = findView(R.id.comment_bar);
        findView(R.id.comment_back).setOnClickListener(this);
        titleView = findView(R.id.bar_title);
        //设置WebView支持JavaSript脚本
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);          //支持缩放
        settings.setDisplayZoomControls(false);
        // 设置出现缩放工具，缩放插件
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        settings.setAllowFileAccess(true);
        // Network images stay blocked until onPageFinished lifts the block, so the page's text
        // loads first.
        settings.setBlockNetworkImage(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Cookies are written before loadUrl so the first request already carries them.
        if (isLoggedIn()) {
            syncCookies(url);
        }
        // Outside production, console messages from the page go to the debug log and remote
        // WebView debugging is turned on.
        if (!AppUrls.isProduction()) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    String level = levelName(consoleMessage.messageLevel());
                    String message = consoleMessage.message();
                    LogUtils2.logDebugChecked("TencentWebPageActivity-web-log onConsoleMessage : " + String.format("[%s] %s: %s\n    来源: %s (行: %d)\n",
                            new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()),
                            level,
                            message,
                            consoleMessage.sourceId(),
                            consoleMessage.lineNumber()));
                    // Returning true marks the console message as handled, so the WebView does not
                    // log it again itself.
                    return true;
                }
            });
            ScrollWebView.setWebContentsDebuggingEnabled(true);
        }

        webView.loadUrl(url);
        webView.addJavascriptInterface(new WebBridge(), "bridge");
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                // Mixed content mode exists from API 21; compatibility mode lets an https page
                // load some http resources.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable ignore) {
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                LogUtils2.logDebugChecked("TencentWebPageActivity-l" +
                                "og shouldOverrideUrlLoading-url"
                        , s);
                // Messaging and app-login schemes are handed to LinkThirdUtils, links on the
                // page's own host stay in this WebView, and every other URL opens in an outside
                // browser; returning true stops the WebView from loading it itself.
                if (s.startsWith("wtloginmqq://") || s.startsWith("mqqapi://") || s.startsWith("weixin://") || s.startsWith("sms://")) {

                    LinkThirdUtils.open(s);
                    return true;
                } else if (SystemUtils.isSameHost(s, url)) {
                    return super.shouldOverrideUrlLoading(webView, s);
                } else {
                    AccessUtils.openBrowser(s);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils2.logDebugChecked("TencentWebPageActivity-log onPageFinished-url", url);
                LogUtils2.logDebugChecked("TencentWebPageActivity-log " + " cookie ", CookieManager.getInstance().getCookie(TencentWebPageActivity.this.url));
                progressBar.setVisibility(View.GONE);
                webView.getSettings().setBlockNetworkImage(false);

                // A non-empty page title wins; otherwise the intent's barTitle is shown, and if
                // both are empty the title text is left as it was.
                String barTitle = webView.getTitle();
                if (!TextUtils.isEmpty(barTitle)) {
                    titleView.setText("" + barTitle);
                } else {
                    if (!TextUtils.isEmpty(TencentWebPageActivity.this.barTitle)) {
                        titleView.setText("" + TencentWebPageActivity.this.barTitle);
                    }
                }

            }
        });

        downloadButton = findView(R.id.downLoadGameButtonView);
        LogUtils2.logDebugChecked("TencentWebPageActivity-log  Url", url);

    }

    // 转换为易读的日志级别
    private String levelName(ConsoleMessage.MessageLevel level) {
        // TIP, LOG and any other level, such as DEBUG, are all reported as INFO.
        switch (level) {
            case TIP:
            case LOG:
                return "INFO";
            case WARNING:
                return "WARNING";
            case ERROR:
                return "ERROR";
            default:
                return "INFO";
        }
    }


    /**
     * Rebuilds the session cookies for webUrl from prefs. It first wipes every cookie in the
     * shared CookieManager, for all sites, then writes the app id, the decoded user id and the
     * token, each with the value 30 passed through to CookieUtils. It is called before the first
     * load when logged in, and again from tokenEvent.
     */
    public void syncCookies(String webUrl) {
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.removeAllCookie();


        LogUtils2.logDebugChecked("TencentWebPageActivity-log " + "initWebViewWithCookies-log");
        // The stored user id goes through StringUtils.decode, while the token is used as stored.
        String userId = StringUtils.decode(DefaultPrefs.getInstance().get("key_user_id", ""));
        String userToken = DefaultPrefs.getInstance().get("user_token", "");

        LogUtils2.logDebugChecked("TencentWebPageActivity-log " + "initWebViewWithCookies-log userId : " + userId + " userToken set : " + !TextUtils.isEmpty(userToken));
        CookieUtils.setCookie(webUrl, "sp_appid", "YOUR_SP_APP_ID", 30);
        CookieUtils.setCookie(webUrl, "sp_openid", userId, 30);
        CookieUtils.setCookie(webUrl, "sp_token", userToken, 30);


    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.comment_back) {
            onBackPressed();

        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and closes the screen only when there is
        // none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }


    /**
     * On logout every cookie is cleared and the page is reloaded, so the page loses the session
     * cookies that syncCookies wrote.
     */
    @com.squareup.otto.Subscribe
    public void logoutEvent(LogoutEvent logoutEvent) {
        if (webView != null) {
            LogUtils2.logDebugChecked("TencentWebPageActivity-log " + " logout");
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            webView.reload();

        }

    }


    @com.squareup.otto.Subscribe
    public void loginEvent(LoginEvent loginEvent) {


    }

    /**
     * TokenEvent is posted by refreshToken after a new token is stored; the cookies are rebuilt
     * from prefs for the page url, and the page is reloaded so they are sent.
     */
    @com.squareup.otto.Subscribe
    public void tokenEvent(TokenEvent tokenEvent) {
        if (webView != null) {
            LogUtils2.logDebugChecked("TencentWebPageActivity-log " + " login");
            syncCookies(url);
            webView.reload();
        }

    }


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_tencent_web_page;
    }


    /**
     * Registered under the name bridge, so page scripts call these methods as bridge.login() and
     * so on. Only methods marked JavascriptInterface are visible to the page.
     */
    public class WebBridge {


        /**
         * Opens the main page for a result only when no account name is stored; the check runs on
         * the main thread together with the call.
         */
        @android.webkit.JavascriptInterface
        public void login() {
            // 检查当前登录状态
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log login status " + isLoggedIn());
                    if (!isLoggedIn()) {
                        FragmentLauncher.openMainPageForResult(TencentWebPageActivity.this, REQUEST_LOGIN);
                    }
                }
            });


        }


        /**
         * Returns true at once, before the download has started; the work that touches
         * downloadButton is posted to the UI thread.
         */
        @android.webkit.JavascriptInterface
        public boolean downApk(
                String pkgName,          //包名
                String name,            //游戏名称
                String iconUrl,          //icon地址
                long fileSize,           //文件大小
                int versionCode,         //versionCode
                String apkUrl,           //下载链接
                String md5) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startDownload(pkgName, name, iconUrl, fileSize, versionCode, apkUrl, md5);
                }
            });
            return true;
        }


        /**
         * Fills an OpenLightApp from the page's arguments, wraps it for downloadButton and
         * triggers the button's click handling, so the download follows the same path as a tap.
         * Then it reports a click statistic with fixed tab, module and position labels.
         */
        private void startDownload(
                String pkgName,          //包名
                String name,            //游戏名称
                String iconUrl,          //icon地址
                long fileSize,           //文件大小
                int versionCode,         //versionCode
                String apkUrl,           //下载链接
                String md5
        ) {
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX downApk"
                    + "  pkgName ：" + pkgName
                    + " , name : " + name
                    + " , iconUrl : " + iconUrl
                    + " , fileSize : " + fileSize
                    + " , versionCode : " + versionCode
                    + " , apkUrl : " + apkUrl
                    + " , md5 : " + md5
            );
            OpenLightApp app = new OpenLightApp();
            app.setName(name);
            app.setPkgName(pkgName);
            app.setApkMd5(md5);
            app.setApkUrl(apkUrl);
            app.setIconUrl(iconUrl);
            app.setVersionCode(versionCode);
            app.setFileSize(fileSize);
            DownLoadGameEntity downLoadGameEntity = new DownLoadGameEntity(app);
            downloadButton.setData(downLoadGameEntity);
            downloadButton.handleClick();

            GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏").addModule("活动").addPos("下载").addUrl("").addPkg("" + pkgName).addName("" + name));
        }

        /**
         * Works like downApk, but takes an extra reportId, which startDownloadWithReport only
         * writes to the debug log.
         */
        @android.webkit.JavascriptInterface
        public boolean downApkReport(
                String pkgName,          //包名
                String name,            //游戏名称
                String iconUrl,          //icon地址
                long fileSize,           //文件大小
                int versionCode,         //versionCode
                String apkUrl,           //下载链接
                String md5,
                String reportId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startDownloadWithReport(pkgName, name, iconUrl, fileSize, versionCode, apkUrl, md5, reportId);
                }
            });

            return true;
        }


        private void startDownloadWithReport(
                String pkgName,          //包名
                String name,            //游戏名称
                String iconUrl,          //icon地址
                long fileSize,           //文件大小
                int versionCode,         //versionCode
                String apkUrl,           //下载链接
                String md5,
                String reportId
        ) {
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX downApk"
                    + "  pkgName ：" + pkgName
                    + " , name : " + name
                    + " , iconUrl : " + iconUrl
                    + " , fileSize : " + fileSize
                    + " , versionCode : " + versionCode
                    + " , apkUrl : " + apkUrl
                    + " , md5 : " + md5
                    + " reportId : " + reportId
            );
            OpenLightApp app = new OpenLightApp();
            app.setName(name);
            app.setPkgName(pkgName);
            app.setApkMd5(md5);
            app.setApkUrl(apkUrl);
            app.setVersionCode(versionCode);
            app.setFileSize(fileSize);
            app.setIconUrl(iconUrl);

            DownLoadGameEntity downLoadGameEntity = new DownLoadGameEntity(app);
            downloadButton.setData(downLoadGameEntity);
            downloadButton.handleClick();

            GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏").addModule("活动").addPos("下载").addUrl("").addPkg("" + pkgName).addName("" + name));

        }

        /**
         * Looks up the downloads recorded for the package; when there are several, the last entry
         * in the list decides. The float progress is scaled by 100 and truncated, so 0.456 gives
         * 45; with no entry the result is 0.
         */
        @android.webkit.JavascriptInterface
        public int downProgress(String pkgName) {
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX downProgress  pkgName ：" + pkgName);
            float progress = 0;
            List<DownloadInfo> list = DownloadManager.getInstance().getDownlodInfoListByGameId(pkgName);
            if (list != null) {
                if (list.size() > 0) {
                    for (DownloadInfo downloadInfo : list) {
                        progress = downloadInfo.getProgress();
                    }
                }
            }
            int iProgress = (int) (progress * 100);
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX downProgress  progress ：" + iProgress);
            return iProgress;
        }

        @android.webkit.JavascriptInterface
        public int downState(String pkgName) {
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log " + "downState  pkgName ：" + pkgName);
            // 9 is both the starting value and the result when the package has no download
            // entries, because case 0 and the default case keep it. As in downProgress, the last
            // entry's state is the one mapped. For example, a state of 2 returns 18, and an
            // unlisted state such as 7 is returned as 7.
            int downloadState = 9;
            List<DownloadInfo> list = DownloadManager.getInstance().getDownlodInfoListByGameId(pkgName);
            if (list != null) {
                if (list.size() > 0) {
                    for (DownloadInfo downloadInfo : list) {
                        downloadState = downloadInfo.getState();
                    }
                }
            }
            // 将下载状态映射为页面使用的状态码，未知状态原样返回
            int state = 9;
            switch (downloadState) {
                case 0:
                    break;
                case 1:
                    state = 16;
                    break;
                case 2:
                    state = 18;
                    break;
                case 3:
                    state = 21;
                    break;
                case 4:
                    state = 19;
                    break;
                case 5:
                    state = 20;
                    break;
                case 6:
                    state = 17;
                    break;
                default:
                    state = downloadState;
                    break;
            }
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log " + "downState  state ：" + state);
            return state;
        }

        @android.webkit.JavascriptInterface
        public long downReceivedSize(String pkgName) {
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX downReceivedSize  pkgName ：" + pkgName);
            // Returns the downloaded length of the last entry for the package, or 0 when there is
            // none.
            long downloadLength = 0;
            List<DownloadInfo> list = DownloadManager.getInstance().getDownlodInfoListByGameId(pkgName);
            if (list != null) {
                if (list.size() > 0) {
                    for (DownloadInfo downloadInfo : list) {
                        downloadLength = downloadInfo.getDownloadLength();
                    }
                }
            }

            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX downReceivedSize  downloadLength ：" + downloadLength);
            return downloadLength;
        }

        /**
         * Removes every task recorded for the package, whereas stopDownApk only pauses them; a
         * package with no entries does nothing.
         */
        @android.webkit.JavascriptInterface
        public void cancelDownloadApk(String pkgName) {

            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX cancelDownloadApk  pkgName ：" + pkgName);
            List<DownloadInfo> list = DownloadManager.getInstance().getDownlodInfoListByGameId(pkgName);
            if (list != null) {
                if (list.size() > 0) {
                    for (DownloadInfo downloadInfo1 : list) {
                        String taskKey = downloadInfo1.getTaskKey();
                        DownloadManager.getInstance().removeTask(taskKey);

                    }
                }
            }


        }

        @android.webkit.JavascriptInterface
        public void stopDownApk(String pkgName) {
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX stopDownApk  pkgName ：" + pkgName);
            List<DownloadInfo> list = DownloadManager.getInstance().getDownlodInfoListByGameId(pkgName);
            if (list != null) {
                if (list.size() > 0) {
                    for (DownloadInfo downloadInfo1 : list) {
                        String taskKey = downloadInfo1.getTaskKey();
                        DownloadManager.getInstance().pauseTask(taskKey);
                    }
                }
            }

        }

        @android.webkit.JavascriptInterface
        public boolean isPackageInstalled(String pkgName) {
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX isPackageInstalled  pkgName ：" + pkgName);
            boolean b = PackageUtils.isPackageInstalled(TencentWebPageActivity.this, pkgName);
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX isPackageInstalled  installed ：" + b);
            return b;
        }

        @android.webkit.JavascriptInterface
        public boolean openApp(String pkgName) {
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX openApp  pkgName ：" + pkgName);
            return PackageUtils.launchGame(TencentWebPageActivity.this, pkgName);


        }

        /**
         * Starts an install for each entry of the package whose state is 4, the state that
         * downState reports as 19, using the file at its target path; other entries are skipped.
         */
        @android.webkit.JavascriptInterface
        public void apkInstall(String pkgName) {
            LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX openApp  pkgName ：" + pkgName);
            List<DownloadInfo> list = DownloadManager.getInstance().getDownlodInfoListByGameId(pkgName);
            if (list != null) {
                if (list.size() > 0) {
                    for (DownloadInfo downloadInfo : list) {
                        int state = downloadInfo.getState();
                        if (state == 4) {
                            String targetPath = downloadInfo.getTargetPath();
                            PackageUtils.installApk(TencentWebPageActivity.this, targetPath);
                        }


                    }
                }
            }
        }

        /**
         * This overload passes the page's path to CookieUtils.setCookieWithDomain; the
         * three-argument one below passes the value 30 instead of a path.
         */
        @android.webkit.JavascriptInterface
        public void setCookie(String url, String name, String value, String path) {

            CookieUtils.setCookieWithDomain(url, name, value, path);

        }

        @android.webkit.JavascriptInterface
        public void setCookie(String url, String name, String value) {

            CookieUtils.setCookie(url, name, value, 30);

        }

        /**
         * expireTime is stored by refreshToken and compared against the current time in seconds.
         * If none was ever stored, the default 0 makes this return true. For example, expireTime
         * 1000 against a clock of 1001 seconds returns true, and equal values return false.
         */
        @android.webkit.JavascriptInterface
        public boolean checkTokenExpire() {

            long expireTime = DefaultPrefs.getInstance().get("expireTime", 0L);
            if (System.currentTimeMillis() / 1000 > expireTime) {
                LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log " + "XX isTokenExpire  true");

                return (true);
            } else {
                LogUtils2.logDebugChecked("TencentWebPageActivity-bridge-log XX isTokenExpire  false");
                return (false);
            }


        }

        /**
         * Refreshes only when an account name is stored; the result arrives later through
         * refreshToken's callback, not as a return value.
         */
        @android.webkit.JavascriptInterface
        public void updateToken() {

            if (isLoggedIn()) {
                refreshToken();
            }


        }

        /**
         * Prefixing each argument with an empty string turns a null from the page into the text
         * "null", rather than passing null to the builder.
         */
        @android.webkit.JavascriptInterface
        public void statisticsClick(String tab, String module, String pos, String url, String pkg, String name) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("" + tab).addModule("" + module).addPos("" + pos).addUrl("" + url).addPkg("" + pkg).addName("" + name));

                }
            });


        }

        /**
         * Works like statisticsClick, but reports a show event and carries no url.
         */
        @android.webkit.JavascriptInterface
        public void statisticsShow(String tab, String module, String pos, String pkg, String name) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    GameStatisticsManager.getInstance().reportShow(new TcEventA13Value().addTab("" + tab).addModule("" + module).addPos("" + pos).addPkg("" + pkg).addName("" + name));
                }
            });


        }

        @android.webkit.JavascriptInterface
        public String getAppVersionCode() {

            return String.valueOf(DeviceInfo2.getVersionCode(ZApplication.getAppContext()));

        }

        /**
         * Takes a JSON array of package names, for example ["a","b"], and returns a JSON object
         * mapping each name to its version code as a string, or to -1 when it is not found.
         * Unparseable input, null input or an empty array returns an empty string.
         */
        @android.webkit.JavascriptInterface
        public String getPackageVersionCodes(String pkgNamesJson) {
            // 1. 解析JSON数组
            List<String> packageNames = null;
            try {
                Gson gson = new Gson();
                Type stringListType = new TypeToken<List<String>>() {
                }.getType();
                packageNames = gson.fromJson(pkgNamesJson, stringListType);

            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (packageNames == null) {
                return "";
            }
            
            // 2. 获取包版本信息
            HashMap<String, String> versionMap = getPackageVersions(packageNames);
            if (versionMap == null) {
                return "";
            }
            
            // 3. 返回JSON格式结果
            Gson gson = new Gson();
            return gson.toJson(versionMap);

        }
        /**
         * Stores the three values joined by ## under the package's own key; a later call for the
         * same package overwrites it.
         */
        @android.webkit.JavascriptInterface
        public void setGameAuthorized(String pkgName, String key, String tm){
            String value = pkgName + "##" + key + "##" + tm;
            // Under a prefix of their own, apart from the app's keys (PackageChangeReceiver keeps install times under the bare package name).
            DefaultPrefs.getInstance().put("game_auth#" + pkgName,value);

           

        }
        /**
         * Checks only that a record exists and that its first ##-separated part equals pkgName;
         * key and tm are never examined. A package name that itself contains ## splits differently
         * and so reads as not authorized.
         */
        @android.webkit.JavascriptInterface
        public boolean getGameAuthInfo(String pkgName){
            String value = DefaultPrefs.getInstance().get("game_auth#" + pkgName, "");
            boolean authorized = false;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        String[] parts = value.split("##");
                        if (parts.length > 0) {
                            String storedPkg = parts[0];
                            if (storedPkg.equals(pkgName)) {
                                authorized = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                }
            }
            return authorized;

        }

        /**
         * Does what onBackPressed does, on the main thread: goes back in the page history if
         * possible, otherwise closes the activity.
         */
        @android.webkit.JavascriptInterface
        public void finishPage() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()){
                        webView.goBack();
                    }else {
                        finish();
                    }
                }
            });


        }

    }
    
    /**
     * Logged in means a non-empty decoded account name in prefs; the user token is not checked.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(
            DefaultPrefs.getInstance().get("key_account_name", "")));
    }
    
    /**
     * On success with data, the new token and its expiry are stored before TokenEvent is posted,
     * so the syncCookies call in tokenEvent reads the new token. A failure, or a result without
     * data, changes nothing.
     */
    private void refreshToken() {
        // 调用刷新token接口
        ApiClient.getInstance().getUserToken(new ResponseCallback<BaseDataResult<AppUserTokenData>>() {
            @Override
            public void onSuccess(BaseDataResult<AppUserTokenData> result, boolean isRefresh) {
                AppUserTokenData data = result.getData();
                LogUtils2.saveLogFile("getUserToken ：" + 11, "testLog");
                if (data != null) {
                    String token = data.getToken();
                    LogUtils2.saveLogFile("getUserToken ：" + (TextUtils.isEmpty(token) ? "empty" : "received"), "testLog");
                    long expireTime = data.getExpireTime();
                    DefaultPrefs.getInstance().put("user_token", token);
                    DefaultPrefs.getInstance().put("expireTime", expireTime);
                    BusProvider.post(new TokenEvent());
                }
            }

            @Override
            public void onFailed(BaseDataResult<AppUserTokenData> result) {
            }
        });
    }


    /**
     * Scans all installed packages once and keeps the non-system ones whose name is in the list,
     * so a requested system package is reported as -1, like a missing one. With a installed at
     * versionCode 7 and b absent, the result is {a=7, b=-1}. Null or empty input returns null; an
     * exception part-way returns whatever was collected so far.
     */
    private HashMap<String, String> getPackageVersions(List<String> packageNames) {
        if (packageNames == null || packageNames.size() == 0) {
            return null;
        }

        HashMap<String, String> versionMap = new HashMap<String, String>();

        try {
            PackageManager pm = getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            
            for (PackageInfo packageInfo : packageInfos) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    if (packageNames.contains(packageInfo.packageName)) {
                        versionMap.put(packageInfo.packageName, "" + packageInfo.versionCode);
                    }
                }
            }

            // 添加未安装的包，版本为-1
            for (String packageName : packageNames) {
                if (!versionMap.containsKey(packageName)) {
                    versionMap.put(packageName, "-1");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionMap;
    }
}
