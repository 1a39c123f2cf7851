/*
 * Builds a bare CommonItemType carrying only the item type the caller chooses.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

/**
 * 基础bean
 */
public class GeneralBean extends CommonItemType {

    /**
     * Stores the argument in the inherited ITEM_TYPE field, so each instance can differ.
     */
    public GeneralBean(int itemType) {
        ITEM_TYPE = itemType;
    }
}
