/*
 * Downloads an app update APK, reports progress to a static listener, and installs the APK when it
 * finishes. A start command reads the URL and expected size, registers a receiver for the
 * download-complete broadcast, and calls startDownload. That method reuses an existing APK of the
 * right size, or queues the download in DownloadManager and stores its ID in preferences. A
 * content observer polls the download's status and forwards progress, success or failure. If the
 * download is paused before any bytes arrive, it switches to an OkHttp download. The downloading
 * flag, downloadId and downloadManager are shared by all of these paths, and onDestroy undoes the
 * registrations.
 */
package com.dortabex.center.ui.service;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.HashUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;

public class UpdateDownService extends Service {

    /**
     * Preference key for the enqueued download ID; the receiver and getDownloadedPath read the ID
     * back from preferences instead of from the field.
     */
    private static String downloadIdKey = "download_id";
    /**
     * Static, so a screen can attach it before the service starts; only one listener is held at a
     * time, and it is cleared in onDestroy.
     */
    private static DownloadListener2 progressListener;
    private BroadcastReceiver completeReceiver;

    /**
     * Progress values reach onProgress already scaled to percent (0–100) by both the
     * DownloadManager and the OkHttp paths.
     */
    public interface DownloadListener2 {
        void onStart();

        void onProgress(float progress);

        void onSuccess();

        void onFailure();
    }

    private String downloadUrl;
    /**
     * Zero means unknown; isSizeMatched then always returns false, so neither the reuse path nor
     * the receiver installs anything.
     */
    private long expectedSize;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android 8.0+ requires a notification channel, and the service runs in the foreground
        // with notification ID 1021; the builder's channel string must match the channel created
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channelId = new NotificationChannel(
                    "beiTong",
                    "版本更新",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channelId);
            Notification notification = new NotificationCompat.Builder(this, "beiTong") //与channelId对应
                    .setContentTitle("版本更新")
                    .setContentText("星河助手更新")
                    .build();
            startForeground(1021, notification);
        }
        // A sticky restart can deliver a null intent, and in that case nothing is downloaded.
        if (intent != null && intent.getExtras() != null) {
            try {
                downloadUrl = (String) intent.getExtras().get("url");
                // The size arrives as a string; a parse failure is caught and leaves expectedSize
                // unchanged, while downloadUrl is already set.
                String temp = intent.getStringExtra("size");
                if (!TextUtils.isEmpty(temp)) {
                    expectedSize = Long.parseLong(temp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Repeated start commands replace the receiver instead of stacking several that would
            // each install the APK.
            if (completeReceiver != null)
                unregisterReceiver(completeReceiver);
            completeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Only the broadcast whose download ID equals the stored ID is handled.
                        if (context != null && intent != null)
                            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                                    == DefaultPrefs.getInstance().getLong(downloadIdKey, -1)) {
                                String path = getDownloadedPath(context);
                                if (path != null) {
                                    File apkFile = new File(path);
                                    // Installs only a finished file whose length equals the
                                    // expected size.
                                    if (apkFile.exists() && isSizeMatched(apkFile)) {
                                        PackageUtils.installApk(UpdateDownService.this, path);
                                        LogUtils2.logDebug("XXXXX-log", "" + path);
                                    }
                                }
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            startDownload();
        }
        return START_STICKY;
    }

    public String getDownloadedPath(Context context) {
        DownloadManager dm = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        String path = null;
        long downloadId = DefaultPrefs.getInstance().getLong(downloadIdKey, -1);

        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

            Cursor cursor = dm.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        path = Uri.parse(uriString).getPath();
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }


    /**
     * Removing the download through DownloadManager also cancels it if it is still running.
     */
    @Override
    public void onDestroy() {
        if (completeReceiver != null)
            unregisterReceiver(completeReceiver);
        if (downloadObserver != null)
            getContentResolver().unregisterContentObserver(downloadObserver);
        if (downloadManager != null)
            downloadManager.remove(downloadId);
        progressListener = null;
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Set at enqueue time; the observer filters its queries by this value.
     */
    private long downloadId;

    /**
     * Prevents a second enqueue and skips the reuse path while a download is active; success,
     * failure and OkHttp errors reset it.
     */
    private boolean downloading = false;

    private void startDownload() {
        try {
            if (downloadUrl == null) {
                return;
            }
            // This path matches the DownloadManager destination below (external files dir,
            // "Download", "dortabex", hash of the URL), so the same URL always maps to the same
            // file.
            String apkPath = getExternalFilesDir(null).getPath()
                    + "/Download/dortabex/" +
                    HashUtils.hashString(downloadUrl) + ".apk";
            File apkFile = new File(apkPath);
            // Reported on every start, even when an existing APK is reused.
            reportGradeNum();
            LogUtils2.logDebug("XXXXX-log3", apkFile.exists() + " XXXXXX:" + isSizeMatched(apkFile) + " start_down: " + downloading);
            // An existing file with the expected length is installed directly, with no new
            // download.
            if (apkFile.exists() && isSizeMatched(apkFile) && !downloading) {
                if (progressListener != null) {
                    progressListener.onSuccess();
                }
                LogUtils2.logDebug("XXXXX-log1", apkPath + "");
                PackageUtils.installApk(UpdateDownService.this, apkPath);
                return;
            }
            if (!downloading) {
                downloading = true;
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                Request request = new Request(Uri.parse(downloadUrl));
                request.setMimeType("application/vnd.android.package-archive");
                request.setDestinationInExternalFilesDir(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS,
                        "dortabex/" + HashUtils.hashString(downloadUrl) + ".apk");
                request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                downloadId = downloadManager.enqueue(request);
                // Stored so the completion receiver can match the broadcast even though it reads
                // preferences and not this field.
                DefaultPrefs.getInstance().putLong(downloadIdKey, downloadId);
                if (downloadObserver != null)
                    getContentResolver().unregisterContentObserver(downloadObserver);
                // The old observer is unregistered first; the new one watches downloadsUri and
                // every row under it.
                downloadObserver = new DownloadObserver(null);
                getContentResolver().registerContentObserver(downloadsUri, true, downloadObserver);
                if (progressListener != null) {
                    progressListener.onStart();
                }
            }
        } catch (Exception e) {
            ToastUtils.showReplacingToast("更新失败");
            e.printStackTrace();
        }
    }


    /**
     * Fallback download through OkHttp to the same hashed path. Any existing file there is deleted
     * first so the callback writes a fresh copy. Completion is detected in inProgress, so
     * onResponse is left empty.
     */
    private void downloadApk() {
        String path = getExternalFilesDir(null).getPath() + "/Download/dortabex/";
        String name = HashUtils.hashString(downloadUrl) + ".apk";
        final File apkFile = new File(path + name);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        OkHttpUtils.get().url(downloadUrl).build().execute(new FileCallBack(path, name) {

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // OkHttp reports progress as a fraction, so exactly 1.0 marks the end; any other
                // value is scaled, for example 0.42 becomes 42.
                if (progress == 1.0f) {
                    //下载完成
                    downloading = false;
                    if (progressListener != null) {
                        progressListener.onSuccess();
                    }
                    LogUtils2.logDebug("XXXXX-log2", path + name);
                    PackageUtils.installApk(UpdateDownService.this, path + name);
                } else {
                    //回调进度
                    if (progressListener != null) {
                        progressListener.onProgress(progress * 100);
                    }
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                downloading = false;
                if (progressListener != null) {
                    progressListener.onFailure();
                }
            }

            @Override
            public void onResponse(File response, int id) {
            }
        });
    }

    /**
     * True only for a known, exact match. For example, an expected size of 5242880 matches a file
     * of 5242880 bytes, while a missing file (length 0) never matches.
     */
    private boolean isSizeMatched(File file) {
        LogUtils2.logDebug("XXXXX-log4", expectedSize + " apkFile.length():" + file.length());
        return expectedSize != 0 && file.length() == expectedSize;
    }

    public static void setProgressListener(DownloadListener2 progressListener) {
        UpdateDownService.progressListener = progressListener;
    }

    public static void clearProgressListener() {
        progressListener = null;
    }


    /**
     * DownloadManager's rows for this app live under this URI; the observer registers on it with
     * descendants included.
     */
    public static final Uri downloadsUri = Uri.parse("content://downloads/my_downloads");

    /**
     * An inner class, so it reads and updates the enclosing service's downloadId, downloading flag
     * and listener.
     */
    class DownloadObserver extends ContentObserver {
        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Each change notification re-queries the current download by ID.
            Query query = new Query();
            query.setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Cursor c = downloadManager.query(query);
            if (c != null) {
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    int columnReason = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    int downloadingSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    switch (status) {
                        case DownloadManager.STATUS_RUNNING:
                            //正在下载
                            if (progressListener != null) {
                                // For example, 2621440 of 5242880 bytes gives 50.0. The total is
                                // -1 until it is known, so 0 / -1 gives -0.0, which the check
                                // below turns into 0.
                                float val = ((float) downloadingSize / (float) totalSize) * 100;
                                if (val == -0.0) {
                                    val = 0.0f;
                                }
                                progressListener.onProgress(val);
                            }
                            break;
                        // Installation is not started here; the completion receiver handles it.
                        case DownloadManager.STATUS_SUCCESSFUL:
                            //完成
                            downloading = false;
                            if (progressListener != null) {
                                progressListener.onSuccess();
                            }
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            // 暂停且尚未下载任何内容时，改用 OkHttp 重新下载
                            if (downloadingSize == 0) {
                                UpdateDownService.this.downloadManager.remove(downloadId);
                                downloadApk();
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            downloading = false;
                            if (progressListener != null) {
                                progressListener.onFailure();
                            }
                            break;
                    }
                }
                c.close();
            }
        }
    }

    /**
     * Sends "updateGradNum" with the device ID, the stored "gradId" (default 0) and 1, always over
     * the network and tagged by name; the response is ignored.
     */
    public void reportGradeNum(){
        int gradeId = DefaultPrefs.getInstance().getInt("gradId",0);
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId().addIntParam(gradeId).addIntParam(1);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "updateGradNum", paramBuilder);
        new HttpRequester.RequestBuilder()
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("updateGradNum",""))
                .setRequestUrl(url)
                .build().executeWithTag(new ResponseCallback<ResultItem>() {
            @Override
            public void onSuccess(ResultItem resultItem, boolean fromCache) {

            }

            @Override
            public void onFailed(ResultItem resultItem) {

            }
        },"updateGradNum");
    }

    /**
     * Null until the first enqueue, which lets onDestroy skip the remove call when nothing was
     * queued.
     */
    private DownloadManager downloadManager;
    private DownloadObserver downloadObserver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
