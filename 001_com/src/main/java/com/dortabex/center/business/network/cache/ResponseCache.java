/*
 * File-based cache of raw response texts, one file per cache key in the request directory, named
 * by StringUtils.hash of the key. TcDataCallback writes through writeCache, and readCache returns
 * the text or an object parsed by Gson. File reads and writes are synchronized on the singleton,
 * but the content comparison in writeCache reads the file outside that lock.
 */
package com.dortabex.center.business.network.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dortabex.center.business.concurrent.TaskQueue;
import com.dortabex.center.common.storage.StorageDirs;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.utils.LogUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;

public class ResponseCache {

    private static ResponseCache instance = new ResponseCache();

    private TaskQueue taskQueue = new TaskQueue();
    private boolean initialized = false;

    private ResponseCache() {

    }

    public static ResponseCache getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T readCache(String cacheKey, Type type, boolean encrypt) {
        String rawResponse;
        synchronized (this) {
            rawResponse = FileUtils.readFile(getCacheFile(cacheKey));
        }
        if (encrypt) {
            rawResponse = StringUtils.decrypt(rawResponse);
        }
        LogUtils2.logDebug(rawResponse);
        try {
            T t = type == (Type) String.class ? (T) rawResponse
                    : new Gson().fromJson(rawResponse, type);
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    public File getCacheFile(String cacheKey) {
        String subPath = StringUtils.hash(cacheKey, "UTF-8");
        String fullPath = StorageDirs.getRequestDir().getAbsolutePath() + "/" + subPath;
        return new File(fullPath);
    }

    /**
     * File.lastModified returns 0 when no cache file exists for the key.
     */
    public long getCacheLastModified(String cacheKey) {
        File file = getCacheFile(cacheKey);
        return file.lastModified();
    }

    /**
     * Returns false when the new text matches the stored file; otherwise it returns the result of
     * FileUtils.writeFile.
     */
    public boolean writeCache(String rawResponse, String cacheKey) {
        InputStream is = null;
        File file = getCacheFile(cacheKey);
        if (file == null) {
            return false;
        }
        try {
            File folder = file.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }

            if (file.exists()) {
                // Hashes the new text and the stored file's text, so equal content is detected
                // without comparing the full strings.
                String special = StringUtils.hash(rawResponse, "UTF-8");

                is = new FileInputStream(file);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                FileUtils.copyStream(is, os);
                byte[] bytes = os.toByteArray();
                String tmpStr = new String(bytes, "UTF-8");
                tmpStr = StringUtils.hash(tmpStr, "UTF-8");
                // An empty hash on either side counts as changed content and falls through to a
                // normal write.
                if (!TextUtils.isEmpty(tmpStr)
                        && !TextUtils.isEmpty(special)
                        && special.equals(tmpStr)) {
                    // unchanged content is written again, which updates its modification time
                    synchronized (this) {
                        FileUtils.writeFile(file.getAbsolutePath(), rawResponse);
                    }
                    return false;
                }
            }
            synchronized (this) {
                return FileUtils.writeFile(file.getAbsolutePath(), rawResponse);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
