/*
 * Holds one int collection status, which is 0 until it is set.
 */
package com.dortabex.center.bean;

public class CollectionsEntity {
    private int collectionsStatus;

    public int getCollectionsStatus() {
        return collectionsStatus;
    }

    public void setCollectionsStatus(int collectionsStatus) {
        this.collectionsStatus = collectionsStatus;
    }
}
