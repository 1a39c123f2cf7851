// A plain stand-in for the QQ open SDK: the open id of a sign-in (the access token is not kept, since nobody signs in here).
package com.tencent.connect.auth;

public class QQToken {

    private String openId;

    public QQToken(String appId) {
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }
}
