/*
 * Event carrying a FilterInfo for filtering topic posts. The constructor and setter make no null
 * check, so receivers may see null.
 */
package com.dortabex.center.business.otto;

import com.dortabex.center.bean.FilterInfo;

/**
 * description： 筛选主题时间
 */

public class FilterTopicPostEvent extends BaseEvent {
    private FilterInfo filterInfo;

    public FilterTopicPostEvent(FilterInfo filterInfo){
        this.filterInfo=filterInfo;
    }

    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }
}
