package com.dortabex.center.bean;

import java.io.Serializable;

public class UserVerifyStatusData implements Serializable {
    private String bindPhone;
    private String identityCard;
    private int isVerify;
    private String realName;

    public String getBindPhone() {
        return bindPhone;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public int getIsVerify() {
        return isVerify;
    }

    public String getRealName() {
        return realName;
    }

    public UserVerifyStatusData() {
    }

    public UserVerifyStatusData(int isVerify, String realName, String identityCard, String bindPhone) {
        this.isVerify = isVerify;
        this.realName = realName;
        this.identityCard = identityCard;
        this.bindPhone = bindPhone;
    }

    public UserVerifyStatusData(int isVerify, String realName, String identityCard) {
        this(isVerify, realName, identityCard, null);
    }
}
