/*
 * Keeps JSON response text on disk, one file per URL, named by a hash of the URL inside the cache
 * directory. read loads the file, optionally decrypts it, and returns it either as a String or
 * parsed by Gson into the requested type; save writes new text for a URL. The file read in read
 * and the writes in save are done while holding the instance's monitor, so those calls from
 * different threads do not overlap.
 */
package com.dortabex.center.business.network.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dortabex.center.business.concurrent.TaskExecutor;
import com.dortabex.center.common.storage.PathManager;
import com.dortabex.center.common.util.FileUtil;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * json缓存数据
 */
public class DiskCache {

    private boolean inUse = false;
    /**
     * Created eagerly when the class loads; all callers share this one instance and its lock.
     */
    private static DiskCache instance = new DiskCache();

    private DiskCache() {
    }

    public static DiskCache getInstance() {
        return instance;
    }

    private TaskExecutor executor = new TaskExecutor();

    /**
     * Returns null when Gson parsing throws; for String.class the text is cast and returned
     * without parsing.
     */
    public <T> T read(String url, Type type, boolean isEncode) {
        String content = "";
        synchronized (this) {
            File file = getFile(url);
            content = FileUtil.readString(file);
        }
        String decrypted = invokeDecrypt(isEncode, content);
        LogUtils.print(decrypted);
        try {
            if (type == String.class) {
                return (T) decrypted;
            } else {
                return new Gson().fromJson(decrypted, type);
            }
        } catch (Exception e) {
        }

        return null;
    }

    public File getFile(String url) {
        File file = PathManager.getCacheDir();
        // Hashing the URL with UTF-8 means the same URL always maps to the same file.
        String path = file.getAbsolutePath() + "/" + StringUtils.hash(url, "UTF-8");
        return new File(path);
    }

    /** 获取修改时间 */
    public long getLastModified(String url) {
        return getFile(url).lastModified();
    }

    public boolean save(String jsonStr, String url) {
        File file = getFile(url);
        if (file == null)
            return false;
        InputStream ins = null;
        try {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            // When a cached file exists, its current text is read and hashed so it can be compared
            // with the hash of the new text.
            if (file.exists()) {
                String newJsonStrMd5 = StringUtils.hash(jsonStr, "UTF-8");
                ins = new FileInputStream(file);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                FileUtil.copy(ins, output);
                byte[] outed = output.toByteArray();
                String content = new String(outed, "UTF-8");

                String oldJsonStrMd5 = StringUtils.hash(content, "UTF-8");
                // Matching hashes still rewrite the file but return false, so a false result here
                // means the content did not change.
                if (!TextUtils.isEmpty(oldJsonStrMd5) && !TextUtils.isEmpty(newJsonStrMd5) && newJsonStrMd5.equals(
                        oldJsonStrMd5)){
                    synchronized (this) {
                        FileUtil.writeString(file.getAbsolutePath(), jsonStr);
                    }
                    return false;
                }
            }

            synchronized (this) {
                return FileUtil.writeString(file.getAbsolutePath(), jsonStr);
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    private String invokeDecrypt(boolean isEncode, String content) {
        if (isEncode) {
            content = StringUtils.decrypt(content);
        }
        return content;
    }

}
