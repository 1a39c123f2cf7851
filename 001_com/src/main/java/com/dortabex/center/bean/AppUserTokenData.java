package com.dortabex.center.bean;

import java.io.Serializable;

public class AppUserTokenData implements Serializable {
    private long expireTime;
    private String token;

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
