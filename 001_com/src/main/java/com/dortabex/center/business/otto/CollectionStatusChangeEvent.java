/*
 * Event carrying a collection status code and a post id; both are set in the constructor and can
 * be changed through setters.
 */
package com.dortabex.center.business.otto;

public class CollectionStatusChangeEvent extends BaseEvent {


    /**
     * A plain int; the shown code puts no range on it.
     */
    private int collectionsStatus;
    private String postId;

    public CollectionStatusChangeEvent(int collectionsStatus,String postId) {
        this.collectionsStatus=collectionsStatus;
        this.postId=postId;
    }


    public int getCollectionsStatus() {
        return collectionsStatus;
    }

    public void setCollectionsStatus(int collectionsStatus) {
        this.collectionsStatus = collectionsStatus;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
