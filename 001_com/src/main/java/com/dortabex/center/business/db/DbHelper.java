/*
 * Provides one process-wide SQLite helper for the database file joyu.db at schema version 1, whose
 * onCreate builds robot_table with an autoincrement _id and devKey, chat_id, time, show_time and
 * dataJson columns.
 */
package com.dortabex.center.business.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.utils.LogUtils;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * The holder class is loaded, and the helper built, only when getInstance first reads
     * INSTANCE.
     */
    private static class InstanceHolder {
        private static DbHelper INSTANCE = new DbHelper();
    }

    public static DbHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DbHelper() {
        super(ZApplication.getContext(), "joyu.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE robot_table(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "devKey VARCHAR, " +
                    "chat_id INTEGER, " +
                    "time INTEGER, " +
                    "show_time INTEGER, " +
                    "dataJson VARCHAR)");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.printException(e);
        } finally {
            // If CREATE TABLE throws, setTransactionSuccessful is skipped, so endTransaction rolls
            // the work back; the error is only logged.
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
