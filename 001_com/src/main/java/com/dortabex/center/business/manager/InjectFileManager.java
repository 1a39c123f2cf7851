package com.dortabex.center.business.manager;

import android.content.Context;
import android.content.res.AssetManager;

import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The files the inject server and the key setting tutorials read: the app's "inject" assets,
 * copied into dataPath (the app's external files directory) when the app's version changes or
 * a reset asks for it.
 */
public class InjectFileManager {

    private static final String ASSET_DIR = "inject";
    private static final String KEY_WARE_VERSION = "inject_ware_version";
    private static final String KEY_INJECT_SUCCESS = "inject_success";

    private static InjectFileManager instance = new InjectFileManager();

    /**
     * The directory that holds the inject files; null until init.
     */
    public String dataPath;
    private Context context;

    private InjectFileManager() {
    }

    public static InjectFileManager getInstance() {
        return instance;
    }

    /**
     * Sets dataPath and copies the files on a background thread when this version has not
     * copied them yet.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        File dir = this.context.getExternalFilesDir(null);
        if (dir == null) {
            dir = this.context.getFilesDir();
        }
        dataPath = dir.getAbsolutePath();
        if (DefaultPrefs.getInstance().getInt(KEY_WARE_VERSION, 0) != DeviceInfo2.getVersionCode(this.context)) {
            copyInBackground();
        }
    }

    /**
     * Copies the files again, whatever version copied them last.
     */
    public void reloadInjectFiles() {
        if (context == null) {
            return;
        }
        copyInBackground();
    }

    /**
     * Forgets that the inject server was started successfully, so the next start counts anew.
     */
    public void removeInjectSuccess() {
        DefaultPrefs.getInstance().remove(KEY_INJECT_SUCCESS);
    }

    /**
     * Records this app version as the one whose files are in place.
     */
    public void saveWareVersion() {
        if (context != null) {
            DefaultPrefs.getInstance().put(KEY_WARE_VERSION, DeviceInfo2.getVersionCode(context));
        }
    }

    private void copyInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copyAssets(context.getAssets(), ASSET_DIR, new File(dataPath));
                } catch (Exception e) {
                    LogUtils2.logError("InjectFileManager", "copy failed: " + e);
                }
            }
        }, "InjectFileManager").start();
    }

    private void copyAssets(AssetManager assets, String path, File target) throws Exception {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            // A leaf: a file, or an empty or missing folder (which opening tells apart).
            InputStream in;
            try {
                in = assets.open(path);
            } catch (Exception notAFile) {
                return;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return;
        }
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(target, child));
        }
    }
}
