/*
 * Runs start-up work in the background instead of showing a splash screen. On creation it makes
 * the window full-screen, untitled and non-focusable, then initialises the download, game-cache
 * and inject-file managers and sends a device activation request. The activation response is saved
 * to DefaultPrefs as the device id, mall URL and splash ad fields, and is then used to register a
 * push alias and to give update info to UpdateManager. Every onResume moves the task to the back.
 * Click handling covers a skip action and a storage-permission check that opens the app's settings
 * page when the permission is missing.
 */
package com.dortabex.center.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.lzy.okhttpserver.download.DownloadManager;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.business.manager.UpdateManager;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.manager.InjectFileManager;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.widget.CircleTextProgressbar;
import com.dortabex.center.utils.PermissionRequester;
import com.dortabex.center.utils.PushUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class SplashPcActivity extends FragmentActivity implements View.OnClickListener {
    private static final int[] splashImages = new int[]{
            R.mipmap.splash_first,
            R.mipmap.splash_second,
            R.mipmap.splash_third
    };
    private CircleTextProgressbar skipProgress;
    private PermissionRequester permissionHelper;
    private Map<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate; FLAG_NOT_FOCUSABLE keeps the window from taking key input focus.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.onCreate(savedInstanceState);
        // Paired with BusProvider.unregister in onDestroy, so the bus drops this instance once it
        // is destroyed.
        BusProvider.register(this);
        initApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // moveTaskToBack(true) moves the whole task back even when this activity is not the task
        // root, so this screen never stays in front after it resumes.
        moveTaskToBack(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.handleResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the user comes back from the screen started with request code 12345, permissions
        // are requested again if any are still missing.
        if (12345 == requestCode) {
            if (!permissionHelper.hasPermissions()) permissionHelper.request();
        }
    }

    /**
     * 初始化app
     */
    private void initApp() {
        // Each creation runs these steps in this order, and the network activation call is last,
        // so the local managers are initialised before any response is handled.
        DownloadManager.getInstance().init();
        DownloadedGameCache.getInstance().reloadFromDownloads();
        InjectFileManager.getInstance().init(this);
        requestActivation();
    }

    /**
     * 移动到后台
     */
    private void finishToBack() {
        moveTaskToBack(true);
    }

    /**
     * 激活设备
     */
    private void requestActivation() {
        // Builds the activation URL from the public base URL and the "activate" path, with null as
        // the third argument.
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "activate", null);
        HttpRequester request = new HttpRequester.RequestBuilder().setTag("activate").setRequestUrl(url).build();
        request.execute(new ResponseCallback<ResultItem>() {
            @Override
            public void onSuccess(ResultItem entity, boolean isFromCache) {
                // On success, entity.getData() is dereferenced with no null check, so the response
                // must carry a data object.
                DefaultPrefs.getInstance().put("key_device_id", entity.getData().getDeviceid());
                DefaultPrefs.getInstance().put("mallUrl", entity.getData().getMallUrl());
                UnifyBannerBean ad = entity.getData().getAd();
                if (ad != null) {
                    DefaultPrefs.getInstance().put("splash_img_path", ad.getImagePath());
                    // The ad's show time is stored as an int under "skiptime", beside its image
                    // path and jump content.
                    DefaultPrefs.getInstance().put("skiptime", Integer.valueOf(ad.getShowTime()).intValue());
                    DefaultPrefs.getInstance().put("splash_uir", ad.getJumpContent());
                    // The serialized ad JSON is written only in this branch; the no-ad branch
                    // below leaves any earlier "SPLASH_Ad" value in place.
                    DefaultPrefs.getInstance().put("SPLASH_Ad", new Gson().toJson(ad));
                } else {
                    // With no ad, the path and jump content are cleared to "" and the skip time to
                    // 0, so later reads find no splash ad.
                    DefaultPrefs.getInstance().put("splash_img_path", "");
                    DefaultPrefs.getInstance().put("skiptime", 0);
                    DefaultPrefs.getInstance().put("splash_uir", "");
                }
                // 处理推送
                handleDeviceId(entity.getData().getDeviceid());
                // 更新版本信息
                UpdateManager.getInstance().setUpdateInfo(entity.getData().getUpdate());
            }

            // A failed activation stores nothing, so prefs keep the values from the last
            // successful call.
            @Override
            public void onFailed(ResultItem entity) {
            }
        });
    }

    /**
     * 处理设备id
     */
    private void handleDeviceId(String deviceId) {
        // The push alias is the cleaned stored account name when there is one, and otherwise the
        // device id; for example, an empty "key_account_name" registers the alias under deviceId.
        String userName = StringUtils.clean(DefaultPrefs.getInstance().getString("key_account_name", ""));
        if (TextUtils.isEmpty(userName)) {
            PushUtils.registerAlias(deviceId);
        } else {
            PushUtils.registerAlias(userName);
        }
    }


    @Override
    protected void onDestroy() {
        // Any exception from unregistering, super.onDestroy or the ref watcher is printed and
        // swallowed.
        try {
            BusProvider.unregister(this);
            super.onDestroy();
            ZApplication.getRefWatcher().addActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Skip stops the circular countdown and sends the task to the back; the tips text and the
        // ignore layout both run the storage-permission check.
        switch (v.getId()) {
            case R.id.tv_skip:
                skipProgress.stopProgress();
                finishToBack();
                break;
            case R.id.tv_splash_tips:
            case R.id.ll_ignore:
                checkStoragePermission();
                break;

        }
    }

    /**
     * 检查存储权限
     */
    private void checkStoragePermission() {
        // Catches Throwable, so a failure anywhere in the check, including starting the settings
        // screen, is silently ignored.
        try {
            // Runtime permissions exist only from API 23 up; on older versions the permission is
            // granted at install, so the granted path runs at once.
            if (Build.VERSION.SDK_INT > 22) {
                int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // 0 is PackageManager.PERMISSION_GRANTED; any other value shows a toast and opens
                // this app's details page in system settings through a "package:" URI.
                if (storage != 0) {
                    ToastUtils.showReplacingToastRes(R.string.no_permission);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                } else {
                    onPermissionGranted();
                }
            } else {
                onPermissionGranted();
            }
        } catch (Throwable t) {
        }
    }

    private void onPermissionGranted() {
    }
}
