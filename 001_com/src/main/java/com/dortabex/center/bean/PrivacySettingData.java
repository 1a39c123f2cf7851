/*
 * Carries one user's privacy settings as read from a record like the sample below: a numeric row
 * id, the owning user id, and six visibility statuses for follow, fans, like, medal, reply and
 * recommendation lists. Every member is a plain getter or setter, so all interpretation of the
 * status values happens in the code that reads this object.
 */
package com.dortabex.center.bean;

public class PrivacySettingData {
    /**
     * "id": 1,
     * "userId": "1",
     * "followShowStatus": "1",
     * "fansShowStatus": "1",
     * "likeShowStatus": "1",
     * "medalShowStatus": "1",
     * "replyShowStatus": "1",
     * "recShowStatus": "1"
     */
    private int id;
    /**
     * Kept as String while id is an int, matching the sample where userId is quoted and id is a
     * bare number.
     */
    private String userId;
    /**
     * All six status fields are strings; the sample shows "1", and nothing here maps values to
     * meanings, so they are compared as text.
     */
    private String followShowStatus;// 关注列表隐私状态
    private String fansShowStatus;// 粉丝列表隐私状态
    private String likeShowStatus;// 喜欢列表隐私状态
    private String medalShowStatus;// 勋章状态
    private String replyShowStatus; // 回复状态
    private String recShowStatus; // 推荐状态

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFollowShowStatus() {
        return followShowStatus;
    }

    public void setFollowShowStatus(String followShowStatus) {
        this.followShowStatus = followShowStatus;
    }

    public String getFansShowStatus() {
        return fansShowStatus;
    }

    public void setFansShowStatus(String fansShowStatus) {
        this.fansShowStatus = fansShowStatus;
    }

    public String getLikeShowStatus() {
        return likeShowStatus;
    }

    public void setLikeShowStatus(String likeShowStatus) {
        this.likeShowStatus = likeShowStatus;
    }

    public String getMedalShowStatus() {
        return medalShowStatus;
    }

    public void setMedalShowStatus(String medalShowStatus) {
        this.medalShowStatus = medalShowStatus;
    }

    public String getReplyShowStatus() {
        return replyShowStatus;
    }

    public void setReplyShowStatus(String replyShowStatus) {
        this.replyShowStatus = replyShowStatus;
    }

    public String getRecShowStatus() {
        return recShowStatus;
    }

    public void setRecShowStatus(String recShowStatus) {
        this.recShowStatus = recShowStatus;
    }
}
