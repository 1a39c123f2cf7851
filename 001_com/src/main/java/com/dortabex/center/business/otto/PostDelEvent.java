package com.dortabex.center.business.otto;

/**
 * Posted when a post is deleted; tag names the list that holds it.
 */
public class PostDelEvent extends BaseEvent {

    private int tag;

    public PostDelEvent(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
