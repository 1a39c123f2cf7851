/*
 * Finds the newest image row behind a content URI and wraps its file path in an ImageFile. It
 * reads only the last row of an id-sorted query, checks that the file exists on disk, then queries
 * the thumbnail table for the same id before it sets the path. Any exception returns the ImageFile
 * built so far, whose path is still unset, so callers must check both for null and for a null
 * path.
 */
package com.dortabex.center.business.media;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ImageQuery {

    /**
     * Returns null when the URI lacks "image", the query fails, the id is missing or the file is
     * absent. Rows are sorted by id, so "last" is the most recently inserted row.
     */
    @SuppressLint("Range")
    public static ImageFile queryImage( Uri uri, Context context, ContentResolver resolver) {
        if (!uri.toString().contains("image")) {
            return null;
        }

        // The columns other than _ID and DATA are requested but never read below.
        Cursor cursor = resolver.query(
                uri,
                new String[]{
                        MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED
                },
                null,
                null,
                MediaStore.Images.Media._ID + " ASC"
        );

        if (cursor == null) {
            return null;
        }
        // 这里不遍历游标，只取最后一条记录
        cursor.moveToLast();
        // 设置图块基础信息
        ImageFile imageFile = new ImageFile();
        try {
            // A negative index means the provider returned no _ID column.
            int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            if (idColumnIndex < 0) {
                return null;
            }
            String id = cursor.getString(idColumnIndex);
            if (id == null) {
                return null;
            }
            // This DATA index is not checked; a missing column makes getString throw, and the
            // catch returns an ImageFile without a path.
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }

            String[] projection = {MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID};
            // For an id of "42" the selection is "image_id=42"; a non-numeric id makes
            // Integer.valueOf throw, ending in the catch with no path set.
            String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=" + Integer.valueOf(id);

            // 获取缩略图
            Cursor thumbCursor = resolver.query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    null,
                    null);

            if (thumbCursor != null) {
                thumbCursor.moveToFirst();
                thumbCursor.close();
            }
            imageFile.setPath(file.getPath());
        } catch (Exception e) {
            // Any exception here is thrown before setPath, so the returned object always has a
            // null path.
            return imageFile;
        } finally {
            // The finally block closes the main cursor on every exit, including the early returns
            // inside the try.
            cursor.close();
        }
        return imageFile;
    }
}
