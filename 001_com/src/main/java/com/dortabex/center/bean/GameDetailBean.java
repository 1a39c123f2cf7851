package com.dortabex.center.bean;

import com.dortabex.center.common.bean.GameInfoList;
import java.io.Serializable;
import java.util.List;

public class GameDetailBean implements Serializable {
    private DataBean data;
    private String msg;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean implements Serializable {
        private List<GameInfoList> relate;
        private List<GameInfoList> rows;

        public List<GameInfoList> getRelate() {
            return relate;
        }

        public void setRelate(List<GameInfoList> relate) {
            this.relate = relate;
        }

        public List<GameInfoList> getRows() {
            return rows;
        }

        public void setRows(List<GameInfoList> rows) {
            this.rows = rows;
        }
    }
}
