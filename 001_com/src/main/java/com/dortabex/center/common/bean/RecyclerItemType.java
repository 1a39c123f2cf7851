/*
 * Stores an integer item type that the setter writes and the getter returns.
 */
package com.dortabex.center.common.bean;

public class RecyclerItemType {
    protected int ITEM_TYPE;

    public int getItemType() {
        return ITEM_TYPE;
    }

    public void setRecItemType(int itemType) {
        ITEM_TYPE = itemType;
    }
}
