/*
 * Runs the app's launch screen: it sets up a full-screen window and then picks one of two flows.
 * On the first run it shows the user agreement and then asks for storage permission. On later runs
 * it shows the cached splash image with a countdown skip button, or a default image. Both flows
 * start the shared services and send the device activation request, whose reply fills DefaultPrefs
 * and AppState with the settings that later launches read (splash image, skip time, ad flags).
 * Every exit path goes through enterMainActivity, which opens MainActivity, handles any deep link
 * carried in the launch intent, and finishes this screen.
 */
package com.dortabex.center.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jiguang.api.utils.JCollectionAuth;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttpserver.download.DownloadManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.BannerJumper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ActivationTutorialNewRowsBean;
import com.dortabex.center.bean.AppUserTokenData;
import com.dortabex.center.bean.BTInstalledApp;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.PhoneCourseBean;
import com.dortabex.center.bean.ResultDataItem;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.bean.SendMineGameData;
import com.dortabex.center.bean.TcBaseData;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.ThemeBeanList;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.manager.EmojiCache;
import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.business.manager.GrayscaleManager;
import com.dortabex.center.business.manager.InjectFileManager;
import com.dortabex.center.business.manager.ThemeManager;
import com.dortabex.center.business.manager.UpdateManager;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.ChannelReader;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.HashUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.push.UmengPushHelper;
import com.dortabex.center.ui.service.InjectService;
import com.dortabex.center.ui.widget.CountDownTextView;
import com.dortabex.center.ui.widget.dialog.UserAgreementDialog;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PermissionRequester;
import com.dortabex.center.utils.PushUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.WindowStyleUtil;
import com.dortabex.center.utils.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * app启动页
 */
@SuppressLint("NewApi")
public class SplashActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Container around the ad image; initViews and showSplashAd set its visibility together with
     * adImageView and splashImage.
     */
    private View imageLayout;
    private PermissionRequester permissionHelper;
    /**
     * Directory under internal storage (files/picturePath/pic) where splash images are cached
     * under a hash of their URL; both initViews and loadSplashImage build file names this way, so
     * the two must keep the same naming.
     */
    private File picDir;
    private ImageView splashImage;
    private CountDownTextView skipTextView;
    /**
     * Read from the "first_300" pref, default true. While it is true, onResume does not jump to
     * the main screen, taps on the splash image are ignored, and onActivityResult may schedule the
     * delayed entry.
     */
    private boolean firstLaunchFlag;
    private LinearLayout splashLayout;

    private static final int[] splashImages = {
            R.mipmap.splash_first, R.mipmap.splash_second, R.mipmap.splash_third
    };

    /**
     * Keys built by buildRequestKey, stored with null values; only the keys are kept.
     */
    private Map<String, String> pendingRequests = new HashMap<String, String>();
    /**
     * True between onResume and onPause; public so other code can ask whether this screen is in
     * the foreground.
     */
    public boolean resumed = false;


    /**
     * Filled in initViews from the real display size on API 17+, otherwise from the usable display
     * size.
     */
    public int screenHeight;
    public int screenWidth;

    /**
     * Window features and system UI flags are set before super.onCreate and setContentView,
     * because requestWindowFeature must be called before content is set or the platform throws.
     * The bus registration here is undone in onDestroy.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyFullScreenFlags();
        WindowStyleUtil.applyStatusBar(this, true, R.color.transparent);
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
        setContentView(R.layout.activity_splash);

        // 使用内部存储
        picDir = new File(new File(getFilesDir(), "picturePath"), "pic");
        // A failed mkdirs is only logged; later file lookups in picDir then simply find nothing,
        // and the default splash is shown.
        if (!picDir.exists()) {
            if (!picDir.mkdirs()) {
                LogUtils2.logWarn("dfuFile mkdirs err");
            }
        }

        EmojiCache.getInstance().init();

        // The argument passed to checkGrayMarking decides whether the whole decor view gets a gray
        // filter; the server value behind it is saved as "app_gray_marking" in activateDevice.
        if (GrayscaleManager.getInstance().checkGrayMarking(true)) {
            GrayscaleManager.getInstance().applyGrayFilter(getWindow().getDecorView());
        }

        // Cached values from the last activation reply are loaded before initViews, because
        // showSplashAd reads startScreenOpen and startScreenOpenTime. The defaults (2, 0, 0L)
        // apply on a fresh install.
        AppState.cacheMode = DefaultPrefs.getInstance().get("gestureSwitch", 2);
        startScreenOpen = DefaultPrefs.getInstance().get("sdkStartScreenOpen", 0);
        startScreenOpenTime = DefaultPrefs.getInstance().get("sdkStartScreenOpenTime", 0L);
        // initViews may already start the permission or splash timers; firstLaunchFlag is read
        // after it, but still before any of those timers or click callbacks can run, since they
        // fire only after onCreate returns.
        initViews();
        requestActivationTutorial();
        firstLaunchFlag = DefaultPrefs.getInstance().get("first_300", true);

        // 启动注入服务
        if (!SocketClient.getInstance().isInit()) {
            // On Android O and later a background app may not use startService, so
            // startForegroundService is used there. The service itself must then call
            // startForeground within the platform's time limit.
            startInjectService();
        }

        // 重置设备引导跳过标记
        DefaultPrefs.getInstance().put("has_click_device_guide_skip", false);
    }

    /**
     * Starts InjectService with the application context, so the service does not hold on to this
     * short-lived activity.
     */
    private void startInjectService() {
        Intent service = new Intent(ZApplication.getAppContext(), InjectService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    /**
     * 请求激活教程接口
     */
    private void requestActivationTutorial() {
        // Keeps only the part after the first underscore of the device name, e.g. "abc_X1" becomes
        // "X1"; with brand "Brand" the parameter sent is "Brand-X1".
        String deviceModel = DeviceUtils.getDeviceName();
        if (deviceModel.contains("_")) {
            deviceModel = deviceModel.split("_")[1];
        }
        String str = DeviceUtils.getDeviceBrand()+"-"+deviceModel;

        // Parameters are positional: device id, app info, then the integers 3 and 1, then the
        // brand-model string. The server reads them by order, so the order must not change.
        HttpRequester.ParamBuilder pb = new HttpRequester.ParamBuilder()
                .addDeviceId().addAppInfo()
                .addIntParam(3)
                .addIntParam(1)
                .addParam(str);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "activationTutorial", pb);
        // The request is tagged through buildRequestKey and cached under a hash of the
        // "activationTutorial" name. setForceNetwork still asks the network even when a cached
        // copy exists.
        new HttpRequester.RequestBuilder()
                .setTag(buildRequestKey(ApiUrlBuilder.getNetworkTypeCode("activationTutorial")))
                .setUseCache(true)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("activationTutorial", ""))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<ResultDataItem<PhoneCourseBean>>() {
                    @Override
                    public void onSuccess(ResultDataItem<PhoneCourseBean> result, boolean forward) {
                        // The rows are stored in AppState.phoneCourse for other screens to read.
                        // Any exception (for example a reply without data) is caught and printed,
                        // so this request never breaks the launch.
                        try {
                            LogUtils2.logDebug("#########result", "" + new Gson().toJson(result));
                            AppState.phoneCourse = result.getData().getRows();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(ResultDataItem<PhoneCourseBean> result) {
                        LogUtils2.logDebug("#########result", "" + new Gson().toJson(result));
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onResponse(String str, int code) {
                        LogUtils2.logDebug("#########result", "" + str);
                        super.onResponse(str, code);
                    }
                }, "activationTutorial");
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * 首次 onResume 不跳转
     */
    private boolean firstResume = true;

    /**
     * The first onResume comes right after onCreate and is skipped. A later resume, such as coming
     * back from the settings or permission screens, goes straight to the main screen, but only
     * when firstLaunchFlag is false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!firstLaunchFlag && !firstResume) {
            enterMainActivity();
        }
        firstResume = false;
        resumed = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-hides the navigation bar each time focus comes back, because the system shows the
        // bars again after dialogs or focus changes.
        if (hasFocus && hasNavigationBar()) {
            hideNavigationBar(getWindow().getDecorView());
        }
    }

    public void hideNavigationBar(View view) {
        // Lays content out behind the status and navigation bars and hides both. The extra flag
        // added below differs by API level, using 19 as the split.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions |= 0x00001000;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        view.setSystemUiVisibility(uiOptions);
    }

    /**
     * Compares the full physical display with the area apps can use; a difference in either size
     * means some system bar takes space. Example: real 1080x2340 against usable 1080x2214 gives
     * true. Below API 17 the real metrics stay zero, so the differences are negative and the
     * result is false.
     */
    public boolean hasNavigationBar() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            d.getRealMetrics(realDisplayMetrics);
        }
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * Called from onCreate before super.onCreate; on API 19+ it also adds translucent navigation,
     * no-limits layout and full-screen window flags, so the splash covers the whole screen.
     */
    protected void applyFullScreenFlags() {
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Builds a tag from this activity's toString plus each tag joined by commas, e.g.
     * "SplashActivity@1a2b,TAG" for one tag, and records it in pendingRequests. A null varargs
     * array gives just the activity string.
     */
    protected String buildRequestKey(String... tags) {
        StringBuilder sb = new StringBuilder(this.toString());
        if (tags != null) {
            for (String tag : tags) {
                sb.append(",").append(tag);
            }
        }
        String key = sb.toString();
        pendingRequests.put(key, null);
        return key;
    }

    private ImageView adImageView;
    private int startScreenOpen;
    private long startScreenOpenTime;

    /**
     * Wires up the views, measures the screen and picks the launch flow. If "first_enter" is true,
     * it shows the agreement or runs the permission check; otherwise it shows the cached splash
     * image or the default one. In the second case initAppServices is called here, because
     * checkStoragePermission, which also calls it, is not reached.
     */
    protected void initViews() {

        adImageView = findView(R.id.image);
        imageLayout = findView(R.id.image_layout);

        boolean firstEnter = DefaultPrefs.getInstance().get("first_enter", true);
        splashLayout = findView(R.id.ll_splash);
        splashImage = findView(R.id.iv_splash);
        skipTextView = findView(R.id.tv_skip);
        skipTextView.setOnClickListener(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics includes the area under system bars and exists only from API 17; older
        // devices fall back to the usable display size.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        //启动页图片文件路径
        String pathUri = DefaultPrefs.getInstance().get("splash_img_path", "");
        String fileName = HashUtils.hash(pathUri);
        File file = new File(picDir, fileName);
        if (firstEnter) {
            Log.d("SplashActivity--$$", "@3");
            LogUtils2.saveLogFile("FirstEnter", "keyDeviceId.txt");
            //第一次进入APP
            if (!DefaultPrefs.getInstance().get("user_agreement", false)) {
                //第一次，没有同意用户协议
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUserAgreement();
                    }
                }, 300);

            } else {
                //用户已经同意协议，检查权限
                checkStoragePermission();

            }
        } else {
            // Both the stored URL and the downloaded file must exist; otherwise, for example when
            // activation cleared "splash_img_path" or the download has not finished yet, the
            // default splash is used.
            if (!TextUtils.isEmpty(pathUri) && FileUtils.exists(file)) {
                Log.d("SplashActivity--$$", "@1:" + file);
                LogUtils2.saveLogFile("Enter app @1", "keyDeviceId.txt");
                initAppServices();
                //图片文件存在,直接显示图片
                Glide.with(ZApplication.getAppContext())
                        .load(file)
                        .into(adImageView);
                showSplashAd();
            } else {
                Log.d("SplashActivity--$$", "@2");
                LogUtils2.saveLogFile("Enter app @2", "keyDeviceId.txt");
                initAppServices();
                //默认图
                showDefaultSplash();

            }
        }

        // Reports one view of the stored ad to the server when its id is neither empty nor "0".
        // This runs on every launch, the first run included, as long as an ad was saved earlier.
        String splash_Ad = DefaultPrefs.getInstance().get("SPLASH_Ad", "");
        if (!TextUtils.isEmpty(splash_Ad)) {
            Gson gson = new Gson();
            UnifyBannerBean unifyBannerBean = gson.fromJson(splash_Ad, UnifyBannerBean.class);
            if (!TextUtils.isEmpty(unifyBannerBean.getId()) && !"0".equals(unifyBannerBean.getId())) {
                reportAd(unifyBannerBean.getId());
            }
        }
    }

    private void reportAd(String id) {
        // Sends the ad id with the integer 2; success and failure are both ignored, so reporting
        // never changes the launch flow.
        ApiClient.getInstance().getBbsBannerView(id,2,new ResponseCallback<BaseResult>(){

            @Override
            public void onFailed(BaseResult baseResult) {

            }

            @Override
            public void onSuccess(BaseResult baseResult, boolean b) {

            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
            }
        });
    }

    /**
     * The sheet cannot be dismissed by touching outside it, and the back key is swallowed by the
     * key listener below, so the user must pick agree or exit.
     */
    private void showUserAgreement() {
        UserAgreementDialog userAgreementDialog = new UserAgreementDialog(this);
        final BottomSheetDialog userAgreementBottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        WindowStyleUtil.applyStatusBar(userAgreementBottomSheetDialog);
        userAgreementBottomSheetDialog.setCanceledOnTouchOutside(false);
        userAgreementBottomSheetDialog.setContentView(userAgreementDialog);
        userAgreementBottomSheetDialog.show();
        userAgreementDialog.setUserAgreementListener(new UserAgreementDialog.AgreementListener() {
            @Override
            public void onAgree() {
                // The isShowing check makes a second tap a no-op, so the agreement flag,
                // permission request and SDK setup run only once.
                if (userAgreementBottomSheetDialog.isShowing()) {
                    userAgreementBottomSheetDialog.dismiss();
                    DefaultPrefs.getInstance().put("user_agreement", true);
                    // Consent is saved first, so the next launch goes straight to
                    // checkStoragePermission. The push and collection SDKs are enabled only after
                    // the user has agreed.
                    checkStoragePermission();
                    //授权状态{true:SDK功能启用、false:SDK功能暂时停用}
                    JCollectionAuth.setAuth(SplashActivity.this, true);
                    //友盟
                    UmengPushHelper.init(SplashActivity.this, ChannelReader.read(SplashActivity.this));
                }
            }

            @Override
            public void onExit() {
                // Declining ends the whole process, not just this activity.
                System.exit(0);
            }
        });
        userAgreementBottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

    }


    /**
     * Used only when a cached splash image exists. The image, its layout and the skip countdown
     * are made visible only if the start-screen feature is off (0), the device is offline, or less
     * than 86,400,000 ms (one day) has passed since the stored time. With a stored time of 0 the
     * difference is always larger than a day.
     */
    private void showSplashAd() {
        splashLayout.setVisibility(View.GONE);
        Log.d("SplashActivity12","sdkStartScreenOpen:"+startScreenOpen);
        if (startScreenOpen == 0 || !isNetworkConnected2(this) || System.currentTimeMillis() - startScreenOpenTime < 86400 * 1000) {
            splashImage.setVisibility(View.VISIBLE);
            adImageView.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.VISIBLE);
        }
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps on the first launch. Otherwise it needs both the jump target and
                // the saved ad JSON; when both exist it stops the countdown, opens the main
                // screen, and then opens the ad's target page on top of it.
                if (firstLaunchFlag) {
                    return;
                }
                String uri = DefaultPrefs.getInstance().get("splash_uir", "");
                String splash_Ad = DefaultPrefs.getInstance().get("SPLASH_Ad", "");
                if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(splash_Ad)) {
                } else {
                    skipTextView.cancel();
                    enterMainActivity();
                    Gson gson = new Gson();
                    UnifyBannerBean unifyBannerBean = gson.fromJson(splash_Ad, UnifyBannerBean.class);
                    openAdBanner(unifyBannerBean);
                }
            }
        });
        if (startScreenOpen == 0 || !isNetworkConnected2(this) || System.currentTimeMillis() - startScreenOpenTime < 86400 * 1000) {
            skipTextView.setVisibility(View.VISIBLE);
        }
        // When the countdown reaches zero the app moves on without user input; the skip tap in
        // onClick cancels the countdown first, so the two do not both fire.
        skipTextView.setCountDownFinishListener(new CountDownTextView.CountDownFinishListener() {
            @Override
            public void onCountDownFinish() {
                Log.d("skip-log", "countDownFinish");
                //倒计时结束进入主页
                enterMainActivity();
            }
        });
        Log.d("SplashActivity","isNetworkConnected(this):"+isNetworkConnected2(this));

    }

    /**
     * 检测网络是否可用
     */
    public boolean isNetworkConnected2(Context ctx) {
        // Returns false for a null context or when there is no active network; otherwise it
        // returns whether that network is available.
        if (ctx != null) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }

        return false;
    }

    /**
     * The integer 2 passed to BannerJumper is the same value reportAd sends with the ad id.
     */
    private void openAdBanner(UnifyBannerBean unifyBannerBean) {
        BannerJumper.jumpPage(this, unifyBannerBean, 2);
    }

    private void checkStoragePermission() {
        // Builds a single request for external-storage write access with request code 102.
        // handleResult later routes the system's answer back to the callback below.
        boolean promptWhenDenied = true;
        PermissionRequester.PermissionRequest[] requests = new PermissionRequester.PermissionRequest[]{
                new PermissionRequester.PermissionRequest(StringHelper.getStringRes(R.string.storage_space),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, StringHelper.getStringRes(R.string.read_storage_space), 102, false, true, promptWhenDenied)};
        permissionHelper = new PermissionRequester(this, requests);
        permissionHelper.setCallback(new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                // On grant, the inject file manager is set up with the application context, and
                // the main screen opens after 2 s. A denial closes this activity.
                InjectFileManager.getInstance().init(getApplicationContext());
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterMainActivity();
                    }
                }, 2000);
            }

            @Override
            public void onDenied() {
                SplashActivity.this.finish();
            }
        });
        // Runtime requests apply only on API 23+ when the app also targets 23+. In every other
        // case, and when permission is already held, the app waits 3 s through enterMainDelayed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                if (!permissionHelper.checkPermissions()) {
                    permissionHelper.requestPermissions();
                } else {
                    //已有权限，3s后跳转
                    enterMainDelayed();
                }
            } else {
                enterMainDelayed();
            }
        } else {
            enterMainDelayed();
        }
        // Runs whatever the permission state is, so downloads, caches and the activation request
        // start while the user is still looking at the permission dialog.
        initAppServices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionHelper is set only in checkStoragePermission, so this relies on that method
        // having run before any permission result arrives.
        permissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 12345 is used when returning from a screen opened for permissions. If access is
        // still missing it asks again; if it is granted and this is the first launch, it sets up
        // files and opens the main screen after 2 s.
        if (requestCode == 12345) {
            if (permissionHelper != null) {
                if (!permissionHelper.checkPermissions()) {
                    permissionHelper.requestPermissions();
                } else {
                    if (firstLaunchFlag) {
                        //已有权限，2s后跳转
                        ZApplication.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InjectFileManager.getInstance().init(getApplicationContext());
                                enterMainActivity();
                            }
                        }, 2000);

                    }
                }
            }

        }
    }

    /**
     * Order matters: the download manager is initialised before the downloaded-game cache reloads
     * from it. activateDevice then sends the hardware and activation requests. Several flows reach
     * this method, so the steps can run more than once in one launch.
     */
    private void initAppServices() {
        DownloadManager.getInstance().init();
        DownloadedGameCache.getInstance().reloadFromDownloads();
        InjectFileManager.getInstance().init(this);
        LogUtils2.saveLogFile("调用 active 接口", "keyDeviceId.txt");
        activateDevice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ignore:
                checkPermissionsAndEnter();
                break;
            case R.id.tv_skip:
                skipTextView.cancel();
                enterMainActivity();
                break;
        }

    }

    /**
     * On API 23+ the app moves on only when storage and coarse location are both granted;
     * otherwise it shows a toast and opens this app's system settings page. Any Throwable is
     * caught and printed.
     */
    private void checkPermissionsAndEnter() {
        try {
            if (Build.VERSION.SDK_INT > 22) {
                int storagePermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int location = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                if (storagePermission == PackageManager.PERMISSION_GRANTED &&
                        location == PackageManager.PERMISSION_GRANTED) {
                    enterMainActivity();
                } else {
                    ToastUtils.showReplacingToastRes(R.string.no_permission);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                }
            } else {
                enterMainActivity();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送上传硬件信息
     */
    private void uploadHardwareInfo() {
        // 检测一天上传一次
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        final String dateStr = sdf.format(date);
        String phoneInfos = DefaultPrefs.getInstance().get("phoneInfos", "");
        if (phoneInfos.equals(dateStr)) {
            return;
        }

        String cpuSerialNo = Build.HARDWARE;
        int cpuCount = DeviceInfo2.getCpuCount();
        String cpuGHz = DeviceInfo2.getTotalMemory();
        String romGHz = DeviceInfo2.getTotalStorage();
        // Parameters are positional: device id, manufacturer, model, hardware name, the literal
        // "GPU", release version, the two DeviceInfo2 size strings, and the CPU count last.
        HttpRequester.ParamBuilder pb = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(DeviceInfo2.getManufacturer())
                .addParam(DeviceInfo2.getModel())           // 设备型号
                .addParam(cpuSerialNo)
                .addParam("GPU")
                .addParam(DeviceInfo2.getReleaseVersion()) // Android版本号
                .addParam(cpuGHz)
                .addParam(romGHz)
                .addIntParam(cpuCount);                     // CPU核心数
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "hardwareStat", pb);
        new HttpRequester.RequestBuilder()
                .setCacheKey(ApiUrlBuilder.getNetworkTypeCode("hardwareStat"))
                .setRequestUrl(url)
                .build()
                .execute(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem entity, boolean fromCache) {
                        DefaultPrefs.getInstance().put("phoneInfos", dateStr);
                    }

                    @Override
                    public void onFailed(ResultItem item) {

                    }

                    @Override
                    public void onEmptyData() {

                        super.onEmptyData();
                    }
                });
    }

    /**
     * 去激活设备ID
     */
    private void activateDevice() {
        // Sends the hardware report first, then the activation request. Its reply is the main
        // source of the settings that later launches and other screens read from DefaultPrefs and
        // AppState.
        uploadHardwareInfo();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "activate", null);
        new HttpRequester.RequestBuilder()
                .setTag("activate")
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem entity, boolean fromCache) {
                        // Stores activation data, device id, URLs, feature switches and the
                        // gesture mode, then updates or clears the splash settings. It then binds
                        // the push alias, passes update info, and starts the theme, token and
                        // app-list requests. Any exception stops the remaining steps and is only
                        // logged.
                        try {
                            LogUtils2.saveLogFile("active 接口 onSuccess : " + new Gson().toJson(entity), "keyDeviceId.txt");
                            DefaultPrefs.getInstance().put("activate_data", new Gson().toJson(entity.getData()));
                            DefaultPrefs.getInstance().put("key_device_id", entity.getData().getDeviceid());
                            LogUtils2.saveLogFile("active 接口 onSuccess keyDeviceId : " + new Gson().toJson(entity), "keyDeviceId.txt");
                            DefaultPrefs.getInstance().put("mallUrl", entity.getData().getMallUrl());
                            DefaultPrefs.getInstance().put("app_gray_marking", entity.getData().getGradType());
                            DefaultPrefs.getInstance().put("shareContent", entity.getData().getShareContent());
                            DefaultPrefs.getInstance().put("sdkStartScreenOpen", entity.getData().getSdkStartScreenOpen());
                            DefaultPrefs.getInstance().put("sdkBannerOpen", entity.getData().getSdkBannerOpen());
                            DefaultPrefs.getInstance().put("sdkRecommendOpen", entity.getData().getSdkRecommendOpen());
                            UnifyBannerBean unifyBannerBean = entity.getData().getAd();
                            AppState.cacheMode=entity.getData().getGestureSwitch();
                            DefaultPrefs.getInstance().put("gestureSwitch",entity.getData().getGestureSwitch());
                            //判断启动页图片是否需要更新
                            if (unifyBannerBean != null && !TextUtils.isEmpty(unifyBannerBean.getImagePath())) {
                                DefaultPrefs.getInstance().put("splash_img_path", unifyBannerBean.getImagePath());
                                loadSplashImage(unifyBannerBean.getImagePath());
                                DefaultPrefs.getInstance().put("skiptime", Integer.valueOf(unifyBannerBean.getShowTime()));
                                DefaultPrefs.getInstance().put("splash_uir", unifyBannerBean.getJumpContent());
                                DefaultPrefs.getInstance().put("SPLASH_Ad", new Gson().toJson(unifyBannerBean));
                            } else {
                                DefaultPrefs.getInstance().put("splash_img_path", "");
                                DefaultPrefs.getInstance().put("skiptime", 0);
                                DefaultPrefs.getInstance().put("splash_uir", "");
                            }
                            bindPushAlias(entity.getData().getDeviceid());
                            UpdateManager.getInstance().setUpdateInfo(entity.getData().getUpdate());
                            GameListManager.getInstance().init(SplashActivity.this);
                            AppState.channelName = entity.getData().getHomePage();
                            // The server's image value is a percentage: for example 80 becomes an
                            // alpha of 0.8f. The integer is cast to float before dividing, so it
                            // is not rounded down to 0.
                            AppState.alphaValue = (float) entity.getData().getImageConvert() / 100;
                            fetchThemes();
                            fetchUserToken();
                            // 上传游戏和应用列表
                            uploadGameAndAppList();
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils2.saveLogFile("active 接口 onSuccess " + e.getMessage(), "keyDeviceId.txt");
                        }

                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        LogUtils2.saveLogFile("active 接口 onEmpty", "keyDeviceId.txt");
                    }

                    @Override
                    public void onFailed(ResultItem item) {
                        try {
                            LogUtils2.saveLogFile("active 接口 onFailed " + new Gson().toJson(item), "keyDeviceId.txt");
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils2.saveLogFile("active 接口 onFailed " + e.getMessage(), "keyDeviceId.txt");
                        }
                    }

                    @Override
                    public void onResponse(String resultStr, int code) {

                        super.onResponse(resultStr, code);
                        // The raw reply is passed through StringUtils.decode before it is written
                        // to the log file.
                        String str = StringUtils.decode(resultStr);

                        try {
                            LogUtils2.saveLogFile("active 接口 onResponse " + str, "keyDeviceId.txt");
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils2.saveLogFile("active 接口 onResponse " + e.getMessage(), "keyDeviceId.txt");
                        }
                    }
                }, "activate");
    }

    /**
     * Skips the upload when the game list has fewer than 2 entries. Otherwise it sends the game
     * package names together with all non-system installed apps, and sets
     * AppState.isActivationShown when the reply body has ret 0.
     */
    private void uploadGameAndAppList() {
        String jsonData = GameListManager.getInstance().buildMineGameJson();
        List<SendMineGameData> sendMineGameDataList = (List<SendMineGameData>) new Gson().fromJson(jsonData, new TypeToken<List<SendMineGameData>>() {
        }.getType());
        if (sendMineGameDataList.size() < 2) {
            return;
        }
        List<String> gamePkgNames = new ArrayList<>();
        for (SendMineGameData item : sendMineGameDataList) {
            gamePkgNames.add(item.getPackname());
        }
        List<BTInstalledApp> installedApps = getInstalledUserApps();
        // 上传游戏和应用列表
        OpenApiClient.getInstance().reportInstalledApps(
                new TcDataCallback<TcBaseDataResponse<TcBaseData>>() {
                    @Override
                    public void onSuccess(TcBaseDataResponse<TcBaseData> response, boolean fromCache) {
                        if (response != null && response.getBody() != null && response.getBody().getRet() == 0) {
                            AppState.isActivationShown = true;
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onRawResponse(String response) {
                    }
                }, gamePkgNames, installedApps);
    }

    /**
     * Saves the token and its expiry time under "user_token" and "expireTime" when the reply has
     * data; a failure leaves any earlier token in place.
     */
    private void fetchUserToken() {
        ApiClient.getInstance().getUserToken(new ResponseCallback<BaseDataResult<AppUserTokenData>>() {
            @Override
            public void onSuccess(final BaseDataResult<AppUserTokenData> entity, final boolean fromCache) {
                AppUserTokenData userToken = entity.getData();
                LogUtils2.saveLogFile("getUserToken ：" + 11, "testLog");
                if (userToken != null) {
                    String token = userToken.getToken();
                    LogUtils2.saveLogFile("getUserToken ：***", "testLog");
                    long expire = userToken.getExpireTime();
                    DefaultPrefs.getInstance().put("user_token", token);
                    DefaultPrefs.getInstance().put("expireTime", expire);
                }

            }

            @Override
            public void onResponse(String resultStr, int code) {
                super.onResponse(resultStr, code);
            }

            @Override
            public void onFailed(BaseDataResult<AppUserTokenData> result) {

            }
        });
    }

    /**
     * Asks for the user's theme list only when an account name is stored, and hands the rows to
     * ThemeManager.
     */
    private void fetchThemes() {
        if (hasAccountName()) {
            ApiClient.getInstance().getUserSkinList(new ResponseCallback<BaseDataResult<ThemeBeanList>>() {
                @Override
                public void onSuccess(BaseDataResult<ThemeBeanList> result, boolean fromCache) {
                    ThemeBeanList entity = result.getData();
                    ThemeManager.getInstance().saveThemeBeanList(entity.getRows());
                }

                @Override
                public void onFailed(BaseDataResult<ThemeBeanList> result) {

                }
            });
        }
    }

    /**
     * The stored account name is saved in encoded form, so it is decoded before the empty check.
     */
    private boolean hasAccountName() {
        String account = StringUtils.decode(DefaultPrefs.getInstance().get("key_account_name", ""));
        return !TextUtils.isEmpty(account);
    }

    /**
     * Returns at once if the hashed target file already exists. Otherwise Glide downloads the
     * image on a background thread, with Integer.MIN_VALUE as the size (the same value as Glide's
     * original-size constant), and the cached file is copied into picDir. Errors are printed, and
     * the image then shows up only on a later launch.
     */
    public void loadSplashImage(final String imageUrl) {
        String fileName = HashUtils.hash(imageUrl);
        final File target = new File(picDir, fileName);
        if (FileUtils.exists(target)) {
            return;
        }
        new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... params) {
                File file = null;
                try {
                    file = Glide.with(SplashActivity.this)
                            .load(imageUrl)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    File dir = target.getParentFile();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    FileUtils.copy(file, target);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return file;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(File file) {
                onFileLoaded(file);
            }

            // Called with the downloaded file once the task ends; the body is empty, so nothing
            // happens right now when the download finishes.
            protected void onFileLoaded(File file) {
            }

        }.execute();
    }

    /*
    绑定推送别名
     */
    private void bindPushAlias(String deviceId) {
        // The alias is the decoded account name, not the device id, which is only written to the
        // log. With no account stored, no alias is set.
        String account = StringUtils.decode(DefaultPrefs.getInstance().get("key_account_name", ""));
        LogUtils2.writeMappingLog("setJpushAlias deviceId:" + deviceId + ",account：" + account);
        if (!TextUtils.isEmpty(account)) {
            PushUtils.registerAlias(account);
            PushAgent.getInstance(this).setAlias(account, "kUMessageAliasTypeBetop", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                }
            });
        }
    }

    /**
     * Shows the default splash images without the skip button and always opens the main screen
     * after 3 s, whatever the permission state.
     */
    public void showDefaultSplash() {
        splashLayout.setVisibility(View.GONE);
        splashImage.setVisibility(View.VISIBLE);
        adImageView.setVisibility(View.VISIBLE);
        imageLayout.setVisibility(View.VISIBLE);
        skipTextView.setVisibility(View.GONE);
        enterMainDelayed();
    }

    /**
     * Shared 3-second delay used by the default splash and by the permission paths that need no
     * request.
     */
    private void enterMainDelayed() {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                enterMainActivity();
            }
        }, 3 * 1000);
    }

    /**
     * Several paths reach this method: the countdown end, a skip tap, the delayed timers and
     * onResume. It starts MainActivity first, then opens the deep-link page on top of it, and
     * finishes this screen last.
     */
    private void enterMainActivity() {
        //获取激活教程页数据
        fetchActivationTutorialRows();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        Intent switchIntent = getIntent();
        if (switchIntent != null) {
            Uri uri = switchIntent.getData();
            if (uri != null) {

                String path = uri.getPath();
                // Two deep-link paths are handled. Each reads its URL from a query parameter and
                // opens it inside the app only when its host matches the web root URL; any other
                // host goes to the external browser. Unknown paths are ignored.
                if ("/loadcommunitydetail".equals(path)) {
                    final String url = uri.getQueryParameter("detailurl");
                    if (!TextUtils.isEmpty(url)) {
                        if (SystemUtils.isSameHost(url, AppUrls.getWebRootUrl())) {
                            CommonWebviewActivity.startWithUrl(this, url);
                        } else {
                            AccessUtils.openBrowser(url);
                        }
                    }

                } else if ("/openActivityDetail".equals(path)) {
                    final String url = uri.getQueryParameter("pageUrl");
                    if (!TextUtils.isEmpty(url)) {

                        if (SystemUtils.isSameHost(url, AppUrls.getWebRootUrl())) {
                            ActivePageActivity.launch(getApplicationContext(), url);
                        } else {
                            AccessUtils.openBrowser(url);
                        }
                    }
                }
            }
        }
        finish();
    }

    /**
     * Fetches tutorial rows into AppState.activationTutorialRows; the request is sent before the
     * activity finishes, and the reply fills the static field afterwards.
     */
    private void fetchActivationTutorialRows() {
        ApiClient.getInstance().getActivationTutorial(new ResponseCallback<BaseDataResult<ActivationTutorialNewRowsBean>>() {

            @Override
            public void onSuccess(final BaseDataResult<ActivationTutorialNewRowsBean> entity, final boolean fromCache) {
                ActivationTutorialNewRowsBean bean = entity.getData();
                AppState.activationTutorialRows = bean;
            }

            @Override
            public void onResponse(String resultStr, int code) {
                super.onResponse(resultStr, code);
                String str = StringUtils.decode(resultStr);

            }

            @Override
            public void onFailed(BaseDataResult<ActivationTutorialNewRowsBean> result) {
            }
        });

    }


    /**
     * Lists installed packages and keeps only those without FLAG_SYSTEM, saving each package name
     * and version code. Any exception leaves the list empty or partly filled instead of throwing.
     */
    private List<BTInstalledApp> getInstalledUserApps() {
        List<BTInstalledApp> appList = new ArrayList<BTInstalledApp>();
        try {
            PackageManager pm = getPackageManager(); //获得PackageManager对象
            // 获取所有已安装程序的包信息
            List<PackageInfo> packInfos = pm.getInstalledPackages(0);
            for (PackageInfo info : packInfos) {
                //判断是否为用户app
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    BTInstalledApp appData = new BTInstalledApp();
                    appData.setPkgName(info.packageName);
                    appData.setVersionCode(info.versionCode);
                    appList.add(appData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appList;
    }

    /**
     * Unregisters from the bus to match the registration in onCreate. In low-power mode it also
     * passes this activity to the application's ref watcher after destruction.
     */
    @Override
    protected void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
        if (AppState.isLowPower) {
            ZApplication.getRefWatcher().watch(this);
        }
    }

    /**
     * Generic lookup, so callers get the view type they assign to without a cast; a wrong target
     * type fails only at runtime.
     */
    protected <V> V findView(@IdRes int id) {
        return ViewFinder.find(this, id);
    }


}
