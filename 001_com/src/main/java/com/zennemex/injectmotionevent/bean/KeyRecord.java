package com.zennemex.injectmotionevent.bean;

/**
 * A key press and when it happened (uptime ms). Pooled: obtain, then recycleUnchecked once the
 * record is dropped. Two records are equal when their key codes are.
 */
public class KeyRecord {
    private static final int MAX_POOL_SIZE = 20;
    private static final Object POOL_LOCK = new Object();
    private static KeyRecord pool;
    private static int poolSize;

    private KeyRecord next;
    public int keycode;
    public long downTime;

    public static KeyRecord obtain(int keycode, long downTime) {
        KeyRecord record;
        synchronized (POOL_LOCK) {
            record = pool;
            if (record != null) {
                pool = record.next;
                record.next = null;
                poolSize--;
            }
        }
        if (record == null) {
            record = new KeyRecord();
        }
        record.keycode = keycode;
        record.downTime = downTime;
        return record;
    }

    public void recycleUnchecked() {
        keycode = 0;
        downTime = 0;
        synchronized (POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                next = pool;
                pool = this;
                poolSize++;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyRecord && ((KeyRecord) o).keycode == keycode;
    }

    @Override
    public int hashCode() {
        return keycode;
    }
}
