package com.dortabex.center.business.otto;

/**
 * Asks the search page to show more results of one type.
 */
public class SearchMoreEvent extends BaseEvent {

    private int type;

    public SearchMoreEvent(int type) {
        this.type = type;
    }
}
