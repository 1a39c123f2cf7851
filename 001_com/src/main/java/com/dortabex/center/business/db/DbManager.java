/*
 * Enum singleton that owns one RobotInfoDao and one ReentrantLock, so reads and inserts on
 * robot_table from different threads run one at a time.
 */
package com.dortabex.center.business.db;

import android.text.TextUtils;

import com.dortabex.center.bean.RobotInfo;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public enum DbManager {
    INSTANCE;

    private RobotInfoDao robotInfoDao;
    private Lock lock;

    DbManager() {
        this.robotInfoDao = new RobotInfoDao();
        this.lock = new ReentrantLock();
    }

    /**
     * Returns up to count rows for devKey that are strictly older than time, newest first; an
     * empty devKey returns null rather than an empty list.
     */
    public List<RobotInfo> getRobotInfos(String devKey, long time, int count) {
        if (TextUtils.isEmpty(devKey)) {
            return null;
        }
        lock.lock();
        try {
            // A time of zero or less means "now", so the first page starts from the current
            // moment.
            if (time <= 0) {
                time = System.currentTimeMillis();
            }
            return robotInfoDao.get(null, "devKey=? and time<?",
                    new String[]{devKey, time + ""},
                    null, null, "time desc", count + "");
        } finally {
            lock.unlock();
        }
    }

    public void addRobotInfo(RobotInfo robotInfo) {
        // Records with an empty devKey are dropped without an error.
        if (TextUtils.isEmpty(robotInfo.getDevKey())) {
            return;
        }
        lock.lock();
        try {
            robotInfoDao.create(robotInfo);
        } finally {
            lock.unlock();
        }
    }
}
