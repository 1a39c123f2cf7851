package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class SearchData implements Serializable {
    private List<SearchObjectEntity> rows;

    public List<SearchObjectEntity> getRows() {
        return rows;
    }
}
