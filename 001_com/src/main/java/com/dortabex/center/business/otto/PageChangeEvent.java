package com.dortabex.center.business.otto;

/**
 * Posted when the community home pager changes page.
 */
public class PageChangeEvent extends BaseEvent {

    private int page;

    public PageChangeEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
