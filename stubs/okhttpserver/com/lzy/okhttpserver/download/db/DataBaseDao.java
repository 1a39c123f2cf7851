// A small replacement of lzy okhttpserver: a table of beans in an SQLite database, read and written through Android's SQLiteDatabase.
package com.lzy.okhttpserver.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class DataBaseDao<T> {

    private final SQLiteOpenHelper helper;

    public DataBaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    protected SQLiteDatabase openWriter() {
        return helper.getWritableDatabase();
    }

    public abstract ContentValues getContentValues(T t);

    public abstract T parseCursorToBean(Cursor cursor);

    protected abstract String getTableName();

    /** Rows matching the query, as beans; the arguments are those of SQLiteDatabase.query. */
    public List<T> get(String[] columns, String selection, String[] selectionArgs, String groupBy,
                       String having, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = openWriter().query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit)) {
            while (cursor.moveToNext()) {
                list.add(parseCursorToBean(cursor));
            }
        }
        return list;
    }

    public List<T> getAll() {
        return get(null, null, null, null, null, null, null);
    }

    /** Inserts the bean; false when the row could not be written. */
    public boolean create(T t) {
        return openWriter().insert(getTableName(), null, getContentValues(t)) != -1;
    }

    /** Inserts the bean, or replaces the row with the same unique key. */
    public boolean replace(T t) {
        return openWriter().replace(getTableName(), null, getContentValues(t)) != -1;
    }

    public int delete(String whereClause, String[] whereArgs) {
        return openWriter().delete(getTableName(), whereClause, whereArgs);
    }
}
