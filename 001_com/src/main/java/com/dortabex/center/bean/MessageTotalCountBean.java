/*
 * Holds an unread message count and a jump type, both plain ints that read 0 until set. Unlike
 * MessageBean, this class is not Serializable.
 */
package com.dortabex.center.bean;

public class MessageTotalCountBean {
    private int unread;
    private int jumpType;

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    @Override
    public String toString() {
        return "MessageTotalCountBean{" +
                "unread=" + unread +
                ", jumpType=" + jumpType +
                '}';
    }
}
