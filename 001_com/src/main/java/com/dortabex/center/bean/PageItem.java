package com.dortabex.center.bean;

import java.io.Serializable;

public class PageItem<T> extends BaseResult implements Serializable {
    private PageItemData<T> data;

    public PageItemData<T> getData() {
        return data;
    }

    public void setData(PageItemData<T> data) {
        this.data = data;
    }
}
