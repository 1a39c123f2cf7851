package com.dortabex.center.bean;

import java.io.Serializable;

public class BaseDataResult<T> extends BaseResult implements Serializable {
    private T data;

    public T getData() {
        return data;
    }
}
