package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;
import java.util.List;

public class CoinDetailListBean implements Serializable {
    private int page;
    private int point;
    private List<CoinDetailListBean.CoinDetailRows> rows;
    private int totalpage;
    private String yzExchangeUrl;

    public int getPage() {
        return page;
    }

    public int getPoint() {
        return point;
    }

    public List<CoinDetailListBean.CoinDetailRows> getRows() {
        return rows;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public String getYzExchangeUrl() {
        return yzExchangeUrl;
    }

    public static class CoinDetailRows extends CommonItemType implements Serializable {
        private String code;
        private String createTime;
        private int point;
        private String subtitle;
        private String title;
        private int type;
        private String url;

        public String getCode() {
            return code;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getPoint() {
            return point;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
