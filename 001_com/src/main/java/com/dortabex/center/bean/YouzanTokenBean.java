package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class YouzanTokenBean implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class YouzanToken implements Serializable {
        private String cookie_key;
        private String cookie_value;
        private String yz_open_id;

        public String getCookie_key() {
            return cookie_key;
        }

        public String getCookie_value() {
            return cookie_value;
        }

        public String getYz_open_id() {
            return yz_open_id;
        }
    }

    public static class DataBean implements Serializable {
        private List<YouzanToken> rows;

        public List<YouzanToken> getRows() {
            return rows;
        }
    }
}
