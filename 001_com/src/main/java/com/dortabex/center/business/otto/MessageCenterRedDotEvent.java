package com.dortabex.center.business.otto;

/**
 * Carries the unread counts of the four message center tabs.
 */
public class MessageCenterRedDotEvent extends BaseEvent {

    private int unread0;
    private int unread1;
    private int unread2;
    private int unread3;

    public MessageCenterRedDotEvent(int unread0, int unread1, int unread2, int unread3) {
        this.unread0 = unread0;
        this.unread1 = unread1;
        this.unread2 = unread2;
        this.unread3 = unread3;
    }

    public int getUnread1() {
        return unread1;
    }

    public int getUnread3() {
        return unread3;
    }
}
