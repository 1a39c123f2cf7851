package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class BaseDataResult1<T> extends BaseResult implements Serializable {
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
