package com.dortabex.center.bean;

import java.io.Serializable;

public class ItemData<T> implements Serializable {
    private T rows;

    public T getRows() {
        return rows;
    }
}
