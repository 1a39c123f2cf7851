/*
 * Hosts a community post web page in a WebView and connects it to native features through an
 * object exposed to page scripts as JsOperation. Page scripts call it to read account and device
 * data, open other apps, show or hide the keyboard, or start a share. A share call stores the URL,
 * title, image and text in activity fields and opens a bottom popup, and each popup button passes
 * those fields to a QQ, WeChat or Weibo helper or copies the URL. Share results come back through
 * Weibo callbacks or ShareEvent bus posts, matched by channel and a timestamp string. They are
 * reported to the page by calling its shareCallback function with a numeric code. The login flows
 * use request code 8209, and returning with result 8193 reloads the page.
 */
package com.dortabex.center.ui.activity;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.Tencent;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.ShareEvent;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.business.otto.ToMyGameEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.callback.ConfirmCallback;
import com.dortabex.center.ui.callback.QqShareListener;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.CanScrollWebView;
import com.dortabex.center.ui.widget.HtmlImageGetter;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.KeyboardHeightHelper;

public class CommunityPostDetailActivity extends BaseFragmentActivity implements View.OnClickListener, WbShareCallback {

  private CanScrollWebView webView;
  private ProgressBar progressBar;
  /**
   * Read from the intent extra keyed by the R.string.url string, and used as the reference host
   * when deciding which links stay inside the WebView.
   */
  private String pageUrl;
  /**
   * Written by JsBridge.share or shareInfo on the bridge thread and read by onClick and
   * shareToWeibo on the main thread; they stay null until the page calls one of those methods.
   */
  private String shareUrl, shareContent, shareTitle, shareImageUrl;
  private PopupWindow sharePopup;
  private WbShareHandler shareHandler;
  /**
   * Set to true by both QQ buttons and to false only by the Weibo button, so WeChat shares leave
   * the previous value in place.
   */
  private boolean qqSharePending;//用于在onActivityResult中区分是否需要处理QQ分享后的回调
  /**
   * Millisecond timestamps that serve as share ids: the string form is passed to ShareHelper, and
   * shareCallback accepts an event only when its time equals the latest value.
   */
  private long weixinShareTime;
  private long qqShareTime;
  private EditText commentEditText;
  boolean keyboardVisible = false;
  /**
   * Registered with KeyboardHeightHelper in onCreate; a toast appears only when the visibility
   * state actually changes, so repeated calls in the same state show nothing.
   */
  private ConfirmCallback keyboardListener = new ConfirmCallback() {
    @Override
    public void onCancel() {
      if (keyboardVisible) {
        Toast.makeText(CommunityPostDetailActivity.this, "input-hide", Toast.LENGTH_SHORT).show();
      }
      keyboardVisible = false;

    }

    @Override
    public void onConfirm() {
      if (!keyboardVisible) {
        Toast.makeText(CommunityPostDetailActivity.this, "input-show", Toast.LENGTH_SHORT).show();
      }
      keyboardVisible = true;
    }
  };

  @Override
  protected void initBeforeSetContentView() {
    super.initBeforeSetContentView();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Added to the application-wide activity list here and removed again in onDestroy.
    ZApplication.activityList.add(this);
    KeyboardHeightHelper.assistActivityWithListener(this, true
        , keyboardListener);
  }

  @Override
  protected void bindViews() {
    // If the intent or the extra is missing, pageUrl stays null.
    Intent intent = getIntent();
    if (intent != null) {
      pageUrl = intent.getStringExtra(getString(R.string.url));
    }
    super.bindViews();
    webView = findView(R.id.webview);
    // Zero is a fully transparent color, so the layout behind the page shows through.
    webView.setBackgroundColor(0);
    progressBar = findView(R.id.wv_progress);
    View backButton = findView(R.id.comment_back);
    backButton.setOnClickListener(this);
    WebSettings settings = webView.getSettings();
    settings.setSupportZoom(true);
    settings.setDisplayZoomControls(false);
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
    // The bridge is attached before loadUrl so that page scripts can call JsOperation from the
    // first load onward.
    webView.addJavascriptInterface(new JsBridge(), "JsOperation");
    webView.loadUrl(pageUrl);
    try {
      // setMixedContentMode exists only from API 21; the version check and the catch keep older
      // systems from reaching it.
      if (android.os.Build.VERSION.SDK_INT >= 21) {
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      }
    } catch (Throwable e) {
    }
    // Downloads are not handled inside the WebView: the download URL goes to any app that handles
    // ACTION_VIEW, and if none exists the exception is swallowed and nothing happens.
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
        Uri uri = Uri.parse(s);
        Intent mintent = new Intent(Intent.ACTION_VIEW, uri);
        mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          startActivity(mintent);
        } catch (ActivityNotFoundException e) {
        }
      }
    });
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap facicon) {
        super.onPageStarted(view, url, facicon);
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
      }

      // Returning false lets the WebView load a link itself when SystemUtils.isSameHost matches it
      // with pageUrl; any other link is passed to AccessUtils.openBrowser, and true stops the
      // WebView from navigating.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (SystemUtils.isSameHost(url, pageUrl)) {
          return false;
        }
        AccessUtils.openBrowser(url);
        return true;
      }


    });
    // Weibo results reach this handler through onNewIntent, and it reports them back to this
    // activity's onWbShare callbacks.
    shareHandler = new WbShareHandler(this);
    shareHandler.registerApp();
    webView.setListener(new CanScrollWebView.ScrollListener() {
      @Override
      public void onScrollUp() {

      }

      @Override
      public void onScrolled(int distance) {

      }

      @Override
      public void onScrollDown() {

      }
    });
    commentEditText = findView(R.id.editText);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first steps through the WebView history; only when there is no history does it fall
    // through to onBackPressed, which closes the activity.
    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
      webView.goBack();
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      onBackPressed();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Any earlier popup is dismissed and dropped, so only one share popup exists at a time; -1 for
   * both sizes makes it match the parent window.
   */
  protected void showSharePopup(String sharehint) {
    if (sharePopup != null) {
      sharePopup.dismiss();
      sharePopup = null;
    }
    View popup = getLayoutInflater().inflate(R.layout.activity_share_pop, null);
    sharePopup = new PopupWindow(popup, -1, -1);
    View popRootView = popup.findViewById(R.id.popRootView);
    TextView shareHintText = popup.findViewById(R.id.share_hint_text);
    // An empty or null hint hides the hint text; otherwise it is rendered as HTML, with
    // HtmlImageGetter loading any images it contains.
    if (TextUtils.isEmpty(sharehint)) {
      shareHintText.setVisibility(View.GONE);
    } else {
      shareHintText.setVisibility(View.VISIBLE);
      shareHintText.setText(Html.fromHtml(sharehint, new HtmlImageGetter(shareHintText, CommunityPostDetailActivity.this),
          null));
    }
    // Tapping the dimmed root area outside the buttons closes the popup.
    popup.findViewById(R.id.popRootView).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismissSharePopup();
      }
    });

    popRootView.setBackgroundColor(getResources().getColor(R.color.color_cc14181F));
    // Fades the dimmed backdrop in from transparent to opaque over 500 ms.
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(popRootView, "alpha", 0.0f, 1.0f);
    objectAnimator.setDuration(500);
    objectAnimator.start();

    // The background drawable works together with setOutsideTouchable so that touches outside the
    // content can dismiss the popup.
    sharePopup.setBackgroundDrawable(new BitmapDrawable());
    sharePopup.setOutsideTouchable(true);
    sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    // The buttons are wired after the popup is shown, and each one routes to onClick in this
    // activity.
    ViewFinder.setClickListener(popup, R.id.pop_copy, this);
    ViewFinder.setClickListener(popup, R.id.pop_qq, this);
    ViewFinder.setClickListener(popup, R.id.pop_qq_space, this);
    ViewFinder.setClickListener(popup, R.id.pop_weixin, this);
    ViewFinder.setClickListener(popup, R.id.pop_weibo, this);
    ViewFinder.setClickListener(popup, R.id.pop_weixin_friend, this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Weibo returns its share result as a new intent to this activity, and doResultIntent turns it
    // into an onWbShare callback.
    shareHandler.doResultIntent(intent, this);
  }

  public void reloadPage() {
    webView.reload();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Tencent result parsing runs only while qqSharePending is true.
    if (qqSharePending) {
      Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
    }
    // 8209 is the request code used by exitToLogin and toLogin, so the page reloads when that flow
    // comes back with result 8193.
    if (requestCode == 8209 && resultCode == 8193) {
      reloadPage();
    }
  }

  /**
   * Records the last share button pressed: 1 is QQ target 0, 2 is QQ target 1, 3 is WeChat
   * transaction 0 and 4 is WeChat transaction 1. shareCallback turns these values into the page's
   * codes.
   */
  private int sharePlatform = 0;
  private int page = 1;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.comment_back:
        if (webView.canGoBack()) {
          webView.goBack();
        } else {
          finish();
        }
        break;
      case R.id.pop_qq:
        qqSharePending = true;
        sharePlatform = 1;//qq分享好友
        qqShareTime = System.currentTimeMillis();
        // The same timestamp string is sent as the share id and kept in qqShareTime, so the
        // ShareEvent that answers this share can be matched later.
        ShareHelper.getInstance(this).shareToQqWithTarget(0, shareUrl, shareImageUrl, shareTitle, shareContent, String.valueOf(qqShareTime));
        dismissSharePopup();
        break;
      case R.id.pop_qq_space:
        qqSharePending = true;
        sharePlatform = 2;//qq分享空间
        qqShareTime = System.currentTimeMillis();
        ShareHelper.getInstance(this).shareToQqWithTarget(1, shareUrl, shareImageUrl, shareTitle, shareContent, String.valueOf(qqShareTime));
        dismissSharePopup();
        break;

      case R.id.pop_weibo:
        qqSharePending = false;
        // The Weibo branch leaves sharePlatform unchanged, because its result arrives through
        // onWbShareSuccess rather than through shareCallback.
        if (!PackageUtils.isWeiboInstalled(this)) {
          ToastUtils.showToastRes(R.string.no_install_weibo);
        } else {
          shareToWeibo();
        }
        dismissSharePopup();
        break;
      case R.id.pop_weixin:
        weixinShareTime = System.currentTimeMillis();
        sharePlatform = 3;
        // The WeChat helper takes the title before the image URL, which is the reverse of the QQ
        // helper's argument order.
        ShareHelper.getInstance(this).shareToWeChatWithTransaction(0, shareUrl, shareTitle, shareImageUrl, shareContent, String.valueOf(weixinShareTime));
        dismissSharePopup();
        break;
      case R.id.pop_weixin_friend:
        weixinShareTime = System.currentTimeMillis();
        sharePlatform = 4;
        ShareHelper.getInstance(this).shareToWeChatWithTransaction(1, shareUrl, shareTitle, shareImageUrl, shareContent, String.valueOf(weixinShareTime));
        dismissSharePopup();
        break;
      case R.id.pop_copy:
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理器：
        clipboard.setText(shareUrl);
        ToastUtils.showToastRes(R.string.shuoyou_pop_copy_success);
        // Copying needs no other app, so code 5 is reported to the page straight away.
        webView.loadUrl("javascript:shareCallback(5)");
        dismissSharePopup();
        break;
      case R.id.pop_cancle:
        dismissSharePopup();
        break;
    }
  }

  private void dismissSharePopup() {
    // Does nothing when no popup was created or it is already hidden.
    if (sharePopup != null && sharePopup.isShowing()) {
      sharePopup.dismiss();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    // Removes this activity from the shared list that onCreate added it to.
    if(ZApplication.activityList.size()>0){
      ZApplication.activityList.remove(this);
    }
    if (webView != null) {
      // The WebView is detached from its parent first, then stopped, cleared and destroyed; any
      // error from destroy is ignored.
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
   * 如果有淘宝客户端，则跳入淘宝，如果没有淘宝，就跳网页
   */

  private void openTaobao(String goodUrl) {
    // An empty or null URL does nothing. If the package named in the code is installed, the URL is
    // sent to a specific activity in that package; otherwise, or when that attempt throws, it goes
    // to any app that handles ACTION_VIEW.
    if (!TextUtils.isEmpty(goodUrl)) {
      try {
        if (PackageUtils.isPackageExists(this, "com.taobao.taobao")) {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          Uri url = Uri.parse(goodUrl);
          intent.setData(url);
          intent.setClassName("com.taobao.taobao",
              "com.taobao.android.shop.activity.ShopUrlRouterActivity");
          startActivity(intent);
        } else {
          Uri uri = Uri.parse(goodUrl);
          Intent mintent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(mintent);
        }

      } catch (Throwable e) {
        Uri uri = Uri.parse(goodUrl);
        Intent mintent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(mintent);
      }

    }
  }

  /**
   * Follows the same pattern as openTaobao, but with a different package and target activity.
   */
  private void openTmall(String goodUrl) {
    if (!TextUtils.isEmpty(goodUrl)) {
      try {
        if (PackageUtils.isPackageExists(this, "com.tmall.wireless")) {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          Uri url = Uri.parse(goodUrl);
          intent.setData(url);
          intent.setClassName("com.tmall.wireless",
              "com.tmall.wireless.splash.TMSplashActivity");
          startActivity(intent);
        } else {
          Uri uri = Uri.parse(goodUrl);
          Intent mintent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(mintent);
        }
      } catch (Throwable e) {
        Uri uri = Uri.parse(goodUrl);
        Intent mintent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(mintent);
      }
    }
  }

  /**
   * Tries the named activity first; if that throws, clearing the component turns the intent into a
   * plain ACTION_VIEW for any app that handles the URL. There is no check for an empty URL here.
   */
  private void openTaobaoDetail(final String url) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    Uri url2 = Uri.parse(url);
    intent.setData(url2);
    try {
      // 目标Activity所在的包名，以及完整类名
      intent.setClassName("com.taobao.taobao",
          "com.taobao.tao.detail.activity.DetailActivity");
      startActivity(intent);
    } catch (Throwable e) {
      intent.setComponent(null);
      startActivity(intent);
    }
  }


  private boolean isLoggedIn() {
    // Treats the user as logged in when the decoded stored account name is non-empty; a missing
    // preference defaults to an empty string.
    return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
  }

  public void shareToWeibo() {

    // 设置分享内容
    TextObject textObject = new TextObject();
    textObject.text = shareContent + shareUrl;
    textObject.title = shareTitle;
    textObject.actionUrl = shareUrl;
    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    weiboMessage.textObject = textObject;
    ImageObject imageObject = new ImageObject();
    // The image URL is passed as the Weibo image path.
    imageObject.imagePath = shareImageUrl;
    weiboMessage.imageObject = imageObject;
    shareHandler.shareMessage(weiboMessage, false);
  }

  @Override
  public void onWbShareSuccess() {
    // Only a successful share reports to the page (code 4); cancel and failure just show a toast.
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

  @Override
  protected int getLayoutRes() {
    return R.layout.activity_community_detail_webview;
  }

  @com.squareup.otto.Subscribe
  public void refreshThemeSetting(ThemeChangeEvent event) {
    // Recreating the activity rebuilds the views with the new theme and loads pageUrl again.
    recreate();
  }

  @Subscribe
  public void shareCallback(ShareEvent shareEvent) {
    // A WeChat event counts only when its time matches weixinShareTime, and then button 3 maps to
    // page code 1 and button 4 to code 2. A QQ event must match qqShareTime, and then button 1
    // maps to code 6 and button 2 to code 3. All other events are ignored.
    if (shareEvent.getChannel().equals(ShareHelper.getInstance(CommunityPostDetailActivity.this).platformWeixin) &&
        shareEvent.getTime().equals(String.valueOf(weixinShareTime))) {
      if (sharePlatform == 3) {
        webView.loadUrl("javascript:shareCallback(1)");//微信分享成功回调
      } else if (sharePlatform == 4) {
        webView.loadUrl("javascript:shareCallback(2)");
      }
    } else if (shareEvent.getChannel().equals(ShareHelper.getInstance(CommunityPostDetailActivity.this).platformQq) &&
        shareEvent.getTime().equals(String.valueOf(qqShareTime))) {
      if (sharePlatform == 1) {
        webView.loadUrl("javascript:shareCallback(6)");//QQ分享成功回调
      } else if (sharePlatform == 2) {
        webView.loadUrl("javascript:shareCallback(3)");
      }
    }
  }

  public class JsBridge {
    public JsBridge() {
    }

    @JavascriptInterface
    public void exit() {
      // Closes the page the same way the Back key does when there is no history.
      ZApplication.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          onBackPressed();
        }
      });
    }

    @JavascriptInterface
    public String getUserInfo() {
      return getInfo();
    }

    @JavascriptInterface
    public void exitToLogin() {
      ZApplication.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // Logs the user out, then opens the main page with request code 8209 so that
          // onActivityResult can reload after a result of 8193.
          SystemUtils.logout();
          FragmentLauncher.openMainPageForResult(CommunityPostDetailActivity.this, 8209);
        }
      });
    }

    @JavascriptInterface
    public String getIMEI() {
      // Returns the value from DeviceInfo2.getDeviceId2 for this activity.
      return DeviceInfo2.getDeviceId2(CommunityPostDetailActivity.this);
    }

    @JavascriptInterface
    public void openInternalBrowser(String url) {
      // Sends an ACTION_VIEW intent for the URL to any app that handles it, called directly from
      // the bridge thread.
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

    @JavascriptInterface
    public String getUserInfoStr() {
      Log.d("JsOperation##1", StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
      // Returns the same decoded account name that isLoggedIn checks.
      return StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
    }

    @JavascriptInterface
    public void share(String url, String title, String imgUrl, String description, String sharehint) {
      Log.d("JsOperation##4", url);
      shareUrl = url;
      // Empty image URLs and titles are replaced by the fixed defaults; the description is stored
      // as given. The popup is then shown on the main thread with the hint.
      shareImageUrl = TextUtils.isEmpty(imgUrl) ? "http://theme.cdn.example//data/game/type/201705171110052583.jpg" : imgUrl;
      shareTitle = TextUtils.isEmpty(title) ? "游戏大厅" : title;
      shareContent = description;
      ZApplication.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          showSharePopup(sharehint);
        }
      });
    }

    @JavascriptInterface
    public void shareInfo(String url, String title, String imgUrl, String description, String extra) {
      Log.d("JsOperation##4", "share");
      // Stores the same share fields as share but opens no popup and ignores extra; the values
      // apply the next time the popup buttons are used.
      shareUrl = url;
      shareImageUrl = TextUtils.isEmpty(imgUrl) ? "http://theme.cdn.example//data/game/type/201705171110052583.jpg" : imgUrl;
      shareTitle = TextUtils.isEmpty(title) ? "游戏大厅" : title;
      shareContent = description;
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
    public String getDeviceId() {
      Log.d("JsOperation##2", DefaultPrefs.getInstance().getString("key_device_id", ""));
      // Returns an empty string when no device id has been stored.
      return DefaultPrefs.getInstance().getString("key_device_id", "");
    }

    @JavascriptInterface
    public int getVesion() {
      Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
      // Returns the installed app version code from PackageUtils.
      return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
    }

    @JavascriptInterface
    public String getInfo() {
      // Joins the decoded account name, the device id and the version code with "&": for example
      // "u1", "d9" and 42 give "u1&d9&42", and with no stored preferences the result is "&&42".
      String userInfo = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")) + "&"
          + DefaultPrefs.getInstance().getString("key_device_id", "") + "&"
          + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
      Log.d("JsOperation##5", userInfo);
      return userInfo;
    }

    @JavascriptInterface
    public boolean checkLogin() {
      // Returns whether a non-empty decoded account name is stored, as isLoggedIn decides.
      Log.d("JsOperation##6", isLoggedIn() + "");
      return isLoggedIn();
    }

    @JavascriptInterface
    public void toLogin() {
      ZApplication.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // Shows a login prompt, then opens the main page with the same request code 8209 that
          // exitToLogin uses.
          ToastUtils.showToastRes(R.string.please_login);
          FragmentLauncher.openMainPageForResult(CommunityPostDetailActivity.this, 8209);
        }
      });
    }

    @JavascriptInterface
    public void toMyGame() {
      ZApplication.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // The activity finishes first, and ToMyGameEvent is posted on the bus 300 ms later.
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
      // Called directly from the bridge thread, with no hop to the main thread.
      FragmentLauncher.openShuoyouList(CommunityPostDetailActivity.this, null);
    }

    @JavascriptInterface
    public void inputText() {
      ZApplication.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // Focuses the comment field and asks the input method to show the keyboard for it.
          showKeyboard(commentEditText);
        }
      });
    }

    @JavascriptInterface
    public float getActionBarHeight() {
      // Returns the px218 dimension divided by the first element of the size array: a 300 px
      // dimension on a 1080 value gives about 0.278, and a zero first element gives Infinity
      // because the division is done in float.
      int[] screenWidth = SystemUtils.getScreenSize(true);
      Log.d("JsOperation-height", "screenSize:" + screenWidth[0]);
      Log.d("JsOperation-height", "((float) getResources().getDimensionPixelOffset(R.dimen.px218)) / screenSize[0]:" + ((float) getResources().getDimensionPixelOffset(R.dimen.px218)) / screenWidth[0]);
      return (float) getResources().getDimensionPixelOffset(R.dimen.px218) / screenWidth[0];
    }
  }

  public void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
    // Uses the decor view's window token, so the keyboard hides no matter which view has focus.
    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
  }

  public void showKeyboard(EditText editText) {
    editText.requestFocus();
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // SHOW_IMPLICIT sends a soft request, and the input method may decline it.
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
  }

}
