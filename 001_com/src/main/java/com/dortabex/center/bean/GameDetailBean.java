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

    public String getMsg() {
        return msg;
    }

    public static class DataBean implements Serializable {
        private List<GameInfoList> relate;
        private List<GameInfoList> rows;

        public List<GameInfoList> getRelate() {
            return relate;
        }

        public List<GameInfoList> getRows() {
            return rows;
        }
    }
}
