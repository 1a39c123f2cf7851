package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class TTKDTabBean implements Serializable {
    private TTKDTabDataBean data;

    public TTKDTabDataBean getData() {
        return data;
    }

    public void setData(TTKDTabDataBean data) {
        this.data = data;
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

        public void setPointTotal(String pointTotal) {
            this.pointTotal = pointTotal;
        }

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public int getLevelExpNum() {
            return levelExpNum;
        }

        public void setLevelExpNum(int levelExpNum) {
            this.levelExpNum = levelExpNum;
        }

        public int getNextLevelExpNum() {
            return nextLevelExpNum;
        }

        public void setNextLevelExpNum(int nextLevelExpNum) {
            this.nextLevelExpNum = nextLevelExpNum;
        }

        public String getLevelImage() {
            return levelImage;
        }

        public void setLevelImage(String levelImage) {
            this.levelImage = levelImage;
        }

        public String getLevelIcon() {
            return levelIcon;
        }

        public void setLevelIcon(String levelIcon) {
            this.levelIcon = levelIcon;
        }

        public List<TTKDTabDataRows> getRows() {
            return rows;
        }

        public void setRows(List<TTKDTabDataRows> rows) {
            this.rows = rows;
        }
    }

    public static class TTKDTabDataRows implements Serializable {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
