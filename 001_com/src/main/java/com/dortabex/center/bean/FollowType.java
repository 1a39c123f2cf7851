/*
 * Holds followType and isMutuality as plain ints, both 0 until set, with no allowed values defined
 * here. toString prints both, e.g. FollowType{followType=1, isMutuality=0}.
 */
package com.dortabex.center.bean;

public class FollowType {
    private int followType;
    private int isMutuality;

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public int getIsMutuality() {
        return isMutuality;
    }

    public void setIsMutuality(int isMutuality) {
        this.isMutuality = isMutuality;
    }

    @Override
    public String toString() {
        return "FollowType{" +
                "followType=" + followType +
                ", isMutuality=" + isMutuality +
                '}';
    }
}
