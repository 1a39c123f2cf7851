package com.dortabex.center.bean;

import java.io.Serializable;

public class UserInfo extends BaseResult implements Serializable {
    private UserInfo.DataBean data;

    public UserInfo.DataBean getData() {
        return data;
    }

    public void setData(UserInfo.DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String account;
        private String bindPhone;
        private String id;
        private String identityCard;
        private int isRegister;
        private boolean isSynchronous;
        private String isVerify;
        private String nickname;
        private String portrait;
        private String realName;
        private String sex;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getBindPhone() {
            return bindPhone;
        }

        public void setBindPhone(String bindPhone) {
            this.bindPhone = bindPhone;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIdentityCard() {
            return identityCard;
        }

        public void setIdentityCard(String identityCard) {
            this.identityCard = identityCard;
        }

        public int getIsRegister() {
            return isRegister;
        }

        public void setIsRegister(int isRegister) {
            this.isRegister = isRegister;
        }

        public boolean isSynchronous() {
            return isSynchronous;
        }

        public void setSynchronous(boolean isSynchronous) {
            this.isSynchronous = isSynchronous;
        }

        public String getIsVerify() {
            return isVerify;
        }

        public void setIsVerify(String isVerify) {
            this.isVerify = isVerify;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }
}
