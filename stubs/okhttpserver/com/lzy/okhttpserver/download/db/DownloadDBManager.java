// A small replacement of lzy okhttpserver (as modified for this app): keeps the download tasks in an SQLite table.
package com.lzy.okhttpserver.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;

import java.util.List;

public enum DownloadDBManager {
    INSTANCE;

    private static final String TABLE = "download_table";

    private DownloadInfoDao dao;

    private synchronized DownloadInfoDao dao() {
        if (dao == null) {
            dao = new DownloadInfoDao(new SQLiteOpenHelper(DownloadManager.appContext(), "okhttpserver.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (taskKey TEXT PRIMARY KEY, url TEXT, targetFolder TEXT,"
                            + " targetPath TEXT, fileName TEXT, progress REAL, totalLength INTEGER, downloadLength INTEGER,"
                            + " state INTEGER, gameid TEXT, packname TEXT, signature TEXT, versioncode INTEGER, gameInfo TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            });
        }
        return dao;
    }

    public List<DownloadInfo> getAll() {
        return dao().getAll();
    }

    public void replace(DownloadInfo info) {
        dao().replace(info);
    }

    public void delete(String taskKey) {
        dao().delete("taskKey=?", new String[]{taskKey});
    }

    private static class DownloadInfoDao extends DataBaseDao<DownloadInfo> {

        DownloadInfoDao(SQLiteOpenHelper helper) {
            super(helper);
        }

        @Override
        public ContentValues getContentValues(DownloadInfo info) {
            ContentValues values = new ContentValues();
            values.put("taskKey", info.getTaskKey());
            values.put("url", info.getUrl());
            values.put("targetFolder", info.getTargetFolder());
            values.put("targetPath", info.getTargetPath());
            values.put("fileName", info.getFileName());
            values.put("progress", info.getProgress());
            values.put("totalLength", info.getTotalLength());
            values.put("downloadLength", info.getDownloadLength());
            values.put("state", info.getState());
            values.put("gameid", info.getGameid());
            values.put("packname", info.getPackname());
            values.put("signature", info.getSignature());
            values.put("versioncode", info.getVersioncode());
            values.put("gameInfo", info.getGameInfo());
            return values;
        }

        @Override
        public DownloadInfo parseCursorToBean(Cursor c) {
            return DownloadManager.restore(c.getString(c.getColumnIndex("taskKey")), c.getString(c.getColumnIndex("url")),
                    c.getString(c.getColumnIndex("targetFolder")), c.getString(c.getColumnIndex("targetPath")),
                    c.getString(c.getColumnIndex("fileName")), c.getFloat(c.getColumnIndex("progress")),
                    c.getLong(c.getColumnIndex("totalLength")), c.getLong(c.getColumnIndex("downloadLength")),
                    c.getInt(c.getColumnIndex("state")), c.getString(c.getColumnIndex("gameid")),
                    c.getString(c.getColumnIndex("packname")), c.getString(c.getColumnIndex("signature")),
                    c.getInt(c.getColumnIndex("versioncode")), c.getString(c.getColumnIndex("gameInfo")));
        }

        @Override
        protected String getTableName() {
            return TABLE;
        }
    }
}
