/*
 * Response wrapper that extends BaseResult with a single generic ItemData payload in data.
 */
package com.dortabex.center.bean;

public class ResultDataItem<T>  extends BaseResult{
    private ItemData<T> data;

    public ItemData<T> getData() {
        return data;
    }

    public void setData(ItemData<T> data) {
        this.data = data;
    }
}
