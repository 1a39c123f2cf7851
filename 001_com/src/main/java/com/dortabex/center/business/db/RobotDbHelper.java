/*
 * Lazily created single SQLiteOpenHelper for the database file joyu.db at version 1, whose
 * onCreate builds the robot_table used by RobotInfoDao.
 */
package com.dortabex.center.business.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.utils.LogUtils2;

public class RobotDbHelper extends SQLiteOpenHelper {

    public static RobotDbHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        private static RobotDbHelper instance = new RobotDbHelper();
    }

    private RobotDbHelper() {
        super(ZApplication.getAppContext(), "joyu.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String table = "CREATE TABLE robot_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, devKey VARCHAR, chat_id INTEGER, time INTEGER, show_time INTEGER, dataJson VARCHAR)";
            db.execSQL(table);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A failed CREATE is only logged; the transaction is rolled back and onCreate returns
            // normally, leaving the table absent.
            LogUtils2.printException(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
