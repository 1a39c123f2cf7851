package com.dortabex.center.bean;

import java.io.Serializable;

public class WXTokenBean implements Serializable {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
