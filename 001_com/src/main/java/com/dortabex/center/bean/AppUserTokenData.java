package com.dortabex.center.bean;

import java.io.Serializable;

public class AppUserTokenData implements Serializable {
    private long expireTime;
    private String token;

    public long getExpireTime() {
        return expireTime;
    }

    public String getToken() {
        return token;
    }
}
