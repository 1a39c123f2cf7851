package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class SearchObjectEntity implements Serializable {
    private List<SearchResultAllEntity> row;
    private String title;
    private int type;

    public List<SearchResultAllEntity> getRow() {
        return row;
    }

    public void setRow(List<SearchResultAllEntity> row) {
        this.row = row;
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
}
