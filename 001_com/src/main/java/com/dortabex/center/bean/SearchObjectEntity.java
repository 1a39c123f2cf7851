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

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
