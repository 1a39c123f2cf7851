/*
 * Fetches the splash ad through the activate action and caches its settings in DefaultPrefs, then
 * downloads the ad image into app storage once per URL. When an ad is present, loadSplashAd stores
 * the image path, skip time, jump content and full ad JSON; when there is none, it blanks the
 * first three. downloadImage saves the image under a hashed file name and skips URLs that are
 * already on disk.
 */
package com.dortabex.center.business.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.HashUtils;
import com.dortabex.center.utils.LogUtils2;

import java.io.File;

public class SplashAdManager {

    private Context context;

    private static SplashAdManager instance;
    /**
     * Created with the manager, so it binds to the Looper of the thread that first calls
     * getInstance, and that thread must have one.
     */
    private Handler handler = new Handler();

    private SplashAdManager(Context cxt) {
        context = cxt;
    }

    /**
     * Not synchronized. The first context passed is kept and later ones are ignored.
     */
    public static SplashAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new SplashAdManager(context);
        }
        return instance;
    }

    public void loadSplashAd() {
        String activeUrl = AppUrls.getPubUrl();
        String requestUrl = ApiUrlBuilder.buildUrl(activeUrl, "activate", null);
        new HttpRequester.RequestBuilder()
                .setTag("activate")
                .setRequestUrl(requestUrl)
                .build()
                .execute(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem response, boolean isCache) {
                        LogUtils2.logDebug("active-log", new Gson().toJson(response));
                        // The presence of an ad decides what is stored. With an ad: the image
                        // path, a download, the skip time, the jump content and the full ad JSON.
                        // Without one: an empty path, skip time 0 and empty jump content, while
                        // SPLASH_Ad keeps its last value.
                        UnifyBannerBean unifyBannerBean = response.getData().getAd();
                        if (unifyBannerBean != null) {
                            DefaultPrefs.getInstance().putString("splash_img_path", unifyBannerBean.getImagePath());
                            downloadImage(unifyBannerBean.getImagePath());
                            // The show time arrives as a string and is parsed to an int before it
                            // is stored.
                            DefaultPrefs.getInstance().putInt("skiptime", Integer.valueOf(unifyBannerBean.getShowTime()));
                            DefaultPrefs.getInstance().putString("splash_uir", unifyBannerBean.getJumpContent());
                            DefaultPrefs.getInstance().putString("SPLASH_Ad", new Gson().toJson(unifyBannerBean));
                        } else {
                            DefaultPrefs.getInstance().putString("splash_img_path", "");
                            DefaultPrefs.getInstance().putInt("skiptime", 0);
                            DefaultPrefs.getInstance().putString("splash_uir", "");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        LogUtils2.logDebug("active-log", response + "");
                    }

                    @Override
                    public void onFailed(ResultItem resultItem) {

                    }
                });
    }

    /**
     * Saves the image into pic inside picturePath, under the files directory that
     * Global.getFilesDir returns. A failed mkdirs is only logged.
     */
    public void downloadImage(String url) {
        File dfuFile = new File(new File(com.tencent.open.utils.Global.getFilesDir(), "picturePath"), "pic");
        if (!dfuFile.exists() && !dfuFile.mkdirs()) {
            LogUtils2.logWarn("dfuFile mkdirs err");
        }

        // the hashed url is used as the cached file name
        String saveName = HashUtils.hash(url);

        final File target = new File(dfuFile, saveName);
        // A URL saved earlier returns here without any network work.
        if (FileUtils.fileExists(target)) {
            return;
        }

        new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... params) {
                File result = null;
                try {
                    // Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL, so the image is
                    // fetched at full size. get() blocks, which is why it runs in doInBackground.
                    result = Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    File parent = target.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // Glide's cache file is copied to the hashed name. On any failure the error is
                    // printed, and the method still returns Glide's file, or null if the download
                    // itself failed.
                    FileUtils.copyFile(result, target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(File result) {
                onFileReady(result);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

            // Called from onPostExecute on the main thread with Glide's file or null.
            protected void onFileReady(File file) {

            }
        }.execute();
    }

}
