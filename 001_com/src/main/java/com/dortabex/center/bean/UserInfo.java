package com.dortabex.center.bean;

import java.io.Serializable;

public class UserInfo extends BaseResult implements Serializable {
    private UserInfo.DataBean data;

    public UserInfo.DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String account;
        private String bindPhone;
        private String id;
        private String identityCard;
        private int isRegister;
        private boolean isSynchronous;
        private int isVerify;
        private String nickname;
        private String portrait;
        private String realName;
        private String sex;

        public String getAccount() {
            return account;
        }

        public String getBindPhone() {
            return bindPhone;
        }

        public String getId() {
            return id;
        }

        public String getIdentityCard() {
            return identityCard;
        }

        public int getIsRegister() {
            return isRegister;
        }

        public boolean isSynchronous() {
            return isSynchronous;
        }

        public int getIsVerify() {
            return isVerify;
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

        public String getSex() {
            return sex;
        }
    }
}
