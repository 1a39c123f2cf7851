/*
 * Event carrying an int share type; the shown code gives its values no meaning or range.
 */
package com.dortabex.center.business.otto;

public class ShareClickEvent extends BaseEvent {


    private int shareType;

    public ShareClickEvent(int shareType) {
        this.shareType = shareType;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
