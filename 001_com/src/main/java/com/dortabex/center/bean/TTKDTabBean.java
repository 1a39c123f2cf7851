package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class TTKDTabBean extends BaseResult implements Serializable {
    private TTKDTabDataBean data;

    public TTKDTabDataBean getData() {
        return data;
    }

    public static class TTKDTabDataBean implements Serializable {
        private String pointTotal;
        private int point;
        private int levelExpNum;
        private int nextLevelExpNum;
        private String levelImage;
        private String levelIcon;
        private List<TTKDTabDataRows> rows;

        public String getPointTotal() {
            return pointTotal;
        }

        public int getPoint() {
            return point;
        }

        public int getLevelExpNum() {
            return levelExpNum;
        }

        public int getNextLevelExpNum() {
            return nextLevelExpNum;
        }

        public String getLevelImage() {
            return levelImage;
        }

        public String getLevelIcon() {
            return levelIcon;
        }

        public List<TTKDTabDataRows> getRows() {
            return rows;
        }
    }

    public static class TTKDTabDataRows implements Serializable {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
