/*
 * Downloads an APK from the url in the start intent and installs it, using the system
 * DownloadManager first and OkHttp as a fallback. onStartCommand stores the url and expected size,
 * registers a completion receiver and calls startDownload, which either installs an already
 * complete file or enqueues a request whose id is saved in PreferenceStore. A DownloadObserver on
 * the downloads content URI turns row changes into DownloadListener callbacks and switches to
 * downloadApk when a download pauses with no bytes, while the receiver installs the file on
 * completion. The downloading flag, shared by these paths, keeps a second download from starting.
 */
package com.dortabex.center.ui.service;

import aa.PreferenceStore;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.dortabex.center.bean.ResultItem;

import fb.ApkInstaller;
import fb.Logger;
import fb.Toast;

import java.io.File;

import okhttp3.Call;

import ba.FileNameUtil;

import com.zhy.http.okhttp.OkHttpUtils;

import com.zhy.http.okhttp.callback.FileCallBack;

import m9.AppContextHolder;

import x9.HttpClient;
import x9.ResultCallback;

import y9.UrlBuilder;

public class UpdateBasicVersionDownService extends Service {

    private String url;
    private DownloadManager downloadManager;
    private long downloadId;
    private BroadcastReceiver completeReceiver;
    /**
     * True from enqueue until success, failure or the end of the fallback download; guards
     * startDownload against enqueueing twice.
     */
    private boolean downloading = false;
    private DownloadObserver observer;
    /**
     * Static, so one listener is shared by every instance of the service; onDestroy clears it.
     */
    private static DownloadListener listener;
    /**
     * Observed with descendants, so a change to any of this app's download rows triggers
     * DownloadObserver.
     */
    public static final Uri myDownloadsUri = Uri.parse("content://downloads/my_downloads");
    /**
     * Preference key for the current DownloadManager id, which the completion receiver and
     * getDownloadedPath read back.
     */
    private static String DOWNLOAD_ID_KEY = "download_id";
    /**
     * Expected APK length in bytes from the "size" extra; 0 until a valid size arrives.
     */
    private long fileSize;

    private boolean isFileComplete(File apkFile) {
        Logger.log("XXXXX-log4", fileSize + " apkFile.length():" + apkFile.length());
        // A size of 0 means unknown, so an existing file is not accepted; otherwise the length
        // must match exactly, e.g. 5242880 bytes on disk against a size of 5242880.
        if (fileSize == 0) {
            return false;
        } else {
            return apkFile.length() == fileSize;
        }
    }

    private void startDownload() {
        try {
            if (url == null) return;
            // Same location as the DownloadManager destination below, since DIRECTORY_DOWNLOADS is
            // "Download" inside the app's external files dir, so this check looks at the file the
            // request would write.
            String path = getExternalFilesDir(null).getPath() + "/Download/demoapp/";
            String name = "" + FileNameUtil.fromUrl(url) + ".apk";
            File apkFile = new File(path + name);
            // The grad report is sent on every attempt, even when the file is already present.
            reportUpdateGrad();
            Logger.log("XXXXX-log3", apkFile.exists() + " XXXXXX:" + isFileComplete(apkFile) + " start_down: " + downloading);
            // A complete file from an earlier run is installed directly, with no new download.
            if (apkFile.exists() && isFileComplete(apkFile) && !downloading) {
                if (listener != null) {
                    listener.onFinish();
                }
                Logger.log("XXXXX-log1", "" + path + name);
                ApkInstaller.install(this, path + name);
            } else if (!downloading) {
                downloading = true;
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType("application/vnd.android.package-archive");
                request.setDestinationInExternalFilesDir(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, "demoapp/" + FileNameUtil.fromUrl(url) + ".apk");
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                downloadId = downloadManager.enqueue(request);
                // Persisted because the completion receiver compares against the stored id, not
                // this field.
                PreferenceStore.getInstance().putLong(DOWNLOAD_ID_KEY, downloadId);
                // An observer from a previous start is unregistered first so only one reports
                // progress.
                if (observer != null) {
                    getContentResolver().unregisterContentObserver(observer);
                }
                observer = new DownloadObserver(null);
                getContentResolver().registerContentObserver(myDownloadsUri, true, observer);
                if (listener != null) {
                    listener.onDownloadStart();
                }
            }
        } catch (Exception e) {
            Toast.show("更新失败");
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Fallback download over OkHttp into the same path; an old file there is deleted first so
     * FileCallBack writes a fresh copy.
     */
    private void downloadApk() {
        //.../Android/data/包名/files/目录名
        String path = getExternalFilesDir(null).getPath() + "/Download/demoapp/";
        final String name = "" + FileNameUtil.fromUrl(url) + ".apk";
        File apkFile = new File(path + name);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(path, name) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // Progress is a fraction from 0 to 1; completion is detected at exactly 1f, and
                // the install happens here, so onResponse has nothing to do.
                if (progress == 1f) {
                    downloading = false;
                    if (listener != null) {
                        listener.onFinish();
                    }
                    Logger.log("XXXXX-log2", path + name);
                    ApkInstaller.install(UpdateBasicVersionDownService.this, path + name);
                } else {
                    if (listener != null) {
                        // Scaled to percent, so 0.35 is reported as 35.
                        listener.onProgress(progress * 100);
                    }
                }
            }

            @Override
            public void onResponse(final File file, int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Clears the flag so a later start command can try again.
                downloading = false;
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getExtras() != null) {
                try {
                    // size arrives as a string and is parsed to a long; a bad number is caught and
                    // printed, leaving fileSize as it was.
                    url = (String) intent.getExtras().get("url");
                    String file_size = intent.getStringExtra("size");
                    if (!TextUtils.isEmpty(file_size)) {
                        fileSize = Long.parseLong(file_size);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replaced on each start command so only one receiver is registered at a time.
                if (completeReceiver != null) {
                    unregisterReceiver(completeReceiver);
                }
                completeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            if (context != null && intent != null) {
                                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                                // Only the broadcast for the id stored in PreferenceStore is
                                // handled; other downloads' completions are ignored.
                                if (completeDownloadId == PreferenceStore.getInstance().getLong(DOWNLOAD_ID_KEY, -1)) {
                                    String filePath = getDownloadedPath(context);
                                    if (filePath == null)
                                        return;
                                    File apkFile = new File(filePath);
                                    // Installs only when the file has the expected size, so with
                                    // an unknown size this path never installs.
                                    if (apkFile.exists() && isFileComplete(apkFile)) {
                                        ApkInstaller.install(UpdateBasicVersionDownService.this, filePath);
                                        Logger.log("XXXXX-log", "" + filePath);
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
        }
        // A sticky restart brings a null intent, which skips all the work above.
        return START_STICKY;
    }

    /**
     * Queries the persisted id filtered by successful status and converts the row's local URI to a
     * file path; returns null when no id is stored, no successful row exists or the URI is empty.
     */
    public String getDownloadedPath(Context context) {
        //获取下载管理器
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //获取到下载的id
        long downloadId = PreferenceStore.getInstance().getLong(DOWNLOAD_ID_KEY, -1);
        String path = null;
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String uriString = cursor.getString(columnIndex);
                    if (!TextUtils.isEmpty(uriString)) {
                        path = Uri.parse(uriString).getPath();
                    }
                }
                cursor.close();
            }
        }

        return path;
    }

    /**
     * update Grad Info
     */
    public void reportUpdateGrad() {
        // gradId is 0 when never stored; it is sent with the value 1 to the updateGradNum
        // endpoint, and both callbacks ignore the response.
        int gradId = PreferenceStore.getInstance().getInt("gradId", 0);
        HttpClient.HttpParams params = new HttpClient.HttpParams().addCommon().add(gradId).add(1);
        String url = UrlBuilder.buildUrl(AppContextHolder.getContext(), "updateGradNum", params);

        new HttpClient.HttpRequest().setCache(true).setCacheKey(UrlBuilder.buildCacheKey("updateGradNum", "")).setUrl(url).build().execute(new ResultCallback<ResultItem>() {
            @Override
            public void onResult(ResultItem object) {
            }

            @Override
            public void onSuccess(ResultItem object, boolean nativeCache) {

            }
        }, "updateGradNum");
    }

    @Override
    public void onDestroy() {
        // Undoes what onStartCommand and startDownload registered, then removes the id from
        // DownloadManager, which also cancels a download still in progress.
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        if (downloadManager !=null){
            downloadManager.remove(downloadId);
        }
        this.listener = null;
        super.onDestroy();
    }

    /**
     * Download state callbacks; onProgress receives a percentage from 0 to 100.
     */
    public interface DownloadListener {
        void onDownloadStart();

        void onProgress(float progress);

        void onError();

        void onFinish();
    }


    class DownloadObserver extends ContentObserver {

        /**
         * Built with a null Handler, so onChange runs on whichever thread delivers the change
         * rather than on the main looper.
         */
        public DownloadObserver(Handler handler) {
            super(handler);
        }

        /**
         * Each change re-queries the row for downloadId and maps its status to a listener
         * callback; a missing row does nothing.
         */
        @Override
        public void onChange(boolean selfChange) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                int currentVolume = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));//已经下载的字节大小
                int totalVolume = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL://下载完毕
                        // Installing is left to the completion receiver; this branch only clears
                        // the flag and notifies the listener.
                        downloading = false;//标记未下载
                        if (listener != null) {
                            listener.onFinish();
                        }
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        if (listener != null) {
                            // Example: 3000000 of 12000000 bytes gives 25. While the total is
                            // unknown it reads as -1, so 0 bytes gives -0.0.
                            float progress = ((float) currentVolume) / totalVolume * 100;
                            // The comparison is also true for 0.0; either way the listener gets a
                            // plain 0.
                            if (progress == -0.0) {
                                progress = 0f;//处理-0.0
                            }
                            listener.onProgress(progress);
                        }
                        break;
                    case DownloadManager.STATUS_PAUSED://因为某种原因下载中断
                        // A pause before any byte arrived drops the DownloadManager entry and
                        // switches to the OkHttp download.
                        if (currentVolume == 0) {
                            UpdateBasicVersionDownService.this.downloadManager.remove(downloadId);
                            downloadApk();
                        }
                        break;
                    case DownloadManager.STATUS_FAILED://下载失败
                        // Clears the flag so the next start command can enqueue again.
                        downloading = false;
                        if (listener != null) {
                            listener.onError();
                        }
                        break;
                }
                cursor.close();
            }
        }
    }

}
