// A small replacement of lzy imagepicker: reads the device's images from the media store, grouped by folder, off the main thread.
package com.lzy.imagepicker;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The first folder holds all images, newest first; the others are the images' own folders. Only
 * images under path are read when a path is given.
 */
public class ImageDataSource {

    public interface OnImagesLoadedListener {
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }

    private final Activity activity;
    private final String path;
    private final OnImagesLoadedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageDataSource(Activity activity, String path, OnImagesLoadedListener listener) {
        this.activity = activity;
        this.path = path;
        this.listener = listener;
        reload();
    }

    public void reload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFolder> folders = load();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            listener.onImagesLoaded(folders);
                        }
                    }
                });
            }
        }, "ImageDataSource").start();
    }

    private List<ImageFolder> load() {
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};
        String selection = path == null ? null : MediaStore.Images.Media.DATA + " like ?";
        String[] args = path == null ? null : new String[]{"%" + path + "%"};
        ArrayList<ImageItem> all = new ArrayList<>();
        Map<String, ImageFolder> folders = new LinkedHashMap<>();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.name = cursor.getString(0);
                item.path = cursor.getString(1);
                item.size = cursor.getLong(2);
                item.width = cursor.getInt(3);
                item.height = cursor.getInt(4);
                item.mimeType = cursor.getString(5);
                item.addTime = cursor.getLong(6);
                if (item.path == null || !new File(item.path).exists() || item.size <= 0) {
                    continue;
                }
                all.add(item);
                File parent = new File(item.path).getParentFile();
                ImageFolder folder = folders.get(parent.getAbsolutePath());
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.name = parent.getName();
                    folder.path = parent.getAbsolutePath();
                    folder.cover = item;
                    folder.images = new ArrayList<>();
                    folders.put(folder.path, folder);
                }
                folder.images.add(item);
            }
        } catch (SecurityException e) {
            // without the storage permission no image is read
        }
        List<ImageFolder> result = new ArrayList<>();
        if (!all.isEmpty()) {
            ImageFolder allFolder = new ImageFolder();
            allFolder.name = "All images";
            allFolder.path = "/";
            allFolder.cover = all.get(0);
            allFolder.images = all;
            result.add(allFolder);
        }
        result.addAll(folders.values());
        return result;
    }
}
