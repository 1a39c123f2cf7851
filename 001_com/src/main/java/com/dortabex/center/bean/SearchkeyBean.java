/*
 * Holds two lists of SearchTag, the hot search keys and the hot topics, with plain getters and
 * setters; both stay null until set, and nothing here copies or checks them.
 */
package com.dortabex.center.bean;

import java.util.List;

public class SearchkeyBean {

    /**
     * 搜索热词
     */
    private List<SearchTag> hotSearchKey;

    /**
     * 热门话题
     */
    private List<SearchTag> hotTopic;
    public List<SearchTag> getHotSearchKey() {
        return hotSearchKey;
    }

    public void setHotSearchKey(List<SearchTag> hotSearchKey) {
        this.hotSearchKey = hotSearchKey;
    }


    public List<SearchTag> getHotTopic() {
        return hotTopic;
    }

    public void setHotTopic(List<SearchTag> hotTopic) {
        this.hotTopic = hotTopic;
    }


}
