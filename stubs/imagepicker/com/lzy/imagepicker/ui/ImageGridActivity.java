// A small replacement of lzy imagepicker: picks images through the system's picker and hands back the selection (cropped first in single mode when asked).
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * In multi mode the picked images join the current selection, up to the limit; the result is the
 * whole selection. Picked content is copied into the app's cache, so each item has a file path.
 */
public class ImageGridActivity extends ImageBaseActivity {

    private static final int REQUEST_PICK = 1006;
    private static final int REQUEST_CROP = 1002;
    private static final String STATE_PICKING = "picking";

    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePicker = ImagePicker.getInstance();
        if (savedInstanceState == null || !savedInstanceState.getBoolean(STATE_PICKING)) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, imagePicker.isMultiMode());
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
        if (requestCode == REQUEST_CROP) {
            if (data != null && data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) != null) {
                setResult(ImagePicker.RESULT_CODE_ITEMS, data);
            }
            finish();
            return;
        }
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) {
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageItem> items = copyToCache(uris);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPicked(items);
                    }
                });
            }
        }, "ImageGridActivity").start();
    }

    private void onPicked(List<ImageItem> items) {
        if (items.isEmpty()) {
            finish();
            return;
        }
        if (imagePicker.isMultiMode()) {
            for (ImageItem item : items) {
                if (imagePicker.getSelectImageCount() < imagePicker.getSelectLimit() && !imagePicker.isSelect(item)) {
                    imagePicker.addSelectedImageItem(imagePicker.getSelectImageCount(), item, true);
                }
            }
        } else {
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(0, items.get(0), true);
            if (imagePicker.isCrop()) {
                startActivityForResult(new Intent(this, ImageCropActivity.class), REQUEST_CROP);
                return;
            }
        }
        Intent result = new Intent();
        // a copy, as the result reaches the caller on a phone: the caller may clear the list it gets
        result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(imagePicker.getSelectedImages()));
        setResult(ImagePicker.RESULT_CODE_ITEMS, result);
        finish();
    }

    private List<ImageItem> copyToCache(List<Uri> uris) {
        List<ImageItem> items = new ArrayList<>();
        File dir = new File(getCacheDir(), "ImagePicker/picked");
        dir.mkdirs();
        for (Uri uri : uris) {
            String type = getContentResolver().getType(uri);
            String ext = type != null && type.endsWith("png") ? ".png" : type != null && type.endsWith("gif") ? ".gif" : ".jpg";
            File file = new File(dir, "IMG_" + System.nanoTime() + ext);
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException | NullPointerException | SecurityException e) {
                continue;
            }
            ImageItem item = new ImageItem();
            item.name = file.getName();
            item.path = file.getAbsolutePath();
            item.size = file.length();
            item.mimeType = type;
            item.addTime = file.lastModified();
            items.add(item);
        }
        return items;
    }
}
