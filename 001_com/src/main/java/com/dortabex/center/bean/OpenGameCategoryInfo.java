package com.dortabex.center.bean;

import java.io.Serializable;

public class OpenGameCategoryInfo implements Serializable {
    private int categoryId;
    private String categoryName;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
