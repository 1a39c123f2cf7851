/*
 * Generic BaseResult response whose data is a ConfigItemData carrying the same two type arguments,
 * T and H.
 */
package com.dortabex.center.bean;

public class ConfigResult<T, H> extends BaseResult {
    private ConfigItemData<T, H> data;

    public ConfigItemData<T, H> getData() {
        return data;
    }

    public void setData(ConfigItemData<T, H> data) {
        this.data = data;
    }
}
