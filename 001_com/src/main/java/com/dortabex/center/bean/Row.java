package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class Row<T> implements Serializable {
    private List<T> rows;

    public List<T> getRows() {
        return rows;
    }
}
