// A small replacement of LitePal: a query with a where clause, run against the bean's table.
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> query(Class<T> modelClass, String limit) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = LitePal.databaseFor(modelClass).query(LitePal.tableName(modelClass), null,
                LitePal.clause(conditions), LitePal.args(conditions), null, null, "id", limit)) {
            while (cursor.moveToNext()) {
                list.add(LitePal.fromCursor(modelClass, cursor));
            }
        }
        return list;
    }
}
