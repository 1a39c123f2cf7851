/*
 * Holds one topic's id, title, post count, view count and follow flag, with plain accessors and no
 * checks. The counts are kept as strings, so callers must parse them before doing arithmetic.
 */
package com.dortabex.center.bean;

public class SubjectTalkTopDataBean {

    /**
     * topicsId : 1
     * title : 国庆
     * postNum : 10
     * viewNum : 100
     * isFollow : 1
     */

    private String topicsId;
    private String title;
    private String postNum;
    private String viewNum;
    /**
     * An int, so it reads 0 until set; the sample above shows the value 1.
     */
    private int isFollow;

    public String getTopicsId() {
        return topicsId;
    }

    public void setTopicsId(String topicsId) {
        this.topicsId = topicsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPostNum() {
        return postNum;
    }

    public void setPostNum(String postNum) {
        this.postNum = postNum;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }
}
