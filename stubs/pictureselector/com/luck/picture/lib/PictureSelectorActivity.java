// A small replacement of PictureSelector 2.x: picks images or videos through the system's picker and hands them back as LocalMedia with file paths.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picked content is copied into the app's cache, so each item has a file path; at most
 * maxSelectNum items (one in single mode) are handed back, with RESULT_OK.
 */
public class PictureSelectorActivity extends Activity {

    private static final int REQUEST_PICK = 1;
    private static final String STATE_PICKING = "picking";

    private PictureSelectionConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = PictureSelectionConfig.getInstance();
        if (savedInstanceState == null || !savedInstanceState.getBoolean(STATE_PICKING)) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType(PictureMimeType.pickerType(config.mimeType));
            if (config.mimeType == PictureMimeType.ofAll()) {
                pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.selectionMode != 1 && config.maxSelectNum > 1);
            startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PICKING, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int max = config.selectionMode == 1 ? 1 : Math.max(1, config.maxSelectNum);
        final List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < max; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LocalMedia> medias = copyToCache(uris);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent result = new Intent();
                        result.putExtra(PictureSelector.EXTRA_RESULT_SELECTION, (Serializable) medias);
                        setResult(medias.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
                        finish();
                    }
                });
            }
        }, "PictureSelectorActivity").start();
    }

    private ArrayList<LocalMedia> copyToCache(List<Uri> uris) {
        ArrayList<LocalMedia> medias = new ArrayList<>();
        File dir = new File(getCacheDir(), "PictureSelector");
        dir.mkdirs();
        for (Uri uri : uris) {
            String type = getContentResolver().getType(uri);
            String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            File file = new File(dir, System.nanoTime() + "." + (ext != null ? ext : "jpg"));
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException | NullPointerException | SecurityException e) {
                continue;
            }
            medias.add(new LocalMedia(file.getAbsolutePath(), type != null ? type : "image/jpeg"));
        }
        return medias;
    }
}
