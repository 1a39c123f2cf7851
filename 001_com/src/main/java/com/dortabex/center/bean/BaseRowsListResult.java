package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class BaseRowsListResult<T> extends BaseResult implements Serializable {
    private BaseRowsResult.BaseRows<List<T>> data;

    public BaseRowsResult.BaseRows<List<T>> getData() {
        return data;
    }
}
