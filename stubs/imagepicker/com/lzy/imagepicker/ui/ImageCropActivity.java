// A small replacement of lzy imagepicker: crops the selected image to the crop box's shape at the output size, centred, and hands it back.
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The centre of the image is cut to the focus box's aspect and scaled to outPutX by outPutY; with
 * the circle style and no rectangle saving, the outside of the circle is left transparent (PNG).
 */
public class ImageCropActivity extends ImageBaseActivity {

    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePicker = ImagePicker.getInstance();
        if (imagePicker.getSelectImageCount() == 0) {
            finish();
            return;
        }
        final String path = imagePicker.getSelectedImages().get(0).path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File cropped = crop(path);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        done(cropped);
                    }
                });
            }
        }, "ImageCropActivity").start();
    }

    private void done(File cropped) {
        if (cropped != null) {
            ImageItem item = new ImageItem();
            item.name = cropped.getName();
            item.path = cropped.getAbsolutePath();
            item.size = cropped.length();
            item.width = imagePicker.getOutPutX();
            item.height = imagePicker.getOutPutY();
            item.addTime = cropped.lastModified();
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(0, item, true);
            Intent result = new Intent();
            result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, imagePicker.getSelectedImages());
            setResult(ImagePicker.RESULT_CODE_ITEMS, result);
        }
        finish();
    }

    private File crop(String path) {
        int outX = imagePicker.getOutPutX();
        int outY = imagePicker.getOutPutY();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= outX && bounds.outHeight / (options.inSampleSize * 2) >= outY) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        float aspect = imagePicker.getFocusWidth() / (float) Math.max(1, imagePicker.getFocusHeight());
        int cropW = source.getWidth();
        int cropH = Math.round(cropW / aspect);
        if (cropH > source.getHeight()) {
            cropH = source.getHeight();
            cropW = Math.round(cropH * aspect);
        }
        boolean circle = imagePicker.getStyle() == CropImageView.Style.CIRCLE && !imagePicker.isSaveRectangle();
        Bitmap out = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - cropW) / 2f, -(source.getHeight() - cropH) / 2f);
        matrix.postScale(outX / (float) cropW, outY / (float) cropH);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(out);
        if (circle) {
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawOval(0, 0, outX, outY, paint);
        } else {
            canvas.drawBitmap(source, matrix, paint);
        }
        File dir = imagePicker.getCropCacheFolder(this);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + (circle ? ".png" : ".jpg"));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
