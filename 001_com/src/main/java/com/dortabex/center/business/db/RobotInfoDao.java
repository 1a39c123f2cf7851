/*
 * Maps RobotInfo objects to robot_table rows and back for the DataBaseDao base class, which calls
 * getContentValues when writing and parseCursorToBean when reading rows.
 */
package com.dortabex.center.business.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.lzy.okhttpserver.download.db.DataBaseDao;
import com.dortabex.center.bean.RobotBean;
import com.dortabex.center.bean.RobotInfo;

public class RobotInfoDao extends DataBaseDao {

    public RobotInfoDao() {
        super(RobotDbHelper.getInstance());
    }

    public RobotInfo cursorToRobotInfo(Cursor cursor) {
        RobotInfo status = new RobotInfo();
        status.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        status.setDevKey(cursor.getString(cursor.getColumnIndex("devKey")));
        status.setChatId(cursor.getInt(cursor.getColumnIndex("chat_id")));
        status.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        status.setShowTime(cursor.getInt(cursor.getColumnIndex("show_time")));
        status.setData(cursor.getString(cursor.getColumnIndex("dataJson")));
        // The stored dataJson text is parsed into a RobotBean again for each row read.
        status.setRobotBean(new Gson().fromJson(status.getData(), RobotBean.class));
        // Marks the object as loaded from the database.
        status.setInsertDb(true);
        return status;
    }

    public ContentValues robotInfoToValues(RobotInfo robotInfo) {
        ContentValues values = new ContentValues();
        // _id is not set, so SQLite's AUTOINCREMENT assigns it on insert.
        values.put("devKey", robotInfo.getDevKey());
        values.put("chat_id", robotInfo.getChatId());
        values.put("time", robotInfo.getTime());
        values.put("show_time", robotInfo.getShowTime());
        // Stored raw data text wins; the RobotBean is serialized with Gson only when that text is
        // null.
        values.put("dataJson", robotInfo.getData() == null ? new Gson().toJson(robotInfo.getRobotBean()) : robotInfo.getData());
        return values;
    }

    @Override
    public ContentValues getContentValues(Object o) {
        return robotInfoToValues((RobotInfo) o);
    }

    @Override
    public Object parseCursorToBean(Cursor cursor) {
        return cursorToRobotInfo(cursor);
    }

    @Override
    protected String getTableName() {
        return "robot_table";
    }
}
