/*
 * Describes one handle type: its id, name, a count, a URL and a list of SecrowsBean children. The
 * count is an int that is not tied to the list, so it can differ from childrenList.size(). The
 * list is stored and returned by reference and is null until set.
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class HandleInfo implements Serializable {
    private String handleTypeId;
    private String handleTypeName;
    private int count;
    private String handleurl;

    public String getHandleurl() {
        return handleurl;
    }

    public void setHandleurl(String handleurl) {
        this.handleurl = handleurl;
    }

    public String getHandleTypeId() {
        return handleTypeId;
    }

    public void setHandleTypeId(String handleTypeId) {
        this.handleTypeId = handleTypeId;
    }

    public String getHandleTypeName() {
        return handleTypeName;
    }

    public void setHandleTypeName(String handleTypeName) {
        this.handleTypeName = handleTypeName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<SecrowsBean> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(List<SecrowsBean> childrenList) {
        this.childrenList = childrenList;
    }

    private List<SecrowsBean> childrenList;
}
