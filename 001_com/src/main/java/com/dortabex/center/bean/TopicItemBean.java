/*
 * List item bean that adds an id, list picture, sort value and subtitle to the fields inherited
 * from CommonItemType, plus a last-item flag; each value is stored and returned as given.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

public class TopicItemBean extends CommonItemType{

    private String id;
    private String listpic;
    /**
     * Sort value stays text as received; nothing in this class orders items by it.
     */
    private String sort;
    private String subname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getListpic() {
        return listpic;
    }

    public void setListpic(String listpic) {
        this.listpic = listpic;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    /**
     * Defaults to false until setLastItem is called; the setter's name drops the "is" prefix.
     */
    private boolean isLastItem;

    public boolean isLastItem() {
        return isLastItem;
    }

    public void setLastItem(boolean lastItem) {
        isLastItem = lastItem;
    }
}
