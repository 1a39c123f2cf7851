/*
 * Uploads buffered click statistics and then stops the service. The buffered text is read from the
 * statistics directory, its last two characters are dropped, and the rest is sent as the "cinfo"
 * header of an uncached request to the public URL. The stored data is cleared only after a
 * successful response. Success, failure and error codes all end with stopSelf.
 */
package com.dortabex.center.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.storage.StorageDirs;
import com.dortabex.center.common.util.FileUtils;

import java.io.File;
import java.util.HashMap;

public class StatisticsService extends Service {


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base parameters for the "click" call carry the device ID and app info; "cinfo" is
        // added to the same map below.
        HashMap<String, String> headers = ApiUrlBuilder.buildParams("click", new HttpRequester.ParamBuilder().addDeviceId().addAppInfo());
        File directory = StorageDirs.getStatisticsDir();
        String cinfo = FileUtils.readFile(directory);
        if (!TextUtils.isEmpty(cinfo)) {
            // Drops the last two characters, so "abcdef" is sent as "abcd".
            cinfo = cinfo.substring(0, cinfo.length() - 2);
            headers.put("cinfo", cinfo);
            // Method 1 is passed as-is, and caching is off so every start sends fresh data.
            new HttpRequester.RequestBuilder()
                    .setMethod(1)
                    .setRequestUrl(AppUrls.getPubUrl())
                    .setHeaders(headers)
                    .setCacheResponse(false)
                    .build()
                    .execute(new ResponseCallback<BaseResult>() {
                        @Override
                        public void onSuccess(BaseResult resultItem, boolean fromCache) {
                            // The file and AnalyticsReporter's static logBuffer are cleared
                            // together only on success, so failed uploads keep their data for the
                            // next start.
                            FileUtils.deleteFile(StorageDirs.getStatisticsDir().getAbsolutePath());
                            AnalyticsReporter.logBuffer = null;
                            stopSelf();
                        }

                        @Override
                        public void onFailed(BaseResult resultItem) {
                            stopSelf();
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                            stopSelf();
                        }
                    });
        }
        // When the file is empty, no request is made and stopSelf is not called on this path.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
