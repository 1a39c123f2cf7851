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

    public void setPage(int page) {
        this.page = page;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public List<CoinDetailListBean.CoinDetailRows> getRows() {
        return rows;
    }

    public void setRows(List<CoinDetailListBean.CoinDetailRows> rows) {
        this.rows = rows;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }

    public String getYzExchangeUrl() {
        return yzExchangeUrl;
    }

    public void setYzExchangeUrl(String yzExchangeUrl) {
        this.yzExchangeUrl = yzExchangeUrl;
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

        public void setCode(String code) {
            this.code = code;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
