package com.dortabex.center.bean;

import java.io.Serializable;

public class GiftNumber implements Serializable {
    private DataBean data;
    private String msg;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataBean implements Serializable {
        private String batchno;

        public String getBatchno() {
            return batchno;
        }
    }
}
