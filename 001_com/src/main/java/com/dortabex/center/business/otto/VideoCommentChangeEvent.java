/*
 * Mutable event pairing an int refresh status with a VideoCommonItem. It matches the comment
 * change event in shape but is a separate type, so Otto subscribers to one never receive the
 * other. Both values can be replaced through setters after construction.
 */
package com.dortabex.center.business.otto;

import com.dortabex.center.bean.VideoCommonItem;

/**
 * 视频评论事件
 */
public class VideoCommentChangeEvent extends BaseEvent {
    private int refreshStatus;//刷新状态
    private VideoCommonItem mCommonItem;

    public int getRefreshStatus() {
        return refreshStatus;
    }

    public void setRefreshStatus(int refreshStatus) {
        this.refreshStatus = refreshStatus;
    }

    public VideoCommentChangeEvent(int refreshStatus, VideoCommonItem commonItem) {
        this.refreshStatus = refreshStatus;
        mCommonItem = commonItem;
    }

    public VideoCommonItem getCommonItem() {
        return mCommonItem;
    }

    public void setCommonItem(VideoCommonItem commonItem) {
        mCommonItem = commonItem;
    }
}
