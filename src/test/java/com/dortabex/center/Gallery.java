// A plain stand-in for the phone's gallery (MediaStore's images provider), under Robolectric; no media scanner is rebuilt.
package com.dortabex.center;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The phone's pictures (AppHost's {@code photo} and {@code pick}), served at content://media/external/images/media
 * as MediaStore serves them: a table with its columns (path, name, size, width, height, type, dates, folder) that the
 * app queries, each picture's type, and its file to read.
 */
public final class Gallery extends ContentProvider {
    private SQLiteDatabase images;

    static Gallery install() {
        return Robolectric.buildContentProvider(Gallery.class).create(Media.EXTERNAL_CONTENT_URI.getAuthority()).get();
    }

    @Override
    public boolean onCreate() {
        images = SQLiteDatabase.create(null);
        images.execSQL("create table images (_id integer primary key, _data text, _display_name text, _size integer,"
                + " width integer, height integer, mime_type text, date_added integer, date_modified integer, bucket_display_name text)");
        return true;
    }

    /** Puts the picture in the gallery, as a camera or a download would, and gives its content Uri. */
    Uri add(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        ContentValues row = new ContentValues();
        row.put(Media.DATA, file.getPath());
        row.put(Media.DISPLAY_NAME, file.getName());
        row.put(Media.SIZE, file.length());
        row.put(Media.WIDTH, bounds.outWidth);
        row.put(Media.HEIGHT, bounds.outHeight);
        row.put(Media.MIME_TYPE, bounds.outMimeType);
        row.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        Uri uri = insert(Media.EXTERNAL_CONTENT_URI, row);
        System.out.println("gallery: " + uri + " " + file + " (" + file.length() + " bytes, " + bounds.outWidth + "x"
                + bounds.outHeight + ", " + bounds.outMimeType + ")");
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!uri.getPathSegments().get(2).equals("media")) { // no thumbnails are made
            return new MatrixCursor(projection);
        }
        if (uri.getPathSegments().size() > 3) { // one picture: .../media/<id>
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            args = DatabaseUtils.appendSelectionArgs(args, new String[] {uri.getLastPathSegment()});
        }
        return images.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return column(uri, Media.MIME_TYPE);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri added = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, images.insert("images", null, values));
        getContext().getContentResolver().notifyChange(Media.EXTERNAL_CONTENT_URI, null);
        return added;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, Media.DATA);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private String column(Uri uri, String name) {
        try (Cursor row = query(uri, new String[] {name}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
