/*
 * Holds one user's privacy settings: a record id, the user id, and three show-status strings for
 * the fans, follow and like lists. Nothing here checks or converts the status values, so readers
 * compare them as plain text.
 */
package com.dortabex.center.bean;

public class PeivacySettingData {

    /**
     * The id field is a primitive int and reads 0 until set. The user id and the status strings
     * stay null instead.
     */
    private int id;
    private String userId;
    private String fansShowStatus;
    private String followShowStatus;
    private String likeShowStatus;

    public String getFansShowStatus() {
        return fansShowStatus;
    }

    public String getFollowShowStatus() {
        return followShowStatus;
    }

    public int getId() {
        return id;
    }

    public String getLikeShowStatus() {
        return likeShowStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setFansShowStatus(String fansShowStatus) {
        this.fansShowStatus = fansShowStatus;
    }

    public void setFollowShowStatus(String followShowStatus) {
        this.followShowStatus = followShowStatus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLikeShowStatus(String likeShowStatus) {
        this.likeShowStatus = likeShowStatus;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
