package com.dortabex.center.bean;

import com.dortabex.center.common.bean.GameInfoList;
import java.io.Serializable;
import java.util.List;

public class GameDetailBean extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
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
