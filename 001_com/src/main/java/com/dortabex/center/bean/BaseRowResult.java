package com.dortabex.center.bean;

import java.io.Serializable;

public class BaseRowResult<T> extends BaseResult implements Serializable {
    private T data;

    public T getData() {
        return data;
    }
}
