// A small replacement of LitePal: the base of stored beans; save() inserts the bean, or updates its row once stored.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    private transient long baseObjId;

    public void assignBaseObjId(long id) {
        baseObjId = id;
        Field idField = idField();
        if (idField == null) {
            return;
        }
        try {
            if (idField.getType() == int.class || idField.getType() == Integer.class) {
                idField.set(this, (int) id);
            } else {
                idField.set(this, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean save() {
        SQLiteDatabase db = LitePal.databaseFor(getClass());
        ContentValues values = LitePal.toValues(this);
        String table = LitePal.tableName(getClass());
        long id = storedId();
        if (id > 0) {
            if (db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                baseObjId = id;
                return true;
            }
            values.put("id", id);
        }
        long rowId = db.insert(table, null, values);
        if (rowId == -1) {
            return false;
        }
        assignBaseObjId(rowId);
        return true;
    }

    /** The row id: the bean's own id field when it has one, else the one kept since it was saved or found. */
    private long storedId() {
        Field idField = idField();
        if (idField != null) {
            try {
                Object value = idField.get(this);
                if (value instanceof Number && ((Number) value).longValue() > 0) {
                    return ((Number) value).longValue();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return baseObjId;
    }

    private Field idField() {
        for (Field field : LitePal.columns(getClass())) {
            if (field.getName().equalsIgnoreCase("id")) {
                return field;
            }
        }
        return null;
    }
}
