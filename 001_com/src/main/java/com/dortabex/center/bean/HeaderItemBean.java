/*
 * A list item that holds a header payload of any type T, so it can be placed alongside other
 * CommonItemType entries.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

public class HeaderItemBean<T> extends CommonItemType {

    private T headerItem;

    public T getHeaderItem() {
        return headerItem;
    }

    public void setHeaderItem(T headerItem) {
        this.headerItem = headerItem;
    }
}
