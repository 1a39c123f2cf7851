/*
 * Downloads emoji images into a folder in the app's files directory. init makes sure the folder
 * exists, then requests the "emotionList" endpoint. Each image in each category of the reply is
 * saved under a name made by hashing its URL. Images whose file already exists are skipped, so
 * repeated inits only fetch what is missing.
 */
package com.dortabex.center.business.manager;

import com.google.gson.Gson;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.EmojiChildrenData;
import com.dortabex.center.bean.EmojiDataBean;
import com.dortabex.center.bean.EmojiDataCategory;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.HashUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.utils.LogUtils2;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * 表情包下载管理
 */
public class EmojiCache {

    /**
     * Static default that the constructor replaces, so paths used through the instance point under
     * the app's files directory.
     */
    private static String dir = "/sdcard/dortabex/zy_emoji"; // 表情包下载文件夹目录
    private static EmojiCache instance;

    /**
     * 表情分页数据
     */
    private static List<EmojiDataCategory> categories;

    /**
     * Overwrites the static directory on first creation; the files directory comes from the
     * application context, which must already be available.
     */
    private EmojiCache() {
        dir = ZApplication.getAppContext().getFilesDir().getPath() + "/dortabex/zy_emoji"; // 表情包下载文件夹目录
    }

    public static EmojiCache getInstance() {
        if (instance == null) {
            synchronized (EmojiCache.class) {
                if (instance == null) {
                    instance = new EmojiCache();
                }
            }
        }
        return instance;
    }

    /**
     * The folder is created first because the downloads write straight into it.
     */
    public void init() {
        createDir();
        fetchEmojiList();
    }

    public String getDir() {
        return dir;
    }

    private void createDir() {
        File cacheDir = new File(dir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }


    /**
     * 获取表情包链接
     */
    private void fetchEmojiList() {
        // Only the device id is sent with this request.
        ParamBuilder paramBuilder = new ParamBuilder().addDeviceId();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "emotionList", paramBuilder);

        new RequestBuilder()
                .setRequestUrl(url)
                .setTag("emotionList")
                .build()
                .executeWithTag(new ResponseCallback<BaseDataResult<EmojiDataBean>>() {
                    @Override
                    public void onSuccess(BaseDataResult<EmojiDataBean> result, boolean fromCache) {
                        // With no data nothing is stored or downloaded, and categories keeps any
                        // earlier value.
                        if (result != null && result.getData() != null) {
                            // Held statically, so the latest category list is shared by all
                            // callers.
                            categories = result.getData().getRows();
                            for (int i = 0; i < categories.size(); i++) {
                                List<EmojiChildrenData> children = categories.get(i).getChildren();
                                for (int j = 0; j < children.size(); j++) {
                                    EmojiChildrenData emojiChildrenData = children.get(j);
                                    LogUtils2.logDebug("emojiChildrenData-log",new Gson().toJson(emojiChildrenData));
                                    // Hashing the URL makes the same image map to the same file
                                    // name on every run, which is what lets downloadEmoji skip
                                    // files it already has.
                                    downloadEmoji(emojiChildrenData.getEmotionImage(),
                                            HashUtils.hash(emojiChildrenData.getEmotionImage()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorCode(int code) {
                        super.onErrorCode(code);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The raw response is decoded and written to a log in addition to the
                        // normal handling.
                        super.onResponse(response, id);
                        LogUtils2.writeResLog(StringUtils.decode(response),"onResponseXXbm");
                    }

                    @Override
                    public void onFailed(BaseDataResult<EmojiDataBean> result) {

                    }
                }, "emotionList");
    }

    /**
     * 下载表情包
     * @param url
     * @param fileName
     */
    private void downloadEmoji(String url, String fileName) {
        // An existing file means the image was fetched before, so no request is sent.
        File targetFile = new File(dir, fileName);
        if (FileUtils.exists(targetFile))
            return;

        // FileCallBack writes the body to dir/fileName; the success and error handlers do nothing,
        // so an image with no file is simply requested again on the next list fetch.
        com.zhy.http.okhttp.OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new com.zhy.http.okhttp.callback.FileCallBack(dir, fileName) {
                    @Override
                    public void inProgress(float v, long l, int i) {
                        super.inProgress(v, l, i);
                    }

                    @Override
                    public void onResponse(File file, int i) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }
                });
    }
}
