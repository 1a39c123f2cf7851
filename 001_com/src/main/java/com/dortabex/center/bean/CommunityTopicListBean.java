/*
 * A list item for a community topic: id, title, view and post counts and topic name, plus three
 * view flags for radio selection, a group title and a bottom divider. It extends CommonItemType,
 * so it can sit in the same list as other item types. The no-argument constructor leaves every
 * text field null. The full constructor fills the texts and the divider flag, and both
 * constructors leave selection and the group title off.
 */
package com.dortabex.center.bean;

import android.text.TextUtils;

import com.dortabex.center.common.bean.CommonItemType;

public class CommunityTopicListBean extends CommonItemType {
    private String topicId;
    private String title;
    private String viewNum;
    private String postNum;

    private String topicName;

    private boolean isRadioSelect; // 是否选中
    private boolean isShowTitle; // 是否显示分组

    /**
     * Starts true, so items built with the no-argument constructor show the bottom line unless it
     * is set to false.
     */
    private boolean isShowBottomLine = true;

    public CommunityTopicListBean() {
    }

    public CommunityTopicListBean(String topicId, String title, String viewNum, String postNum, String topicName, boolean isShowBottomLine) {
        this.topicId = topicId;
        this.title = title;
        this.viewNum = viewNum;
        this.postNum = postNum;
        this.topicName = topicName;
        this.isShowBottomLine = isShowBottomLine;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getViewNum() {
        // Replaces a null or empty count with "0" and stores it, so the field itself changes on
        // the first read. For example, when viewNum is null this returns "0", and later reads see
        // "0" too. postNum gets no such default.
        if (TextUtils.isEmpty(viewNum)){
            viewNum = "0";
        }
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public String getPostNum() {
        return postNum;
    }

    public void setPostNum(String postNum) {
        this.postNum = postNum;
    }

    public boolean isRadioSelect() {
        return isRadioSelect;
    }

    public void setRadioSelect(boolean radioSelect) {
        isRadioSelect = radioSelect;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public boolean isShowTitle() {
        return isShowTitle;
    }

    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
    }

    public boolean isShowBottomLine() {
        return isShowBottomLine;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        isShowBottomLine = showBottomLine;
    }
}
