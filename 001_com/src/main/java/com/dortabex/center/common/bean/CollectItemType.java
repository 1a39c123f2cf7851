package com.dortabex.center.common.bean;

import java.io.Serializable;

/**
 * A row of the collect list (a game or an article); collectStatus is 1 while it is collected.
 */
public class CollectItemType extends CommonItemType implements Serializable {

    private int collectStatus;

    public void setCollectStatus(int collectStatus) {
        this.collectStatus = collectStatus;
    }
}
