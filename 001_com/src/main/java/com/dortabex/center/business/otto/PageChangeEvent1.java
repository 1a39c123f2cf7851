package com.dortabex.center.business.otto;

/**
 * Posted when the game download/manage pager changes page.
 */
public class PageChangeEvent1 extends BaseEvent {

    private int page;

    public PageChangeEvent1(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
