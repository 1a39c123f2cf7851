/*
 * Generic result that extends BaseResult and nests its payload one level down, as data.rows of
 * type T.
 */
package com.dortabex.center.bean;

public class BaseRowsResult<T> extends BaseResult{

    private BaseRows<T> data;

    public BaseRows<T> getData() {
        return data;
    }

    public void setData(BaseRows<T> data) {
        this.data = data;
    }

    /**
     * Inner holder for the rows value, which is null until set.
     */
    public static class BaseRows<T>{
        private T rows;

        public T getRows() {
            return rows;
        }

        public void setRows(T rows) {
            this.rows = rows;
        }
    }
}
