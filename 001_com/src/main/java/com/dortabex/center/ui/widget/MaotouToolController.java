/*
 * A floating tool panel for one game package: it shows a web page of key mappings for the game, a
 * side menu (key settings, mode switch, virtual mouse, game description) and sub-panels for mouse
 * speed and keyboard-mouse hot keys. On construction it reads the saved mouse speed, sorts the
 * connected device into deviceType, configures the WebView and then finds a game id, first from
 * in-memory mapping tables and otherwise from a cached server call, to build the page address.
 * deviceType, currentMode, mouseSpeed, hotKeys and keyTemplate are state shared by the click
 * handlers. Hot keys are recorded through handleKeyEvent, which is fed both by normal key dispatch
 * and by bus events that arrive only while the view is attached. Confirm buttons push settings to
 * the inject and GATT managers, persist them, close the tool and show the floating ball again.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.LocaleManager;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.GameidBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.MouseOpenBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattKeyboardEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.floating.FloatWindowManager;
import com.dortabex.center.ui.floating.FloatingWindowHelper;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.gatt.KeyAlias;
import com.dortabex.center.ui.inject.InjectActionManager;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ChannelCommandHandler;
import com.dortabex.center.utils.ControllerNames;
import com.dortabex.center.utils.DeviceResetUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.VirtualTemplateDispatcher;

import java.util.ArrayList;
import java.util.List;

public class MaotouToolController extends RelativeLayout implements View.OnClickListener {
    private View rootSettingLayout;
    private RelativeLayout mouseLayout;
    private View toolLayout;
    private View modeSwitchLayout;
    private View virtualMouseLayout;
    private View closeView;
    private WebView webView;
    private ProgressBar tipProgress;
    private TextView modeToast;
    private View loadFailLayout;
    private Space spaceTop;
    private Space spaceLeft;
    private Space spaceRight;
    private View modeLayout;
    private View modeHighInject;
    private View modeNorInject;
    private View modeNative;
    private ImageView imgHighInject;
    private ImageView imgNorInject;
    private ImageView imgNative;

    /**
     * Stays -1 until the user taps one of the three mode rows. setModeSelected is the only writer,
     * so saveModeSelection does nothing and the native-mode guard on the virtual mouse row does
     * not fire until a mode has been picked in this panel instance.
     */
    private int currentMode = -1;//0 高级注入模式 1普通注入模式 2原生模式
    private String pkgName;

    private View mouseView;
    private TextView mouseTv;
    private SwitchButton mouseSwitch;
    private TextView tvHide;
    private TextView tvShow;
    /**
     * Delayed fade-in tasks posted by the mouse switch listener. They are kept so that the next
     * toggle can cancel them before it schedules new ones. Without this, a fast on-off-on could
     * run a stale fade-in and leave both the show and the hide hint visible.
     */
    private Runnable pendingTvHideShow, pendingTvShowShow;
    private TextView mouseSizeTv;
    private BubbleSeekBar mouseSeekBar;

    private View keyboardMouseView;
    private TextView keyboardMouseTv;
    private TextView mouseSpeedTv;
    private BubbleSeekBar keyboardMouseSeekBar;
    /**
     * Container for the hot-key slots. When it is hidden for older K1 units, none of the slot
     * fields below are looked up and they stay null.
     */
    private View mouseHotKeys;

    //热键
    private View openRl1, openRl2, openRl3, openRl4;
    /**
     * Two groups of four slots each: suffixes 1 to 4 hold keyOne and suffixes 21 to 24 hold keyTwo
     * of the MouseOpenBean. A slot counts as free when its row is GONE, and setHotKey fills the
     * first free row.
     */
    private View openRl21, openRl22, openRl23, openRl24;
    private TextView openTv1, openTv2, openTv3, openTv4;
    private TextView openTv21, openTv22, openTv23, openTv24;
    /**
     * Recording overlay. While it is VISIBLE, handleKeyEvent treats incoming keys as hot-key
     * candidates, and the null check there covers layouts where it was never looked up.
     */
    private View mouseMoveSetRl;
    private TextView mouseMoveSetTv;
    private TextView setTips;

    /**
     * Set by startHotKeyRecord: 1 means the next recorded key goes into the first group, 2 into
     * the second. setHotKey reads it when a key is released.
     */
    private int hotKeyMode;
    /**
     * Display labels (not raw key names) of every hot key currently shown in either group. It is
     * used to reject a key that is already assigned and is kept in step by setHotKey, the restore
     * routine and the delete buttons.
     */
    public List<String> hotKeys = new ArrayList<>();
    private TemplateDbManager keyTemplateHelper = new TemplateDbManager();

    /**
     * 1:完整注入设备.
     * 2：G1、H1设备.
     * 3：键鼠映射设备.
     */
    private int deviceType;

    /**
     * Pointer speed, held as a float and loaded per selected tag with a default of 50. Both seek
     * bars write it live, and it is only persisted and sent when an OK button is pressed.
     */
    private float mouseSpeed;
    /**
     * Template whose hot-key section is edited here. It is assigned only in
     * restoreLastTemplateHotKeys, either the last saved copy from the database or a deep copy of
     * the in-memory one, so it stays null when the hot-key section was never set up.
     * saveKeyboardMouseTemplate relies on that.
     */
    private KeyMappingData.KeyTemplate keyTemplate;

    /**
     * Inflates and looks up the views before initSettings runs, because initSettings changes
     * visibility and loads the WebView through those fields.
     */
    public MaotouToolController(Context context, AttributeSet attrs, int defStyleAttr, String pkgName) {
        super(context, attrs, defStyleAttr);
        this.pkgName = pkgName;
        LogUtils2.info("MaotouToolController pkgName=" + pkgName);
        initViews();
        initSettings();
    }

    public MaotouToolController(Context context, String pkgName) {
        this(context, null, pkgName);
    }

    public MaotouToolController(Context context, AttributeSet attrs, String pkgName) {
        this(context, attrs, 0, pkgName);
    }

    /**
     * Every id passed with this as the third argument to ViewFinder.find is one of the ids that
     * onClick switches on. A new clickable row needs both that argument and a matching case.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.maotou_control_tool, this);
        mouseLayout = ViewFinder.find(this, R.id.mouse_layout);
        rootSettingLayout = ViewFinder.find(this, R.id.root_setting_layout);
        toolLayout = ViewFinder.find(this, R.id.tool_layout);

        ViewFinder.find(this, R.id.layout_keySetting, this);
        modeSwitchLayout = ViewFinder.find(this, R.id.layout_modeSwitch, this);
        virtualMouseLayout = ViewFinder.find(this, R.id.layout_virtualMouse, this);
        ViewFinder.find(this, R.id.layout_gameDes, this);
        closeView = ViewFinder.find(this, R.id.iv_close, this);

        //webView
        webView = ViewFinder.find(this, R.id.webView);
        tipProgress = ViewFinder.find(this, R.id.tip_progress);
        modeToast = ViewFinder.find(this, R.id.mode_toast);

        //webView加载失败
        loadFailLayout = ViewFinder.find(this, R.id.layout_loadFail);
        ViewFinder.find(this, R.id.layout_loadFail2, this);

        spaceTop = ViewFinder.find(this, R.id.space_top);
        spaceLeft = ViewFinder.find(this, R.id.space_left);
        spaceRight = ViewFinder.find(this, R.id.space_right);

        //模式选择
        modeLayout = ViewFinder.find(this, R.id.mode_layout);
        modeHighInject = ViewFinder.find(this, R.id.mode_high_inject, this);
        modeNorInject = ViewFinder.find(this, R.id.mode_nor_inject, this);
        modeNative = ViewFinder.find(this, R.id.mode_native, this);
        ViewFinder.find(this, R.id.change_mode_ok, this);

        //模式选择
        imgHighInject = ViewFinder.find(this, R.id.img_high_inject);
        imgNorInject = ViewFinder.find(this, R.id.img_nor_inject);
        imgNative = ViewFinder.find(this, R.id.img_native);
    }

    /**
     * Order matters here: deviceType must be set before loadGameUrl and the visibility checks read
     * it, and the WebView client and JS bridge are installed before the first loadUrl so that the
     * first page already has them.
     */
    private void initSettings() {
        // The speed key is the selected tag plus a fixed suffix, so each tag keeps its own speed.
        // The OK handlers write back under the same composed key.
        String mouse_speed = AppState.selectedTag + "mouse_speed";
        //读取鼠标灵敏度
        mouseSpeed = DefaultPrefs.getInstance().get(mouse_speed, 50f);
        //检测设备类型
        detectDeviceType();
        //初始化WebView
        initWebView();
        //加载游戏和按键设置的链接
        loadGameUrl();

        //G1、H1隐藏虚拟鼠标布局
        if (deviceType == 2 || (deviceType == 1 && BluetoothDeviceUtils.isDirectionMode())) {
            virtualMouseLayout.setVisibility(View.GONE);
        }

        if (BluetoothDeviceUtils.isVirtualToggleOn()) {
            virtualMouseLayout.setVisibility(View.GONE);
        }
        //默认隐藏模式设置
        modeSwitchLayout.setVisibility(View.GONE);
    }

    /**
     * 检测设备类型
     */
    private void detectDeviceType() {
        // The checks run in order and the first match wins: a special subclass gives 2 even if a
        // special device is also reported as connected, and anything else falls back to 1.
        if (BluetoothDeviceUtils.isSpecialSubClass()) {
            deviceType = 2;
        } else if (BluetoothDeviceUtils.isSpecialDeviceConnected()) {
            deviceType = 3;
        } else {
            deviceType = 1;
        }
    }

    //加载按键设置的链接
    private void loadGameUrl() {
        // The id comes from one of three in-memory tables chosen by deviceType: single
        // recommendations for 2, recommendations for 3, and the per-package keyboard mapping
        // otherwise. A null table, a missing entry or an empty id all fall through to the server
        // lookup.
        String gameId = null;
        if (!TextUtils.isEmpty(pkgName)) {
            if (deviceType == 2) {
                if (InjectKeyManager.singleRecommendMappings != null && InjectKeyManager.singleRecommendMappings.get(pkgName) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.singleRecommendMappings.get(pkgName);
                    gameId = keyMappingData.getGameId();
                }
            } else if (deviceType == 3) {
                if (InjectKeyManager.recommendMappings != null && InjectKeyManager.recommendMappings.get(pkgName) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.recommendMappings.get(pkgName);
                    gameId = keyMappingData.getGameId();
                }
            } else {
                if (KeyboardInjectManager.mappingByPackage != null && KeyboardInjectManager.mappingByPackage.get(pkgName) != null) {
                    KeyMappingData keyMappingData = KeyboardInjectManager.mappingByPackage.get(pkgName);
                    gameId = keyMappingData.getGameId();
                }
            }
        }

        if (TextUtils.isEmpty(gameId)) {
            fetchGameId(pkgName);
        } else {
            webView.loadUrl(AppUrls.getMappingUrl() + gameId);
            LogUtils2.info("MaotouToolController url=https://www.toolportal.example/bbs/#/mapping/" + gameId);
            LogUtils2.trace("MaotouToolController load " + "https://www.toolportal.example/bbs/#/mapping/" + gameId);
        }

        // The offline check runs after the load or fetch has already been started. It only shows
        // the close button and the failure layout and hides the WebView; the retry row reloads
        // once the device is back online.
        if (!NetworkUtils2.isConnected()) {
            closeView.setVisibility(View.VISIBLE);
            loadFailLayout.setVisibility(View.VISIBLE);
            if (webView.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取游戏id
     *
     * @param pkgName 应用包名.
     */
    private void fetchGameId(String pkgName) {
        // The request is cached under a hash of the package and method name, so later lookups for
        // the same package can be answered from the cache (isCache tells which). Every failure
        // path, whether failed, empty data or an error code, loads the mapping page with id 0 so
        // that the panel still shows something.
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addParam(pkgName);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getGameId", builder);
        new RequestBuilder().setUseCache(true)
                .setCacheKey(ApiUrlBuilder.hashParams(pkgName, "getGameId"))
                .setRequestUrl(url)
                .build()
                .execute(new ResponseCallback<PageItem<GameidBean>>() {
                    @Override
                    public void onSuccess(PageItem<GameidBean> result, boolean isCache) {
                        // Only the first row is used. A null bean leaves the WebView untouched,
                        // while a bean whose id is empty gets the fallback page for id 0.
                        GameidBean bean = result.getData().getRows().get(0);
                        if (bean != null) {
                            String gameId = bean.getGameId();
                            if (!TextUtils.isEmpty(gameId)) {
                                webView.loadUrl(AppUrls.getMappingUrl() + gameId);
                                Log.d("MaotouToolController++", AppUrls.getMappingUrl() + gameId);
                                LogUtils2.info("MaotouToolController url=https://www.toolportal.example/bbs/#/mapping/" + gameId);
                                LogUtils2.trace("MaotouToolController web onSuccess, load " + "https://www.toolportal.example/bbs/#/mapping/" + gameId);
                            } else {
                                Log.d("MaotouToolController", "https://www.toolportal.example/bbs/#/mapping/0");
                                webView.loadUrl(AppUrls.getMappingUrl() + "0");
                                LogUtils2.info("MaotouToolController url=https://www.toolportal.example/bbs/#/mapping/0");
                                LogUtils2.trace("MaotouToolController web onSuccess, load " + "https://www.toolportal.example/bbs/#/mapping/0");
                            }
                        }
                    }


                    @Override
                    public void onFailed(PageItem<GameidBean> result) {
                        webView.loadUrl(AppUrls.getMappingUrl() + "0");
                        Log.d("MaotouToolController", "https://www.toolportal.example/bbs/#/mapping/0");
                        LogUtils2.info("MaotouToolController url=https://www.toolportal.example/bbs/#/mapping/0");
                        LogUtils2.trace("MaotouToolController web onFailed, load " + "https://www.toolportal.example/bbs/#/mapping/0");
                    }

                    @Override
                    public void onEmptyData() {
                        webView.loadUrl(AppUrls.getMappingUrl() + "0");
                        LogUtils2.info("MaotouToolController url=https://www.toolportal.example/bbs/#/mapping/0");
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                        webView.loadUrl(AppUrls.getMappingUrl() + "0");
                        Log.d("MaotouToolController", "https://www.toolportal.example/bbs/#/mapping/0");
                        LogUtils2.info("MaotouToolController url=https://www.toolportal.example/bbs/#/mapping/0");
                        LogUtils2.trace("MaotouToolController web onError, code= " + errorCode + " , load " + "https://www.toolportal.example/bbs/#/mapping/0");
                    }
                }
                , "getGameId");
    }

    //初始化Webview
    private void initWebView() {
        // The bridge object is exposed to page scripts under the name JsOperation, and its
        // annotated methods are the only ones a page can call. Mixed content mode is only
        // available from API 21, hence the version guard.
        WebSettings webSettings = webView.getSettings();
        //加载本地webView的js方法
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");

        //允许JS脚本
        webSettings.setJavaScriptEnabled(true);
        //允许JS弹出窗口window.open()
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setDisplayZoomControls(false); //隐藏原声的缩放控件
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(false); //不显示缩放控件

        webSettings.setDomStorageEnabled(true);//设置适应Html5
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable ignored) {
        }

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            /**
             * web页面跳转
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // Returning true tells the WebView this method handles the navigation itself:
                // links on the mapping host are loaded into this same WebView, and any other host
                // is passed to an external app.
                if (url == null) return false;
                if (isMappingHost(url)) {
                    webView.loadUrl(url);
                } else {
                    openExternal(url);
                }
                return true;
            }

            /**
             * web网页开始加载
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                tipProgress.setVisibility(VISIBLE);
            }


            /**
             * web网页结束加载
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tipProgress.setVisibility(View.GONE);
                if (webView.getVisibility() != View.VISIBLE) {
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            }

            /**
             * SSL证书错误时取消加载
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    /**
     * Compares hosts only, ignoring case, so scheme, path and fragment do not matter. For example,
     * an upper-case spelling of the mapping host still matches. A URL without a host, such as a
     * relative link, parses to a null host and counts as external.
     */
    private boolean isMappingHost(String url) {
        String host = Uri.parse(url).getHost();
        String mappingHost = Uri.parse(AppUrls.getMappingUrl()).getHost();
        return host != null && host.equalsIgnoreCase(mappingHost);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because this view's context is not necessarily an Activity,
     * and starting an Activity from a non-Activity context requires that flag. Any failure, such
     * as no app being able to handle the URL, is swallowed, so the link just does nothing.
     */
    private void openExternal(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    //模式选中状态
    private void setModeSelected(int model) {
        if (currentMode != model) {
            if (model == 0) {
                currentMode = 0;
                imgHighInject.setImageResource(R.mipmap.keymode_press);
                imgNorInject.setImageResource(R.mipmap.keymode_nom);
                imgNative.setImageResource(R.mipmap.keymode_nom);
            } else if (model == 1) {
                currentMode = 1;
                imgHighInject.setImageResource(R.mipmap.keymode_nom);
                imgNorInject.setImageResource(R.mipmap.keymode_press);
                imgNative.setImageResource(R.mipmap.keymode_nom);
            } else if (model == 2) {
                currentMode = 2;
                imgHighInject.setImageResource(R.mipmap.keymode_nom);
                imgNorInject.setImageResource(R.mipmap.keymode_nom);
                imgNative.setImageResource(R.mipmap.keymode_press);
            }
        }
    }

    /**
     * 打开鼠标设置页.
     */
    private void openMouseView() {
        // Only deviceType 1 and 3 get a panel. For deviceType 2 the row does nothing here except
        // hide the menu in onClick. For 3, injection is turned off while the panel is open and
        // keyboard_mouse_ok turns it back on.
        LogUtils2.trace("openMouseView type=" + deviceType);
        //设置鼠标按键位置界面
        if (deviceType == 1) {
            initMouseView();
        } else if (deviceType == 3) {
            //关闭注入
            GattManager.getInstance().sendInjectFlag(false);
            //键鼠映射
            initKeyboardMouseView();
        }
    }

    /**
     * 初始化鼠标设置界面
     */
    private void initMouseView() {
        // The panel is inflated into mouseLayout only once, and later opens reuse it together with
        // its listeners.
        if (mouseView != null) return;
        mouseView = LayoutInflater.from(getContext()).inflate(R.layout.maotou_handle_mouse_layout, mouseLayout);
        mouseTv = ViewFinder.find(mouseView, R.id.mouse_tv);
        mouseSwitch = ViewFinder.find(mouseView, R.id.btn_open_mouse);
        tvHide = ViewFinder.find(mouseView, R.id.tv_hide);
        tvShow = ViewFinder.find(mouseView, R.id.tv_show);

        mouseSizeTv = ViewFinder.find(mouseView, R.id.mouse_size_tv);
        ViewFinder.find(mouseView, R.id.mouse_min, this);
        ViewFinder.find(mouseView, R.id.mouse_add, this);
        mouseSeekBar = ViewFinder.find(mouseView, R.id.mouse_seekbar);
        ViewFinder.find(mouseView, R.id.mouse_ok, this);

        if (AppState.userIdText.contains("W1")) {
            mouseTv.setText(R.string.show_mouse_tip_1);
        } else {
            mouseTv.setText(R.string.show_mouse_tip_2);
        }

        // open_mouse is stored as 0 or 1. The matching hint is shown before the switch listener is
        // attached, so restoring the saved state here neither runs the animations nor sends
        // openMouse actions.
        boolean mouseOpen = DefaultPrefs.getInstance().get("open_mouse", 0) != 0;
        if (mouseOpen) {
            mouseSwitch.setChecked(true);
            tvHide.setVisibility(View.VISIBLE);
        } else {
            mouseSwitch.setChecked(false);
            tvShow.setVisibility(View.VISIBLE);
        }
        mouseSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Changes take effect only in mouseSpeed. Nothing is saved or sent until mouse_ok,
                // so closing the tool by another route drops the change.
                mouseSpeed = progress;
                mouseSizeTv.setText("" + progress);
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });

        // Starts the bar at the stored speed, so the first +/- step in adjustSeekBar works from
        // the saved value.
        mouseSeekBar.setProgress(mouseSpeed);

        mouseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pending fade-ins are cancelled first so that only the branch being entered can
                // schedule one.
                tvHide.removeCallbacks(pendingTvHideShow);
                tvShow.removeCallbacks(pendingTvShowShow);
                // Off: the hide hint fades out at once, the show hint fades in after 100 ms, and
                // open_mouse=0 is stored and sent. On: the value 1 is stored and sent, then
                // closeMouseAll runs, and the two hints swap the other way.
                if (!isChecked) {
                    if (tvHide.getVisibility() == VISIBLE) {
                        ViewCompat.animate(tvHide).alpha(0f).withLayer().setListener(null).setDuration(100).start();
                        tvHide.setVisibility(GONE);
                    }

                    if (tvShow.getVisibility() == GONE) {
                        tvShow.postDelayed(pendingTvShowShow = new Runnable() {
                            @Override
                            public void run() {
                                ViewCompat.animate(tvShow).alpha(1f).withLayer().setListener(null).setDuration(200).start();
                                tvShow.setVisibility(VISIBLE);
                            }
                        }, 100);
                    }
                    DefaultPrefs.getInstance().put("open_mouse", 0);
                    InjectActionManager.getInstance().sendAction("openMouse#0");
                } else {
                    DefaultPrefs.getInstance().put("open_mouse", 1);
                    InjectActionManager.getInstance().sendAction("openMouse#1");

                    InjectActionManager.getInstance().closeMouseAll();

                    if (tvHide.getVisibility() == GONE) {
                        tvHide.postDelayed(pendingTvHideShow = new Runnable() {
                            @Override
                            public void run() {
                                tvHide.setVisibility(VISIBLE);
                                ViewCompat.animate(tvHide).alpha(1f).withLayer().setListener(null).setDuration(200).start();
                            }
                        }, 100);
                    }

                    if (tvShow.getVisibility() == VISIBLE) {
                        ViewCompat.animate(tvShow).alpha(0f).withLayer().setListener(null).setDuration(100).start();
                        tvShow.setVisibility(GONE);
                    }
                }
            }
        });
    }

    /**
     * Inflated once into the same mouseLayout container as the handle mouse panel. openMouseView
     * chooses only one of the two per device type, so they never share it within a panel instance.
     */
    private void initKeyboardMouseView() {
        if (keyboardMouseView != null) return;
        keyboardMouseView = LayoutInflater.from(getContext()).inflate(R.layout.maotou_keyboard_mouse_layout, mouseLayout);
        keyboardMouseTv = ViewFinder.find(keyboardMouseView, R.id.keyboard_mouse_tv);
        mouseSpeedTv = ViewFinder.find(keyboardMouseView, R.id.mouse_speed_tv);
        ViewFinder.find(keyboardMouseView, R.id.keyboard_mouse_min, this);
        ViewFinder.find(keyboardMouseView, R.id.keyboard_mouse_add, this);
        keyboardMouseSeekBar = ViewFinder.find(keyboardMouseView, R.id.keyboard_mouse_seekbar);

        mouseHotKeys = ViewFinder.find(keyboardMouseView, R.id.mouse_hot_keys);
        ViewFinder.find(keyboardMouseView, R.id.keyboard_mouse_ok, this);

        //初始化热键配置
        if (BluetoothDeviceUtils.isK1Dir() && BluetoothDeviceUtils.isLowVersionK1W1()) {
            mouseHotKeys.setVisibility(GONE);
        } else {
            mouseHotKeys.setVisibility(VISIBLE);

            ViewFinder.find(keyboardMouseView, R.id.opean_add1, this);
            ViewFinder.find(keyboardMouseView, R.id.opean_add2, this);

            openRl1 = ViewFinder.find(keyboardMouseView, R.id.opean_rl1);
            openRl2 = ViewFinder.find(keyboardMouseView, R.id.opean_rl2);
            openRl3 = ViewFinder.find(keyboardMouseView, R.id.opean_rl3);
            openRl4 = ViewFinder.find(keyboardMouseView, R.id.opean_rl4);

            openRl21 = ViewFinder.find(keyboardMouseView, R.id.opean_rl21);
            openRl22 = ViewFinder.find(keyboardMouseView, R.id.opean_rl22);
            openRl23 = ViewFinder.find(keyboardMouseView, R.id.opean_rl23);
            openRl24 = ViewFinder.find(keyboardMouseView, R.id.opean_rl24);

            openTv1 = ViewFinder.find(keyboardMouseView, R.id.opean_tv1);
            openTv2 = ViewFinder.find(keyboardMouseView, R.id.opean_tv2);
            openTv3 = ViewFinder.find(keyboardMouseView, R.id.opean_tv3);
            openTv4 = ViewFinder.find(keyboardMouseView, R.id.opean_tv4);

            openTv21 = ViewFinder.find(keyboardMouseView, R.id.opean_tv21);
            openTv22 = ViewFinder.find(keyboardMouseView, R.id.opean_tv22);
            openTv23 = ViewFinder.find(keyboardMouseView, R.id.opean_tv23);
            openTv24 = ViewFinder.find(keyboardMouseView, R.id.opean_tv24);

            ViewFinder.find(keyboardMouseView, R.id.opean_img1, this);
            ViewFinder.find(keyboardMouseView, R.id.opean_img2, this);
            ViewFinder.find(keyboardMouseView, R.id.opean_img3, this);
            ViewFinder.find(keyboardMouseView, R.id.opean_img4, this);

            ViewFinder.find(keyboardMouseView, R.id.opean_img21, this);
            ViewFinder.find(keyboardMouseView, R.id.opean_img22, this);
            ViewFinder.find(keyboardMouseView, R.id.opean_img23, this);
            ViewFinder.find(keyboardMouseView, R.id.opean_img24, this);

            mouseMoveSetRl = ViewFinder.find(keyboardMouseView, R.id.mouse_move_set_rl);
            mouseMoveSetTv = ViewFinder.find(keyboardMouseView, R.id.mouse_move_set_tv);
            setTips = ViewFinder.find(keyboardMouseView, R.id.set_tips);

            // Cleared before restoring so the list holds only the labels loaded from the template
            // now being shown.
            hotKeys.clear();
            //恢复上次保存的模板热键配置
            restoreLastTemplateHotKeys();
        }

        //K1 特殊处理
        if (BluetoothDeviceUtils.isK1Dir()) {
            keyboardMouseTv.setText("* 按下滚轮显示/鼠标,显示鼠标");
        }

        // Same live-update rule as the handle mouse bar: mouseSpeed changes at once, but it is
        // only sent and saved in keyboard_mouse_ok.
        keyboardMouseSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                mouseSpeed = progress;
                mouseSpeedTv.setText("" + progress);
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });

        keyboardMouseSeekBar.setProgress(mouseSpeed);
    }

    /**
     * 恢复上次保存的模板，更新自定义热键的选择
     */
    private void restoreLastTemplateHotKeys() {
        //获取模板最后一次点击保存的数据，如果没有，获取内存中的数据
        KeyMappingData.KeyTemplate tpl = keyTemplateHelper.selectLastTemplate(AppState.selectedTag, 3000);
        if (tpl == null) {
            KeyMappingData mappingByPackage = KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag);
            if (mappingByPackage != null && mappingByPackage.getJoystickTemplateList() != null && mappingByPackage.getJoystickTemplateList().size() > 0
                    && mappingByPackage.getJoystickTemplateList().get(0).getKeyTemplate() != null) {
                KeyMappingData.KeyTemplate template = mappingByPackage.getJoystickTemplateList().get(0).getKeyTemplate();
                // The package name and delay are set on the shared in-memory template before the
                // copy, so those two values change it too. Only the copy taken afterwards is
                // edited from then on.
                template.setPackageName(AppState.selectedTag);
                template.setDelayed(mappingByPackage.getDelayed());

                //这里进行深拷贝,防止本次对模板的修改影响内存中的模板
                String json = new Gson().toJson(template);
                keyTemplate = new Gson().fromJson(json, KeyMappingData.KeyTemplate.class);
            }
        } else {
            keyTemplate = tpl;
        }

        if (keyTemplate != null) {
            MouseOpenBean mouseOpenBean = keyTemplate.getMouseOpenBean();
            LogUtils2.debug("updateKeyboardMouseByLastTemplate" + mouseOpenBean);
            if (mouseOpenBean != null) {
                //更新自定义热键
                List<String> keyOne = mouseOpenBean.getKeyOne();
                LogUtils2.debug("updateKeyboardMouseByLastTemplate keyOne" + keyOne);
                if (keyOne != null && keyOne.size() > 0) {
                    for (int i = 0; i < keyOne.size(); i++) {
                        String hotKey = keyOne.get(i);
                        String keyName = ControllerNames.keyToLabel(hotKey);
                        hotKeys.add(keyName);
                        if (i == 0) {
                            openTv1.setText(keyName);
                            openRl1.setVisibility(VISIBLE);
                        } else if (i == 1) {
                            openTv2.setText(keyName);
                            openRl2.setVisibility(VISIBLE);
                        } else if (i == 2) {
                            openTv3.setText(keyName);
                            openRl3.setVisibility(VISIBLE);
                        } else if (i == 3) {
                            openTv4.setText(keyName);
                            openRl4.setVisibility(VISIBLE);
                        }
                    }
                }

                // Same filling for the second group: keyTwo entries 0 to 3 go to slots 21 to 24.
                List<String> keyTwo = mouseOpenBean.getKeyTwo();
                if (keyTwo != null && keyTwo.size() > 0) {
                    for (int i = 0; i < keyTwo.size(); i++) {
                        String hotKey = keyTwo.get(i);
                        String keyName = ControllerNames.keyToLabel(hotKey);
                        hotKeys.add(keyName);
                        if (i == 0) {
                            openTv21.setText(keyName);
                            openRl21.setVisibility(VISIBLE);
                        } else if (i == 1) {
                            openTv22.setText(keyName);
                            openRl22.setVisibility(VISIBLE);
                        } else if (i == 2) {
                            openTv23.setText(keyName);
                            openRl23.setVisibility(VISIBLE);
                        } else if (i == 3) {
                            openTv24.setText(keyName);
                            openRl24.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the first hidden slot of the group chosen by hotKeyMode, searching in slot order. For
     * example, if slot 1 was deleted while 2 and 3 are shown, the new key lands in slot 1.
     * startHotKeyRecord refuses to start when all four slots of a group are visible.
     */
    private void setHotKey(String key) {
        hotKeys.add(key);
        if (hotKeyMode == 1) {
            if (openRl1.getVisibility() == GONE) {
                openRl1.setVisibility(VISIBLE);
                openTv1.setText(key);
            } else if (openRl2.getVisibility() == GONE) {
                openRl2.setVisibility(VISIBLE);
                openTv2.setText(key);
            } else if (openRl3.getVisibility() == GONE) {
                openRl3.setVisibility(VISIBLE);
                openTv3.setText(key);
            } else if (openRl4.getVisibility() == GONE) {
                openRl4.setVisibility(VISIBLE);
                openTv4.setText(key);
            }
        } else if (hotKeyMode == 2) {
            if (openRl21.getVisibility() == GONE) {
                openRl21.setVisibility(VISIBLE);
                openTv21.setText(key);
            } else if (openRl22.getVisibility() == GONE) {
                openRl22.setVisibility(VISIBLE);
                openTv22.setText(key);
            } else if (openRl23.getVisibility() == GONE) {
                openRl23.setVisibility(VISIBLE);
                openTv23.setText(key);
            } else if (openRl24.getVisibility() == GONE) {
                openRl24.setVisibility(VISIBLE);
                openTv24.setText(key);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each branch handles one id that was registered with this panel as its listener.
            // Several branches end the same way: they remove the tool, show the floating ball and
            // dispatch the tag's template again.
            case R.id.layout_keySetting:
                openKeySetting();
                break;
            case R.id.layout_modeSwitch:
                hideRootSettings();
                showModeLayout();
                break;
            case R.id.layout_virtualMouse:
                // In native mode the virtual mouse is refused and a toast is shown. The check sees
                // only a mode picked in this panel instance, because currentMode starts at -1.
                if (currentMode == 2) {
                    showToast(StringHelper.getStringRes(R.string.native_virtual_mouse_err));
                    return;
                }
                openMouseView();
                hideRootSettings();
                break;
            case R.id.layout_gameDes:
                InjectGameManager.getInstance().loadGameDesc(pkgName, AppState.userIdText, true);
                FloatWindowManager.getInstance().removeTool();
                //展示悬浮球
                FloatWindowManager.getInstance().showSuspendingBall(false);
                break;
            case R.id.iv_close:
                // Close does nothing while AppState.isLoadingMore is set.
                if (AppState.isLoadingMore) return;
                DeviceResetUtils.onDeviceClosed();
                break;
            //加载失败
            case R.id.layout_loadFail2:
                // Retry only hides the failure layout and reloads when the network is back.
                // Offline taps are ignored and show no feedback.
                if (NetworkUtils2.isConnected()) {
                    loadFailLayout.setVisibility(GONE);
                    webView.reload();
                }
                break;
            //模式选择
            case R.id.mode_high_inject:
                setModeSelected(0);
                break;
            case R.id.mode_nor_inject:
                setModeSelected(1);
                break;
            case R.id.mode_native:
                setModeSelected(2);
                break;
            case R.id.change_mode_ok:
                saveModeSelection();
                FloatWindowManager.getInstance().removeTool();
                //展示悬浮球
                FloatWindowManager.getInstance().showSuspendingBall(false);
                //恢复虚拟映射
                VirtualTemplateDispatcher.dispatchTemplate(AppState.selectedTag);
                break;
            //鼠标移动速度相关
            case R.id.mouse_min:
                adjustSeekBar(mouseSeekBar, -1);
                break;
            case R.id.mouse_add:
                adjustSeekBar(mouseSeekBar, 1);
                break;
            case R.id.mouse_ok:
                // mouseSpeed is a float, so the action carries its float text. A speed of 50 is
                // sent as mouseSpeed#50.0. The same value is stored under the tag-prefixed key
                // that initSettings reads.
                InjectActionManager.getInstance().sendAction("mouseSpeed#" + mouseSpeed);
                DefaultPrefs.getInstance().put(AppState.selectedTag + "mouse_speed", mouseSpeed);
                FloatWindowManager.getInstance().removeTool();
                //展示悬浮球
                FloatWindowManager.getInstance().showSuspendingBall(false);
                //恢复虚拟映射
                VirtualTemplateDispatcher.dispatchTemplate(AppState.selectedTag);
                break;
            //键鼠映射
            case R.id.keyboard_mouse_min:
                adjustSeekBar(keyboardMouseSeekBar, -1);
                break;
            case R.id.keyboard_mouse_add:
                adjustSeekBar(keyboardMouseSeekBar, 1);
                break;
            // The template with the edited hot keys is sent and saved first. Then the speed is
            // sent and stored, native mouse is requested, and injection is turned back on after
            // openMouseView turned it off. Only after that is the tool removed and the template
            // dispatched.
            case R.id.keyboard_mouse_ok:
                //保存模板到自定义模板
                saveKeyboardMouseTemplate();
                //设置鼠标速度
                InjectActionManager.getInstance().sendAction("mouseSpeed#" + mouseSpeed);
                DefaultPrefs.getInstance().put(AppState.selectedTag + "mouse_speed", mouseSpeed);
                //原生鼠标注入
                GattManager.getInstance().sendNativeMouse();
                LogUtils2.trace("keyboard_mouse_ok");
                //开启注入
                GattManager.getInstance().sendInjectFlag(true);
                FloatWindowManager.getInstance().removeTool();
                //展示悬浮球
                FloatWindowManager.getInstance().showSuspendingBall(false);
                //分发模板
                VirtualTemplateDispatcher.dispatchTemplate(AppState.selectedTag);
                break;
            //自定义热键
            case R.id.opean_add1:
                startHotKeyRecord(1);
                break;
            case R.id.opean_add2:
                startHotKeyRecord(2);
                break;
            case R.id.opean_img1:
                // A delete button removes its slot's label from hotKeys, so the same key can be
                // recorded again. It then empties the slot and hides it, which lets setHotKey and
                // saveKeyboardMouseTemplate see the slot as free.
                hotKeys.remove(openTv1.getText().toString());
                openTv1.setText("");
                openRl1.setVisibility(GONE);
                break;
            case R.id.opean_img2:
                hotKeys.remove(openTv2.getText().toString());
                openTv2.setText("");
                openRl2.setVisibility(GONE);
                break;
            case R.id.opean_img3:
                hotKeys.remove(openTv3.getText().toString());
                openTv3.setText("");
                openRl3.setVisibility(GONE);
                break;
            case R.id.opean_img4:
                hotKeys.remove(openTv4.getText().toString());
                openTv4.setText("");
                openRl4.setVisibility(GONE);
                break;

            case R.id.opean_img21:
                hotKeys.remove(openTv21.getText().toString());
                openTv21.setText("");
                openRl21.setVisibility(GONE);
                break;
            case R.id.opean_img22:
                hotKeys.remove(openTv22.getText().toString());
                openTv22.setText("");
                openRl22.setVisibility(GONE);
                break;
            case R.id.opean_img23:
                hotKeys.remove(openTv23.getText().toString());
                openTv23.setText("");
                openRl23.setVisibility(GONE);
                break;
            case R.id.opean_img24:
                hotKeys.remove(openTv24.getText().toString());
                openTv24.setText("");
                openRl24.setVisibility(GONE);
                break;
        }
    }

    /**
     * The target is computed from mouseSpeed, not read from the bar, and it is clamped to the
     * bar's range. The bar's change listener then writes the new value back into mouseSpeed. For
     * example, with a range of 1 to 100 and a speed of 100, pressing + gives 101, which is clamped
     * to 100; since that equals the current speed, setProgress is skipped.
     */
    private void adjustSeekBar(BubbleSeekBar seekBar, int offset) {
        float now = mouseSpeed + offset;
        if (now < seekBar.getMin()) {
            now = (int) seekBar.getMin();
        } else if (now > seekBar.getMax()) {
            now = (int) seekBar.getMax();
        }

        if (now != mouseSpeed) {
            seekBar.setProgress(now);
        }
    }

    /**
     * Builds the hot-key section from the slot texts, not from hotKeys. Empty slots are skipped,
     * so gaps collapse: labels in slots 1 and 3 become a two-entry keyOne list. Each label is
     * turned back into a key name with labelToKey. Returns early when keyTemplate is null.
     */
    private void saveKeyboardMouseTemplate() {
        if (keyTemplate == null) {
            return;
        }

        String key1 = openTv1.getText().toString().trim();
        String key2 = openTv2.getText().toString().trim();
        String key3 = openTv3.getText().toString().trim();
        String key4 = openTv4.getText().toString().trim();

        String key21 = openTv21.getText().toString().trim();
        String key22 = openTv22.getText().toString().trim();
        String key23 = openTv23.getText().toString().trim();
        String key24 = openTv24.getText().toString().trim();

        MouseOpenBean mouseOpenBean = new MouseOpenBean();
        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<>();

        if (!TextUtils.isEmpty(key1))
            list1.add(ControllerNames.labelToKey(key1));
        if (!TextUtils.isEmpty(key2))
            list1.add(ControllerNames.labelToKey(key2));
        if (!TextUtils.isEmpty(key3))
            list1.add(ControllerNames.labelToKey(key3));
        if (!TextUtils.isEmpty(key4))
            list1.add(ControllerNames.labelToKey(key4));
        mouseOpenBean.setKeyOne(list1);

        if (!TextUtils.isEmpty(key21))
            list2.add(ControllerNames.labelToKey(key21));
        if (!TextUtils.isEmpty(key22))
            list2.add(ControllerNames.labelToKey(key22));
        if (!TextUtils.isEmpty(key23))
            list2.add(ControllerNames.labelToKey(key23));
        if (!TextUtils.isEmpty(key24))
            list2.add(ControllerNames.labelToKey(key24));
        mouseOpenBean.setKeyTwo(list2);

        keyTemplate.setMouseOpenBean(mouseOpenBean);

        //发送数据到手柄
        KeyboardInjectManager.getInstance().sendTemplate(keyTemplate);
        //保存到数据库
        keyTemplateHelper.saveLastTemplate(AppState.selectedTag, keyTemplate, 3000);
    }

    /**
     * Opens the recording overlay for a group and clears the last recorded label, unless all four
     * slots of that group are in use, in which case it shows a toast and does not record. The
     * overlay for group 1 closes by itself after 5 s only in debug mode, while the overlay for
     * group 2 always closes after 5 s.
     */
    private void startHotKeyRecord(int mode) {
        hotKeyMode = mode;
        if (mode == 1) {
            if (openRl1.getVisibility() == VISIBLE
                    && openRl2.getVisibility() == VISIBLE
                    && openRl3.getVisibility() == VISIBLE
                    && openRl4.getVisibility() == VISIBLE) {
                showToast(StringHelper.getStringRes(R.string.delete_button_set));
                return;
            }
            setTips.setText(StringHelper.getStringRes(R.string.press_keyboard));
            mouseMoveSetRl.setVisibility(VISIBLE);
            mouseMoveSetTv.setText("");

            if (AppState.isDebugMode) {
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mouseMoveSetRl.setVisibility(GONE);
                    }
                }, 5000);
            }

        } else {
            if (openRl21.getVisibility() == VISIBLE
                    && openRl22.getVisibility() == VISIBLE
                    && openRl23.getVisibility() == VISIBLE
                    && openRl24.getVisibility() == VISIBLE) {
                showToast(StringHelper.getStringRes(R.string.delete_button_set));
                return;
            }
            setTips.setText(StringHelper.getStringRes(R.string.press_keyboard));
            mouseMoveSetRl.setVisibility(VISIBLE);
            mouseMoveSetTv.setText("");
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    mouseMoveSetRl.setVisibility(GONE);
                }
            }, 5000);
        }
    }

    /**
     * An in-panel message shown for 3 s. Each call posts its own hide task, so an older task can
     * hide a newer message early.
     */
    private void showToast(String msg) {
        modeToast.setText("" + msg);
        modeToast.setVisibility(VISIBLE);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                modeToast.setVisibility(GONE);
            }
        }, 3000);
    }

    /**
     * 打开按键设置页
     */
    private void openKeySetting() {
        // The tool is removed and the floating ball shown before the adapter window for the
        // selected tag is opened.
        FloatWindowManager.getInstance().removeTool();
        //展示悬浮球
        FloatWindowManager.getInstance().showSuspendingBall(false);
        //打开adapter
        ChannelCommandHandler.showAdapterWindow(AppState.selectedTag);
    }

    /**
     * 隐藏右侧工具配置界面
     */
    public void hideRootSettings() {
        rootSettingLayout.setVisibility(GONE);
    }


    /**
     * 显示模式选择界面
     */
    private void showModeLayout() {
        modeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 保存模式切换
     */
    private void saveModeSelection() {
        // The preference tag passed to applyModeSetting depends on which device is connected,
        // checked in order. Devices with no tag use applyNormalMode. An un-upgraded device of type
        // 3 always gets applyNormalMode(0), whichever mode was picked. retryIndex becomes 2 for
        // native mode and 1 otherwise.
        if (currentMode != -1) {
            if (deviceType == 1) {//完全注入设备
                if (BluetoothDeviceUtils.isBd3inConnected()) {
                    applyModeSetting(currentMode, "pubgmhdbf3");
                } else if (BluetoothDeviceUtils.is2585N2SConnected()) {
                    applyModeSetting(currentMode, "PUBGMHD2585N2S");
                } else if (BluetoothDeviceUtils.isW1BfmConnected()) {
                    applyModeSetting(currentMode, "pubgmhdw1");
                } else if (BluetoothDeviceUtils.isBd3nh()) {
                    applyModeSetting(currentMode, "pubgmhdbd3nh");
                } else {
                    applyNormalMode(currentMode);
                }
            } else if (deviceType == 2) {//G1或H1设备
                if (BluetoothDeviceUtils.isG1Connected()) {
                    applyModeSetting(currentMode, "pubgmhdg1");
                } else if (BluetoothDeviceUtils.isH1Connected()) {
                    applyModeSetting(currentMode, "pubgmhdh1");
                } else {
                    applyNormalMode(currentMode);
                }
            } else {
                if (BluetoothDeviceUtils.isK1Upgraded()) {
                    applyModeSetting(currentMode, "pubgmhd");
                } else {
                    applyNormalMode(0);
                }
            }

            AppState.retryIndex = (currentMode == 2) ? 2 : 1;
        }
    }

    /**
     * 应用普通模式设置
     */
    private void applyNormalMode(int currentMode) {
        boolean nativeMouse = currentMode == 2;
        if (!nativeMouse) {
            FloatingWindowHelper.applyMode(getContext(), AppState.selectedTag, currentMode);
            InjectActionManager.getInstance().sendAction("isnomlmode#true");
            GattManager.getInstance().refreshNotification(true);

            VirtualTemplateDispatcher.dispatchTemplate(AppState.selectedTag);
        } else {
            FloatingWindowHelper.applyMode(getContext(), AppState.selectedTag, currentMode);
            InjectActionManager.getInstance().sendAction("isnomlmode#false");
            GattManager.getInstance().refreshNotification(false);

            InjectActionManager.getInstance().dismissSmallKeyBoardAndView();
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    InjectActionManager.getInstance().closeMouseAll();
                }
            }, 500);
        }
    }


    /**
     * 应用模式设置
     */
    private void applyModeSetting(int model, String tag) {
        // The boolean stored under the device tag records whether native mode is on. Native mode
        // also flushes pending output with true and closes all mouse views after 500 ms. Mode 0
        // refreshes notifications, and mode 1 flushes with false instead, after the template has
        // been dispatched.
        if (model == 2) {//原生模式
            DefaultPrefs.getInstance().put(tag, true);
            InjectActionManager.getInstance().sendAction("isnomlmode#false");
            InjectActionManager.getInstance().dismissSmallKeyBoardAndView();
            GattManager.getInstance().flushPending(true);
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    InjectActionManager.getInstance().closeMouseAll();
                }
            }, 500);
        } else {
            DefaultPrefs.getInstance().put(tag, false);
            InjectActionManager.getInstance().sendAction("isnomlmode#true");
            VirtualTemplateDispatcher.dispatchTemplate(AppState.selectedTag);
            if (model == 0) {
                GattManager.getInstance().refreshNotification(true);
            } else {
                GattManager.getInstance().flushPending(false);
            }
        }
    }

    /**
     * The event is also checked as a possible hot key and then passed on unchanged, so normal key
     * handling in the view tree is not affected.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        handleKeyEvent(event.getKeyCode(), event.getAction());
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called through the Otto bus while the view is registered, that is between onAttachedToWindow
     * and onDetachedFromWindow. Gamepad keys go through the same recording path as Android key
     * events.
     */
    @Subscribe
    public void dispatchGattKeyboardEventMouse(GattKeyboardEvent event) {
        GamepadBean gamepadBean = event.getGamepadBean();
        if (gamepadBean != null) {
            handleKeyEvent(gamepadBean.getKeyCode(), gamepadBean.getAction());
        }
    }


    /**
     * Acts only while the recording overlay is showing. The key code is turned into a name and
     * then a label, and codes with no label are ignored. Five fixed codes are refused, with a
     * toast except in debug mode, and so is a label already in hotKeys. On key down the label is
     * shown, and on key up whatever label is displayed is committed to the slot and the overlay
     * closes.
     */
    private void handleKeyEvent(int keyCode, int action) {
        if (mouseMoveSetRl != null && mouseMoveSetRl.getVisibility() == VISIBLE) {
            String keyName = KeyAlias.keyNames.get(keyCode);
            keyName = ControllerNames.keyToLabel(keyName);
            if (TextUtils.isEmpty(keyName)) return;

            //这些按键不能设置为热键
            if (keyCode == 9018 || keyCode == 9019
                    || keyCode == 9006 || keyCode == 9012
                    || keyCode == 9005) {
                if (!AppState.isDebugMode) {
                    showToast(StringHelper.getStringRes(R.string.not_set_key));
                }
                return;
            }

            if (hotKeys != null && hotKeys.contains(keyName)) {
                showToast(StringHelper.getStringRes(R.string.key_already_exist));
                return;
            }

            if (action == KeyEvent.ACTION_DOWN) {
                mouseMoveSetTv.setVisibility(VISIBLE);
                mouseMoveSetTv.setText(keyName);
                setTips.setText(StringHelper.getStringRes(R.string.release_button_success));
            } else if (action == KeyEvent.ACTION_UP) {
                setHotKey(mouseMoveSetTv.getText().toString());
                mouseMoveSetRl.setVisibility(GONE);
            }
        }
    }

    /**
     * Registering with the bus here and unregistering on detach ties gamepad event delivery to the
     * time the panel is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
        if (AppState.isDebugMode)
            InjectActionManager.getInstance().sendAction("adapterWindowShow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The WebView is stopped, cleared and destroyed when the panel leaves the window, so this
        // instance cannot load pages again if it is attached later. The bus registration is
        // removed in the same step.
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
        BusProvider.unregister(this);
        if (AppState.isDebugMode)
            InjectActionManager.getInstance().sendAction("adapterWindowDismiss");
    }

    /**
     * js交互
     */
    public class JsBridge {

        //页面点击跳转详情页
        @JavascriptInterface
        public void androidGoDetails(final String url) {
            // Nothing happens when offline. A null URL or one on another host is not loaded here
            // (a non-null one is opened externally). A mapping-host URL hides the close button,
            // tool menu and margin spaces, makes the WebView invisible and loads it;
            // onPageFinished makes it visible again.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils2.isConnected()) {
                        if (url == null || !isMappingHost(url)) {
                            if (url != null) {
                                openExternal(url);
                            }
                            return;
                        }
                        webView.setVisibility(INVISIBLE);
                        closeView.setVisibility(GONE);
                        toolLayout.setVisibility(GONE);

                        spaceTop.setVisibility(GONE);
                        spaceLeft.setVisibility(GONE);
                        spaceRight.setVisibility(GONE);
                        webView.loadUrl(url);
                    }
                }
            });
        }

        //点击返回首页
        @JavascriptInterface
        public void androidGoHome() {
            // Reverses androidGoDetails: the chrome and tool menu come back, any failure layout is
            // hidden, and the WebView is shown again after 200 ms. It does not load a page itself.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(INVISIBLE);
                    closeView.setVisibility(VISIBLE);

                    spaceTop.setVisibility(VISIBLE);
                    spaceLeft.setVisibility(VISIBLE);
                    spaceRight.setVisibility(VISIBLE);
                    toolLayout.setVisibility(VISIBLE);
                    if (loadFailLayout.getVisibility() == View.VISIBLE) {
                        loadFailLayout.setVisibility(View.GONE);
                    }

                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(VISIBLE);
                        }
                    }, 200);
                }
            });
        }

        //退出主界面
        @JavascriptInterface
        public void androidClose() {
            // Same exit path as the OK buttons: the tool is removed, the floating ball shown and
            // the selected tag's template dispatched again.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    FloatWindowManager.getInstance().removeTool();
                    //展示悬浮球
                    FloatWindowManager.getInstance().showSuspendingBall(false);
                    //恢复虚拟映射
                    VirtualTemplateDispatcher.dispatchTemplate(AppState.selectedTag);
                }
            });
        }

        // 获取设备id
        @JavascriptInterface
        public String getDeviceId() {
            return DefaultPrefs.getInstance().get("key_device_id", "");
        }

        // 获取app版本号
        @JavascriptInterface
        public int getVesion() {
            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
            return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
        }

        //获取用户id &设备ID &app版本号
        @JavascriptInterface
        public String getInfo() {
            // Gives the page one string of encoded account name, device id and version code joined
            // by ampersands. An account name a with device id d and version 12 gives
            // encode(a)&d&12.
            String userId = DefaultPrefs.getInstance().get("key_account_name", "");
            userId = StringUtils.encode(userId);
            String userIdText = userId + "&"
                    + DefaultPrefs.getInstance().get("key_device_id", "") + "&"
                    + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
            Log.d("JsOperation##5", userIdText);
            return userIdText;
        }

        //app语言
        private int getLanguage() {
            // The language setting value 2 maps to 2, and any other value maps to 1. getAppInfo
            // turns these into en or cn.
            if (LocaleManager.getLanguageSetting(getContext()) == 2) {
                return 2;
            }
            return 1;
        }

        //设备名
        private String getAdapterTag() {
            // The checks run in order and the first match wins, so an active virtual toggle
            // reports 4 even when one of the other device checks would also match. Devices
            // matching none of the checks report 2.
            if (BluetoothDeviceUtils.isVirtualToggleOn()) {
                return "4";
            }
            if (BluetoothDeviceUtils.isSpecialSubClass()) {
                return "1";
            }
            if (BluetoothDeviceUtils.isK1Contained() || BluetoothDeviceUtils.isE1Family()) {
                return "3";
            }
            return "2";
        }

        //app语言&设备名&AppState.userIdText
        @JavascriptInterface
        public String getAppInfo() {
            // The result is language code, device tag and user id text joined by ampersands.
            // English with device tag 3 and user id text U gives en&3&U.
            int language = getLanguage();
            String deviceName = getAdapterTag();

            StringBuilder result = new StringBuilder();
            if (language == 2) {
                result.append("en&");
            } else {
                result.append("cn&");
            }

            result.append(deviceName).append("&");

            result.append(AppState.userIdText);
            Log.d("MaotouToolController", result.toString());
            return result.toString();
        }

        //页面点击跳转详情页
        @JavascriptInterface
        public void androidGoDetails() {
        }
    }
}
